/*
 * Stand-in for VLC's Java binding (see JVLC): keeps whether it plays; shows no picture.
 */
package org.videolan.jvlc;

public class MediaListPlayer {
	private MediaList mediaList;
	private boolean playing;

	public MediaListPlayer(JVLC jvlc) {
	}

	public void setMediaList(MediaList mediaList) {
		this.mediaList = mediaList;
	}

	public void play() {
		playing = mediaList != null && !mediaList.media.isEmpty();
		System.out.println("[VLC stand-in] " + (playing ? "playing " + mediaList.media : "nothing to play"));
	}

	public void stop() {
		playing = false;
		System.out.println("[VLC stand-in] stopped");
	}

	public boolean isPlaying() {
		return playing;
	}
}
