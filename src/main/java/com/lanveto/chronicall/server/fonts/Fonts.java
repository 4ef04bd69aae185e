package com.lanveto.chronicall.server.fonts;

import com.lanveto.chronicall.server.HostFactory;

import java.io.File;

public class Fonts
{
	/**
	 * Makes sure the fonts directory exists under the resources directory
	 */
	public static void validateFontsDirectory()
	{
		System.out.print("Checking fonts directory...");
		File fonts = new File(HostFactory.getHost().getResourcesPath(), "fonts");
		if(fonts.isDirectory())
		{
			System.out.println("passed.");
		}
		else if(fonts.mkdirs())
		{
			System.out.println("failed. Created " + fonts.getAbsolutePath());
		}
		else
		{
			System.out.println("failed. Could not create " + fonts.getAbsolutePath());
		}
	}
}
