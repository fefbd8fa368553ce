/*
 * Stand-in for the Mx framework's binder interface: the framework hands a CSP its requests
 * through it, and a CSP sends the framework its registration.
 */
package com.symbol.mxmf;

import android.os.RemoteException;

import java.util.Map;

public interface IMxFramework {

    String processXML(String request);

    String processXmlRequest(String request, Map additionalInfo) throws RemoteException;
}
