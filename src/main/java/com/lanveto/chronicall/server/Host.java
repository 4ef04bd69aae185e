/*
 * Abstracts the host operating system. Its getters return file system paths, a hash string and a
 * null directory, and two methods send a ServiceInstruction to, or query the ServiceState of, a
 * named service. HostFactory picks the Linux or Windows implementation from os.name.
 */
package com.lanveto.chronicall.server;

public interface Host 
{
	public String getChronicallPath();
	public String getWebserverPath();
	
	public String getDatabasePath();
	
	public String getDataFolderPath();
	
	public String getWebappsRootPath();
	
	public String getImagesPath();
	
	public String getReports1Path();
	
	public String getResourcesPath();
	
	public String getWebInfPath();
	
	public String getWebInfLibPath();
	
	public String getLogPath();
	
	public String getHashString();
	
	public String getPSQLBinPath();
	
	public boolean instructService(ServiceInstruction instruction, String serviceName) throws Exception;
	
	public ServiceState queryService(String serviceName) throws Exception;
	
	public String getNullDirectory();
}
