/*
 * Hosts the app's three tabs (mode choose, camera list, camera view), each running its own
 * activity, and acts as a process-wide hub that those activities reach through the static
 * instance(). onCreate starts FvscService, opens the DBAdapter and builds the tabs. Other
 * activities then call the switch methods to move between tabs, and the camera methods to read and
 * write the database. The options menu and the upgrade dialog can both stop the service and finish
 * the whole app.
 */
package com.garranor.fvsc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.garranor.fvsc.db.CamInfo;
import com.garranor.fvsc.db.DBAdapter;

import java.io.File;

public class FvscActivity extends TabActivity {
	private static final String THIS_FILE = "FvscActivity";
	public static final String CAMLIST_TAB = "cam_list";
	public static final String CAM_TAB = "cam_show";
	public static final String MODE_TAB = "mode_choose";

	/**
	 * Set in onCreate and never cleared here, so after the activity is destroyed it still points
	 * at the old object.
	 */
	private static FvscActivity instance;
	private static final String SCREEN_IS_HIDDEN = "screen_is_hidden";
	
    private static int OperMode = 0;
    private FrameLayout mMainFrame;

	private TabHost tabHost;
	private DBAdapter database;
	/**
	 * Static because it is read from a boolean resource in onCreate and used later by
	 * onCreateOptionsMenu to show or hide the About item.
	 */
	private static boolean useMenuAbout;
	
	/**
	 * Lets callers test for an instance first, because instance() throws instead of returning
	 * null.
	 */
	static final boolean isInstantiated() {
		return instance != null;
	}

	public static final FvscActivity instance() {
		if (instance == null) {
			throw new RuntimeException("FvscActivity not instantiated yet");
		}
		return instance;
	}
	
	/**
	 * Returns the currently active network, or null if there is none.
	 */
	public NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can hide the frame again when the activity is recreated, for
		// example after a configuration change.
		outState.putBoolean(SCREEN_IS_HIDDEN, mMainFrame.getVisibility() == View.INVISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before the tabs are built, because the child activities started by the tabs
		// call FvscActivity.instance(), which would throw while this is still null.
		instance = this;
		setContentView(R.layout.main);

		useMenuAbout = getResources().getBoolean(R.bool.useMenuAbout);
		
		// Start service
		startService(new Intent(Intent.ACTION_MAIN).setClass(
				FvscActivity.this, FvscService.class));

		// Restore window state
		mMainFrame = (FrameLayout) findViewById(R.id.main_frame);
		// mMainFrame must be looked up first, since hideScreen changes its visibility.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean(SCREEN_IS_HIDDEN, false)) {
			hideScreen(true);
		}
		
		// open database.
		if (database == null) {
    	   database = new DBAdapter(this);
		}
		// Opened before fillTabHost, so that tab activities calling storeCamInfo or existedCam
		// find the database open; it is closed again in onDestroy.
		database.open();

		// tabs
		tabHost = getTabHost();
		fillTabHost();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Close database
		database.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Three pages: mode choose, cam list and cam show.
	 * 
	 */
	private synchronized void fillTabHost() {
		// Mode choose tab
		startActivityInTab(MODE_TAB, new Intent().setClass(FvscActivity.this,
				FvscChooseMode.class), R.string.tab_choose,
				R.drawable.history_orange);

		
		// Cam list tab
		startActivityInTab(CAMLIST_TAB, new Intent().setClass(
				FvscActivity.this, FvscCamListActivity.class), R.string.tab_cam_list,
				R.drawable.history_orange);

		// Cam show tab
		startActivityInTab(CAM_TAB, new Intent().setClass(FvscActivity.this,
				FvscCamActivity.class), R.string.tab_cam_show,
				R.drawable.history_orange);

		// The mode-choose tab is shown first, whatever order the tabs were added in.
		tabHost.setCurrentTabByTag(MODE_TAB);
	}
	// switc to camlist tab
	public void switchCamList() {
		tabHost.setCurrentTabByTag(CAMLIST_TAB);
	}

	// switch to camshow tab
	public void switchCamShow() {
		tabHost.setCurrentTabByTag(CAM_TAB);
	}
	
	//switch to mode choose tab
	public void switchModeTab() {
		tabHost.setCurrentTabByTag(MODE_TAB);
	}

	/**
	 * Tag is the key the switch methods pass to setCurrentTabByTag, so it must match one of the
	 * three tab constants; strId and icon are resource ids for the tab label and picture.
	 */
	private void startActivityInTab(String tag, Intent intent, int strId,
			int icon) {
		final Drawable tabDrawable = getResources().getDrawable(icon);
		TabHost.TabSpec spec = getTabHost().newTabSpec(tag)
				.setIndicator(getString(strId), tabDrawable).setContent(intent);
		getTabHost().addTab(spec);
	}

	// hide the cam screen.
	void hideScreen(boolean hidden) {
		// Toggles FLAG_FULLSCREEN together with the frame's visibility, so hiding the frame also
		// hides the status bar; the changed attributes only take effect through setAttributes at
		// the end.
		WindowManager.LayoutParams lAttrs = getWindow().getAttributes();

		// Hide UI 
		if (hidden) {
			lAttrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mMainFrame.setVisibility(View.INVISIBLE);
		} else {
			lAttrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mMainFrame.setVisibility(View.VISIBLE);
		}

		getWindow().setAttributes(lAttrs);
	}
	
	// fvsc_added_code-start
	public void storeCamInfo (CamInfo cam) {
		database.insertCamInfo(cam);
	}
	
	/**
	 * Returns 1 when the lookup by MAC gives a cursor with at least one row, and 0 when the cursor
	 * is null or empty; the add-camera page uses it to reject duplicates.
	 */
	public int existedCam (String mac) {
		Cursor cursor;
		Log.d(THIS_FILE, "existedCam, Mac:" + mac);

		cursor = database.getCamInfo(mac);
		if (cursor != null && cursor.getCount() >= 1) {
			Log.d(THIS_FILE, "existedCam, count:" + String.valueOf(cursor.getCount()));
			cursor.close();
			return 1;
		}
		if (cursor != null) cursor.close();
		return 0;
	}
	
	public void updateCamInfo (CamInfo cam) {
		// Updates the record for the camera's MAC with the new name and password; the CamInfo
		// object itself is not stored.
		database.updateCamInfo(cam.getMac(), cam.getName(), cam.getPass());
	}
	
	public DBAdapter getDataBase(){
    	return database;
    }
	
	public int getMode() {
		return FvscChooseMode.instance().getMode();
	}
		
	// fvsc_added_code-end.

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.fvsc_cam_menu, menu);
        // The About entry is hidden unless the useMenuAbout resource is true.
        menu.findItem(R.id.menu_about).setVisible(useMenuAbout);
        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case R.id.menu_exit: {
    		// Exit finishes this activity and also stops the FvscService that onCreate started,
    		// the same as exitFvsc.
    		finish();
    		stopService(new Intent(Intent.ACTION_MAIN).setClass(
    				FvscActivity.this, FvscService.class));
    		break;
    		}
    	case R.id.menu_about: {
    		Intent aboutIntent = new Intent(Intent.ACTION_MAIN).setClass(this, AboutActivity.class);
    		startActivity(aboutIntent);
    		break;
    		}
	
    	default:
    		Log.e(THIS_FILE, "Unknown menu item [" + item + "]");
    		break;
    	}
    	return false;
    }
    
    public void exitFvsc() {
		finish();
		stopService(new Intent(Intent.ACTION_MAIN).setClass(
				FvscActivity.this, FvscService.class));
    }
    
	private static SharedPreferences mpref;
    public void showUpgrade() {
    	Log.d(THIS_FILE, "showUpgrade, entered ");
		// Kept in a static field so that the two button listeners below can write the flag after
		// this method has returned.
		mpref = PreferenceManager.getDefaultSharedPreferences(this);
		Dialog dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.upgrade_title))
					.setMessage(getString(R.string.upgrade_message))
					.setPositiveButton(getString(R.string.upgrade_agree), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Agreeing clears the not-upgraded flag, then asks the system to
							// install the package file at the path FvscManager reports.
							mpref.edit().putBoolean(getString(R.string.new_version_not_upgraded), false).commit();
							Intent intent = new Intent(Intent.ACTION_VIEW);   
							intent.setDataAndType(Uri.fromFile(new File(FvscManager.getInstance().fvscGetUgdPath())),   
							"application/vnd.android.package-archive");
							startActivity(intent);
						}
					})
					.setNegativeButton(getString(R.string.upgrade_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Refusing sets the flag to true and shuts the app down through
							// exitFvsc.
							mpref.edit().putBoolean(getString(R.string.new_version_not_upgraded), true).commit();
							exitFvsc();
						}
					})
					.create();
		dialog.show();
    }
    
   
}
