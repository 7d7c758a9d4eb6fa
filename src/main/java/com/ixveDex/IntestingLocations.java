/*
 * Map overlay that draws one marker per PlayNode and a pop-up for the focused marker. locations is
 * filled from playNodes in the same order, so an index means the same node in both. After each
 * change, populate() makes the base class rebuild its items through size() and createItem(). A
 * focus change stores the title in currentWindow and moves, refills and animates the single pop-up
 * view that the constructor adds to the map.
 */
package com.ixveDex;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;
import com.fennera.sipfortongli.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class IntestingLocations extends ItemizedOverlay<OverlayItem> {

	public List<OverlayItem> locations = new ArrayList<OverlayItem>();
	/**
	 * Title of the focused marker, empty until a marker gains focus. Adding or moving an item with
	 * this name refreshes the pop-up.
	 */
	public String currentWindow = "";
	public static final double LAT = CommonData.g_LAT_i;
	public static final double LON = CommonData.g_LON_i;
	private Context context;
	private List<PlayNode> playNodes;
	private MapView mapView;
	private View popView;
	private Drawable marker;

	public IntestingLocations(Context context, List<PlayNode> playNodes,
			MapView mapView, Drawable marker) {
		super(marker);
		this.mapView = mapView;
		this.context = context;
		this.playNodes = playNodes;
		for (int i = 0; i < playNodes.size(); i++)
			addLocation(playNodes.get(i));
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated once with no parent and kept hidden until a marker gains focus; updataWindow
		// reuses it.
		popView = inflater.inflate(R.layout.overlay_pop, null);
		popView.setVisibility(View.GONE);
		popView.setTag("popView");
		// 81: bottom, horizontally centered
		mapView.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, 81));
		OnItemFocus onItemFocus = new OnItemFocus();
		this.marker = marker;
		setOnFocusChangeListener(onItemFocus);
		// populate runs last so that the base class reads a complete locations list.
		populate();
	}

	public List<PlayNode> getPlayNodes() {
		return playNodes;
	}

	public void setPlayNodes(List<PlayNode> playNodes) {
		this.playNodes = playNodes;
		// Rebuilds every item from the new list instead of merging with the old ones.
		locations.clear();
		for (int i = 0; i < playNodes.size(); i++) {
			addLocation(playNodes.get(i));
		}
		populate();
	}

	/**
	 * Replaces the location at position, keeping the order of playNodes.
	 */
	public void ModifyLonLat(int position, PlayNode node) {
		// position must be a valid index into locations. Unlike addLocation, this sets the snippet
		// to the node's route, not its coordinates.
		GeoPoint toLocation = new GeoPoint(node.getLat(), node.getLon());
		OverlayItem overlayItem = new OverlayItem(toLocation, node.getName(),
				node.getRoute());
		locations.set(position, overlayItem);
		if (currentWindow.equals(node.getName())) {
			updataWindow(overlayItem);
		}
		populate();
		// ------地图移动到当前坐标位置-----

		mapView.getController().setCenter(toLocation);

	}

	/**
	 * Acts only when state is true. It centers on the first node whose device id equals
	 * currentDevId, or on AcGoogleMap.LAT and LON times 1E6 when none matches, and then returns
	 * false. A false argument comes back unchanged, so callers can feed the result back in as a
	 * one-time flag.
	 */
	public boolean setCenter(boolean state, String currentDevId) {
		if (state == true) {
			boolean isExist = false;
			for (int i = 0; i < playNodes.size(); i++) {
				PlayNode node = playNodes.get(i);
				if (node.getDeviceId().equals(currentDevId)) {
					Log.w("isExist", "名字：" + currentDevId + "；lat，lon："
							+ node.getLat() + "," + node.getLon());
					mapView.getController().setCenter(
							new GeoPoint(node.getLat(), node.getLon()));
					state = false;
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				mapView.getController().setCenter(
						new GeoPoint((int) (AcGoogleMap.LAT * 1E6),
								(int) (AcGoogleMap.LON * 1E6)));
				state = false;
			}
		}
		return state;

	}

	private void addLocation(PlayNode playNode) {
		Random rand = new Random();
		// Fallback position for nodes without coordinates: the constants plus 0 to 9 million. Each
		// axis is chosen separately on every call.
		double lat = LAT + rand.nextInt(10) * 1000000;
		double lon = LON + rand.nextInt(10) * 1000000;
		GeoPoint toLocation;
		if (playNode.HasLatLon()) {
			System.out.println("真实地址：lat-->" + playNode.getLat() + ","
					+ playNode.getLon());
			toLocation = new GeoPoint(playNode.getLat(), playNode.getLon());
		} else {
			System.out.println("模拟地址：lat-->" + lat + "," + lon);
			toLocation = new GeoPoint((int) lat, (int) lon);
		}

		// The snippet always shows the node's own latitude and longitude divided by 1e6, even when
		// the marker sits at the random point. For example, 31230000 becomes 31.23.
		OverlayItem overlayItem = new OverlayItem(toLocation,
				playNode.getName(), playNode.getLat() / 1.0e6 + ","
						+ playNode.getLon() / 1.0e6);

		locations.add(overlayItem);
		if (currentWindow.equals(playNode.getName())) {
			updataWindow(overlayItem);
		}
	}

	@Override
	public void draw(android.graphics.Canvas canvas, MapView mapView,
			boolean shadow) {
		// Shadow is forced off, whatever the caller passes.
		super.draw(canvas, mapView, false);
		// Sets the marker's bounds so that its center sits on the item's point in later draws.
		boundCenter(marker);
	}

	@Override
	protected int getIndexToDraw(int drawingOrder) {
		return super.getIndexToDraw(drawingOrder);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return locations.get(i);
	}

	@Override
	public int size() {
		return locations.size();
	}

	class OnItemFocus implements OnFocusChangeListener {

		@Override
		public void onFocusChanged(ItemizedOverlay overlay,
				OverlayItem newFocus) {
			// A null focus only logs; the pop-up stays as it was.
			if (newFocus == null) {
				System.out.println("空");
			} else {
				currentWindow = newFocus.getTitle();
				if (popView != null) {
					// Hidden before updataWindow shows it again, so the pop animation starts over.
					popView.setVisibility(View.GONE);
				}
				updataWindow(newFocus);
			}
		}

	}

	public void updataWindow(OverlayItem newFocus) {
		MapView.LayoutParams params = (MapView.LayoutParams) popView.getLayoutParams();
		mapView.getController().setCenter(newFocus.getPoint());
		params.point = newFocus.getPoint();
		TextView tvTitle = ((TextView) popView.findViewById(R.id.tvTitle));
		TextView tvContent = ((TextView) popView.findViewById(R.id.tvContent));
		Button btnGo = ((Button) popView.findViewById(R.id.btnGo));
		// A new listener bound to this title replaces the previous one each time.
		btnGo.setOnClickListener(new OnButtonClick(newFocus.getTitle()));
		tvTitle.setText(newFocus.getTitle());
		String contString = newFocus.getSnippet().replace("###", "-");
		// After "###" becomes "-", snippets longer than 18 characters are cut to 18 plus an
		// ellipsis. A 25-character snippet shows only its first 18.
		if (contString.length() > 18) {
			tvContent.setText(contString.subSequence(0, 18) + "…");
		} else {
			tvContent.setText(newFocus.getSnippet().replace("###", "-"));
		}
		popView.setVisibility(View.VISIBLE);
		mapView.updateViewLayout(popView, params);
		OvershootInterpolator interpolator = new OvershootInterpolator(2f);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.popu);
		anim.setInterpolator(interpolator);
		anim.setFillAfter(false);
		popView.startAnimation(anim);
	}

	/**
	 * Returns the first node with exactly this name, or null when none matches.
	 */
	public PlayNode GetTreeItem(String name) {
		for (int i = 0; i < playNodes.size(); i++) {
			if (playNodes.get(i).getName().equals(name))
				return playNodes.get(i);
		}
		return null;
	}

	class OnButtonClick implements View.OnClickListener {
		private String title;

		public OnButtonClick(String title) {
			this.title = title;

		}

		@Override
		public void onClick(View v) {
			// Shared static field, set before the activity starts; an unknown title stores null.
			CommonData.currentNode = GetTreeItem(title);
			Intent intent;
			if (CommonData.g_bEnablePTZ) {
				intent = new Intent(context, AcLive.class);
			} else {
				intent = new Intent(context, AcLiveWithoutPTZ.class);
			}
			intent.putExtra("parent", "map");
			context.startActivity(intent);
		}

	}

}
