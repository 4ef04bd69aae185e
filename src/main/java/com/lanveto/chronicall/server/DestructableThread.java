/*
 * A named thread whose destroy sets a flag that is never cleared, readable by subclasses through
 * isDestructionRequested, and then interrupts the thread.
 */
package com.lanveto.chronicall.server;

import java.util.concurrent.atomic.AtomicBoolean;

public class DestructableThread extends Thread implements Destructable
{
	private AtomicBoolean destroyRequested = new AtomicBoolean(false);
	
	public DestructableThread(String name)
	{
		setName(name);
	}
	
	@Override
	public void destroy()
	{
		destroyRequested.set(true);
		interrupt();
	}
	
	protected boolean isDestructionRequested()
	{
		return destroyRequested.get();
	}
}
