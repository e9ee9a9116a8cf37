package com.garranor.fvsc.core;

/**
 * The native video and network core as the app drives it: shows, searches and queries cameras,
 * sends them commands and settings. Its events come back through {@link FvscListener}, handed on
 * by android_fvsc_loop().
 */
public interface FvscCore {

	/** States of a camera show, as given to FvscListener.callState. */
	enum State {
		Call_Connected,
		Call_End,
		Call_Error
	}

	/** States of the core itself, as given to FvscListener.globalState. */
	enum GlobalState {
	}

	void android_fvsc_finish_config();

	void android_fvsc_loop();

	void android_fvsc_stop();

	int android_fvsc_show_channel(String mac, String serial, String LockPass, int id, int channel);

	int android_fvsc_stop_show();

	void android_fvsc_take_photo(String filename);

	int android_fvsc_control_cam(int command, String password, int param1);

	int android_fvsc_config_cam(int video_size, int fps, int gplate, int awb, String r_password, String l_password, int video_mode, int pir_switch);

	int android_fvsc_query_cam_status(String mac);

	int android_fvsc_search_cam(String wifiIpAdd);

	void setNetworkReachable(int reachable);

	void setScreenStatus(int ScreenOn);

	void setVideoWindow(Object wdata);

	void setVideoWindowForCall(Object ww);

	void setSpecialModel(int specialMode);
}
