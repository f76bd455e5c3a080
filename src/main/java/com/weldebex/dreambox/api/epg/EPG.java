package com.weldebex.dreambox.api.epg;

import com.weldebex.dreambox.api.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The programme guide of one service, its events in document order.
 */
public class EPG {
	private String serviceName;
	private List<Event> events;

	/**
	 * The stream is closed only after a successful parse.
	 */
	public EPG(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		Document doc = Utils.parse(is);
		serviceName = Utils.getValue(Utils.getElement(doc, "service", 0), "name");
		events = new ArrayList<Event>();
		NodeList rows = doc.getElementsByTagName("event");
		for (int i = 0; i < rows.getLength(); i++) {
			events.add(new Event((Element) rows.item(i)));
		}
	}

	public String getServiceName() {
		return serviceName;
	}

	public List<Event> getEvents() {
		return events;
	}
}
