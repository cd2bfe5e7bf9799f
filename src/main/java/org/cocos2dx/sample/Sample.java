/*
 * Static helpers add integers and write the result to the Android debug log, while instance
 * methods pass fixed arguments to native functions.
 */
package org.cocos2dx.sample;

import android.util.Log;

public class Sample {
  public static int sum(int a, int b) {
    // Int addition wraps on overflow, so for example Integer.MAX_VALUE plus 1 becomes
    // Integer.MIN_VALUE.
    int c = a + b;
    Log.d("Sample debug", "sum=" + c);
    return c;
  }

  public static void sum() {
    int c = 21;
    Log.d("Sample debug", "sum=" + c);
  }

  public int invokeNativeCode() {
    return nativeAdd(1, 2);
  }

  public String invokeNativeStr() {
    return nativeStr("하이", "헬로");
  }
  
  /**
   * These native methods must be linked from a loaded native library before they are called, or an
   * UnsatisfiedLinkError is thrown.
   */
  private native int nativeAdd(int x, int y);
  private native String nativeStr(String s1, String s2);
  

}
