/*
 * Stand-in for ResultDocument of the maker's common library, which the app cannot have: a copy of
 * a request that a handler's reply is built on, so that the request itself stays as it is.
 */
package com.symbol.common.result;

import com.symbol.common.xml.DsdDocument;

public class ResultDocument extends DsdDocument {

    public ResultDocument(DsdDocument request) {
        super(request.toString());
    }
}
