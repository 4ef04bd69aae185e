package com.lanveto.chronicall;

import com.lanveto.chronicall.datetime.Timeframe;
import com.lanveto.chronicall.datetimedialog.AdvancedTimeframe;
import com.lanveto.chronicall.tabmanager.AbstractTab;
import com.lanveto.controls.XimaDialog;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.Socket;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * This is all assorted tools ( functions ) to do common actions ( everything from parsing strings to formatting durations. )
 *
 *
 */
public class Tools {
	
	private static SimpleDateFormat sdf = new SimpleDateFormat("[yyyy-MM-dd] HH:mm:ss.SSS");
	
	private static final int BUFFER_SIZE = 16384;


	
	/**
	 * Adds an additional border inside an existing border, and sets the border on that component
	 * @param panel
	 * @param inner
	 */
	public static void addInnerBorder(JComponent panel, Border inner){
		panel.setBorder( BorderFactory.createCompoundBorder(panel.getBorder(), inner) );		
	}
	
	/**
	 * Adds an additional border outside an existing border, and sets the border on that component
	 * @param panel
	 * @param outer
	 */
	public static void addOuterBorder(JComponent panel, Border outer){
		panel.setBorder( BorderFactory.createCompoundBorder(  outer, panel.getBorder()));		
	}
	
	/**
	 * Applies an alpha transparency to a color
	 * @param c
	 * @param a
	 * @return
	 */
	public static Color applyAlpha(Color c, float a) {
		if(c == null)
			c = Color.BLACK;
		// getRGBComponents returns four floats in 0..1. The original alpha is replaced by a, which
		// must also be in 0..1. A null color becomes black.
		float[] rgba = c.getRGBComponents(null);
		return new Color(rgba[0], rgba[1], rgba[2], a);
	}
	
	public static Color applyAlpha(Color c, int a) {
		// Alpha here is 0..255. Unlike the float overload, there is no null handling.
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), a);
	}

	/**
	 * Calculates the best text color for a background
	 * @param backgroundColor
	 * @return
	 */
	public static Color blackOrWhiteText(Color backgroundColor) {
		if (backgroundColor == null)
			return Color.black;
		// A channel sum below 256 (of a maximum of 765) means white text, so only quite dark
		// backgrounds get it. Example: (100, 100, 50) sums to 250, giving white; (128, 128, 0)
		// sums to 256, giving black.
		return (backgroundColor.getRed() + backgroundColor.getGreen() + backgroundColor.getBlue()) < 256 ? Color.white : Color.black;
	}

	/**
	 * centers the dialog on the screen
	 * @param dialog
	 */
	public static void centerDialog(Window dialog) {
		Dimension screenSize = dialog.getToolkit().getScreenSize();
		Rectangle dialogBounds = dialog.getBounds();
		// This uses the full screen size; a dialog larger than the screen gets a negative
		// location.
		dialog.setLocation((screenSize.width - dialogBounds.width) / 2, (screenSize.height - dialogBounds.height) / 2);
	}
	
	public static void centerDialog(XimaDialog dialog) {
		centerDialog((Window) dialog);
	}
	

    /**
     * Will ensure that value is within limits, and return the closest valid value.
     * If min is greater than max, the two limits are swapped.
     */
    public static double clamp(double value, double min, double max) {
            // Swapping lets limits come in either order: clamp(15, 10, 0) returns 10.
            if (min > max) {
                    double temp = min;
                    min = max;
                    max = temp;
            }
            value = Math.max(value, min);
            value = Math.min(value, max);
            return value;
    }
    public static float clamp(float value, float minimum, float maximum) {
            if (minimum > maximum) {
                    float temp = minimum;
                    minimum = maximum;
                    maximum = temp;
            }
            value = Math.max(value, minimum);
            value = Math.min(value, maximum);
            return value;
    }
    /**
     * Will ensure that value is within limits, and return the closest valid value.
     * If min is greater than max, the two limits are swapped.
     */
    public static int clamp(int value, int min, int max){
        if (min > max) {
            int temp = min;
            min = max;
            max = temp;
        }
        value = Math.max(value, min);
        value = Math.min(value, max);
        return value;
    }
	/**
	 * Creates a deep copy of the object by serializing and deserializing it.<br>
	 * Note: it is also possible that an extending class is not actually serializable, if it has
	 * fields that are not serializable and those fields are not declared as transient
	 *
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T cloneSerializable(T s) {
		try {
			// Write the object out to a byte array
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			ObjectOutputStream o = new ObjectOutputStream(buf);
			o.writeObject(s);
			// Closing flushes the ObjectOutputStream's internal buffer. Without it,
			// buf.toByteArray() could hold an incomplete stream and readObject would fail.
			o .close();
			// Make an input stream from the byte array and read a copy of the object back in.
			ObjectInputStream i = new ObjectInputStream(new ByteArrayInputStream(buf.toByteArray()));
			// Any failure, including a non-serializable field, is only logged and the method
			// returns null, so callers must check for null.
			return (T)i .readObject();
		} 
		catch(NotSerializableException e){
			System.err.println("NotSerializable in cloneSerializable: " + s.getClass().getCanonicalName());
		}
		catch(Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}
	
	public static void close(InputStream s){
		if(s != null){
			try{
				s.close();
			}
			catch(Throwable e){
				System.err.println("Error Closing Stream:");
				e.printStackTrace();
			}
		}		
	}
    public static void close(InputStream is, boolean logVerbose) {
        try {
            if (is != null)
                is.close();
        } catch (Throwable e) {
            if (logVerbose) {
                System.err.println("Exception Closing InputStream...");
                e.printStackTrace(System.err);
            }
        }
    }
	public static void close(OutputStream s){
		if(s != null){
			try{
				s.close();
			}
			catch(Throwable e){
				System.err.println("Error Closing Stream:");
				e.printStackTrace();
			}
		}		
	}
    public static void close(OutputStream os, boolean logVerbose) {
        try {
            if (os != null)
                os.close();
        } catch (Throwable e) {
            if (logVerbose) {
                System.err.println("Exception Closing OutputStream...");
                e.printStackTrace(System.err);
            }
        }
    }
	public static void close(ResultSet rs){
		if(rs != null){
			try{
				rs.close();
			}
			catch(Exception e){
				System.err.println("Error Cleaning up ResultSet:");
				e.printStackTrace();
			}
		}
	}
    public static void close(Socket socket, boolean logVerbose) {
        try {
            if (socket != null)
                socket.close();
        } catch (Throwable e) {
            if (logVerbose) {
                System.err.println("Exception Closing Socket...");
                e.printStackTrace(System.err);
            }
        }
    }
	public static void close(Statement statement){
		if(statement != null){
			try{
				statement.close();
			}
			catch(Exception e){
				System.err.println("Error Cleaning up Statement:");
				e.printStackTrace();
			}
		}
	}
	public static void closeDataResults(ResultSet rs, Statement statement){
		if(statement != null){
			try{
				// The statement is closed first, and every failure is ignored silently. In JDBC,
				// closing a Statement also closes its current ResultSet.
				statement.close();
			}
			catch(Exception e){}
		}
		if(rs != null){
			try{
				rs.close();
			}
			catch(Exception e){}				
		}
	}
	
	/**
	 * This helps to eliminate null values, so we can have a list of values that will default to the first non null value
	 * @param <T>
	 * @param items
	 */
	@SafeVarargs
	public static <T> T coalesce(T... items){
		// This returns null when every item is null.
		for(T o: items){
			if(o != null)
				return o;
		}
		return null;
	}
	
	public static String coalesceStrings(String... items){
		for(String s: items){
			// Empty strings are skipped like nulls; whitespace-only strings are not.
			if(s != null && s.length() > 0)
				return s;
		}
		return null;
	}
	/**
	 * Compares the current java version, with a specified version.
	 * negative means the specified version is greater than the current
	 * positive means the specified version is less than the current
	 * 0 means they are the same
	 */
	public static int compareJavaVersion(int one, int major, int minor, int update){
		String versionString = System.getProperty("java.version");
		// The numeric parts split on '.' or '_', e.g. "1.8.0_202" gives [1, 8, 0, 202]; a part that
		// is missing, as in "17.0.15", counts as 0. The result is the difference in the first part
		// that differs: running 1.8.0_202 against (1, 8, 0, 151) returns 51.
		String[] version  = versionString.split("[\\._]");
		int currentOne = Integer.valueOf(version[0]);
		int currentMajor = version.length > 1 ? Integer.valueOf(version[1]) : 0;
		int currentMinor = version.length > 2 ? Integer.valueOf(version[2]) : 0;
		int currentUpdate = version.length > 3 ? Integer.valueOf(version[3]) : 0;
		
		if(one == currentOne){
			if(major == currentMajor){
				if(minor == currentMinor){
					if(update == currentUpdate)
						return 0;
					else{
						return currentUpdate - update;
					}
				}
				else{
					return currentMinor - minor;
				}
			}
			else{
				return currentMajor - major;
			}
		}
		else{
			return currentOne - one;
		}
	}


	/**
	 * Copies a file, creating the destination's parent directories if needed,
	 * and keeps the source's last modified time
	 */
	public static void copyFile(File src, File dst) throws IOException {
		if (src == null || !src.exists())
			throw new FileNotFoundException(src.getAbsolutePath());
		if (!dst.exists() && dst.getParentFile() != null)
			dst.getParentFile().mkdirs();
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			out.flush();
		}
		// The time is set after out.close(), so a final write on close cannot bump the
		// destination's modification time again.
		dst.setLastModified(src.lastModified());
	}
	
	/**
	 * This is the general method for copying a stream into a file
	 * @param io
	 * @param fileName
	 * @throws IOException
	 */
	public static void copyFileFromStream(InputStream io, String fileName) throws IOException {
		if( io == null )
			return ;
		File out = new File(fileName);
		if(out.exists()) {
			try{
				out.delete();
			}
			catch(Exception e){}
			// If it fails to delete the file, we just need to rename it
			if(out.exists()){
				// The new name is built by putting "renamed_" in front of the whole absolute path
				// string. After that, out again points at fileName.
				out.renameTo(new File("renamed_" + out.getAbsoluteFile()));
				out = new File(fileName);
			}
		}
		out.createNewFile();
		// This method closes the caller's stream, also when reading or writing fails. A null
		// stream writes nothing.
		try (InputStream in = io; FileOutputStream fos = new FileOutputStream(out)) {
			byte[] buf = new byte[BUFFER_SIZE];
			int read = 0;
			while ((read = in.read(buf)) > 0)
				fos.write(buf, 0, read);
			fos.flush();
		}
	}
	
	/**
	 * Creates an incomplelte border around an element, with a specified thickness ( in pixels ) on each side, and a color
	 * @param color
	 * @param topThickness
	 * @param leftThickness
	 * @param bottomThickness
	 * @param rightThickness
	 * @return
	 */
	public static Border createIncompleteLineBorder(final Color color, final int topThickness, final int leftThickness, final int bottomThickness, final int rightThickness){
		return new Border(){

			@Override
			public Insets getBorderInsets(Component c) {
				return new Insets(topThickness, leftThickness,bottomThickness,rightThickness);
			}

			@Override
			public boolean isBorderOpaque() {
				return true;
			}

			@Override
			public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
				g.setColor(color);
				if(topThickness > 0)
					for(int i = 0; i < topThickness; i++)
						g.drawLine(0, i, width, i);
				if(leftThickness > 0)
					for(int i = 0; i < leftThickness; i++)
						g.drawLine(i, 0, i, height);
				if(bottomThickness > 0)
					for(int i = 0; i < bottomThickness; i++)
						g.drawLine(0, height - 1 - i, width, height - 1 - i);
				if(rightThickness > 0)
					for(int i = 0; i < rightThickness; i++)
						g.drawLine(width - 1 - i, 0, width - 1 - i, height);
			}};
	}
	
	/**
	 * Creates a temporary directory...
	 * @param baseName
	 * @return
	 * @throws IOException
	 */
    public static File createTempDirectory(String baseName) throws IOException {
        // The temp file only reserves a unique name. It is deleted, and a directory is made at the
        // same path plus "d".
        File temp = File.createTempFile(baseName, Long.toString(System.nanoTime()));
        temp.delete();
        temp = new File(temp.getPath() + "d");
        temp.mkdir();
        return temp;		
    }
    

	
	/**
	 * This will make it so the given window will disappear when it looses focus. This is most useful for making something like a dropdown work better.
	 * @param w
	 */
	public static void disappearWhenILoseFocus(final Window w) {
		if(w == null)
			return;
		
		// The following will make it so the dialog will disappear when focus is lost.
		WindowFocusListener windowFocusListener = new WindowFocusListener() {
			public void windowGainedFocus(WindowEvent e) {
			}
			public void windowLostFocus(WindowEvent e) {
				// findOwnerWindow returns w itself, so the walk starts at w and climbs its owner
				// chain until it meets the window that gained focus or runs out. By the code, w is
				// hidden when focus moves to w's owner chain or leaves the application (opposite
				// window null). It stays visible when focus moves to a window outside that chain,
				// such as a dialog w owns.
				Window owner = findOwnerWindow(w);
				// Search Up the window tree... if the window that got focus isn't an owned by the current window, then this should disappear.
				while(owner != null &&  e.getOppositeWindow() != owner)
					owner = owner.getOwner();
				// If the dialog is an ancestor of the window that just gained focus, quit
				if(e.getOppositeWindow() != owner)
					return;
				// If we got to this point, then the dialog should disappear
				w.setVisible(false);
			}
		};
		w.addWindowFocusListener( windowFocusListener );
	}
	
	public static void disappearWithOutsideClick(final Window windowToDissapear, final Component... eligableParents){
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener(){

			@Override
			public void eventDispatched(AWTEvent e) {
				// The listener is registered with MOUSE_EVENT_MASK, so every event here is a
				// MouseEvent. Button 0 covers events with no button, such as enter and exit.
				MouseEvent me = (MouseEvent)e;
				// if no button down, don't continue
				if(me.getButton() == MouseEvent.NOBUTTON)
					return ;
				
				// First check if the panel is shown. if it isn't shown, no sense checking anything else
				if(!windowToDissapear.isVisible()){
					// The listener removes itself once the window is hidden, whether it was hidden
					// here or elsewhere. Each call registers a separate global listener.
					Toolkit.getDefaultToolkit().removeAWTEventListener(this);
					return ;					
				}
				
				boolean shouldDisappear = true;
				// If the source of the mouse click is descending from the exclusion parent
				if(e.getSource() instanceof Component && eligableParents != null){
					Component c = (Component)e.getSource();
					for(Component parent: eligableParents)
						if(SwingUtilities.isDescendingFrom(c, parent)){
							shouldDisappear = false;
							break;
						}
					// A click inside the window itself never hides it.
					if(SwingUtilities.isDescendingFrom(c, windowToDissapear))
						shouldDisappear = false;
				}
				
				if(shouldDisappear){
					windowToDissapear.setVisible(false);
					Toolkit.getDefaultToolkit().removeAWTEventListener(this);
				}					
			}

		}, AWTEvent.MOUSE_EVENT_MASK);		
	}
	
	public static String ensureDigits(long val, int digitCount) {
		String res = "" + val;
		// This pads on the left only and never truncates: (7, 2) gives "07", (123, 2) gives "123".
		// A negative value gets zeros before the minus sign.
		while(res.length() < digitCount)
			res = "0" + res;
		return res;
	}
	
	public static String ensureInt(String value){
		// Only one or more ASCII digits pass; signs, spaces and the empty string give "0".
		return (value == null || !value.matches("[\\d]+")) ? "0" : value;
	}
	
	/**
	 * This will add a JPanel with a layout manager so that the main component will fill it's space
	 * @param comp
	 * @return
	 */
	public static JPanel fillLayout(JComponent comp){
		JPanel fill = new JPanel(new BorderLayout());
		fill.add(comp, BorderLayout.CENTER);
		return fill;
	}
	
	public static AbstractTab findOwnerAbstractTab(Container cont){
		// The search starts at the parent, so cont itself is never returned. Reaching the root
		// throws an Error rather than returning null.
		while((cont = cont.getParent()) != null){
			if(cont instanceof AbstractTab)
				return (AbstractTab)cont;
		}
		throw new Error("We shouldn't be here, aparently you're searching for something that's not actually in an AbstractTab. Wierd... you shouldn't do that.");
	}
	
	
	public static Window findOwnerWindow(Component component){
	       if(component == null){
	            return null;
	        }
	        if(component instanceof Window){
	            return (Window)component;
	        }
	        // Walk up the parent hierarchy until a window is found
	        for(Container container = component.getParent(); container != null; container = container.getParent()){
	            if(container instanceof Window){
	                return (Window) container;
	            }
	        }
	        return null;
	}
	
	public static Window findOwnerWindowAssignee(Component component){
	       if(component == null){
	            return null;
	        }
	        if(Window.class.isAssignableFrom(component.getClass())){
	            return (Window)component;
	        }
	        // Walk up the parent hierarchy until a window is found
	        for(Container container = component.getParent(); container != null; container = container.getParent()){
	            if(Window.class.isAssignableFrom(container.getClass())){
	                return (Window) container;
	            }
	        }
	        return null;
	}
	
	public static JPanel flow(Color background, Component... components){
		return flow(FlowLayout.LEFT, 0, 0, background, components);
	}
	
	public static JPanel flow(Component... components){
		return flow(FlowLayout.LEFT, 0, 0, components);
	}
	
	public static JPanel flow(int alignment, Color background, Component... components){
		return flow(alignment, -1, -1, background, components);
	}
	
	public static JPanel flow(int alignment, Component... components){
		return flow(alignment, -1, -1, components);
	}
	
	public static JPanel flow(int hgap, int vgap, Color background, Component... components){
		return flow(FlowLayout.LEFT, hgap, vgap, background, components);
	}
	
	public static JPanel flow(int hgap, int vgap, Component... components){
		return flow(FlowLayout.LEFT, hgap, vgap, components);
	}
	
	public static JPanel flow(int alignment, int hgap, int vgap, Color background, Component... components){
		JPanel p;
		// hgap == -1 selects FlowLayout's default gaps, and vgap is then ignored. Alignment 0 is
		// FlowLayout.LEFT. Careful with overloads: flow(5, c) sets alignment, while flow(5, 5, c)
		// sets the gaps.
		if(hgap == -1)
			p = new JPanel(new FlowLayout(alignment));
		else
			p = new JPanel(new FlowLayout(alignment, hgap, vgap));
		for(Component c: components)
			p.add(c);
		// The panel is non-opaque, so the stored background is not painted by the panel itself.
		p.setOpaque(false);
		p.setBackground(background);
		return p;
	}
	
	public static JPanel flow(int alignment, int hgap, int vgap, Component... components){
		JPanel p;
		if(hgap == -1)
			p = new JPanel(new FlowLayout(alignment));
		else
			p = new JPanel(new FlowLayout(alignment, hgap, vgap));
		for(Component c: components)
			p.add(c);
		p.setOpaque(false);
		return p;
	}
	
	/**
	 * The shared date format objects are not thread-safe. Every use in this class is synchronized
	 * on the Tools class, so they all share one lock.
	 */
	public static synchronized String format(Date time) {
		return Constants.DATABASE_DATE_FORMAT.format(time);
	}
	
	public static synchronized String format(long time) {
		return Constants.DATABASE_DATE_FORMAT.format(time);
	}
	
	public static synchronized String formatBeginningOfDay(long time) {
		// Midnight is taken in the default time zone.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis( time );
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return Constants.DATABASE_DATE_FORMAT.format(cal.getTimeInMillis());
	}
	
	public static String formatDuration(long dur){
		long hours = dur / 1000 / 60 / 60;
		long minutes = dur / 1000 / 60 % 60;
		long seconds = dur / 1000 % 60;
		long millis = dur % 1000;
		// This rounds to the nearest second, carrying into minutes and hours. Example: 3,599,500
		// ms is 0:59:59 plus 500 ms, which becomes "1:00:00". Hours are not limited to 24.
		if(millis >= 500){
			seconds += 1;
			if(seconds >= 60){
				seconds = 0;
				minutes += 1;
				if(minutes >= 60){
					minutes = 0;
					hours += 1;
				}
			}
		}
		return hours + ":" + ensureDigits(minutes, 2) + ":" + ensureDigits(seconds, 2); 
	}
	
	public static String formatDurationWithMillis(long dur){
		long hours = dur / 1000 / 60 / 60;
		long minutes = dur / 1000 / 60 % 60;
		long seconds = dur / 1000 % 60;
		long millis = dur % 1000;
		// Milliseconds are truncated, not rounded. Example: 3,723,045 ms gives "1:02:03.045".
		return hours + ":" + ensureDigits(minutes, 2) + ":" + ensureDigits(seconds, 2) + "." + ensureDigits(millis, 3); 

	}
	
	/**
	 * This nicely formats the duration, being sure that when you have days and hours, you don't have HH:mm:ss :/
	 * @param dur
	 * @return
	 */
	public static String formatMediumDuration(long dur){
		long days = dur / 1000 / 60 / 60 / 24;
		long hours = dur / 1000 / 60 / 60 % 24;
		long minutes = dur / 1000 / 60 % 60;
		long seconds = dur / 1000 % 60;
		// Example: 90,061,000 ms gives "1 day 1:01:01". An exact 172,800,000 ms gives just "2
		// days", and anything under an hour gives "mm:ss". Milliseconds are dropped.
		if(days > 0){
			// If there's not hours, minutes, or seconds, just return the days
			if(hours <= 0 && minutes <= 0 && seconds <= 0)
				return days + " day" + (days == 1 ? "" : "s");

			return days + " day" + (days == 1 ? " " : "s ") + hours + ":" + ensureDigits(minutes, 2) + ":" + ensureDigits(seconds, 2); 
		}
		if(hours > 0)
			return hours + ":" + ensureDigits(minutes, 2) + ":" + ensureDigits(seconds, 2);
		else
			return ensureDigits(minutes, 2) + ":" + ensureDigits(seconds, 2);
	}
	
	public static String formatShortDuration(long dur){
		long hours = dur / 1000 / 60 / 60;
		long minutes = dur / 1000 / 60 % 60;
		long seconds = dur / 1000 % 60;
		// Once there is an hour, seconds are dropped. Example: 3,725,000 ms gives "1:02", while
		// 125,000 ms gives "02:05".
		if(hours > 0)
			return hours + ":" + ensureDigits(minutes, 2);
		else
			return ensureDigits(minutes, 2) + ":" + ensureDigits(seconds, 2);
	}
	
	public static String formatTimeOfDay(long time) {
		return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time));
	}	
	
	public static synchronized String formatWithMillis(long time) {
		return Constants.DATABASE_DATE_FORMAT_WITH_MILLIS.format(time);
	}
	
	/**
	 * Returns a list of sequential integers 
	 * @param start
	 * @param end
	 * @return
	 */
	public static List<Integer> generateSequence(int start, int end){
		List<Integer> list = new LinkedList<Integer>();
		// Both ends are inclusive, and start > end gives an empty list. end must be below
		// Integer.MAX_VALUE, or i <= end never becomes false.
		for(int i = start; i <= end; i++)
			list.add(i);
		return list;
	}

	/**
	 * Returns a duration, with days and hours if necessary
	 * @param value
	 * @return
	 */
	public static String getDuration(long value) {
		// The int cast holds up to Integer.MAX_VALUE seconds. Unlike formatMediumDuration, a day
		// count always shows hours too: 86,400,000 ms gives "1 day 0:00:00".
		int seconds = (int)(value / 1000);
		int minutes = seconds / 60;
		int hours = minutes / 60;
		int days = hours / 24;
		hours = hours % 24;
		minutes = minutes % 60;
		seconds = seconds % 60;
		StringBuilder sb = new StringBuilder();
		if(days != 0){
			sb.append(days);
			sb.append(days == 1 ? " day " : " days ");
			sb.append(hours);
			sb.append(":");
		}
		else if(hours != 0)
		{
			sb.append(hours);
			sb.append(":");
		}
		sb.append(ensureDigits(minutes, 2));
		sb.append(":");
		sb.append(ensureDigits(seconds, 2));
		return sb.toString();
	}
	
	/**
	 * Return File extension
	 * @param filename
	 * @return extension of filename
	 */
	public static String getFileExtension(String filename) {
		if (filename == null) {
			return null;
		}
		if (filename.indexOf('.') != -1) {
			// This returns the text after the last dot anywhere in the string: "a.tar.gz" gives
			// "gz", "name." gives "", and a dot in a directory name also counts.
			return filename.substring(filename.lastIndexOf(".")+1);
		}else {
			return null;
		}
	}
	
	
	/**
	 * get first Item in collection
	 * @param List
	 * @return Object
	 */
	public static Object getFirstItemInCollection(Collection<?> list){
	    Iterator<?> iterator = list.iterator();
	    // An empty collection throws NoSuchElementException.
	    return iterator.next();
	}
	
	/**
	 * sdf is a shared SimpleDateFormat and is only reached through this synchronized method.
	 */
	public synchronized static String getFormattedDate(long date){		
		return sdf.format(date);
	}
	
	public static String getHexValue(Color color){
	    float[] rgb = color.getRGBColorComponents(null);
	    String result = "#";
	    for (float f : rgb){
	    	// Alpha is ignored. Each channel is written as two lowercase hex digits.
	    	String comp = Integer.toString((int)(255 * f ), 16);
	    	if(comp.length() == 1)
	    		comp = "0" + comp;
	        result += comp;
	    }
	    return result;
	}
	
	public static int getInt(String value){
		// The regex lets any digit run through, but parseInt still throws NumberFormatException
		// above 2147483647.
		return (value == null || !value.matches("[\\d]+")) ? 0 : Integer.parseInt(value);
	}
	
	public static String getProcessOutput(Process proc) throws IOException, InterruptedException{
		StringBuilder output = new StringBuilder();
		BufferedReader br = null;
		try{
			 br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line = null;
			// Only stdout is read, and line breaks are dropped between lines. Reading to the end
			// comes before waitFor.
			while ((line = br.readLine()) != null)
				output.append(line);
			proc.waitFor();
		}
		catch(IOException e){
			throw e;
		}
		catch(InterruptedException e){
			throw e;
		}
		finally{
			if(br != null)
				br.close();
		}
		return output.toString();
	}
	
	public static boolean isDifferent(Object a, Object b) {
		if (a == null && b == null) {
			return false;
		} else if (a == null || b == null) {
			return true;
		} else {
			return !a.equals(b);
		}
	}
	
	public static String leftPad(String original, char pad, int totalSize){
		String result = original;
		while(result.length() < totalSize)
			result = pad + result;
		return result;
	}
	
	public static String lineWrap (int charsPerLine, boolean isHTML, String str) { 
		StringBuilder sb = new StringBuilder();
		String newLineChar = isHTML ? "<br/>" : "\n";
	    int   startIndex  = 0; 
	    int   spaceIndex  = str.indexOf (' ', startIndex + charsPerLine); 
	    // A break goes at the first space at least charsPerLine characters past the line start, so
	    // lines can run longer than charsPerLine. Example with 5: "hello big world" becomes
	    // "hello" + newline + "big world". The space is replaced by the break, and a space in the
	    // last position is never broken.
	    while (spaceIndex != -1 && spaceIndex != str.length()-1){ 
	        sb.append(str.substring(startIndex, spaceIndex));
	        sb.append(newLineChar);
	        startIndex  = spaceIndex + 1; 
	        spaceIndex  = str.indexOf (' ', startIndex + charsPerLine); 
	    } 
	    sb.append(str.substring(startIndex));
	    return sb.toString();
	}
	
	public static synchronized String now(){
		// The trailing tab separates the timestamp from whatever follows it.
		return Constants.DATABASE_DATE_FORMAT_WITH_MILLIS.format(System.currentTimeMillis()) + "\t";		
	}
	
	public static synchronized Date parse(String time) throws ParseException {
		return Constants.DATABASE_DATE_FORMAT.parse(time);
	}
	
	public static synchronized Date parseWithMillis(String time) throws ParseException {
		return Constants.DATABASE_DATE_FORMAT_WITH_MILLIS.parse(time);
	}
	
    /**
     * reads All text from an inputStream
     * @param stream
     * @return
     * @throws IOException
     */
    public static String readAllText(java.io.InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String line = null;
        StringBuilder stringBuilder = new StringBuilder();
        String ls = System.getProperty("line.separator");
        // Every line, including the last, ends with the platform line separator. The platform
        // default charset is used, and the stream is left open.
        while ((line = reader.readLine()) != null){
            stringBuilder.append(line);
            stringBuilder.append(ls);
        }
        return stringBuilder.toString();
    }
    
	public static String removeExtension(String label) {
		if(label == null)
			return null;
		// This cuts from the last '(' onward, so "Queue (2)" gives "Queue " with its trailing
		// space.
		int index = label.lastIndexOf('(');
		if(index > -1)
			return label.substring(0, index);
		return label;
	}
	
	public static boolean requiresLightText(Color backgroundColor) {
		if (backgroundColor == null)
			return false;
		// This uses the same threshold as blackOrWhiteText; both must change together or text
		// color and this check disagree.
		return (backgroundColor.getRed() + backgroundColor.getGreen() + backgroundColor.getBlue()) < 256;
	}
	
	public static void setSystemUI(){
		try {
			// Components made before this call keep the previous look and feel. Failures are only
			// logged.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			UIManager.put("Button.background", Color.white);
			UIManager.put("Panel.background", Color.white);
			UIManager.put("Button.opaque", false);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
	
	public static int waitForImage(Image img){
		return waitForImage(img, 0);
	}
	
	public static int waitForImage(Image img, int time){
		// MediaTracker needs a component, so an empty one is used. An interrupt is only printed,
		// and the status flags of ID 0 are returned.
		MediaTracker tracker = new MediaTracker(new Component() {});
		int id = 0;
		tracker.addImage(img, id);
		try {
			tracker.waitForID(id, time);
		} catch (InterruptedException e) {
			System.out.println("INTERRUPTED while loading Image");
		}
		return tracker.statusID(id, false);
	}
	
	
	public static String getCallingFunction(){
		StackTraceElement[] stackTrace = new Error("I need to know who called me").getStackTrace();
		// Element 0 of the trace is this method, so index 2 names the caller of the method that
		// called this one. Math.min keeps the index valid on a short trace. The result is
		// formatted like a printStackTrace line.
		int i = Math.min(2, stackTrace.length - 1); // 1 is the current method, 2 is the method that called us
		StackTraceElement ste = stackTrace[i];
		return "\tat " + ste.getClassName() + "." + ste.getMethodName() + "(" + ste.getFileName() + ":" + ste.getLineNumber() + ")";
	}
	
	public static String whoCalledMe(){
		StackTraceElement[] stackTrace = new Error("I need to know who called me").getStackTrace();
		// Element 0 is this method, so index 2 names the caller of whoever called whoCalledMe.
		// Math.min keeps the index in range on short traces.
		int i = Math.min(2, stackTrace.length - 1); // 1 is the current method, 2 is the method that called us
		StackTraceElement ste = stackTrace[i];
		return "\tat " + ste.getClassName() + "." + ste.getMethodName() + "(" + ste.getFileName() + ":" + ste.getLineNumber() + ")";
	}
	
	
	public static String printStackTrace(Throwable t){
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		return sw.toString();
	}


	public static boolean allNotNull(String... strings) {
		boolean notNull = false;
		for(String s: strings){
			// A blank string counts as missing, and an empty argument list returns false.
			notNull = (s != null && s.trim().length() > 0);
			if(!notNull)
				return false;
		}
		return notNull;
	}
	
	public static boolean allNotNull(Object... objects) {
		boolean notNull = false;
		// An empty argument list returns false. String arguments select the String overload with
		// its blank check.
		for(Object o: objects){
			notNull = (o != null);
			if(!notNull)
				return false;
		}
		return notNull;
	}
	
	
	/**
	 * This will take a timeframe, from let's say your default system timezone, and when switched to the other timezone, it'll keep the same times
	 * from the other timezone. Mostly this is (of course) useful for comparing records that are from different systems with different timezones.
	 *  
	 * @param tf
	 * @param destinationTimeZone
	 * @return
	 */
	public static AdvancedTimeframe compensateForTimeZone(AdvancedTimeframe tf, TimeZone destinationTimeZone){
		// Get the offset in milliseconds
		int offset = TimeZone.getDefault().getRawOffset() - destinationTimeZone.getRawOffset();
		
		Timeframe timeframe = tf.getTimeframe();
		// Both ends shift by the same raw-offset difference, so daylight saving in either zone is
		// not counted. Example: default zone UTC+2 (7,200,000 ms) and destination UTC-5
		// (-18,000,000 ms) give an offset of 25,200,000 ms, moving start and end 7 hours later.
		Timeframe newTimeframe = new Timeframe(timeframe.getStartAsLong() + offset, timeframe.getEndAsLong() + offset);
		
		return new AdvancedTimeframe(newTimeframe, tf.getTimeOfDay(), tf.getDaysOfWeek());
	}
	
}
