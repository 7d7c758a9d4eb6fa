/*
 * Parses an update description with SAX in the constructor and keeps the results for the getters.
 * The value attribute of a version element gives versionCode, and an item element gives url from
 * target and log from log. Any exception is printed, and fields not yet reached keep their
 * defaults.
 */
package com.ixveDex;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseUpdate {
	private int versionCode;
	private String url,log;
	public ParseUpdate(String xml) {
		try {
			ByteArrayInputStream input = new ByteArrayInputStream(xml.getBytes());
			SAXParserFactory spfactory = SAXParserFactory.newInstance();
			SAXParser parser = spfactory.newSAXParser();
			parser.parse(input ,new EventHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getUrl() {
		return url;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public String getLog(){
		return log;
	}
	class EventHandler extends DefaultHandler{
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if(qName.equalsIgnoreCase("version")){
				versionCode = Integer.parseInt(attributes.getValue("value"));
			}else if(qName.equalsIgnoreCase("item")){
				url = attributes.getValue("target");
				// Turns each backslash-n pair into a real newline, so the log text can carry line
				// breaks inside one attribute.
				log = attributes.getValue("log").replace("\\n", "\n");
			}
			super.startElement(uri, localName, qName, attributes);
		}
	}
}
