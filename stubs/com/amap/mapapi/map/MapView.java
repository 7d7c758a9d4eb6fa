// Stand-in for the AMap v1 map SDK's MapView: a plain renderer with no tiles (stubs/, not the
// vendor's code). It paints a background (dark green for satellite, light beige otherwise) and a
// grid on the 256-pixel tile borders, then each overlay in list order, then its child views.
// Positions use a Web-Mercator projection of the current centre and zoom onto the view. A tap
// (the point where a touch is lifted) is offered to the overlays from the top one down until one
// returns true.
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amap.mapapi.core.GeoPoint;

import java.util.AbstractList;
import java.util.RandomAccess;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends ViewGroup {

    static final int MIN_ZOOM = 3;
    static final int MAX_ZOOM = 20;
    private static final int TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.05112878;
    private static final int DEFAULT_ALIGNMENT = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    private final MapController controller = new MapController(this);
    private final OverlayList overlays = new OverlayList();
    private final Projection projection = new MercatorProjection();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private volatile GeoPoint center = new GeoPoint(0, 0);
    private volatile int zoom = 10;
    private volatile boolean satellite;
    private volatile boolean builtInZoomControls;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    // ---- state ----

    public void setSatellite(boolean on) {
        satellite = on;
        mapChanged();
    }

    public boolean isSatellite() {
        return satellite;
    }

    /** Only kept; the stand-in draws no zoom buttons. */
    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public MapController getController() {
        return controller;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    /** Live and thread-safe; adding, removing or replacing an overlay requests a redraw. */
    public java.util.List<Overlay> getOverlays() {
        return overlays;
    }

    /** Reads the view's current centre, zoom and size on every call. */
    public Projection getProjection() {
        return projection;
    }

    int applyZoom(int level) {
        int z = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        if (z != zoom) {
            zoom = z;
            mapChanged();
        }
        return z;
    }

    void applyCenter(GeoPoint point) {
        center = point;
        mapChanged();
    }

    /** Re-positions the child views and redraws, on the main thread. */
    void mapChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            positionChildren();
            invalidate();
        } else {
            post(() -> {
                positionChildren();
                invalidate();
            });
        }
    }

    // ---- projection ----

    private static double worldSize(int zoomLevel) {
        return TILE_SIZE * Math.pow(2, zoomLevel);
    }

    private static double worldX(int lonE6, int zoomLevel) {
        return (lonE6 / 1e6 / 360.0 + 0.5) * worldSize(zoomLevel);
    }

    private static double worldY(int latE6, int zoomLevel) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latE6 / 1e6));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoomLevel);
    }

    private final class MercatorProjection implements Projection {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) out = new Point();
            GeoPoint c = center;
            int z = zoom;
            out.x = (int) Math.round(worldX(in.getLongitudeE6(), z) - worldX(c.getLongitudeE6(), z) + getWidth() / 2.0);
            out.y = (int) Math.round(worldY(in.getLatitudeE6(), z) - worldY(c.getLatitudeE6(), z) + getHeight() / 2.0);
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            GeoPoint c = center;
            int z = zoom;
            double size = worldSize(z);
            double wx = worldX(c.getLongitudeE6(), z) + x - getWidth() / 2.0;
            double wy = worldY(c.getLatitudeE6(), z) + y - getHeight() / 2.0;
            double lon = (wx / size - 0.5) * 360.0;
            lon = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
            double lat = 90.0 - 360.0 * Math.atan(Math.exp(-(0.5 - wy / size) * 2 * Math.PI)) / Math.PI;
            return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
        }
    }

    // ---- child views ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);
        measureChildren(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        positionChildren();
    }

    /** Same as ViewGroup's, then lays the view out at its new point at once. */
    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        super.updateViewLayout(view, params);
        positionChild(view, true);
    }

    private void positionChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            positionChild(getChildAt(i), false);
        }
    }

    /** Puts the child's anchor (given by the alignment, e.g. 81 = bottom centre) on its projected point. */
    private void positionChild(View child, boolean remeasure) {
        if (child.getVisibility() == GONE || !(child.getLayoutParams() instanceof LayoutParams)) return;
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (remeasure || child.getMeasuredWidth() == 0 && child.getMeasuredHeight() == 0) {
            measureChild(child, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        }
        Point p = lp.point == null ? new Point(getWidth() / 2, getHeight() / 2)
                : projection.toPixels(lp.point, null);
        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        int left;
        switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL: left = p.x - w / 2; break;
            case Gravity.RIGHT: left = p.x - w; break;
            default: left = p.x;
        }
        int top;
        switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL: top = p.y - h / 2; break;
            case Gravity.BOTTOM: top = p.y - h; break;
            default: top = p.y;
        }
        child.layout(left, top, left + w, top + h);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, DEFAULT_ALIGNMENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height, null, DEFAULT_ALIGNMENT);
    }

    /** Places a child view at a geo point; a null point means the centre of the map. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public GeoPoint point;
        /** Gravity flags for the view's anchor, e.g. 81 = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL. */
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.drawColor(satellite ? 0xFF2E4B2E : 0xFFF2EAD3);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(satellite ? 0x40FFFFFF : 0x40907850);
        GeoPoint c = center;
        double left = worldX(c.getLongitudeE6(), zoom) - w / 2.0;
        double top = worldY(c.getLatitudeE6(), zoom) - h / 2.0;
        for (double x = -(((left % TILE_SIZE) + TILE_SIZE) % TILE_SIZE); x < w; x += TILE_SIZE) {
            canvas.drawLine((float) x, 0, (float) x, h, paint);
        }
        for (double y = -(((top % TILE_SIZE) + TILE_SIZE) % TILE_SIZE); y < h; y += TILE_SIZE) {
            canvas.drawLine(0, (float) y, w, (float) y, paint);
        }

        for (Overlay overlay : overlays.snapshot()) {
            if (overlay != null) overlay.draw(canvas, this, false);
        }
    }

    // ---- touch ----

    /** Takes every touch; where it is lifted is a tap. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            onMapTap(Math.round(event.getX()), Math.round(event.getY()));
        }
        return true;
    }

    private void onMapTap(int x, int y) {
        GeoPoint p = projection.fromPixels(x, y);
        Overlay[] layers = overlays.snapshot();
        for (int i = layers.length - 1; i >= 0; i--) {
            if (layers[i] != null && layers[i].onTap(p, this)) return;
        }
    }

    /** The overlay list: copy-on-write so a draw pass never sees a half-made change. */
    private final class OverlayList extends AbstractList<Overlay> implements RandomAccess {
        private final CopyOnWriteArrayList<Overlay> items = new CopyOnWriteArrayList<>();

        Overlay[] snapshot() {
            return items.toArray(new Overlay[0]);
        }

        @Override
        public Overlay get(int index) {
            return items.get(index);
        }

        @Override
        public int size() {
            return items.size();
        }

        @Override
        public Overlay set(int index, Overlay overlay) {
            Overlay old = items.set(index, overlay);
            if (overlay != null) overlay.owner = MapView.this;
            mapChanged();
            return old;
        }

        @Override
        public void add(int index, Overlay overlay) {
            items.add(index, overlay);
            modCount++;
            if (overlay != null) overlay.owner = MapView.this;
            mapChanged();
        }

        @Override
        public Overlay remove(int index) {
            Overlay old = items.remove(index);
            modCount++;
            mapChanged();
            return old;
        }

        @Override
        public void clear() {
            items.clear();
            modCount++;
            mapChanged();
        }
    }
}
