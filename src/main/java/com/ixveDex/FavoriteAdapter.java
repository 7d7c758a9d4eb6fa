/*
 * Adapter that draws favourite rows from a list owned by the caller. Edit and finish states set a
 * per-item flag and redraw every row. A delete click removes the entry's key from the account's
 * preferences file and then removes the item from the same list.
 */
package com.ixveDex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fennera.sipfortongli.R;

import java.util.List;

/**
 * Favourite rows: the device name and, in edit state, a delete button that removes the entry from
 * the account's favourites file (key = route with "###" turned into "/", as AcLive writes it).
 */
public class FavoriteAdapter extends BaseAdapter {
	/**
	 * This is the caller's own list. Deleting removes from it directly, so the caller sees the
	 * removal too.
	 */
	private List<FavoriteListItem> data;
	private Context context;
	private LayoutInflater inflater;

	public FavoriteAdapter(List<FavoriteListItem> data, Context context) {
		this.data = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, and convertView is not reused.
		View view = inflater.inflate(R.layout.favorite_list_item, null);
		FavoriteListItem item = data.get(position);

		// the name is the last part of the route: "a###b###cam1" gives "cam1"
		int k = item.route.lastIndexOf("###");
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		// A route with no separator is shown whole.
		tvName.setText(k < 0 ? item.route : item.route.substring(k + "###".length()));

		Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
		btnDelete.setVisibility(item.isShowDelete ? View.VISIBLE : View.GONE);
		// The listener holds the item rather than its position, so a click still deletes the right
		// entry after earlier rows have been removed.
		btnDelete.setOnClickListener(new OnDelete(item));
		return view;
	}

	public void ShowEditState() {
		SetShowDelete(true);
	}

	public void ShowFinishState() {
		SetShowDelete(false);
	}

	/**
	 * The flag is set on every item, and notifyDataSetChanged then redraws the rows with the
	 * delete buttons shown or hidden.
	 */
	private void SetShowDelete(boolean show) {
		for (FavoriteListItem item : data) {
			item.isShowDelete = show;
		}
		notifyDataSetChanged();
	}

	class OnDelete implements View.OnClickListener {
		private FavoriteListItem item;

		public OnDelete(FavoriteListItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			String xmlName = Utility.ToFileName(StreamData.ServerAddress, StreamData.UserName, StreamData.Password);
			context.getSharedPreferences(xmlName, Context.MODE_PRIVATE).edit()
					.remove(item.route.replace("###", "/")).commit();
			data.remove(item);
			notifyDataSetChanged();
		}
	}
}
