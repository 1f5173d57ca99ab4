/*
 * Registers one private BroadcastReceiver for screen-on and screen-off intents on the given
 * Context, and calls the matching method of the listener passed to requestScreenStateUpdate.
 * stopScreenStateUpdate unregisters that same receiver; Android throws IllegalArgumentException if
 * it is not registered.
 */
package com.pelmeria.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * 监听屏幕开关：把 ACTION_SCREEN_ON / ACTION_SCREEN_OFF 广播转给 ScreenStateListener。
 * Registering does not report the current state; only later broadcasts are passed on.
 */
public class ScreenObserver {
	private static final String TAG = "ScreenObserver";
	private Context mContext;
	private ScreenBroadcastReceiver mScreenReceiver = new ScreenBroadcastReceiver();
	private ScreenStateListener mScreenStateListener;

	public ScreenObserver(Context context) {
		mContext = context;
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "onReceive:" + action);
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// Calls the listener from the latest request; a second request replaces it and
				// registers the receiver again.
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mScreenStateListener.onScreenOff();
			}
		}
	}

	/**
	 * 开始监听屏幕状态
	 */
	public void requestScreenStateUpdate(ScreenStateListener listener) {
		mScreenStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// These two broadcasts reach only receivers registered in code, not ones declared in the
		// manifest.
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	/**
	 * 停止监听屏幕状态
	 */
	public void stopScreenStateUpdate() {
		mContext.unregisterReceiver(mScreenReceiver);
	}

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}
}
