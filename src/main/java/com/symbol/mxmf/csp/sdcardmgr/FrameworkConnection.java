/*
 * Registers this CSP with the Mx framework once the framework service binds. On connect it takes
 * the registration XML read in onCreate and sets its CspMgr ETV parameter to the decoded hexKey.
 * It sends that through processXmlRequest, then unbinds and stops the hosting service, so a start
 * command leads to one registration round followed by the service ending.
 */
package com.symbol.mxmf.csp.sdcardmgr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.symbol.common.codec.KeyDecoder;
import com.symbol.common.xml.DsdDocument;
import com.symbol.common.xml.DsdXmlUtil;
import com.symbol.mxmf.MxFrameworkStub;

class FrameworkConnection implements ServiceConnection {
	final MxSdCardMgrCSPService service;
	
	FrameworkConnection(MxSdCardMgrCSPService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
		this.service.frameworkService = MxFrameworkStub.asInterface(binder);
		if (this.service.frameworkService != null) {
			if (StartSdCardMgrCSPService.debug) {
				Log.d(MxSdCardMgrCSPService.TAG, "onServiceConnected: Mx framework service is connected");
			}
		}
		String returnValueFromFramework = null;
		// A RemoteException leaves the response null, and the unbind and stopSelf below still run.
		try {
            String requestXml = DsdXmlUtil.setParmValue(new DsdDocument(this.service.registerXml), "CspMgr", "ETV", new KeyDecoder().decode(MxSdCardMgrCSPService.hexKey)).toString();
            returnValueFromFramework = this.service.frameworkService.processXmlRequest(requestXml,null);
		} catch (RemoteException re) {
            // do nothing
		}
        if (StartSdCardMgrCSPService.debug) {
            Log.d(MxSdCardMgrCSPService.TAG, "onServiceConnected: received Mx framework response: returnValueFromFramework=" + returnValueFromFramework);
        }
		
		//Unbind application from service
        this.service.unbindService(this.service.frameworkConnection);
        if (StartSdCardMgrCSPService.debug) {Log.d(MxSdCardMgrCSPService.TAG, "onServiceConnected: unbindService");}
        
        //Close service
        this.service.stopSelf();
        if (StartSdCardMgrCSPService.debug) {Log.d(MxSdCardMgrCSPService.TAG, "onServiceConnected: stopSelf");}

	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		this.service.frameworkService = null;
		if (StartSdCardMgrCSPService.debug) {
			Log.d(MxSdCardMgrCSPService.TAG, "onServiceDisconnected");
		}
	}
}
