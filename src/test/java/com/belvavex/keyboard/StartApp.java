package com.belvavex.keyboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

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
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity editor = Robolectric.buildActivity(GKOSKeyboardActivity.class, launch).setup().get();
		save(editor.getWindow().getDecorView(), "editor.png");

		EditorInfo info = new EditorInfo();
		EditText otherApp = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
		InputConnection connection = otherApp.onCreateInputConnection(info);
		GKOSKeyboardService service = Robolectric.buildService(GKOSKeyboardService.class).create().get();
		InputMethod im = (InputMethod) service.onCreateInputMethodInterface();
		im.bindInput(new InputBinding(connection, null, 0, 0));
		im.startInput(connection, info);
		save(layOut(service), "input-method.png");
	}

	/** Lays the input view out at the screen's width, as the system's window would. */
	static View layOut(InputMethodService service) {
		View input = service.onCreateInputView();
		int width = service.getResources().getDisplayMetrics().widthPixels;
		input.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		input.layout(0, 0, input.getMeasuredWidth(), input.getMeasuredHeight());
		return input;
	}

	private static void save(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file.getAbsolutePath());
	}
}
