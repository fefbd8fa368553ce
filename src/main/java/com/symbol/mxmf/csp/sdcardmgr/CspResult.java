package com.symbol.mxmf.csp.sdcardmgr;

import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.symbol.common.result.ResultDocument;
import com.symbol.common.xml.DsdDocument;

import java.util.ArrayList;

/**
 * Base for characteristic handlers. execute returns one of the STATUS_* values, and getResult
 * returns resultMessage unless overridden. A handler answers SUCCESS, ERROR or ERROR_EXCEPTION.
 */
public class CspResult {
    /**
     * handleRequest compares execute results against these values. They are non-final, so
     * reassigning them changes how results are read.
     */
    public static int STATUS_OK = 0;
    public static int STATUS_ERROR = -1;
    public static int STATUS_PENDING = 1;
    /** What handleQuery and handleParameter answer; execute turns them into STATUS_* values. */
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int ERROR_EXCEPTION = 2;
    public ArrayList names = new ArrayList();
    public ArrayList values = new ArrayList();
    public String resultMessage = "ERR_SUCCESS";
    /** Upper-case names that handleParameter and handleQuery accept, in the order of their cases. */
    public ArrayList supportedParams = new ArrayList();
    public ArrayList supportedQueries = new ArrayList();


    /**
     * Execute function, called to handle a query parameter
     */
    public int execute(String query, DsdDocument DsdXML) throws PackageManager.NameNotFoundException, RemoteException {
        return toStatus(handleQuery(query, new ResultDocument(DsdXML)));
    }

    /**
     * Execute function, called to handle a parameter with a value
     */
    public int execute(String paramType, String paramValue, DsdDocument DsdXML) throws RemoteException {
        return toStatus(handleParameter(paramType, paramValue, new ResultDocument(DsdXML)));
    }

    private static int toStatus(int resultCode) {
        return resultCode == SUCCESS ? STATUS_OK : STATUS_ERROR;
    }

    /**
     * Answers a query: SUCCESS with the value in resultMessage, or an error with the error reply
     * built on paramNamespace. The default does nothing.
     */
    public int handleQuery(String query, ResultDocument paramNamespace)
            throws PackageManager.NameNotFoundException, RemoteException {
        return SUCCESS;
    }

    /**
     * Sets a parameter: SUCCESS, or an error with the error reply built on paramNamespace in
     * resultMessage. The default does nothing.
     */
    public int handleParameter(String paramType, String paramValue, ResultDocument paramNamespace)
            throws RemoteException {
        return SUCCESS;
    }

    /**
     * getResult function, called after execute call complete,
     * returns the result of the last execution
     */
    public String getResult() {
        return resultMessage;
    }

    public void setParamNames(String[] params) {
        for (String param : params) {
            supportedParams.add(param);
        }
    }

    public void setQueryNames(String[] queries) {
        for (String query : queries) {
            supportedQueries.add(query);
        }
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
