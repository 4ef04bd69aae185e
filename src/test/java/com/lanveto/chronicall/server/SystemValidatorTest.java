package com.lanveto.chronicall.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanveto.chronicall.TestSupport;
import com.lanveto.servlettools.WebXmlUpdater;

import java.io.File;

import org.junit.Test;

public class SystemValidatorTest
{
	private static void validate()
	{
		new SystemValidator(TestSupport.ROOT.getAbsolutePath()).validateSystem();
	}

	@Test
	public void addsMissingColumnsAndResetsSequences()
	{
		TestSupport.execute("ALTER TABLE c_call DROP COLUMN IF EXISTS system_id, DROP COLUMN IF EXISTS caller_id");
		TestSupport.execute("ALTER TABLE c_event DROP COLUMN IF EXISTS tag");
		TestSupport.execute("INSERT INTO c_call (call_id, start_time) VALUES ((SELECT COALESCE(MAX(call_id), 0) + 50 FROM c_call), now())");
		long maxCallId = TestSupport.queryLong("SELECT MAX(call_id) FROM c_call");

		validate();

		assertEquals(1, TestSupport.queryLong("SELECT system_id FROM c_call WHERE call_id = " + maxCallId));
		TestSupport.execute("SELECT caller_id FROM c_call");
		TestSupport.execute("SELECT tag FROM c_event");
		assertEquals(maxCallId + 1, TestSupport.queryLong("SELECT last_value FROM c_call_call_id_seq"));
		assertEquals(TestSupport.queryLong("SELECT COALESCE(MAX(trunk_id), 0) + 1 FROM c_trunk"), TestSupport.queryLong("SELECT last_value FROM c_trunk_trunk_id_seq"));
	}

	@Test
	public void keepsWebXmlAndFontsInPlace() throws Exception
	{
		File webXml = TestSupport.WEB_XML;
		WebXmlUpdater.removeWebXmlEntry(webXml, "MainServlet");
		WebXmlUpdater.updateWebXml(webXml, "ClientUpdateServlet", "com.example.Old", "/update");
		File legacyJar = new File(TestSupport.LIB, "xima1.jar");

		legacyJar.createNewFile();
		validate();
		assertTrue(WebXmlUpdater.containsWebXmlEntry(webXml, "MainServlet"));
		assertFalse(WebXmlUpdater.verifyServletHasStartUpIndex(webXml, "MainServlet", 12));
		assertFalse(WebXmlUpdater.containsWebXmlEntry(webXml, "ClientUpdateServlet"));
		assertTrue(WebXmlUpdater.containsWebXmlEntry(webXml, "ReportManager"));
		assertTrue(WebXmlUpdater.containsWebXmlEntry(webXml, "Diag Tools"));
		assertTrue(new File(TestSupport.ROOT, "tomcat/webapps/ROOT/resources/fonts").isDirectory());

		legacyJar.delete();
		validate();
		assertFalse(WebXmlUpdater.containsWebXmlEntry(webXml, "ReportManager"));
		assertFalse(WebXmlUpdater.containsWebXmlEntry(webXml, "UserManager"));
	}
}
