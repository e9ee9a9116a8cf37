/*
 * Shows a remote camera's settings (video size, frame rate, brightness, contrast, password, date
 * stamp and recording mode) as a preference screen, filled from the configuration held by
 * FvscCamActivity's instance. onCreate and onResume copy that configuration into the widgets.
 * onCreate also attaches listeners that make the size checkboxes and the recording checkboxes each
 * act as a single-choice group, and that limit the password length. When the activity is
 * finishing, onPause reads the widgets back, encodes them into a new RemoteCamConfig and passes it
 * to FvscCamActivity.configRemoteCam. The int-keyed helpers turn a string resource id into a
 * preference key and cast the result to the expected preference type.
 */
package com.garranor.fvsc;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

public class FvscCamConfigActivity extends PreferenceActivity {
	private final static String THIS_FILE = "FvscCamConfigActivity";
	/**
	 * Set in onCreate before any listener is attached, so the anonymous password listener can use
	 * this activity as its Toast context.
	 */
	private FvscCamConfigActivity instance;
	
	/**
	 * Get a reference to a checkbox preference
	 */
	private CheckBoxPreference findCheckbox(int key) {
		// The key is a string resource id, not the preference key itself. The lookup yields null
		// if the loaded XML has no such key, and the cast fails if that preference is not a
		// checkbox.
		return (CheckBoxPreference) findPreference(getString(key));
	}
	
	
	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this; 
		
		// The XML must be inflated before any lookup below; otherwise every findPreference returns
		// null and the setters throw NullPointerException.
		addPreferencesFromResource(R.xml.fvsc_conf_cam);

		RemoteCamConfig conf = FvscCamActivity.instance().getRemoteCamConfig();
		
		// The version is appended only when it is non-null and non-empty; for example, version
		// "1.2" gives the title followed by "(Ver1.2)".
		if((conf.getVersion() != null) && (conf.getVersion().length() > 0))
			setTitle(getString(R.string.conf_cam_title)+"(Ver"+conf.getVersion()+")");
		else
			setTitle(getString(R.string.conf_cam_title));
		
		// Size codes are 0 for QCIF and 2 for VGA, and any other value shows QVGA, so exactly one
		// size box ends up checked. onPause writes back 0, 1 or 2 using the same mapping.
		if (conf.getVsize() == 0) {
			// QCIF
			setCheckBoxPreference(R.string.pref_size_qcif_key, true);
			setCheckBoxPreference(R.string.pref_size_qvga_key, false);
			setCheckBoxPreference(R.string.pref_size_vga_key, false);
		} else if (conf.getVsize() == 2) {
			// VGA
			setCheckBoxPreference(R.string.pref_size_qcif_key, false);
			setCheckBoxPreference(R.string.pref_size_qvga_key, false);
			setCheckBoxPreference(R.string.pref_size_vga_key, true);
			
		} else {
			// QVGA
			setCheckBoxPreference(R.string.pref_size_qcif_key, false);
			setCheckBoxPreference(R.string.pref_size_qvga_key, true);
			setCheckBoxPreference(R.string.pref_size_vga_key, false);
		}

		// Fills the text fields with the string forms the config provides; the password field
		// shows the config's current password.
		setEditTextPreference(R.string.pref_fps_key, conf.getFpsString());
		setEditTextPreference(R.string.pref_brightness_key, conf.getBrightnessString());
		setEditTextPreference(R.string.pref_contrast_key, conf.getContrastString());
		setEditTextPreference(R.string.pref_cam_pass_key, conf.getPass());
		
		// Only the value 1 checks the date box. onPause converts the box back to 1 or 0.
		if (conf.getAddDate() == 1){
			setCheckBoxPreference(R.string.pref_add_date_key, true);
		}
		else{
			setCheckBoxPreference(R.string.pref_add_date_key, false);
		}
		
		EditTextPreference m_pass = (EditTextPreference) findPreference(getString(R.string.pref_cam_pass_key));
		
		// The value 1 here matches the number FvscChooseMode passes to this list for server mode;
		// in that mode the password field cannot be edited.
		if(FvscCamListActivity.instance().getOperationMode() == 1 ){
			m_pass.setEnabled(false);
		}
		else {
			m_pass.setEnabled(true);
		}
		
		//record control edit
		CheckBoxPreference m_rec1 = (CheckBoxPreference) findPreference(getString(R.string.pref_record_off));
		CheckBoxPreference m_rec2 = (CheckBoxPreference) findPreference(getString(R.string.pref_record_on));
		CheckBoxPreference m_rec3 = (CheckBoxPreference) findPreference(getString(R.string.pref_record_always_on));
		CheckBoxPreference m_rec4 = (CheckBoxPreference) findPreference(getString(R.string.pref_record_motion_on));
		
		// A record control of -1 greys out all four recording boxes, and onPause then sends -1
		// without reading them.
		if (conf.getRecordControl() == -1) {
			m_rec1.setEnabled(false);
			m_rec2.setEnabled(false);
			m_rec3.setEnabled(false);
			m_rec4.setEnabled(false);
		}
		else{
			// Recording codes are 1 for on, 2 for always on and 3 for on motion, and any other
			// value (such as 0) shows off. This mirrors the decoding in onPause.
			if(conf.getRecordControl() == 1){
				//record on
				setCheckBoxPreference(R.string.pref_record_off, false);
				setCheckBoxPreference(R.string.pref_record_on, true);
				setCheckBoxPreference(R.string.pref_record_always_on, false);
				setCheckBoxPreference(R.string.pref_record_motion_on, false);
			} else if (conf.getRecordControl() == 2) {
				//record always on
				setCheckBoxPreference(R.string.pref_record_off, false);
				setCheckBoxPreference(R.string.pref_record_on, false);
				setCheckBoxPreference(R.string.pref_record_always_on, true);
				setCheckBoxPreference(R.string.pref_record_motion_on, false);
			} else if (conf.getRecordControl() == 3) {
				//record on motion
				setCheckBoxPreference(R.string.pref_record_off, false);
				setCheckBoxPreference(R.string.pref_record_on, false);
				setCheckBoxPreference(R.string.pref_record_always_on, false);
				setCheckBoxPreference(R.string.pref_record_motion_on, true);
			} else {
				//record off
				setCheckBoxPreference(R.string.pref_record_off, true);
				setCheckBoxPreference(R.string.pref_record_on, false);
				setCheckBoxPreference(R.string.pref_record_always_on, false);
				setCheckBoxPreference(R.string.pref_record_motion_on, false);
			}
			// While recording is in an active mode (code above 0), only the off box stays enabled,
			// so the user can only switch to off. From off, all four choices are open.
			if(conf.getRecordControl() > 0){
				m_rec1.setEnabled(true);
				m_rec2.setEnabled(false);
				m_rec3.setEnabled(false);
				m_rec4.setEnabled(false);
			}
			else{
				m_rec1.setEnabled(true);
				m_rec2.setEnabled(true);
				m_rec3.setEnabled(true);
				m_rec4.setEnabled(true);
			}
		}
		//check the password string
		m_pass.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				// Returning false rejects the edit and keeps the old value. For example, "1234567"
				// (7 characters) shows the toast and is discarded, while "123456" is accepted.
				if(newValue.toString().length() > 6) {
					Toast.makeText(instance, getString(R.string.pref_pass_too_long), Toast.LENGTH_LONG).show();
					return false;
				}
				else {
					return true;
				}
			}
		}); 


		// Group checkbox events
		addSizeCheckboxesListener();
		// Each group gets its own listener pair, built over its own list of boxes.
		addRecordCheckboxesListener();
		
		// configuration UI update client
		if(FvscActivity.instance().getMode() == 1){
			// A mode of 1 from FvscActivity swaps the password row's layout for R.layout.hidden,
			// on top of the enable or disable set earlier.
			m_pass.setLayoutResource(R.layout.hidden);
		}
	}

	/**
	 * Repeats the widget filling from onCreate, so each time the screen returns to the front it
	 * shows the camera activity's current config and replaces whatever the widgets held. It does
	 * not touch the password field's enabled state or the listeners.
	 */
	protected void onResume() {
		RemoteCamConfig conf = FvscCamActivity.instance().getRemoteCamConfig();
		if (conf.getVsize() == 0) {
			// QCIF
			setCheckBoxPreference(R.string.pref_size_qcif_key, true);
			setCheckBoxPreference(R.string.pref_size_qvga_key, false);
			setCheckBoxPreference(R.string.pref_size_vga_key, false);
		} else if (conf.getVsize() == 2) {
			// VGA
			setCheckBoxPreference(R.string.pref_size_qcif_key, false);
			setCheckBoxPreference(R.string.pref_size_qvga_key, false);
			setCheckBoxPreference(R.string.pref_size_vga_key, true);
			
		} else {
			// QVGA
			setCheckBoxPreference(R.string.pref_size_qcif_key, false);
			setCheckBoxPreference(R.string.pref_size_qvga_key, true);
			setCheckBoxPreference(R.string.pref_size_vga_key, false);
		}

		setEditTextPreference(R.string.pref_fps_key, conf.getFpsString());
		setEditTextPreference(R.string.pref_brightness_key, conf.getBrightnessString());
		setEditTextPreference(R.string.pref_contrast_key, conf.getContrastString());
		setEditTextPreference(R.string.pref_cam_pass_key, conf.getPass());
		
		if (conf.getAddDate() == 1){
			setCheckBoxPreference(R.string.pref_add_date_key, true);
		}
		else{
			setCheckBoxPreference(R.string.pref_add_date_key, false);
		}
		
		//record control edit
		CheckBoxPreference m_rec1 = (CheckBoxPreference) findPreference(getString(R.string.pref_record_off));
		CheckBoxPreference m_rec2 = (CheckBoxPreference) findPreference(getString(R.string.pref_record_on));
		CheckBoxPreference m_rec3 = (CheckBoxPreference) findPreference(getString(R.string.pref_record_always_on));
		CheckBoxPreference m_rec4 = (CheckBoxPreference) findPreference(getString(R.string.pref_record_motion_on));
		
		if (conf.getRecordControl() == -1) {
			m_rec1.setEnabled(false);
			m_rec2.setEnabled(false);
			m_rec3.setEnabled(false);
			m_rec4.setEnabled(false);
		}
		else{
			if(conf.getRecordControl() == 1){
				//record on
				setCheckBoxPreference(R.string.pref_record_off, false);
				setCheckBoxPreference(R.string.pref_record_on, true);
				setCheckBoxPreference(R.string.pref_record_always_on, false);
				setCheckBoxPreference(R.string.pref_record_motion_on, false);
			} else if (conf.getRecordControl() == 2) {
				//record always on
				setCheckBoxPreference(R.string.pref_record_off, false);
				setCheckBoxPreference(R.string.pref_record_on, false);
				setCheckBoxPreference(R.string.pref_record_always_on, true);
				setCheckBoxPreference(R.string.pref_record_motion_on, false);
			} else if (conf.getRecordControl() == 3) {
				//record on motion
				setCheckBoxPreference(R.string.pref_record_off, false);
				setCheckBoxPreference(R.string.pref_record_on, false);
				setCheckBoxPreference(R.string.pref_record_always_on, false);
				setCheckBoxPreference(R.string.pref_record_motion_on, true);
			} else {
				//record off
				setCheckBoxPreference(R.string.pref_record_off, true);
				setCheckBoxPreference(R.string.pref_record_on, false);
				setCheckBoxPreference(R.string.pref_record_always_on, false);
				setCheckBoxPreference(R.string.pref_record_motion_on, false);
			}
			if(conf.getRecordControl() > 0) {
				m_rec1.setEnabled(true);
				m_rec2.setEnabled(false);
				m_rec3.setEnabled(false);
				m_rec4.setEnabled(false);
			}
			else{
				m_rec1.setEnabled(true);
				m_rec2.setEnabled(true);
				m_rec3.setEnabled(true);
				m_rec4.setEnabled(true);
			}
		}
		
		// The platform's onResume runs only after the widgets are filled.
		super.onResume();
	}
	
	/**
	 * Makes the video size checkboxes behave as a single choice group
	 */
	private void addSizeCheckboxesListener() {
		// Create a list containing checkbox ids to listen
		final List<CheckBoxPreference> checkboxes = Arrays.asList(
				findCheckbox(R.string.pref_size_qcif_key), findCheckbox(R.string.pref_size_qvga_key), findCheckbox(R.string.pref_size_vga_key)
				);
		
		// newValue is the state the box is about to take. Checking a box clears the others and
		// accepts. Unchecking is accepted only if another box is still checked, so the group never
		// ends with no box checked. For example, with QVGA checked, tapping VGA clears QVGA and
		// checks VGA; tapping the checked VGA again returns false and it stays checked.
		final Preference.OnPreferenceChangeListener changedListener = new Preference.OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if((Boolean) newValue == true) {
					for(CheckBoxPreference p : checkboxes) {
						if(p != preference) {
							p.setChecked(false);
						}
					}
					return true;
				}
				else {
					boolean checked = false;
					for(CheckBoxPreference p : checkboxes) {
						if((p != preference) && (p.isChecked() == true)) {
							checked = true;
							break;
						}
					}
					return checked;
				}
			}
		};

		
		// Returns true only when the clicked box is checked and no other box in the group is
		// checked. The group's state itself is set by changedListener.
		Preference.OnPreferenceClickListener clickListener =  new Preference.OnPreferenceClickListener() 
		{
			public boolean onPreferenceClick(Preference preference) {
				if(((CheckBoxPreference)preference).isChecked() == true) {
					for(CheckBoxPreference p : checkboxes) {
						if((p != preference) && (p.isChecked() == true)) {
							return false; // another box is still checked
						}
					}
					return true;
				}
				return false;
			}
		};
		

		// All boxes share the same two listener instances, which tell the clicked box apart from
		// the rest by reference equality against the list.
		for(CheckBoxPreference c : checkboxes) {
			c.setOnPreferenceChangeListener(changedListener);		// unchecks the others, refuses to uncheck the last checked box
			c.setOnPreferenceClickListener(clickListener);
		}
	}
	
	/**
	 * Makes the recording checkboxes behave as a single choice group
	 */
	private void addRecordCheckboxesListener() {
		// Create a list containing checkbox ids to listen
		final List<CheckBoxPreference> checkboxes = Arrays.asList(
				findCheckbox(R.string.pref_record_off), findCheckbox(R.string.pref_record_on), findCheckbox(R.string.pref_record_always_on), findCheckbox(R.string.pref_record_motion_on)
				);
		
		// Follows the same single-choice rules as the size group, over four boxes. For example,
		// with off checked, tapping on motion clears off; tapping the checked on-motion box again
		// is refused, because it is the only checked one.
		final Preference.OnPreferenceChangeListener changedListener = new Preference.OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if((Boolean) newValue == true) {
					for(CheckBoxPreference p : checkboxes) {
						if(p != preference) {
							p.setChecked(false);
						}
					}
					return true;
				}
				else {
					boolean checked = false;
					for(CheckBoxPreference p : checkboxes) {
						if((p != preference) && (p.isChecked() == true)) {
							checked = true;
							break;
						}
					}
					return checked;
				}
			}
		};

		
		Preference.OnPreferenceClickListener clickListener =  new Preference.OnPreferenceClickListener() 
		{
			public boolean onPreferenceClick(Preference preference) {
				if(((CheckBoxPreference)preference).isChecked() == true) {
					for(CheckBoxPreference p : checkboxes) {
						if((p != preference) && (p.isChecked() == true)) {
							return false; // another box is still checked
						}
					}
					return true;
				}
				return false;
			}
		};
		

		for(CheckBoxPreference c : checkboxes) {
			c.setOnPreferenceChangeListener(changedListener);		// unchecks the others, refuses to uncheck the last checked box
			c.setOnPreferenceClickListener(clickListener);
		}
	}
	
	
	/**
	 * Like the other int-keyed helpers below, this resolves the resource id through
	 * findPreference(int) and casts the result. A key missing from the XML gives null, and the
	 * call then throws NullPointerException.
	 */
	private void setEditTextPreference(int key, String value) {
		EditTextPreference box = (EditTextPreference)findPreference(key);
		box.setText(value);
	}
	
	private String getEditTextPreference(int key) {
		EditTextPreference box = (EditTextPreference)findPreference(key);
		return box.getText();
	}

	
	private void setCheckBoxPreference(int key, boolean value) {
		CheckBoxPreference box = (CheckBoxPreference)findPreference(key);
		box.setChecked(value);
	}

	private boolean getCheckBoxPreference(int key) {
		CheckBoxPreference box = (CheckBoxPreference)findPreference(key);
		return box.isChecked();
	}

	/**
	 * An overload of the platform's findPreference(CharSequence) that takes a string resource id
	 * and looks it up through the PreferenceManager.
	 */
	private Preference findPreference(int key) {
		return getPreferenceManager().findPreference(getString(key));
	}

	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		// Settings are sent only when the activity is actually finishing. A pause without
		// finishing, such as another activity coming to the front, sends nothing.
		if(isFinishing()) {
			boolean qcif, qvga;
			String fps, brightness, contrast, pass;
			// record_ctl stays -1 unless recording is supported and the choice differs from the
			// current one, and motion stays -1 on every path. add_date is assigned on both
			// branches below.
			int record_ctl = -1, motion = -1, add_date;
			
			fps = getEditTextPreference(R.string.pref_fps_key);
			brightness = getEditTextPreference(R.string.pref_brightness_key);
			contrast = getEditTextPreference(R.string.pref_contrast_key);
			pass = getEditTextPreference(R.string.pref_cam_pass_key);
			qcif = getCheckBoxPreference(R.string.pref_size_qcif_key);
			qvga = getCheckBoxPreference(R.string.pref_size_qvga_key);
			boolean isAddDate = getCheckBoxPreference(R.string.pref_add_date_key);
			
			//get resolution
			int vsize;
			// Decodes the size group: QCIF gives 0, QVGA gives 1, and otherwise 2 for VGA. This
			// relies on the group keeping exactly one box checked.
			if (qcif) {
				vsize = 0;
			} else if (qvga) {
				vsize = 1;
			} else {
				vsize = 2;
			}
			
			//record control edit
			RemoteCamConfig old_conf = FvscCamActivity.instance().getRemoteCamConfig();
			if (old_conf.getRecordControl() == -1) {
				record_ctl = -1;
			}
			else{
				boolean rec1 = getCheckBoxPreference(R.string.pref_record_off);
				boolean rec2 = getCheckBoxPreference(R.string.pref_record_on);
				boolean rec3 = getCheckBoxPreference(R.string.pref_record_always_on);
				
				int rec;
				// Only the first three boxes are read; if none of them is checked, the motion box
				// is assumed and rec becomes 3. For example, if the old code is 0 and the user
				// picks always on, rec is 2, which differs from 0, so 2 is sent. An unchanged
				// choice leaves record_ctl at -1.
				if(rec1 == true) rec = 0;
				else if(rec2 == true) rec = 1;
				else if(rec3 == true) rec = 2;
				else rec = 3;
				
				if (rec != old_conf.getRecordControl())
			    {
					record_ctl = rec;    // recording configuration is changed.
			    }
			}
			
			if(isAddDate)
				add_date = 1;
			else
				add_date = 0;
			
			RemoteCamConfig conf = new RemoteCamConfig(vsize, fps, brightness, contrast, motion, record_ctl, add_date);
			// The password is set only when non-empty; otherwise the config keeps whatever its
			// constructor left.
			if((pass != null) && (pass.length() > 0)) {
				conf.setPass(pass);
			}
			
			// hand the new configuration to the camera activity
			FvscCamActivity.instance().configRemoteCam(conf);
			
		}
	}
	
	

}
