package com.ixveDex;

/**
 * Package-private tree node holding an id, name, remark, parent id, child counters and two flags.
 */
final class GroupItem {

	String id;// 节点id
	String name;// 节点名字
	String remark;// 节点说明
	String parentid = "";
	int NextChild = 0;
	int totalChild = 0;
	boolean isExpand = false;
	boolean isShop = false;// 是否是商店目录
}
