/*
 * Callback interface handed to native code through FvscLibInit. Each method receives the calling
 * FvscCore first, followed by call or global state, camera status, camera settings, server
 * connection, or display status values.
 */
package com.garranor.fvsc.core;

public interface FvscListener {

    void callState(FvscCore FvscLc, FvscCore.State cstate, int miderr, String message);

    void globalState(FvscCore FvscLc, FvscCore.GlobalState cstate, String message);

    void reportCamStatus(FvscCore FvscLc,String sn,String mac,int status,int type);

    void reportCamInfo(FvscCore FvscLc,int video_size,int fps,int brightness,int contrast,int video_mode,int pir_switch,String wifi_ap);
   
    void reportConnectToServer(FvscCore FvscLc,int status);
    
    void displayStatus(FvscCore FvscLc,int status,String message);
}
