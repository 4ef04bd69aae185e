/*
 * Serves the page that starts the Chronicall applet, and answers GET and POST the same way with
 * caching turned off. It builds one comma-separated archive string of jar/name;preload;version
 * entries. Each version comes from that jar's modification time in the host's WEB-INF lib
 * directory. Module jars are listed only when SettingsManager reports their module as installed,
 * and lib jars whose names fit the static filter's pattern follow them.
 */
package com.lanveto.chronicall.server;

import com.lanveto.chronicall.ModuleType;
import com.lanveto.chronicall.settings.SettingsManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.PrintStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XimaHtmlServlet extends XimaHttpServlet{
	private static final long serialVersionUID = -1908587333724909166L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException{
		// A plain browser visit is a GET, so it gets the same applet page as a POST.
		doPost(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException{
		PrintStream out = new PrintStream(resp.getOutputStream());
		// These headers tell browsers and proxies not to cache the page, so each load rebuilds the
		// archive list from the current jar times. They are set before anything is printed to the
		// body.
		resp.setHeader("Pragma", "no-cache");
		resp.setHeader("Cache-Control", "no-cache");
		resp.setHeader("Expires", "-1");
		out.print(serveHomepage());
	}

	// Builds a version string from the jar's modification time (seconds, as hex) split into dotted pairs
	private String getJarVersion(String jarName){
		File jar = new File(HostFactory.getHost().getWebInfLibPath() + "/" + jarName);
		long modified = jar.lastModified();
		// Milliseconds become whole seconds, cut to an int, then hex; for example, 305419896
		// seconds is 12345678 in hex and gives 12.34.56.78.
		String hexTime = Integer.toHexString((int) (modified / 1000L));
		// Fewer than eight hex digits gives null; this includes a missing jar, whose lastModified
		// of 0 becomes "0".
		if (hexTime.length() >= 8){
			return hexTime.substring(0, 2) + "." + hexTime.substring(2, 4) + "." + hexTime.substring(4, 6) + "." + hexTime.substring(6, 8);
		}
		return null;
	}

	@Override
	public void init() throws ServletException
	{
		super.init();
	}

	private String serveHomepage(){
		StringBuilder archive = new StringBuilder();
		// The applet's own jar is always listed first, and the optional jars follow in this fixed
		// order.
		archive.append("jar/chronicallApplet.jar;preload;" + getJarVersion("chronicallApplet.jar"));
		// Each jar is checked on its own, so a module can add two entries and a missing file drops
		// only its own entry.
		if (SettingsManager.isModuleInstalled(ModuleType.STANDARD_REPORTS)){
			String version = getJarVersion("xima1.jar");
			if (version != null){
				archive.append(", jar/xima1.jar;preload;" + version);
			}
		}
		if (SettingsManager.isModuleInstalled(ModuleType.STANDARD_REPORTS)){
			String version = getJarVersion("r2xima1.jar");
			if (version != null){
				archive.append(", jar/r2xima1.jar;preload;" + version);
			}
		}
		if (SettingsManager.isModuleInstalled(ModuleType.CUSTOM_REPORTS)){
			String version = getJarVersion("xima2.jar");
			if (version != null){
				archive.append(", jar/xima2.jar;preload;" + version);
			}
		}
		if (SettingsManager.isModuleInstalled(ModuleType.CUSTOM_REPORTS)){
			String version = getJarVersion("r2xima2.jar");
			if (version != null){
				archive.append(", jar/r2xima2.jar;preload;" + version);
			}
		}
		if (SettingsManager.isModuleInstalled(ModuleType.RECORDING_LIBRARY)){
			String version = getJarVersion("xima4.jar");
			if (version != null){
				archive.append(", jar/xima4.jar;preload;" + version);
			}
		}
		if (SettingsManager.isModuleInstalled(ModuleType.REALTIME)){
			String version = getJarVersion("xima8.jar");
			if (version != null){
				archive.append(", jar/xima8.jar;preload;" + version);
			}
		}
		File libDir = new File(HostFactory.getHost().getWebInfLibPath());
		// If the directory cannot be listed, listFiles returns null, which is handled like an
		// empty array; the order of the returned names is not guaranteed.
		File[] clientSpecificJars = libDir.listFiles(filter);
		if (clientSpecificJars != null && clientSpecificJars.length > 0){
			for (File jar : clientSpecificJars){
				String version = getJarVersion(jar.getName());
				if (version != null){
					archive.append(", jar/" + jar.getName() + ";preload;" + version);
				}
			}
		}
		// The archive string appears twice, once as an object PARAM and once as an attribute in
		// the comment block, along with the server's user.timezone property.
		return "<html>\r\n" +
				"<head>\r\n" +
				"<title>XIMA Chronicall</title>\r\n" +
				"<link href=\"xima.ico\" rel=\"shortcut icon\"/>\r\n" +
				"</head>\r\n" +
				"<body style=\"margin:0px; padding:0px; overflow:hidden;\">\r\n" +
				"<object \r\n" +
				"\tclassid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\"\r\n" +
				"\tstyle=\"position:absolute; margin:0; padding:0; left:0; top:0; width:100%; height:100%;\">\r\n" +
				"\t<PARAM name=\"code\" value=\"com.lanveto.chronicall.ChronicallApplet.class\">\r\n" +
				"\t<PARAM name=\"cache_archive_ex\" value=\"" + archive.toString() + "\">" +
				"\r\n\t<PARAM name=\"cache_option\" value=\"Plugin\">" +
				"\r\n\t<PARAM name=\"MAYSCRIPT\" VALUE=\"true\">" +
				"\r\n\t<PARAM name=\"image\" VALUE=\"images/loading.gif\">" +
				"\r\n\t<PARAM name=\"separate_jvm\" value=\"true\">" +
				"\r\n\t<PARAM name=\"user.timezone\" value=\"" + System.getProperty("user.timezone") + "\">" +
				"\r\n\t<comment>" +
				"" +
				"\r\n\t\t\tcode=\"com.lanveto.chronicall.ChronicallApplet.class\" " +
				"\r\n\t\t\tcodebase = \".\"" +
				"\r\n\t\t\tcache_archive_ex=\"" + archive.toString() + "\"" +
				"\r\n\t\t\tcache_option=\"Plugin\"" +
				"\r\n\t\t\ttype=\"application/x-java-applet;version=1.7\"" +
				"\r\n\t\t\tMAYSCRIPT=\"true\"" +
				"\r\n\t\t\timage=\"images/loading.gif\"" +
				"\r\n\t\t\tseparate_jvm=\"true\"" +
				"\r\n\t\t\tuser.timezone=\"" + System.getProperty("user.timezone") + "\"" +
				"\r\n\t\t\tpluginspage=\"http://java.com/en/download/\"" +
				"\r\n\t\t\tstyle=\"position:absolute; margin:0px; padding:0px; left:0px; top:0px; width:100%; height:100%;\">" +
				"" +
				"" +
				"" +
				"" +
				"\r\n\t</comment>" +
				"\r\n</object>" +
				"\r\n</body>" +
				"\r\n</html>";
	}

	private final static  FileFilter filter = new FileFilter(){
		// A name must match the whole pattern, for example client-specific-12.jar,
		// tailored-report-7.jar or tailored-report-east-7.jar.
		private final String pattern = "(client\\-specific\\-[0-9]+\\.jar)|(tailored\\-report\\-([a-zA-Z0-9]*\\-)?[0-9]+\\.jar)";
		public boolean accept(File f){
			return f.getName().matches(pattern);
		}
	};
}
