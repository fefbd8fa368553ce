/*
 * Stand-in for the Mx framework's binder stub: the Binder side of IMxFramework.
 */
package com.symbol.mxmf;

import android.os.Binder;
import android.os.IBinder;

public abstract class MxFrameworkStub extends Binder implements IMxFramework {

    /** The binder's IMxFramework, or null when the binder is null or is none. */
    public static IMxFramework asInterface(IBinder binder) {
        // An AIDL-generated asInterface wraps a binder from another process in a proxy; this one
        // only casts, giving null for any other binder.
        return binder instanceof IMxFramework ? (IMxFramework) binder : null;
    }
}
