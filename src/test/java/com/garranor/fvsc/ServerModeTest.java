/*
 * Tests the server mode, where the list shows the cameras stored in the database along with the
 * status the core reports for each. serverMode stores the given cameras and then chooses server
 * mode, so every test starts from the list. Adding and editing go through FvscAddCameraPage, and
 * persistence is checked by destroying the activity and launching the app again.
 */
package com.garranor.fvsc;

import static com.garranor.fvsc.AppHost.*;
import static org.junit.Assert.*;

import com.garranor.fvsc.db.CamInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerModeTest {
	private AppHost host;

	/** The app started with these cameras stored (MAC, name, ...), and the server mode chosen. */
	private FvscCamListActivity serverMode(String... cams) {
		host = new AppHost();
		// Arguments come in (MAC, name) pairs that all share one password; an odd count fails on
		// cams[i + 1].
		for (int i = 0; i < cams.length; i += 2)
			host.app.get().storeCamInfo(new CamInfo(cams[i], cams[i + 1], "123456"));
		click(FvscChooseMode.instance(), R.id.server_mode);
		return FvscCamListActivity.instance();
	}

	/** Fills the camera form and presses its button. */
	private static FvscAddCameraPage fill(FvscAddCameraPage page, String mac, String name) {
		type(page, R.id.add_c_mac, mac);
		type(page, R.id.add_c_name, name);
		click(page, R.id.AddCam);
		return page;
	}

	@Test
	public void serverModeListsTheStoredCamerasWithTheirStatus() {
		FvscCamListActivity list = serverMode("00A1B2C3D401", "Porch", "00A1B2C3D402", "", "00A1B2C3D403", "Shed",
				"00A1B2C3D4FF", "Gone");
		assertEquals(FvscActivity.CAMLIST_TAB, host.app.get().getTabHost().getCurrentTabTag());
		assertEquals("My cameras", text(list, R.id.list_title));
		// The camera with an empty name is listed under its MAC, and the four MACs yield four
		// different statuses.
		assertEquals(Arrays.asList("Porch / Online (P2P)", "00A1B2C3D402 / Online (Relay)", "Shed / Offline",
				"Gone / Not found"), lines());
	}

	@Test
	public void withoutTheServerTheConnectionIsSaidLost() {
		String cameras = System.getProperty("fvsc.cameras");
		// The property is changed only for this test and restored in finally, so later tests in
		// the same run see the original value.
		System.setProperty("fvsc.cameras", cameras + ".none");
		try {
			serverMode("00A1B2C3D401", "Porch");
			assertEquals("The connection to the server is lost.", toast());
			assertEquals(Arrays.asList("Porch / Offline"), lines());
		} finally {
			System.setProperty("fvsc.cameras", cameras);
		}
	}

	@Test
	public void theSearchBoxFiltersByNameOrMac() {
		FvscCamListActivity list = serverMode("00A1B2C3D401", "Porch", "00A1B2C3D402", "Garage");
		// The filter matches part of a name here and part of a MAC below.
		type(list, R.id.search_text, "Gar");
		assertEquals(Arrays.asList("Garage / Online (Relay)"), lines());
		type(list, R.id.search_text, "D401");
		assertEquals(Arrays.asList("Porch / Online (P2P)"), lines());
		click(list, R.id.delete_search);
		assertEquals("", text(list, R.id.search_text));
		assertEquals(2, lines().size());
	}

	@Test
	public void refreshAsksTheStatusesAgain() throws Exception {
		FvscCamListActivity list = serverMode("00A1B2C3D401", "Porch", "00A1B2C3D402", "Garage");
		host.recordCalls();
		click(list, R.id.refresh_cam_button);
		// Refresh asks the core once for each stored camera, in list order.
		assertEquals(Arrays.asList("android_fvsc_query_cam_status [00A1B2C3D401]",
				"android_fvsc_query_cam_status [00A1B2C3D402]"), host.calls);
	}

	@Test
	public void anAddedCameraIsStoredListedAndKept() {
		FvscCamListActivity list = serverMode();
		click(list, R.id.add_cam_button);
		FvscAddCameraPage page = fill(started(FvscAddCameraPage.class), "00A1B2C3D4", "Short");
		// A ten-character MAC is refused, and the page stays open for correction.
		assertEquals("The MAC must have 12 characters.", toast());
		assertFalse(page.isFinishing());
		fill(page, "00A1B2C3D402", "Garage");
		assertTrue(page.isFinishing());
		assertEquals(Arrays.asList("Garage / Online (Relay)"), lines());
		click(list, R.id.add_cam_button);
		page = fill(started(FvscAddCameraPage.class), "00A1B2C3D402", "Again");
		assertEquals("A camera with this MAC is stored already.", toast());
		assertFalse(page.isFinishing());

		// The activity is destroyed and serverMode launches a new AppHost, so a camera still
		// listed afterwards must have come from the database.
		host.app.pause().stop().destroy();
		serverMode();
		assertEquals(Arrays.asList("Garage / Online (Relay)"), lines());
	}

	@Test
	public void editingAStoredCameraChangesTheDatabaseAndTheList() {
		serverMode("00A1B2C3D401", "Porch");
		menu(0, "Change");
		FvscAddCameraPage page = fill(started(FvscAddCameraPage.class), "00A1B2C3D401", "Front door");
		assertTrue(page.isFinishing());
		assertEquals(Arrays.asList("Front door / Online (P2P)"), lines());
		host.app.pause().stop().destroy();
		serverMode();
		assertEquals(Arrays.asList("Front door / Online (P2P)"), lines());
	}

	@Test
	public void aDeletedCameraLeavesTheDatabaseAndTheList() {
		serverMode("00A1B2C3D401", "Porch", "00A1B2C3D402", "Garage");
		menu(0, "Delete");
		confirm();
		assertEquals(Arrays.asList("Garage / Online (Relay)"), lines());
		// existedCam returning 0 shows that the confirmed delete also removed the camera's row.
		assertEquals(0, host.app.get().existedCam("00A1B2C3D401"));
	}
}
