package com.weldebex.dreambox.api.services;

import org.w3c.dom.Element;

/**
 * A provider and its services; read like a bouquet.
 */
public class Provider extends Bouquet {

	public Provider(Element element) {
		super(element);
	}
}
