/*
 * Holds one named channel and its reference, and builds lists of them from text that contains
 * script-style array assignments; both values go through Bouquet.removeQuotes on construction.
 */
package com.weldebex.dreambox.api.bouquet;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Channel {
	private String name;
	private String ref;
	
	public Channel(String name, String ref) {
		setName(Bouquet.removeQuotes(name));
		setRef(Bouquet.removeQuotes(ref));
	}
	
	/**
	 * Each array is read from just after its marker up to the next ");", split on commas and
	 * trimmed, and the entries are paired by position. For channels[2] = new Array("A", "B"); and
	 * channelRefs[2] = new Array("r1"); the result is A with r1, then B with "" because the refs
	 * ran out; surplus refs are dropped.
	 */
	public static List<Channel> setChannels(String body, int index) {
		List<Channel> channels = new ArrayList<Channel>();
		
		String cstr = "channels[" + index + "] = new Array(";
		String crstr = "channelRefs[" + index + "] = new Array(";
		int cindex = body.indexOf(cstr);
		int crindex = body.indexOf(crstr);
		
		StringTokenizer tok = new StringTokenizer(body.substring(cindex+cstr.length(), body.indexOf(");", cindex+cstr.length())), ",");
		StringTokenizer reftok = new StringTokenizer(body.substring(crindex+crstr.length(), body.indexOf(");", crindex+crstr.length())), ",");
		while (tok.hasMoreTokens()) {
			String token = tok.nextToken();
			String rtoken;
			if (reftok.hasMoreTokens()) { 
				rtoken = reftok.nextToken();
			}
			else {
				rtoken = "";
			}
			channels.add(new Channel(token.trim(), rtoken.trim()));
		}
				
		return channels;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getRef() {
		return ref;
	}
	
	public void setRef(String ref) {
		this.ref = ref;
	}
	
	public String toString() {
		return getName();
	}
}
