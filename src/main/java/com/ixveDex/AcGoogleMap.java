/*
 * Shows every device returned by CommonData.GetAllMapChildren as a marker on a full-screen Google
 * map and keeps their positions current while the screen is visible. onCreate finds the map
 * fragment, and once a GoogleMap is obtained, setUpMap applies the stored satellite choice,
 * centres the camera and adds the markers. onResume starts a main-thread Handler cycle that first
 * runs after 2 seconds. Each run drains pending GPS frames from StreamData.playerclient into the
 * matching nodes of the application's node list, rebuilds the markers and reschedules itself every
 * 5 seconds; onPause ends the cycle. Tapping a marker's info window opens a live view for the node
 * whose name matches the marker title.
 */
package com.ixveDex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.Player.Source.TGprsFrame_SHTL;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fennera.sipfortongli.R;
import com.widget.CustomInfoWindowAdapter;


import java.util.List;

public class AcGoogleMap extends Activity implements GoogleMap.OnInfoWindowClickListener,
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener ,View.OnClickListener {
	private GoogleMap mMap;// 谷歌地图对象
	private BitmapDescriptor marker;// 标记点
	/**
	 * Fallback centre used below the top level when the child list is empty. It is copied from
	 * CommonData once, when the class is loaded, so later changes to CommonData.g_LAT_f do not
	 * reach it.
	 */
	public static double LAT = CommonData.g_LAT_f;// 纬度
	public static double LON =CommonData.g_LON_f;// 经度
	public AppData ad;// 程序全局变量
	/**
	 * Nodes currently drawn as markers. It is assigned in setUpMap and reassigned on each refresh
	 * that empties the GPS queue.
	 */
	private List<PlayNode> carList;// 列表信息
	private Handler handler;// 刷新handle
	/**
	 * Cleared by onPause so that a refresh already running does not post another one. StartRefresh
	 * sets it again.
	 */
	public boolean isAutoRefresh = true;
	private String name;
	public CheckBox btnSwitchover;// 地图切换

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_google_map);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		ad = (AppData) getApplicationContext();
		// handler is created in initeView, and onResume posts to it right after onCreate, so it
		// must exist by then.
		initeView();
		setUpMapIfNeeded();
	}

	/** 初始化View */
	private void initeView() {
		// 是否切换卫星地图
		btnSwitchover = (CheckBox) findViewById(R.id.btnSwitchover);
		// The label names the view the button will switch to, not the current one: checked means
		// satellite, so it shows the General_view text.
		if (CommonData.g_bSatelliteView) {
			btnSwitchover.setChecked(true);// 卫星地图
			btnSwitchover.setText(getString(R.string.General_view));
		} else {
			btnSwitchover.setChecked(false);// 普通地图
			btnSwitchover.setText(getString(R.string.Satellite_view));
		}
		// 地图切换监听
		btnSwitchover.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked) {
					btnSwitchover.setText(getString(R.string.General_view));
					// Writes the global flag so the choice carries over to later setUpMap calls
					// and to the small map screen.
					CommonData.g_bSatelliteView = true;
				} else {
					btnSwitchover.setText(getString(R.string.Satellite_view));
					CommonData.g_bSatelliteView = false;
				}
				// mMap stays null if getMap returned null, so the type change is skipped in that
				// case.
				if(mMap != null) {
					mMap.setMapType(CommonData.g_bSatelliteView ? GoogleMap.MAP_TYPE_SATELLITE:GoogleMap.MAP_TYPE_NORMAL );
				}
			}
		});
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		
    	handler = new Handler();//实例化handler
	}

	@Override
	protected void onResume() {
		this.StartRefresh();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stops rescheduling and drops a runnable already posted.
		isAutoRefresh = false;
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	/**
	 * 获取地图对象，首次获取成功时进行设置
	 */
	@SuppressLint("NewApi")
	private void setUpMapIfNeeded() {
		// setUpMapIfNeeded is called only from onCreate, so if getMap returns null here, setUpMap
		// is not retried by this class.
		if (mMap == null) {
			mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * 是否处于顶层
	 */
	private boolean isAtTopLevel() {
		boolean bRet = false;

		// Top level means CommonData.g_iCurrLevel is 0. setCenter uses this to prefer the stored
		// global centre over any device position.
		if (CommonData.g_iCurrLevel == 0) {
			bRet = true;
		}

		return bRet;
	}

	/***
	 * 设置地图
	 */
	private void setUpMap() {
		mMap.getUiSettings().setZoomControlsEnabled(true); // 显示缩放控件
		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(this)); // 标记点点击监听包装类
		mMap.setOnInfoWindowClickListener(this); // 标记点点击监听
		mMap.setMapType(CommonData.g_bSatelliteView ? GoogleMap.MAP_TYPE_SATELLITE:GoogleMap.MAP_TYPE_NORMAL );//地图样式,分别为：普通地图、卫星图像
		marker = BitmapDescriptorFactory.fromResource(R.drawable.marker);// marker定位图标
		// carList must be set before setCenter, which searches it, and before addMarkersToMap.
		carList = CommonData.GetAllMapChildren(ad.getNodeList());
		// Value read under "lastposition"/"name"; setCenter compares it with each node's device
		// id, not its display name.
		name = Utility.ReadLocal(this, "lastposition", "name");
		setCenter(name);
		addMarkersToMap(carList);// 添加marker
	}

	/***************************************************************************************************************
	 * 把标记点添加到Map
	 */
	public void addMarkersToMap(List<PlayNode> carList) {
		for (int i = 0; i < carList.size(); i++) {

			PlayNode node = carList.get(i);
			// Node coordinates are integer millionths of a degree: for example, 22543210 becomes
			// 22.54321.
			double lat = node.getLat() / 1000000.0;
			double lon = node.getLon() / 1000000.0;
			Log.e("tag", lat + "," + lon);
			// The title is the node name, which GetTreeItem uses to find the node again on an
			// info-window tap, so nodes sharing a name all resolve to the first of them.
			mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon))
					.title(node.getName())
					.snippet(lat + "," + lon)
					.icon(marker));
		}
	}

	/**
	 * 初始化地图位置
	 */
	public void setCenter(String name) {
		boolean isExist = false;
		if (!isAtTopLevel()) {
			for (int i = 0; i < carList.size(); i++) {
				PlayNode node = carList.get(i);
				double lat = node.getLat() / 1000000.0;
				double lon = node.getLon() / 1000000.0;
				// Every matching node moves the camera, so with duplicate ids the last match wins.
				// A null name never matches and falls through to the fallback.
				if(node.getDeviceId().equals(name)) {
					isExist = true;
					Log.w("isExist", "名字：" + name + "；lat，lon：" + node.getLat() + "," + node.getLon());
					CameraPosition cp = new CameraPosition(new LatLng(lat, lon),
							13, 0, 0);
					mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
				}
			}
			// With no match, the camera centres on the first child at zoom 13, or on LAT/LON at
			// world-level zoom 2 when the list is empty.
			if(!isExist) {
				if(carList.size() > 0) {
					PlayNode node = carList.get(0);
					double lat = node.getLat() / 1000000.0;
					double lon = node.getLon() / 1000000.0;
					CameraPosition cp = new CameraPosition(new LatLng(lat, lon),
							13, 0, 0);
					mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
				} else {
					CameraPosition cp = new CameraPosition(new LatLng(LAT, LON),
							2, 0, 0);
					mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
				}
			}
		}
		else {
			// At top level the device list is ignored, and the camera uses the global centre and
			// CommonData.g_iOrigZoomLevelGoogle.
			CameraPosition cp = new CameraPosition(new LatLng(CommonData.g_LAT_f, CommonData.g_LON_f),
					CommonData.g_iOrigZoomLevelGoogle, 0, 0);
			mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
		}
	}
	
	/**
	 * Same millionths-of-a-degree conversion as addMarkersToMap; centres at zoom 13 with no tilt
	 * or bearing.
	 */
	public void setCenter(int iLat, int iLon) {
		double lat = iLat /1000000.0;
		double lon = iLon /1000000.0;
		LatLng lng = new LatLng(lat, lon);
		final CameraPosition cp = new CameraPosition(lng, 13, 0, 0);
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
	}

	/**
	 * 按名称获取Tree item
	 */
	public PlayNode GetTreeItem(String name) {
		PlayNode my_TreeItem = null;
		// Linear search by display name that returns the first match, or null when none matches;
		// onInfoWindowClick stores that result as-is in CommonData.currentNode.
		for (int i = 0; i < carList.size(); i++) {
			if (carList.get(i).getName().equals(name)) {
				my_TreeItem = carList.get(i);
				break;
			}
		}
		return my_TreeItem;
	}

	/***************************************************************************************************************
	 * marker 点击监听
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		CommonData.currentNode = GetTreeItem(marker.getTitle());

		Intent intent = null;
		
		// The PTZ flag chooses between the two live screens; both receive parent=map.
		if(CommonData.g_bEnablePTZ) {
			intent = new Intent(AcGoogleMap.this, AcLive.class);
		} else {
			intent = new Intent(AcGoogleMap.this, AcLiveWithoutPTZ.class);
		}
		
		intent.putExtra("parent", "map");
		startActivity(intent);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onConnected(Bundle connectionHint) {

	}

	@Override
	public void onDisconnected() {

	}

	/**
	 * 定位类
	 */
	public class MyLocationSource implements LocationSource, LocationListener,
			GoogleMap.OnMyLocationChangeListener {
		private LocationSource.OnLocationChangedListener mListener;
		private boolean mPaused = true;

		@Override
		public void activate(LocationSource.OnLocationChangedListener listener) {
			mListener = listener;
		}

		@Override
		public void deactivate() {
			mListener = null;
		}

		public void onPause() {
			mPaused = true;
		}

		public void onResume() {
			mPaused = false;
		}

		@Override
		public void onMyLocationChange(Location location) {

		}

		@Override
		public void onLocationChanged(Location location) {

		}
	}
	/***
	 * 刷新动作
	 */
	public void StartRefresh() {
		// Set before posting, so the runnable keeps rescheduling itself after its first run 2
		// seconds from now.
		isAutoRefresh = true;
		// 延时2秒启动定时刷新
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					TGprsFrame_SHTL myGprs;
					// Each GetNextGpsInfo call returns the next queued frame, and null means the
					// queue is empty. Apart from an exception, null is the only way out of this
					// loop.
					while (true) {
						// 获取GPS实时位置信息
						myGprs = StreamData.playerclient.GetNextGpsInfo();

						if (myGprs == null) {
							// Markers are rebuilt only once the queue is empty, from a fresh child
							// list that holds the positions just written. An empty list leaves the
							// old markers on the map.
							carList = CommonData.GetAllMapChildren(ad.getNodeList());// 列表信息
							if(carList.size() > 0) {
								mMap.clear();
								addMarkersToMap(carList);
							}
							System.out.println("bigMap-->刷新");
							break;
						}
						// Every node whose device id equals the frame's DeviceSeries is updated,
						// so nodes with duplicate ids all move together.
						for (int i = 0; i < ad.getNodeList().size(); i++) {
							if (myGprs.DeviceSeries.equals(ad.getNodeList()
									.get(i).getDeviceId())) {
								// JinDu and WeiDu are unsigned decimal strings, and the hemisphere
								// letters supply the sign. For example, JinDu "113.9" with
								// EW_Point 'W' gives -113.9.
								double jinDu = 0;
								double weiDu = 0;
								// 获取到经度信息
								if (myGprs.EW_Point == 'W') {
									jinDu = -Double
											.parseDouble(myGprs.JinDu);
								} else {
									jinDu = Double
											.parseDouble(myGprs.JinDu);
								}
								// 获取到纬度的信息
								if (myGprs.SN_Point == 'S') {
									weiDu = -Double
											.parseDouble(myGprs.WeiDu);
								} else {
									weiDu = Double
											.parseDouble(myGprs.WeiDu);
								}
								// setLocation is passed latitude first, then longitude.
								ad.getNodeList().get(i)
										.setLocation(weiDu, jinDu);
								
								Log.e("TGprsFrame ", "TGprsFrame DeviceSeries is:" + ad.getNodeList().get(i).deviceAlias+" myGprs.JinDu is:" + myGprs.JinDu); 
							}
						}
						Log.d("TGprsFrame ", "TGprsFrame DeviceSeries is:" + myGprs.DeviceSeries + " myGprs.JinDu is:" + myGprs.JinDu);
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("刷新出错："+e.getMessage());
				}
				// Checked after the work, so a pause during this run stops the chain. Otherwise
				// the next run comes 5 s after this one ends.
				if (isAutoRefresh) {
					// 5000毫秒后再次刷新
					handler.postDelayed(this, 5000);
				}
			}
		}, 2000);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btnBack:
			// Returns to the main menu and finishes this activity rather than going back to the
			// previous screen; onKeyDown does the same for the hardware Back key.
			Intent intent = new Intent(this,AcMainMenu.class);
			startActivity(intent);
			this.finish();
			break;

		default:
			break;
		}
		
	}

	/**点击返回后,退出到主页面*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this,AcMainMenu.class);
			startActivity(intent);
			this.finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
