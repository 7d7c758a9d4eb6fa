/*
 * Draws a searched track from AcTrackSearch.arryInfo on an AMap map as a red line joining
 * consecutive points. onCreate sizes a float buffer from the track length, and InitView wires the
 * satellite toggle, the back button and the map view. Each onResume adds a MyOverlay and centers
 * the map on the first point. On every redraw, MyOverlay projects each point to screen pixels,
 * writes them into that buffer and draws it as line segments.
 */
package com.ixveDex;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.fennera.sipfortongli.R;
import com.widget.TrackInfo;

public class AcTrackMap extends MapActivity {

	private MapView mMapView = null;
	private MapController mMapController;
	private Drawable marker;
	private Button btnBack;
	private CheckBox btnSwitchover;
	private float [] point;
	private TrackInfo[] tracks;
	private Button locationBtn;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		tracks=AcTrackSearch.arryInfo;
		// Holds one x,y pair per point plus a repeated pair for each later point, because
		// drawLines reads the floats in groups of four as segments. For example, 3 points give 10
		// floats and the segments p0-p1 and p1-p2. tracks must not be empty.
		point=new float[4 * tracks.length-2];
		setContentView(R.layout.ac_big_map);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		InitView();
	}

	private void InitView() {
		btnSwitchover = (CheckBox) findViewById(R.id.btnSwitchover);
		if (CommonData.g_bSatelliteView) {
			btnSwitchover.setChecked(true);
			btnSwitchover.setText(getString(R.string.General_view));
		} else {
			btnSwitchover.setChecked(false);
			btnSwitchover.setText(getString(R.string.Satellite_view));
		}
		btnSwitchover.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					btnSwitchover.setText(getString(R.string.General_view));
					CommonData.g_bSatelliteView = true;
				} else {
					btnSwitchover.setText(getString(R.string.Satellite_view));
					CommonData.g_bSatelliteView = false;
				}
				mMapView.setSatellite(CommonData.g_bSatelliteView);
			}
		});
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClick());
		locationBtn = (Button) findViewById(R.id.location);
		locationBtn.setVisibility(View.GONE);
		// 初始化MapView
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.setSatellite(CommonData.g_bSatelliteView);
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapController = mMapView.getController();
		// 设置缩放级别
		mMapView.getController().setZoom(13);
		// 显示内置缩放控件
		mMapView.setBuiltInZoomControls(true);

		marker = getResources().getDrawable(R.drawable.marker);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),marker.getIntrinsicHeight());
	}


	@Override
	protected void onResume() {
		super.onResume();
		// 图层只在界面线程修改
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mMapView.getOverlays().add(new MyOverlay());
			}
		});
		// Centers on the first track point each time the screen resumes, after queuing the overlay
		// on the UI thread.
		mMapController.setCenter(tracks[0].getGps());
	}

	@Override
	public void onNewIntent(Intent arg0) {
		super.onNewIntent(arg0);
		// Re-running InitView rebinds the views and listeners and resets the zoom to 13.
		InitView();
	}

	// 路径规划时需要展示的地图方案,.
	@Override
	protected boolean isRouteDisplayed() {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	public class MyOverlay extends Overlay {
		Point lastPoint;
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			
			super.draw(canvas, mapView, shadow);
			// 红色轨迹线
			Paint paintLine = new Paint();// 画笔
			paintLine.setColor(Color.RED);
			paintLine.setStrokeWidth(3);
			paintLine.setStyle(Paint.Style.STROKE);

			// Points are projected again on every draw, so the line follows panning and zooming.
			for (int i = 0; i < tracks.length; i++) {
				Point screenPts = new Point();
				mapView.getProjection().toPixels(tracks[i].getGps(),screenPts);
				// 画经过的轨迹
				if (i == 0) {
					point[i*4]=screenPts.x;
					point[i*4+1]=screenPts.y;
				} else {
					point[i*4]=screenPts.x;
					point[i*4+1]=screenPts.y;
					point[i*4-1]=screenPts.y;
					point[i*4-2]=screenPts.x;
				}
			}
			// Every slot is rewritten above before this call, so the buffer never carries stale
			// positions from an earlier projection.
			canvas.drawLines(point, paintLine);
		}


		@Override
		public boolean onTap(GeoPoint arg0, MapView arg1) {
			return super.onTap(arg0, arg1);
		}

	}

	
	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			}

		}

	}

	public static final int PAINT_LINE= 0;

}
