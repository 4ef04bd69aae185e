/*
 * Lets one Runnable instance run on several threads at once and be stopped as a whole. run records
 * the current thread in a shared list for the duration of runTask, and destroy sets a flag that is
 * never cleared and interrupts every thread still listed.
 */
package com.lanveto.chronicall.server;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DestructableRunnable implements Runnable, Destructable
{
	private AtomicBoolean destroyRequested = new AtomicBoolean(false);
	
	private LinkedList<Thread> runningThreads = new LinkedList<Thread>();
	
	@Override
	public void run()
	{
		synchronized(runningThreads)
		{
			runningThreads.add(Thread.currentThread());
		}
		
		try
		{
			runTask();
		}
		finally
		{
			synchronized(runningThreads)
			{
				runningThreads.remove(Thread.currentThread());
			}
		}
	}
	
	public abstract void runTask();
	
	/**
	 * Interrupts all currently running threads associated with this DestructableRunnable instance
	 */
	@Override
	public void destroy()
	{
		destroyRequested.set(true);
		
		synchronized(runningThreads)
		{
			for(Thread thread: runningThreads)
			{
				// interrupt only sets the interrupt status, so a runTask that never blocks
				// interruptibly stops only if it polls isDestroyRequested.
				if(thread != null) thread.interrupt();
			}
		}
	}
	
	protected boolean isDestroyRequested()
	{
		return destroyRequested.get();
	}
}
