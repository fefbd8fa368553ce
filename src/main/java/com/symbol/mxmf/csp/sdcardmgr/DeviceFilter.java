package com.symbol.mxmf.csp.sdcardmgr;

import android.os.Build;

import java.io.File;

public class DeviceFilter {
    /**
     * The last entry is a slot. It becomes the current device name when the marker file exists,
     * which makes isSupported false on this device.
     */
    private String[] unsupportedDevices = {"MC40", "MC18", "WT6000", "Placeholder"};
    
    DeviceFilter() {
        if ( new File("/system/etc/noRemoveableCard").exists() ) { unsupportedDevices[unsupportedDevices.length - 1] = Build.DEVICE;}
    }
    
    /**
     * Returns true if device includes SD card slot and
     *  IS supported by this CSP otherwise false 
     */
    public boolean isSupported() {
        boolean isSupported = true;
        
        for (String device : unsupportedDevices) {
            if (device.equals(Build.DEVICE)) { isSupported = false; break;}
        }
       
        
        return isSupported;
    }

}
