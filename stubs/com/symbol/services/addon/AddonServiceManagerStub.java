/*
 * Stand-in for the device's add-on manager binder stub: the Binder side of IAddonServiceManager.
 */
package com.symbol.services.addon;

import android.os.Binder;
import android.os.IBinder;

public abstract class AddonServiceManagerStub extends Binder implements IAddonServiceManager {

    /** The binder's IAddonServiceManager, or null when the binder is null or is none. */
    public static IAddonServiceManager asInterface(IBinder binder) {
        // An AIDL-generated asInterface wraps a binder from another process in a proxy; this one
        // only casts, giving null for any other binder.
        return binder instanceof IAddonServiceManager ? (IAddonServiceManager) binder : null;
    }
}
