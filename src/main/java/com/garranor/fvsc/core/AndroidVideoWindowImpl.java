package com.garranor.fvsc.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The window a camera is shown in. It wraps the SurfaceView, tells its listener (the core) when
 * the surface is ready or gone, and puts on the surface the frames that the core fills.
 */
public class AndroidVideoWindowImpl implements SurfaceHolder.Callback {
	private static final String TAG = "AndroidVideoWindowImpl";

	public interface VideoWindowListener {
		void onSurfaceReady(AndroidVideoWindowImpl vw);

		void onSurfaceDestroyed(AndroidVideoWindowImpl vw);
	}

	/** Size of the surface; 0 until it is ready. */
	public int sur_width;
	public int sur_height;
	private final SurfaceView mView;
	private VideoWindowListener mListener;
	/** The frame on show, null when no camera is shown. */
	private Bitmap mFrame;
	private boolean mFlipVertical;

	public AndroidVideoWindowImpl(SurfaceView view) {
		mView = view;
		view.getHolder().addCallback(this);
	}

	public void setListener(VideoWindowListener listener) {
		mListener = listener;
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		sur_width = width;
		sur_height = height;
		if (mListener != null)
			mListener.onSurfaceReady(this);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		sur_width = 0;
		sur_height = 0;
		if (mListener != null)
			mListener.onSurfaceDestroyed(this);
	}

	/** Called by the core with a frame of width x height ARGB pixels. */
	public void drawFrame(int[] pixels, int width, int height) {
		mFrame = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		draw();
	}

	/** The show has ended: the window is cleared. */
	public void drawEnd() {
		mFrame = null;
		draw();
	}

	public void setFlipVertical(int type) {
		mFlipVertical = type != 0;
		draw();
	}

	private void draw() {
		SurfaceHolder holder = mView.getHolder();
		Canvas canvas = holder.lockCanvas();
		if (canvas == null)
			return;
		canvas.drawColor(Color.BLACK);
		if (mFrame != null) {
			if (mFlipVertical)
				canvas.scale(1, -1, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
			canvas.drawBitmap(mFrame, 0, 0, null);
		}
		holder.unlockCanvasAndPost(canvas);
	}

	/** Saves the frame on show as a JPEG file in /sdcard/fvsc/MAC/. */
	public void takePhoto(String mac) {
		if (mFrame == null)
			return;
		File dir = new File("/sdcard/fvsc/" + mac + "/");
		File photo = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(photo);
			mFrame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "takePhoto, cannot write " + photo, e);
		}
	}
}
