/*
 * Broadcast receiver that starts MxSdCardMgrCSPService for whatever intent it receives, without
 * checking the action, and the service's onStartCommand then binds the Mx framework to register.
 * Its static debug flag gates logging across the package.
 */
package com.symbol.mxmf.csp.sdcardmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts the SD card CSP service upon receiving a broadcast
 */
public class StartSdCardMgrCSPService extends BroadcastReceiver {
	
	final static private String TAG = "StartSdcardMgrCSPService";
	public static boolean debug = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (debug) Log.i(TAG, "Start MxSdCardMgrCSPService based on receiving this intent:" + intent);
		context.startService(new Intent(context, MxSdCardMgrCSPService.class));
	}
}
