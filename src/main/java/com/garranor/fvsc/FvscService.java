package com.garranor.fvsc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.garranor.fvsc.core.FvscCore;
import com.garranor.fvsc.core.FvscListener;

import java.io.File;

/**
 * Runs the core while the app runs: FvscActivity starts it and Exit stops it. It is the core's
 * listener and hands each event to the screen that takes it, when that screen exists.
 */
public class FvscService extends Service implements FvscListener {
	private static final String THIS_FILE = "FvscService";

	/** The core's events that the camera list takes. */
	public interface FvscCamListListener {
		void onDisplayStatus(int type, String message);

		void onGlobalStateChanged(String message);

		void onCallStateChanged(FvscCore.State state, int code, String message);

		void camInformation(int vsize, int fps, int brightness, int contrast, int motion, int record_ctl, String version);

		void reConnectToServer(int status);

		void reportCamStatus(String mac, String serial, int status, int upnp);
	}

	/** The core's events that the camera view takes. */
	public interface FvscCamListener {
		void onDisplayStatus(String message);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			FvscManager.getInstance().startLibFvsc(this, this);
		} catch (Exception e) {
			Log.e(THIS_FILE, "Cannot start the core", e);
		}
		if (FvscActivity.isInstantiated() && new File(FvscManager.getInstance().fvscGetUgdPath()).exists()) {
			FvscActivity.instance().showUpgrade();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FvscManager.getInstance().destroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void callState(FvscCore FvscLc, FvscCore.State cstate, int miderr, String message) {
		if (FvscCamListActivity.instance() != null)
			FvscCamListActivity.instance().onCallStateChanged(cstate, miderr, message);
	}

	public void globalState(FvscCore FvscLc, FvscCore.GlobalState cstate, String message) {
		if (FvscCamListActivity.instance() != null)
			FvscCamListActivity.instance().onGlobalStateChanged(message);
	}

	public void reportCamStatus(FvscCore FvscLc, String sn, String mac, int status, int type) {
		if (FvscCamListActivity.instance() != null)
			FvscCamListActivity.instance().reportCamStatus(mac, sn, status, type);
	}

	public void reportCamInfo(FvscCore FvscLc, int video_size, int fps, int brightness, int contrast, int video_mode,
			int pir_switch, String wifi_ap) {
		if (FvscCamListActivity.instance() != null)
			FvscCamListActivity.instance().camInformation(video_size, fps, brightness, contrast, video_mode, pir_switch, wifi_ap);
	}

	public void reportConnectToServer(FvscCore FvscLc, int status) {
		if (FvscCamListActivity.instance() != null)
			FvscCamListActivity.instance().reConnectToServer(status);
	}

	/** A status message goes to the camera view while it is shown, else to the camera list. */
	public void displayStatus(FvscCore FvscLc, int status, String message) {
		if (FvscCamActivity.instance() != null
				&& FvscActivity.CAM_TAB.equals(FvscActivity.instance().getTabHost().getCurrentTabTag()))
			FvscCamActivity.instance().onDisplayStatus(message);
		else if (FvscCamListActivity.instance() != null)
			FvscCamListActivity.instance().onDisplayStatus(status, message);
	}
}
