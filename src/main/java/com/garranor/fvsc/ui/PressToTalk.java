package com.garranor.fvsc.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.garranor.fvsc.FvscCamActivity;

/**
 * The hold-to-talk button. While it is held, the camera screen's micRepeat is called at once and
 * then every interval ms, with the count 1, 2, ...; when it is let go, once with -1.
 */
public class PressToTalk extends ImageButton {
	private FvscCamActivity mListener;
	private long mInterval;
	private long mDownTime;
	private int mRepeatCount;
	private final Runnable mRepeater = new Runnable() {
		public void run() {
			repeat(++mRepeatCount);
			postDelayed(this, mInterval);
		}
	};

	public PressToTalk(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRepeatListener(FvscCamActivity listener, long interval) {
		mListener = listener;
		mInterval = interval;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownTime = SystemClock.elapsedRealtime();
			mRepeatCount = 0;
			mRepeater.run();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mRepeater);
			repeat(-1);
			break;
		}
		return super.onTouchEvent(event);
	}

	private void repeat(int count) {
		if (mListener != null)
			mListener.micRepeat(this, SystemClock.elapsedRealtime() - mDownTime, count);
	}
}
