/*
 * Drives the whole app under Robolectric through AppHost: it chooses local or server mode, taps a
 * camera in the list, shows it on the camera tab and opens its settings. The helpers tap list
 * lines and then let time pass so the core's loop can answer. They also record every call the
 * screens make on the core and read back the control codes and settings it was sent. Each test
 * builds its own host. localMode and showLocally set up Wi-Fi and the mode before the list is
 * used, and removePhotos deletes any photo files afterwards.
 */
package com.garranor.fvsc;

import static com.garranor.fvsc.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garranor.fvsc.db.CamInfo;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CamViewTest {
	/**
	 * Set by each test, directly or through localMode, before tab() or recordCalls read it.
	 */
	private AppHost host;

	private String tab() {
		return host.app.get().getTabHost().getCurrentTabTag();
	}

	/** The app started, Wi-Fi on at 127.0.0.9, and the local mode chosen. */
	private void localMode() throws Exception {
		host = new AppHost();
		// Wi-Fi gets its address before the click, so the mode screen sees a connection when local
		// mode is chosen.
		wifi("127.0.0.9");
		click(FvscChooseMode.instance(), R.id.local_mode);
	}

	/** Taps line `line` of the camera list; gives the progress dialog, on show till the core answers. */
	private static Dialog press(int line) {
		ListView list = FvscCamListActivity.instance().getListView();
		// Row view, position and id are all `line`. The dialog is read at once, before any time
		// passes, so it is the progress dialog of this tap.
		list.performItemClick(list.getChildAt(line), line, line);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps line `line` of the camera list, and lets the core answer. */
	private static void tap(int line) {
		press(line);
		// 100 ms covers several turns of the 30 ms loop, which gives the core time to answer.
		pass(100);
	}

	/** The app in local mode, with camera 00A1B2C3D401 tapped and shown; the calls on the core recorded. */
	private FvscCamActivity showLocally() throws Exception {
		localMode();
		// The proxy is put in place before the tap so the show runs through it. The tap's own
		// calls are then cleared, leaving only what the test does.
		host.recordCalls();
		tap(0);
		host.calls.clear();
		return FvscCamActivity.instance();
	}

	/** Opens the camera's settings from the camera tab, once its button is seen whole in the window. */
	private static ActivityController<FvscCamConfigActivity> settings(FvscCamActivity cam) {
		ImageButton button = cam.findViewById(R.id.conf_cam);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		// The button must end inside the root view's height. A layout that pushes it off the
		// window fails here rather than being clicked anyway.
		assertTrue(at[1] + button.getHeight() <= button.getRootView().getHeight());
		// It must also be tall enough for its padding plus its icon, so a squeezed button fails
		// too.
		assertTrue(button.getHeight() >= button.getPaddingTop() + button.getDrawable().getIntrinsicHeight() + button.getPaddingBottom());
		click(cam, R.id.conf_cam);
		// Built from the intent the click started, then taken through setup.
		return next(FvscCamConfigActivity.class).setup();
	}

	/** Taps the settings screen's line for the preference with this key. */
	private static Preference tap(FvscCamConfigActivity screen, int key) {
		ListView list = screen.getListView();
		ListAdapter lines = list.getAdapter();
		for (int i = 0; i < lines.getCount(); i++)
			if (lines.getItem(i) instanceof Preference && screen.getString(key).equals(((Preference) lines.getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
				return (Preference) lines.getItem(i);
			}
		throw new AssertionError(screen.getString(key));
	}

	private static boolean checked(FvscCamConfigActivity screen, int key) {
		return ((CheckBoxPreference) screen.findPreference(screen.getString(key))).isChecked();
	}

	@Test
	public void aTappedCameraIsShownOnTheCameraTab() throws Exception {
		localMode();
		Dialog progress = press(0);
		// While the request is pending the progress dialog shows. Once 100 ms let the core answer,
		// it is gone, the camera tab is in front and the speakerphone is on.
		assertTrue(progress.isShowing());
		pass(100);
		assertFalse(progress.isShowing());
		assertEquals(FvscActivity.CAM_TAB, tab());
		assertTrue(((AudioManager) host.app.get().getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
	}

	@Test
	public void aShowIsCancelledOrFailsSayingWhy() throws Exception {
		localMode();
		press(0);
		// Confirming the progress dialog with its positive button cancels the show, so the list
		// tab stays in front.
		confirm();
		assertEquals(FvscActivity.CAMLIST_TAB, tab());

		tap(1);
		assertEquals("Wrong camera password", toast());
		assertEquals(FvscActivity.CAMLIST_TAB, tab());
		wifi("127.0.1.9");
		click(FvscCamListActivity.instance(), R.id.refresh_cam_button);
		tap(0);
		assertEquals("Camera not found or offline", toast());
	}

	@Test
	public void inServerModeACameraIsShownByItsSerialWhenOnline() throws Exception {
		host = new AppHost();
		for (String mac : new String[] { "00A1B2C3D4FF", "00A1B2C3D403", "00A1B2C3D401" })
			host.app.get().storeCamInfo(new CamInfo(mac, null, "123456"));
		click(FvscChooseMode.instance(), R.id.server_mode);
		tap(0);
		assertEquals("The server has not given this camera's serial yet.", toast());
		tap(1);
		assertEquals("Offline", toast());
		tap(2);
		assertEquals(FvscActivity.CAM_TAB, tab());
		FvscCamActivity cam = FvscCamActivity.instance();
		click(cam, R.id.move_up);
		// Moving the camera and opening its settings both need a direct connection, so in server
		// mode each only toasts.
		assertEquals("Only with a direct connection to the camera.", toast());
		click(cam, R.id.conf_cam);
		assertEquals("Only with a direct connection to the camera.", toast());

		cam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu(2, "View by server");
		assertEquals(FvscActivity.CAM_TAB, tab());
	}

	@Test
	public void theCameraTabsButtonsSendTheirCodes() throws Exception {
		FvscCamActivity cam = showLocally();
		// Record is clicked twice here and once more below, so its parameter goes 1, 0, 1 and the
		// button ends on the recorded image. Each other button sends its own code with 0: up 0,
		// down 1, left 2, right 3, flip 9, photo 4.
		for (int id : new int[] { R.id.move_up, R.id.move_down, R.id.move_left, R.id.move_right, R.id.flip_v, R.id.make_photo, R.id.record, R.id.record })
			click(cam, id);
		ImageButton record = cam.findViewById(R.id.record);
		click(cam, R.id.record);
		assertEquals(R.drawable.recorded, shadowOf(record.getDrawable()).getCreatedFromResId());
		assertEquals(Arrays.asList("0 0", "1 0", "2 0", "3 0", "9 0", "4 0", "5 1", "5 0", "5 1"), codes());

		host.calls.clear();
		ImageButton mic = cam.findViewById(R.id.mic);
		long down = SystemClock.uptimeMillis();
		mic.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pass(450);
		mic.dispatchTouchEvent(MotionEvent.obtain(down, down + 450, MotionEvent.ACTION_UP, 5, 5, 0));
		// A 450 ms hold on the mic gives exactly two control calls: code 6 with 0 at the press and
		// code 6 with 1 at the release.
		assertEquals(Arrays.asList("6 0", "6 1"), codes());

		AudioManager audio = (AudioManager) cam.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
		cam.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// Volume up raises the voice-call stream one step, from 3 to 4.
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		cam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(FvscActivity.CAMLIST_TAB, tab());
		// Back leaves the camera tab and stops the show. stop_show has no arguments, so the proxy
		// logs them as null.
		assertTrue(host.calls.contains("android_fvsc_stop_show null"));

		tap(0);
		host.calls.clear();
		// After the camera is shown again, the record button is back to its idle image and the
		// next press sends 5 1 once more, so recording state does not carry over between shows.
		assertEquals(R.drawable.record, shadowOf(record.getDrawable()).getCreatedFromResId());
		click(cam, R.id.record);
		assertEquals(Arrays.asList("5 1"), codes());
	}

	@Test
	public void aPhotoSavesTheShownFrameWhenTheSerialStartsWithA() throws Exception {
		host = new AppHost();
		host.app.get().storeCamInfo(new CamInfo("00A1B2C3D401", null, "123456"));
		click(FvscChooseMode.instance(), R.id.server_mode);
		tap(0);
		FvscCamActivity cam = FvscCamActivity.instance();
		// The fake surface reports a 64 x 48 size so the window has a surface. The 100 ms that
		// follow let a frame be drawn before the photo is taken.
		shadowOf((SurfaceView) cam.findViewById(R.id.video_show)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 64, 48);
		pass(100);
		click(cam, R.id.make_photo);
		File[] photos = PHOTOS.listFiles();
		// Exactly one non-empty .jpg must appear in the folder named after the camera's MAC.
		assertEquals(1, photos.length);
		assertTrue(photos[0].getName().endsWith(".jpg") && photos[0].length() > 0);
	}

	private static final File PHOTOS = new File("/sdcard/fvsc/00A1B2C3D401");

	/** What the app wrote under /sdcard goes, and the folders it made when they are empty. */
	@After
	public void removePhotos() {
		File[] photos = PHOTOS.listFiles();
		// listFiles gives null when the folder was never made, and the loop then does nothing.
		for (int i = 0; photos != null && i < photos.length; i++)
			photos[i].delete();
		// Deletes PHOTOS and then each parent, up to but not including the root:
		// /sdcard/fvsc/00A1B2C3D401, /sdcard/fvsc, then /sdcard. File.delete fails on a folder
		// that still holds files, so only emptied folders go.
		for (File folder = PHOTOS; folder.getParentFile() != null; folder = folder.getParentFile())
			folder.delete();
	}

	/** On a landscape phone, as the app turns itself to landscape. */
	@Test
	@Config(qualifiers = "w480dp-h320dp-land-mdpi")
	public void theSettingsShowTheCamerasConfigAndLeavingSendsTheChanges() throws Exception {
		FvscCamActivity cam = showLocally();
		ActivityController<FvscCamConfigActivity> controller = settings(cam);
		FvscCamConfigActivity screen = controller.get();
		assertEquals("Camera settings(Ver1.0)", screen.getTitle().toString());
		// The screen opens with the camera's reported config: QVGA size, recording off and 15 fps.
		assertTrue(checked(screen, R.string.pref_size_qvga_key) && checked(screen, R.string.pref_record_off));
		assertEquals("15", ((EditTextPreference) screen.findPreference("fps")).getText());
		tap(screen, R.string.pref_size_vga_key);
		// A second tap on VGA leaves it checked, so the size works as a choice, not a toggle.
		tap(screen, R.string.pref_size_vga_key);
		tap(screen, R.string.pref_record_on);
		assertFalse(checked(screen, R.string.pref_size_qvga_key) || checked(screen, R.string.pref_record_off));
		assertTrue(checked(screen, R.string.pref_size_vga_key) && checked(screen, R.string.pref_record_on));
		screen.finish();
		controller.pause().stop().destroy();
		// The changes go out when the screen is finished and destroyed; 600 ms lets the loop
		// deliver them.
		pass(600);
		assertEquals(Arrays.asList("7 1", "7 0", "8 1"), codes());
		// Read against config_cam's parameters: VGA gives size 2, then 15 fps, 128 and 128, remote
		// password null, local password 123456, mode 0 and last argument 1 for recording on.
		assertTrue(host.calls.contains("android_fvsc_config_cam [2, 15, 128, 128, null, 123456, 0, 1]"));

		cam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tap(0);
		host.calls.clear();
		controller = settings(cam);
		screen = controller.get();
		assertTrue(checked(screen, R.string.pref_size_vga_key) && checked(screen, R.string.pref_record_on));
		assertTrue(screen.findPreference("record_off").isEnabled());
		// Now reported as VGA with recording on, the screen enables only the record-off choice.
		assertFalse(screen.findPreference("record_on").isEnabled() || screen.findPreference("record_motion_on").isEnabled());
		screen.finish();
		controller.pause().stop().destroy();
		pass(600);
		// This run makes no taps but still sends 7 1 and 7 0, so those come from opening or
		// leaving the screen. 8 1 came only from choosing recording on.
		assertEquals(Arrays.asList("7 1", "7 0"), codes());
		// With no recording choice made, the last config_cam argument is -1 instead of 1.
		assertTrue(host.calls.contains("android_fvsc_config_cam [2, 15, 128, 128, null, 123456, 0, -1]"));
	}

	@Test
	public void aCameraPasswordOverSixCharactersIsRefused() throws Exception {
		FvscCamConfigActivity screen = settings(showLocally()).get();
		EditTextPreference password = (EditTextPreference) tap(screen, R.string.pref_cam_pass_key);
		password.getEditText().setText("1234567");
		((android.app.AlertDialog) password.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pass(10);
		// Seven characters are refused with a toast, and the preference keeps no text.
		assertEquals("The password may have 6 characters at most.", toast());
		assertNull(password.getText());
	}

	@Test
	public void withServerModeChosenTheSettingsHideThePassword() throws Exception {
		host = new AppHost();
		click(FvscChooseMode.instance(), R.id.server_mode);
		wifi("127.0.0.9");
		click(FvscCamListActivity.instance(), R.id.mode_button);
		tap(0);
		FvscCamConfigActivity screen = settings(FvscCamActivity.instance()).get();
		assertEquals(R.layout.hidden, screen.findPreference("cam_pass").getLayoutResource());
	}

	/** The control codes sent to the camera, each with its parameter. */
	private java.util.List<String> codes() {
		java.util.List<String> codes = new java.util.ArrayList<String>();
		for (String call : host.calls)
			if (call.startsWith("android_fvsc_control_cam [")) {
				// substring(26) skips the 26 characters of "android_fvsc_control_cam [" and the
				// last character drops the closing bracket. For "[5, p, 1]", index 0 gives the
				// code and index 2 the parameter, so the entry is "5 1" and the password is left
				// out.
				String[] args = call.substring(26, call.length() - 1).split(", ");
				codes.add(args[0] + " " + args[2]);
			}
		return codes;
	}
}
