package com.lanveto.chronicall.logging;

import java.util.HashMap;

/**
 * Keeps the running PBX monitors by system id.
 */
public class LoggingServlet
{
	private static final HashMap<Integer, PBXMonitor<?>> pbxMonitorMap = new HashMap<Integer, PBXMonitor<?>>();
	
	public static HashMap<Integer, PBXMonitor<?>> getPbxMonitorMap()
	{
		return pbxMonitorMap;
	}
}
