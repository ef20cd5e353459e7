/*
 * Runs the app's two entry points under Robolectric and writes what each draws to a PNG: the
 * editor Activity started with a launcher intent, and the input method view built through ImeHost.
 * The images show the result by eye; the test has no asserts.
 */
package com.belvavex.keyboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README): opens the editor as the launcher does and the input
 * method's view as the system does, and saves each screen as a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// A MAIN intent with the LAUNCHER category, like a launcher tap.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity editor = Robolectric.buildActivity(GKOSKeyboardActivity.class, launch).setup().get();
		save(editor.getWindow().getDecorView(), "editor.png");

		// ImeHost has measured and laid out its view already, so it has a size to draw.
		save(new ImeHost(null, null).inputView, "input-method.png");
	}

	private static void save(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if target
		// does not exist.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file.getAbsolutePath());
	}
}
