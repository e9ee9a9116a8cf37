package com.garranor.fvsc.db;

import com.garranor.fvsc.RemoteCamConfig;

/**
 * A camera as the screens use it. MAC, name, password, sync flag and rotated flag are stored in
 * the database under the FIELD_ columns; serial, status, UPnP status and IP come from the core,
 * and the remote config from the camera when it is shown directly.
 */
public class CamInfo {
	public static final String FIELD_MAC = "mac";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_PASS = "pass";
	public static final String FIELD_SYNC_FLAG = "sync_flag";
	public static final String FIELD_ROTATED = "rotated";

	private String mac;
	private String name;
	private String pass;
	int sync_flag;
	int rotated;
	private String serial;
	private int status;
	private int upnp_status;
	private String ip;
	private RemoteCamConfig remote_config;
	/** 1: the camera takes the record command. */
	private int control_mode = 1;

	public CamInfo(String s_mac, String s_name, String s_pass, int s_sync_flag, int s_rotated) {
		mac = s_mac;
		name = s_name;
		pass = s_pass;
		sync_flag = s_sync_flag;
		rotated = s_rotated;
	}

	public CamInfo(String s_mac, String s_name, String s_pass) {
		this(s_mac, s_name, s_pass, 0, 0);
	}

	public String getMac() {
		return mac;
	}

	public String getName() {
		return name;
	}

	public void setName(String s_name) {
		name = s_name;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String s_pass) {
		pass = s_pass;
	}

	/** The picture is flipped: the flag turns over on each call. */
	public void toggleRotated() {
		rotated = (rotated == 0) ? 1 : 0;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String s_serial) {
		serial = s_serial;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int s_status) {
		status = s_status;
	}

	public int getUpnpStatus() {
		return upnp_status;
	}

	public void setUpnpStatus(int s_upnp) {
		upnp_status = s_upnp;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String s_ip) {
		ip = s_ip;
	}

	public RemoteCamConfig getRemoteConfig() {
		return remote_config;
	}

	public void setRemoteConfig(RemoteCamConfig conf) {
		remote_config = conf;
	}

	public int getControlMode() {
		return control_mode;
	}
}
