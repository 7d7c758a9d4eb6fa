// Stand-in for the player SDK's TGprsFrame_SHTL class: one vehicle position report
// (stubs/, not the vendor's code).
package com.Player.Source;

public class TGprsFrame_SHTL {
    public String DeviceSeries = "";
    /** Longitude, absolute value in microdegrees as decimal text, e.g. "114057865". */
    public String JinDu = "0";
    /** Latitude, absolute value in microdegrees as decimal text, e.g. "22543096". */
    public String WeiDu = "0";
    /** 'E' (69) or 'W' (87). */
    public byte EW_Point = 'E';
    /** 'N' (78) or 'S' (83). */
    public byte SN_Point = 'N';
}
