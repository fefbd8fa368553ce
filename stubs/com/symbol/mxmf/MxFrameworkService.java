/*
 * Stand-in for the Mx framework's MxFrameworkService, the host that the app registers with: a
 * binder that keeps each registration it receives and answers it with the registration itself.
 */
package com.symbol.mxmf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MxFrameworkService extends MxFrameworkStub {
    public final List<String> registrations = new ArrayList<>();

    @Override
    public String processXML(String request) {
        return processXmlRequest(request, null);
    }

    @Override
    public String processXmlRequest(String request, Map additionalInfo) {
        registrations.add(request);
        return request;
    }
}
