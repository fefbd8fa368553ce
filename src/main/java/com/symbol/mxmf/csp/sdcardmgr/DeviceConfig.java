package com.symbol.mxmf.csp.sdcardmgr;

import android.os.Build;

import java.io.File;

public class DeviceConfig {

    /**
     * This string array will contain the list of devices
     * which do not support removeable SDCards. 
     * All other devices are assumed to support removeable SD Cards
     */
    private String[] devicesWithoutRemoveableSDCards = new String[] {"MC40","MC18","TC8000","WT6000", "Placeholder"};

    /**
     * Checks for /system/etc/noRemoveableCard. 
     * The presence of this file indicates that the current device has no removeable SD card,
     * so it replaces the placeholder entry of the list.
     */
    DeviceConfig () {
        File f = new File("/system/etc/noRemoveableCard");
        if (f.exists())
        {
            // The last slot holds "Placeholder", which normally matches no device. When the marker
            // file exists it is overwritten with this device's name, so hasRemoveableSDCard
            // returns false for it.
            devicesWithoutRemoveableSDCards[devicesWithoutRemoveableSDCards.length-1] = android.os.Build.DEVICE;
        }
    }
    
    /**
     * Compares a device name with the devicesWithoutRemoveableSDCards array
     * 
     * @return True, if the device has a removeable SD card
     */
    public boolean hasRemoveableSDCard() {
        // The match is exact and case-sensitive against Build.DEVICE. Any device not listed is
        // reported as having a removeable card.
        for (String device: devicesWithoutRemoveableSDCards) {
            if (device.equals(Build.DEVICE)){
                return false;
            }
        }
        return true;
    }
}
