/*
 * Holds one Item element's attributes from OperateXML; hasLat and hasLon tell whether lat and lon
 * parsed or hold fallbacks.
 */
package com.ixveDex;

final class MyTreeItem {
    String   address;
    String   caption;
    String   comment;
    String   devicetype;
    String   isptz;
    String   la;
    public double lat;
    String   linktype;
    public double lon;
    String   mt;
    String   p2paddress;
    String   parentid = "";
    String   route = "这是路径";
    String   rtspaddress;
    String   status;
    String   yt;
    boolean hasLat = false;
    boolean hasLon = false;
}
