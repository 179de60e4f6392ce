package com.priberex;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public class M2 
{
	/**
	 * Asks the device to open url in its browser.
	 */
	public void openWapBrowser(MIDlet midlet, String url) throws ConnectionNotFoundException
	{
		midlet.platformRequest(url);
	}
}
