/*
 * Holds one recording file returned by a search: channel, type, two numeric parameters, size,
 * name, and start and end date-times split into separate short and byte fields. It formats the
 * size in megabytes and each time as HH:MM:SS. It also computes the duration in seconds and copies
 * itself through clone. selected is a free int flag for the caller.
 */
package com.ixveDex;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class FileInfoSearchRet implements Cloneable {
	private int channel;
	private int recType; // 0 定时录像 1 报警录像
	private int nParam1;
	private int nParam2;
	private int fileSize;
	private String FileName;
	private short start_year;
	private short start_month;
	private byte start_day;
	private byte start_hour;
	private byte start_min;
	private byte start_sec;
	private short end_year;
	private short end_month;
	private byte end_day;
	private byte end_hour;
	private byte end_min;
	private byte end_sec;
	/**
	 * Two spare bytes. setReserve stores the given array itself, and clone shares it.
	 */
	private byte[] reserve = new byte[2];
	private int selected = 0;

	public FileInfoSearchRet() {
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * Divides the byte count by 1024 * 1024 and prints exactly two decimals followed by " M ".
	 * Example: 1,572,864 bytes gives 1.5, shown as "1.50 M ". The decimal separator follows the
	 * default locale.
	 */
	public String getFileMSize() {

		String res = "";
		NumberFormat formater = NumberFormat.getInstance();
		formater.setMaximumFractionDigits(2);
		formater.setMinimumFractionDigits(2);
		if (fileSize == 0)
			res = formater.format(0) + " M ";
		else
			res = formater.format(((double) fileSize / (1024.0 * 1024.0)))
					+ " M ";

		return res;

	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getRecType() {
		return recType;
	}

	public void setRecType(int recType) {
		this.recType = recType;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getnParam1() {
		return nParam1;
	}

	public void setnParam1(int nParam1) {
		this.nParam1 = nParam1;
	}

	public int getnParam2() {
		return nParam2;
	}

	public void setnParam2(int nParam2) {
		this.nParam2 = nParam2;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public short getEnd_year() {
		return end_year;
	}

	public void setEnd_year(short end_year) {
		this.end_year = end_year;
	}

	public short getEnd_month() {
		return end_month;
	}

	public void setEnd_month(short end_month) {
		this.end_month = end_month;
	}

	public byte getEnd_day() {
		return end_day;
	}

	public void setEnd_day(byte end_day) {
		this.end_day = end_day;
	}

	public short getStart_year() {
		return start_year;
	}

	public void setStart_year(short start_year) {
		this.start_year = start_year;
	}

	public short getStart_month() {
		return start_month;
	}

	public void setStart_month(short start_month) {
		this.start_month = start_month;
	}

	public byte getStart_day() {
		return start_day;
	}

	public void setStart_day(byte start_day) {
		this.start_day = start_day;
	}

	public byte getStart_hour() {
		return start_hour;
	}

	public void setStart_hour(byte start_hour) {
		this.start_hour = start_hour;
	}

	/**
	 * Narrows to byte, so values above 127 wrap negative. setStart_min uses this overload to carry
	 * an hour.
	 */
	public void setStart_hour(int start_hour) {
		this.start_hour = (byte) start_hour;
	}

	public byte getStart_min() {
		return start_min;
	}

	public void setStart_min(byte start_min) {
		this.start_min = start_min;
	}

	/**
	 * Adds min to the current minute rather than replacing it. The sum is narrowed to byte first,
	 * so sums above 127 wrap negative and are stored as they are. Reaching 60 carries one hour and
	 * keeps the remainder. For example, 58 + 5 gives hour + 1 and minute 3.
	 */
	public void setStart_min(int min) {
		byte resultTime = (byte) (this.start_min + min);
		if (resultTime >= 60) {
			this.setStart_hour(start_hour + 1);
			this.start_min = (byte) (resultTime - 60);
		} else {
			this.start_min = resultTime;
		}
	}

	public byte getStart_sec() {
		return start_sec;
	}

	public void setStart_sec(byte start_sec) {
		this.start_sec = start_sec;
	}

	public byte getEnd_hour() {
		return end_hour;
	}

	public void setEnd_hour(byte end_hour) {
		this.end_hour = end_hour;
	}

	public byte getEnd_min() {
		return end_min;
	}

	public void setEnd_min(byte end_min) {
		this.end_min = end_min;
	}

	public byte getEnd_sec() {
		return end_sec;
	}

	public void setEnd_sec(byte end_sec) {
		this.end_sec = end_sec;
	}

	public byte[] getReserve() {
		return reserve;
	}

	public void setReserve(byte[] reserve) {
		this.reserve = reserve;
	}

	public String getTime() {
		return this.getStartTime() + " - " + this.getEndTime();
	}

	/**
	 * Each part below 10 gets one leading zero, so hour 9, minute 5, second 0 gives "09:05:00".
	 */
	public String getStartTime() {
		String H = String.valueOf(start_hour);
		String M = String.valueOf(start_min);
		String S = String.valueOf(start_sec);
		if (this.start_hour < 10)
			H = "0" + H;
		if (this.start_min < 10)
			M = "0" + M;
		if (this.start_sec < 10)
			S = "0" + S;
		return H + ":" + M + ":" + S;
	}

	public String getEndTime() {
		String H = String.valueOf(end_hour);
		String M = String.valueOf(end_min);
		String S = String.valueOf(end_sec);
		if (this.end_hour < 10)
			H = "0" + H;
		if (this.end_min < 10)
			M = "0" + M;
		if (this.end_sec < 10)
			S = "0" + S;
		return H + ":" + M + ":" + S;
	}

	/**
	 * Seconds between the start and end dates and times, read as wall-clock times. Example: 31 Dec
	 * 23:59:30 to 1 Jan 00:00:10 gives 40 seconds.
	 */
	public int getDifferTimeBySec() {
		// GMT has no daylight-saving shifts, so an interval that spans a clock change is not off
		// by an hour.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Clearing zeroes the milliseconds and all other fields, so the two readings differ only
		// in the six fields that are set.
		c.clear();
		// Calendar months are zero-based, hence month - 1.
		c.set(end_year, end_month - 1, end_day, end_hour, end_min, end_sec);
		long end = c.getTimeInMillis();
		// This set overwrites the same six fields on the already cleared calendar, so milliseconds
		// stay zero.
		c.set(start_year, start_month - 1, start_day, start_hour, start_min, start_sec);
		// The result is negative when the end comes before the start.
		return (int) ((end - c.getTimeInMillis()) / 1000);
	}

	/**
	 * Shallow copy through Object.clone: primitive fields and the name reference are copied, and
	 * the reserve array is shared. The class implements Cloneable, so the catch branch is not
	 * reached.
	 */
	public Object clone() {
		FileInfoSearchRet o = null;
		try {
			o = (FileInfoSearchRet) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int isSelected) {
		this.selected = isSelected;
	}

}
