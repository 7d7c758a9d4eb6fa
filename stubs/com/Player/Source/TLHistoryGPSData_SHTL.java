// Stand-in for the player SDK's TLHistoryGPSData_SHTL class: one point of a vehicle's track
// (stubs/, not the vendor's code).
package com.Player.Source;

public class TLHistoryGPSData_SHTL {
    /** "69" for east, "87" for west (the character code as decimal text). */
    public String e_w_indicator = "69";
    /** "78" for north, "83" for south. */
    public String n_s_indicator = "78";
    /** Absolute degrees. */
    public double latitude;
    /** Absolute degrees. */
    public double longitude;
}
