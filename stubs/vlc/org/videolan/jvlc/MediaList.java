/*
 * Stand-in for VLC's Java binding (see JVLC): a list of media locations.
 */
package org.videolan.jvlc;

import java.util.ArrayList;
import java.util.List;

public class MediaList {
	final List<String> media = new ArrayList<String>();

	public MediaList(JVLC jvlc) {
	}

	public void addMedia(String mrl) {
		media.add(mrl);
		System.out.println("[VLC stand-in] media " + mrl);
	}
}
