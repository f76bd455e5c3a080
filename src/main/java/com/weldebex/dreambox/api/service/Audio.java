package com.weldebex.dreambox.api.service;

import com.weldebex.dreambox.api.Utils;

import org.w3c.dom.Element;

/**
 * One audio track of the current service, read from a channel element.
 */
public class Audio {
	private String name;

	public Audio(Element element) {
		name = Utils.getValue(element, "name");
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return getName();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Audio && getName().equals(((Audio) obj).getName());
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}
}
