// Stand-in for the player SDK's Date_Time class: a calendar date and time of day
// (stubs/, not the vendor's code).
package com.Player.Source;

public class Date_Time {
    public short year;
    public short month;
    public byte day;
    public byte hour;
    public byte minute;
    public byte second;
}
