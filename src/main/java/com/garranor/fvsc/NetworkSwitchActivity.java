/*
 * Shows the Wi-Fi networks from a scan and, when one is tapped, works out its auth and cipher mode
 * from the scan's capabilities text. For a protected network it asks for a password; for an open
 * one it goes straight on. It then sends one text command over TCP to the camera whose IP came in
 * the launching intent, and waits up to two seconds for a reply. ssid, auth_mode, cipher_mode and
 * pass are fields written by the click handler and read by fvscStartNetworkSwitch, so they must be
 * set before it runs. A reply containing OPEROK, or any exception, is reported to
 * FvscCamListActivity through networkSwitchFinish.
 */
package com.garranor.fvsc;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garranor.fvsc.db.CamInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.List;

public class NetworkSwitchActivity extends ListActivity {
	
	LayoutInflater mInflater;
	private static final String THIS_FILE = "NetworkSwitchActivity";
	/**
	 * Static reference to the current activity, used as the Toast context inside the password
	 * dialog's listener.
	 */
	private static NetworkSwitchActivity	instance;
	private String ssid;
	private String cipher_mode;
	private String auth_mode;
	private String pass;
	private WifiAdmin mWifiAdmin;
	private List<ScanResult> wifi_list;
	private List<WifiConfiguration> wifi_conf_list;
	private static final int CAM_SWITCH_NETWORK_PORT = 30002;
	private CamInfo the_cam;
	/**
	 * Set to 1 only when the chosen network has an empty capabilities string, meaning no password
	 * dialog is needed; reset to 0 on every click.
	 */
	private int	para_ok;  // used for open wifi
	private Calendar cal;
	
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);   	
    	
    	mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	instance = this;
    	
    	setTitle(getString(R.string.network_switch_title));
    	
    	mWifiAdmin = new WifiAdmin(this);
    	mWifiAdmin.startScan();
    	
    	wifi_list = mWifiAdmin.getWifiList();
    	wifi_conf_list = mWifiAdmin.getConfiguration();
    	
    	para_ok = 0;
    	
		// The adapter keeps the wifi_list reference it sees at construction, so wifi_list must be
		// assigned before this line.
		setListAdapter(new WifiListAdapter(this));
		
		// get cam information
		Intent intent = getIntent();		
		String mac = intent.getStringExtra("mac");
		String name = intent.getStringExtra("name");
		// This local pass is the camera's password for CamInfo; it hides the field pass, which
		// holds the Wi-Fi password.
		String pass = intent.getStringExtra("pass");
		the_cam = new CamInfo(mac, name, pass);
		the_cam.setIp(intent.getStringExtra("c_ip"));
		
		Log.d(THIS_FILE, "onCreate, Cam IP: " + intent.getStringExtra("c_ip"));
		
		cal = Calendar.getInstance();
    }
	
	protected void onListItemClick(ListView l,  View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		para_ok = 0;
		
		// position indexes the same list the adapter displays, so row and ScanResult match.
		ScanResult w_scan = wifi_list.get(position);
		ssid = w_scan.SSID;
		
		// get supported auth mode and cipher mode
		if( w_scan.capabilities.contains("WEP")) 
		{
			cipher_mode = "WEP";
			auth_mode = "";			
		}
		else if( w_scan.capabilities.contains("WPA2-PSK")) 
		{
			auth_mode = "WPA2PSK";
			
			if( w_scan.capabilities.contains("CCMP")) 
				cipher_mode = "AES";
			else if( w_scan.capabilities.contains("TKIP")) 
				cipher_mode = "TKIP";
			else {
				Toast.makeText(this, getString(R.string.cam_network_alarm), Toast.LENGTH_LONG).show();
				return;
			} 
		}
		else if( w_scan.capabilities.contains("WPA-PSK")) 
		{
			auth_mode = "WPAPSK";
			
			if( w_scan.capabilities.contains("CCMP")) 
				cipher_mode = "AES";
			else if( w_scan.capabilities.contains("TKIP")) 
				cipher_mode = "TKIP";
			else {
				Toast.makeText(this, getString(R.string.cam_network_alarm), Toast.LENGTH_LONG).show();
				return;
			} 
		}
		else if( w_scan.capabilities.length() == 0 ) 
		{
			para_ok = 1;
			auth_mode = "";
			cipher_mode = "";
		}
		else {
			Toast.makeText(this, getString(R.string.cam_network_alarm), Toast.LENGTH_LONG).show();
			return;
		}
		
		Log.d(THIS_FILE, "onListItemClick, SSID: " + ssid + ",cipher_mode: " + cipher_mode + 
				",auth_mode: " + auth_mode);
		
		if( para_ok == 0 ) {
			// pop dialog to let user input password for connect wifi
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final View layout = LayoutInflater.from(this).inflate(R.layout.input_password, null);
			
			builder.setTitle(getString(R.string.connect_wifi_title) + ssid);
			builder.setView(layout);
			
			builder.setPositiveButton(R.string.connect_wifi, 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						EditText the_pass = (EditText)layout.findViewById(R.id.wifi_pass);
						pass = the_pass.getText().toString();
						Log.v(THIS_FILE, "got user input password");
						// Only a non-empty password starts the switch; an empty entry shows an
						// error toast and nothing is sent.
						if(pass.length() > 0)
						{
							fvscStartNetworkSwitch();
						}
						else
						{
							Toast.makeText(instance, getString(R.string.connect_wifi_pass_error), Toast.LENGTH_LONG).show();
						}						
					}  
				});
			
			builder.setNeutralButton(R.string.cancel,    
				new DialogInterface.OnClickListener()    
				{
					@Override
					public void onClick(DialogInterface dialog,int which)
					{
						dialog.dismiss();
					}	    
				}
			);
			AlertDialog dialog = builder.create();  
			dialog.show();
		}
		else {
			// has no password case, start network switch directly
			pass = "";
			fvscStartNetworkSwitch();
		}
	}
	
	private void fvscStartNetworkSwitch()
	{
		// connect to camera
		try {
			// connect
			Log.d(THIS_FILE, "fvscStartNetworkSwitch, Socket to IP: " + the_cam.getIp());
			
			Socket fd = new Socket(the_cam.getIp(), CAM_SWITCH_NETWORK_PORT);
			InputStream resp = fd.getInputStream();
			OutputStream out = fd.getOutputStream();
			
			// send command
			String switch_buf = "SWITCH " + ssid + " " + auth_mode + " " + cipher_mode +
					" " + pass;
			// The logged copy leaves out the password.
			Log.d(THIS_FILE, "fvscStartNetworkSwitch, Switch Command: SWITCH " + ssid + " " + auth_mode +
					" " + cipher_mode);
			
			// Length is taken from the encoded bytes, not from the character count, so non-ASCII
			// SSIDs are sent in full.
			int len = switch_buf.getBytes().length;
			
			out.write(switch_buf.getBytes(), 0, len);
			
			byte[] buffer = new byte[128];
			// wait response
			long start_time = System.currentTimeMillis();
			
			// Polls available() rather than blocking in read, so the loop can check the elapsed
			// time on each pass.
			while(true)
			{
				int n = resp.available();			
				if( n > 0 ) {
					// get response, do more
					n = resp.read(buffer);
					String resp_str = new String(buffer);
					
					Log.d(THIS_FILE, "fvscStartNetworkSwitch, response: " + resp_str);
					// A substring test, so the reply only has to contain OPEROK somewhere in the
					// bytes read.
					if( resp_str.contains("OPEROK") ) {
						// switch network ok						
						FvscCamListActivity.instance().networkSwitchFinish(1);						
					}
					else
					{
						Toast.makeText(this, getString(R.string.connect_wifi_error), Toast.LENGTH_LONG).show();
					}
					
					break;
				}
			
				// check timer
				long cur_time = System.currentTimeMillis();
				// Gives up once more than 2000 ms have passed since the command was written; a
				// timeout or error reply only shows a toast and does not call networkSwitchFinish.
				if( (cur_time - start_time) > 2000 ) {
					// timeout, abort
					Toast.makeText(this, getString(R.string.connect_wifi_timeout), Toast.LENGTH_LONG).show();
					break;
				}
			}
			
			// close 
			resp.close();
			out.close();
			fd.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			FvscCamListActivity.instance().networkSwitchFinish(0);
		}
		
	}
	
	class WifiListAdapter extends BaseAdapter {
        
        final List<ScanResult>  all_wifi;
        WifiListAdapter(Context aContext) {
            all_wifi = wifi_list;
        }
        
        public int getCount() {
            return all_wifi.size();
        }

        /**
         * Returns the position itself, not the ScanResult; callers use wifi_list directly instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	View lView;
            // A recycled row is reused and only its two text fields are overwritten.
            if(convertView != null) {
                lView = convertView;
            } 
            else {
	        	lView = mInflater.inflate(R.layout.network_list, parent, false ); 
            }	
            
            ScanResult point = all_wifi.get(position);
            TextView lFirstLineView = (TextView)lView.findViewById(R.id.wifi_ssid);
            TextView lSecondLineView = (TextView)lView.findViewById(R.id.wifi_description);
            lFirstLineView.setText(point.SSID);
            lSecondLineView.setText(point.capabilities);
            
            return lView;
        }
        
    }
	
	 protected void onResume() {
		 
		 super.onResume();
		 
	}
}
