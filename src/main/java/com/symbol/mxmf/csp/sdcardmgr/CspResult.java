package com.symbol.mxmf.csp.sdcardmgr;

import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.symbol.common.xml.DsdDocument;

import java.util.ArrayList;

/**
 * Base for characteristic handlers. execute returns one of the STATUS_* values, and getResult
 * returns errorCode unless overridden.
 */
public class CspResult {
    /**
     * handleRequest compares execute results against these values. They are non-final, so
     * reassigning them changes how results are read.
     */
    public static int STATUS_OK = 0;
    public static int STATUS_ERROR = -1;
    public static int STATUS_PENDING = 1;
    public ArrayList names = new ArrayList();
    public ArrayList values = new ArrayList();
    public String errorCode = "ERR_SUCCESS";


    /**
     * Execute function, called to handle a query parameter
     */
    public int execute(String tranID, DsdDocument DsdXML) throws PackageManager.NameNotFoundException, RemoteException {
        // The default does nothing and reports 0, which is STATUS_OK.
        return 0;
    }

    /**
     * Execute function, called to handle a parameter with a value
     */
    public int execute(String tranID, String result, DsdDocument DsdXML) throws RemoteException {
        return 0;
    }

    /**
     * getResult function, called after execute call complete,
     * returns the result of the last execution
     */
    public String getResult() {
        return errorCode;
    }

    /**
     * Add tags to the name list
     */
    public void addNames(String[] tags) {
        // A null array throws NullPointerException.
        for (int i = 0; i < tags.length; i++) {
            names.add(tags[i]);
        }
    }

    /**
     * Add values to the value list
     */
    public void addValues(String[] vals) {
        for (int i = 0; i < vals.length; i++) {
            values.add(vals[i]);
        }
    }
}
