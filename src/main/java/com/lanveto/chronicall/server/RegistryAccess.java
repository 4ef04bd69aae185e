/*
 * Wraps the Windows reg command-line tool. Each public method builds a reg query, add or delete
 * command, runs it as a child process and reads its text output. Value reads go through query,
 * which hands the process to getRegOutput to build a name-to-data map, while querySubKeys uses
 * getSubKeyOutput to collect child key names. The application's key is read from HKLM\SOFTWARE
 * first and, when that holds no values, from the Wow6432Node view; update and removeRegistryValue
 * fall back between the two paths in the same way.
 */
package com.lanveto.chronicall.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegistryAccess
{	
	public static final String REG_SZ = "REG_SZ";
	public static final String REG_DWORD = "REG_DWORD";
	public static final String REG_MULTI_SZ = "REG_MULTI_SZ";
	public static final String REG_EXPAND_SZ = "REG_EXPAND_SZ";
	public static final String REG_BINARY = "REG_BINARY";
	
	/**
	 * Returns the values of the application's key. An empty map from the native path sends the
	 * query to the Wow6432Node path, and that second result is returned even if it is also empty.
	 */
	public static Map<String, String> queryChronicallRegistry()
	{
		Map<String, String> map = query("HKLM\\SOFTWARE\\Xima Software\\Chronicall");
		if (map.isEmpty())
		{
			return query("HKLM\\SOFTWARE\\Wow6432Node\\Xima Software\\Chronicall");
		}
		return map;
	}

	/**
	 * Deletes one value and returns true only when reg reports success. A not-found message for a
	 * key under HKLM\SOFTWARE but outside Wow6432Node causes one retry under the Wow6432Node path,
	 * and that call's result is returned.
	 */
	public static boolean removeRegistryValue(String subKey, String key)
	{
		String cmd = String.format("REG DELETE \"%s\" /v \"%s\"", subKey, key);
		BufferedReader br = null;
		PrintWriter out = null;
		try
		{
			Process process = Runtime.getRuntime().exec(cmd);
			out = new PrintWriter(process.getOutputStream());
			// Answers a possible confirmation prompt on stdin; closing the stream afterwards gives
			// reg end of input.
			out.write("Yes");
			out.flush();
			out.close();

			// reg writes "unable to find" to its error stream
			br = new BufferedReader(new InputStreamReader(new SequenceInputStream(process.getInputStream(), process.getErrorStream())));
			String line = null;
			// SequenceInputStream drains stdout fully before stderr, so a success line is read
			// before any error text.
			while ((line = br.readLine()) != null)
			{

				if (line.contains("The operation completed successfully"))
				{
					return true;
				}
				else if (line.contains("The system was unable to find the specified registry key or value")
						&& subKey.startsWith("HKLM\\SOFTWARE\\") && !subKey.startsWith("HKLM\\SOFTWARE\\Wow6432Node\\"))
				{

					// try again under Wow6432Node
					return removeRegistryValue(convertSubKeyToWow64(subKey), key);
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (br != null)
				{
					br.close();
				}
				if (out != null)
				{
					out.flush();
					out.close();
				}

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		// Reached when neither message appears or an IOException is caught.
		return false;
	}

	/**
	 * Inserts Wow6432Node after HKLM\SOFTWARE, so "HKLM\SOFTWARE\A\B" becomes
	 * "HKLM\SOFTWARE\Wow6432Node\A\B". Keys already under Wow6432Node come back unchanged, and any
	 * other key throws an Error.
	 */
	private static String convertSubKeyToWow64(String subKey)
	{
		if (subKey != null && subKey.startsWith("HKLM\\SOFTWARE\\"))
		{
			if (subKey.startsWith("HKLM\\SOFTWARE\\Wow6432Node\\"))
			{
				return subKey;
			}
			else
			{
				// 14 is the length of the "HKLM\SOFTWARE\" prefix that is cut off.
				return "HKLM\\SOFTWARE\\Wow6432Node\\" + subKey.substring(14);
			}
		}
		else
		{
			throw new Error("subKey must start with HKLM\\SOFTWARE\\");
		}
	}
	
	/**
	 * Returns the names of the key's direct subkeys, or null if the process cannot be started or
	 * the wait is interrupted.
	 */
	public static ArrayList<String> querySubKeys(String key)
	{
		try
		{
			Process process = Runtime.getRuntime().exec("reg query \""+key+"\"");
			return getSubKeyOutput(process);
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
	 * Returns the key's values as name to data, with the type column dropped. Returns null if the
	 * process cannot be started or the wait is interrupted.
	 */
	public static Map<String, String> query(String key)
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
	 * Returns null both when the key query fails and when the key has no value of that name.
	 */
	public static String query(String subKey, String key)
	{
		Map<String, String> map = query(subKey);
		if (map != null)
		{
			return map.get(key);
		}
		return null;
	}
	
	/**
	 * Writes to the native-path key unless it has no values; in that case the Wow6432Node key is
	 * written, the same choice queryChronicallRegistry makes.
	 */
	public static void update(String name, String type, String value)
	{
		if (query("HKLM\\SOFTWARE\\Xima Software\\Chronicall").isEmpty())
		{
			update("HKLM\\SOFTWARE\\Wow6432Node\\Xima Software\\Chronicall", name, type, value);
		}
		else
		{
			update("HKLM\\SOFTWARE\\Xima Software\\Chronicall", name, type, value);
		}
		
	}
	
	public static void update(String key, String name, String type, String value)
	{
		try
		{
			// /f overwrites an existing value without a prompt, and waitFor returns only after reg
			// has exited. The type should be one of the REG_ constants above.
			Runtime.getRuntime().exec("reg add \""+key+"\" /v \""+name+"\" /t " + type + " /d \""+value+"\" /f").waitFor();
		}
		catch (IOException | InterruptedException e)
		{
			e.printStackTrace();
		}

	}
	
	private static Map<String, String> getRegOutput(Process proc) throws IOException, InterruptedException
	{
		Map<String, String> map = new HashMap<>();
		BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
		String line = null;
		while ((line = br.readLine()) != null)
		{
			// Value lines are indented four spaces: "    Port    REG_SZ    8080" splits into Port,
			// REG_SZ and 8080, and Port maps to 8080. The limit of 3 keeps the rest of the line in
			// the data field. Lines that give fewer than three fields are skipped.
			if (line.startsWith("    "))
			{
				String[] part;
				if (line.contains("\t"))
				{
					part = line.substring(4).split("\t", 3);
				}
				else
				{
					part = line.substring(4).split("    ", 3);
				}
				if (part.length == 3)
				{
					map.put(part[0], part[2]);
				}
			}
		}
		// Output is read to its end before waiting, so the child cannot stall on a full output
		// pipe.
		proc.waitFor();
		br.close();
		return map;
	}

	private static ArrayList<String> getSubKeyOutput(Process proc) throws IOException, InterruptedException
	{
		ArrayList<String> subkeys = new ArrayList<String>();
		BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
		String line = null;
		while ((line = br.readLine()) != null)
		{
			// Key lines start with HKEY. The last backslash-separated segment is kept, so
			// "HKEY_LOCAL_MACHINE\SOFTWARE\A\B" yields "B".
			if (line.startsWith("HKEY"))
			{
				String[] part = line.trim().split("\\\\");
				subkeys.add(part[part.length-1]);
			}
		}
		
		proc.waitFor();
		br.close();
		// the first entry is the queried key itself
		if (!subkeys.isEmpty())
		{
			subkeys.remove(0);
		}
		return subkeys;
	}
}
