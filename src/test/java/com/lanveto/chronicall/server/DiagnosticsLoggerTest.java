package com.lanveto.chronicall.server;

import static org.junit.Assert.assertTrue;

import com.lanveto.chronicall.TestSupport;

import org.junit.Test;

public class DiagnosticsLoggerTest
{
	@Test
	public void logsTheCallCountFromTheDatabase()
	{
		TestSupport.execute("INSERT INTO c_call (start_time) VALUES (now())");
		long calls = TestSupport.queryLong("SELECT count(*) FROM c_call");

		String log = TestSupport.captureOut(() -> DiagnosticsLogger.getInstance().logSystemDiagnostics());

		assertTrue(log.contains("Calls In Database: " + calls + "\n"));
		assertTrue(log.matches("(?s).*Calls Entered Into Database Today: [1-9].*"));
		assertTrue(log.contains("Database Size: "));
	}
}
