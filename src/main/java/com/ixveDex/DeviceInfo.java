/*
 * Serializable record of one device. It holds series, port, display name, credentials, channel
 * counts as strings, NAT and custom flags, and an optional list of channel names. The fields are
 * public and also have short-named getters and setters, and GetDeviceInfo builds a record from a
 * TDeviceInfor.
 */
package com.ixveDex;

import com.Player.Source.TDeviceInfor;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceInfo implements Serializable {
	private static final long serialVersionUID = -3626101899805617134L;
	public String Series = "";
	public String Port = "0";
	public String ShowName = "";
	public String UserName = "";
	public String Password = "";
	public String CurrentC = "0";
	public String MaxChannel = "4";// 通道
	public boolean isNAT;
	public boolean isCustom;
	/**
	 * Stays null until set. setChannels(String) creates it on first add, and the eight-argument
	 * constructor leaves it null.
	 */
	private ArrayList<String> channels;
	public boolean isShowDelete = false;

	public DeviceInfo() {
	}

	/**
	 * Neither positional constructor stores the int c argument.
	 */
	public DeviceInfo(int c, String Se, String Pt, String SN, String UN,
			String PW, String MC, String CC) {
		Series = Se;
		Port = Pt;
		ShowName = SN;
		UserName = UN;
		Password = PW;
		MaxChannel = MC;
		CurrentC = CC;
	}

	public DeviceInfo(int c, String Ad, String Pt, String SN, String UN,
			String PW, String MC, String CC, ArrayList<String> channels) {
		this.Series = Ad;
		this.Port = Pt;
		this.ShowName = SN;
		this.UserName = UN;
		this.Password = PW;
		this.MaxChannel = MC;
		this.CurrentC = CC;
		this.channels = channels;
	}

	/**
	 * Copies only alias, series and credentials. Port, MaxChannel and CurrentC keep their defaults
	 * "0", "4" and "0", and channels stays null.
	 */
	public static DeviceInfo GetDeviceInfo(TDeviceInfor device, boolean nat) {
		DeviceInfo info = new DeviceInfo();
		info.ShowName = device.DeviceAlias;
		info.Series = device.DeviceSeries;
		info.UserName = device.UserName;
		info.Password = device.Password;
		info.isNAT = nat;
		info.isCustom = false;
		return info;
	}

	public String getSe() {
		return this.Series;
	}

	public void setSe(String Se) {
		this.Series = Se;
	}

	public String getPt() {
		return this.Port;
	}

	public void setPt(String Pt) {
		this.Port = Pt;
	}

	public void setSn(String SN) {
		this.ShowName = SN;
	}

	public String getSn() {
		return this.ShowName;
	}

	public void SetUn(String UN) {
		this.UserName = UN;
	}

	public String getUn() {
		return this.UserName;
	}

	public void setPw(String PW) {
		this.Password = PW;
	}

	public String getPw() {
		return this.Password;
	}

	public void setMC(String MC) {
		this.MaxChannel = MC;
	}

	public String getMC() {
		return this.MaxChannel;
	}

	public void setCurrentC(String CC) {
		this.CurrentC = CC;
	}

	public String getCurrentC() {
		return this.CurrentC;
	}

	public ArrayList<String> getChannels() {
		return channels;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through.
	 */
	public void setChannels(ArrayList<String> channels) {
		this.channels = channels;
	}

	/**
	 * Appends one name and creates the list on first use; duplicates are kept.
	 */
	public void setChannels(String channel) {
		if (channels == null)
			channels = new ArrayList<String>();
		channels.add(channel);
	}

	/**
	 * Lists the channels (null when none were set). The password appears in the output.
	 */
	public String toString() {
		return "Record [Address=" + Series + ", Port=" + Port + ", ShowName="
				+ ShowName + ", MaxChannel=" + MaxChannel + ", CurrentC="
				+ CurrentC + ", UserName=" + UserName + ", Password="
				+ Password + ", channels=" + channels + "]";
	}

}
