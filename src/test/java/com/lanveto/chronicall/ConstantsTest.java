package com.lanveto.chronicall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConstantsTest
{
	@Test
	public void nowPrintsTheTimeWithMilliseconds()
	{
		assertTrue(Tools.now().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}\t"));
	}

	@Test
	public void md5IsHexOf32Digits()
	{
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Constants.md5("abc"));
	}

	@Test
	public void xlsIsAnExportType()
	{
		assertEquals("xls", Constants.getFileType(Constants.XLS));
		assertEquals(Constants.XLS, Constants.getExportType("XLS"));
	}

	@Test
	public void midnightAndNoonAreTwelve()
	{
		assertEquals("12", Constants.convert24HourTo12Hour(0));
		assertEquals("12", Constants.convert24HourTo12Hour(12));
		assertEquals("11", Constants.convert24HourTo12Hour(11));
		assertEquals("1", Constants.convert24HourTo12Hour(13));
	}

	@Test
	public void eachTableOfTheSchemaHasADisplayableName()
	{
		assertEquals("Call", Constants.getDisplayableTableName("c_call"));
		assertEquals("Event", Constants.getDisplayableTableName("c_event"));
		assertEquals("Conference", Constants.getDisplayableTableName("c_conference"));
		assertEquals("Participant", Constants.getDisplayableTableName("c_participant"));
		assertEquals("Trunk", Constants.getDisplayableTableName("c_trunk"));
	}

	@Test
	public void thisRuntimeIsNewerThanJava8()
	{
		assertTrue(Tools.compareJavaVersion(1, 8, 0, 202) > 0);
	}
}
