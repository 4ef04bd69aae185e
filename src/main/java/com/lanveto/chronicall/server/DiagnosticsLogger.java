/*
 * Prints three kinds of diagnostic report to standard output: a one-off startup report of
 * processors, Java and OS versions and disk roots; a system report of database row counts and
 * size; and a JVM memory report. startLogging prints all three once, then schedules the system and
 * JVM reports on two separate Timers whose periods depend on DEBUG_OUTPUT. The system report keeps
 * its previous run's time and totals in instance fields, so each later run prints the change since
 * then. Each count comes from a SQL query run through ConnectionManager, whose callback stores the
 * value in a GenericWrapper. Recording queries run only when RECORDING_LIBRARY is installed.
 */
package com.lanveto.chronicall.server;

import com.lanveto.chronicall.ModuleType;
import com.lanveto.chronicall.Tools;
import com.lanveto.chronicall.connection.ConnectionManager;
import com.lanveto.chronicall.connection.GenericWrapper;
import com.lanveto.chronicall.connection.ResultSetListener;
import com.lanveto.chronicall.settings.Setting;
import com.lanveto.chronicall.settings.SettingsManager;

import java.io.File;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class DiagnosticsLogger
{
	/**
	 * Created lazily by getInstance; the private constructor leaves that as the only way to obtain
	 * an instance.
	 */
	private static DiagnosticsLogger singleton;

	/**
	 * Set by the first startLogging call and never cleared, so later calls neither print nor
	 * reschedule.
	 */
	private boolean logging = false;
	
	/**
	 * "#.###" prints up to three decimals with no trailing zeros, e.g. 1.5 stays "1.5".
	 * convertBytes is static synchronized, which keeps the timer threads from using this
	 * DecimalFormat, which is not thread-safe, at the same time.
	 */
	private static final DecimalFormat df = new DecimalFormat("#.###");
	
	/**
	 * How often we will log system info (normal system, not debugging)
	 */
	private static final long SYSTEM_NORMAL_PERIOD = 86400000l; //every day
	/**
	 * How often we will log system info (when debug output is enabled)
	 */
	private static final long SYSTEM_DEBUG_PERIOD = 21600000l; //every six hours
	/**
	 * The last time we generated some system information
	 */
	private long lastSystemLogTime = 0l;
	/**
	 * Server total call count at the time of the last system log
	 */
	private long totalCallsAtLastSystemLog = 0l;
	/**
	 * Server total recording count at the time of the last system log
	 */
	private long totalRecordingsAtLastSystemLog = 0l;
	
	/**
	 * Replaced on each schedule call. A Timer built with only a name runs on a non-daemon thread,
	 * so it keeps the JVM alive until it is cancelled.
	 */
	private Timer systemPeriodicLogger;
	/**
	 * One task object for the instance's lifetime. Timer.schedule throws IllegalStateException for
	 * a task that was already scheduled, so this task can be scheduled only once, and the logging
	 * guard keeps scheduling to a single call.
	 */
	private TimerTask systemLogTask = new TimerTask()
	{
		@Override
		public void run()
		{
			logSystemDiagnostics();
		}
	};
	
	/**
	 * How often we will log JVM info (normal system, not debugging)
	 */
	private static final long JVM_NORMAL_PERIOD = 10800000l; //every three hours
	/**
	 * How often we will log JVM info (when debug output is enabled)
	 */
	private static final long JVM_DEBUG_PERIOD = 3600000l; //every hour
	
	private Timer jvmPeriodicLogger;
	private TimerTask jvmLogTask = new TimerTask()
	{
		@Override
		public void run()
		{
			logJVMDiagnostics();
		}
	};
		
	private DiagnosticsLogger()
	{
		
	}
	
	public static DiagnosticsLogger getInstance()
	{
		if(singleton == null) singleton = new DiagnosticsLogger();
		
		return singleton;
	}
	
	/**
	 * Starts the helpful information logger
	 */
	public void startLogging()
	{
		if(!logging)
		{
			logging = true;
			
			logStartupSystemInfo();
			logSystemDiagnostics();
			logJVMDiagnostics();
			
			// Each schedule call also uses the period as the initial delay. After these immediate
			// reports, the next system report comes 6 or 24 hours later and the next JVM report 1
			// or 3 hours later.
			schedulSystemLogTask();
			scheduleJVMLogTask();
		}
	}
	
	/**
	 * Logs basic system information that will be the same from startup to shutdown. Things like sum total hard drive space, cores, OS, etc
	 */
	public void logStartupSystemInfo()
	{
		StringBuilder sb = new StringBuilder();
		Runtime runtime = Runtime.getRuntime();
		
		sb.append("------Begin Startup System Info------\n");
		sb.append("Current Time: " + Tools.format(System.currentTimeMillis()) + "\n");
		sb.append("System Info:\n");
		sb.append("  Available Processors: " + runtime.availableProcessors() + " Cores\n");
		sb.append("  Java Version: " + System.getProperty("java.version") + " \n");
		sb.append("  Operating System: " + System.getProperty("os.name") + " \n");
		sb.append("  Operating System Version: " + System.getProperty("os.version") + " \n");
		sb.append("  Operating System Architecture: " + System.getProperty("os.arch") + " \n");
		// getFileRootSpaces returns an empty string when no root reports a positive total space,
		// and the whole disk heading is then omitted.
		String fileRootSpace = getFileRootSpaces();
		if(fileRootSpace.length() > 0)
		{
			sb.append("  Server Hard Drive Space Info:\n");
			sb.append(fileRootSpace);
		}
		sb.append("-------End Startup System Info-------");
		
		System.out.println(sb.toString());
	}
	
	/**
	 * Triggers logging of the current JVM information via System.out.println
	 */
	public void logJVMDiagnostics()
	{
		StringBuilder sb = new StringBuilder();
		Runtime runtime = Runtime.getRuntime();
		
		// totalMemory is the heap reserved so far and freeMemory is the unused part of it, so
		// in-use is their difference: 512 MB held with 200 MB free prints 312 MB in use. maxMemory
		// is the ceiling the heap can grow to.
		long freeMemory = runtime.freeMemory();
		long totalMemory = runtime.totalMemory(); //total amount of memory allocated to the process
		long currentTime = System.currentTimeMillis();
		
		sb.append("-----------Begin JVM Logging---------\n");
		sb.append("Current Time: " + Tools.format(currentTime) + "\n");
		sb.append("JVM Max Memory Available: " + convertBytes(runtime.maxMemory()) + "\n");
		sb.append("JVM Total Memory Held: " + convertBytes(totalMemory) + "\n");
		sb.append("JVM Memory In Use: " + convertBytes(totalMemory - freeMemory) + "\n");
		sb.append("JVM Free Memory: " + convertBytes(freeMemory) + "\n");
		if(SettingsManager.isModuleInstalled(ModuleType.RECORDING_LIBRARY)) sb.append("Recordings Waiting to be Associated (event_id=0): " + getEmptyRecordingsCount() + "\n");
		sb.append("-----------End JVM Logging-----------");
		
		System.out.println(sb.toString());
	}
	
	/**
	 * Cancels any earlier JVM timer and starts a new one; DEBUG_OUTPUT is read only here, so a
	 * later change has no effect until this runs again.
	 */
	private void scheduleJVMLogTask()
	{
		if(jvmPeriodicLogger != null) jvmPeriodicLogger.cancel();
		
		jvmPeriodicLogger = new Timer("Periodic JVM Logger");
		if(SettingsManager.getBooleanValue(Setting.DEBUG_OUTPUT))
		{
			jvmPeriodicLogger.schedule(jvmLogTask, JVM_DEBUG_PERIOD, JVM_DEBUG_PERIOD);
		}
		else
		{
			jvmPeriodicLogger.schedule(jvmLogTask, JVM_NORMAL_PERIOD, JVM_NORMAL_PERIOD);
		}
	}
	
	public void logSystemDiagnostics()
	{
		StringBuilder sb = new StringBuilder();
		
		long currentTime = System.currentTimeMillis();
		long totalCalls = getTotalCallCount();
		long totalRecordings = 0l;
		long totalRecordingsToday = 0l;
		// Without the module both recording totals stay 0, so the recordings-since-last-log line
		// always prints 0.
		if(SettingsManager.isModuleInstalled(ModuleType.RECORDING_LIBRARY))
		{
			totalRecordings = getTotalRecordingCount();
			totalRecordingsToday = getTotalRecordingCountToday();
		}
		
		sb.append("-----------Begin System Logging---------\n");
		sb.append("Current Time: " + Tools.format(currentTime) + "\n");
		if(lastSystemLogTime != 0l) sb.append("Last System Log Time: " + Tools.format(lastSystemLogTime) + "\n");
		sb.append("Calls In Database: " + totalCalls + "\n");
		// On the first run lastSystemLogTime is still 0 and there is no earlier total, so counts
		// since the start of today are printed. Later runs subtract the stored totals: 10,500
		// calls now against 10,200 last time prints 300. The result is a net change, so deletions
		// between runs lower it and can make it negative.
		if(lastSystemLogTime == 0l) 
		{
			sb.append("Calls Entered Into Database Today: " + getTotalCallCountToday() + "\n");
			sb.append("Recordings Entered Into Database Today: " + totalRecordingsToday + "\n");
		}
		else 
		{
			sb.append("Calls Entered Into Database Since Last Log: " + (totalCalls - totalCallsAtLastSystemLog) + "\n");
			sb.append("Recordings Entered Into Database Since Last Log: " + (totalRecordings - totalRecordingsAtLastSystemLog) + "\n");
		}
		sb.append("Database Size: " + convertBytes(getDatabaseSize()) + "\n");
		sb.append("-----------End System Logging-----------");
		
		System.out.println(sb.toString());
		
		// Stored only after printing, so the next run's delta covers exactly the interval since
		// this report.
		lastSystemLogTime = currentTime;
		totalCallsAtLastSystemLog = totalCalls;
		totalRecordingsAtLastSystemLog = totalRecordings;
	}
	
	/**
	 * Same replace-and-schedule pattern as scheduleJVMLogTask, with a 6-hour period under
	 * DEBUG_OUTPUT and 24 hours otherwise.
	 */
	private void schedulSystemLogTask()
	{
		if(systemPeriodicLogger != null) systemPeriodicLogger.cancel();
		
		systemPeriodicLogger = new Timer("Periodic System Logger");
		if(SettingsManager.getBooleanValue(Setting.DEBUG_OUTPUT))
		{
			systemPeriodicLogger.schedule(systemLogTask, SYSTEM_DEBUG_PERIOD, SYSTEM_DEBUG_PERIOD);
		}
		else
		{
			systemPeriodicLogger.schedule(systemLogTask, SYSTEM_NORMAL_PERIOD, SYSTEM_NORMAL_PERIOD);
		}
	}
	
	/**
	 * Divides by 1024 at each step and returns the first unit whose next step would fall below 1.
	 * For example, 1536 gives "1.5 KB", 1023 gives "1023 B" and 5,368,709,120 gives "5 GB". Zero
	 * and negative inputs come out as plain bytes.
	 */
	public static synchronized String convertBytes(long bytes)
	{
		double kilobytes = (bytes / 1024.0);
		if(kilobytes < 1) return bytes + " B";
		
		double megabytes = kilobytes / 1024.0;
		if(megabytes < 1) return df.format(kilobytes) + " KB";
		
		double gigabytes =  megabytes / 1024.0;
		if(gigabytes < 1) return df.format(megabytes) + " MB";
		
		double terabytes = gigabytes / 1024.00;
		if(terabytes < 1) return df.format(gigabytes) + " GB";
		
		return df.format(terabytes) + " TB";
	}
	
	/**
	 * Builds file system information about the hard drive(s)
	 */
	private static String getFileRootSpaces()
	{
		StringBuilder sb = new StringBuilder();
		File[] roots = File.listRoots();
		
		for(File root: roots)
		{
			long totalSpace = root.getTotalSpace();
			// getTotalSpace returns 0 when the root names no partition, so such roots are skipped
			// rather than printed as zero-size.
			if(totalSpace > 0l)
			{
				sb.append("    File system root: " + root.getAbsolutePath() + "\n");
				sb.append("      Total space: " + convertBytes(totalSpace) + "\n");
				sb.append("      Free space: " + convertBytes(root.getFreeSpace()) + "\n");
				sb.append("      Usable space: " + convertBytes(root.getUsableSpace()) + "\n");
			}
		}
		
		return sb.toString();
	}
	
	private static int getEmptyRecordingsCount()
	{
		// The anonymous listener can only capture final locals, so the count comes back through
		// this final holder and is read after executeQuery returns. The other count helpers and
		// getDatabaseSize use the same pattern.
		final GenericWrapper<Integer> emptyRecordingsCount = new GenericWrapper<Integer>();
		
		String query = "SELECT count(*) FROM c_recording WHERE event_id = 0";
		ConnectionManager.getInstance().executeQuery(query, new ResultSetListener()
		{
			@Override
			public void processResultSet(ResultSet rs) throws Exception 
			{
				if(rs.next())
				{
					emptyRecordingsCount.setValue(rs.getInt(1));
				}
			}
		});
		
		return emptyRecordingsCount.getValue();
	}
	
	private long getTotalCallCount()
	{
		final GenericWrapper<Long> totalCalls = new GenericWrapper<Long>();
		
		String query = "SELECT count(*) FROM c_call";
		ConnectionManager.getInstance().executeQuery(query, new ResultSetListener() 
		{
			@Override
			public void processResultSet(ResultSet rs) throws Exception 
			{
				if(rs.next()) totalCalls.setValue(rs.getLong(1));
			}
		});
		
		return totalCalls.getValue();
	}
	
	private long getTotalCallCountToday()
	{
		final GenericWrapper<Long> totalCalls = new GenericWrapper<Long>();
		
		// Counts only calls whose start_time is at or after the start-of-day string from
		// Tools.formatBeginningOfDay, which is embedded as a quoted SQL literal.
		String query = "SELECT count(*) FROM c_call WHERE start_time >= '" + Tools.formatBeginningOfDay(System.currentTimeMillis()) + "'";
		ConnectionManager.getInstance().executeQuery(query, new ResultSetListener() 
		{
			@Override
			public void processResultSet(ResultSet rs) throws Exception 
			{
				if(rs.next()) totalCalls.setValue(rs.getLong(1));
			}
		});
		
		return totalCalls.getValue();
	}
	
	private int getTotalRecordingCount()
	{
		final GenericWrapper<Integer> totalRecordings = new GenericWrapper<Integer>();
		
		String query = "SELECT count(*) FROM c_recording";
		ConnectionManager.getInstance().executeQuery(query, new ResultSetListener() 
		{
			@Override
			public void processResultSet(ResultSet rs) throws Exception 
			{
				if(rs.next()) totalRecordings.setValue(rs.getInt(1));
			}
		});
		
		return totalRecordings.getValue();
	}
	
	private int getTotalRecordingCountToday()
	{
		final GenericWrapper<Integer> totalRecordings = new GenericWrapper<Integer>();
		
		String query = "SELECT count(*) FROM c_recording WHERE start_time >= '" + Tools.formatBeginningOfDay(System.currentTimeMillis()) + "'";
		ConnectionManager.getInstance().executeQuery(query, new ResultSetListener() 
		{
			@Override
			public void processResultSet(ResultSet rs) throws Exception 
			{
				if(rs.next()) totalRecordings.setValue(rs.getInt(1));
			}
		});
		
		return totalRecordings.getValue();
	}
	
	/**
	 * Gets the size of the database in bytes
	 */
	private static long getDatabaseSize()
	{
		final GenericWrapper<Long> size = new GenericWrapper<Long>();
		
		// pg_database_size is a PostgreSQL function that returns the size in bytes of the named
		// database, which convertBytes then formats.
		String query = "SELECT pg_database_size('chronicall')";
		ConnectionManager.getInstance().executeQuery(query, new ResultSetListener()
		{
			@Override
			public void processResultSet(ResultSet rs) throws Exception
			{
				if(rs.next())
				{
					size.setValue(rs.getLong(1));
				}
			}
		});
		
		return size.getValue();
	}
	
	/**
	 * main returns after the first reports, but the two non-daemon timer threads keep the process
	 * running.
	 */
	public static void main(String[] args)
	{
		DiagnosticsLogger logger = getInstance();
		logger.startLogging();
	}
}
