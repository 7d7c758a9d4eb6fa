/*
 * Integer constants that tag a tree node as directory, DVR or camera.
 */
package com.ixveDex;

public class NodeType {
    public static final int DIRECTORY = 0;
    public static final int DVR       = 1;
    public static final int CAMERA    = 2;
}
