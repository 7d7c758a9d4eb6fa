// Stand-in for the player SDK's Utility class: only the nested Owsp_DATE the app keeps
// (stubs/, not the vendor's code).
package com.Player.Source;

public class Utility {
    public static class Owsp_DATE {
        public Owsp_DATE() {
        }
    }
}
