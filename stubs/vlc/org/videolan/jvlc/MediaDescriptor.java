/*
 * Stand-in for VLC's Java binding (see JVLC): one media location and its player.
 */
package org.videolan.jvlc;

public class MediaDescriptor {
	private final MediaPlayer mediaPlayer = new MediaPlayer();

	public MediaDescriptor(JVLC jvlc, String mrl) {
		System.out.println("[VLC stand-in] descriptor " + mrl);
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
}
