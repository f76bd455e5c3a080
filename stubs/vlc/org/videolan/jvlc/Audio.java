/*
 * Stand-in for VLC's Java binding (see JVLC): reads and sets a player's audio track.
 */
package org.videolan.jvlc;

public class Audio {

	public Audio(JVLC jvlc) {
	}

	public int getTrack(MediaPlayer mediaPlayer) {
		return mediaPlayer.track;
	}

	public void setTrack(MediaPlayer mediaPlayer, int track) {
		mediaPlayer.track = track;
		System.out.println("[VLC stand-in] audio track " + track);
	}
}
