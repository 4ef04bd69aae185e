/*
 * Moves .spx files from a tree of digit-named directories into the same layout under a new root,
 * on a minimum-priority background thread. Each run uses a fresh instance whose two counters are
 * shared by two passes. countSpxFiles tallies every spx file, then moveSpxFiles copies each one
 * and deletes the source only when the copy has the same length. The original tree is deleted only
 * when the moved count equals the counted total.
 */
package com.lanveto.chronicall.server;

import com.lanveto.chronicall.Tools;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.io.FileUtils;

public class RecordingLibraryConversion
{
	/**
	 * The worker thread is non-daemon, so the process stays alive until the move finishes.
	 */
	public static void main(String[] args)
	{
		File originalDirectory = new File("C:/Users/exampleuser/Desktop/CRL");
		File newDirectory = new File("C:/Users/exampleuser/Desktop/recording library");
		
		beginCrlFilesManualMoveProcess(originalDirectory, newDirectory);
	}
	
	/**
	 * This method manually moves files from the argument 1 directory structure to be in the directory structure of
	 * the "recording library" structure. When it's done, the old directory is deleted.
	 * @param originalDirectory
	 * @param newDirectory
	 */
	public static void beginCrlFilesManualMoveProcess(final File originalDirectory, final File newDirectory)
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				RecordingLibraryConversion conversion = new RecordingLibraryConversion();
				conversion.countSpxFiles(originalDirectory);
				System.out.println("Detected " + conversion.fileCount + " spx files.");
				conversion.moveSpxFiles(originalDirectory, newDirectory);
				
				// Any copy with a mismatched length or an IOException leaves filesMoved short of
				// fileCount, so the original tree and the files still in it are kept.
				if(conversion.fileCount == conversion.filesMoved)
				{
					System.out.println("Files moved. Deleting the original directory...");
					try
					{
						FileUtils.deleteDirectory(originalDirectory);
					} 
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		};
		
		Thread t = new Thread(r, "CrlFilesManualMoveProcess");
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	
	private int fileCount = 0;
	private int filesMoved = 0;
	private RecordingLibraryConversion()
	{
		
	}
	
	/**
	 * Orders directories by descending number, e.g. 12, 7, 3. Names that parseInt rejects, such as
	 * digit strings beyond int range, compare as equal.
	 */
	private final Comparator<File> archiveDirectoryComparator = new Comparator<File>()
	{
		public int compare(File f1, File f2)
		{
			try
			{
				int i1 = Integer.parseInt(f1.getName());
				int i2 = Integer.parseInt(f2.getName());
				return i2 - i1;
			}
			catch(Exception e)
			{
				return 0;
			}
		}
	};
	
	private void moveSpxFiles(File originalDirectory, File newDirectory)
	{
		File[] dirs = originalDirectory.listFiles(archivedDirectoryFilter);
		
		// listFiles returns null for a missing or unreadable directory, which is then skipped;
		// sorting only changes the order in which directories are processed.
		if(dirs != null) Arrays.sort(dirs, archiveDirectoryComparator);
		
		//recursively find any archive directories
		if(dirs != null && dirs.length > 0)
		{
			for(File d: dirs)
			{
				// Mirrors the source layout, so old/12/a.spx ends up at new/12/a.spx.
				File newDir = new File(newDirectory, d.getName());
				moveSpxFiles(d, newDir);
			}
		}
		
		//find every spx file and move it
		File[] spx = originalDirectory.listFiles(spxFileFilter);
		if(spx != null && spx.length > 0)
		{
			for(File f: spx)
			{
				//move this file
				File newFile = new File(newDirectory, f.getName());
				
				try
				{
					Tools.copyFile(f, newFile);
					
					// Comparing lengths is the only check on the copy; a source is deleted and
					// counted only when both lengths match.
					if(f.length() == newFile.length())
					{
						f.delete();
						filesMoved++;
					}
					else
					{
						System.err.println(f.getAbsolutePath() + " was not copied correctly. We will leave it here");
					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	private final FileFilter spxFileFilter = new FileFilter()
	{
		public boolean accept(File f)
		{
			// The extension match ignores case, so "A.SPX" qualifies, and directories are
			// excluded.
			return f.getName().toLowerCase().endsWith(".spx") && f.isFile();
		}
	};
	
	private static boolean isNumeric(String string)
	{
		// Without this check the loop would accept the empty string, since it has no characters to
		// test.
		if("".equals(string)) return false;
		
		for(int i = 0; i < string.length(); i++)
		{
			if(!Character.isDigit(string.charAt(i))) return false;
		}
		
		return true;
	}
	
	private final FileFilter archivedDirectoryFilter = new FileFilter()
	{
		public boolean accept(File f)
		{
			return f.isDirectory() && isNumeric(f.getName());
		}
	};
	
	/**
	 * Uses the same filters and recursion as moveSpxFiles but does not sort, so the total covers
	 * the files the move pass visits.
	 */
	private void countSpxFiles(File originalDirectory)
	{
		File[] dirs = originalDirectory.listFiles(archivedDirectoryFilter);
		
		//recursively find any archive directories
		if(dirs != null && dirs.length > 0)
		{
			for(File d: dirs)
			{
				countSpxFiles(d);
			}
		}
		
		//count every spx file
		File[] spx = originalDirectory.listFiles(spxFileFilter);
		if(spx != null)
		{
			fileCount += spx.length;
		}
	}
}
