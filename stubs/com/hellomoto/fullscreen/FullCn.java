/*
 * Stand-in for the phone maker's full-screen canvas class, which no registry serves: a Canvas
 * that covers the whole screen from the start. GameCanvas reaches only Canvas members through it.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas
{
	protected FullCn()
	{
		setFullScreenMode(true);
	}
}
