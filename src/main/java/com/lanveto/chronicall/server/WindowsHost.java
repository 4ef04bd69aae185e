/*
 * Resolves the Windows install folder and hands out fixed sub-paths under it, controls Windows
 * services through sc.exe and a generated restart batch file, and builds a hardware identity
 * string from a generated VBScript. The no-argument constructor finds the folder once and stores
 * it; the path getters and getHashString read that stored folder. The service methods are static,
 * and the instance methods only forward to them. Restart depends on validateBatFile, which locates
 * the batch file through HostFactory's current host rather than through this instance.
 */
package com.lanveto.chronicall.server;

import com.lanveto.chronicall.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Map;

public class WindowsHost implements Host {
	
	/**
	 * Platform identifier returned by getKey.
	 */
	private static final String key = "windows";
	
	private String chronicallPath;
	
	public WindowsHost(String chronicallPath) {
		this.chronicallPath = chronicallPath;
	}

	public WindowsHost() {
		chronicallPath = establishChronicallPath();
	}

	/**
	 * Tries, in order, the "path" value from the registry query, two fixed Program Files folders,
	 * and the parent of catalina.base, and throws an Error once all of them fail. The
	 * catalina.base parent is not checked for existence, and getAbsolutePath keeps the "..", so
	 * "D:/app/tomcat" becomes "D:\app\tomcat\.." rather than "D:\app".
	 */
	private static String establishChronicallPath() {
		String path = null;
		Map<String, String> reg = RegistryAccess.queryChronicallRegistry();
		if(reg != null && reg.containsKey("path")) {
			path = reg.get("path");
		}
		if(path == null) {
			//try checking program files
			path = "C:/Program Files/Xima Software/Chronicall";
			if(!new File(path).exists()) {
				//try checking program files (x86)
				path = "C:/Program Files (x86)/Xima Software/Chronicall";
				if(!new File(path).exists()) {
					//try checking catalina.base
					String catalinaBase = System.getProperty("catalina.base");
					if(catalinaBase != null) {
						path = new File(catalinaBase + "/../").getAbsolutePath();
					} else {
						//give up.
						throw new Error("Cannot determine location of Chronicall");
					}
				}
			}
		}
		
		return path;
	}

	@Override
	public String getChronicallPath() {
		return chronicallPath;
	}

	@Override
	public String getWebserverPath() {
		return chronicallPath + "/tomcat";
	}

	@Override
	public String getDatabasePath() {
		return chronicallPath + "/postgres";
	}
	
	@Override
	public String getDataFolderPath() {
		return chronicallPath + "/postgres/data";
	}

	@Override
	public String getWebappsRootPath() {
		return chronicallPath + "/tomcat/webapps/ROOT";
	}

	@Override
	public String getImagesPath() {
		return chronicallPath + "/tomcat/webapps/ROOT/images";
	}

	@Override
    public String getReports1Path() {
		return chronicallPath + "/tomcat/webapps/ROOT/reports";
	}
	
	@Override
    public String getResourcesPath() {
		return chronicallPath + "/tomcat/webapps/ROOT/resources";
	}
	
	@Override
	public String getWebInfPath() {
		
		return chronicallPath + "/tomcat/webapps/ROOT/WEB-INF";
	}

	@Override
	public String getWebInfLibPath() {
		return chronicallPath + "/tomcat/webapps/ROOT/WEB-INF/lib";
	}

	@Override
	public String getLogPath() {
		return confirmPath(chronicallPath + "/logs");
	}

	/**
	 * Creates any missing directories, but returns the path whether or not mkdirs succeeded.
	 */
	private String confirmPath(String path) {
		File file = new File(path);
		if(!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	/**
	 * This is the Windows-hosted system info class, the info is collected by running a generated VBScript,
	 * and is used as identifying information for a hardware profile.
	 */
	public static class SystemInfo {
		private String hardDiskSerial, cpuId, productId;
		public String getCpuId() { return cpuId; }
		public String getHardDiskSerial() { return hardDiskSerial; }
		public String getProductId() { return productId; }
		/**
		 * The script goes to sysinfo.vbs in the install folder only when that file already exists;
		 * otherwise it is written to the working directory. Only the first character of the path
		 * is used as the drive letter, so "C:/x" queries drive "C".
		 */
		public SystemInfo(String chronicallPath) {
			File file = new File(chronicallPath, "sysinfo.vbs");
			try {
				String drive = chronicallPath.substring(0, 1);
				if(!file.exists()) {
					file = new File("sysinfo.vbs");
				}
				FileWriter fw = new FileWriter(file);
				StringBuilder sb = new StringBuilder();
				sb.append("Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\n");
				sb.append("Set colDrives = objFSO.Drives\n");
				sb.append("Set objDrive = colDrives.item(\"" + drive + "\")\n");
				sb.append("Wscript.Echo \"hd_serial=\" & objDrive.SerialNumber\n");
				sb.append("Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n");
				sb.append("Set colItems = objWMIService.ExecQuery _ \n");
				sb.append("   (\"Select ProcessorId from Win32_Processor\") \n");
				sb.append("For Each objItem in colItems \n");
				sb.append("    Wscript.Echo \"cpu_id=\" & objItem.ProcessorId \n");
				sb.append("Next \n");
				sb.append("Const HKLM = &h80000002\n");
				sb.append("Set objCtx = CreateObject(\"WbemScripting.SWbemNamedValueSet\")\n");
				// Asks WMI for the 64-bit registry view, so a 32-bit JVM still reads the 64-bit
				// ProductId value.
				sb.append("objCtx.Add \"__ProviderArchitecture\", 64\n");
				sb.append("Set objLocator = CreateObject(\"Wbemscripting.SWbemLocator\")\n");
				sb.append("Set objServices = objLocator.ConnectServer(\"\",\"root\\default\",\"\",\"\",,,,objCtx)\n");
				sb.append("Set objStdRegProv = objServices.Get(\"StdRegProv\") \n");
				sb.append("Set Inparams = objStdRegProv.Methods_(\"GetStringValue\").Inparameters\n");
				sb.append("Inparams.Hdefkey = HKLM\n");
				sb.append("Inparams.Ssubkeyname = \"Software\\Microsoft\\Windows NT\\CurrentVersion\"\n");
				sb.append("Inparams.Svaluename = \"ProductId\"\n");
				sb.append("set Outparams = objStdRegProv.ExecMethod_(\"GetStringValue\", Inparams,,objCtx)\n");
				sb.append("WScript.Echo \"product_id=\" & Outparams.SValue\n");
				fw.write(sb.toString());
				fw.close();
				Process p = Runtime.getRuntime().exec("cscript //NoLogo \"" + file.getPath() + "\"");
				BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				StringBuilder outputSb = new StringBuilder();
				String line;
				while ((line = input.readLine()) != null) {
					outputSb.append(line);
					outputSb.append("\r\n");
					// Splits at the first '=' only, so values that contain '=' stay whole. A line
					// with no '=' yields a one-element array whose key matches none of the names,
					// so ar[1] is never read for it.
					String[] ar = line.split("\\=", 2);
					if("hd_serial".equals(ar[0])) {
						hardDiskSerial = ar[1];
					} else if("cpu_id".equals(ar[0])) {
						if(cpuId == null) {
							cpuId = ar[1];
						} else {
							//here we always try to take the lowest CPUID..., its just something that is deterministic, we don't always know 
							//the order in which these entries will appear to us.  Thusly we always pick the lowest one.
							cpuId = (cpuId.compareTo(ar[1]) < 0 ? cpuId : ar[1]);
						}
					}
					if("product_id".equals(ar[0])) {
						productId = ar[1];
					}
				}
				input.close();
				// Output is printed only when all three values are missing; a partial result is
				// kept without any message.
				if(hardDiskSerial == null && cpuId == null && productId == null) {
					System.err.println("There was an error retrieving the system info:");
					System.err.println(outputSb);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The script is removed even after a failure, and deletion falls back to exit time
				// if the file is still locked.
				boolean b = file.delete();
				if(!b) {
					file.deleteOnExit();
				}
			}
		}
	}

	@Override
	public String getHashString() {
		return getHashString(chronicallPath, 1337);
	}

	/**
	 * Despite the parameter name, this takes the full install path, because SystemInfo takes the
	 * drive letter itself. Only code 1337 produces a string, and any other code returns null. The
	 * order is CPU id, product id, disk serial; a missing value is appended as the text "null".
	 */
	public static String getHashString(String drive, int code) {
		if(code == 1337) {
			//need to collect three pieces of information from the windows system.
			StringBuilder infoHash = new StringBuilder();
			SystemInfo si = new SystemInfo(drive);
			infoHash.append(si.getCpuId());
			infoHash.append(si.getProductId());
			infoHash.append(si.getHardDiskSerial());
			return infoHash.toString();
		}
		return null;
	}
	
	@Override
	public boolean instructService(ServiceInstruction instruction, String serviceName) throws Exception {
		return instructServiceStatic(instruction, serviceName);
	}

	/**
	 * Manual check that prints the state sc reports for the main service.
	 */
	public static void main(String[] args) throws Exception {
		WindowsHost wh = new WindowsHost();
		System.out.println("Status: " + wh.queryService("Chronicall"));
	}
	/**
	 * Any unparsable input, including null, yields 0, which queryService maps to UNKNOWN.
	 */
	public static int getSafeInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch(Exception e) {
		}
		return 0;
	}
	@Override
	public ServiceState queryService(String serviceName) throws Exception {
		String[] command = new String[]{"sc", "query", serviceName};
		ProcessBuilder pb = new ProcessBuilder(command);
		pb.redirectErrorStream(true);
		Process process = pb.start();
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		while((line = br.readLine()) != null) {
			sb.append(line);
			sb.append("\r\n");
		}
		br.close();
		
		process.waitFor();
		
		// The state code is read as the single character 21 places after "STATE", matching sc's
		// fixed layout "STATE              : 4  RUNNING", which yields 4. The bounds check keeps
		// substring inside the buffer when the output is short or has no STATE line.
		int index = sb.indexOf("STATE");
		if(index < 0 || index + 22 > sb.length()) {
			//no state reported, e.g. the service does not exist
			return ServiceState.UNKNOWN;
		}
		index += 21;
		String result = sb.substring(index, index + 1);
		int state = getSafeInt(result);
		
		switch(state) {
		case 1 : //SERVICE_STOPPED
			return ServiceState.STOPPED;
		case 4 : //SERVICE_RUNNING
			return ServiceState.RUNNING;
		}
		return ServiceState.UNKNOWN;
	}
	
	/**
	 * START and STOP block until sc.exe exits and succeed on exit code 0. RESTART starts the batch
	 * file on a daemon thread and returns true at once, before the service is stopped or started,
	 * so the caller learns nothing about the outcome.
	 */
	public static boolean instructServiceStatic(ServiceInstruction instruction, String serviceName) throws Exception {
		System.out.println("Instructing Service: " + instruction + ": " + serviceName);

		Process proc = null;
		
		switch(instruction) {
		case START :
			proc = new ProcessBuilder("sc.exe", "start", serviceName).start();
			break;
		case STOP :
			proc = new ProcessBuilder("sc.exe", "stop", serviceName).start();
			break;
		case RESTART :
			// The name is substituted for %1% inside the batch file, so any character that cmd
			// treats as special (quote, &, |, <, >, ^, %, !, CR, LF) is refused before it reaches
			// the script.
			if(serviceName == null || !isBatchArgument(serviceName)) {
				throw new Exception("Unsupported service name for restart: " + serviceName);
			}
			String filename = validateBatFile();
			if(filename != null) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						try {
							// "10" is the ping count, which gives roughly a nine-second gap
							// between sc stop and sc start.
							String[] command = new String[]{filename, serviceName, "10"};
							ProcessBuilder pb = new ProcessBuilder(command);
							pb.redirectErrorStream(true);
							Process process = pb.start();
							
							process.waitFor();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				Thread t = new Thread(r);
				t.setName("Restart " + serviceName + " Thread");
				// A daemon thread does not keep the JVM alive, so a restart that is still waiting
				// can be cut off if the JVM exits.
				t.setDaemon(true);
				t.start();
				return true;
			} else {
				System.err.println("The restart bat file was not created for some reason...");
				return false;
			}
		default :
			throw new Error("Unhandled ServiceInstruction: " + instruction);
		}
		
		System.out.println(Tools.getProcessOutput(proc));
		
		return proc.waitFor() == 0;
	}

	private static boolean isBatchArgument(String value) {
		for (char c : value.toCharArray()) {
			if ("\"&|<>^%!\r\n".indexOf(c) >= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes the batch file only when it is missing, so an existing restart.bat is used unchanged.
	 * Returns null only when writing fails. Without a second argument the script pings 4 times,
	 * which pauses about three seconds.
	 */
	private static String validateBatFile() {
		File f = new File(HostFactory.getHost().getChronicallPath() + "/bin/restart.bat");
		if(!f.exists()) {
			try {
				FileOutputStream fos = new FileOutputStream(f);
				StringBuilder sb = new StringBuilder();
				sb.append("@ECHO OFF\r\n");
				sb.append("sc stop %1%\r\n");
				sb.append("if not \"%2%\" == \"\" goto haveTimeout\r\n");
				sb.append("ECHO default\r\n");
				sb.append("ping -n 4 127.0.0.1\r\n");
				sb.append("goto start\r\n");
				sb.append(":haveTimeout\r\n");
				sb.append("ECHO %2%\r\n");
				sb.append("ping -n %2% 127.0.0.1\r\n");
				sb.append(":start\r\n");
				sb.append("sc start %1%\r\n");
				fos.write(sb.toString().getBytes());
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return f.getAbsolutePath();
	}
	
	@Override
	public String getPSQLBinPath() {
		return chronicallPath + "/postgres/bin";
	}

	public static String getKey() {
		return key;
	}

	@Override
	public String getNullDirectory() {
		// The Windows null device, the counterpart of /dev/null.
		return "NUL";
	}
}
