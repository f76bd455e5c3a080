/*
 * Stand-in for VLC's Java binding, which no package registry serves. It plays nothing, decodes
 * nothing and makes no network call: it keeps what it is told and prints it.
 */
package org.videolan.jvlc;

import java.awt.Canvas;
import java.util.Arrays;

public class JVLC {
	public JVLC(String[] args) {
		System.out.println("[VLC stand-in] options " + Arrays.toString(args));
	}

	public void setVideoOutput(Canvas canvas) {
		System.out.println("[VLC stand-in] video output " + canvas.getClass().getSimpleName());
	}
}
