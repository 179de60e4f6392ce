/*
 * Entry point the device starts. It records itself as the shared instance when constructed and
 * stops the engine loop on destroy.
 */
package com.priberex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The class the device starts: it shows the engine.
 */
public class Midlet extends MIDlet 
{
	private static Midlet instance;
	public Engine engine;
	
	public Midlet()
	{
		instance = this;
	}
	
	public static Midlet getInstance()
	{
		return instance;
	}
	
	protected void startApp()
	{
		// startApp can run again after a pause, so the engine and its thread are built once and
		// only shown again.
		if(engine==null)
		{
			engine = new Engine(this);
		}
		Display.getDisplay(this).setCurrent(engine);
	}
	
	protected void pauseApp()
	{
	}
	
	public void destroyApp(boolean unconditional)
	{
		engine.stop();
		notifyDestroyed();
	}
}
