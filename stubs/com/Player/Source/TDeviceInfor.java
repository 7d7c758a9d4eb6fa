// Stand-in for the player SDK's TDeviceInfor class: a device record with its login
// (stubs/, not the vendor's code).
package com.Player.Source;

public class TDeviceInfor {
    public String DeviceAlias = "";
    public String DeviceSeries = "";
    public String UserName = "";
    public String Password = "";
}
