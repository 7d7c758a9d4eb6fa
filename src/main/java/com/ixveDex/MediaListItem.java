/*
 * Plain holder for one media list row's thumbnail, text, file name and flags.
 */
package com.ixveDex;

import android.graphics.Bitmap;

public class MediaListItem {
    public Bitmap bmp = null;
    public String description;
    public String fileName;
    public boolean isShowDelete = false;
    public boolean isSelected = false;
}
