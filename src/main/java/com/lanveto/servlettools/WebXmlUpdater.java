package com.lanveto.servlettools;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps servlet entries of a web application's web.xml as they are wanted. Each change is
 * written back at once, and every method returns true only when it changed the file.
 */
public class WebXmlUpdater
{
	public static boolean updateWebXml(File webXml, String name, String className, String urlPattern) throws IOException
	{
		return updateWebXml(webXml, name, className, urlPattern, null);
	}
	
	public static boolean updateWebXml(File webXml, String name, String className, String urlPattern, int loadOnStartup) throws IOException
	{
		return updateWebXml(webXml, name, className, urlPattern, Integer.valueOf(loadOnStartup));
	}
	
	/**
	 * Makes the servlet exist with the given class and load-on-startup (left as it is when null),
	 * and its mapping with the given url pattern
	 */
	private static boolean updateWebXml(File webXml, String name, String className, String urlPattern, Integer loadOnStartup) throws IOException
	{
		Document doc = parse(webXml);
		Element root = doc.getDocumentElement();
		boolean changed = false;
		
		List<Element> servlets = findEntries(doc, "servlet", name);
		Element servlet;
		if(servlets.isEmpty())
		{
			servlet = doc.createElement("servlet");
			appendChild(servlet, "servlet-name", name);
			root.insertBefore(servlet, firstMapping(doc));
			changed = true;
		}
		else
		{
			servlet = servlets.get(0);
		}
		changed |= setChildText(servlet, "servlet-class", className);
		if(loadOnStartup != null)
		{
			changed |= setChildText(servlet, "load-on-startup", loadOnStartup.toString());
		}
		
		List<Element> mappings = findEntries(doc, "servlet-mapping", name);
		if(mappings.isEmpty())
		{
			Element mapping = doc.createElement("servlet-mapping");
			appendChild(mapping, "servlet-name", name);
			root.appendChild(mapping);
			mappings.add(mapping);
			changed = true;
		}
		changed |= setChildText(mappings.get(0), "url-pattern", urlPattern);
		
		if(changed) write(doc, webXml);
		return changed;
	}
	
	/**
	 * Removes the servlet and all of its mappings
	 */
	public static boolean removeWebXmlEntry(File webXml, String name) throws IOException
	{
		Document doc = parse(webXml);
		List<Element> entries = findEntries(doc, "servlet", name);
		entries.addAll(findEntries(doc, "servlet-mapping", name));
		for(Element entry : entries)
		{
			entry.getParentNode().removeChild(entry);
		}
		
		if(!entries.isEmpty()) write(doc, webXml);
		return !entries.isEmpty();
	}
	
	public static boolean containsWebXmlEntry(File webXml, String name) throws IOException
	{
		return !findEntries(parse(webXml), "servlet", name).isEmpty();
	}
	
	/**
	 * Sets the load-on-startup of a servlet that is there already
	 */
	public static boolean verifyServletHasStartUpIndex(File webXml, String name, int index) throws IOException
	{
		Document doc = parse(webXml);
		List<Element> servlets = findEntries(doc, "servlet", name);
		if(servlets.isEmpty()) return false;
		
		boolean changed = setChildText(servlets.get(0), "load-on-startup", Integer.toString(index));
		if(changed) write(doc, webXml);
		return changed;
	}
	
	private static Document parse(File webXml) throws IOException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			return factory.newDocumentBuilder().parse(webXml);
		}
		catch(IOException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new IOException("Cannot read " + webXml.getAbsolutePath(), e);
		}
	}
	
	private static void write(Document doc, File webXml) throws IOException
	{
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(new DOMSource(doc), new StreamResult(webXml));
		}
		catch(Exception e)
		{
			throw new IOException("Cannot write " + webXml.getAbsolutePath(), e);
		}
	}
	
	/**
	 * The servlet or servlet-mapping elements whose servlet-name is the given name
	 */
	private static List<Element> findEntries(Document doc, String tagName, String name)
	{
		List<Element> entries = new LinkedList<Element>();
		NodeList list = doc.getElementsByTagName(tagName);
		for(int i = 0; i < list.getLength(); i++)
		{
			Element entry = (Element) list.item(i);
			Element servletName = getChild(entry, "servlet-name");
			if(servletName != null && name.equals(servletName.getTextContent().trim()))
			{
				entries.add(entry);
			}
		}
		return entries;
	}
	
	private static Node firstMapping(Document doc)
	{
		return doc.getElementsByTagName("servlet-mapping").item(0);
	}
	
	private static Element getChild(Element parent, String tagName)
	{
		NodeList list = parent.getElementsByTagName(tagName);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}
	
	private static void appendChild(Element parent, String tagName, String text)
	{
		Element child = parent.getOwnerDocument().createElement(tagName);
		child.setTextContent(text);
		parent.appendChild(child);
	}
	
	private static boolean setChildText(Element parent, String tagName, String text)
	{
		Element child = getChild(parent, tagName);
		if(child == null)
		{
			appendChild(parent, tagName, text);
			return true;
		}
		if(text.equals(child.getTextContent().trim())) return false;
		
		child.setTextContent(text);
		return true;
	}
}
