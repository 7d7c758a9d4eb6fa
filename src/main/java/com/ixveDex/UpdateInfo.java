/*
 * Result of an update check; State stays CONNECT_FAIL until a check sets it.
 */
package com.ixveDex;

public class UpdateInfo {
	public static final int LATEST_VERSTION = -300;
	public static final int NEED_UPDATE = -200;
	public static final int CONNECT_FAIL = -100;
	public int State = CONNECT_FAIL;
	public String Url = null;
	public int Version = -100000;//网络的版本
	public String Log = "";
}
