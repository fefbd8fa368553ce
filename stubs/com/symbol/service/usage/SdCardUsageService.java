/*
 * Stand-in for the device's SD card usage service interface, which the add-on manager serves.
 */
package com.symbol.service.usage;

import android.os.RemoteException;

public interface SdCardUsageService {

    /** True while SD card usage is enabled. */
    boolean getSDcardUsageStatus() throws RemoteException;

    boolean enableSDcardUsage() throws RemoteException;

    boolean disableSDcardUsage() throws RemoteException;
}
