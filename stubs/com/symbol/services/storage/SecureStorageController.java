/*
 * Stand-in for the device's secure storage service: the device's external storage stands for the
 * SD card. It is mounted when Environment says so, and formatting it deletes all its folder holds.
 */
package com.symbol.services.storage;

import android.os.Environment;

import java.io.File;

public class SecureStorageController extends SecureStorageStub {

    @Override
    public boolean isSdcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override
    public boolean formatSdcard() {
        return deleteContents(Environment.getExternalStorageDirectory());
    }

    /** True if the folder could be listed and all it held is deleted. */
    private static boolean deleteContents(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return false;
        }
        boolean deleted = true;
        for (File file : files) {
            if (file.isDirectory()) {
                deleted &= deleteContents(file);
            }
            deleted &= file.delete();
        }
        return deleted;
    }
}
