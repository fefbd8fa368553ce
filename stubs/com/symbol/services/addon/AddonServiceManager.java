/*
 * Stand-in for the device's add-on manager service: it keeps whether SD card usage is enabled
 * (enabled at first) and switches it.
 */
package com.symbol.services.addon;

public class AddonServiceManager extends AddonServiceManagerStub {
    private boolean sdCardUsage = true;

    @Override
    public boolean getSDcardUsageStatus() {
        return sdCardUsage;
    }

    @Override
    public boolean enableSDcardUsage() {
        sdCardUsage = true;
        return true;
    }

    @Override
    public boolean disableSDcardUsage() {
        sdCardUsage = false;
        return true;
    }
}
