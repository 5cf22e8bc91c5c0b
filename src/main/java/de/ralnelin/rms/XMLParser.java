/*
 * Fetches VAST ad XML through an RMSClient, parses it into a DOM Document and reads text out of
 * its elements. getXmlFromUrl filters out responses that carry no usable VAST, and getDomElement
 * turns the remaining string into a Document. getValue and getElementValue then pull the first
 * text of a named descendant. The fetch and parse steps answer null instead of throwing, so
 * callers check the result before going on.
 */
package de.ralnelin.rms;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {
    private static final String TAG = "XMLParser";

    private final RMSClient client;

    public XMLParser(RMSClient client) {
        this.client = client;
        // A null client is rejected at construction so later calls can use it without checks.
        if (this.client == null) {
            throw new NullPointerException("XMLParser depends on RMSClient");
        }
    }

    public String getXmlFromUrl(String url) {
        String xml = null;

        try {
            Log.d(TAG, url);
            xml = this.client.get(url);
            // The response is dropped when it equals an empty VAST 2.0 document (ignoring case),
            // is empty, or lacks either the XML declaration or a VAST tag; all four checks are
            // plain string tests with no parsing.
            if (xml.equalsIgnoreCase("<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"2.0\"></VAST>") || xml.equalsIgnoreCase("") || !xml.contains("<?xml") || !xml.contains("<VAST")) {
                xml = null;
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "getXmlFromUrl: ", e);
        } catch (IOException e) {
            Log.e(TAG, "getXmlFromUrl: ", e);
        } catch (Exception e) {
            // A null body from the client fails the first comparison and lands here as well, so
            // every exception path returns null.
            Log.e(TAG, "getXmlFromUrl: ", e);
        }

        return xml;
    }

    public Document getDomElement(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        try {
            // A null input string skips parsing and yields a null Document.
            if (xml != null) {
                DocumentBuilder db = dbf.newDocumentBuilder();
                // external entities are never resolved
                db.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(xml));
                doc = db.parse(is);
            }
        } catch (ParserConfigurationException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (DOMException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
            return null;
        }
        return doc;
    }

    public String getValue(Element item, String str) {
        // Searches all descendants of item in document order; when no element has the tag, item(0)
        // is null and the result is an empty string.
        NodeList n = item.getElementsByTagName(str);

        return this.getElementValue(n.item(0));
    }

    public final String getElementValue(Node elem) {
        // Only the first child's value is read: for <Duration>00:00:30</Duration> it is 00:00:30.
        // An element whose first child is another element gives an empty string, as does an
        // element with no children.
        if (elem != null && elem.hasChildNodes()) {
            return elem.getFirstChild().getNodeValue() == null ? "" : elem.getFirstChild().getNodeValue();
        }
        return "";
    }
}
