/*
 * A form for adding or editing one camera, given as a MAC, a name and a password, with the fields
 * prefilled from intent extras. The "mode" extra picks what the Add button does. Modes 0 and 3
 * insert a new camera through FvscActivity and add it to the camera list. Modes 1 and 2 update an
 * existing camera, and mode 3 also applies the list's config update. After any accepted entry the
 * page finishes.
 */
package com.garranor.fvsc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garranor.fvsc.db.CamInfo;

public class FvscAddCameraPage extends Activity {
	private static final String THIS_FILE = "FvscAddCameraPage";

	/**
	 * Static handle returned by instance(); set in onCreate and never cleared.
	 */
	private static FvscAddCameraPage instance;
	private EditText e_mac;
    private EditText e_name;
    private EditText e_pass;
    /**
     * Set from the intent's "mode" extra through setMode, and read by fvscAddCamera when the
     * button is pressed.
     */
    private int mode;
    private Button addcam;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        instance = this;
        setContentView(R.layout.fvsc_add_cam);
        setTitle(getString(R.string.add_cam_title));
        
        e_mac = (EditText)findViewById(R.id.add_c_mac);
        e_name = (EditText)findViewById(R.id.add_c_name);
        e_pass = (EditText)findViewById(R.id.add_c_pass);
        mode = 0;
        
        addcam = (Button)findViewById(R.id.AddCam);
        addcam.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						fvscAddCamera();
					}
				});
        
        Intent intent = getIntent();
        String mac = intent.getStringExtra("mac");
        if (mac != null)
			setMac(mac);
		String name = intent.getStringExtra("name");
		if (name != null) 
			setName(name);
		String pass = intent.getStringExtra("pass");
		if (pass != null)
			setPass(pass);

		// This local shadows the field; setMode below copies it into the field that fvscAddCamera
		// reads.
		int mode = intent.getExtras().getInt("mode");
		Log.d(THIS_FILE, "onCreate, Mac:" + mac + "name: " + name + "mode: " + String.valueOf(mode));
		
		setMode(mode);
		//mode 0 can be modified.
		if (mode > 0) {
			// For any mode above 0 the MAC is treated as fixed, so typing into the field is
			// disabled; only mode 0 leaves it editable.
			e_mac.setInputType(InputType.TYPE_NULL);
		}
		if (mode == 1 || mode==2) {
			addcam.setText(getString(R.string.change_cam));
		}
    }
    
	private void fvscAddCamera(){
		String mac = ((EditText)findViewById(R.id.add_c_mac)).getText().toString();
		// The MAC must be exactly 12 characters, for example twelve hex digits with no separators;
		// any other length shows an error and leaves the page open.
		if (mac == null || mac.length() != 12) {
			Toast.makeText(this, getString(R.string.mac_format_error), Toast.LENGTH_LONG).show();
			return;
		}
		String name = ((EditText)findViewById(R.id.add_c_name)).getText().toString();
		String pass = ((EditText)findViewById(R.id.add_c_pass)).getText().toString();
		CamInfo cam;

		// Modes 1 and 2 skip the duplicate check because they edit an existing camera; only mode 1
		// also writes the change to the database.
		switch (mode) {
		case 0: //store cam into sqlite db.
			//check if existed.
			if (FvscActivity.instance().existedCam(mac) == 1) {
				Toast.makeText(this, getString(R.string.add_cam_mac_existed), Toast.LENGTH_LONG).show();
				return;
			}
			 	
			cam = new CamInfo(mac, name, pass);
			FvscActivity.instance().storeCamInfo(cam);
			
			//flush list.
			FvscCamListActivity.instance().addAndRefresh(cam);
			break;
		case 1: //Modify cam by hand
			cam = new CamInfo(mac, name, pass);
			FvscActivity.instance().updateCamInfo(cam);
			FvscCamListActivity.instance().updateCamInfoByConfig(cam);
			break;
			
		case 2: //Modify cam by config
			cam = new CamInfo(mac, name, pass);
			FvscCamListActivity.instance().updateCamInfoByConfig(cam);
			break;
			
		case 3: //Add cam by searching.
			//check if existed.
			if (FvscActivity.instance().existedCam(mac) == 1) {
				Toast.makeText(this, getString(R.string.add_cam_mac_existed), Toast.LENGTH_LONG).show();
				return;
			}
			 	
			cam = new CamInfo(mac, name, pass);
			FvscActivity.instance().storeCamInfo(cam);
			
			//flush list.
			FvscCamListActivity.instance().addAndRefresh(cam);
			
			FvscCamListActivity.instance().updateCamInfoByConfig(cam);
			break;
		default:
			break;
		}
		
	    // Runs for every mode, including unknown ones; only a bad MAC or a duplicate returns early
	    // and keeps the form open.
	    this.finish();
	}
	
	public static FvscAddCameraPage instance() {
        return instance;
    }
	
	public void setMac(String mac) {
		e_mac.setText(mac);
	}
	
	public void setName(String name) {
		if (name == null) 
			return;
		
		e_name.setText(name);
	}
	
	public void setPass(String pass) {
		e_pass.setText(pass);
	}
	
	public void setMode(int o_mode) {
		mode = o_mode;
	}
}
