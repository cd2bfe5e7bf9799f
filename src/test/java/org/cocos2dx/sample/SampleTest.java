/*
 * Checks Sample's static sum, which returns the total and logs "sum=" and the total under the
 * "Sample debug" tag, and its two native methods once the sample library is loaded.
 */
package org.cocos2dx.sample;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SampleTest {
	private String lastLog() {
		return ShadowLog.getLogsForTag("Sample debug").get(ShadowLog.getLogsForTag("Sample debug").size() - 1).msg;
	}

	@Test
	public void sumsReturnAndLogTheSum() {
		assertEquals(5, Sample.sum(2, 3));
		assertEquals("sum=5", lastLog());
		// Int addition wraps, so MAX_VALUE + 1 gives MIN_VALUE.
		assertEquals(Integer.MIN_VALUE, Sample.sum(Integer.MAX_VALUE, 1));
		Sample.sum();
		assertEquals("sum=21", lastLog());
	}

	@Test
	public void nativeMethodsAddAndJoinThroughTheLoadedLibrary() {
		// The library has to be loaded before the native methods are called.
		System.loadLibrary("sample");
		assertEquals(3, new Sample().invokeNativeCode());
		assertEquals("하이헬로", new Sample().invokeNativeStr());
	}
}
