package start;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;

/**
 * Test host: on Android the default SAX parser (Expat) reports local names, the JVM's only when
 * made namespace-aware, and Expat's native library is not in Robolectric. Named in
 * META-INF/services so SAXParserFactory.newInstance() in the app's code parses as on a phone.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {

    /**
     * Namespace-aware from the start, so the JVM parser reports local names as Expat does, even
     * when the app's code never asks for it.
     */
    public AndroidSaxParserFactory() {
        setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        // Uses newDefaultInstance and not newInstance, because newInstance would find this class
        // again through META-INF/services and recurse.
        SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
        factory.setNamespaceAware(isNamespaceAware());
        factory.setValidating(isValidating());
        return factory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value) throws SAXNotRecognizedException {
        throw new SAXNotRecognizedException(name);
    }

    @Override
    public boolean getFeature(String name) throws SAXNotRecognizedException {
        throw new SAXNotRecognizedException(name);
    }
}
