package com.lanveto.chronicall.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanveto.chronicall.TestSupport;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

/**
 * WindowsHost and RegistryAccess with the sc, reg and cscript stand-ins of stubs/windows first
 * on the PATH, as the pom sets it.
 */
public class WindowsHostTest
{
	private static final String CHRONICALL_KEY = "HKLM\\SOFTWARE\\Xima Software\\Chronicall";

	@Before
	public void clearStandInState() throws Exception
	{
		FileUtils.deleteDirectory(new File(System.getenv("CHRONICALL_STUB_STATE")));
	}

	@Test
	public void mainPrintsTheServiceStateOfTheRegisteredInstall() throws Exception
	{
		RegistryAccess.update(CHRONICALL_KEY, "path", RegistryAccess.REG_SZ, TestSupport.ROOT.getAbsolutePath());
		assertEquals(TestSupport.ROOT.getAbsolutePath(), new WindowsHost().getChronicallPath());

		String out = TestSupport.captureOut(() -> {
			try
			{
				WindowsHost.main(new String[0]);
			}
			catch(Exception e)
			{
				throw new Error(e);
			}
		});
		assertEquals("Status: STOPPED", out.trim());
	}

	@Test
	public void servicesStartAndStop() throws Exception
	{
		WindowsHost host = new WindowsHost(TestSupport.ROOT.getAbsolutePath());
		assertTrue(host.instructService(ServiceInstruction.START, "Chronicall"));
		assertEquals(ServiceState.RUNNING, host.queryService("Chronicall"));
		assertTrue(host.instructService(ServiceInstruction.STOP, "Chronicall"));
		assertEquals(ServiceState.STOPPED, host.queryService("Chronicall"));
		assertEquals(ServiceState.UNKNOWN, host.queryService("NoSuchService"));
	}

	@Test
	public void hashHoldsTheCpuProductAndDiskIds() throws Exception
	{
		File script = new File(TestSupport.ROOT, "sysinfo.vbs");
		FileUtils.writeStringToFile(script, "", "UTF-8");
		String answer = UbuntuHost.executeCommand(new String[] {"cscript", "//NoLogo", script.getPath()});
		script.delete();
		String disk = answer.replaceAll("(?s).*hd_serial=([^\n]*).*", "$1");
		String cpu = answer.replaceAll("(?s).*cpu_id=([^\n]*).*", "$1");
		String product = answer.replaceAll("(?s).*product_id=([^\n]*).*", "$1");

		assertEquals(cpu + product + disk, new WindowsHost(TestSupport.ROOT.getAbsolutePath()).getHashString());
	}

	@Test
	public void registryAgreesWithWhatWasWritten()
	{
		RegistryAccess.update(CHRONICALL_KEY, "path", RegistryAccess.REG_SZ, "C:/Program Files/Chronicall");
		RegistryAccess.update(CHRONICALL_KEY + "\\Modules", "realtime", RegistryAccess.REG_DWORD, "1");

		assertEquals("C:/Program Files/Chronicall", RegistryAccess.query(CHRONICALL_KEY, "path"));
		assertEquals("C:/Program Files/Chronicall", RegistryAccess.queryChronicallRegistry().get("path"));
		assertEquals(Arrays.asList("Modules"), RegistryAccess.querySubKeys(CHRONICALL_KEY));

		assertTrue(RegistryAccess.removeRegistryValue(CHRONICALL_KEY, "path"));
		assertNull(RegistryAccess.query(CHRONICALL_KEY, "path"));
	}

	@Test
	public void removingAValueFallsBackToThe32BitView()
	{
		String wow64Key = "HKLM\\SOFTWARE\\Wow6432Node\\Xima Software\\Chronicall";
		RegistryAccess.update(wow64Key, "path", RegistryAccess.REG_SZ, "C:/Chronicall");

		assertTrue(RegistryAccess.removeRegistryValue(CHRONICALL_KEY, "path"));
		assertNull(RegistryAccess.query(wow64Key, "path"));
	}
}
