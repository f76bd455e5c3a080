package com.weldebex.dreambox.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Helpers shared by the parsers.
 */
public class Utils {

	/**
	 * Turns a name the box sends percent-escaped (UTF-8) back into text.
	 */
	public static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * The text of the index-th descendant element called name, or "" where there is none.
	 */
	public static String getTextElement(Element element, String name, int index) {
		NodeList rows = element.getElementsByTagName(name);
		if (index >= rows.getLength()) {
			return "";
		}
		return rows.item(index).getTextContent();
	}

	/**
	 * The text of the first descendant element called name, or "" where there is none.
	 */
	public static String getValue(Element element, String name) {
		return getTextElement(element, name, 0);
	}

	public static Element getElement(Document doc, String name, int index) {
		return (Element) doc.getElementsByTagName(name).item(index);
	}

	/**
	 * Reads the whole stream as UTF-8 text. The stream is left open.
	 */
	public static StringBuffer getStringBuffer(InputStream is) throws IOException {
		StringBuffer sb = new StringBuffer();
		Reader in = new InputStreamReader(is, "UTF-8");
		char[] buf = new char[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			sb.append(buf, 0, n);
		}
		return sb;
	}

	/**
	 * Parses an XML answer of the box the way StreamInfo does, then closes the stream.
	 */
	public static Document parse(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs from the received XML.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		Document doc = dbf.newDocumentBuilder().parse(is);
		is.close();
		return doc;
	}
}
