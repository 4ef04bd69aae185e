/*
 * Talks to a licensing web service over HTTP GET to register, unregister, validate and check
 * serial keys, and derives the machine-bound info hash that these calls send. The info hash is the
 * MD5 of a string supplied by the host. The prepare and getModuleHash variants mix its sixteen
 * bytes with a nonce and a multiplier for each position from transpose, then MD5 the hex text so
 * the server can recompute the value and compare it. Most requests keep the reply's first line and
 * compare it with a fixed token. Registry reading through reg query is repeated here as instance
 * methods.
 */
package com.lanveto.chronicall.server;

import com.lanveto.chronicall.Constants;
import com.lanveto.chronicall.logging.LoggingServlet;
import com.lanveto.chronicall.logging.PBXMonitor;
import com.lanveto.chronicall.settings.Setting;
import com.lanveto.chronicall.settings.SettingsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Security
{
	/**
	 * rand.nextInt(MAX_NONCE) gives nonces from 0 to 199998.
	 */
	private static final int MAX_NONCE = 199999;
	/**
	 * The licensing base URL can be replaced through a system property; securityUrl is built from
	 * it once, when the class loads.
	 */
	private static final String licensingUrl = System.getProperty("chronicall.licensing.url", "https://licensing.example");
	private static String securityUrl = licensingUrl + "/chronicall/security/security.php?";

	/**
	 * Returns the first line of the license-list reply, or null if the reply is empty.
	 */
	public String getLicenseInfoString(String serial) throws IOException
	{

		Random rand = new Random();
		int nonce = rand.nextInt(MAX_NONCE);
		String dest = String.format(licensingUrl + "/chronicall/security/security_for_multi.php?request=license_list&serial=%s&nonce=%d&version=%d", serial, nonce, Constants.CHRONICALL_VERSION);

		URL url = new URL(dest);

		URLConnection conn = url.openConnection();

		BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String response = br.readLine();
		br.close();

		return response;
	}

	/**
	 * Works like prepare(infoHash, nonce, module) but on the local info hash. Each byte b at even
	 * index i becomes (transpose(i) * (b * module + nonce)) % 256 in unpadded hex, so values below
	 * 16 add only one digit before the MD5.
	 */
	public String getModuleHash(int nonce, int module)
	{
		String infoHash = getInfoHash();
		if (infoHash.length() > 32)
		{
			throw new Error("Invalid Info Hash: " + infoHash);
		}

		if (infoHash.length() < 32)
		{
			infoHash = ensure32Digits(infoHash);
		}

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < 32; i += 2)
		{
			int temp = Integer.parseInt(infoHash.substring(i, i + 2), 16);
			int in = transpose(i) * (temp * module + nonce);
			int result = in % 256;

			String hex = Integer.toString(result, 16);
			sb.append(hex);
		}

		return md5(sb.toString());
	}
	
	/**
	 * A null path makes the info hash come from the running host.
	 */
	public boolean unregister(String serialKey) throws IOException
	{
		return unregister(serialKey, null);
	}

	public boolean unregister(String serialKey, String chronicallPath) throws IOException
	{
		String infoHash;
		if (chronicallPath == null)
		{
			infoHash = getInfoHash();
		} 
		else
		{
			infoHash = getInfoHash(chronicallPath);
		}
		// This call sends the prepared form of the hash, while register sends the raw info hash.
		String preparedInfo = prepare(infoHash, 7901);
		URL url = new URL(securityUrl+"request=unregister&serial="+serialKey+"&info_hash="+preparedInfo);
		URLConnection con = url.openConnection();
		
		BufferedReader br =  new BufferedReader(new InputStreamReader(con.getInputStream()));
		String line = null;
		String response = null;
		// The whole reply is read, but only its first line is kept.
		while ((line = br.readLine()) != null)
		{
			if (response == null)
			{
				response = line;
			}
		}
		
		br.close();
		
		try
		{
			// Local cleanup runs whatever the server answered: the stored serial is cleared and
			// saved, the license file near the document base is deleted, and each monitor in the
			// logging servlet's map is signalled to stop.
			SettingsManager.setValue(Setting.SERIAL_KEY, null, false);
			SettingsManager.saveConfig();
			
			// now go in and remove the actual license file here
			File licenses = new File(Constants.getDocumentBase() + "../../../license");
			licenses.delete();
			
			// Stop the monitors
			HashMap<Integer,PBXMonitor<?>> monitorMap = LoggingServlet.getPbxMonitorMap();
			for (Integer i: monitorMap.keySet())
			{
				monitorMap.get(i).signalStop();
			}

		}
		catch (NoClassDefFoundError ncdfe)
		{

		}

		// True only when the first reply line is exactly UNREGISTERED.
		return "UNREGISTERED".equals(response);
	}

	/**
	 * Returns the count from a reply line that contains VALID and has exactly two space-separated
	 * tokens, so "VALID 5" gives 5, and -1 when no line matches. A later matching line replaces an
	 * earlier one, and a second token that is not a number throws NumberFormatException.
	 */
	public int canInstall(String serialKey) throws IOException
	{
		URL url = new URL(securityUrl+"request=can_install&serial="+serialKey+"&info_hash="+getInfoHash());
		URLConnection con = url.openConnection();
		
		BufferedReader br =  new BufferedReader(new InputStreamReader(con.getInputStream()));
		String line = null;
		int licenses = -1;
		while ((line = br.readLine()) != null)
		{
			System.out.println(line);
			if (line.contains("VALID"))
			{
				// valid serial number - the second token is the license count
				String[] ar = line.split(" ");
				if (ar != null && ar.length == 2)
				{
					licenses = Integer.parseInt(ar[1]);
				}
			}
		}
		
		br.close();
		
		return licenses;
	}
	
	public boolean register(String serialKey, int version) throws IOException
	{
		return register(serialKey, version, null);
	}
	
	/**
	 * Sends the raw info hash and the version. When the first reply line is ACTIVATED, the serial
	 * is stored in settings and true is returned; any other reply returns false.
	 */
	public boolean register(String serialKey, int version, String chronicallPath) throws IOException
	{
		String infoHash;
		if (chronicallPath == null)
		{
			infoHash = getInfoHash();
		} else
		{
			infoHash = getInfoHash(chronicallPath);
		}
		
		URL url = new URL(securityUrl+"request=install&serial="+serialKey+"&info_hash="+infoHash+"&version="+version);
		System.out.println("registerURL: " + url);
		URLConnection con = url.openConnection();
		
		BufferedReader br =  new BufferedReader(new InputStreamReader(con.getInputStream()));
		String line = null;
		String response = null;
		while ((line = br.readLine()) != null)
		{
			System.out.println("[Security: Register] " + line);
			if (response == null)
			{
				response = line;
			}

		}
		
		br.close();
		
		try
		{
			if ("ACTIVATED".equals(response))
			{
				SettingsManager.setValue(Setting.SERIAL_KEY, serialKey, true);
				return true;
			}
			return false;
		}
		catch (NoClassDefFoundError ncdfe)
		{
			return true;
		}

	}
	
	/**
	 * Sends only the serial, no machine data, and returns true only when the first reply line is
	 * VALID_SERIAL.
	 */
	public boolean isSerialValid(String serialKey) throws IOException
	{
		URL url = new URL(securityUrl+"request=verify_serial&serial="+serialKey);
		URLConnection con = url.openConnection();
		
		BufferedReader br =  new BufferedReader(new InputStreamReader(con.getInputStream()));
		String line = null;
		String result = null;
		while ((line = br.readLine()) != null)
		{
			if (result == null) {
				result = line;
			}
		}
		
		br.close();
		
		return "VALID_SERIAL".equals(result);
	}
	
	/**
	 * Sends a fresh nonce; the server's first reply line must exactly match prepare(local info
	 * hash, nonce). An empty reply gives false.
	 */
	public boolean localProfileMatchesRemoteProfile(String serialKey) throws IOException
	{
		Random rand = new Random();
		int nonce = rand.nextInt(MAX_NONCE);

		URL url = new URL(securityUrl+"request=connect&serial="+serialKey+"&nonce="+nonce);
		
		URLConnection con = url.openConnection();
		
		BufferedReader br =  new BufferedReader(new InputStreamReader(con.getInputStream()));
		String line = null;
		String remoteInfo = null;
		if ((line = br.readLine()) != null)
		{
			remoteInfo = line;
		}
		br.close();

		String hash = getInfoHash();
		
		String localInfo  = prepare(hash, nonce);
		
		boolean isValid = localInfo.equals(remoteInfo);

		return isValid;
	}
	
	/**
	 * Returns the MD5 of the running host's hash string.
	 */
	private String getInfoHash()
	{
		String infoHash = HostFactory.getHost().getHashString();
		return md5(infoHash);
	}
	
	/**
	 * Builds the hash string from the given install path instead of the running host; the second
	 * argument is passed on as it stands.
	 */
	private String getInfoHash(String chronicallPath)
	{
		String infoHash = HostFactory.getInfoHashString(chronicallPath, 1337);
		return md5(infoHash);
	}
	
	/**
	 * Returns 32 lowercase hex digits. BigInteger drops leading zeros, so a digest starting with
	 * byte 0x0a prints 31 digits and gets one "0" prepended. getBytes uses the platform charset,
	 * and null is returned only if MD5 is unavailable.
	 */
	public static String md5(String source)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			
			md.reset();
			md.update(source.getBytes());

			byte[] digest = md.digest();
			BigInteger bigInt = new BigInteger(1,digest);
			String output = bigInt.toString(16);
			if (output.length() < 32)
			{
				for (int i = output.length(); i < 32; i++)
				{
					output = "0" + output;
				}
			}
			return output;
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Three-argument form applied to the local info hash.
	 */
	public String prepare(int nonce, int module_id)
	{
		return prepare(getInfoHash(), nonce, module_id);
	}

	/**
	 * 
	 * @param infoHash (at most 32 characters long)
	 * @return (md5)
	 */
	public String prepare(String infoHash, int nonce, int module_id)
	{
		// Hashes longer than 32 characters throw an Error; shorter ones are left-padded with zeros
		// so the loop can read sixteen two-digit pairs.
		if (infoHash.length() > 32)
		{
			throw new Error("Invalid Info Hash: " + infoHash);
		}
		
		if (infoHash.length() < 32)
		{
			infoHash = ensure32Digits(infoHash);
		}
		
		StringBuilder sb = new StringBuilder();
		
		System.out.print("\t\t");
		// Example: byte 0x01 at i=0 with module 1 and nonce 0 gives 5347 % 256 = 227, which is
		// appended as "e3".
		for (int i = 0; i < 32; i+=2)
		{
			int temp = Integer.parseInt(infoHash.substring(i, i+2),16);
			int in = transpose(i) * (temp*module_id + nonce);
			int result = (transpose(i) * (temp*module_id + nonce)) % 256;
			
			String hex = Integer.toString(result,16);
			sb.append(hex);
			// The unreduced products are printed to stdout on one tab-indented line.
			System.out.print(in + " ");
		}
		System.out.println();System.out.println();
		return md5(sb.toString());
	}
	
	/**
	 * Formats an int as hex, treating a negative as 32-bit two's complement: -1 gives 0x100000000
	 * - 1, which is "ffffffff". A non-negative value uses plain hex, so 227 gives "e3".
	 */
	public String convertToCrap(int number) {
		long l = 0x100000000L;
		if (number < 0) {
			return Long.toHexString(l - Math.abs(number));
		}
		
		return Integer.toHexString(number);
	}
	
	/**
	 * Instance copy of the registry lookup: the native key first, then Wow6432Node when the first
	 * query returns no values.
	 */
	public Map<String, String> queryChronicallRegistry()
	{
		Map<String, String> map = query("HKLM\\SOFTWARE\\Xima Software\\Chronicall");
		if (map.isEmpty())
		{
			return query("HKLM\\SOFTWARE\\Wow6432Node\\Xima Software\\Chronicall");
		}
		return map;
	}
	
	public Map<String, String> query(String key)
	{
		try
		{
			String cmd = "reg query \""+key+"\"";
			Process process = Runtime.getRuntime().exec(cmd);
			return getRegOutput(process);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Unlike RegistryAccess's parser, this one trims each line and splits without a limit, so only
	 * lines that give exactly three fields are stored.
	 */
	private Map<String, String> getRegOutput(Process proc) throws IOException, InterruptedException
	{
		Map<String, String> map = new HashMap<String, String>();
		InputStream inputStream = proc.getInputStream();
		InputStreamReader isr = new InputStreamReader(inputStream);
		BufferedReader br = new BufferedReader(isr);
		String line = null;
		while ((line = br.readLine()) != null)
		{
			if (line.startsWith("    "))
			{
				String[] part;
				if (line.contains("\t"))
				{
					part = line.trim().split("\t");
				}
				else
				{
					part = line.trim().split("    ");
				}
				if (part.length == 3)
				{
					map.put(part[0], part[2]);
				}
			}
		}
		proc.waitFor();
		br.close();
		return map;
	}
	
	/**
	 * Two-argument form applied to the local info hash.
	 */
	public String prepare(int nonce)
	{
		return prepare(getInfoHash(), nonce);
	}

	/**
	 * 
	 * @param infoHash (at most 32 characters long)
	 * @return (md5)
	 */
	public String prepare(String infoHash, int nonce)
	{
		if (infoHash.length() > 32)
		{
			throw new Error("Invalid Info Hash: " + infoHash);
		}
		
		if (infoHash.length() < 32)
		{
			infoHash = ensure32Digits(infoHash);
		}
		
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < 32; i+=2)
		{
			int temp = Integer.parseInt(infoHash.substring(i, i+2),16);
			// There is no module factor: the nonce is added to the raw byte. The result goes
			// through convertToCrap, so a negative remainder becomes eight hex digits instead of a
			// minus sign.
			int result = (transpose(i) * (temp + nonce)) % 256;
			
			sb.append(convertToCrap(result));
		}
		
		return md5(sb.toString());
	}
	
	/**
	 * Pads on the left with zeros to 32 characters; the bound is taken from the original length,
	 * so a 30-character input gets two zeros.
	 */
	private static String ensure32Digits(String s)
	{
		StringBuilder sb = new StringBuilder(s);
		for (int i = 0; i < (32 - s.length()); i++)
		{
			sb.insert(0,"0");
		}
		return sb.toString();
	}
	
	/**
	 * Returns a fixed multiplier for each position index from 0 to 30, and one shared value for
	 * any other index.
	 */
	private static int transpose(int index)
	{
		
		switch(index)
		{
		case 0	: return 5347;
		case 1	: return 7207;
		case 2	: return 7187;
		case 3	: return 3121;
		case 4	: return 1201;
		case 5	: return 4993;
		case 6	: return 2707;
		case 7	: return 2179;
		case 8	: return 4073;
		case 9	: return 1051;
		case 10	: return 4519;
		case 11	: return 7243;
		case 12	: return 839;
		case 13	: return 53;
		case 14	: return 2749;
		case 15	: return 6343;
		case 16	: return 4583;
		case 17	: return 2063;
		case 18	: return 5791;
		case 19	: return 5521;
		case 20	: return 6569;
		case 21	: return 7907;
		case 22	: return 6373;
		case 23	: return 3967;
		case 24	: return 991;
		case 25	: return 599;
		case 26	: return 2857;
		case 27	: return 1933;
		case 28	: return 7541;
		case 29	: return 5231;
		case 30	: return 3833;
		default : return 4729;
		}
		
	}

	/**
	 * Sends the map's serial entry and stores the first comma-separated field of the reply in the
	 * map. A NumberFormatException becomes an Error saying the license is expired. Any other
	 * failure, including a null reply, is printed and rethrown as an Error.
	 */
	public void getChronicallLicenseFromXima(HashMap<String, String> map)
	{	
		try
		{			
			String response = getLicenseInfoString(map.get("chronicall.serial"));
			
			String[] ar = response.split(",");
			
			map.put("chronicall.license", ar[0]);	

		}
		catch (NumberFormatException t)
		{
			throw new Error("License is expired");
		}		
		catch (Throwable t)
		{
			t.printStackTrace();
			throw new Error("Cannot determine the license from Acme");
		}
	}

	/**
	 * Returns the local info hash only for the single code value checked here; any other code
	 * gives null.
	 */
	public String getInfoHash(int code)
	{
		if (code == 1337)
		{
			return getInfoHash();
		}
		return null;
	}
}
