/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves. It is a plain MIDP Canvas
 * that puts itself in full-screen mode, so that the game gets the whole screen and the soft keys
 * reach keyPressed. FishingGame calls only Canvas members, so it holds nothing else.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Only the full-screen constructor is kept here; Nokia's FullCanvas also declares key-code
 * constants such as KEY_SOFTKEY1, which this stub lacks.
 */
public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		this.setFullScreenMode(true);
	}
}
