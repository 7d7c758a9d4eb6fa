/*
 * Plain holder for a route, a device id and two display flags.
 */
package com.ixveDex;

public class FavoriteListItem {
	public String route;
	public String deviceId;
	public boolean isSupportPTZ = false;
	public boolean isShowDelete = false;
}
