package de.valbenix.radioapp.testing;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXException;

/**
 * Android's SAX parsers process namespaces by default, so handlers see local names; the JDK's,
 * which Robolectric tests get from SAXParserFactory.newInstance(), do not. Tests that parse
 * through the app's SAX handlers (which match on local names) install this factory to get
 * Android's behaviour.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {

    private static final String PROPERTY = "javax.xml.parsers.SAXParserFactory";

    private final SAXParserFactory delegate = SAXParserFactory.newDefaultInstance();

    public NamespaceAwareSAXParserFactory() {
        delegate.setNamespaceAware(true);
    }

    public static void install() {
        System.setProperty(PROPERTY, NamespaceAwareSAXParserFactory.class.getName());
    }

    public static void uninstall() {
        System.clearProperty(PROPERTY);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return delegate.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        delegate.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return delegate.getFeature(name);
    }
}
