/*
 * Builds one bouquet from a DOM element: a decoded name, a raw reference, and a Service for every
 * service element beneath it, kept in document order.
 */
package com.weldebex.dreambox.api.services;

import com.weldebex.dreambox.api.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Bouquet {
	private String name;
	private String ref;
	
	private List<Service> services;

	public Bouquet(Element element) {
		setName(Utils.decode(Utils.getTextElement(element, "name", 0)));
		// Unlike the name, the reference is stored without Utils.decode.
		setReference(Utils.getTextElement(element, "reference", 0));
		
		List<Service> services = new ArrayList<Service>();
		
		// getElementsByTagName matches all descendants, not only direct children, so nested
		// service elements are included too.
		NodeList rows = element.getElementsByTagName("service");
		for (int i = 0; i < rows.getLength(); i++) {
			services.add(new Service((Element) rows.item(i)));
		}
		
		setServices(services);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getReference() {
		return ref;
	}
	
	private void setReference(String bref) {
		this.ref = bref;
	}
	
	public String toString() {
		return getName();
	}

	public List<Service> getServices() {
		return services;
	}

	private void setServices(List<Service> services) {
		this.services = services;
	}
}
