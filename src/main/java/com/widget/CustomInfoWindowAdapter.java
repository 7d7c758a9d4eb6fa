/*
 * Gives the map a custom info window for markers, inflated from a layout and filled with the
 * marker's title and snippet.
 */
package com.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennera.sipfortongli.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Marker info window: the marker's title and snippet.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	private Context context;

	public CustomInfoWindowAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated every time a window is shown.
		View view = LayoutInflater.from(context).inflate(R.layout.custom_info_window, null);
		((TextView) view.findViewById(R.id.title)).setText(marker.getTitle());
		((TextView) view.findViewById(R.id.snippet)).setText(marker.getSnippet());
		return view;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Because getInfoWindow always returns a view, the map uses that view and doesn't need
		// these contents.
		return null;
	}
}
