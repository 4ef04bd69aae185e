/*
 * Contract for objects that can be asked to shut down through destroy.
 */
package com.lanveto.chronicall.server;

public interface Destructable 
{
	public void destroy();
}
