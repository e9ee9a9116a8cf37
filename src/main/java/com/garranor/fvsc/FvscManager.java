package com.garranor.fvsc;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.garranor.fvsc.core.FvscCore;
import com.garranor.fvsc.core.FvscCoreException;
import com.garranor.fvsc.core.FvscCoreFactory;
import com.garranor.fvsc.core.FvscListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Owns the core. FvscService starts it with its factory config (res/raw/config, copied to a
 * file) and is its listener; the core's loop runs on the main thread every LOOP_INTERVAL ms, so
 * its events reach the screens there. Screens reach the core through getLc().
 */
public class FvscManager {
	private static final int LOOP_INTERVAL = 30;
	private static FvscManager instance;
	private static FvscCore mLc;
	private Handler mHandler;
	private final Runnable mLoop = new Runnable() {
		public void run() {
			mLc.android_fvsc_loop();
			mHandler.postDelayed(this, LOOP_INTERVAL);
		}
	};

	public static synchronized FvscManager getInstance() {
		if (instance == null) {
			instance = new FvscManager();
		}
		return instance;
	}

	public static FvscCore getLc() {
		return mLc;
	}

	void startLibFvsc(Context context, FvscListener listener) throws IOException, FvscCoreException {
		File factoryConfig = new File(context.getFilesDir(), "config");
		InputStream in = context.getResources().openRawResource(R.raw.config);
		OutputStream out = new FileOutputStream(factoryConfig);
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		out.close();
		in.close();

		mLc = FvscCoreFactory.instance().createFvscCore(listener,
				new File(context.getFilesDir(), ".fvscrc").getAbsolutePath(), factoryConfig.getAbsolutePath(), null);
		mLc.android_fvsc_finish_config();
		mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(mLoop, LOOP_INTERVAL);
	}

	void destroy() {
		if (mLc == null)
			return;
		mHandler.removeCallbacks(mLoop);
		mLc.android_fvsc_stop();
		mLc = null;
	}

	/** Where the core leaves a downloaded upgrade package. */
	public String fvscGetUgdPath() {
		return new File(Environment.getExternalStorageDirectory(), "fvsc/fvsc.apk").getAbsolutePath();
	}
}
