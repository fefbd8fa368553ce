/*
 * Stand-in for DsdXmlUtil of the maker's common library, which the app cannot have: reads and
 * changes provisioning documents (wap-provisioningdoc, characteristic, parm, parm-query) and
 * builds their replies. Names and types are matched ignoring case.
 */
package com.symbol.common.xml;

import com.symbol.common.result.ErrorBuilder;
import com.symbol.common.result.ResultDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

public final class DsdXmlUtil {

    private DsdXmlUtil() {
    }

    /** The type of each characteristic, in document order. */
    public static String[] getCharacteristicTypes(DsdDocument dsd) {
        List<String> types = new ArrayList<>();
        for (Element characteristic : elements(dsd.document.getDocumentElement(), "characteristic")) {
            types.add(characteristic.getAttribute("type"));
        }
        return types.toArray(new String[0]);
    }

    /** Each characteristic of the type as XML text of its own. */
    public static String[] getCharacteristics(DsdDocument dsd, String type) {
        List<String> texts = new ArrayList<>();
        for (Element characteristic : characteristics(dsd, type)) {
            texts.add(DsdDocument.toXml(characteristic, false));
        }
        return texts.toArray(new String[0]);
    }

    /** The value of the first parm of the name anywhere in the document, or null. */
    public static String getParm(DsdDocument dsd, String name) {
        for (Element parm : named(elements(dsd.document.getDocumentElement(), "parm"), name)) {
            return parm.getAttribute("value");
        }
        return null;
    }

    public static String[] getParmNames(DsdDocument dsd, String type) {
        return names(dsd, type, "parm");
    }

    /** The value of the first parm of the name in a characteristic of the type, or null. */
    public static String getParmValue(DsdDocument dsd, String type, String name) {
        for (Element characteristic : characteristics(dsd, type)) {
            for (Element parm : named(elements(characteristic, "parm"), name)) {
                return parm.getAttribute("value");
            }
        }
        return null;
    }

    /** Sets the value of each parm of the name in the characteristics of the type. */
    public static DsdDocument setParmValue(DsdDocument dsd, String type, String name, String value) {
        for (Element characteristic : characteristics(dsd, type)) {
            for (Element parm : named(elements(characteristic, "parm"), name)) {
                parm.setAttribute("value", value);
            }
        }
        return dsd;
    }

    public static String[] getQueryParms(DsdDocument dsd, String type) {
        return names(dsd, type, "parm-query");
    }

    /**
     * Answers each parm-query of names[i] with a parm of that name and values[i]. A query with
     * a null value stays unanswered.
     */
    public static String buildQueryResult(DsdDocument dsd, String[] names, String[] values) {
        for (int i = 0; i < names.length; i++) {
            if (values[i] == null) {
                continue;
            }
            for (Element query : named(elements(dsd.document.getDocumentElement(), "parm-query"), names[i])) {
                Element parm = dsd.document.createElement("parm");
                parm.setAttribute("name", query.getAttribute("name"));
                parm.setAttribute("value", values[i]);
                query.getParentNode().replaceChild(parm, query);
                break;
            }
        }
        return dsd.toString();
    }

    /** The version of the first characteristic of the type, or null if it gives none. */
    public static String getDsdVersion(DsdDocument dsd, String type) {
        for (Element characteristic : characteristics(dsd, type)) {
            return characteristic.hasAttribute("version") ? characteristic.getAttribute("version") : null;
        }
        return null;
    }

    public static DsdDocument setDsdVersion(DsdDocument dsd, String type, String version) {
        for (Element characteristic : characteristics(dsd, type)) {
            characteristic.setAttribute("version", version);
        }
        return dsd;
    }

    /** The request with its characteristic of the type answered by a characteristic-error. */
    public static DsdDocument buildErrorResponse(DsdDocument request, String type, String desc) {
        return buildErrorResult(request, type, desc, new String[0], new String[0], new String[0]);
    }

    /**
     * The request (a new document when it is null) with its characteristic of the type answered
     * by a characteristic-error that holds a parm-error for each name, value and description.
     */
    public static DsdDocument buildErrorResult(DsdDocument request, String type, String desc,
            String[] names, String[] values, String[] descs) {
        ResultDocument result = new ResultDocument(request != null ? request : new DsdDocument("<wap-provisioningdoc/>"));
        Element error = ErrorBuilder.createErrorNode(result, type, desc);
        for (int i = 0; i < names.length; i++) {
            ErrorBuilder.buildErrorMessage(error, type, names[i], values[i], descs[i]);
        }
        return result;
    }

    /** The characteristics of the type, in document order. */
    public static List<Element> characteristics(DsdDocument dsd, String type) {
        List<Element> found = new ArrayList<>();
        for (Element characteristic : elements(dsd.document.getDocumentElement(), "characteristic")) {
            if (characteristic.getAttribute("type").equalsIgnoreCase(type)) {
                found.add(characteristic);
            }
        }
        return found;
    }

    private static String[] names(DsdDocument dsd, String type, String tag) {
        List<String> names = new ArrayList<>();
        for (Element characteristic : characteristics(dsd, type)) {
            for (Element element : elements(characteristic, tag)) {
                names.add(element.getAttribute("name"));
            }
        }
        return names.toArray(new String[0]);
    }

    /** The elements below the root with the tag, in document order. */
    private static List<Element> elements(Element root, String tag) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = root.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            found.add((Element) nodes.item(i));
        }
        return found;
    }

    private static List<Element> named(List<Element> elements, String name) {
        List<Element> found = new ArrayList<>();
        for (Element element : elements) {
            if (element.getAttribute("name").equalsIgnoreCase(name)) {
                found.add(element);
            }
        }
        return found;
    }
}
