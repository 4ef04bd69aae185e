/*
 * Deprecated facade that forwards folder and path questions to the current host from HostFactory
 * and reads the web server port from settings. It holds no state, so each getInstance call returns
 * a new instance, and setDocumentBase has no effect.
 */
package com.lanveto.chronicall.server;

import com.lanveto.chronicall.settings.Setting;
import com.lanveto.chronicall.settings.SettingsManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

@Deprecated
public class ServerInfo {
	
	@Deprecated
	private ServerInfo() {
	}
	
	public static ServerInfo getInstance() {
		return new ServerInfo();
	}
	
	/**
	 * The documentBase argument is ignored, so this behaves like getInstance().
	 */
	public static ServerInfo getInstance(String documentBase) {
		return new ServerInfo();
	}
	
	public boolean isInstantiated() {
		return true;
	}
	
	public String getDocumentBase() {
		return HostFactory.getHost().getWebappsRootPath();
	}
	
	public void setDocumentBase(String documentBase) {
	}
	
	public String getRootFolder() {
		return HostFactory.getHost().getWebappsRootPath();
	}

	public String getWebInfFolder() {
		return HostFactory.getHost().getWebInfPath();
	}
	
	public String getLibFolder() {
		return HostFactory.getHost().getWebInfLibPath();
	}

	public String getTomcatFolder() {
		return HostFactory.getHost().getWebserverPath();
	}
	
	public String getChronicallFolder() {
		return HostFactory.getHost().getChronicallPath();
	}
	
	public String getMySqlFolder() {
		return null;
	}

	/**
	 * Throws NumberFormatException when the stored port is not a decimal integer.
	 */
	public int getPort() {
		return Integer.parseInt(SettingsManager.getValue(Setting.WEBSERVER_PORT));
	}
	
	/**
	 * Builds the URL from the local host's address and the configured port, and falls back to
	 * localhost when that address cannot be resolved.
	 */
	public String getWebserverUrl2() {
		try
		{
		InetAddress addr = InetAddress.getLocalHost();
		String ipAddr = addr.getHostAddress();
		return "http://"+ipAddr+":"+getPort();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		
		return "http://localhost:"+getPort();
	}

	/**
	 * Returns null when the local host cannot be resolved.
	 */
	public String getLocalIPAddress()
	{
		try
		{
			InetAddress addr = InetAddress.getLocalHost();
			return addr.getHostAddress();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		return null;
	}

}
