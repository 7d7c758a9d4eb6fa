/*
 * Serializable tree node for the device list that is either a directory or a device. It wraps a
 * TDeviceInfor_SHTL and carries alias, id, group, channel count, location and online flags.
 * Directory status is derived either in the node constructor from DeviceSeries and DeviceGroupName
 * or in setDeviceId from the id and group. Neither path ever clears isDir or isTopDir once they
 * are set.
 */
package com.ixveDex;

import android.text.TextUtils;

import com.Player.Source.TDeviceInfor_SHTL;

import java.io.Serializable;

public class PlayNode implements Serializable {
	/**
	 * Explicit stream version; without it Java computes one from the class shape, so any member
	 * change would stop previously serialized nodes from reading back.
	 */
	private static final long	serialVersionUID	= 3911531605549238474L;
	public boolean				childrenHasLatLon;
	private int					childrenCount		= 0;
	public String				deviceAlias;
	public String				deviceId;
	public String				groupName;
	public boolean				hasLat				= false;
	public boolean				hasLon				= false;

	public boolean				isCar				= false;
	public boolean				isCarOnline         = true;

	public boolean				isDir				= false;
	public boolean				isTopDir			= false;
	public double							lat;
	/**
	 * Stays -1 until setLevel is called.
	 */
	private int					level				= -1;

	public double							lon;
	public int					maxChannel;
	public TDeviceInfor_SHTL	node;
	private String				route				= "";

	public String				rawName;

	public PlayNode() {
	}

	public PlayNode(final TDeviceInfor_SHTL node) {
		this.node = node;
		// a node without a device serial is a directory; without a group it is a top-level one
		if (TextUtils.isEmpty(node.DeviceSeries)) {
			this.isDir = true;
			if (TextUtils.isEmpty(node.DeviceGroupName)) {
				this.isTopDir = true;
			}

		}

	}
	/**
	 * Leaves the PlayNode's own alias, id and group fields unset and isDir false, even when devId
	 * is empty; the name and id live only in the wrapped node.
	 */
	public static PlayNode CreateSimplePlayNode(String Name,String devId,String parentRoute){
		PlayNode playNode = new PlayNode();
		TDeviceInfor_SHTL node = new TDeviceInfor_SHTL();

		node.DeviceAlias = Name;
		node.DeviceSeries = devId;
		playNode.node = node;
		playNode.setRoute(parentRoute);
		return playNode;
	}
	public int getMaxChannel() {
		return this.maxChannel;
	}

	public void setMaxChannel(final int maxChannel) {
		this.maxChannel = maxChannel;
	}

	public String getDeviceAlias() {
		return this.deviceAlias;
	}

	public void setDeviceAlias(final String deviceAlias) {
		this.deviceAlias = deviceAlias;
	}

	public void setLocation(final double lat, final double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public void setLat(final double lat) {
		this.lat = lat;
	}

	public void setLon(final double lon) {
		this.lon = lon;
	}

	public String getGroupName() {
		return this.groupName;
	}

	public void setGroupName(final String groupName) {
		this.groupName = groupName;
	}

	public void setDeviceId(final String deviceAlias, final String deviceId, final String groupName,
			final int maxChannel, final boolean isCarOnline) {
		this.maxChannel = maxChannel;
		this.isCarOnline = isCarOnline;
		this.deviceAlias = deviceAlias;
		this.deviceId = deviceId;
		this.groupName = groupName;
		// An empty or null deviceId marks a directory, and a directory whose groupName is also
		// empty is a top-level one. A non-empty id leaves any earlier flags as they were.
		if (TextUtils.isEmpty(deviceId)) {
			this.isDir = true;
			if (TextUtils.isEmpty(groupName)) {
				this.isTopDir = true;
			}
		}
	}

	public TDeviceInfor_SHTL getNode() {
		return this.node;
	}

	public void setNode(final TDeviceInfor_SHTL node) {
		this.node = node;
	}

	public void setChildrenHasLatLon(final boolean hasLatLon) {
		this.childrenHasLatLon = hasLatLon;

	}

	public boolean getChilderHasLatLon() {
		return this.childrenHasLatLon;
	}

	/**
	 * Both int getters cast away the fraction, truncating toward zero: 113.9 becomes 113 and -2.7
	 * becomes -2.
	 */
	public int getLon() {
		return (int) this.lon;
	}

	public int getLat() {
		return (int) this.lat;
	}

	public boolean isOnline() {
		return this.isCarOnline;
	}
	
	public boolean isCarOnline(){
	    return this.isCarOnline;
	}
	
	public void setCarOnline(final boolean isCarOnline){
	    this.isCarOnline = isCarOnline;
	    
	}

	/**
	 * A coordinate of exactly 0 on either axis counts as no location, whatever hasLat and hasLon
	 * say.
	 */
	public boolean HasLatLon() {
		return (this.lon != 0 && this.lat != 0);
	}

	public boolean IsSupportPtz() {
		return true;
	}

	public boolean isTopDir() {
		return this.isTopDir;
	}

	public boolean IsDirectory() {
		return this.isDir;
	}

	public int getLevel() {
		return this.level;
	}

	public int getChildrenCount() {
		return this.childrenCount;
	}

	public void setChildrenCount(final int childrenCount) {
		this.childrenCount = childrenCount;

	}

	public String getName() {

		return this.deviceAlias;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	/**
	 * The group name doubles as the parent id.
	 */
	public String getParentId() {
		return this.groupName;
	}

	public TDeviceInfor_SHTL DeepCopy(final TDeviceInfor_SHTL node) {
		return null;
	}

	public String getRoute() {
		return this.route;
	}

	public void setRoute(final String route) {
		this.route = route;
	}

	public void setLevel(final int level) {
		this.level = level;
	}

}
