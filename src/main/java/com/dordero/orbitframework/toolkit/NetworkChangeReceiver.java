/*
 * Broadcast receiver that passes each connectivity-change broadcast to a single listener as the
 * network type string from NetworkTool.
 */
package com.dordero.orbitframework.toolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

/**
 * 前台网络广播
 */
public class NetworkChangeReceiver extends  BroadcastReceiver {

	/**
	 * Holds only one listener; setListener replaces any earlier one.
	 */
	protected OnNetChange mListener;


	public void setListener(OnNetChange listener){
		this.mListener = listener;
	}

	public interface  OnNetChange{
		 public void onNetChange(String netState);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

			// Broadcasts with other actions are ignored.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				final String netWorkState = NetworkTool.getNetworkType(context);
				if (mListener!=null) {
					Log.w("network", "监听器不为空");
					mListener.onNetChange(netWorkState);
				}else {
					Log.w("network", "监听器为空");
				}
			}
	}

}
