/*
 * Binder callback for the secure storage service. It stores the typed interface in the static
 * MxSdCardMgrCSPService.secureStorage on connect and sets it to null on disconnect.
 * waitForServices polls that field, and handleRequest passes it to SdCardMgrCharacteristic.
 */
package com.symbol.mxmf.csp.sdcardmgr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.symbol.services.storage.SecureStorageStub;

class SecureStorageConnection implements ServiceConnection {
	final MxSdCardMgrCSPService service;
	
	SecureStorageConnection(MxSdCardMgrCSPService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(ComponentName componentname, IBinder iBinderService) {
	    Log.d(MxSdCardMgrCSPService.TAG, "SecureStorage service connection established");
        MxSdCardMgrCSPService.secureStorage = SecureStorageStub.asInterface(iBinderService);
	}

	@Override
	public void onServiceDisconnected(ComponentName componentname) {
	    MxSdCardMgrCSPService.secureStorage = null;
	}
}
