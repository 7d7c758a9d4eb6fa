/*
 * Holds what a playback screen needs for one recorded file: the recording's details plus the
 * device address, port and login. VideoSearch fills it through these setters on
 * StreamData.VODPlayInfo before starting VodPreview. The file info and date start as new empty
 * objects, while address, login and port start as null and 0 until set.
 */
package com.ixveDex;

import com.Player.Source.Utility.Owsp_DATE;

public class VodPlayInfo
{
	private FileInfoSearchRet fileInfoSearchRet = new FileInfoSearchRet();
	private Owsp_DATE date = new Owsp_DATE();
	private String address;
	private int port;
	private String password;
	private String username;

	public FileInfoSearchRet getFileInfoSearchRet()
	{
		return fileInfoSearchRet;
	}

	public void setFileInfoSearchRet(FileInfoSearchRet fileInfoSearchRet)
	{
		this.fileInfoSearchRet = fileInfoSearchRet;
	}

	public Owsp_DATE getDate()
	{
		return date;
	}

	public void setDate(Owsp_DATE date)
	{
		this.date = date;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String tmpPassword)
	{
		this.password = tmpPassword;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String tmpUsername)
	{
		this.username = tmpUsername;
	}
}
