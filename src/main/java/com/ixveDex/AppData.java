/*
 * Application object that holds the one device-node list that all screens and CommonData read and
 * fill.
 */
package com.ixveDex;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Application object holding the device tree shared by all screens. The list is kept as given:
 * AcLogin keeps adding to the object it hands over. Worker threads add to it while the UI reads
 * it, so CommonData walks it while holding the list's lock.
 */
public class AppData extends Application {
	/**
	 * volatile only makes a list swapped in by setNodeList visible to other threads. Changes
	 * inside the list rely on the list's own lock.
	 */
	private volatile List<PlayNode> nodeList = new ArrayList<PlayNode>();

	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
	}
}
