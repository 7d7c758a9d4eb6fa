// Stand-in for the player SDK's TVideoFile class: one recording found on a device
// (stubs/, not the vendor's code).
package com.Player.Source;

public class TVideoFile {
    public String FileName = "";
    public int nFileSize;
    /** 0 scheduled, 2 alarm, 6 motion, 7 io alarm. */
    public int nFileType;
    /** 0-based channel. */
    public int Channel;
    /** The stand-in sets the length in seconds. */
    public int nParam1;
    /** The stand-in sets the 0-based position in the search result. */
    public int nParam2;
    public short syear, smonth, eyear, emonth;
    public byte sday, shour, sminute, ssecond, eday, ehour, eminute, esecond;
}
