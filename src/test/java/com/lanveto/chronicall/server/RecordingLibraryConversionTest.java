package com.lanveto.chronicall.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class RecordingLibraryConversionTest
{
	private static void convert(File crl, File library) throws Exception
	{
		RecordingLibraryConversion.beginCrlFilesManualMoveProcess(crl, library);
		for(Thread thread : Thread.getAllStackTraces().keySet())
		{
			if(thread.getName().equals("CrlFilesManualMoveProcess")) thread.join(10000);
		}
	}

	@Test
	public void movesSpxFilesIntoTheRecordingLibrary() throws Exception
	{
		File root = Files.createTempDirectory("crl").toFile();
		File crl = new File(root, "CRL");
		File library = new File(root, "recording library");
		FileUtils.writeStringToFile(new File(crl, "1.spx"), "one", "UTF-8");
		FileUtils.writeStringToFile(new File(crl, "2012/2.SPX"), "two", "UTF-8");
		FileUtils.writeStringToFile(new File(crl, "notes/3.spx"), "three", "UTF-8");

		convert(crl, library);

		assertEquals("one", FileUtils.readFileToString(new File(library, "1.spx"), "UTF-8"));
		assertEquals("two", FileUtils.readFileToString(new File(library, "2012/2.SPX"), "UTF-8"));
		assertFalse(new File(library, "notes").exists());
		assertFalse(crl.exists());
	}

	@Test
	public void keepsTheOriginalWhenAFileIsNotMoved() throws Exception
	{
		File root = Files.createTempDirectory("crl").toFile();
		File crl = new File(root, "CRL");
		FileUtils.writeStringToFile(new File(crl, "1.spx"), "one", "UTF-8");
		File library = new File(root, "recording library");
		library.mkdirs();
		new File(library, "1.spx").mkdir();

		convert(crl, library);

		assertTrue(new File(crl, "1.spx").exists());
	}
}
