/*
 * Runs a full-screen text editor fed by the on-screen chord keyboard, which reaches it through the
 * KeyboardOutput calls onText and onKey, each applied to the EditText R.id.entry. The text and
 * cursor position persist in a fixed order: onPause writes them to the activity's private
 * preferences, onCreate reads them back, onRestoreInstanceState may replace them from the Bundle,
 * and onResume finally puts them into the view. A preference listener applies font size and colour
 * changes at once, while a change to the forced large layout only sets a flag that makes the next
 * onResume restart the activity. The options menu clears, sends by SMS, copies, or shows help.
 */
package com.belvavex.keyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.belvavex.keyboard.view.GKOSKeyboardView;

/**
 * Registered as a preference listener in onCreate and removed in onDestroy, so changes are only
 * applied while the activity exists.
 */
public class GKOSKeyboardActivity extends Activity implements KeyboardOutput,
		SharedPreferences.OnSharedPreferenceChangeListener {

	public static String TAG = "GKOSKeyboard";
	/**
	 * Both keys are used for the saved-instance Bundle and for the activity's private preferences
	 * file.
	 */
	public static String EDITABLE_TEXT_KEY = "EDITABLE_TEXT";
	public static String EDIT_POSITION_KEY = "EDIT_POSITION";

	/**
	 * These hold the text and cursor between the save/restore callbacks and onResume, which is the
	 * only place they reach the view.
	 */
	private String editableText = "";
	private int position = 0;

	/**
	 * The single tips or help dialog currently shown, kept so it can be dismissed before another
	 * opens and on pause.
	 */
	private Dialog dialog = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The system soft keyboard stays hidden because input comes from the chord keyboard view.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// allow forcing xlarge layout
		boolean xLargeForced = getPreferences().getBoolean(
				"PREFERENCES_XLARGE_FORCED", false);

		setContentView(xLargeForced ? R.layout.activity_force : R.layout.activity);
		// initialize looks up R.id.leftpart, so it must run after setContentView.
		initialize();

		EditText textView = findViewById(R.id.entry);
		setFontSize();

		// setRawInputType sets the input type without replacing the view's key listener, which the
		// DEL and arrow events dispatched later rely on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			textView.setRawInputType(InputType.TYPE_CLASS_TEXT);
			textView.setTextIsSelectable(true);
		} else {
			textView.setRawInputType(InputType.TYPE_NULL);
			textView.setFocusable(true);
		}
		textView.setSingleLine(false);

		// Loads the text and cursor that onPause saved; onRestoreInstanceState may replace them.
		restoreUiState();

		// The listener goes on the application's preferences object, the same one onDestroy
		// unregisters it from.
		getPreferences().registerOnSharedPreferenceChangeListener(this);

		// The default of true gives black on white unless the user turned it off;
		// onSharedPreferenceChanged repeats these two branches.
		if (getPreferences().getBoolean("PREFERENCES_BLACK_ON_WHITE", true)) {
			textView.setBackgroundResource(R.xml.white_rect);
			textView.setTextColor(Color.BLACK);
			textView.setCursorVisible(true);
		} else {
			textView.setBackgroundResource(R.xml.black_rect);
			textView.setTextColor(Color.WHITE);
			textView.setCursorVisible(true);
		}
	}

	@Override
	protected void onDestroy() {
		getPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/** Used for getting the preferences object in the GKOSKeyboard app. */
	private SharedPreferences getPreferences() {
		return ((GKOSKeyboardApplication) getApplication()).getPreferences()
				.get();
	}

	private void showDialogOnFirstStart() {
		// The tips dialog appears only while the controller reports getDisable() true, and only
		// once, because the done flag is committed before the dialog is shown.
		if (GKOSKeyboardController.getDisable()) {
			if (dialog != null) {
				dialog.dismiss();
			}

			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this);
			boolean firstStartDone = settings.getBoolean(
					"PREFERENCES_FIRST_START_DONE", false);
			if (!firstStartDone) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("PREFERENCES_FIRST_START_DONE", true);
				editor.commit();

				dialog = new Dialog(this);
				Window window = dialog.getWindow();
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 0);

				dialog.setTitle("Using GKOS on " + Build.MODEL);
				dialog.setContentView(R.layout.tips_dialog);
				dialog.show();
			}
		}
	}

	private void restoreUiState() {
		// getPreferences(MODE_PRIVATE) is the Activity's own per-activity file, not the
		// application preferences returned by the no-argument getPreferences() above.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		editableText = settings.getString(GKOSKeyboardActivity.EDITABLE_TEXT_KEY,
				"");
		position = settings.getInt(GKOSKeyboardActivity.EDIT_POSITION_KEY, 0);
	}

	private void setFontSize() {
		EditText textView = findViewById(R.id.entry);
		// The font size is stored as a string, so parseInt throws NumberFormatException on a
		// non-numeric value; setTextSize(float) takes scaled pixels.
		textView.setTextSize(Integer.parseInt(getPreferences().getString(
				"PREFERENCES_FONT_SIZE", "20")));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		EditText textView = findViewById(R.id.entry);

		// Save the current value in case activity is killed brusquely
		savedInstanceState.putString(GKOSKeyboardActivity.EDITABLE_TEXT_KEY,
				textView.getText().toString());
		// The selection start serves as the cursor position.
		savedInstanceState.putInt(GKOSKeyboardActivity.EDIT_POSITION_KEY,
				textView.getSelectionStart());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restore the current value
		editableText = savedInstanceState.getString(EDITABLE_TEXT_KEY);
		// This runs after onCreate and before onResume, so the Bundle values override those
		// restoreUiState read.
		position = savedInstanceState.getInt(EDIT_POSITION_KEY);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (dialog != null) {
			dialog.dismiss();
		}

		// We need an Editor object to make preference changes.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Save away the current value
		EditText textView = findViewById(R.id.entry);
		// Read back from the view so the next onResume restores exactly what was on screen.
		editableText = textView.getText().toString();
		position = textView.getSelectionStart();

		editor.putInt(GKOSKeyboardActivity.EDIT_POSITION_KEY, position);
		editor.putString(GKOSKeyboardActivity.EDITABLE_TEXT_KEY, editableText);

		// Commit the edits!
		editor.commit();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// updateKludge is set when the forced-layout preference changes; finishing and starting a
		// new instance reruns onCreate, which picks the other layout, while the rest of this
		// method still runs on the finishing instance.
		if (GKOSKeyboardView.updateKludge) {
			GKOSKeyboardView.updateKludge = false;
			finish();
			startActivity(new Intent(this, GKOSKeyboardActivity.class));
		}

		showDialogOnFirstStart();

		EditText textView = findViewById(R.id.entry);
		textView.setText(editableText);
		// The position was saved together with the same text, so it stays within its length.
		textView.setSelection(position);
	}

	/** Register activity with keyboard app and link in controller object. */
	public void initialize() {
		// The application forwards keyboard output to this activity, and the view takes its
		// controller and touch processor from the application too.
		GKOSKeyboardApplication.getApplication().setOutput(this);
		GKOSKeyboardView keyboardView = findViewById(R.id.leftpart);
		keyboardView.setController(GKOSKeyboardApplication.getApplication()
				.getController());
		keyboardView.setTouchEventProcessor(GKOSKeyboardApplication
				.getApplication().getTouchEventProcessor());
	}

	public void handleKey(int key) {
		EditText textView = findViewById(R.id.entry);
		// Appends at the end of the text regardless of the cursor, as a single char.
		textView.append(Character.toString((char) key));
	}

	protected void handleBackspace() {
		EditText textView = findViewById(R.id.entry);
		// Dispatching a DEL down/up pair lets the EditText's own key handling delete before the
		// cursor or the selection.
		textView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_DEL));
		textView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_DEL));
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.belvavex.keyboard.KeyboardOutput#onText(java.lang.CharSequence)
	 */
	public void onText(CharSequence text) {
		EditText textView = findViewById(R.id.entry);
		// A backward selection has start greater than end, so min and max put them in order; for
		// example, start 3 and text "ab" leave the cursor at 5.
		int start = Math.min(textView.getSelectionStart(), textView.getSelectionEnd());
		int end = Math.max(textView.getSelectionStart(), textView.getSelectionEnd());

		int len = text.length();
		StringBuilder sb = new StringBuilder(textView.getText());
		// Text replaces the selection and the cursor lands after it. For example, start 3 and "ab"
		// leave the cursor at 5.
		sb.replace(start, end, text.toString());
		textView.setText(sb);
		textView.setSelection(start + len);
	}

	public void keyUpDown(int keyEventCode) {
		EditText textView = findViewById(R.id.entry);
		textView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
				keyEventCode));
		textView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.belvavex.keyboard.KeyboardOutput#onKey(int, int[])
	 */
	public void onKey(int primaryCode, int[] keyCodes) {
		// Platform keycodes are replayed as key events, custom codes go to their handlers, and any
		// other code is ignored.
		if (primaryCode == KeyEvent.KEYCODE_ENTER || primaryCode == KeyEvent.KEYCODE_DEL
				|| primaryCode == KeyEvent.KEYCODE_DPAD_UP || primaryCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| primaryCode == KeyEvent.KEYCODE_DPAD_RIGHT || primaryCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| primaryCode == KeyEvent.KEYCODE_ESCAPE || primaryCode == KeyEvent.KEYCODE_INSERT) {
			keyUpDown(primaryCode);
		} else if (primaryCode == GKOSKeyboard.CUSTOM_KEYCODE_SELECT_ALL) {
			handleSelectAll();
		} else if (primaryCode == GKOSKeyboard.CUSTOM_KEYCODE_CLEAR) {
			handleClear();
		} else if (primaryCode == GKOSKeyboard.CUSTOM_KEYCODE_COPY) {
			handleCopy();
		} else if (primaryCode == GKOSKeyboard.CUSTOM_KEYCODE_PASTE) {
			handlePaste();
		} else if (primaryCode == GKOSKeyboard.CUSTOM_KEYCODE_DEL) {
			handleDel();
		} else if (primaryCode == GKOSKeyboard.CUSTOM_KEYCODE_TAB) {
			handleTab();
		} else if (primaryCode == GKOSKeyboard.CUSTOM_KEYCODE_WLEFT) {
			handleWleft();
		} else if (primaryCode == GKOSKeyboard.CUSTOM_KEYCODE_WRIGHT) {
			handleWright();
		} else if (primaryCode == GKOSKeyboard.CUSTOM_KEYCODE_HOME) {
			handleHome();
		} else if (primaryCode == GKOSKeyboard.CUSTOM_KEYCODE_END) {
			handleEnd();
		} else if (primaryCode == GKOSKeyboard.CUSTOM_KEYCODE_PGUP) {
			// Page up and down jump to home or end only when the controller's stateCounter is
			// above 400; otherwise nothing happens.
			if (GKOSKeyboardController.stateCounter > 400) {
				handleHome();
			}
		} else if (primaryCode == GKOSKeyboard.CUSTOM_KEYCODE_PGDN) {
			if (GKOSKeyboardController.stateCounter > 400) {
				handleEnd();
			}
		}
	}

	private void handleHome() {
		EditText textView = findViewById(R.id.entry);
		textView.setSelection(0);
	}

	private void handleEnd() {
		EditText textView = findViewById(R.id.entry);
		textView.setSelection(textView.getText().length());
	}

	private void handleTab() {
		keyUpDown(KeyEvent.KEYCODE_TAB);
	}

	/**
	 * Scans left from the character before the cursor to the nearest space. For "ab cd" with the
	 * cursor at 5, the scan checks 4 and 3, stops on the space at 2, and the cursor lands before
	 * that space; at cursor 0 start becomes -1 and nothing moves.
	 */
	private void handleWleft() {
		EditText textView = findViewById(R.id.entry);
		int start = textView.getSelectionStart();
		start--;
		if (start != -1) {
			while (start > 0) {
				if (textView.getText().charAt(start) == ' ') {
					break;
				}
				start--;
			}
			textView.setSelection(start);
		}
	}

	/**
	 * Scans right from the character after the cursor. For "ab cd" with the cursor at 0, it checks
	 * 1 and stops on the space at 2; at cursor 3 it runs to 5, the end; at cursor 4, start 5 is
	 * not below length 5, so nothing moves.
	 */
	private void handleWright() {
		EditText textView = findViewById(R.id.entry);
		int start = textView.getSelectionStart();
		int end = textView.getText().length();
		start++;
		if (start < end) {
			while (start < end) {
				if (textView.getText().charAt(start) == ' ' || start >= end) {
					break;
				}
				start++;
			}
			textView.setSelection(start);
		}
	}

	private void handleSelectAll() {
		EditText textView = findViewById(R.id.entry);
		textView.selectAll();
	}

	private void handleClear() {
		EditText textView = findViewById(R.id.entry);
		textView.setText("");
	}

	private void handleCopy() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		EditText textView = findViewById(R.id.entry);

		int start = textView.getSelectionStart();
		int end = textView.getSelectionEnd();
		// Ordered the same way as in onText; an empty selection copies an empty string.
		if (start > end) {
			int temp = start;
			start = end;
			end = temp;
		}
		clipboard.setText(textView.getText().subSequence(start, end));
		Toast.makeText(this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
	}

	private void handlePaste() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		EditText textView = findViewById(R.id.entry);
		CharSequence text = clipboard.getText();
		// Nothing to paste when the clipboard is empty
		if (text != null) {
			// Pasted text goes at the end of the text, not at the cursor.
			textView.append(text);
		}
	}

	private void handleDel() {
		EditText textView = findViewById(R.id.entry);
		int start = textView.getSelectionStart();
		int len = textView.getText().length();
		// Forward delete: at the end of the text there is nothing after the cursor; otherwise
		// moving right and then deleting backward removes the character after the cursor.
		if (start == len) {
			return;
		} else {
			keyUpDown(KeyEvent.KEYCODE_DPAD_RIGHT);
			keyUpDown(KeyEvent.KEYCODE_DEL);
		}
	}

	/**
	 * These KeyboardOutput callbacks take no action in this editor.
	 */
	public void onPress(int primaryCode) {
	}

	public void onRelease(int primaryCode) {
	}

	public void swipeRight() {
	}

	public void swipeLeft() {
	}

	public void swipeDown() {
	}

	public void swipeUp() {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.kbd_menu, menu);
		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Declared final so the confirmation listener below can clear it.
		final EditText textView = findViewById(R.id.entry);

		switch (item.getItemId()) {
		case R.id.clear_screen:

			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setMessage("Do you really want to delete the text?");
			ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					textView.setText("");
				}
			});
			ad.setNegativeButton("No", null);
			ad.show();
			break;

		case R.id.send_sms:

			// The SMS intent is only started on devices with telephony and carries the text as the
			// sms_body extra.
			if (getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_TELEPHONY)) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("sms_body", textView.getText().toString());
				sendIntent.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent);
			} else {
				Toast.makeText(this, "SMS capability not available on this device",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.copy:
			ClipboardManager clipMan = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the whole text, unlike handleCopy, which copies only the selection.
			clipMan.setText(textView.getText());
			Toast.makeText(this, "Text copied to clipboard", Toast.LENGTH_SHORT).show();
			break;

		case R.id.help:
			// Dismissing first keeps only one dialog open.
			if (dialog != null) {
				dialog.dismiss();
			}

			dialog = new Dialog(this);
			Window window = dialog.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 0);

			dialog.setTitle("Help");
			dialog.setContentView(R.layout.help_dialog);
			dialog.show();
			break;

		default:
			// Unhandled items go to the superclass; handled ones return true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences,
	 *      java.lang.String)
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Font size and colours change immediately, but the layout is only chosen in onCreate, so
		// that key just sets the flag for the restart.
		if ("PREFERENCES_FONT_SIZE".equals(key))
			setFontSize();
		else if ("PREFERENCES_BLACK_ON_WHITE".equals(key)) {
			EditText textView = findViewById(R.id.entry);
			if (getPreferences().getBoolean(key, true)) {
				textView.setBackgroundResource(R.xml.white_rect);
				textView.setTextColor(Color.BLACK);
				textView.setCursorVisible(true);
			} else {
				textView.setBackgroundResource(R.xml.black_rect);
				textView.setTextColor(Color.WHITE);
				textView.setCursorVisible(true);
			}
		} else if ("PREFERENCES_XLARGE_FORCED".equals(key)) {
			// onResume restarts the editor with the other layout
			GKOSKeyboardView.updateKludge = true;
		}
	}
}
