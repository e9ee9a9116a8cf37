/*
 * Full-screen landscape view of one camera's video, plus buttons that send numbered control
 * commands through FvscManager.getLc(). Before the buttons are used, setCam must supply the
 * camera; its remote config decides whether movement and config commands are allowed. Recording
 * and push-to-talk are toggles whose current state is kept in int flags, so each start or stop
 * command is sent only once. The config button opens FvscCamConfigActivity, and configRemoteCam
 * sends its settings back to the camera.
 */
package com.garranor.fvsc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garranor.fvsc.db.CamInfo;
import com.garranor.fvsc.ui.PressToTalk;

import java.io.File;

public class FvscCamActivity extends Activity  implements FvscService.FvscCamListener {
	private static final String THIS_FILE = "FvscCamActivity";
	/**
	 * Static handle for other classes, set in onCreate and cleared in onDestroy; instance() may
	 * return null outside that time, unlike FvscActivity's version.
	 */
	private static FvscCamActivity instance = null;
	
	private CamInfo the_cam;
	private ImageButton conf_cam;
    private SurfaceView mVideoView;
    /**
     * True from onCreate until onDestroy; it is public and static, so other classes can check it.
     */
    public static boolean launched = false;
	private AudioManager audio;
	private PowerManager.WakeLock mWakeLock;
	
	private PressToTalk talk;
    /**
     * 1 while push-to-talk is on; micRepeat uses it so that the start and stop commands are each
     * sent once per press.
     */
    int talk_locally;
    /**
     * Recording toggle: 0 means idle and 1 means recording; it decides which command the record
     * button sends and which icon it shows.
     */
    private int record;
    
    /**
     * Set only by setCam: 1 when the camera has a remote config, otherwise 0.
     */
    private int cam_connect_directly;	//0: not directly  1: connect directly. 
    
    static final boolean isInstantiated() {
		return instance != null;
	}
	
	public static final FvscCamActivity instance() {
        return instance;
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	launched = true;
    	instance = this;
    	Log.d(THIS_FILE, "onCreate FvscCamActivity");
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.cam_main);
        ImageButton click = (ImageButton)findViewById(R.id.move_up);
        click.setOnClickListener(new CamButtonListener());
        
        click = (ImageButton)findViewById(R.id.move_left);
        click.setOnClickListener(new CamButtonListener());
        
        click = (ImageButton)findViewById(R.id.move_right);
        click.setOnClickListener(new CamButtonListener());
        
        click = (ImageButton)findViewById(R.id.move_down);
        click.setOnClickListener(new CamButtonListener());
        
        click = (ImageButton)findViewById(R.id.flip_v);
        click.setOnClickListener(new CamButtonListener());
       
        click = (ImageButton)findViewById(R.id.mic);
        click.setOnClickListener(new CamButtonListener());
        
        click = (ImageButton)findViewById(R.id.make_photo);
        click.setOnClickListener(new CamButtonListener());
        
        click = (ImageButton)findViewById(R.id.record);
        click.setOnClickListener(new CamButtonListener());
                
        click = (ImageButton)findViewById(R.id.conf_cam);
        click.setOnClickListener(new CamButtonListener());
        
        cam_connect_directly = 0;
        record = 0;
        mVideoView =  (SurfaceView)findViewById(R.id.video_show);
        // The video surface must be handed to the native layer before any stream can be drawn on
        // it.
        FvscManager.getLc().setVideoWindow(mVideoView);
        
        talk = (PressToTalk) findViewById(R.id.mic);
        // The PressToTalk button calls micRepeat on this activity, with 200 passed as the repeat
        // interval.
        talk.setRepeatListener(this, 200);
        talk_locally = 0;
        
        conf_cam = (ImageButton)findViewById(R.id.conf_cam);
        
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Log.d(THIS_FILE, "Audio Mode: "+String.valueOf(mAudioManager.getMode()));
        // The wake lock is created here but is not acquired in this class; onPause and onDestroy
        // release it only if it is held.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "FaramUa");
    }

    @Override
	protected void onResume() {
		super.onResume();
	}
    
    class CamButtonListener implements ImageButton.OnClickListener {
        public void onClick(View v) {
        	int id = v.getId();
        	Log.d(THIS_FILE, "Im clicked....");
        	
        	switch (id) {
        	case R.id.move_up:
        		// The four direction buttons send codes 0 to 3, but only when cam_connect_directly
        		// is 1; otherwise they show a warning and send nothing.
        		if (cam_connect_directly == 0) {
        			showNotConnectDirectWarning();
        			break;
        		}
        		FvscManager.getLc().android_fvsc_control_cam(0, the_cam.getPass(), 0);
        		break;
        		
        	case R.id.move_down:
        		if (cam_connect_directly == 0) {
        			showNotConnectDirectWarning();
        			break;
        		}
        		FvscManager.getLc().android_fvsc_control_cam(1, the_cam.getPass(),0);
        		break;
        		
        	case R.id.move_left:
        		if (cam_connect_directly == 0) {
        			showNotConnectDirectWarning();
        			break;
        		}
        		FvscManager.getLc().android_fvsc_control_cam(2, the_cam.getPass(), 0);
        		break;
        		
        	case R.id.move_right:
        		if (cam_connect_directly == 0) {
        			showNotConnectDirectWarning();
        			break;
        		}
        		FvscManager.getLc().android_fvsc_control_cam(3, the_cam.getPass(), 0);
        		break;
        		
        	case R.id.flip_v:
        		// Flip is not gated on direct connection: it records the rotation on the CamInfo
        		// and then sends code 9.
        		the_cam.toggleRotated();
        		FvscManager.getLc().android_fvsc_control_cam(9, the_cam.getPass(), 0);
        		break;
        		
        	case R.id.make_photo:
        		try {
	        		String new_direc = "/sdcard/fvsc/" + the_cam.getMac() + "/";
	        		File fcamDirec = new File(new_direc);
	        		
	        		// The per-camera folder is /sdcard/fvsc/<MAC>/; if it is missing and cannot be
	        		// created, or the file check throws, a no-SD-card toast is shown and no
	        		// command is sent.
	        		if (!fcamDirec.isDirectory()) {
	        			boolean err = fcamDirec.mkdirs();
	        			if (!err) {
	        				Toast.makeText(instance, getString(R.string.record_no_sdcard), Toast.LENGTH_LONG).show();
	            			break;
	        			}
	        		}

        		} catch (Exception e){
        			Toast.makeText(instance, getString(R.string.record_no_sdcard), Toast.LENGTH_LONG).show();
        			break;
        		}
        		// A camera whose serial starts with 'a' takes the photo by MAC through a separate
        		// native call; every other camera gets control code 4.
        		if (the_cam.getSerial() != null && the_cam.getSerial().charAt(0) == 'a')
        			FvscManager.getLc().android_fvsc_take_photo(the_cam.getMac());
        		else
        			FvscManager.getLc().android_fvsc_control_cam(4, the_cam.getPass(), 0);
        		break;
        		
        	case R.id.record:
        		// Starting a recording needs the same folder as a photo; stopping does not check
        		// it. Code 5 is sent with 1 to start and with 0 to stop, and the icon and flag
        		// change with it.
        		if (record == 0) {
        			try {
	        			String new_direc = "/sdcard/fvsc/" + the_cam.getMac() + "/";
	        			File fcamDirec = new File(new_direc);
	        		
	        			if (!fcamDirec.isDirectory()) {
	        				boolean err = fcamDirec.mkdirs();
	        				if (!err) {
	        					Toast.makeText(instance, getString(R.string.record_no_sdcard), Toast.LENGTH_LONG).show();
	            				break;
	        				}
	        			}
	        		} catch (Exception e){
	        			Toast.makeText(instance, getString(R.string.record_no_sdcard), Toast.LENGTH_LONG).show();
	        			break;
	        		}
        			ImageButton oclick = (ImageButton)findViewById(R.id.record);
                    oclick.setImageDrawable(getResources().getDrawable(R.drawable.recorded));
                    
            		FvscManager.getLc().android_fvsc_control_cam(5, the_cam.getPass(), 1);
            		record = 1;
            	}
            	else {
            		FvscManager.getLc().android_fvsc_control_cam(5, the_cam.getPass(),0);
            		ImageButton oclick = (ImageButton)findViewById(R.id.record);
                    oclick.setImageDrawable(getResources().getDrawable(R.drawable.record));
                    record = 0;
            	}
        		break;
        	case R.id.conf_cam:
        		if (cam_connect_directly == 0) {
        			showNotConnectDirectWarning();
        			break;
        		}
        		// Code 7 is sent with 1 before the config screen opens; configRemoteCam later
        		// sends code 7 with 0.
        		FvscManager.getLc().android_fvsc_control_cam(7, the_cam.getPass(), 1);
    			//do config here.
    			startCamConfigActivity();
        		break;
        	default: break;
        	}
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean bret = false;
    	//just for check 
    	int action = event.getAction();
    	Log.i("Volume", "Volume " + keyCode+" "+action);
    	AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    	switch(keyCode)
    	{
    		case KeyEvent.KEYCODE_VOLUME_UP:
    			if (action == KeyEvent.ACTION_DOWN) {
    				audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    			}
    			bret = true;
    			break;
    		case KeyEvent.KEYCODE_VOLUME_DOWN: {
    			if (action == KeyEvent.ACTION_DOWN)
    				audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    			bret = true;
    			break;
    		}
    		// Back does not close this activity: it switches the host back to the camera-list tab
    		// and stops the video show, and returns true to consume the key.
    		case KeyEvent.KEYCODE_BACK: {
    			FvscActivity.instance().switchCamList();
    			FvscManager.getLc().android_fvsc_stop_show();
    			bret = true;
    			break;
    		}
    		default: bret = super.onKeyDown(keyCode, event);
    	}
    	return bret;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        launched=false;
        instance = null;
        if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
        // Closes the config activity started with request code FVSC_CAM_CONFIG_ACTIVITY if it is
        // still open.
        finishActivity(FVSC_CAM_CONFIG_ACTIVITY);
    }
    
	@Override
	protected void onPause() {
		Log.d(THIS_FILE, "onPause FvscCamActivity");		
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}				
		super.onPause();
	}
	
	static final int FVSC_CAM_CONFIG_ACTIVITY = 100;
	void startCamConfigActivity() {
    	Intent intent = new Intent().setClass(FvscCamActivity.this, FvscCamConfigActivity.class);
    	startActivityForResult(intent, FVSC_CAM_CONFIG_ACTIVITY);
    }
    
    public void setMode(int mode) {
	}
    
    public void setWindow() {
    	mVideoView =  (SurfaceView)findViewById(R.id.video_show);
    	FvscManager.getLc().setVideoWindowForCall(mVideoView);
    }

	/**
	 * Must be called before any button is pressed, because every command reads the_cam. A control
	 * mode of 0 disables the record button, a new camera starts with recording off, and a
	 * non-null remote config turns on the gated commands.
	 */
	public void setCam(CamInfo cam) {
		the_cam = cam;
		ImageButton btn = (ImageButton)findViewById(R.id.record);
		btn.setEnabled(the_cam.getControlMode() != 0);
		btn.setImageDrawable(getResources().getDrawable(R.drawable.record));
		record = 0;
		if (the_cam.getRemoteConfig() != null) {
			cam_connect_directly = 1;
		}
		else {
			cam_connect_directly = 0;
		}
	}
	
	public RemoteCamConfig getRemoteCamConfig() {		
		return the_cam.getRemoteConfig();
	}
	
	/**
	 * Sends code 7 with 0, then the config values together with both the new and the current
	 * password. When the record control is anything other than -1, code 8 is sent 500 ms later
	 * through a Handler on the calling thread's looper.
	 */
	public void configRemoteCam(RemoteCamConfig remote_conf) {
			FvscManager.getLc().android_fvsc_control_cam(7, the_cam.getPass(), 0);
			FvscManager.getLc().android_fvsc_config_cam(remote_conf.getVsize(), remote_conf.getFps(), remote_conf.getBrightness(), remote_conf.getContrast(),
					remote_conf.getPass(), the_cam.getPass(), remote_conf.getAddDate(), remote_conf.getRecordControl());
			if (remote_conf.getRecordControl() != -1) {
    			Handler handle = new Handler();
    			handle.postDelayed(new Runnable (){
    				public void run() {
    					FvscManager.getLc().android_fvsc_control_cam(8, the_cam.getPass(), 1);
    				}
    			}, 500);
    		}
    		
	}

	public void onDisplayStatus(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void showNotConnectDirectWarning() {
		Toast.makeText(this, getString(R.string.conf_cam_warning), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * A repeat count above 0 means the button is being held: the first such call sends code 6 with
	 * 0, and later repeats send nothing. A count of 0 or less sends code 6 with 1, but only if
	 * talking had started.
	 */
	public void micRepeat(View v, long duration, int repeatcount) {
		if (repeatcount >0) {
			if (talk_locally == 0) {
				Log.d(THIS_FILE, "pressToTalk, begin.");
				FvscManager.getLc().android_fvsc_control_cam(6, the_cam.getPass(), 0);
				talk_locally = 1;
			}
		}
		else {
			if (talk_locally == 1) {
				Log.d(THIS_FILE, "pressToTalk, stop.");
				FvscManager.getLc().android_fvsc_control_cam(6, the_cam.getPass(), 1);
				talk_locally = 0;
			}
		}
	}
}
