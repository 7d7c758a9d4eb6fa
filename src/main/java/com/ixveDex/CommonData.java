/*
 * Holds app-wide static state (the selected node, map options, the default map centre and the map
 * list) and the walks over the flat node list. Every walk locks the list it is given. The reading
 * walks first refresh each node's route and level through SetRoute, which climbs the parent groups
 * by looking up directories by alias. Updates go through Find, which matches a directory by alias
 * and a device by deviceId, so adding the same node twice updates the existing entry instead of
 * duplicating it.
 */
package com.ixveDex;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state and the walks over the device tree. The tree is flat: a directory node keeps its
 * group name in deviceAlias and its parent group in groupName; a device keeps its group in
 * groupName. Every walk holds the list's lock, because worker threads add to the list while the
 * UI reads it.
 */
public class CommonData {
	public static PlayNode currentNode;
	public static boolean g_bEnablePTZ = true;
	public static boolean g_bSatelliteView = false;
	public static int g_iCurrLevel = 0;
	public static int g_iOrigZoomLevelGaode = 10;
	public static float g_iOrigZoomLevelGoogle = 10;
	// default map centre (Shenzhen)
	public static double g_LAT_f = 22.543096;
	public static double g_LON_f = 114.057865;
	/**
	 * The same centre in integer microdegrees (degrees × 1e6): 22.543096 gives 22543096.
	 */
	public static int g_LAT_i = 22543096;
	public static int g_LON_i = 114057865;
	public static List<PlayNode> MapList = new ArrayList<PlayNode>();

	/**
	 * Joins the parts of a route. FavoriteAdapter turns it into "/" when it builds a favourites
	 * key.
	 */
	private static final String ROUTE_SEP = "###";

	/**
	 * The nodes of one group in list order ("" or null = top level). Every node of the tree gets
	 * its level and its route ("group###...###alias"), so a device reached by search or map has
	 * them too.
	 */
	public static List<PlayNode> getCurrentGroupList(List<PlayNode> all, String groupName) {
		// The result is a new list, so callers can use it after the lock is released. It holds the
		// same node objects as all.
		List<PlayNode> list = new ArrayList<PlayNode>();
		synchronized (all) {
			for (PlayNode node : all) {
				SetRoute(all, node);
				// SameName treats null and "" as equal, so top-level nodes match whether their
				// group is null or "" and whether the caller passes null or "".
				if (SameName(node.groupName, groupName)) {
					list.add(node);
				}
			}
		}
		return list;
	}

	/**
	 * The parent group of the directory named dirAlias, "" when there is none.
	 */
	public static String GetGroupName(List<PlayNode> all, String dirAlias) {
		synchronized (all) {
			PlayNode dir = FindDirectory(all, dirAlias);
			// A directory whose groupName is null also gives "".
			if (dir != null && dir.groupName != null) {
				return dir.groupName;
			}
		}
		return "";
	}

	/**
	 * Adds the node, or updates the one already there (same device id, or same alias for a
	 * directory).
	 */
	public static void AddNewNode(List<PlayNode> all, PlayNode node) {
		synchronized (all) {
			PlayNode old = Find(all, node);
			if (old == null) {
				all.add(node);
			} else {
				// Only the alias, the group and maxChannel are copied. Other fields, such as the
				// online state, stay as they were on the existing node.
				old.deviceAlias = node.deviceAlias;
				old.groupName = node.groupName;
				old.maxChannel = node.maxChannel;
			}
		}
	}

	public static void OnlineStateChanged(List<PlayNode> all, PlayNode node) {
		synchronized (all) {
			PlayNode old = Find(all, node);
			if (old != null) {
				// A node that isn't in the list is ignored here. It is not added.
				old.setCarOnline(node.isCarOnline());
			}
		}
	}

	/**
	 * Devices whose name contains the keyword, ignoring case.
	 */
	public static List<PlayNode> GetResult(List<PlayNode> all, String keyword) {
		List<PlayNode> list = new ArrayList<PlayNode>();
		// Both sides are lowercased, so "Cam" matches a device named "front CAM 2". Directories
		// are never returned.
		String key = keyword.toLowerCase();
		synchronized (all) {
			for (PlayNode node : all) {
				if (!node.IsDirectory() && node.getName().toLowerCase().contains(key)) {
					list.add(node);
				}
			}
		}
		return list;
	}

	/**
	 * The nodes at one level of the app's tree (AppData's list, reached through the login's
	 * StreamData.mContext), in list order. The tree is by name, so parentId is not used.
	 */
	public static List<PlayNode> GetList(int level, int parentId) {
		// StreamData.mContext must be set before this runs, because the list is reached through
		// it.
		List<PlayNode> all = ((AppData) StreamData.mContext.getApplicationContext()).getNodeList();
		List<PlayNode> list = new ArrayList<PlayNode>();
		synchronized (all) {
			for (PlayNode node : all) {
				SetRoute(all, node);
				if (node.getLevel() == level) {
					list.add(node);
				}
			}
		}
		return list;
	}

	/**
	 * The devices that have a position, in list order, with their routes set.
	 */
	public static List<PlayNode> GetAllMapChildren(List<PlayNode> all) {
		List<PlayNode> list = new ArrayList<PlayNode>();
		synchronized (all) {
			for (PlayNode node : all) {
				// Only the nodes that are returned get their route refreshed here.
				if (!node.IsDirectory() && node.HasLatLon()) {
					SetRoute(all, node);
					list.add(node);
				}
			}
		}
		return list;
	}

	public static void StopUpdateNodeList() {
		// nothing to stop: node-list updates only run inside the list screens
	}

	/**
	 * Walks up the groups: route = top group ### ... ### own alias, level = number of groups
	 * above. The walk stops after all.size() steps so a loop in the data can't hang it.
	 */
	private static void SetRoute(List<PlayNode> all, PlayNode node) {
		String route = node.deviceAlias;
		int level = 0;
		String group = node.groupName;
		// A device "cam1" in group "B", where directory "B" is in group "A" and directory "A" has
		// group "", gives "B###cam1" at level 1, then "A###B###cam1" at level 2, and then stops.
		// If a group's directory is missing, that group stays in the route and the walk ends
		// there.
		while (!TextUtils.isEmpty(group) && level < all.size()) {
			route = group + ROUTE_SEP + route;
			level++;
			PlayNode dir = FindDirectory(all, group);
			group = dir == null ? null : dir.groupName;
		}
		node.setRoute(route);
		node.setLevel(level);
	}

	/**
	 * Returns the first directory with that alias in list order. It takes no lock, so callers must
	 * already hold it.
	 */
	private static PlayNode FindDirectory(List<PlayNode> all, String alias) {
		for (PlayNode node : all) {
			if (node.IsDirectory() && SameName(node.deviceAlias, alias)) {
				return node;
			}
		}
		return null;
	}

	private static PlayNode Find(List<PlayNode> all, PlayNode node) {
		if (node.IsDirectory()) {
			return FindDirectory(all, node.deviceAlias);
		}
		for (PlayNode n : all) {
			// Devices are matched by deviceId through SameName, so a null id and an empty id count
			// as the same device.
			if (!n.IsDirectory() && SameName(n.deviceId, node.deviceId)) {
				return n;
			}
		}
		return null;
	}

	// null and "" are the same name
	private static boolean SameName(String a, String b) {
		return (a == null ? "" : a).equals(b == null ? "" : b);
	}
}
