package com.lanveto.chronicall.settings;

import com.lanveto.chronicall.ModuleType;
import com.lanveto.chronicall.server.HostFactory;
import com.lanveto.chronicall.server.Security;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The settings of this install, kept in settings.xml under the install root as
 * &lt;settings&gt;&lt;setting key="..." value="..."/&gt;...&lt;/settings&gt;
 */
public class SettingsManager
{
	private static final String LICENSE_KEY = "chronicall.license";
	
	private static LinkedHashMap<String, String> settings;
	
	private static File getSettingsFile()
	{
		return new File(HostFactory.getHost().getChronicallPath(), "settings.xml");
	}
	
	private static DocumentBuilder newDocumentBuilder() throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder();
	}
	
	private static synchronized LinkedHashMap<String, String> getSettings()
	{
		if(settings == null)
		{
			settings = new LinkedHashMap<String, String>();
			File file = getSettingsFile();
			try
			{
				NodeList list = newDocumentBuilder().parse(file).getElementsByTagName("setting");
				for(int i = 0; i < list.getLength(); i++)
				{
					Element setting = (Element) list.item(i);
					if(setting.hasAttribute("key") && setting.hasAttribute("value"))
					{
						settings.put(setting.getAttribute("key"), setting.getAttribute("value"));
					}
				}
			}
			catch(Exception e)
			{
				System.err.println("Could not read the settings file: " + file.getAbsolutePath());
				e.printStackTrace();
			}
			// the licence only ever comes from the licensing server
			settings.remove(LICENSE_KEY);
		}
		return settings;
	}
	
	public static synchronized String getValue(Setting setting)
	{
		return getSettings().get(setting.getKey());
	}
	
	public static boolean getBooleanValue(Setting setting)
	{
		return Boolean.parseBoolean(getValue(setting));
	}
	
	/**
	 * Sets the value, or removes the setting for a null value, and saves the file when saveNow is true
	 */
	public static synchronized void setValue(Setting setting, String value, boolean saveNow)
	{
		if(value == null)
		{
			getSettings().remove(setting.getKey());
		}
		else
		{
			getSettings().put(setting.getKey(), value);
		}
		
		if(saveNow) saveConfig();
	}
	
	public static synchronized void saveConfig()
	{
		File file = getSettingsFile();
		try
		{
			Document doc = newDocumentBuilder().newDocument();
			Element root = doc.createElement("settings");
			doc.appendChild(root);
			for(Map.Entry<String, String> entry : getSettings().entrySet())
			{
				Element setting = doc.createElement("setting");
				setting.setAttribute("key", entry.getKey());
				setting.setAttribute("value", entry.getValue());
				root.appendChild(setting);
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(file));
		}
		catch(Exception e)
		{
			System.err.println("Could not save the settings file: " + file.getAbsolutePath());
			e.printStackTrace();
		}
	}
	
	/**
	 * A module is installed only when the licence that the licensing server grants for this
	 * install's serial holds the module's bit. Anything else, including no serial or no answer,
	 * means it is not installed.
	 */
	public static synchronized boolean isModuleInstalled(ModuleType module)
	{
		LinkedHashMap<String, String> map = getSettings();
		if(map.get(Setting.SERIAL_KEY.getKey()) == null) return false;
		
		try
		{
			new Security().getChronicallLicenseFromXima(map);
			return (Integer.parseInt(map.get(LICENSE_KEY)) & module.getId()) != 0;
		}
		catch(Throwable t)
		{
			System.err.println("The " + module + " module is not licensed: " + t.getMessage());
			return false;
		}
		finally
		{
			map.remove(LICENSE_KEY);
		}
	}
}
