// Stand-in for the Google Maps Android API's GoogleMap: holds the map's markers, polylines, camera
// and settings, and renders them in a plain view with no tiles (stubs/, not the vendor's code).
// The view paints a background by map type and a grid on the 256-pixel tile borders, polylines as
// straight lines, markers as dots, around the camera target with a Web-Mercator projection. A tap
// (the point where a touch is lifted) on a marker opens its info window above it; a tap elsewhere
// closes it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.location.Location;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    /** Builds a marker's info window: the whole window, or else just its contents. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private static final int TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.05112878;
    private static final float MIN_ZOOM = 2f;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Marker.InfoWindowHost infoWindowHost = new InfoWindows();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;

    private MapSurface surface;
    /** The marker whose info window is open, and the view showing it (null until there is a surface). */
    private Marker infoMarker;
    private View infoView;

    GoogleMap() {
    }

    public void setMapType(int type) {
        mapType = type;
        changed();
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Used by info windows opened from now on; null restores the default title window. */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, infoWindowHost);
        markers.add(marker);
        changed();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        polylines.add(line);
        changed();
        return line;
    }

    /** Removes every marker and polyline and closes the info window. */
    public void clear() {
        markers.clear();
        polylines.clear();
        closeInfoWindow();
        changed();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        changed();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** The markers on the map now, oldest first (a copy). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The polylines on the map now, oldest first (a copy). */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    // ---- view ----

    View createView(Context context) {
        surface = new MapSurface(context);
        if (infoMarker != null) {
            openInfoWindow(infoMarker);
        }
        return surface;
    }

    void releaseView() {
        if (surface != null && infoView != null) {
            surface.removeView(infoView);
        }
        infoView = null;
        surface = null;
    }

    /** Re-positions the info window and redraws, on the main thread. */
    void changed() {
        final MapSurface s = surface;
        if (s == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            s.positionInfoWindow(false);
            s.invalidate();
        } else {
            s.post(() -> {
                s.positionInfoWindow(false);
                s.invalidate();
            });
        }
    }

    // ---- info windows ----

    private final class InfoWindows implements Marker.InfoWindowHost {
        @Override
        public void showInfoWindow(Marker marker) {
            if (!markers.contains(marker)) return;
            closeInfoWindow();
            infoMarker = marker;
            openInfoWindow(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoMarker == marker) closeInfoWindow();
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoMarker == marker;
        }
    }

    /**
     * Builds the window with the adapter (getInfoWindow, else getInfoContents in a white frame,
     * else a TextView with the title) and adds it to the surface. A click on it reports the marker
     * to the OnInfoWindowClickListener. With no adapter and no title nothing opens.
     */
    private void openInfoWindow(final Marker marker) {
        if (surface == null) return;
        Context context = surface.getContext();
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) window = framed(context, detach(contents));
            }
        }
        if (window == null) {
            if (marker.getTitle() == null) {
                infoMarker = null;
                return;
            }
            TextView text = new TextView(context);
            text.setText(marker.getTitle());
            text.setTextColor(0xFF000000);
            window = framed(context, text);
        }
        detach(window);
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        infoView = window;
        surface.addView(window, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        surface.positionInfoWindow(true);
    }

    private void closeInfoWindow() {
        if (surface != null && infoView != null) {
            surface.removeView(infoView);
        }
        infoView = null;
        infoMarker = null;
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    private static View framed(Context context, View contents) {
        FrameLayout frame = new FrameLayout(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        frame.setPadding(pad, pad, pad, pad);
        frame.setBackgroundColor(0xFFFFFFFF);
        frame.addView(contents);
        return frame;
    }

    // ---- projection ----

    private static double worldSize(float zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    private static double worldX(double longitude, float zoom) {
        return (longitude / 360.0 + 0.5) * worldSize(zoom);
    }

    private static double worldY(double latitude, float zoom) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    /** The renderer: the MapFragment's view. */
    final class MapSurface extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final float density;

        MapSurface(Context context) {
            super(context);
            setWillNotDraw(false);
            density = context.getResources().getDisplayMetrics().density;
        }

        PointF toScreen(LatLng p) {
            CameraPosition c = camera;
            return new PointF(
                    (float) (worldX(p.longitude, c.zoom) - worldX(c.target.longitude, c.zoom) + getWidth() / 2.0),
                    (float) (worldY(p.latitude, c.zoom) - worldY(c.target.latitude, c.zoom) + getHeight() / 2.0));
        }

        private float dotRadius() {
            return 6 * density;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            positionInfoWindow(false);
        }

        /** Puts the info window's bottom centre just above its marker's dot. */
        void positionInfoWindow(boolean remeasure) {
            View window = infoView;
            Marker marker = infoMarker;
            if (window == null || marker == null || window.getParent() != this) return;
            if (remeasure || window.getMeasuredWidth() == 0 && window.getMeasuredHeight() == 0) {
                window.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            }
            PointF p = toScreen(marker.getPosition());
            int w = window.getMeasuredWidth();
            int h = window.getMeasuredHeight();
            int left = Math.round(p.x - w / 2f);
            int bottom = Math.round(p.y - dotRadius() - 4 * density);
            window.layout(left, bottom - h, left + w, bottom);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            boolean satellite = mapType == MAP_TYPE_SATELLITE;
            canvas.drawColor(satellite ? 0xFF2E4B2E : 0xFFF2EAD3);

            CameraPosition c = camera;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(satellite ? 0x40FFFFFF : 0x40907850);
            double left = worldX(c.target.longitude, c.zoom) - w / 2.0;
            double top = worldY(c.target.latitude, c.zoom) - h / 2.0;
            for (double x = -(((left % TILE_SIZE) + TILE_SIZE) % TILE_SIZE); x < w; x += TILE_SIZE) {
                canvas.drawLine((float) x, 0, (float) x, h, paint);
            }
            for (double y = -(((top % TILE_SIZE) + TILE_SIZE) % TILE_SIZE); y < h; y += TILE_SIZE) {
                canvas.drawLine(0, (float) y, w, (float) y, paint);
            }

            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            for (Polyline line : polylines) {
                List<LatLng> points = line.getPoints();
                if (points.size() < 2) continue;
                path.reset();
                for (int i = 0; i < points.size(); i++) {
                    PointF p = toScreen(points.get(i));
                    if (i == 0) path.moveTo(p.x, p.y);
                    else path.lineTo(p.x, p.y);
                }
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                canvas.drawPath(path, paint);
            }

            float r = dotRadius();
            for (Marker marker : markers) {
                if (marker.getPosition() == null) continue;
                PointF p = toScreen(marker.getPosition());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFE53935);
                canvas.drawCircle(p.x, p.y, r, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                paint.setColor(0xFFFFFFFF);
                canvas.drawCircle(p.x, p.y, r, paint);
            }
        }

        /** Takes every touch; where it is lifted is a tap. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) onTap(event.getX(), event.getY());
            return true;
        }

        /**
         * Opens the info window of the topmost marker within reach (its dot or the touch slop, plus a
         * margin), else closes the open one.
         */
        private void onTap(float x, float y) {
            int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            float reach = Math.max(dotRadius(), touchSlop) + 4 * density;
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker marker = markers.get(i);
                if (marker.getPosition() == null) continue;
                PointF p = toScreen(marker.getPosition());
                if (Math.hypot(p.x - x, p.y - y) <= reach) {
                    marker.showInfoWindow();
                    return;
                }
            }
            closeInfoWindow();
        }
    }
}
