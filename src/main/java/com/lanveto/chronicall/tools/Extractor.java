/*
 * Writes an identification file named chronicall_infohash.bin in the working directory. The file
 * holds an MD5 of HostFactory's info hash string with 357 random hex digits on each side, and the
 * whole string is passed through Constants.encrypt. main takes a Swing path, which asks for a
 * drive, or a console path, which does not. Either path instead writes only the current date to a
 * named file when given -writefile and a file name.
 */
package com.lanveto.chronicall.tools;

import com.lanveto.chronicall.Constants;
import com.lanveto.chronicall.server.HostFactory;
import com.lanveto.chronicall.server.Security;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Random;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Extractor
{

	public static void main(final String[] args)
	{
		// Swing dialogs throw HeadlessException when there is no display, so the console path is
		// used.
		if(GraphicsEnvironment.isHeadless())
		{
			extractInfoHeadless(args);
		}
		else
		{
			extractInfoGraphical(args);
		}
	}

	private static void extractInfoGraphical(final String[] args)
	{
		// test code
		if(args.length > 1 && "-writefile".equals(args[0]))
		{
			try
			{
				testJvm(args[1]);
			}
			catch(final IOException e)
			{
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "Fatal Error: " + e.getMessage(), "Fatal Error", JOptionPane.ERROR_MESSAGE);
			}
			return;
		}

		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			File def, drive;
			final File roots[] = File.listRoots();
			if(roots.length > 1)
			{
				def = roots[0];
				for (final File element : roots)
				{
					if(element.toString().startsWith(""))
					{
						def = element;
						break;
					}
				}
				// The question is asked only when there is more than one root. Closing the dialog
				// returns -1, and the index exception that follows ends in the catch below.
				final int answer = JOptionPane.showOptionDialog(null, "Which drive will Chronicall be installed on?", "Chronicall Drive", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, roots, def);
				drive = roots[answer];
			}
			else drive = roots[0];
			final StringBuilder sb = new StringBuilder();
			sb.append(generateData());
			// Only the drive's string form reaches the hash input; the headless path passes
			// "unused" instead.
			sb.append(com.lanveto.chronicall.server.Security.md5(HostFactory.getInfoHashString(drive.toString(), 1337)));
			sb.append(generateData());
			final String content = Constants.encrypt(sb.toString(), "");
			final File f = new File("chronicall_infohash.bin");
			// PrintWriter(File) empties any existing file of this name before writing.
			final PrintWriter out = new PrintWriter(f);
			out.print(content);
			out.close();
			final String message = "The identification file was created successfully. Please send it to support@vendor.example.\r\n\r\n" + f.getAbsolutePath();
			System.out.println(message);
			JOptionPane.showMessageDialog(null, message, "File Successfully Created", JOptionPane.INFORMATION_MESSAGE);
		}
		catch(final Throwable t)
		{
			// Every failure, including an error thrown by the host lookup, ends in this same
			// generic dialog, and the stack trace goes to standard error.
			t.printStackTrace();
			JOptionPane.showMessageDialog(null, "There was an error extracting the PC information", "Fatal Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private static void extractInfoHeadless(final String[] args)
	{
		// test code
		if(args.length > 1 && "-writefile".equals(args[0]))
		{
			try
			{
				testJvm(args[1]);
			}
			catch(final IOException e)
			{
				e.printStackTrace();
				System.out.println("Fatal Error: " + e.getMessage());
			}
			return;
		}

		try
		{
			final StringBuilder sb = new StringBuilder();
			sb.append(generateData());
			sb.append(com.lanveto.chronicall.server.Security.md5(HostFactory.getInfoHashString("unused", 1337)));
			sb.append(generateData());
			final String content = Constants.encrypt(sb.toString(), "");
			final File f = new File("chronicall_infohash.bin");
			final PrintWriter out = new PrintWriter(f);
			out.print(content);
			out.close();
			final String message = "The identification file was created successfully. Please send it to support@vendor.example.\r\n" + f.getAbsolutePath();
			System.out.println(message);
		}
		catch(final Throwable t)
		{
			t.printStackTrace();
			System.out.println("There was an error extracting the PC information");
		}
	}

	private static final char hex[] =
	{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	// Random hex padding placed around the hash
	private static StringBuilder generateData()
	{
		final StringBuilder sb = new StringBuilder();
		final Random rand = new Random();
		// Each call uses a new Random; the digits carry no data and only put the hash at offset
		// 357 of the plaintext.
		for(int i = 0; i < 357; i++)
		{
			sb.append(hex[rand.nextInt(16)]);
		}
		return sb;
	}

	private static void testJvm(final String filename) throws IOException
	{
		// FileWriter creates or overwrites the file and writes Date.toString of the current time
		// into it.
		final FileWriter fw = new FileWriter(filename);
		fw.write(new Date(System.currentTimeMillis()).toString());
		fw.flush();
		fw.close();
	}
}
