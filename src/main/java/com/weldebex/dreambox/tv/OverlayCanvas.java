/*
 * A heavyweight AWT canvas with a blue background and no drawing of its own.
 */
package com.weldebex.dreambox.tv;

import java.awt.Canvas;
import java.awt.Color;

public class OverlayCanvas extends Canvas {
	private static final long serialVersionUID = 362424556612196493L;

	public OverlayCanvas() {
		this.setBackground(Color.blue);
	}
}
