/*
 * Holds one camera's settings: video size, frame rate, brightness, contrast, motion, record
 * control and add_date, plus a password and version text. The two constructors take these values
 * either as ints or with fps, brightness and contrast as decimal strings parsed by
 * Integer.parseInt. Password and version start as null until setPass or setVersion is called.
 * motion and record_ctl have no setters, so only a constructor sets them.
 */
package com.garranor.fvsc;

public class RemoteCamConfig {
	private int fps;
	private int brightness;
	private int contrast;
	private int vsize;
	private int motion;
	private int record_ctl;
	private int add_date;
	private String pass;
	/**
	 * Stays null until setVersion is called, so callers of getVersion may get null.
	 */
	private String version = null;
	
	public RemoteCamConfig(int s_vsize, int s_fps, int s_bright, int s_contrast, int s_motion, int s_record_ctl, int s_add_date) {
		vsize = s_vsize;
		fps = s_fps;
		brightness = s_bright;
		contrast = s_contrast;
		add_date = s_add_date;
		pass = null;
		
		motion = s_motion;
		record_ctl = s_record_ctl;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for non-numeric text such as "" or "15fps".
	 */
	public RemoteCamConfig(int s_vsize, String s_fps, String s_bright, String s_contrast, int s_motion, int s_record_ctl, int s_add_date) {
		vsize = s_vsize;
		fps = Integer.parseInt(s_fps);
		brightness = Integer.parseInt(s_bright);
		contrast = Integer.parseInt(s_contrast);
		motion = s_motion;
		record_ctl = s_record_ctl;
		
		pass = null;
		add_date = s_add_date;
	}
	
	public String getPass() {
		return pass;
	}
	
	public int getFps() {
		return fps;
	}
	
	public int getBrightness() {
		return brightness;
	}
	
	public int getContrast() {
		return contrast;
	}
	
	public int getVsize() {
		return vsize;
	}
	
	public int getMotion() {
		return motion;
	}
	
	public int getRecordControl() {
		return record_ctl;
	}
	
	/**
	 * Decimal text that setFps(String) parses back to the same value, e.g. 15 gives "15".
	 */
	public String getFpsString() {
		return String.valueOf(fps);
	}
	
	public String getBrightnessString() {
		return String.valueOf(brightness);
	}
	
	public String getContrastString() {
		return String.valueOf(contrast);
	}
	
	public String getVsizeString() {
		return String.valueOf(vsize);
	}
	
	public String getVersion() {
		return version;
	}
	
	public int getAddDate() {
		return add_date;
	}
	
	public void setFps(int s_fps) {
		fps = s_fps;
	}
	
	public void setBrightness(int s_bright) {
		brightness = s_bright;
	}
	
	public void setContrast(int s_contrast) {
		contrast = s_contrast;
	}
	
	public void setVsize(int s_vsize) {
		vsize = s_vsize;
	}
	
	public void setPass(String s_pass) {
		pass =  s_pass;
	}
	
	/**
	 * On non-numeric input the exception is thrown before the assignment, so fps keeps its old
	 * value.
	 */
	public void setFps(String s_fps) {
		fps = Integer.parseInt(s_fps);
	}
	
	public void setBrightness(String s_bright) {
		brightness = Integer.parseInt(s_bright);
	}
	
	public void setContrast(String s_contrast) {
		contrast = Integer.parseInt(s_contrast);
	}
	
	public void setVsize(String s_vsize) {
		vsize = Integer.parseInt(s_vsize);
	}
	
	public void setVersion(String ver) {
		version = ver;
	}
	
	public void setAddDate(int value) {
		add_date = value;
	}
}
