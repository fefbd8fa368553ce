/*
 * Binder object the Mx framework calls to run an SdCardMgr request. Both entry points parse the
 * request XML and, when a check fails, answer with an error document built by DsdXmlUtil.
 * Otherwise they pass the raw XML to the service's handleRequest and set DSD version 4.4 on the
 * result. processXmlRequest checks the caller and the version itself, then delegates to
 * processXML, which repeats those checks after an API level gate.
 */
package com.symbol.mxmf.csp.sdcardmgr;

import android.os.Build;
import android.util.Log;

import com.symbol.common.xml.DsdDocument;
import com.symbol.common.xml.DsdXmlUtil;
import com.symbol.mxmf.MxFrameworkStub;

import java.util.Map;

class FrameworkCallback extends MxFrameworkStub {
	final MxSdCardMgrCSPService service;
	
	FrameworkCallback(MxSdCardMgrCSPService service) {
		this.service = service;
	}
	
	@Override
	public String processXML(String request) {
		if (StartSdCardMgrCSPService.debug) {
			Log.i(MxSdCardMgrCSPService.TAG, "processXML: received Mx framework request: sRequest=" + request);
		}
		String response = "";
		DsdDocument requestDsd = new DsdDocument(request);
		
		// Devices below API 19 (KitKat) get an unsupported error, and the version and caller
		// checks are not run.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			final String errorMsg = "SdCardMgr Characteristic is unsupported";
			response = DsdXmlUtil.buildErrorResponse(requestDsd, "SdCardMgr", errorMsg).toString();
		} else {
            //Check if DSD version within current supported range
            if(!service.isDsdVersionSupported(requestDsd)){
                final String errorMsg = "The DSD version is higher than current supported DSD 4.4";
                response = DsdXmlUtil.buildErrorResponse(requestDsd, "SdCardMgr", errorMsg).toString();
                
            } else if (!service.isCallerAuthorized()) {
                final String errorMsg = "Caller is Unauthorized";
                response = DsdXmlUtil.buildErrorResponse(requestDsd, "SdCardMgr", errorMsg).toString();
			} else {
	            // handleRequest binds the add-on and storage services, waits up to about 3 seconds
	            // for them, and returns either a result or an error document.
	            final String rstStr = service.handleRequest(request);
	            //Outgoing rst xml always carries the supported DSD version 4.4
	            DsdDocument rsltDsd = new DsdDocument(rstStr);
	            response = DsdXmlUtil.setDsdVersion(rsltDsd, "SdCardMgr", "4.4").toString();
	            if (StartSdCardMgrCSPService.debug) {
	                Log.i(MxSdCardMgrCSPService.TAG, "result from process xml ::" + response);
	            }	            
			}
		}
	    return response;
	}

	@Override
	public String processXmlRequest(String req, Map additionalInfo) {
		if (StartSdCardMgrCSPService.debug) {
			Log.i(MxSdCardMgrCSPService.TAG, "processXmlRequest: received Mx framework request: Request=" + req);
			Log.d(MxSdCardMgrCSPService.TAG, "processXmlRequest: " + additionalInfo);
		}
		String strReturnValue = "";
		DsdDocument requestDsd = new DsdDocument(req);
		if (!service.isCallerAuthorized()) {
            final String errorMsg = "Caller is Unauthorized";
            strReturnValue = DsdXmlUtil.buildErrorResponse(requestDsd, "SdCardMgr", errorMsg).toString();
		} else if(!service.isDsdVersionSupported(requestDsd)){
            final String errorMsg = "The DSD version is higher than current supported DSD 4.4";
            strReturnValue = DsdXmlUtil.buildErrorResponse(requestDsd, "SdCardMgr", errorMsg).toString();		    
		} else {
			// Reuses processXML for the work, so the version is set there and again here;
			// additionalInfo is only logged.
			String returnValueFromRequest = processXML(req);
			//Outgoing rst xml always carries the supported DSD version 4.4
            DsdDocument rsltDsd = new DsdDocument(returnValueFromRequest);
			strReturnValue = DsdXmlUtil.setDsdVersion(rsltDsd, "SdCardMgr", "4.4").toString();
			if (StartSdCardMgrCSPService.debug) {
				Log.i(MxSdCardMgrCSPService.TAG, "result from process xml ::" + strReturnValue);
			}
		}
		return strReturnValue;
	}
}
