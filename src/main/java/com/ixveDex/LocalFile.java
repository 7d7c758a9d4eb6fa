/*
 * File-system helpers: one creates folders, and the other collects the files with a given
 * extension through a recursive walk into one sorted list of absolute paths.
 */
package com.ixveDex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalFile {

	/**
	 * true when the directory exists afterwards.
	 */
	public static boolean CreateDirectory(String path) {
		File dir = new File(path);
		// mkdirs returns false when the folder already exists, so the result is taken from
		// isDirectory instead.
		dir.mkdirs();
		return dir.isDirectory();
	}

	/**
	 * Absolute paths of the files under dir (subfolders included) ending in "." + ext, ignoring
	 * case, sorted by path. null when dir can't be read.
	 */
	public static List<String> GetMatchExtFiles(String dir, String ext) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		// The suffix is lowercased with a leading dot: "MP4" gives ".mp4", which matches "a.MP4"
		// but not "amp4".
		AddMatchFiles(files, "." + ext.toLowerCase(), list);
		// This is plain String order on full paths, so files are grouped by their folder path.
		Collections.sort(list);
		return list;
	}

	private static void AddMatchFiles(File[] files, String suffix, List<String> list) {
		for (File f : files) {
			if (f.isDirectory()) {
				// A subfolder that can't be listed is skipped, and the walk continues.
				File[] sub = f.listFiles();
				if (sub != null) {
					AddMatchFiles(sub, suffix, list);
				}
			} else if (f.getName().toLowerCase().endsWith(suffix)) {
				list.add(f.getAbsolutePath());
			}
		}
	}
}
