// Stand-in for the AMap v1 map SDK's ItemizedOverlay: draws one marker drawable per item at its
// projected point, tracks a focused item and focuses the item whose marker is tapped
// (stubs/, not the vendor's code).
package com.amap.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    /** Told when the focused item changes, or when an item is tapped. */
    public interface OnFocusChangeListener {
        void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
    }

    private final Drawable defaultMarker;
    private List<Item> items = new ArrayList<>();
    private Item focus;
    private OnFocusChangeListener focusListener;

    /** The marker is drawn with its current bounds, offset to each item's point. */
    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /**
     * Rebuilds the item list from createItem(0 .. size()-1) and asks the map for a redraw. A
     * focused item that is no longer in the list is dropped without telling the listener.
     */
    protected final void populate() {
        int n = size();
        List<Item> fresh = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            fresh.add(createItem(i));
        }
        items = fresh;
        if (focus != null && !fresh.contains(focus)) {
            focus = null;
        }
        redraw();
    }

    /** Maps a drawing position to an item index; items are drawn in list order. */
    protected int getIndexToDraw(int drawingOrder) {
        return drawingOrder;
    }

    /** Sets bounds that centre the drawable on its point (intrinsic size); returns it. */
    public static Drawable boundCenter(Drawable d) {
        int w = width(d);
        int h = height(d);
        d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        return d;
    }

    /** Sets bounds that put the drawable's bottom centre on its point (intrinsic size); returns it. */
    public static Drawable boundCenterBottom(Drawable d) {
        int w = width(d);
        int h = height(d);
        d.setBounds(-w / 2, -h, w - w / 2, 0);
        return d;
    }

    private static int width(Drawable d) {
        return d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : d.getBounds().width();
    }

    private static int height(Drawable d) {
        return d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : d.getBounds().height();
    }

    /** Centre of the items' bounding box, or null when there are no items. */
    public GeoPoint getCenter() {
        List<Item> list = items;
        if (list.isEmpty()) return null;
        int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
        int minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
        for (Item item : list) {
            GeoPoint p = item.getPoint();
            minLat = Math.min(minLat, p.getLatitudeE6());
            maxLat = Math.max(maxLat, p.getLatitudeE6());
            minLon = Math.min(minLon, p.getLongitudeE6());
            maxLon = Math.max(maxLon, p.getLongitudeE6());
        }
        return new GeoPoint((int) (((long) minLat + maxLat) / 2), (int) (((long) minLon + maxLon) / 2));
    }

    public Item getItem(int position) {
        return items.get(position);
    }

    /** Focuses item (null clears the focus); the listener is told only when the focus changes. */
    public void setFocus(Item item) {
        changeFocus(item, false);
    }

    public Item getFocus() {
        return focus;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusListener = listener;
    }

    /** Focuses the item at index and tells the listener even if it was already focused. */
    protected boolean onTap(int index) {
        changeFocus(items.get(index), true);
        return true;
    }

    private void changeFocus(Item item, boolean always) {
        boolean changed = item != focus;
        focus = item;
        if ((changed || always) && focusListener != null) {
            focusListener.onFocusChanged(this, item);
        }
        if (changed) redraw();
    }

    /** Hits the topmost item whose marker bounds, placed at its projected point, contain the tap. */
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        List<Item> list = items;
        if (list.isEmpty()) return false;
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(p, null);
        Point at = new Point();
        for (int order = list.size() - 1; order >= 0; order--) {
            int index = getIndexToDraw(order);
            projection.toPixels(list.get(index).getPoint(), at);
            Rect r = markerBounds();
            r.offset(at.x, at.y);
            if (r.contains(tap.x, tap.y)) {
                return onTap(index);
            }
        }
        return false;
    }

    private Rect markerBounds() {
        if (defaultMarker == null) return new Rect(-8, -8, 8, 8);
        return new Rect(defaultMarker.getBounds());
    }

    /** Draws the marker at each item's projected point; nothing for the shadow pass. */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) return;
        List<Item> list = items;
        Projection projection = mapView.getProjection();
        Point at = new Point();
        Paint dot = null;
        for (int order = 0; order < list.size(); order++) {
            projection.toPixels(list.get(getIndexToDraw(order)).getPoint(), at);
            if (defaultMarker != null) {
                canvas.save();
                canvas.translate(at.x, at.y);
                defaultMarker.draw(canvas);
                canvas.restore();
            } else {
                if (dot == null) {
                    dot = new Paint(Paint.ANTI_ALIAS_FLAG);
                    dot.setColor(0xFFE53935);
                }
                canvas.drawCircle(at.x, at.y, 8, dot);
            }
        }
    }

    private void redraw() {
        MapView map = owner;
        if (map != null) map.mapChanged();
    }
}
