package ir.syrelor.internet;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads an XML page into a DOM; element names are kept whole, prefix included ("media:content").
 */
public class XMLParser {

	public Document getDomElement(String xml) throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (SAXException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The text of the first element named name under item, or "" when there is none.
	 */
	public String getValue(Element item, String name) {
		NodeList nodes = item.getElementsByTagName(name);
		if (nodes.getLength() == 0)
			return "";
		return nodes.item(0).getTextContent();
	}
}
