/*
 * Parses a UTF-8 XML byte array with a pull parser and appends one record per Item or Group
 * element to two vectors held in static fields. The constructor stores the caller's vectors in
 * those statics, so every instance writes into the vectors passed to the most recent constructor
 * call. read delegates to parseXml, which routes each start tag to startElement and each text node
 * to characters. Parsed records collect in the vectors and the outcome code in status, which
 * callers read after read returns.
 */
package com.ixveDex;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class OperateXML {


    /**
     * Static, so shared by all instances and replaced by each constructor call.
     */
    public static Vector<GroupItem> myGvector ;
    public static Vector<MyTreeItem> myLvector ;

	/**
	 * Name of the last start tag seen; characters resets it to null.
	 */
	private String key = null;
	/**
	 * Starts at 1. It becomes -2 when no data is passed and -1 when a Result element has the value
	 * "-1". A parse exception sets it to -2, as no data does.
	 */
	public int status=1;
	
	public OperateXML(Vector<GroupItem> Gvector,Vector<MyTreeItem> Lvector ){

		myGvector = Gvector;
		myLvector = Lvector;

	}
	
	public void read(byte[] data,int tag){

		parseXml(data,tag);
	}
	
   /**
    * Reads events until END_DOCUMENT. An exception is printed, stops parsing and sets status to -2;
    * any items already appended stay in the vectors.
    */
   public void parseXml(byte[] data,int tag){  
       //解析普通XML文件  
	   if(data==null)
	   {
		   status=-2;
	   }
	   else{
       ByteArrayInputStream stream = new ByteArrayInputStream(data);  
       try {  
    	   // The bytes are decoded as UTF-8 before the parser sees them, regardless of any
    	   // encoding the XML declaration names.
    	   InputStreamReader reader = new InputStreamReader( stream,"UTF-8" );// 设置字符流的编码为UTF-8 
           XmlPullParser parser = Xml.newPullParser();  
           parser.setInput(reader); 
           boolean flag = true;    
        // Loops on next() until END_DOCUMENT clears flag. End tags fall into default and are
        // ignored, so endElement is never reached from this loop.
        while (flag) { 
               int eventCode = parser.next();  
               switch (eventCode) {  
                   case XmlPullParser.START_DOCUMENT:   
         		          Log.d("KXmlParser起始节点：", parser.getName());// 开始节点
                       break;  
                   case XmlPullParser.END_DOCUMENT:   
                	     flag=false;
                       break;  
                   case XmlPullParser.START_TAG:
                	   startElement(parser,tag);
          					break;
                   case XmlPullParser.TEXT:
                	   characters(parser);
          					break;
               	   
                   default:  
                       break;  
               }  
  
           }  
       } catch (Exception e) {  
           e.printStackTrace();  
           status=-2;
       }  
	   }
   }  
   
   /**
    * Acts only when tag is 1. Result may set status, each Item appends one MyTreeItem and each
    * Group appends one GroupItem. Names match only in capitalized or all-lowercase form.
    */
   public void startElement(XmlPullParser parser,int tag) throws Exception{  
       String xmlName;  
       xmlName = parser.getName();  
       key=xmlName;
       switch(tag)
       {
		// Both holders are created for every start tag, but one is appended only when the tag name
		// matches Item or Group.
		case 1://获取条目
			MyTreeItem item = new MyTreeItem();
			GroupItem Gitem = new GroupItem();
			
			// Only an attribute named value equal to "-1" changes status; any other value leaves
			// it as it was.
			if ((key.equals("Result"))||(key.equals("result"))) {
				for (int i = 0; i < parser.getAttributeCount(); i++) {  
					if(parser.getAttributeName(i).equals("value"))
					{
						// Re-encoding to UTF-8 and decoding through BytesToString gives back the
						// same text for well-formed strings; the same pattern repeats for the
						// other string attributes.
						String temp = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
						if(temp.equals("-1"))
					        status=-1;
					}
			 }
			}
			
			else if((key.equals("Item"))||(key.equals("item"))){
				for (int i = 0; i < parser.getAttributeCount(); i++) {  
					String AttributeName=parser.getAttributeName(i);
					if(AttributeName.equals("caption"))
					{
						item.caption= BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
					}
					else if(AttributeName.equals("address"))
					{
						item.address = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
					}
					else if(AttributeName.equals("p2purl"))
					{
						item.p2paddress = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
					}
					else if(AttributeName.equals("rtspurl"))
					{
						item.rtspaddress = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
					}
					else if(AttributeName.equals("comment"))
					{
						item.comment = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
					}
					else if(AttributeName.equals("linktype"))
					{
						item.linktype = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
					}
					else if(AttributeName.equals("parentid"))
					{
						item.parentid = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
					}
					else if(AttributeName.equals("la"))
					{
						item.la = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
					}
					else if(AttributeName.equals("mt"))
					{
						item.mt = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
					}
					else if(AttributeName.equals("yt"))
					{
						item.yt = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
					}
					else if(AttributeName.equals("isptz"))
					{
                        item.isptz = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8")); 
					}
					else if(AttributeName.equals("lat"))
					{
						// A lat value that does not parse as a double leaves hasLat false and
						// stores a fixed fallback, so callers should test hasLat rather than the
						// number. lon below works the same way but logs nothing.
						try
						{
							item.lat =Double.parseDouble( parser.getAttributeValue(i));
							item.hasLat = true;
						}
						catch(Exception e)
						{
							System.out.println("解析字符出错："+parser.getAttributeValue(i));
							item.lat =2.3138335099999998E07;
							item.hasLat = false;
						}
					}
					else if(AttributeName.equals("lon"))
					{
						try
						{
							item.lon =Double.parseDouble( parser.getAttributeValue(i));
							item.hasLon = true;
						}
						catch(Exception e)
						{
							item.lon =1.133448834E08;
							item.hasLon = false;
						}
						
					}
					else if(AttributeName.equals("dev"))
					{
						item.devicetype = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
					}
					else if(AttributeName.equals("status"))
					{
						// The status attribute is normalised: False, false or 0 become "0", and
						// every other value, including an empty one, becomes "1". An Item without
						// this attribute keeps status null.
						if(parser.getAttributeValue(i).equals("False")||parser.getAttributeValue(i).equals("false")||
								parser.getAttributeValue(i).equals("0"))
							  item.status= "0";
						else
							  item.status= "1";
					}
					
				}
				// Appended whether or not any attribute matched, so an Item with no known
				// attributes still adds an entry with null strings, parentid "" and the default
				// route.
				myLvector.addElement(item);
			}
			else if ((key.equals("Group"))||(key.equals("group"))){
				for (int i = 0; i < parser.getAttributeCount(); i++) {  
					String AttributeName=parser.getAttributeName(i);
					if(AttributeName.equals("id"))
					{
						Gitem.id=BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
					}						
					else if(AttributeName.equals("name"))
					{
						Gitem.name= BytesToString(parser.getAttributeValue(i).getBytes("UTF-8")); 
					}
					else if(AttributeName.equals("parentid"))
					{
						Gitem.parentid= BytesToString(parser.getAttributeValue(i).getBytes("UTF-8")); 
					}						
					else if(AttributeName.equals("remark"))
					{
						Gitem.remark=BytesToString(parser.getAttributeValue(i).getBytes("UTF-8")); 
					}
					
				}
				// Likewise appended once per Group element, even with no recognised attributes.
				myGvector.add(Gitem);
			}		
			
		default:
       }
   }  
   
   /**
    * Decodes bytes as UTF-8. An UnsupportedEncodingException is printed and null returned, though
    * Java platforms always support UTF-8.
    */
   public String BytesToString(byte[] rec) {
    String buff = null; 
     try {
         buff = new String(rec,"UTF-8");
     } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
     }
     return buff;
     }    
   
   public void endElement(XmlPullParser parser){  
      
   }  
  
   /**
    * Logs each text node and clears key, so key holds a tag name only until the next text event.
    */
   public void characters(XmlPullParser parser){  
       String xmlText = parser.getText();
       Log.d("OperateXML",xmlText);
 
       key=null;
   }  
  
}
