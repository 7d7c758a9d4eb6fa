/*
 * Supplies a fixed menu of eight rows to a list view, each row pairing a drawable with a string
 * resource at the same index of two parallel arrays. The row count comes from the image array, so
 * the two arrays must keep the same length and order; each getView call fills one row's text and
 * image by its position.
 */
package com.ixveDex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.sipfortongli.R;

public class MainMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	/**
	 * Parallel to stringList: index i of each array describes the same menu row, so an entry added
	 * to one needs its partner at the same index in the other.
	 */
	private int[] imageList = { R.drawable.main_category_live,
			R.drawable.main_category_video, R.drawable.main_category_image,
			R.drawable.main_category_record, R.drawable.main_category_track,
			R.drawable.main_category_option, R.drawable.main_category_help,
			R.drawable.main_category_about };
	private int[] stringList = { R.string.main_category_live,
			R.string.main_category_video, R.string.main_category_image,
			R.string.main_category_record, R.string.main_category_track,
			R.string.main_category_option, R.string.main_category_help,
			R.string.main_category_about };

	public MainMenuAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return imageList.length;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, whatever convertView holds.
		View view = inflater.inflate(R.layout.main_menu_list_item, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		tv.setText(stringList[position]);

		ImageView img = (ImageView) view.findViewById(R.id.img);
		img.setImageResource(imageList[position]);

		return view;
	}
}
