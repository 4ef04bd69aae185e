package com.lanveto.chronicall.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lanveto.chronicall.Constants;
import com.lanveto.chronicall.ModuleType;
import com.lanveto.chronicall.TestSupport;
import com.lanveto.chronicall.settings.Setting;
import com.lanveto.chronicall.settings.SettingsManager;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Security and the update checks against the stand-ins of stubs/, at the addresses the pom gives.
 */
public class OutsideServersTest
{
	private static Process licensing;
	private static Process updates;

	@BeforeClass
	public static void startStandIns() throws Exception
	{
		File releases = new File(TestSupport.ROOT, "releases.txt");
		FileUtils.writeStringToFile(releases, "update 3.4.0\nupdate 3.10.0\nupdate 3.10.7\nupdate 3.9.9\nsetup 3.4.0\nsetup 3.4.5\n", "UTF-8");
		licensing = TestSupport.startStandIn("stubs/LicensingServer.java", "19081");
		updates = TestSupport.startStandIn("stubs/UpdatesServer.java", "19082", releases.getPath());
	}

	@AfterClass
	public static void stopStandIns()
	{
		licensing.destroy();
		updates.destroy();
	}

	@Test
	public void licensingServerRefusesEverything() throws Exception
	{
		Security security = new Security();
		assertEquals("REFUSED", security.getLicenseInfoString("SERIAL1"));
		assertFalse(security.register("SERIAL1", Constants.CHRONICALL_VERSION));
		assertFalse(security.isSerialValid("SERIAL1"));
		assertFalse(security.localProfileMatchesRemoteProfile("SERIAL1"));
		assertEquals(-1, security.canInstall("SERIAL1"));
	}

	@Test
	public void unregisterClearsTheSavedSerial() throws Exception
	{
		SettingsManager.setValue(Setting.SERIAL_KEY, "SERIAL1", true);

		assertFalse(new Security().unregister("SERIAL1"));

		assertNull(SettingsManager.getValue(Setting.SERIAL_KEY));
		assertFalse(FileUtils.readFileToString(new File(TestSupport.ROOT, "settings.xml"), "UTF-8").contains("SERIAL1"));
	}

	@Test
	public void refusedLicenceInstallsNoModule()
	{
		SettingsManager.setValue(Setting.SERIAL_KEY, "SERIAL1", false);
		try
		{
			for(ModuleType module : ModuleType.values())
			{
				assertFalse(SettingsManager.isModuleInstalled(module));
			}
		}
		finally
		{
			SettingsManager.setValue(Setting.SERIAL_KEY, null, false);
		}
	}

	@Test
	public void updatesServerGivesTheNewestVersionOfItsKind()
	{
		assertEquals(31000, Constants.getLatestAvailableUpdateVersionFromXima(false));
		assertEquals(31007, Constants.getLatestAvailableUpdateVersionFromXima(true));
		assertEquals(30400, Constants.getLatestAvailableSetupVersionFromXima(false));
		assertEquals(30405, Constants.getLatestAvailableSetupVersionFromXima(true));
	}
}
