/*
 * Field-only holder for a tree entry's depth, flags, route and linked items.
 */
package com.ixveDex;

final class UnitItem {
	int level ;
	boolean isHide ; 
	boolean isDir;
	String route ;
	GroupItem Gitem;
    MyTreeItem Titem;
}
