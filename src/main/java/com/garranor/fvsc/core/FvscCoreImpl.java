/*
 * Java side of the native camera core: most public methods forward to a private native method, and
 * several replace null password or address strings with the literal "NULL" before passing them on.
 * Construction first obtains the factory singleton, then calls FvscLibInit with the listener and
 * config paths. The video window is held in mVideoWindow, and its surface callbacks hand the
 * window and its size to native code when ready and clear it when destroyed. Stopping a show also
 * ends drawing on that window, and photos are taken from it directly.
 */
package com.garranor.fvsc.core;

import android.util.Log;
import android.view.SurfaceView;

import java.io.IOException;

class FvscCoreImpl implements FvscCore {
    private final FvscListener mListener;
    private Object userData;
    private AndroidVideoWindowImpl mVideoWindow;
    private static String TAG = "FvscCore";
    FvscCoreImpl(FvscListener fvsclistener,String userConfig,String factoryConfig, Object Userdata) throws IOException {
    	// Must precede FvscLibInit: with the default factory name, Class.forName initialises
    	// FvscCoreFactoryImpl, which loads the native libraries.
    	FvscCoreFactory.instance();
        mListener = fvsclistener;
        userData = Userdata;
        FvscLibInit(fvsclistener, Userdata, userConfig,factoryConfig);

    }

    FvscCoreImpl(FvscListener fvsclistener) throws IOException {
    	FvscCoreFactory.instance();
        mListener = fvsclistener;
        // No userdata or config file is given; the factory config is the literal string NULL.
        FvscLibInit(fvsclistener, null, null,"NULL");

    }

    protected void finalize() throws Throwable {
    }

    public void android_fvsc_finish_config(){
    	FvscLibFinishConfig();
    }
    
    public void android_fvsc_loop(){
    	FvscLoop();
    }    
    public void android_fvsc_stop(){
    	FvscLibStop();
    }
    
    public int android_fvsc_show_channel(String mac,String serial,String LockPass,int id,int channel){
    	// Only LockPass is replaced when null; mac and serial are passed unchanged.
    	return FvscShowCam(mac,serial,(LockPass==null?"NULL":LockPass),id,channel);
    }
    
    public int android_fvsc_stop_show(){
    	int result=FvscStopShowCam();
    	// Drawing is ended after the native stop, and only if a window was set.
    	if (mVideoWindow!=null)
    		mVideoWindow.drawEnd();
    	return result;
    }
	@Override
	public void android_fvsc_take_photo(String filename){
		// Without a window nothing happens and no error is reported.
		if (mVideoWindow!=null){
			Log.d(TAG, "Take photo directly");
			mVideoWindow.takePhoto(filename);
		}
	}
	
	public int android_fvsc_control_cam(int command,String password,int param1){
		return FvscControlCam(command,(password==null?"NULL":password),param1);
	}
	 //相机配置
	 public int android_fvsc_config_cam(int video_size,int fps,int gplate,int awb,String r_password,String l_password,int  video_mode,int pir_switch){
	 	return FvscConfigCam(video_size,fps,gplate,awb,(r_password==null?"NULL":r_password),(l_password==null?"NULL":l_password),video_mode,pir_switch);
	 }
	 public int android_fvsc_query_cam_status(String mac){
	 	// A null mac returns -1 without reaching native code.
	 	if (mac==null) return -1;
	 	return FvscQueryCamStatus(mac);
	 }

    public int android_fvsc_search_cam(String wifiIpAdd) {
        // The native search returns nothing, so this always reports 0.
        FvscSearchCam(wifiIpAdd == null ? "NULL" : wifiIpAdd);
        return 0;
    }

    @Override
    public void setNetworkReachable(int reachable) {
        UaNetworkReachableDetectedByAndroid(reachable);
    }

    @Override
    public void setScreenStatus(int ScreenOn) {
        UaSetScreenStatusByAndroid(ScreenOn);
    }

	@Override
	public void setVideoWindow(Object wdata) {
		// The old window's listener is detached first so its surface events no longer reach native
		// code.
		if(mVideoWindow != null) {
			mVideoWindow.setListener(null);
		}
		
		// wdata must be a SurfaceView, or the cast throws ClassCastException.
		mVideoWindow = new AndroidVideoWindowImpl((SurfaceView)wdata);
		mVideoWindow.setListener(new AndroidVideoWindowImpl.VideoWindowListener() {

				public void onSurfaceDestroyed(AndroidVideoWindowImpl vw) {
					Log.d(TAG, "setVideoWindow, point 1");
					// Clears the native window with a null id and a 0 by 0 size.
					UaSetVideoWindowId(null,0,0);
				}
	
				public void onSurfaceReady(AndroidVideoWindowImpl vw) {
					Log.d(TAG, "setVideoWindow, point 2");
					// Hands over the window together with its current surface size.
					UaSetVideoWindowId(vw,vw.sur_width,vw.sur_height);
				}
			});
		
	}
	
	public void setFlipVertical(int type){
		if (mVideoWindow!=null)
			mVideoWindow.setFlipVertical(type);
	}
	@Override
	public void setVideoWindowForCall(Object ww){
		// An existing window is sent to native code again with its stored size; otherwise ww
		// becomes a new window, which reports itself once its surface is ready.
		if (mVideoWindow!=null){
			Log.d(TAG, "setVideoWindow, point 3");
			UaSetVideoWindowId(mVideoWindow,mVideoWindow.sur_width,mVideoWindow.sur_height);
		}
		else {
			Log.d(TAG, "setVideoWindow, point 4");
			setVideoWindow(ww);
		}
	}
    @Override
    public void setSpecialModel(int specialMode) {
    }

    private native void UaSetVideoWindowId(Object wid,int w,int h);
    private native void UaNetworkReachableDetectedByAndroid(int reachable);
    private native void UaSetScreenStatusByAndroid(int ScreenOn);
    private native void FvscLibInit(FvscListener fvsclistener, Object userdata, String config_file,String factoryconfig);
    private native void FvscLoop();
    private native void FvscLibStop();
    private native void FvscLibFinishConfig();
    private native int FvscShowCam(String sn,String mac,String lock_pass,int id,int video_ch);
    private native int FvscStopShowCam();
    private native int FvscControlCam(int cmd,String pass,int para);
    private native int FvscConfigCam(int video_size,int fps,int gplate,int awb,String r_password,String l_password,int video_mode,int pir_switch);
    private native int FvscQueryCamStatus(String mac);
    private native void FvscSearchCam(String WifiIp);
}
