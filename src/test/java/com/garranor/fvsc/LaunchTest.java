/*
 * Drives the app through Robolectric from launch to exit, checking the tabs, the menu actions, the
 * upgrade prompt and how callbacks from the core reach the screens. Each test builds its own
 * AppHost, triggers a click or callback, and then reads the outcome through AppHost's static
 * helpers.
 */
package com.garranor.fvsc;

import static com.garranor.fvsc.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garranor.fvsc.db.CamInfo;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchStartsTheCoreOpensTheDatabaseAndShowsTheModeTab() {
		// Building AppHost launches FvscActivity, and the assertions below expect the core and the
		// database to be ready as soon as the constructor returns.
		FvscActivity app = new AppHost().app.get();
		assertNotNull(FvscManager.getLc());
		assertTrue(app.getDataBase().isOpen());
		TabWidget tabs = app.getTabHost().getTabWidget();
		// Labels are read from each tab indicator's title view, so the expected list also fixes
		// the tab order: Mode, Cameras, View.
		String[] labels = new String[tabs.getTabCount()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString();
		assertEquals(Arrays.asList("Mode", "Cameras", "View"), Arrays.asList(labels));
		assertEquals(FvscActivity.MODE_TAB, app.getTabHost().getCurrentTabTag());
		assertNotNull(FvscChooseMode.instance().findViewById(R.id.local_mode));
	}

	@Test
	public void exitStopsTheServiceAndAboutOpens() {
		AppHost host = new AppHost();
		shadowOf((Activity) host.app.get()).clickMenuItem(R.id.menu_about);
		String about = ((TextView) started(AboutActivity.class).findViewById(R.id.AboutText)).getText().toString();
		assertTrue(about, about.startsWith("FVSC Camera\nVersion 1.0"));

		// Exit is expected to both finish the activity and stop FvscService; the core is cleared
		// only once the service itself is destroyed.
		shadowOf((Activity) host.app.get()).clickMenuItem(R.id.menu_exit);
		assertTrue(host.app.get().isFinishing());
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(FvscService.class.getName(), stopped.getComponent().getClassName());
		host.service.destroy();
		assertNull(FvscManager.getLc());
	}

	@Test
	public void aWaitingUpgradeOpensTheUpgradeDialog() throws Exception {
		// The upgrade file must exist before AppHost is built, because the launch is what checks
		// for it and shows the dialog.
		File upgrade = new File(FvscManager.getInstance().fvscGetUgdPath());
		upgrade.getParentFile().mkdirs();
		upgrade.createNewFile();
		String flag = "new_version_not_upgraded";

		AppHost host = new AppHost();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pass(10);
		Intent install = shadowOf((Activity) host.app.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(upgrade.getPath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The flag is read with a default of true, so false here shows that accepting the upgrade
		// wrote the flag rather than leaving it unset.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app.get()).getBoolean(flag, true));

		// The file is still present, so a second launch shows the dialog again; declining it is
		// expected to set the flag to true and finish the activity.
		host = new AppHost();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		pass(10);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app.get()).getBoolean(flag, false));
		assertTrue(host.app.get().isFinishing());
		upgrade.delete();
	}

	@Test
	public void coreCallbacksReachTheScreens() throws Exception {
		AppHost host = new AppHost();
		host.app.get().storeCamInfo(new CamInfo("00A1B2C3D401", "Porch", "123456"));
		click(FvscChooseMode.instance(), R.id.server_mode);
		assertEquals(Arrays.asList("Porch / Online (P2P)"), lines());

		// Recording starts after server mode is shown, so host.calls holds only what the callbacks
		// below trigger: a report of 1 queries each stored camera's status, and a report of 0
		// shows the lost-connection toast.
		host.recordCalls();
		host.service.get().reportConnectToServer(FvscManager.getLc(), 1);
		assertEquals(Arrays.asList("android_fvsc_query_cam_status [00A1B2C3D401]"), host.calls);
		host.service.get().reportConnectToServer(FvscManager.getLc(), 0);
		assertEquals("The connection to the server is lost.", toast());
		host.service.get().displayStatus(FvscManager.getLc(), 0, "Camera rebooted");
		assertEquals("Camera rebooted", toast());
	}
}
