/*
 * Binder callback for the add-on manager service: on connect it stores the typed interface in the
 * static MxSdCardMgrCSPService.addonManager, and on disconnect sets it back to null, the field
 * that waitForServices polls and unbindAddonServices checks.
 */
package com.symbol.mxmf.csp.sdcardmgr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.symbol.services.addon.AddonServiceManagerStub;

class AddonManagerConnection implements ServiceConnection {
    final MxSdCardMgrCSPService service;
    
    AddonManagerConnection(MxSdCardMgrCSPService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder iBinderService) {
        MxSdCardMgrCSPService.addonManager = AddonServiceManagerStub.asInterface(iBinderService);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname) {
        MxSdCardMgrCSPService.addonManager = null;
    }
    
}
