/*
 * Parses a services XML document from a stream into a list of Bouquet objects, each of which
 * builds its own Service list. The parser is set up before use so that external entities and
 * external DTDs are not loaded. After construction the bouquet list can only be read.
 */
package com.weldebex.dreambox.api.services;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Services {
	private List<Bouquet> bouquets;
	
	public Services(InputStream is) throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs from the received XML.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputSource ins = new InputSource(is);
		// Setting the encoding on the InputSource makes the parser read the bytes as ASCII instead
		// of using the document's own declaration.
		ins.setEncoding("ASCII");
		
		Document doc = db.parse(ins);
		// The stream is closed here only after a successful parse; if parse throws, closing it is
		// left to the caller.
		is.close();
		
		// Get all the available bouquets.
		List<Bouquet> bouquets = new ArrayList<Bouquet>();
		
		NodeList rows = doc.getElementsByTagName("bouquet");
		for (int i = 0; i < rows.getLength(); i++) {
			bouquets.add(new Bouquet((Element) rows.item(i)));
		}
		
		List<Provider> providers = new ArrayList<Provider>();
		
		rows = doc.getElementsByTagName("provider");
		for (int i = 0; i < rows.getLength(); i++) {
			providers.add(new Provider((Element) rows.item(i)));
		}
		
		setBouquets(bouquets);
	}

	public List<Bouquet> getBouquets() {
		return bouquets;
	}

	private void setBouquets(List<Bouquet> bouquets) {
		this.bouquets = bouquets;
	}
	
}
