/*
 * Enumerates four Linux package and word-size combinations, each tied to a string key. parse maps
 * a key back to its constant and returns null when nothing matches, including for null input.
 * getValidKeys lists the keys in declaration order.
 */
package com.lanveto.chronicall.server;

import java.util.LinkedList;

public enum LinuxSystemType
{
	RPM_32_BIT("linux_rpm_32"),
	RPM_64_BIT("linux_rpm_64"),
	DEBIAN_32_BIT("linux_deb_32"),
	DEBIAN_64_BIT("linux_deb_64");
	
	private String key;
	
	private LinuxSystemType(String key)
	{
		this.key = key;
	}
	
	public static LinuxSystemType parse(String s)
	{
		for(LinuxSystemType sysType: values())
		{
			if(sysType.getKey().equals(s)) return sysType;
		}
		
		return null;
	}
	
	public static LinkedList<String> getValidKeys()
	{
		LinkedList<String> validKeys = new LinkedList<String>();
		
		for(LinuxSystemType type: LinuxSystemType.values())
		{
			validKeys.add(type.getKey());
		}
		
		return validKeys;
	}
	
	public String getKey()
	{
		return key;
	}
}
