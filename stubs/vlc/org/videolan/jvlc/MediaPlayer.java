/*
 * Stand-in for VLC's Java binding (see JVLC): keeps the audio track it was given.
 */
package org.videolan.jvlc;

public class MediaPlayer {
	int track = -1;
}
