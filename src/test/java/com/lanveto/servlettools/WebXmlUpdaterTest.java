package com.lanveto.servlettools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class WebXmlUpdaterTest
{
	private static File webXml() throws Exception
	{
		File file = File.createTempFile("web", ".xml");
		FileUtils.copyFile(new File("src/main/webapp/WEB-INF/web.xml"), file);
		return file;
	}

	private static String text(File file) throws Exception
	{
		return FileUtils.readFileToString(file, "UTF-8").replaceAll("\\s", "");
	}

	@Test
	public void updateChangesOnlyWhatDiffers() throws Exception
	{
		File file = webXml();
		assertTrue(WebXmlUpdater.updateWebXml(file, "Diag Tools", "a.Diag", "/diag"));
		assertFalse(WebXmlUpdater.updateWebXml(file, "Diag Tools", "a.Diag", "/diag"));
		assertTrue(text(file).contains("<servlet><servlet-name>DiagTools</servlet-name><servlet-class>a.Diag</servlet-class></servlet>"));
		assertTrue(text(file).contains("<servlet-mapping><servlet-name>DiagTools</servlet-name><url-pattern>/diag</url-pattern></servlet-mapping>"));

		assertTrue(WebXmlUpdater.updateWebXml(file, "Diag Tools", "b.Diag", "/diagnostics", 3));
		assertTrue(text(file).contains("<servlet-name>DiagTools</servlet-name><servlet-class>b.Diag</servlet-class><load-on-startup>3</load-on-startup>"));
		assertTrue(text(file).contains("<servlet-name>DiagTools</servlet-name><url-pattern>/diagnostics</url-pattern>"));
		assertFalse(WebXmlUpdater.updateWebXml(file, "Diag Tools", "b.Diag", "/diagnostics"));
	}

	@Test
	public void removeTakesTheServletAndItsMappings() throws Exception
	{
		File file = webXml();
		assertTrue(WebXmlUpdater.containsWebXmlEntry(file, "AppletRelay"));
		assertTrue(WebXmlUpdater.removeWebXmlEntry(file, "AppletRelay"));
		assertFalse(WebXmlUpdater.containsWebXmlEntry(file, "AppletRelay"));
		assertFalse(text(file).contains("AppletRelay"));
		assertFalse(WebXmlUpdater.removeWebXmlEntry(file, "AppletRelay"));
	}

	@Test
	public void startUpIndexIsSetOnlyOnAServletThatIsThere() throws Exception
	{
		File file = webXml();
		assertFalse(WebXmlUpdater.verifyServletHasStartUpIndex(file, "BackupManager", 6));
		assertFalse(WebXmlUpdater.containsWebXmlEntry(file, "BackupManager"));
		assertTrue(WebXmlUpdater.verifyServletHasStartUpIndex(file, "ServiceManager", 6));
		assertFalse(WebXmlUpdater.verifyServletHasStartUpIndex(file, "ServiceManager", 6));
		assertTrue(text(file).contains("<servlet-class>com.lanveto.chronicall.server.ServiceManager</servlet-class><load-on-startup>6</load-on-startup>"));
	}
}
