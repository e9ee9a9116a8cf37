/*
 * Offers a landscape screen with two buttons for choosing the operating mode, local or server.
 * Each click handler stores the mode in the static OperMode, asks FvscActivity to switch to the
 * camera list, and then hands the mode to FvscCamListActivity. Local mode first requires Wi-Fi to
 * be enabled, and it also passes the device's Wi-Fi IPv4 address as a dotted string. The static
 * instance set in onCreate lets other classes reach getMode, and the handlers use it as the Toast
 * context.
 */
package com.garranor.fvsc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

public class FvscChooseMode extends Activity {
	private final static String THIS_FILE = "FvscChooseMode";
	private static final int LOCAL_MODE = 0;
	private static final int SERVER_MODE = 1;
	/**
	 * Static, so the chosen mode is shared across instances. It holds 0, which equals LOCAL_MODE,
	 * until a button is clicked.
	 */
	private static int OperMode;
	
    /**
     * Null until onCreate runs.
     */
    private static FvscChooseMode instance = null; // this instance

    
    /**
     * Get the instance of this class
     */
    public static FvscChooseMode instance() {
        return instance;
    }
    
    /* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.choose_main);
		
		findViewById(R.id.local_mode).setOnClickListener(new LocalModelistener());
		findViewById(R.id.server_mode).setOnClickListener(new ServerModelistener());
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }	
    
	
	
    private String intToIp(int i) {
	      return ( i & 0xFF) + "." +
	              ((i >> 8 ) & 0xFF) + "." +
	              ((i >> 16 ) & 0xFF) + "."  +
	              (i >> 24 & 0xFF);
	}
    
    public int getMode(){
		return OperMode;
	}
    
    /** listener when click the local mode */
    class LocalModelistener implements View.OnClickListener {
		public void onClick(View view) {   
		
			Log.d(THIS_FILE,  "Local Mode clicked....");
			
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
			// With Wi-Fi off, the user is warned and the handler returns before the mode or the
			// screen changes.
			if(!wifi.isWifiEnabled()) {
				Toast.makeText(instance, getString(R.string.local_mode_warning), Toast.LENGTH_LONG).show();
				return;
			}
			
			OperMode = LOCAL_MODE; 
			FvscActivity.instance().switchCamList();
			
			WifiInfo wifiinfo= wifi.getConnectionInfo();
			String wifi_ip = intToIp(wifiinfo.getIpAddress());
			
			// pass the local mode and the wifi address to the camera list
			FvscCamListActivity.instance().fvscSetOperationMode(OperMode, wifi_ip );
			
		}
    }
    
    /** listener when click the server mode */
    class ServerModelistener implements View.OnClickListener {
		public void onClick(View view) {   
			Log.d(THIS_FILE, "Server mode  clicked....");
			
			// Server mode skips the Wi-Fi check and passes null in place of an address.
			OperMode = SERVER_MODE; 
			
			FvscActivity.instance().switchCamList();
			
			// pass the server mode to the camera list
			FvscCamListActivity.instance().fvscSetOperationMode(OperMode, null);
			
		}
    }
}
