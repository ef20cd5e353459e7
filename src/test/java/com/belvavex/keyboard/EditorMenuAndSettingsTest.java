/*
 * Drives the editor and settings activities under Robolectric and checks only what a user would
 * see: dialogs, toasts, started intents, the clipboard, the entry field and view heights. The
 * settings screen is opened the way the system opens it, through the settings activity declared
 * for the input method service. Touch-driven checks use Fingers on the keyboard view.
 * ImeHost.restartApp is called before an editor whose behaviour depends on settings stored
 * beforehand.
 */
package com.belvavex.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.widget.EditText;

import com.belvavex.keyboard.view.GKOSKeyboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5-8 and 14: the editor's menu, its kept text, the tips, and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class EditorMenuAndSettingsTest {

	private ActivityController<GKOSKeyboardActivity> controller;
	private GKOSKeyboardActivity activity;

	@Before
	public void start() {
		// Both statics outlive a single test, so they are reset before each new editor is built.
		GKOSKeyboardController.presentLanguage = "English";
		GKOSKeyboardView.updateKludge = false;
		controller = Robolectric.buildActivity(GKOSKeyboardActivity.class).setup();
		activity = controller.get();
	}

	private EditText entry(GKOSKeyboardActivity activity) {
		return activity.findViewById(R.id.entry);
	}

	@Test
	public void clearAsksAndClearsOnlyOnYes() {
		entry(activity).setText("keep me");
		shadowOf(activity).clickMenuItem(R.id.clear_screen);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you really want to delete the text?", shadowOf(dialog).getMessage().toString());
		// Declining first and then confirming shows that only the positive button clears the text;
		// idling the looper lets the posted click handlers run before each check.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("keep me", entry(activity).getText().toString());
		shadowOf(activity).clickMenuItem(R.id.clear_screen);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", entry(activity).getText().toString());
	}

	@Test
	public void sendSmsOpensTheSmsAppOnlyWithTelephony() {
		entry(activity).setText("hello");
		// With telephony off, a toast appears and no activity starts; with it on, the SMS intent
		// carries the whole entry text as sms_body.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		shadowOf(activity).clickMenuItem(R.id.send_sms);
		assertEquals("SMS capability not available on this device", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf(activity).clickMenuItem(R.id.send_sms);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("hello", sms.getStringExtra("sms_body"));
	}

	@Test
	public void copyTakesAllTextAndHelpOpensItsDialog() {
		entry(activity).setText("all of it");
		// The cursor sits mid-text so that the check shows copy takes the whole text rather than a
		// selection or the part before the cursor.
		entry(activity).setSelection(2);
		shadowOf(activity).clickMenuItem(R.id.copy);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("all of it", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Text copied to clipboard", ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(R.id.help);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals("Help", shadowOf(help).getTitle().toString());
	}

	@Test
	public void textKeptAcrossPauseRotationAndRestart() {
		entry(activity).setText("kept text");
		entry(activity).setSelection(4);
		// Losses grow step by step: pause and resume keep the cursor, recreate keeps text and
		// cursor, and even a destroyed editor followed by a new one gets the text back.
		controller.pause().resume();
		assertEquals(4, entry(activity).getSelectionStart());
		controller.recreate();
		assertEquals("kept text", entry(controller.get()).getText().toString());
		assertEquals(4, entry(controller.get()).getSelectionStart());
		controller.pause().stop().destroy();
		GKOSKeyboardActivity restarted = Robolectric.buildActivity(GKOSKeyboardActivity.class).setup().get();
		assertEquals("kept text", entry(restarted).getText().toString());
	}

	@Test
	public void tipsShowOnceOnAListedModel() {
		// The default test model shows no dialog. A listed model shows tips titled with its name
		// on the first editor and none on the second, so the shown state must outlast the
		// activity.
		assertEquals(null, ShadowDialog.getLatestDialog());
		ShadowBuild.setModel("ZTE Blade");
		Robolectric.buildActivity(GKOSKeyboardActivity.class).setup();
		Dialog tips = ShadowDialog.getLatestDialog();
		assertEquals("Using GKOS on ZTE Blade", shadowOf(tips).getTitle().toString());
		// The reset ensures that the first editor's dialog cannot answer the null check.
		ShadowDialog.reset();
		Robolectric.buildActivity(GKOSKeyboardActivity.class).setup();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	/** The settings activity that the input method's settings entry opens, as the system finds it. */
	private PreferenceActivity openSettings() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Resolves this package's input method service together with its metadata and reads the
		// settings class name from it, so a wrong declaration fails here.
		Intent service = new Intent(InputMethod.SERVICE_INTERFACE).setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveService(service, PackageManager.GET_META_DATA);
		String settings = new InputMethodInfo(context, info).getSettingsActivity();
		return Robolectric.buildActivity(Class.forName(settings).asSubclass(PreferenceActivity.class)).setup().get();
	}

	@Test
	public void settingsScreenShowsTheSevenSettings() throws Exception {
		PreferenceActivity settings = openSettings();
		// There are seven top-level preferences; the language and font size summaries show the
		// current entries, and single hand is checked on the default test model.
		assertEquals(7, settings.getPreferenceScreen().getPreferenceCount());
		assertEquals("English", settings.findPreference("PREFERENCES_LANGUAGE").getSummary().toString());
		assertEquals("Medium", settings.findPreference("PREFERENCES_FONT_SIZE").getSummary().toString());
		assertTrue(((CheckBoxPreference) settings.findPreference("PREFERENCES_SINGLE_HAND")).isChecked());
	}

	@Test
	public void settingsApplyToTheOpenEditor() throws Exception {
		PreferenceActivity settings = openSettings();
		((ListPreference) settings.findPreference("PREFERENCES_FONT_SIZE")).setValue("36");
		((CheckBoxPreference) settings.findPreference("PREFERENCES_BLACK_ON_WHITE")).setChecked(false);
		// There is no pause or resume before these checks, so font size and colours must reach the
		// editor that is already open.
		EditText entry = entry(activity);
		// The size is 36 sp, so in pixels it is 36 times scaledDensity; with black-on-white off,
		// the text is white on a black background.
		assertEquals(36 * activity.getResources().getDisplayMetrics().scaledDensity, entry.getTextSize(), 0.01);
		assertEquals(Color.WHITE, entry.getCurrentTextColor());
		assertEquals(Color.BLACK, ((GradientDrawable) entry.getBackground()).getColor().getDefaultColor());

		// On a normal screen the keyboard is taller than the entry. Forcing xlarge must make the
		// editor finish on resume and restart, and in the new layout the keyboard is not taller
		// than the entry.
		View keyboard = activity.findViewById(R.id.leftpart);
		assertTrue(keyboard.getHeight() > entry.getHeight());
		((CheckBoxPreference) settings.findPreference("PREFERENCES_XLARGE_FORCED")).setChecked(true);
		controller.pause().resume();
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		GKOSKeyboardActivity forced = Robolectric.buildActivity(GKOSKeyboardActivity.class, restart).setup().get();
		assertNotSame(activity, forced);
		assertFalse(forced.findViewById(R.id.leftpart).getHeight() > entry(forced).getHeight());
	}

	@Test
	public void autoCapsTurnedOffHoldsAfterARestart() throws Exception {
		((CheckBoxPreference) openSettings().findPreference("PREFERENCES_AUTOCAPS")).setChecked(false);
		// Auto-caps turned off must survive the restart, so the b after a full stop and a space
		// stays lower case.
		ImeHost.restartApp();
		GKOSKeyboardActivity editor = Robolectric.buildActivity(GKOSKeyboardActivity.class).setup().get();
		new Fingers(editor.findViewById(R.id.leftpart)).type("a", ".", " ", "b");
		assertEquals("a. b", entry(editor).getText().toString());
	}

	/** On a listed model and on another: the screen, opened before or after typing, shows what the keyboard uses. */
	@Test
	public void touchSettingsDefaultToWhatTheControllerDecidesForTheModel() throws Exception {
		// The first model has keys disabled, single hand off and the slide typing o; the second
		// has the reverse, and the slide types the mirrored -.
		assertTouchSettings("HTC Desire", true, false, "o");
		assertTouchSettings("Pixel 8", false, true, "-");
	}

	private void assertTouchSettings(String model, boolean disabled, boolean singleHand, String slide) throws Exception {
		// Each model runs twice, with the settings opened before any typing and after one slide,
		// so the seeded defaults must match what the controller uses in both orders.
		for (boolean openedFirst : new boolean[] { true, false }) {
			String name = model + (openedFirst ? ", opened before typing" : ", opened after typing");
			// Clearing the preferences and restarting on each round keeps a value stored in the
			// previous round from standing in for a default.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
			ShadowBuild.setModel(model);
			ImeHost.restartApp();
			GKOSKeyboardActivity editor = Robolectric.buildActivity(GKOSKeyboardActivity.class).setup().get();
			// a finger held on button 1 slides to button 2
			Fingers fingers = new Fingers(editor.findViewById(R.id.leftpart));
			if (openedFirst) {
				assertSettingsScreen(name, disabled, singleHand);
			}
			fingers.down(0, 1).wait(100).move(0, 2).move(0, 2).wait(50).up(0).wait(50);
			assertSettingsScreen(name, disabled, singleHand);
			// A second identical slide after the screen was opened must type the same character
			// again, showing that opening the settings changed nothing.
			fingers.down(0, 1).wait(100).move(0, 2).move(0, 2).wait(50).up(0).wait(50);
			assertEquals(name, slide + slide, entry(editor).getText().toString());
		}
	}

	private void assertSettingsScreen(String name, boolean disabled, boolean singleHand) throws Exception {
		PreferenceActivity settings = openSettings();
		assertEquals(name, disabled, ((CheckBoxPreference) settings.findPreference("PREFERENCES_DISABLE_KEYS")).isChecked());
		assertEquals(name, singleHand, ((CheckBoxPreference) settings.findPreference("PREFERENCES_SINGLE_HAND")).isChecked());
	}
}
