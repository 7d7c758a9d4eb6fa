/*
 * Fits a map view around a list of overlay markers by working in screen pixels through the view's
 * projection. ZoomToAllVisible sets the zoom level, then centres on the midpoint that
 * GetCenterPoint finds. isAllInMap decides when a zoom level is far enough out, and CopyPoint
 * seeds the bounding box.
 */
package com.ixveDex;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Projection;

import java.util.List;

public class MapUtils {

	public static int ZoomToAllVisible(List<OverlayItem> locations,
			MapView m_mapView, int pading) {
		// Any count other than one steps out from zoom 21, while a single point gets a fixed level
		// 15. An empty list passes isAllInMap at once, so it stays at 21, and since GetCenterPoint
		// returns null it is not re-centred.
		if (locations.size() != 1) {
			int zoom = 21;
			m_mapView.getController().setZoom(zoom);
			// zoom out step by step until every location fits inside the padded view
			while (!isAllInMap(m_mapView, locations, m_mapView.getWidth(),
					m_mapView.getHeight(), pading)) {
				// The next level is read back from the view rather than from the local counter, so
				// each pass goes one below whatever level the view actually applied.
				zoom = m_mapView.getZoomLevel() - 1;
				m_mapView.getController().setZoom(zoom);

			}
			GeoPoint p = GetCenterPoint(locations, m_mapView);
			if (p != null)
				m_mapView.getController().setCenter(p);

		} else {
			System.out.println("只有一个点时容易过分放大，只放大到适当级就可以了");
			m_mapView.getController().setZoom(15);
			GeoPoint p = GetCenterPoint(locations, m_mapView);
			if (p != null)
				m_mapView.getController().setCenter(p);
		}

		// Returns the level the view reports after the changes, which may differ from the value
		// requested.
		return m_mapView.getZoomLevel();
	}

	/**
	 * Returns the pixel midpoint of the locations' bounding box, converted back to a geo point.
	 * Returns null for an empty list. Example: (10,50) and (30,20) give max (30,50), min (10,20)
	 * and center (20,35).
	 */
	public static GeoPoint GetCenterPoint(List<OverlayItem> locations,
			MapView m_mapView) {
		if (locations.size() > 0) {
			Point maxPoint = new Point();
			Point minPoint = new Point();

			Projection pro = m_mapView.getProjection();
			Point point = new Point();
			GeoPoint geo = locations.get(0).getPoint();
			pro.toPixels(geo, point);
			CopyPoint(point, maxPoint);
			CopyPoint(point, minPoint);
			Point temPoint;
			for (int i = 0; i < locations.size(); i++) {
				geo = locations.get(i).getPoint();
				temPoint = new Point();
				pro.toPixels(geo, temPoint);
				maxPoint.x = Math.max(maxPoint.x, temPoint.x);
				maxPoint.y = Math.max(maxPoint.y, temPoint.y);
				minPoint.x = Math.min(minPoint.x, temPoint.x);
				minPoint.y = Math.min(minPoint.y, temPoint.y);
			}
			Point center = new Point();
			center.x = (maxPoint.x + minPoint.x) / 2;
			center.y = (maxPoint.y + minPoint.y) / 2;
			return pro.fromPixels(center.x, center.y);
		} else
			return null;
	}

	public static void CopyPoint(Point src, Point des) {
		des.x = src.x;
		des.y = src.y;
	}

	public static boolean isSupportMap() {
		return true;

	}

	/**
	 * Returns false at the first location that lies within sideX pixels of any edge or outside the
	 * view; the same margin applies on all four sides. Example: width 400, height 300 and sideX 20
	 * accept x in 20..380 and y in 20..280. An empty list returns true.
	 */
	public static boolean isAllInMap(MapView m_mapView,
			List<OverlayItem> locations, int mapWidth, int mapHeight, int sideX) {
		boolean isallinmap = true;
		// One Point is reused for every location, since toPixels overwrites both coordinates each
		// time.
		Point point = new Point();
		Projection pro = m_mapView.getProjection();
		for (int i = 0; i < locations.size(); i++) {
			GeoPoint geo = locations.get(i).getPoint();
			pro.toPixels(geo, point);
			if (point.x < sideX + 0 || point.y < sideX + 0
					|| point.y > mapHeight - sideX || point.x > mapWidth - sideX) {
				return false;
			}
		}
		return isallinmap;
	}

}
