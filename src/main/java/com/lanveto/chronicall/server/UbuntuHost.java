package com.lanveto.chronicall.server;

import com.sun.org.apache.xerces.internal.parsers.DOMParser;
import com.lanveto.chronicall.Tools;
import com.lanveto.chronicall.settings.Setting;
import com.lanveto.chronicall.settings.SettingsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Linux implementation of Host. Every install path is derived from the Chronicall root, which is
 * read from the settings XML unless it is passed in.
 */
public class UbuntuHost implements Host {
	
	public static final String CHRONICALL_SETTINGS_FILE_LINK = "/etc/chronicall/settings.xml";
	public static final String RECORDING_LIBRARY_SETTINGS_FILE_LINK = "/etc/chronicall/recording library/settings.txt";

	public static final String CHRONICALL_INIT_SCRIPT                    = "chronicall";
	public static final String POSTGRES_INIT_SCRIPT                      = "chronicall_database";
	public static final String RECORDING_LIBRARY_INIT_SCRIPT             = "recording_library";
	
	private String chronicallPath;

	/**
	 * Uses the given root as is, without reading the settings file.
	 */
	public UbuntuHost(String chronicallPath) {
		this.chronicallPath = chronicallPath;
		System.out.println("Linux Host Created, Chronicall Path Established: " + chronicallPath);
	}
	
	/**
	 * Reads the root from the settings file and throws an Error if it cannot be found.
	 */
	public UbuntuHost() {
		chronicallPath = establishChronicallPath();
		System.out.println("Linux Host Created, Chronicall Path Established: " + chronicallPath);
	}

	/**
	 * Returns the value of the first setting element whose key matches Setting.CHRONICALL_PATH. An
	 * entry that is missing its key or value attribute is logged and skipped, so one bad entry
	 * does not hide a later valid one. A parse failure, or no matching entry, ends in an Error
	 * rather than a null path.
	 */
	private static String establishChronicallPath() {
		System.out.println("Trying to establish chronicall path on Linux Host");
			try {
				DOMParser parser = new DOMParser();
				// don't resolve external entities in the settings file
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.parse(CHRONICALL_SETTINGS_FILE_LINK);
				Document doc = parser.getDocument();
				NodeList settings = doc.getElementsByTagName("setting");
				// Scanning stops at the first match, so a duplicate key later in the file is
				// ignored.
				for (int i = 0; i < settings.getLength(); i++) {
					try {
						Node item = settings.item(i);
						NamedNodeMap attributes = item.getAttributes();
						String key = attributes.getNamedItem("key").getNodeValue();
						String value = attributes.getNamedItem("value").getNodeValue();
						if (Setting.CHRONICALL_PATH.getKey().equals(key)) {
							return value;
						}
					} catch (Exception e) {
						System.err
								.println("There is an error in the configuration file setting entry #" + i + ": "
										+ settings.item(i));
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				// The parse or read failure is kept as the cause.
				throw new Error("Cannot determine location of Chronicall", e);
			}
		
		// Reached when the file parsed but held no matching setting.
		throw new Error("Cannot determine location of Chronicall");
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

	/**
	 * The directory is created on demand, so callers can write logs under it right away.
	 */
	@Override
	public String getLogPath() {
		return confirmPath(chronicallPath + "/logs");
	}

	/**
	 * mkdirs also creates missing parents. Its result is ignored, so the path is returned even if
	 * creation failed.
	 */
	private String confirmPath(String path) {
		File file = new File(path);
		if(!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	@Override
	public String getHashString() {
		return getHashString(chronicallPath, 1337);
	}

	/**
	 * Builds the identifying string for this machine. Any code other than 1337 returns null. The
	 * result is the last 16 bytes of a persisted random file, followed by the dmidecode fields
	 * when that tool is present, followed by the CPU vendor and model lines. The persisted bytes
	 * must stay unchanged between calls, or the string changes.
	 */
	public static String getHashString(String chronicallPath, int code) {
		if(code == 1337) {
			try {
				//a file of random bytes, created once and reused afterwards
				File file = new File("/usr/bin/xchinfo");
				boolean writeNewFile = false;
				byte[] bytesFromFile;
				// Fresh random bytes are used only when the file is absent. Later calls read the
				// same file back, so the prefix stays the same across runs.
				if(!file.exists()) {
					writeNewFile = true;
					Random rand = new Random();
					bytesFromFile = new byte[24589];
					rand.nextBytes(bytesFromFile);
				} else {
					bytesFromFile = getBytesFromFile(file);
				}
				
				StringBuilder sb = new StringBuilder();
				//get only the last 16 bytes
				for (int i = bytesFromFile.length - 16; i < bytesFromFile.length; i++) {
					sb.append(bytesFromFile[i]);
				}
	
				// The file is written after the prefix is read from memory, so the first call and
				// later calls produce the same prefix.
				if(writeNewFile) {
					//write new file
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(bytesFromFile);
					fos.close();
					//give the file a fixed, old modification time
					Calendar cal = Calendar.getInstance();
					cal.set(2000, 11, 17, 10, 36, 05);
					// Java Calendar months start at zero, so 11 is December.
					file.setLastModified(cal.getTimeInMillis());
				}
	
				//conditionally support dmidecode, which supports getting system info
				String test = executeCommand(new String[]{"dmidecode", "-s"});
				// With redirectErrorStream, a missing binary makes ProcessBuilder.start throw
				// IOException. executeCommand then returns "", which passes this check. The
				// individual calls below then also return "" and add nothing.
				if(!test.contains("command not found")) {
					//execute several commands to get identifying information about the system
					sb.append(executeCommand(new String[]{"dmidecode", "-s", "bios-vendor"}));
					sb.append(executeCommand(new String[]{"dmidecode", "-s", "bios-version"}));
					sb.append(executeCommand(new String[]{"dmidecode", "-s", "system-manufacturer"}));
					sb.append(executeCommand(new String[]{"dmidecode", "-s", "system-product-name"}));
					sb.append(executeCommand(new String[]{"dmidecode", "-s", "system-version"}));
					sb.append(executeCommand(new String[]{"dmidecode", "-s", "system-serial-number"}));
					sb.append(executeCommand(new String[]{"dmidecode", "-s", "system-uuid"}));
					sb.append(executeCommand(new String[]{"dmidecode", "-s", "baseboard-manufacturer"}));
					sb.append(executeCommand(new String[]{"dmidecode", "-s", "baseboard-product-name"}));
					sb.append(executeCommand(new String[]{"dmidecode", "-s", "baseboard-version"}));
					sb.append(executeCommand(new String[]{"dmidecode", "-s", "baseboard-serial-number"}));
					sb.append(executeCommand(new String[]{"dmidecode", "-s", "baseboard-asset-tag"}));
				}
				
				//gather data from the CPU
				sb.append(executeCommand(new String[]{"cat", "/proc/cpuinfo"}, new String[]{"vendor_id", "model name"}));
				
				return sb.toString();
			} catch (Exception e) {
				// Any failure, including reading or writing the file, is raised as an Error and
				// not returned as a partial string.
				throw new Error("Error generating hash", e);
			}
		}
		return null;
	}

	/**
	 * Returns every output line.
	 */
	public static String executeCommand(String[] cmd) {
		return executeCommand(cmd, null);
	}
	/**
	 * Executes a command via a ProcessBuilder and retrieves it's output results, ignores errors and returns the results all into a String.
	 * 
	 * @param cmd - The command to run
	 * @param includeLinesContaining - if this is not provided or null all lines are returned.  If one
	 * of these elements is included the line that contains it is returned.
	 * @return - a String with all the lines of output from the resulting process.
	 */
	public static String executeCommand(String[] cmd, String[] includeLinesContaining) {
		// stderr is merged into stdout, so error text is filtered and returned like normal output.
		// I/O and interrupt failures are only printed, so the caller gets whatever was collected,
		// possibly "". Lines are joined with "\n" and there is no trailing newline.
		StringBuilder result = new StringBuilder();
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.redirectErrorStream(true);
		Process pr = null;
		BufferedReader br = null;
		try {
			pr = pb.start();
			br = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line = null;
			while ((line = br.readLine()) != null) {
				boolean includeLine = true;
				if(includeLinesContaining != null && includeLinesContaining.length > 0) {
					includeLine = false;
					for (String s : includeLinesContaining) {
						if(line.contains(s)) {
							includeLine = true;
							break;
						}
					}
				}
				if(includeLine) {
					if(result.length() != 0) result.append("\n");
					result.append(line);
				}
			}
			// Waits for the exit only after the output has been drained, so the child cannot block
			// on a full pipe. The exit code is not checked.
			pr.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if(br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result.toString();
	}

	/**
	 * Reads one byte at a time until end of stream and always closes the stream, even though it
	 * did not open it.
	 */
	public static byte[] getBytesFromStream(InputStream is) throws IOException {
		LinkedList<Byte> bytes = new LinkedList<Byte>();
		int b;
		while((b = is.read()) != -1) {
			bytes.add((byte)b);
		}
		is.close();
		//now convert into an array
		byte[] arr = new byte[bytes.size()];
		int i = 0;
		for (byte b2 : bytes) {
			arr[i] = b2;
			i++;
		}
		return arr;
	}

	/**
	 * Opens the file as a byte array 
	 * 
	 * @param file - the file to open
	 * @return - the byte array
	 * @throws IOException
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
	    // Sizes the buffer from the current file length. If the file grows during the read, only
	    // that many bytes are read. If it shrinks, the short read throws. Lengths above
	    // Integer.MAX_VALUE wrap when cast to int.
	    InputStream is = new FileInputStream(file);
	    // Get the size of the file
	    long length = file.length();
	    // Create the byte array to hold the data
	    byte[] bytes = new byte[(int)length];
	    // Read in the bytes
	    int offset = 0;
	    int numRead = 0;
	    // read may return fewer bytes than requested, so the loop continues until the buffer is
	    // full or the stream ends.
	    while (offset < bytes.length
	           && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
	        offset += numRead;
	    }
	    // Ensure all the bytes have been read in
	    if (offset < bytes.length) {
	        // The stream is not closed on this path.
	        throw new IOException("Could not completely read file "+file.getName());
	    }
	    // Close the input stream and return bytes
	    is.close();
	    return bytes;
	}
	
	/**
	 * retrieve the string command associated with the <code>ServiceInstruction</code>
	 * 
	 * @param instruction
	 */
	private static String getCommand(ServiceInstruction instruction) {
		// Maps an instruction to the init script argument. A new enum constant with no case here
		// fails with an Error at runtime.
		switch(instruction) {
		case START :
			return "start";
		case STOP :
			return "stop";
		case RESTART :
			return "restart";
		default :
			throw new Error("Unhandled ServiceInstruction: " + instruction);
		}
	}

	@Override
	public boolean instructService(ServiceInstruction instruction, String serviceName) throws Exception {
		return instructServiceStatic(instruction, serviceName);
	}

	/**
	 * Same as instructServiceStatic, but an Exception is swallowed. An Error, such as the one
	 * thrown for a null name, still propagates.
	 */
	public static void tryInstructService(ServiceInstruction instruction, String serviceName) {
		try {
			instructServiceStatic(instruction, serviceName);
		} catch(Exception ex) {
			// we ignore this
		}
	}
	
	/**
	 * Runs the init script that determineFile maps to serviceName in the background, its output
	 * sent to /dev/null, through a shell. It returns true when the shell exits with 0, once the
	 * script has been started.
	 */
	public static boolean instructServiceStatic(ServiceInstruction instruction, String serviceName) throws Exception {
		
		if (serviceName == null) {
			throw new Error("Can't do anything with a null serviceName");
		}

		// Resolved before any process is started, so an unknown name throws and nothing runs.
		String file = determineFile(serviceName);
		
		String[] cmd = {"sh", "-c", "nohup /etc/init.d/" + file + " " + getCommand(instruction) + " > /dev/null 2>&1 &" };
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.redirectErrorStream(true);
		Process proc = pb.start();
		
		System.out.println(Tools.getProcessOutput(proc));
		
		return proc.waitFor() == 0;
	}

	// doing this hard-coded so that arbitrary input
	// can't choose which init script is run
	private static String determineFile(String serviceName) throws Exception  {
		
		if(serviceName.equals("Chronicall")) {
			return CHRONICALL_INIT_SCRIPT;
		}
		
		if(serviceName.equals("recordinglibrary")) {
			return RECORDING_LIBRARY_INIT_SCRIPT;
		}
		
		// Also matches the configured database service name, which is read through SettingsManager
		// on every call.
		if(serviceName.equals("ChronicallPsql") || serviceName.equals(SettingsManager.getValue(Setting.DATABASE_SERVICE_NAME))) {
			return POSTGRES_INIT_SCRIPT;
		}
		
		throw new Exception("We dont' recognize the given service name: " + serviceName);
	}

	@Override
	public String getPSQLBinPath() {
		return "/opt/postgres/9.0/bin";
	}
	@Override
	public String getNullDirectory() {
		return "/dev/null";
	}
	@Override
	public ServiceState queryService(String serviceName) throws Exception {
		// Always throws, so callers on Linux must not rely on a service state.
		throw new Error("Unimplemented Method");
	}
}
