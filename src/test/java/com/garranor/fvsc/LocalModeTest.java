/*
 * Tests the local mode, where the list shows the cameras found on the current Wi-Fi network, and
 * the actions on a found camera: storing it, editing it, moving it to another network and
 * switching it to direct mode. Network moves are checked against CameraPort, a thread that answers
 * a single connection the way a camera's switch port would. Each attempt that should reach a
 * camera therefore needs its own CameraPort, created before the pick. localMode starts the app in
 * local mode, networks opens the switch screen with a given scan, and pick chooses a network and
 * answers the password dialog.
 */
package com.garranor.fvsc;

import static com.garranor.fvsc.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garranor.fvsc.db.CamInfo;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalModeTest {
	private AppHost host;

	/** The app started, Wi-Fi on at 127.0.0.9, and the local mode chosen. */
	private FvscCamListActivity localMode() throws Exception {
		host = new AppHost();
		wifi("127.0.0.9");
		click(FvscChooseMode.instance(), R.id.local_mode);
		return FvscCamListActivity.instance();
	}

	/** A camera's switch port at 127.0.0.2:30002, for one connection: keeps the command, answers reply. */
	static final class CameraPort extends Thread {
		/**
		 * The socket is bound in the constructor and closed by run after its one connection, so
		 * once the thread ends, later attempts to connect find nothing listening.
		 */
		private final ServerSocket server = new ServerSocket();
		private final String reply;
		/**
		 * Volatile because run writes this field on the port thread while the test thread reads it
		 * in command().
		 */
		private volatile String command;

		CameraPort(String reply) throws Exception {
			this.reply = reply;
			// Address reuse lets a new CameraPort bind the same address and port right after the
			// previous one closed, which consecutive picks in one test require.
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress("127.0.0.2", 30002));
			start();
		}

		public void run() {
			try (ServerSocket s = server; Socket camera = s.accept()) {
				byte[] buffer = new byte[256];
				// A single read of at most 256 bytes is taken as the whole command. If the app
				// closes without sending anything, read returns -1, the String constructor throws,
				// and command holds the exception text instead.
				command = new String(buffer, 0, camera.getInputStream().read(buffer));
				// With no reply, the port holds the connection open without answering for 2500 ms,
				// long enough for the app to report that the camera did not answer.
				if (reply == null)
					Thread.sleep(2500);
				else
					camera.getOutputStream().write(reply.getBytes());
			} catch (Exception e) {
				command = e.toString();
			}
		}

		String command() throws InterruptedException {
			// The 3000 ms wait outlasts the 2500 ms silent case, so command is normally read after
			// run has finished.
			join(3000);
			return command;
		}
	}

	/** The network-switch screen for line 0's camera, with these networks (SSID, capabilities, ...). */
	private NetworkSwitchActivity networks(String... scan) throws Exception {
		localMode();
		menu(0, "Move to another Wi-Fi");
		ActivityController<NetworkSwitchActivity> screen = next(NetworkSwitchActivity.class);
		List<ScanResult> results = new ArrayList<ScanResult>();
		// Arguments come in pairs, so "home", "[WPA2-PSK-CCMP]" gives one network; an odd count
		// fails on scan[i + 1].
		for (int i = 0; i < scan.length; i += 2) {
			ScanResult network = new ScanResult();
			network.SSID = scan[i];
			network.capabilities = scan[i + 1];
			results.add(network);
		}
		// Scan results are placed on the shadow WifiManager before setup(), so the screen already
		// sees them when it is created.
		shadowOf((WifiManager) screen.get().getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
		return screen.setup().get();
	}

	/** Picks network `line`, and enters `password` where it is asked for. */
	private static void pick(NetworkSwitchActivity screen, int line, String password) {
		ListView list = screen.getListView();
		// A dialog counts as new only if it differs from the latest one before the click. A
		// network that needs no password opens no dialog, and then nothing is typed or confirmed.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		list.performItemClick(list.getChildAt(line), line, line);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != before) {
			((EditText) shadowOf(dialog).getView().findViewById(R.id.wifi_pass)).setText(password);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		pass(10);
	}

	@Test
	public void localModeListsTheCamerasOnTheWifiNetwork() throws Exception {
		host = new AppHost();
		host.app.get().storeCamInfo(new CamInfo("00A1B2C3D402", "Garage", "654321"));
		wifi(null);
		click(FvscChooseMode.instance(), R.id.local_mode);
		// With Wi-Fi off, local mode is refused with a toast and the mode tab stays current.
		assertEquals("Turn Wi-Fi on to use local mode.", toast());
		assertEquals(FvscActivity.MODE_TAB, host.app.get().getTabHost().getCurrentTabTag());

		wifi("127.0.0.9");
		click(FvscChooseMode.instance(), R.id.local_mode);
		assertEquals(FvscActivity.CAMLIST_TAB, host.app.get().getTabHost().getCurrentTabTag());
		assertEquals("Cameras on this Wi-Fi", text(FvscCamListActivity.instance(), R.id.list_title));
		// The stored camera is listed under its stored name, and the unstored one under its MAC.
		assertEquals(Arrays.asList("00A1B2C3D401 / 127.0.0.2", "Garage / 127.0.0.3"), lines());
	}

	@Test
	public void refreshSearchesAgainOrWarnsWithoutWifi() throws Exception {
		FvscCamListActivity list = localMode();
		wifi("127.0.1.9");
		click(list, R.id.refresh_cam_button);
		assertEquals(Arrays.asList("00A1B2C3D403 / 127.0.1.4"), lines());
		wifi(null);
		click(list, R.id.refresh_cam_button);
		assertEquals("Wi-Fi is off: no search for cameras.", toast());
	}

	@Test
	public void theModeButtonTogglesServerAndLocalMode() throws Exception {
		FvscCamListActivity list = localMode();
		click(list, R.id.mode_button);
		assertEquals("My cameras", text(list, R.id.list_title));
		assertEquals(View.VISIBLE, list.findViewById(R.id.add_cam_button).getVisibility());
		assertEquals(0, lines().size());
		wifi(null);
		click(list, R.id.mode_button);
		assertEquals("Turn Wi-Fi on to use local mode.", toast());
		assertEquals("My cameras", text(list, R.id.list_title));
		wifi("127.0.0.9");
		click(list, R.id.mode_button);
		assertEquals("Cameras on this Wi-Fi", text(list, R.id.list_title));
		assertEquals(View.GONE, list.findViewById(R.id.add_cam_button).getVisibility());
		assertEquals(2, lines().size());
	}

	@Test
	public void aFoundCameraIsStored() throws Exception {
		localMode();
		menu(0, "Add to my cameras");
		FvscAddCameraPage page = started(FvscAddCameraPage.class);
		assertEquals("00A1B2C3D401", text(page, R.id.add_c_mac));
		assertEquals("123456", text(page, R.id.add_c_pass));
		// TYPE_NULL on the MAC field keeps the MAC found on the network from being edited.
		assertEquals(InputType.TYPE_NULL, ((EditText) page.findViewById(R.id.add_c_mac)).getInputType());
		type(page, R.id.add_c_name, "Porch");
		click(page, R.id.AddCam);
		assertTrue(page.isFinishing());
		assertEquals(1, host.app.get().existedCam("00A1B2C3D401"));
		assertEquals("Porch / 127.0.0.2", lines().get(0));

		menu(0, "Add to my cameras");
		page = started(FvscAddCameraPage.class);
		click(page, R.id.AddCam);
		assertEquals("A camera with this MAC is stored already.", toast());
		assertFalse(page.isFinishing());
	}

	@Test
	public void editingAFoundCameraChangesTheListOnly() throws Exception {
		localMode();
		menu(1, "Change");
		FvscAddCameraPage page = started(FvscAddCameraPage.class);
		assertEquals("Change", text(page, R.id.AddCam));
		type(page, R.id.add_c_name, "Garage");
		click(page, R.id.AddCam);
		assertTrue(page.isFinishing());
		assertEquals("Garage / 127.0.0.3", lines().get(1));
		// A result of 0 shows that changing a found camera only relabels its line and writes
		// nothing to the database.
		assertEquals(0, host.app.get().existedCam("00A1B2C3D402"));
	}

	@Test
	public void aFoundCameraMovesToAnotherWifiNetwork() throws Exception {
		NetworkSwitchActivity screen = networks("home", "[WPA2-PSK-CCMP][ESS]");
		View line = screen.getListView().getChildAt(0);
		assertEquals("home", ((android.widget.TextView) line.findViewById(R.id.wifi_ssid)).getText().toString());
		CameraPort camera = new CameraPort("OPEROK");
		pick(screen, 0, "secret");
		assertEquals("Connect to home", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("SWITCH home WPA2PSK AES secret", camera.command());
		assertEquals("The camera is switching network.", toast());
		camera = new CameraPort("OPEROK");
		// The same switch is repeated with a password that holds a non-ASCII character, checking
		// that it reaches the camera unchanged.
		pick(screen, 0, "clé");
		assertEquals("SWITCH home WPA2PSK AES clé", camera.command());
	}

	@Test
	public void theNetworksSecurityGivesAuthAndCipher() throws Exception {
		NetworkSwitchActivity screen = networks("wep", "[WEP]", "wpa", "[WPA-PSK-TKIP]", "open", "", "corp", "[WPA2-EAP-CCMP]");
		String[] sent = new String[3];
		for (int i = 0; i < 3; i++) {
			CameraPort camera = new CameraPort("OPEROK");
			pick(screen, i, "key");
			sent[i] = camera.command();
		}
		// Security maps to auth and cipher: [WEP] gives an empty auth and WEP, [WPA-PSK-TKIP]
		// gives WPAPSK TKIP, and the open network sends both empty with no password, since pick
		// finds no dialog to fill.
		assertEquals(Arrays.asList("SWITCH wep  WEP key", "SWITCH wpa WPAPSK TKIP key", "SWITCH open   "), Arrays.asList(sent));
		// No CameraPort is made here; the expected toast is the security refusal, not a connection
		// failure.
		pick(screen, 3, "key");
		assertEquals("The camera cannot join a network with this security.", toast());
	}

	@Test
	public void aSwitchThatFailsSaysWhy() throws Exception {
		NetworkSwitchActivity screen = networks("home", "[WPA2-PSK-CCMP]");
		// An empty password is refused with a toast, and no CameraPort is created for this
		// attempt.
		pick(screen, 0, "");
		assertEquals("Enter the Wi-Fi password.", toast());
		new CameraPort("ERROR");
		pick(screen, 0, "secret");
		assertEquals("The camera refused the switch.", toast());
		CameraPort silent = new CameraPort(null);
		pick(screen, 0, "secret");
		assertEquals("The camera did not answer.", toast());
		// Waiting for the silent port lets its socket close, so the last pick finds no listener
		// and gets the unreachable message.
		silent.command();
		pick(screen, 0, "secret");
		assertEquals("The camera could not be reached.", toast());
	}

	@Test
	public void aFoundCameraSwitchesToDirectMode() throws Exception {
		localMode();
		CameraPort camera = new CameraPort("OPEROK");
		menu(0, "Switch to direct mode");
		confirm();
		// Direct mode sends a bare SWITCH with no network details; for the second attempt, no
		// CameraPort is left listening.
		assertEquals("SWITCH", camera.command());
		assertEquals("The camera is switching network.", toast());
		menu(0, "Switch to direct mode");
		confirm();
		assertEquals("The camera could not be reached.", toast());
	}
}
