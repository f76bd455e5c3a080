/*
 * Keeps six texts of one programme-guide entry, each the text of the first descendant element with
 * that tag. A missing element reads as "", never null.
 */
package com.weldebex.dreambox.api.epg;

import com.weldebex.dreambox.api.Utils;

import org.w3c.dom.Element;

/**
 * One programme of the guide, its values kept as the text read.
 */
public class Event {
	private String date;
	private String time;
	private String duration;
	private String genre;
	private String description;
	private String details;

	/**
	 * EPG calls this once per event element; a second event without genre gets "" for it, as
	 * ParsersTest checks.
	 */
	public Event(Element element) {
		date = Utils.getValue(element, "date");
		time = Utils.getValue(element, "time");
		duration = Utils.getValue(element, "duration");
		genre = Utils.getValue(element, "genre");
		description = Utils.getValue(element, "description");
		details = Utils.getValue(element, "details");
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getDuration() {
		return duration;
	}

	public String getGenre() {
		return genre;
	}

	public String getDescription() {
		return description;
	}

	public String getDetails() {
		return details;
	}
}
