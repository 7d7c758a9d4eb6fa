// Stand-in for the player SDK's TDeviceInfor_SHTL class: one entry of the platform's device tree,
// a vehicle or a group (stubs/, not the vendor's code).
package com.Player.Source;

import java.io.Serializable;

public class TDeviceInfor_SHTL implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Vehicle name; for a group, the group's name. */
    public String DeviceAlias = "";
    /** Vehicle (DVR) id; empty for a group. */
    public String DeviceSeries = "";
    /** Group the entry sits in; "" at top level. */
    public String DeviceGroupName = "";
    public int MaxChannalNum;
    /** 0 = offline, 1 = online (groups are sent as 1). */
    public int OnlineState;
}
