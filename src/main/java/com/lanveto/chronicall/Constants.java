package com.lanveto.chronicall;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

public final class Constants {

	/***	BEGIN: Constant Declarations	***/

	// Version information:
	public static final int VERSION_MAJOR = 3;
	public static final int VERSION_MINOR = 4;
	public static final int VERSION_BUILD = 3;
	public static final int CHRONICALL_VERSION = Integer.parseInt(VERSION_MAJOR + Constants.ensure2Digits(VERSION_MINOR) + Constants.ensure2Digits(VERSION_BUILD));
	
	// Identifiers.
	public static final String GUID = "";
	public static final String CRL_GUID = "";

	// Filename patterns to verify file names.
	public static final String BACKUP_FILENAME_PATTERN = "(chronicall_)[\\d]+(_)[\\d]{4}-[\\d]{1,2}-[\\d]{1,2}(_)[\\d]{2}-[\\d]{2}-[\\d]{2}\\.(sql)";
	public static final transient SimpleDateFormat BACKUP_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
	public static final String SQL_FILE_PATTERN = ".+\\.(sql)";
	public static final String ALL_FILE_PATTERN = ".+";
	
	// Date/time formats
	public static final SimpleDateFormat DATABASE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat DATABASE_DATE_FORMAT_WITH_MILLIS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("");
	
	// Security
	private static final String secretKey = "";
	
	public static final int ROOT = -1;
	public static final int NONE = 0;
	public static final int RINGING = 1;
	public static final int AUTO_ATTENDANT = 2;
	public static final int QUEUE = 3; // AKA "In Queue", "In-queue", "Queued", etc.
	public static final int TALKING = 4;
    public static final int PARK = 5;
    public static final int HOLD = 6;
    public static final int TRANSFER_HOLD = 7;
    public static final int TRANSFER = 8;
    public static final int CONFERENCE_EVENT = 9;
    public static final int VOICEMAIL = 10;
    public static final int DROP = 11;
    public static final int CALL_START = 12;
    public static final int STILL_QUEUED = 13;

    public static final int PARTICIPANT = 14;
    public static final int CONFERENCE_ROOT = 15;
	public static final int DIALING = 18;
    public static final int LISTEN = 19;
	public static final int LIVE_SUPERVISED_TRANSFER = 26;
	public static final int OVERFLOW = 28;

	public static final int PDF = 1;
	public static final int XLS = 2;
	public static final int HTML = 16;
	public static final int CSV = 32;
	public static final int XML = 64;
	public static final int PRINT = 128;

	public static final int HOURLY = 0;
	public static final int DAILY = 1;
	public static final int WEEKLY = 2;
	public static final int MONTHLY = 3;

	public static final int SERIAL_LENGTH = 32;

	public static final String DEFINED_AT_RUNTIME = "<Defined at Runtime>";
    public static final String CLICK_TO_DEFINE = "Click to Define...";

    public static final int MAX_OPERATOR_LENGTH = 2;

    public static final int SPLIT_DIVIDER_SIZE = 8;

    public static final int HUNT_GROUP_LIST = 1;
	public static final int AGENT_NAME_LIST = 2;
	public static final int INBOUND_CALLING_PARTIES_LIST = 3;
	public static final int OUTBOUND_CALLING_PARTIES_LIST = 4;
	public static final int CALL_ID_LIST = 5;
	public static final int CHANNEL_LIST = 6;
	public static final int TRUNK_LIST = 7;
	public static final int PARTICIPANT_LIST = 8;
	public static final int ACCOUNT_CODE_LIST = 9;
	public static final int DNIS_LIST = 10;
	public static final int AUTO_ATTENDANT_LIST = 11;
	
	/***	END: Constant Declarations	***/
	

	// chronical service name
	public static final String chronicallServiceName = "Chronicall";

	// the name of the PostgreSQL database service
	public static final String postgreSQLServiceName = "ChronicallPsql";
	public static final String postgreSQLServiceDisplayName = "Chronicall Database";

	// the former name of the Chronicall Recording Library service
	public static final String oldRecordingLibraryServiceName = "ChronicallCRL";
	// the name of the Chronicall Recording Library service now
	public static final String recordingLibraryServiceName = "recordinglibrary";
	public static final String recordingLibraryServiceDisplayName = "Chronicall Recording Library";

	public static final Color HIGHLIGHT_BLUE = new Color(0xccccff);
	public static final Color XIMA_BLUE = new Color(0x63759);
	public static final Color XIMA_BLUE_DIABLED = new Color(0xeff8fa);
	public static final Color AVAYA_RED = new Color(0xcc0000);
	
	public static final String PASSWORD_RECOVERY_USERNAME = "recover";
	
	// week # date format
	public static final DateFormat weekNameFormat = new SimpleDateFormat("");
	public static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	public static DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
	
	public static String formatDateTime(Date d) {
		return dateFormat.format(d).replace('.', '/') + " " + timeFormat.format(d);
	}

    public static String formatDateTime(Date d, int dateFormatLength, int timeFormatLength) {
        return DateFormat.getDateInstance(dateFormatLength).format(d).replace('.', '/') + " " + DateFormat.getTimeInstance(timeFormatLength).format(d);
    }

	// mapping of ID to group-by filter string
	public static String createGroupByFilterKey(int reportID) {
		return "group_by_filter_" + reportID;
	}
	
	private static String documentBase = null;
	private static TimeZone serverTimeZone = null;
	static {
		serverTimeZone = TimeZone.getDefault();
	}
	public static void setServerTimezone(TimeZone tz) {
		serverTimeZone = tz;
	}
	public static TimeZone getServerTimeZone() {
		return serverTimeZone;
	}
	public static String getDocumentBase() {
        if (documentBase == null) {
			setDocumentBase("http://localhost:9080/");
 		}
		return documentBase;
	}
	public static void setDocumentBase(String documentBase) {
		Constants.documentBase = documentBase;
	}
	
	// Takes a textual description of a WITH/WITHOUT choice and converts it
	// to the database index needed to get the results for automatically
	// generated Reports.
	public static String getConferenceIndex(String value) {
		if (value.contains("NOT"))
			return "0";
		else
			return "1";
	}

	// converts a String selection to an index for the conditions
	public static int getEventIndex(String eventName) {
		if ("Ringing".equalsIgnoreCase(eventName))
			return RINGING;
		else if ("Automated Attendant".equalsIgnoreCase(eventName))
			return AUTO_ATTENDANT;
		else if ("Queue".equalsIgnoreCase(eventName))
			return QUEUE;
		else if ("Talking".equalsIgnoreCase(eventName))
			return TALKING;
		else if ("Park".equalsIgnoreCase(eventName))
			return PARK;
		else if ("Hold".equalsIgnoreCase(eventName))
			return HOLD;
		else if ("Transfer Hold".equalsIgnoreCase(eventName))
			return TRANSFER_HOLD;
		else if ("Transfer".equalsIgnoreCase(eventName))
			return TRANSFER;
		else if ("Conference".equalsIgnoreCase(eventName))
			return CONFERENCE_EVENT;
		else if ("Voicemail".equalsIgnoreCase(eventName))
			return VOICEMAIL;
		else if ("Drop".equalsIgnoreCase(eventName))
			return DROP;
		else if ("Dialing".equalsIgnoreCase(eventName))
			return DIALING;
		else if ("Listen".equalsIgnoreCase(eventName))
			return LISTEN;
		else
			return NONE;
	}

	public static String getEventTitle(int eventType) {
		switch (eventType) {
			case RINGING: return "Ringing";
			case AUTO_ATTENDANT: return "Automated Attendant";
			case QUEUE: return "Queue";
			case TALKING: return "Talking";
			case PARK: return "Park";
			case HOLD: return "Hold";
			case TRANSFER_HOLD: return "Transfer Hold";
			case TRANSFER: return "Transfer";
			case CONFERENCE_EVENT: return "Conference";
			case VOICEMAIL: return "Voicemail";
			case DROP: return "Drop";
			case DIALING: return "Dialing";
			case LISTEN: return "Listen";
		}
		return "";
	}

	public static String getExpressionCharacter(int expressionIndex) {
		char c = 'A';
		String cInt = "";
		c += expressionIndex % 26;
		if (expressionIndex >= 26)
			cInt += expressionIndex / 26;
		return c + cInt;
	}

	public static int getExpressionCharacterValue(String v) {
		v = v.toUpperCase();
		char c = v.charAt(0);
		int ci = c - 65;
		int suffix = 0;
		if (v.length() > 1) {
			suffix = Integer.parseInt(v.substring(1));
		}
		return ci + (suffix * 26);
	}

	public static String getFileType(int type) {
		switch (type) {
			case PDF: return "pdf";
			case XLS: return "xls";
			case HTML: return "html";
			case CSV: return "csv";
			case XML: return "xml";
		}
		return "xima";
	}
	public static int getExportType(String type) {
		type = type.toLowerCase();
		if ("pdf".equals(type))
			return PDF;
		else if ("xls".equals(type))
			return XLS;
		else if ("csv".equals(type))
			return CSV;
		else if ("html".equals(type))
			return HTML;
		else if ("xml".equals(type))
			return XML;
		return 0;
	}

	public static URLConnection openObjectURLConnection(URL url) throws IOException {
		URLConnection conn = url.openConnection();
        conn.setDoInput(true);
 		conn.setDoOutput(true);
		conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        conn.setAllowUserInteraction(true);
		return conn;
	}

	public static void readAvailableInput(InputStream is, PrintStream out) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = null;
		while ((line = br.readLine()) != null) {
			out.println(line);
		}
		is.close();
	}

	public static void readAvailableInput(InputStream is) throws IOException {
		readAvailableInput(is, System.out);
	}

	public static void readAvailableInput(InputStream is, PrintWriter out) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = null;
		while ((line = br.readLine()) != null) {
			out.println(line);
		}
		is.close();
	}

	public static boolean isDialable(String s) {
		return s != null && s.length() > 0 && s.matches("^[0-9\\*#]*$");
	}

	public static boolean isNumber(String string) {
		try {
			Double.parseDouble(string);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	public static String ensure2Digits(int num) {
		String fixedNumber;
		if (num < 10)
			fixedNumber = "0" + String.valueOf(num);
		else
			fixedNumber = String.valueOf(num);
		return fixedNumber;
	}

	public static String convert24HourTo12Hour(int hour){
        if (hour == 0) return "12";
		if ( hour < 12 )
			return hour + "";
		else if (hour == 12)
			return "12";
		return hour - 12 + "";
	}

	public static int getDayOfWeekIndex(String value) {
		if ("Sunday".equals(value))
			return 0;
		else if ("Monday".equals(value))
			return 1;
		else if ("Tuesday".equals(value))
			return 2;
		else if ("Wednesday".equals(value))
			return 3;
		else if ("Thursday".equals(value))
			return 4;
		else if ("Friday".equals(value))
			return 5;
		else if ("Saturday".equals(value))
			return 6;
		else
			throw new Error("Invalid day of week: " + value);
	}

	public static String getDayOfWeek(int index) {
		switch (index) {
			case 0: return "Sunday";
			case 1: return "Monday";
			case 2: return "Tuesday";
			case 3: return "Wednesday";
			case 4: return "Thursday";
			case 5: return "Friday";
			case 6: return "Saturday";
		}
		throw new Error("Invalid day of week: " + index);
	}
	
	public static String getHourOfDayFromString(String value) {
		int index = value.indexOf(':');
		String sub = value.substring(0, index);
		if (sub.charAt(0) != '0')
			return sub;
		return "" + sub.charAt(1);
	}

	public static int getMonthOfYearIndex(String value) {
		if ("January".equals(value))
			return 0;
		else if ("February".equals(value))
			return 1;
		else if ("March".equals(value))
			return 2;
		else if ("April".equals(value))
			return 3;
		else if ("May".equals(value))
			return 4;
		else if ("June".equals(value))
			return 5;
		else if ("July".equals(value))
			return 6;
		else if ("August".equals(value))
			return 7;
		else if ("September".equals(value))
			return 8;
		else if ("October".equals(value))
			return 9;
		else if ("November".equals(value))
			return 10;
		else if ("December".equals(value))
			return 11;
		else
			throw new Error("Invalid month of year: " + value);
	}

	public static String formatVersion(int version) {
		int major = version / 100 / 100;
		int minor = version / 100 % 100;
		int update = version % 100;
		return major + "." + minor + "(" + update + ")";
	}
	public static String formatVersion(String version) {
		String update = version.length() >= 2 ? stripLeadingZero(version.substring(version.length() - 2)) : "0";
		String minor = version.length() >= 4 ? stripLeadingZero(version.substring(version.length() - 4, version.length() - 2)) : "0";
		String major = version.length() >= 5 ? stripLeadingZero(version.substring(0, version.length() - 4)) : "0";
		return major + "." + minor + "(" + update + ")";
	}

	public static int parseVersion(String version) {
		String[] ar = version.split("\\.");
		int major = Integer.parseInt(ar[0]) * 10000;
		int minor = Integer.parseInt(ar[1]) * 100;
		int update = Integer.parseInt(ar[2]);
		return major + minor + update;
	}

	private static String stripLeadingZero(String s) {
		return s.charAt(0) == '0' ? s.substring(1) : s;
	}

	/**
	 * Converts the SQL table name to a user friendly displayable name.
	 * 
	 * @param sqlTableName
	 * 		The sql table name (used within queries).
	 * 
	 * @return
	 * 		The displayable name for the table
	 */
	public static String getDisplayableTableName(String sqlTableName) {
		if ("c_call".equals(sqlTableName))
			return "Call";
		if ("c_event".equals(sqlTableName))
			return "Event";
		if ("c_conference".equals(sqlTableName))
			return "Conference";
		if ("c_participant".equals(sqlTableName))
			return "Participant";
		if ("c_trunk".equals(sqlTableName))
			return "Trunk";
		return "";
	}
	
	/**
	 * Encrypts a string using the secret key.
	 * 
	 * @param source
	 * 		The source string to encrypt.
	 * @return
	 * 		The encrypted string.
	 */
	public static String encrypt(String source) {
		return encrypt(source, secretKey);
	}
	
	/**
	 * Decrypts a string using the secret key.
	 * 
	 * @param source
	 * 		The string to decrypt.
	 * @return
	 * 		The decrypted string.
	 */
	public static String decrypt(String source) {
		return decrypt(source, secretKey);
	}
	
	public static String encrypt(String source, String key) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < source.length(); i++) {
			byte c = (byte)(source.charAt(i) ^ key.charAt(i % key.length()));
			String hex = Constants.ensure2Digits(Integer.toString(c, 16));
			sb.append(hex);
		}
		return sb.toString();
	}
	
	public static String decrypt(String source, String key) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < source.length(); i += 2) {
			int s = Integer.parseInt(source.substring(i, i+2), 16);
			char c = (char)(s ^ key.charAt((i / 2) % key.length()));
			sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * Compares two times.
	 * <p>
	 * Compares two times; both times must be in the format hh:mm:ss.  A positive number implies time1 is
	 * 	larger than time2.  A negative number implies time1 is less than time2.  And zero implies both times
	 * 	are the equal (does not consider milliseconds).
	 * 
	 * @param time1
	 * 		The first time to compare.
	 * @param time2
	 * 		The second time to compare
	 * @return
	 * 		The relative time difference (in seconds).
	 */
	public static int compareTime(String time1, String time2) {
		String[] a1 = time1.split(":");
		String[] a2 = time2.split(":");
		int r1 = Integer.parseInt(a1[0]) * 3600 + Integer.parseInt(a1[1]) * 60 + Integer.parseInt(a1[2]);
		int r2 = Integer.parseInt(a2[0]) * 3600 + Integer.parseInt(a2[1]) * 60 + Integer.parseInt(a2[2]);
		return r1 - r2;
	}
	
	/**
	 * Formats the given numeric string to contain at least 2 digits.
	 * <p>
	 * Formats a numeric string so that at least 2 digits appear.  If a string excludes the 
	 * 	0 prefix for numbers less than 10, it will automatically be appended.
	 * 
	 * @param num
	 * 		The number to format (as a string).
	 * 
	 * @return the formatted number.
	 */
	public static String ensure2Digits(String num) {
		if (num.length() == 1)	return "0" + num;
		if (num.length() == 2)	return num;
		return "00";
	}
	
	/**
	 * Identfies which agent (if any) was involved in the call.
	 * <p>
	 * Given two names, this method returns the one that belongs to an agent.
	 * 	<ul>
	 * 		<li>If both names belong to agents, then calling is prioritized</li>
	 * 		<li>If neither name belongs to an agent, then null is returned</li>
	 * 		<li>Only one name belongs to an agent, that name is returned</li>
	 * 	</ul>
	 * <p>
	 * A name belongs to an agent when the name is more than five characters long,
	 * 	and the final character is a ')'.
	 * 
	 * @param calling
	 * 		The calling name.
	 * @param receiving
	 * 		The receiving name.
	 * 
	 * @return The name belonging to the agent that participated in the call as identified by the calling and receiving names.
	 */
	public static String getAgent2(String calling, String receiving) {
		if (calling != null && calling.length() > 5 && calling.charAt(calling.length() - 1) == ')')
			return calling;
		if (receiving != null && receiving.length() > 5 && receiving.charAt(receiving.length() - 1) == ')')
			return receiving;
		return null;
	}

	/**
	 * Identifies whether or not a name is an agent's name.
	 * <p>
	 * Specifically, if a name is more than five characters long and its ending character is a ')'.
	 * 
	 * @param s
	 * 		The string to check.
	 * 
	 * @return true if the string represents an agent.
	 */
	public static boolean isAgent(String s) {
		return s != null && s.length() > 5 && s.charAt(s.length() - 1) == ')';
	}
	
	/**
	 * Computes the 32 digit MD5 hash for a given input.
	 * 
	 * @param source
	 * 		The input to MD5-ify.
	 * @return
	 * 		The MD5 hash (32 characters).
	 */
	public static String md5(String source) {
		try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        md.reset();
	        md.update(source.getBytes());
	        byte[] digest = md.digest();
	        BigInteger bigInt = new BigInteger(1, digest);
	        String output = bigInt.toString(16);
	        if (output.length() < 32)
	        	for (int i = output.length(); i < 32; i++)
	        		output = "0" + output;
	        return output;
        } catch (NoSuchAlgorithmException e) { }
		return null;
	}
	
	/**
	 * Returns the text within square brackets.  For example, if the passed-in string is "abc[hello]xyz" 
	 * 	then this method returns "hello".
	 * 
	 * @param s
	 * 		The string to check.
	 * @return
	 * 		The data within square brackets, or null if there is no data within square brackets.
	 */
	public static String getTextWithinSquareBrackets(String s) {
		if (s == null)	return null;
		s = s.trim();
		int i = s.indexOf('[');
		if (i < 0)		return null;
		int j = s.indexOf(']', i + 1);
		if (j < 0)		return null;
		return s.substring(i + 1, j);
	}

    /* This section is used for converting types to byte arrays */
    public static final int byteArrayToInt(byte [] b, int offset) {
        return (b[offset + 0] << 24) + ((b[offset + 1] & 0xFF) << 16) + ((b[offset + 2] & 0xFF) << 8) + (b[offset + 3] & 0xFF);
    }

    public static final byte [] intToByteArray(int value) {
        return new byte[] {(byte)(value >>> 24), (byte)(value >>> 16), (byte)(value >>> 8), (byte)value};
    }

    public static final void copyIntIntoBuffer(byte[] b, int value, int offset) {
        b[offset + 0] = (byte)(value >>> 24);
        b[offset + 1] = (byte)(value >>> 16);
        b[offset + 2] = (byte)(value >>> 8);
        b[offset + 3] = (byte)value;
    }

    public static final void copyLongIntoBuffer(byte[] b, long value, int offset) {
        b[offset + 0] = (byte)(Long.rotateRight(value, 56));
        b[offset + 1] = (byte)(Long.rotateRight(value, 48));
        b[offset + 2] = (byte)(Long.rotateRight(value, 40));
        b[offset + 3] = (byte)(Long.rotateRight(value, 32));
        b[offset + 4] = (byte)(Long.rotateRight(value, 24));
        b[offset + 5] = (byte)(Long.rotateRight(value, 16));
        b[offset + 6] = (byte)(Long.rotateRight(value, 8));
        b[offset + 7] = (byte)(value);
    }

    public static final long byteArrayToLong(byte[] b, int offset) {
        return  Long.rotateLeft(b[offset + 0] & 0xFF, 56) +
                Long.rotateLeft(b[offset + 1] & 0xFF, 48) +
                Long.rotateLeft(b[offset + 2] & 0xFF, 40) +
                Long.rotateLeft(b[offset + 3] & 0xFF, 32) +
                Long.rotateLeft(b[offset + 4] & 0xFF, 24) +
                Long.rotateLeft(b[offset + 5] & 0xFF, 16) +
                Long.rotateLeft(b[offset + 6] & 0xFF, 8) +
                (b[offset + 7] & 0xFF);
    }

    public static byte[] longToByteArray(long l) {
        byte[] bArray = new byte[8];
        ByteBuffer bBuffer = ByteBuffer.wrap(bArray);
        LongBuffer lBuffer = bBuffer.asLongBuffer();
        lBuffer.put(0, l);
        return bArray;
    }

    public static void copyBytes(byte[] destination, byte[] source, int offset, int length) {
        for (int i = 0; i < length; i++) {
            destination[i + offset] = source[i];
        }
    }

    /**
	 * Extracts the host from the documentBase value.  The documentBase may include the port
	 * 	information; this returns the host without the port information.
	 * 
	 * @return the host extracted from the documentBase value, or "localhost" if that's not possible.
	 */
	public static String getChronicallHost() {
		String s = getDocumentBase();
		try {
			int i = s.indexOf("//");
			if (i < 1)	throw new Exception();
			int j = s.indexOf(':', i + 1);
			if (j < 1)	throw new Exception();
			return s.substring(i + 2, j);
		}
		catch (Exception e) { }
		return "localhost";
	}
	
	public static int getLatestAvailableUpdateVersionFromXima(boolean includeMinorBuilds) {
        return getLatestAvailableVersionFromXima("update", includeMinorBuilds);
    }
	
	public static int getLatestAvailableSetupVersionFromXima(boolean includeMinorBuilds) {
        return getLatestAvailableVersionFromXima("setup", includeMinorBuilds);
    }

    private static int getLatestAvailableVersionFromXima(String method, boolean includeMinorBuilds) {
		try {
			String dest = System.getProperty("chronicall.updates.url", "http://updates.example") + "/files.php?" + method + "=true" + (includeMinorBuilds ? "&include_build=true" : "");
			URL url = new URL(dest);
			URLConnection con = url.openConnection();
			con.setConnectTimeout(4000);
			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line = br.readLine();

            return Constants.parseVersion(line);
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
			return -1;
		}
	}

	public static String implode(int[] array, String delimeter) {
		LinkedList<Integer> list = new LinkedList<Integer>();
		if (array != null && array.length > 0)
			for (Integer i : array)
				list.add(i);
		return implode(list, delimeter, null);
	}
	public static String implode(Object[] array, String delimeter) {
		LinkedList<Object> list = new LinkedList<Object>();
		if (array != null && array.length > 0)
			for (Object obj : array)
				list.add(obj);
		return implode(list, delimeter, null);
	}
	public static String implode(Collection<?> list) {
		return implode(list, ",", null);
	}
	public static String implode(Collection<?> list, String delimeter) {
		return implode(list, delimeter, null);
	}
	public static String implode(Collection<?> list, String delimeter, String quote) {
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		for (Object o : list) {
			if (isFirst)	isFirst = false;
			else		sb.append(delimeter);
			if (quote != null)	sb.append(quote);
			sb.append(o);
			if (quote != null)	sb.append(quote);
		}
		return sb.toString();
	}
	
	/**
	 * Checks if the specified file name is valid.
	 * <p>
	 * A valid file name should not have any of the following characters: \/:*?"<>|
	 * 
	 * @param fileName
	 * 		The file name to check.
	 * @return
	 * 		true if the file name is valid.
	 */
	public static boolean isFileNameValid(String fileName) {
		if (fileName == null || fileName.length() < 1)	return false;
		if (fileName.contains("\\") || 
				fileName.contains("/") || 
				fileName.contains(":") || 
				fileName.contains("*") || 
				fileName.contains("?") || 
				fileName.contains("\"") || 
				fileName.contains("<") || 
				fileName.contains(">") || 
				fileName.contains("|"))	return false;
		return true;
	}
}
