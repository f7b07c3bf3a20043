/*
 * Runs as a plain Java program: main picks one of two JUnit classes by CPU architecture, runs it
 * with JUnitCore, prints any failure traces and exits with 0 or 1. Screen.show resolves the
 * launcher activity and drives it through setup. It then prints the title, the action bar tabs and
 * the visible text, and calls writePng. DrawnScreen inherits show and replaces only writePng; its
 * native graphics mode is what lets the views draw into a real bitmap.
 */
package com.velrinor.and.concert.audio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would, under Robolectric, and prints what its first screen shows.
 * Where Robolectric's native graphics run (x86_64), it also writes the screen to the PNG named by
 * the first argument.
 */
public class Start {
	public static void main(String[] args) {
		// Robolectric loads the screen classes anew, so the path goes through a property.
		System.setProperty("start.png", args.length > 0 ? args[0] : "screen.png");
		String arch = System.getProperty("os.arch");
		// Different JVMs report the same 64-bit x86 CPU under either name.
		boolean nativeGraphics = "amd64".equals(arch) || "x86_64".equals(arch);
		Result result = JUnitCore.runClasses(nativeGraphics ? DrawnScreen.class : Screen.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// System.exit makes the process end with the run's status; any failure gives 1.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Screen {
		@Test
		public void show() throws Exception {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(launch, 0);
			// Takes the first match; if no launcher activity is found, get(0) throws and the run
			// fails.
			Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
					.asSubclass(Activity.class);
			// setup() runs create, start, postCreate, resume and visible, so layout is done before
			// the views are read.
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

			System.out.println("Started " + launcher.getName() + ": " + activity.getTitle());
			// The cast needs an AppCompat launcher activity whose support action bar uses tab
			// navigation.
			ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
			for (int i = 0; i < bar.getTabCount(); i++) {
				System.out.println("Tab: " + bar.getTabAt(i).getText()
						+ (i == bar.getSelectedNavigationIndex() ? " (selected)" : ""));
			}
			View root = activity.getWindow().getDecorView();
			printTexts(root);
			writePng(root);
		}

		/**
		 * Writes nothing here; DrawnScreen overrides it when native graphics run.
		 */
		void writePng(View root) throws Exception {
		}

		/**
		 * Walks the view tree depth first. A leaf prints only if it is a TextView that is shown,
		 * lies on screen and has text.
		 */
		private static void printTexts(View view) {
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					printTexts(group.getChildAt(i));
				}
			} else if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
				CharSequence text = ((TextView) view).getText();
				if (text.length() > 0) {
					System.out.println("Text: " + text);
				}
			}
		}
	}

	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class DrawnScreen extends Screen {
		@Override
		void writePng(View root) throws Exception {
			// Sized from the laid-out decor view; a zero width or height makes createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			String pngPath = System.getProperty("start.png");
			FileOutputStream out = new FileOutputStream(pngPath);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen written to " + pngPath);
		}
	}
}
