package com.ixmetia.wixme.util;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLParser {

	/** Parses an xml string; null when it is not well formed. */
	public Document getDomElement(String xml) {
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return db.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Log.d("Wixme", "Error parsing xml:" + e.getMessage());
			return null;
		}
	}

	/** The text of the first child element of that name, "" when there is none. */
	public String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		if (n.getLength() == 0)
			return "";
		StringBuilder sb = new StringBuilder();
		for (Node child = n.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
				sb.append(child.getNodeValue());
		}
		return sb.toString();
	}
}
