/*
 * Loads connection settings from an XML file into public fields. getXml reads the file into a
 * String. parseXml then walks that String with a pull parser, passing each start tag to
 * startElement and each text node to characters. Only attributes on Item elements change the
 * fields, and a later Item overwrites earlier values. key holds the last start tag's name until
 * the next text node clears it.
 */
package com.ixveDex;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;

import org.xmlpull.v1.XmlPullParser;

public class ConfigXml {
	public String server = "";
	public String port = "";
	public String username = "";
	public String password = "";
	public String domain = "";
	public String information = "";

	/**
	 * Name of the most recent start tag; characters resets it to null.
	 */
	private String key = null;
	public boolean rememberPassword = false;

	public String getXml(String filename) throws IOException {
		String xmlConent = null;
		try {
			File Configfile = new File(filename);
			InputStream Configfilestream = new FileInputStream(Configfile);
			ByteBuffer pInBuffer = ByteBuffer.allocate(10 * 1024);

			pInBuffer.position(0);
			int datalength = Configfilestream.read(pInBuffer.array(),
					pInBuffer.position(), 10 * 1024);
			Configfilestream.close();
			pInBuffer.position(0);
			// datalength comes from a single read of at most 10 KB, and bytes that call does not
			// deliver are left out. On an empty file read returns -1, so new byte[-1] throws and
			// the catch makes the method return null.
			byte[] bdata = new byte[datalength];
			pInBuffer.get(bdata, 0, datalength);
			// Decoded with the platform default charset, the same one getBytes uses in parseXml.
			xmlConent = new String(bdata);

		} catch (Exception e) {

			e.printStackTrace();
		}
		return xmlConent;
	}

	/**
	 * Input must not be null: getBytes runs before the try, so passing the null that getXml
	 * returns on failure throws NullPointerException. Errors inside the try are swallowed and can
	 * leave the fields partly set.
	 */
	public void parseXml(String xmlConent) {
		/* 得到字符输入流 */
		ByteArrayInputStream bis = new ByteArrayInputStream(
				xmlConent.getBytes());
		InputStreamReader isr;
		try {
			isr = new InputStreamReader(bis);

			// --------------PULL--------------
			XmlPullParser xmlPullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			xmlPullParser.setInput(isr); // 设置输入流

			boolean state = true;
			// Loops until END_DOCUMENT; END_TAG and any other event types do nothing.
			while (state) {
				int eventType = xmlPullParser.next();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					Log.d("KXmlParser", "起始节点：" + xmlPullParser.getName());
					break;
				case XmlPullParser.START_TAG:
					startElement(xmlPullParser);
					break;
				case XmlPullParser.TEXT:
					characters(xmlPullParser);
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.END_DOCUMENT:
					state = false;
					break;
				}
			}
		} catch (Exception e) {

		}
	}

	public void startElement(XmlPullParser xmlPullParser) throws Exception {

		String xmlName = xmlPullParser.getName();
		key = xmlName;

		// Attribute names are matched exactly and case-sensitively, and unknown ones are skipped.
		// remember counts as true only for "true" in any letter case.
		if (key.equals("Item")) {
			int count = xmlPullParser.getAttributeCount();
			Log.d("KXmlParser", "count" + count);
			for (int i = 0; i < count; i++) {
				String AttributeName = xmlPullParser.getAttributeName(i);

				if (AttributeName.equals("server")) {
					server = xmlPullParser.getAttributeValue(i);
				} else if (AttributeName.equals("port")) {
					port = xmlPullParser.getAttributeValue(i);
				} else if (AttributeName.equals("username")) {
					username = xmlPullParser.getAttributeValue(i);
				} else if (AttributeName.equals("password")) {
					password = xmlPullParser.getAttributeValue(i);
				} else if (AttributeName.equals("domain")) {
					domain = xmlPullParser.getAttributeValue(i);
				} else if (AttributeName.equals("information")) {
					information = xmlPullParser.getAttributeValue(i);
				} else if (AttributeName.equals("remember")) {
					rememberPassword = xmlPullParser.getAttributeValue(i)
							.equalsIgnoreCase("true");
				}

			}
		}
	}

	public void endElement(XmlPullParser xmlPullParser) {

	}

	/*
	 * 读取节点内的文本信息
	 */
	public void characters(XmlPullParser xmlPullParser) {
		String xmlText = xmlPullParser.getText();
		Log.d("ConfigXml", xmlText);
		key = null;
	}
}
