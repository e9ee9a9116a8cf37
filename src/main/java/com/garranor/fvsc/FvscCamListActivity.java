/*
 * Shows a filterable list of cameras in one of two modes and starts live viewing of the camera the
 * user picks. In server mode (oper_mode 1) the cameras come from the local database and their
 * online state is queried through FvscManager. In local mode (oper_mode 0) the list is filled by a
 * Wi-Fi search whose answers come back through reportCamStatus. Every change ends in refreshList,
 * which rebuilds search_list in place from the active list and the search text, and binds a new
 * adapter over it. A row tap or the view-by-server menu asks FvscManager for a channel and shows a
 * progress dialog; onCallStateChanged then hands request_cam to FvscCamActivity or tears the
 * attempt down.
 */
package com.garranor.fvsc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garranor.fvsc.core.FvscCore;
import com.garranor.fvsc.core.Hacks;
import com.garranor.fvsc.db.CamInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity also receives camera status, call state and camera configuration callbacks as an
 * FvscCamListListener, and the static instance lets other classes reach it.
 */
public class FvscCamListActivity extends ListActivity implements FvscService.FvscCamListListener
{
	private static final String THIS_FILE = "FvscCamListActivity";
	/**
	 * Server-mode cameras: loaded once from the database in onCreate, then grown by addAndRefresh
	 * and shrunk by the delete dialog.
	 */
	private List<CamInfo> cam_list;
	/**
	 * Local-mode cameras found by the Wi-Fi search; it is emptied on every mode change and every
	 * local refresh.
	 */
	private List<CamInfo> local_cam_list;
	/**
	 * Filtered view of the active list; the adapter holds this same object, so list and menu
	 * positions index straight into it.
	 */
	private List<CamInfo> search_list;
	private EditText cam_title;
	private ProgressDialog c_dialog;
	/**
	 * Camera whose channel was last requested; call-state and camInformation callbacks act on it.
	 */
	private CamInfo request_cam;
	/**
	 * Camera picked for a confirmation dialog; the dialog's click handler reads it back through
	 * getDialogCam.
	 */
	private CamInfo dialog_cam;
	private ProgressBar bar;
	private ImageButton add_cam_button;
	private ImageButton refresh_button;
	private ImageButton mode_button;
	private ImageButton delete_button;
	/**
	 * 1 means server mode and 0 means local mode; it decides which list getList filters and how
	 * rows and menus look.
	 */
	private int oper_mode;
	private AudioManager mAudioManager;
	private Calendar cal;
       /**
        * Request codes for activities started for a result; finishActivity later closes them by
        * the same codes.
        */
       static final int FVSC_CAM_ACTIVITY = 101;
       static final int FVSC_CAM_STORE_ACTIVITY = 102;
       static final int FVSC_NETWORK_SWITCH_ACTIVITY = 103;
       private static final String OPERATION_MODE = "com.garranor.fvsc.operation_mode";
       /**
        * Set in onCreate, so it refers to the most recently created instance of this activity.
        */
       private static FvscCamListActivity instance = null;
       public final static int MENU_CONFIG = 0;
	public final static int MENU_DELETE_OR_ADD = 1;
	public final static int MENU_NET_SWITCH = 2;
	public final static int MENU_SWITCH_DIRECT_MODE = 3;
	public final static int MENU_VIEW_BY_SERVER = 4;
	/**
	 * TCP port on the camera that switchToDirectMode sends its switch command to.
	 */
	private static final int CAM_SWITCH_NETWORK_PORT = 30002;

	LayoutInflater mInflater;
       public static final FvscCamListActivity instance()
       {
            return instance;
       }
	@Override
   	public void onCreate(Bundle savedInstanceState)
   	{
   		super.onCreate(savedInstanceState);
		Log.d(THIS_FILE, "Created...");
   		// Inflates the layout, wires all four buttons to one listener that dispatches by view id,
   		// and loads the stored cameras; the add button stays hidden until server mode is chosen.
   		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
   		setContentView(R.layout.fvsc_cam_list);
		instance = this;
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bar = (ProgressBar)findViewById(R.id.progress_bar);
		bar.setVisibility(View.INVISIBLE);
		add_cam_button = (ImageButton)findViewById(R.id.add_cam_button);
		add_cam_button.setVisibility(View.GONE);
		add_cam_button.setOnClickListener(new AddCamButtonListener());
		refresh_button = (ImageButton)findViewById(R.id.refresh_cam_button);
		refresh_button.setOnClickListener(new AddCamButtonListener());
		mode_button = (ImageButton)findViewById(R.id.mode_button);
		mode_button.setOnClickListener(new AddCamButtonListener());
		delete_button = (ImageButton)findViewById(R.id.delete_search);
		delete_button.setOnClickListener(new AddCamButtonListener());
		cam_title = (EditText)findViewById(R.id.list_title);
		getListView().setOnCreateContextMenuListener(this);
              mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The search field's listener must exist before anything types into it, because every text
		// change rebuilds the list.
		enableSearchText();
		search_str = null;
		cam_list = new ArrayList<CamInfo>();
		local_cam_list = new ArrayList<CamInfo>();
		search_list = new ArrayList<CamInfo>();
		// Fills cam_list before any mode is set, so the server-mode sync has cameras to query.
		fvscLoadCamInfo();
		Log.d(THIS_FILE, "Created finished...");
	       cal = Calendar.getInstance();      		
       }

   	public boolean onKeyDown(int keyCode, KeyEvent event) 
   	{   		
   		// Back does not leave the activity; it asks the parent FvscActivity to show its mode tab
   		// and consumes the key.
   		if(keyCode==KeyEvent.KEYCODE_BACK)
   		{
   			FvscActivity.instance().switchModeTab();
   			return true;
   		}
   		return super.onKeyDown(keyCode, event);
   	}
   	
	/**
	 * The id is ignored, so every id gets the same "connecting" dialog. Android keeps a dialog
	 * made this way and reuses it on later showDialog calls, and c_dialog keeps a reference for
	 * the call-state callbacks to dismiss.
	 */
	protected Dialog onCreateDialog(int id)
	{
		c_dialog = new ProgressDialog(this);
		c_dialog.setTitle(getString(R.string.connecting));
		c_dialog.setIndeterminate(true);
		c_dialog.setMessage(getString(R.string.connecting_msg));
		c_dialog.setCancelable(true);
		// The positive button is labelled cancel: it closes the dialog and stops the pending show.
		c_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() 
		{
            		@Override
            		public void onClick(DialogInterface dialog, int which) 
            		{
            			dialog.cancel();	
            			FvscManager.getLc().android_fvsc_stop_show();
            		}
       		});
		return c_dialog;
	}	   

	private void enableSearchText () 
	{
		EditText mcontactFilter =  (EditText)findViewById(R.id.search_text);
       	mcontactFilter.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			}
               public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
	        	}
	           public void afterTextChanged(Editable s)
	     		{
	         		// Each edit, including an edit that clears the field, refilters the list with
	         		// the full current text.
	         		refreshSearchList(s.toString());
              }
		});
	}

	private void refreshSearchList(String value)
	{
		search_str = value;
		refreshList();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The adapter lists search_list, so the tapped position picks the same camera the user
		// sees.
		final CamInfo cam = search_list.get(position);
		if(oper_mode==1)
		{
			// Server mode needs a serial and online status (1) before viewing; otherwise the toast
			// gives the reason and no request is made.
			if(cam.getSerial() == null)
			{
				Toast.makeText(this, getString(R.string.cam_not_get_serial), Toast.LENGTH_LONG).show();
				return;
			}
			if(cam.getStatus()!=1)
			{
				Toast.makeText(this, getCamStatusFromCode(cam.getStatus()), Toast.LENGTH_LONG).show();
				return;
			}
			// In server mode the camera is reached by serial, with 1 as the fourth argument. In
			// local mode it is reached by an RTSP URL on its IP, with 2 as the fourth argument.
			FvscManager.getLc().android_fvsc_show_channel( cam.getMac(), cam.getSerial(), cam.getPass(), 1, 0);
		}
		else
		{
			String url = "rtsp://"+cam.getIp()+"/profile/1/local.sdp";
			FvscManager.getLc().android_fvsc_show_channel(cam.getMac(), url, cam.getPass(), 2, 0);
		}	
		showDialog(0);
		request_cam = cam;
		// Clears any older remote config so camInformation can attach a fresh one for this
		// request.
		request_cam.setRemoteConfig(null);
	}

       public void onSaveInstanceState(Bundle savedInstanceState)
       {
            super.onSaveInstanceState(savedInstanceState);
            savedInstanceState.putInt(OPERATION_MODE, oper_mode);
       }

       protected void onRestoreInstanceState (Bundle savedState) 
       {
             super.onRestoreInstanceState(savedState);
              	// Restores only the mode; the lists are not saved. Local mode needs Wi-Fi to
              	// restart the search, so with Wi-Fi off only a warning is shown and no mode is
              	// set.
              	int mode = savedState.getInt(OPERATION_MODE);
		if(mode == 0)
		{
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if(wifi.isWifiEnabled()==false)
			{
            			Toast.makeText(instance, getString(R.string.local_mode_warning), Toast.LENGTH_LONG).show();
			}
			else
			{
		 		WifiInfo wifiinfo = wifi.getConnectionInfo();
		 		String wifi_ip = intToIp(wifiinfo.getIpAddress());					
				fvscSetOperationMode(0, wifi_ip);
			}
		}
		else
		{
			fvscSetOperationMode(1, null);
		}
       }

       private String intToIp (int i)
       {
              	return ( i & 0xFF)+ "." +((i >> 8 ) & 0xFF) + "."  + ((i >> 16 ) & 0xFF) + "." + ((i >> 24 ) & 0xFF );
       }

       @Override
        protected void onResume()
        {
                  super.onResume();
        }

       public int getOperationMode()
       {
            return oper_mode;
       }

	private void refreshList ()
	{
		setListAdapter(new CamListAdapter(this));      		
	}

     public List<CamInfo> getList()
     {   		
   		// Picks the list for the current mode, empties search_list in place and refills it, so the
   		// adapter's reference stays valid.
   		List<CamInfo> list = null;
   		Log.d(THIS_FILE, "getList, Oper_mode: "+String.valueOf(oper_mode));
   		if(oper_mode==1)
   			list = cam_list;
   		else
   	  	      list = local_cam_list;  
   		search_list.removeAll(search_list);   
   		Log.d(THIS_FILE, "getList, search_str: "+search_str+"the list size: "+String.valueOf(list.size()));
   		// A null or empty search string keeps every camera. Otherwise a camera is kept when its
   		// name or its MAC contains the text (case-sensitive), and a camera that matches both is
   		// added once.
   		if(search_str!=null&&search_str.length()>0)
   		{   		         		   		    			
   	  	      for(int i=0; i<list.size(); i++ )
	  	      {
				CamInfo cam = list.get(i);
				if(cam.getName()!=null && cam.getName().contains(search_str))
				{
					search_list.add(cam);
				}
				else if(cam.getMac().contains(search_str))
				{
					search_list.add(cam);
				}
	      		}
	      	}
		else
		{
   	  	      for(int i=0; i<list.size(); i++ )
	  	      {
				CamInfo cam = list.get(i);
				search_list.add(cam);
	      		}
		}
		Log.d(THIS_FILE, "getList, search_list size: "+String.valueOf(search_list.size()));
		return search_list;
     }

     public void fvscSetOperationMode(int mode, String wifi_ip)
     {
		oper_mode = mode;
		// Local results are dropped on every mode change, so a new search starts from an empty
		// list.
		local_cam_list.removeAll(local_cam_list);
		if(mode==1)
		{
			cam_title.setText(getString(R.string.list_title2));
			add_cam_button.setVisibility(View.VISIBLE);
			// Server mode re-queries each stored camera with a failure toast enabled; the answers
			// arrive later through reportCamStatus.
			fvscSyncWithServer(1);
		}
		else
		{
			add_cam_button.setVisibility(View.GONE);
			cam_title.setText(getString(R.string.list_title1));
			// Local mode starts a search from the phone's Wi-Fi address; the list shown at once
			// stays empty until results are reported.
			FvscManager.getLc().android_fvsc_search_cam(wifi_ip);
		}
		refreshList();   		
     }

     public void fvscSwitchMode()
     {
	 	int new_mode = 0;
		if(oper_mode==0)
			new_mode = 1;
		else
			new_mode=0;
		// Toggles between 0 and 1. Going local needs a Wi-Fi address, and with Wi-Fi off only a
		// warning is shown, so the mode does not change.
		if(new_mode==0)
		{
			Log.d(THIS_FILE, " Switch to Local Mode ...");
			String wifi_ip = getLocalIp();
			if (wifi_ip==null)	            		
	            		Toast.makeText(instance, getString(R.string.local_mode_warning), Toast.LENGTH_LONG).show();
			else		
				fvscSetOperationMode(new_mode, wifi_ip);
		}
		else
		{
			Log.d(THIS_FILE, " Switch to Server Mode ...");
			fvscSetOperationMode(new_mode, null);
		}
     }

	private String getLocalIp() 
	{
		String wifi_ip;
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if(wifi.isWifiEnabled()==false)
               {                  	           
	            wifi_ip =  null;
		}
		else
		{
		    	WifiInfo wifiinfo = wifi.getConnectionInfo();
		    	wifi_ip = intToIp(wifiinfo.getIpAddress());
		}
		return wifi_ip;
	}

	private void fvscRefreshList()
	{
		// Server mode re-queries status with the toast enabled. Local mode clears the found
		// cameras and searches again, or warns when Wi-Fi is off.
		if(oper_mode==1)
			fvscSyncWithServer(1);
		else
		{
			String wifi_ip = getLocalIp();
			if (wifi_ip==null)	            		
	            		Toast.makeText(instance, getString(R.string.local_mode_warning2), Toast.LENGTH_LONG).show();
			else
			{
				local_cam_list.removeAll(local_cam_list);
				FvscManager.getLc().android_fvsc_search_cam(wifi_ip);
			}
		}
	}

     private void fvscSyncWithServer(int prompt)
     {
	 	// err keeps only the last camera's result, so the toast depends on the last query alone.
	 	// An empty list gives err 0 and no toast.
	 	int err = 0;
	 	int size = cam_list.size();
		for (int i=0; i<size; i++)
		{
			CamInfo cam = cam_list.get(i);										
			err = FvscManager.getLc().android_fvsc_query_cam_status(cam.getMac());
		}
		// prompt 0 silences the lost-server toast, as used by reConnectToServer.
		if(err == -1 && prompt == 1)
	                     Toast.makeText(this, getString(R.string.server_mode_lost_with_server), Toast.LENGTH_LONG).show();		
     }

     private void fvscLoadCamInfo()
     {
 	 	// Opens the database on demand, then copies every stored row into cam_list and closes the
 	 	// cursor.
 	 	if(FvscActivity.instance().getDataBase().isOpen() != true)
	 	    	FvscActivity.instance().getDataBase().open();
		Cursor cursor = FvscActivity.instance().getDataBase().getAllCamInfo();
	       while(cursor.moveToNext())
	       {
	              String mac = cursor.getString(cursor.getColumnIndex(CamInfo.FIELD_MAC));
	              String name = cursor.getString(cursor.getColumnIndex(CamInfo.FIELD_NAME));
	              String pass = cursor.getString(cursor.getColumnIndex(CamInfo.FIELD_PASS));
	              int sync_already = cursor.getInt(cursor.getColumnIndex(CamInfo.FIELD_SYNC_FLAG));
	              int rotated = cursor.getInt(cursor.getColumnIndex(CamInfo.FIELD_ROTATED));
	              Log.d(THIS_FILE, "fvscLoadCamInfo, Got a cam from database: Mac:"+mac+"name: "+name);
	              cam_list.add(new CamInfo(mac, name, pass, sync_already, rotated));
	       }
	       cursor.close();
     }

     public void onDisplayStatus(int type, String message)
     {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
     }

	/**
	 * Global state changes are ignored by this screen.
	 */
	public void onGlobalStateChanged(String message)
	{
	}

	/**
	 * Turns a call failure code into a message: 400, 401, 402, 404, 486 and 500 have strings; any
	 * other code gives "Unknown Reason" followed by the number.
	 */
	private String getCallFailureReason(int code) 
	{
		String reason;
		switch (code) 
		{
			case 400:
				reason = getString(R.string.call_error_400);
				break;
			case 401:
				reason = getString(R.string.call_error_401);
				break;
			case 402:
				reason = getString(R.string.call_error_402);
				break;
			case 404:
				reason = getString(R.string.call_error_404);
				break;
			case 486:
				reason = getString(R.string.call_error_486);
				break;
			case 500:
				reason = getString(R.string.call_error_500);
				break;
			default:
				reason = "Unknown Reason "+String.valueOf(code);
				break;
		}
		return reason;
	}

    private synchronized void routeAudioToSpeakerHelper(boolean speakerOn) 
    {
        // Hacks chooses between the routing API and setSpeakerphoneOn; both send audio to the
        // speaker when speakerOn is true and to the earpiece when false.
        if (Hacks.needRoutingAPI()) 
        {
            // Use selected audio device
            mAudioManager.setRouting(AudioManager.MODE_NORMAL, speakerOn?AudioManager.ROUTE_SPEAKER:AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
        } else 
        {
            mAudioManager.setSpeakerphoneOn(speakerOn);
        }
    }

     public void onCallStateChanged(FvscCore.State state, int code, String message)
     {
	 	// When connected: speaker on, dialog closed, parent switched to the camera view, then the
	 	// camera screen gets the mode, its window and the requested camera, in that order.
	 	if(state == FvscCore.State.Call_Connected)
	 	{
	            routeAudioToSpeakerHelper(true);
	            c_dialog.dismiss();
	            FvscActivity.instance().switchCamShow();
		     FvscCamActivity.instance().setMode(oper_mode);
		     FvscCamActivity.instance().setWindow();
		     FvscCamActivity.instance().setCam(request_cam);
	 	}
	 	else if(state == FvscCore.State.Call_End)
	 	{
	 		// On end or error the viewer opened for FVSC_CAM_ACTIVITY is closed, the dialog
	 		// dismissed and the show stopped; error also toasts the reason for the code.
	 		finishActivity(FVSC_CAM_ACTIVITY);
                     c_dialog.dismiss();
			FvscManager.getLc().android_fvsc_stop_show();
	 	}
	 	else if(state == FvscCore.State.Call_Error)
	 	{
	            Toast.makeText(this, getCallFailureReason(code), Toast.LENGTH_LONG).show();
	            finishActivity(FVSC_CAM_ACTIVITY);
                     c_dialog.dismiss();
			FvscManager.getLc().android_fvsc_stop_show();
	 	}
	 	else
	 	{
             // Any other state only shows the message passed in.
             Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	 	}
      }

     /**
      * Only cam_list is searched, and only the first MAC match is updated; an unknown MAC changes
      * nothing.
      */
     public void updateCamInfo(String mac, String serial, int status, int upnp)
     {
		int size = cam_list.size();
		for (int i=0; i<size; i++)
		{
			CamInfo cam = cam_list.get(i);										
			if(mac.equals(cam.getMac()))
			{
				cam.setSerial(serial);
				cam.setStatus(status);
				cam.setUpnpStatus(upnp);
				break;
			}
		}
     }

     public void camInformation(final int vsize, final int fps, final int brightness,final int contrast,final int motion, final int record_ctl ,  final String version)
     {
           // Wraps the reported settings for request_cam, with the fifth constructor argument
           // fixed at -1; version is set only when one was reported.
           RemoteCamConfig r_conf = new RemoteCamConfig(vsize, fps, brightness, contrast, -1, record_ctl, motion);
            if(version!=null)
		       r_conf.setVersion(version);
            request_cam.setRemoteConfig(r_conf);
     }

     public void reConnectToServer(int status) 
     {
		// Status 1 re-queries every camera without the failure toast; any other status only
		// reports the lost server.
		if(status==1)
		{
			fvscSyncWithServer(0);
		}
		else
		{
	                Toast.makeText(this, getString(R.string.server_mode_lost_with_server), Toast.LENGTH_LONG).show();
		}
     }

     public void reportCamStatus(String mac, String serial, int status, int upnp)
     {
		// Status 1000 or above marks a local search result, and then the serial argument holds the
		// camera's IP. Lower values are server status updates for cam_list.
		if(status>=1000)
		{		
			// A MAC already found is ignored, so repeated search answers never duplicate rows.
			for(int i=0;i<local_cam_list.size();i++)
			{
				CamInfo cam = local_cam_list.get(i);
				if(cam.getMac().equals(mac))
				{
					// the cam is already in the local_cam_list, just return, do nothing
					return;
				}
			}
				
			// A camera known to the database keeps its stored name, password, sync flag and
			// rotation; an unknown one gets no name and the default password.
			Cursor cursor = FvscActivity.instance().getDataBase().getCamInfo(mac);
			if(cursor!=null&&cursor.getCount()>0)
			{
				if(cursor.moveToFirst())
				{
			              String the_mac = cursor.getString(cursor.getColumnIndex(CamInfo.FIELD_MAC));
			              String name = cursor.getString(cursor.getColumnIndex(CamInfo.FIELD_NAME));
			              String pass = cursor.getString(cursor.getColumnIndex(CamInfo.FIELD_PASS));
			              int sync_already = cursor.getInt(cursor.getColumnIndex(CamInfo.FIELD_SYNC_FLAG));
			              int rotated = cursor.getInt(cursor.getColumnIndex(CamInfo.FIELD_ROTATED));
			              CamInfo cam = new CamInfo(the_mac, name, pass, sync_already, rotated);
			              cam.setIp(serial);
			              local_cam_list.add(cam);
				}				
			}
			else
			{
				// Use the default password
				CamInfo cam = new CamInfo(mac, null,"123456") ;
				cam.setIp(serial);
				local_cam_list.add(cam);
			}
			if(cursor!=null) cursor.close();
		}
		else
			updateCamInfo(mac, serial, status, upnp);


		// Reached after both kinds of report, except the duplicate case, which returns early.
		refreshList();
     }

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	public void addAndRefresh(CamInfo new_cam)
	{
		cam_list.add(new_cam);
		Log.d(THIS_FILE, "addAndRefresh, Mac:"+new_cam.getMac()+"name: "+new_cam.getName());
		// Queries the new camera at once; -1 from the query means the server cannot be reached.
		if(FvscManager.getLc().android_fvsc_query_cam_status(new_cam.getMac())==-1)
		{
                    Toast.makeText(this, getString(R.string.server_mode_lost_with_server), Toast.LENGTH_LONG).show();
		}
		refreshList();
	}

   	public void updateCamInfoByConfig(CamInfo new_cam)
   	{
		List<CamInfo> list = null;
		// Updates name and password in the list for the current mode, on the first camera with the
		// same MAC.
		if(oper_mode == 1)
			list = cam_list;
		else
			list = local_cam_list;
		Log.d(THIS_FILE, "updateCamInfoByConfig, Mac:"+new_cam.getMac()+"name: "+new_cam.getName());
		int size = list.size();
		for (int i=0; i<size; i++)
		{
			CamInfo cam = list.get(i);										
			if(new_cam.getMac().equals(cam.getMac()))
			{
				cam.setName(new_cam.getName());
				cam.setPass(new_cam.getPass());
				break;
			}
		}		
		refreshList();
   	}

   	class AddCamButtonListener implements View.OnClickListener
   	{
        		public void onClick(View v)
        		{
        			// One listener serves all four buttons, choosing the action by the clicked
        			// view's id.
        			int view_id = v.getId();
        			switch(view_id)
        			{
        				case R.id.refresh_cam_button:
        					fvscRefreshList();
        					break;
        				case R.id.mode_button:
        					fvscSwitchMode();
        					break;
        				case R.id.add_cam_button:
	       					 // Opens the add page empty, with mode 0, as a new-camera form.
	       					 Intent intent = new Intent();
						 intent.setClass(instance, FvscAddCameraPage.class);
						 Bundle bundle = new Bundle();
						 bundle.putString("mac", null);
						 bundle.putString("name", null);
						 bundle.putString("pass", null);
						 bundle.putInt("mode", 0);
						 intent.putExtras(bundle);
						 startActivityForResult(intent, FVSC_CAM_STORE_ACTIVITY);
						 break;
					case R.id.delete_search:
						// Clears the filter, then empties the field; the field's text listener
						// refilters again with "", which also means no filter.
						refreshSearchList(null);
						EditText search_text = (EditText)findViewById(R.id.search_text);
						search_text.setText("");
						break;
					default:
        					break;
        			}

        		}	   		
   	}

   	@Override
   	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
   	{
		Log.d(THIS_FILE, "onCreateContextMenu, Create context menu");
		if(oper_mode==1)
		{
			AdapterView.AdapterContextMenuInfo m_i = (AdapterView.AdapterContextMenuInfo)menuInfo;
 			// The adapter's item id is the position itself, so pos indexes search_list directly.
 			int pos = (int)getListAdapter().getItemId(m_i.position);
			CamInfo cam = search_list.get(pos);			
			menu.add(0, MENU_CONFIG, 0, R.string.menu_change_cam);
			menu.add(0, MENU_DELETE_OR_ADD, 0, R.string.menu_delete_cam);
			// Viewing through the server is offered only when the camera's UPnP status is 1.
			if(cam.getUpnpStatus()==1)
			{
				menu.add(0, MENU_VIEW_BY_SERVER, 0, R.string.menu_view_by_server);
			}
		}
		else
		{
			// Local mode offers config, add, network switch and direct mode instead of the
			// server-mode actions.
			menu.add(0, MENU_CONFIG, 0, R.string.menu_config_cam);
			menu.add(0, MENU_DELETE_OR_ADD, 0, R.string.menu_add_cam);
			menu.add(0, MENU_NET_SWITCH, 0, R.string.menu_switch_network);
			menu.add(0, MENU_SWITCH_DIRECT_MODE, 0, R.string.menu_switch_direct_mode);
		}
   	}

	public CamInfo getDialogCam()
	{
		return dialog_cam;
	}

   	public boolean  onContextItemSelected(MenuItem item)
   	{
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();			
		// Maps the long-pressed row to its camera the same way onCreateContextMenu does.
		int pos = (int)getListAdapter().getItemId(menuInfo.position);
		final CamInfo cam = search_list.get(pos);
		Log.d(THIS_FILE, "onContextItemSelected, Mac:"+cam.getMac()+"name: "+cam.getName());
		switch (item.getItemId()) 
		{
			case MENU_CONFIG:
				 Intent intent = new Intent();
				 intent.setClass(this, FvscAddCameraPage.class);
				 Bundle bundle = new Bundle();
				 bundle.putString("mac", cam.getMac());
				 bundle.putString("name", cam.getName());
				 bundle.putString("pass", cam.getPass());
				 // The add page gets mode 1 for a server-mode edit, 2 for a local-mode config, and
				 // 3 (below) for adding a found camera.
				 if(oper_mode==1)
				 	bundle.putInt("mode", 1);				 
				 else
				 	bundle.putInt("mode", 2);
				 intent.putExtras(bundle);
				 startActivityForResult(intent, FVSC_CAM_STORE_ACTIVITY);
				 break;
			case MENU_DELETE_OR_ADD:
				if(oper_mode==1)
				{
					// The camera is stored so the dialog's click handler can find it when the user
					// confirms.
					dialog_cam = cam;
					new AlertDialog.Builder(this).setTitle(R.string.confirm_delete_titile).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(true).setPositiveButton(R.string.delete, 
					new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							CamInfo d_cam = FvscCamListActivity.instance().getDialogCam();
							// The camera is removed from the list whether or not the database
							// delete succeeds; the result is only logged.
							boolean err = FvscActivity.instance().getDataBase().removeCamInfo(d_cam.getMac());
							if(err)
								Log.d(THIS_FILE, "Cam removed successfully!");
							cam_list.remove(d_cam);
							refreshList();
						}
				}).setNegativeButton(R.string.no, null).setMessage(R.string.confirm_delete_camera).show();
				}
				else
				{
					Intent intent2 = new Intent();
					intent2.setClass(this, FvscAddCameraPage.class);
					Bundle bundle2 = new Bundle();
					bundle2.putString("mac", cam.getMac());
					bundle2.putString("pass", cam.getPass());
					bundle2.putString("name", cam.getName());				 
					bundle2.putInt("mode", 3);
					intent2.putExtras(bundle2);
					startActivityForResult(intent2, FVSC_CAM_STORE_ACTIVITY);
				}
				break;
			case MENU_NET_SWITCH:
					Intent intent1 = new Intent();
					intent1.setClass(this, NetworkSwitchActivity.class);
					Bundle b = new Bundle();
					b.putString("mac", cam.getMac());
					b.putString("name", cam.getName());
					b.putString("pass", cam.getPass());	
					// The camera's IP is passed as c_ip so the network switch screen can reach it.
					b.putString("c_ip", cam.getIp());			 
					intent1.putExtras(b);
					startActivityForResult(intent1, FVSC_NETWORK_SWITCH_ACTIVITY);
					break;
			case MENU_SWITCH_DIRECT_MODE:
					dialog_cam = cam;
					new AlertDialog.Builder(this).setTitle(R.string.confirm_switch_titile).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(true).setPositiveButton(R.string.switch_direct, 
					new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							CamInfo d_cam = FvscCamListActivity.instance().getDialogCam();
							switchToDirectMode(d_cam);
						}
				}).setNegativeButton(R.string.no, null).setMessage(R.string.confirm_switch_camera).show();
				break;
			case MENU_VIEW_BY_SERVER:
				// Same checks as a row tap in server mode, but the channel request uses 1 as the
				// last argument.
				if(cam.getSerial() == null)
				{
					Toast.makeText(this, getString(R.string.cam_not_get_serial), Toast.LENGTH_LONG).show();
					break;
				}
				if(cam.getStatus()!=1)
				{
					Toast.makeText(this, getCamStatusFromCode(cam.getStatus()), Toast.LENGTH_LONG).show();
					break;
				}
				FvscManager.getLc().android_fvsc_show_channel( cam.getMac(), cam.getSerial(), cam.getPass(), 1, 1);
				showDialog(0);
				request_cam = cam;
				request_cam.setRemoteConfig(null);
		}
		return super.onContextItemSelected(item);
   	}

   	public void switchToDirectMode(final CamInfo cam)
   	{
	 try
	 {
		Log.d(THIS_FILE, "fvscStartNetworkSwitch, The CamIP: "+cam.getIp());
		// Connects to the camera's IP on CAM_SWITCH_NETWORK_PORT and sends the six ASCII bytes of
		// "SWITCH" with no terminator.
		Socket socket = new Socket(cam.getIp(), CAM_SWITCH_NETWORK_PORT);
		InputStream resp = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		String switch_buf = "SWITCH";
		Log.d(THIS_FILE, "fvscStartNetworkSwitch, Switch Command: "+switch_buf);
		int len = switch_buf.length();
		out.write(switch_buf.getBytes(), 0, len);	               
		byte[] buffer = new byte[128];
		long start_time = System.currentTimeMillis();
		// Polls available() without sleeping until data arrives or 2000 ms pass, keeping the
		// calling thread busy for that time.
		while(true)
		{
			if(resp.available() > 0 )
			{
				// Reads one chunk of up to 128 bytes. Success is only the presence of "OPEROK" in
				// it; any other reply shows a Wi-Fi error.
				resp.read(buffer);
				String resp_str = new String(buffer);
				Log.d(THIS_FILE, "fvscStartNetworkSwitch, response: "+resp_str);
				if(resp_str.contains("OPEROK"))
					networkSwitchFinish(1);
				else
					Toast.makeText(this, getString(R.string.connect_wifi_error), Toast.LENGTH_LONG).show();
				break;
			}
			long current_time = System.currentTimeMillis();
			if(current_time-start_time>2000)
			{
				Toast.makeText(this, getString(R.string.connect_wifi_timeout), Toast.LENGTH_LONG).show();
				break;				
			}
		}
		resp.close();
		out.close();
		socket.close();
	  }
	  catch(Exception e)
	  {
	    e.printStackTrace();
	    // Any exception, such as an unreachable IP, ends in the failure toast through
	    // networkSwitchFinish(0).
	    networkSwitchFinish(0);
	  } 
   	}

        public void networkSwitchFinish(int success)
        {
            if(success == 1)
                Toast.makeText(this, getString(R.string.cam_network_switch_ok), Toast.LENGTH_LONG).show();
            else
                Toast.makeText(this, getString(R.string.cam_network_switch_failed), Toast.LENGTH_LONG).show();
	     // Also closes the network switch activity if it was started with
	     // FVSC_NETWORK_SWITCH_ACTIVITY.
	     finishActivity(FVSC_NETWORK_SWITCH_ACTIVITY);
        }

        /**
         * 1 is online and 0 is offline, 402 and 404 have their own strings, and any other code
         * shows "Not Found".
         */
        public String getCamStatusFromCode(int code) 
	{
		String reason;
		switch (code) 
		{
			case 1:
				reason = getString(R.string.cam_status_online);
				break;
			case 0:
				reason = getString(R.string.cam_status_offline);
				break;
			case 402:
				reason = getString(R.string.cam_status_fee_issue);
				break;
			case 404:
				reason = getString(R.string.cam_status_not_found);
				break;
			default:
				reason = "Not Found";
				break;
		}
		return reason;
	}

    class CamListAdapter extends BaseAdapter 
    { 
    		/**
    		 * Bound when the adapter is made, to the search_list object that getList has just
    		 * refilled.
    		 */
    		private final List<CamInfo> c_list = getList();

    		CamListAdapter(Context aContext)
    		{
		}

        	public int getCount() 
        	{
            		return c_list.size();
        	}

        	/**
        	 * Returns the position, not the camera, as the item.
        	 */
        	public Object getItem(int position) 
        	{
            		return position;
        	}

        	public long getItemId(int position) 
        	{
            		return position;
        	}

        	public View getView(int position, View convertView, ViewGroup parent) 
		{
            		View lView;
	    		// Reuses a recycled row view when the list gives one, and inflates cam_show only
	    		// when it does not.
	    		if (convertView != null)
	            		lView = convertView;
	        	else			
	            		lView = mInflater.inflate(R.layout.cam_show, parent, false);

	    		CamInfo cam = c_list.get(position);			
	    		Log.d(THIS_FILE, "getView, Mac:"+cam.getMac()+"name: "+cam.getName());
	        	TextView lFirstLineView = (TextView) lView.findViewById(R.id.cam_name_mac);
	        	TextView lSecondLineView = (TextView) lView.findViewById(R.id.cam_status_ip);				
			// The first line shows the name, or the MAC when the name is null or empty.
			if(cam.getName()!=null && cam.getName().length()> 0)
				lFirstLineView.setText(cam.getName());
			else
				lFirstLineView.setText(cam.getMac());

			if(oper_mode==1)
			{
				// Server mode shows the status text, adding " (P2P)" or " (Relay)" for online
				// cameras by UPnP status 1 or not. Local mode shows the camera's IP.
				if(cam.getStatus()==1)
				{				               
				        if(cam.getUpnpStatus()==1)			 
						lSecondLineView.setText(getCamStatusFromCode(cam.getStatus()) + " (P2P)");
					else
						lSecondLineView.setText(getCamStatusFromCode(cam.getStatus()) + " (Relay)");
				}
				else
					lSecondLineView.setText(getCamStatusFromCode(cam.getStatus()));
			}
			else
				lSecondLineView.setText(cam.getIp());

        		return lView; 
	}
    }

    /**
     * Current search text; null or empty means no filter.
     */
    String search_str;

}
