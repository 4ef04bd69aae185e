package com.lanveto.chronicall.logging;

import com.lanveto.chronicall.server.DestructableThread;

/**
 * A thread that monitors one PBX. T is the type of the data it reads from the PBX.
 */
public class PBXMonitor<T> extends DestructableThread
{
	public PBXMonitor(String name)
	{
		super(name);
	}
	
	/**
	 * Ends the monitor
	 */
	public void signalStop()
	{
		destroy();
	}
}
