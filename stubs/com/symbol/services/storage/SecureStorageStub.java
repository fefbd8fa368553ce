/*
 * Stand-in for the device's secure storage binder stub: the Binder side of ISecureStorage.
 */
package com.symbol.services.storage;

import android.os.Binder;
import android.os.IBinder;

public abstract class SecureStorageStub extends Binder implements ISecureStorage {

    /** The binder's ISecureStorage, or null when the binder is null or is none. */
    public static ISecureStorage asInterface(IBinder binder) {
        return binder instanceof ISecureStorage ? (ISecureStorage) binder : null;
    }
}
