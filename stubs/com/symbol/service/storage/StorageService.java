/*
 * Stand-in for the device's storage service interface, which secure storage serves.
 */
package com.symbol.service.storage;

import android.os.RemoteException;

public interface StorageService {

    boolean isSdcardMounted() throws RemoteException;

    /** Formats the SD card; true if it was formatted. */
    boolean formatSdcard() throws RemoteException;
}
