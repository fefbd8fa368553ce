/*
 * Stand-in for ErrorBuilder of the maker's common library, which the app cannot have: builds the
 * characteristic-error reply, with its parm-error entries, on a ResultDocument.
 */
package com.symbol.common.result;

import com.symbol.common.xml.DsdDocument;
import com.symbol.common.xml.DsdXmlUtil;

import org.w3c.dom.Element;

import java.util.List;

public final class ErrorBuilder {

    private ErrorBuilder() {
    }

    /**
     * Puts a characteristic-error of the type and description in the place of the result's
     * characteristics of that type (at the end of the document when it has none) and returns it.
     */
    public static Element createErrorNode(ResultDocument result, String type, String desc) {
        Element error = result.document.createElement("characteristic-error");
        error.setAttribute("type", type);
        error.setAttribute("desc", desc);
        List<Element> failed = DsdXmlUtil.characteristics(result, type);
        if (failed.isEmpty()) {
            result.document.getDocumentElement().appendChild(error);
        } else {
            failed.get(0).getParentNode().replaceChild(error, failed.get(0));
            for (Element characteristic : failed.subList(1, failed.size())) {
                characteristic.getParentNode().removeChild(characteristic);
            }
        }
        return error;
    }

    /** Adds a parm-error to the error node and returns the whole reply as XML text. */
    public static String buildErrorMessage(Element error, String type, String name, String value, String desc) {
        Element parmError = error.getOwnerDocument().createElement("parm-error");
        parmError.setAttribute("name", name);
        parmError.setAttribute("value", value);
        parmError.setAttribute("desc", desc);
        error.appendChild(parmError);
        return DsdDocument.toXml(error.getOwnerDocument(), false);
    }
}
