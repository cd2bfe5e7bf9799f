package net.zentara.hanoipuzzle;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: does only the host's part, as a device's am start would. It starts the launcher
 * activity, or the one that -Dactivity names (.WorldScoreBoard), with the int extra -DcountOfDisks
 * if given; -Ddb places a SQLite file as the app's stored files/hanoiPuzzleDB.sqlite first. When
 * the screen has settled it prints the texts on it and writes target/<activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String db = System.getProperty("db");
		if (db != null) {
			File files = new File(app.getApplicationInfo().dataDir, "files");
			files.mkdirs();
			Files.copy(Path.of(db), new File(files, "hanoiPuzzleDB.sqlite").toPath(), REPLACE_EXISTING);
		}
		String activity = System.getProperty("activity");
		Intent intent = activity == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setComponent(ComponentName.createRelative(app.getPackageName(), activity));
		if (System.getProperty("countOfDisks") != null)
			intent.putExtra("countOfDisks", Integer.getInteger("countOfDisks").intValue());

		Activity screen = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		settle(screen);

		View root = screen.getWindow().getDecorView();
		print(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			print(dialog.getWindow().getDecorView());
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", screen.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + png.getAbsolutePath());
	}

	/** Runs the main looper until the board has hidden its loading indicator, 40 s at the most. */
	static void settle(Activity screen) throws InterruptedException {
		View progress = screen.findViewById(R.id.progressWithLogo);
		long until = System.currentTimeMillis() + 40000;
		do {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		} while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < until);
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
