package com.lanveto.chronicall.server;

/**
 * Used to generate Host implementations for the current operating system at runtime
 */
public class HostFactory 
{
	public static Host host = null;
	
	/**
	 * Returns the existing host, or creates one for the current operating system using the given path
	 */
	public static Host getHost(String chronicallPath)
	{
		if(host == null)
		{
			String osName = System.getProperty("os.name");
			
			if(osName.contains("Linux"))
			{
				host = new UbuntuHost(chronicallPath);
			}
			else
			{
				host = new WindowsHost(chronicallPath);
			}
		}
		
		return host;
	}
	
	public static Host getHost()
	{
		if(host == null)
		{
			String osName = System.getProperty("os.name");
			
			if(osName.contains("Linux"))
			{
				host = new UbuntuHost();
			}
			else
			{
				host = new WindowsHost();
			}
		}
		
		return host;
	}
	
	public static String getInfoHashString(String drive, int code)
	{
		String osName = System.getProperty("os.name");
		
		if(osName.contains("Linux"))
		{
			return UbuntuHost.getHashString(drive, code);
		}
		else
		{
			return WindowsHost.getHashString(drive, code);
		}
	}
	
	public static boolean instructService(ServiceInstruction instruction, String serviceName)
	{
		String osName = System.getProperty("os.name");
		
		try
		{
			if(osName.contains("Linux"))
			{
				return UbuntuHost.instructServiceStatic(instruction, serviceName);
			}
			else
			{
				return WindowsHost.instructServiceStatic(instruction, serviceName);
			}
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Checks the service's state up to 5 times, starting it and waiting a few seconds
	 * whenever it is not running, until it can verify the service as running
	 */
	public static boolean verifiyServiceIsStarted(String serviceName)
	{
		for(int i = 0; i < 5; i++)
		{
			try 
			{
				ServiceState res = getHost().queryService(serviceName);
				System.out.println("Verifying that " + serviceName + " service is started. Result: " + res + ". Attempt " + (i + 1) + " of 5");
				
				if(res == ServiceState.RUNNING)
				{
					return true;
				}
				else
				{
					System.out.println("\tNot started. Starting the service...");
					getHost().instructService(ServiceInstruction.START, serviceName);
					//wait a few seconds
					Thread.sleep(5000l);
				}
			}
			catch(Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return false;
	}
}
