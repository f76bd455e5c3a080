/*
 * Holds one service read from a DOM element; every field is set once in the constructor and the
 * setters are private, so an instance is not changed after construction.
 */
package com.weldebex.dreambox.api.services;

import com.weldebex.dreambox.api.Utils;

import org.w3c.dom.Element;

public class Service {
	private String name;
	private String reference;
	private String provider;
	private String orbital_position;

	public Service(Element element) {
		// Only the name goes through Utils.decode; reference, provider and orbital position are
		// stored as Utils.getTextElement returns them, each from index 0 of its tag.
		setName(Utils.decode(Utils.getTextElement(element, "name", 0)));
		setReference(Utils.getTextElement(element, "reference", 0));
		setProvider(Utils.getTextElement(element, "provider", 0));
		setOrbital_position(Utils.getTextElement(element, "orbital_position", 0));
	}

	public String getName() {
		return name;
	}
	
	private void setName(String name) {
		this.name = name;
	}
	
	public String getReference() {
		return reference;
	}
	
	private void setReference(String reference) {
		this.reference = reference;
	}
	
	public String getProvider() {
		return provider;
	}
	
	private void setProvider(String provider) {
		this.provider = provider;
	}
	
	public String getOrbital_position() {
		return orbital_position;
	}
	
	private void setOrbital_position(String orbital_position) {
		this.orbital_position = orbital_position;
	}
	
	public String toString() {
		return getName();
	}
}
