/*
 * Stand-in for DsdDocument of the maker's common library, which the app cannot have: a
 * provisioning document parsed from its text with org.w3c.dom and printed back.
 */
package com.symbol.common.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class DsdDocument {
    public final Document document;

    /** Throws IllegalArgumentException when the text is not well-formed XML. */
    public DsdDocument(String xml) {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IllegalArgumentException("Not an XML document: " + xml, e);
        }
    }

    public String toXml(boolean declaration) {
        return toXml(document, declaration);
    }

    /** The node and all it holds as XML text, with an XML declaration in front if asked. */
    public static String toXml(Node node, boolean declaration) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return toXml(false);
    }
}
