/*
 * Contract for components that perform their setup when init is called.
 */
package com.lanveto.chronicall.server;

public interface Initializer 
{
	public void init();
}
