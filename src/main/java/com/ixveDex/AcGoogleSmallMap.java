/*
 * Shows one device on an animated small map pop-up, with its address and coordinates, and follows
 * its GPS position. InitView trims the shared CommonData.MapList down to its first node and uses
 * that same list as trees; setUpMapIfNeeded then centres on that node and adds its marker. While
 * the screen is resumed, a Handler runnable reads GPS frames every 5 seconds until one for this
 * device arrives or none remain, updates the node, and sends REFRESH to uiHandler, which rewrites
 * the coordinate text and redraws the marker. Play, or a tap on the info window, opens a live
 * view; Exit and Back play a hide animation and finish when it ends.
 */
package com.ixveDex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Source.TGprsFrame_SHTL;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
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

public class AcGoogleSmallMap extends Activity implements GoogleMap.OnInfoWindowClickListener {
	
    /**
     * Message code handled by uiHandler. MyThread sends it once, 500 ms after start, and the
     * refresh runnable sends it after every poll.
     */
    public static final int REFRESH = 0;   			// 刷新消息
    /**
     * The same list object as CommonData.MapList, holding exactly one node after InitView; every
     * access uses index 0.
     */
    private List<PlayNode> trees;
    private Handler handler;
    private RelativeLayout rlParent;
    private RelativeLayout rlContainer;
    private Button btnExit;
    private Button btnPlay;
    private TextView tvAddress;
    private String address;
    private TextView tvLocation;
    private GoogleMap mMap;// 谷歌地图对象
	private BitmapDescriptor marker;// 标记点
	/**
	 * Cleared by StopRefresh. While false, uiHandler ignores REFRESH and the runnable stops
	 * rescheduling.
	 */
	public boolean isAutoRefresh = true;
	public CheckBox btnSwitchover;// 地图切换
	
	/**
	 * Built with the no-argument Handler constructor while the activity is constructed on the main
	 * thread, so its messages run on the UI thread, where views and the map may be touched.
	 */
	private Handler uiHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		
    		switch (msg.what) {
			case REFRESH:
				// Skipped after onPause, so a REFRESH queued earlier does not redraw a paused
				// screen.
				if(isAutoRefresh) {
					tvLocation.setText(getString(R.string.lat) + ":" + (trees.get(0).getLat()/1000000.0) + "\n" + getString(R.string.lon) + ":" + (trees.get(0).getLon()/1000000.0));
					if(trees.size() > 0) {
						mMap.clear();
						addMarkersToMap(trees);
					}
				}
				break;

			default:
				break;
			}
    	};
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_small_google_map);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		InitView();
		// Must follow InitView, because setUpMap reads trees, which InitView assigns.
		setUpMapIfNeeded();
	}

	/** 获取并设置地图 */
	@SuppressLint("NewApi")
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
		// Runs whether or not the map was just created, applying the global satellite flag.
		if(mMap != null) {
			mMap.setMapType(CommonData.g_bSatelliteView ? GoogleMap.MAP_TYPE_SATELLITE:GoogleMap.MAP_TYPE_NORMAL );
		}
	}

	/***
	 * 设置地图
	 */
	private void setUpMap() {
		mMap.getUiSettings().setZoomControlsEnabled(true); //显示缩放控件
		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(this)); //标记点点击监听包装类
		mMap.setOnInfoWindowClickListener(this); //标记点点击监听
		marker = BitmapDescriptorFactory.fromResource(R.drawable.marker);
		
		// The camera centres on the single node at zoom 13 before its marker is added.
		PlayNode node = trees.get(0);
		
		double lat = node.getLat() /1000000.0;
		double lon = node.getLon() /1000000.0;
		
		final CameraPosition cp = new CameraPosition(new LatLng(lat, lon),
				13, 0, 0);
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
		addMarkersToMap(trees);// 添加marker
	}

	/**
	 * 对控件初始化
	 */
	private void InitView() {
		// 是否切换卫星地图
		btnSwitchover = (CheckBox) findViewById(R.id.btnSwitchover);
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
					CommonData.g_bSatelliteView = true;
				} else {
					btnSwitchover.setText(getString(R.string.Satellite_view));
					CommonData.g_bSatelliteView = false;
				}
				if(mMap != null) {
					mMap.setMapType(CommonData.g_bSatelliteView ? GoogleMap.MAP_TYPE_SATELLITE:GoogleMap.MAP_TYPE_NORMAL );
				}
			}
		});
		
		// Shrinks the shared list in place to its first entry. MapList must be non-empty here, or
		// get(0) throws.
		PlayNode currentNode = CommonData.MapList.get(0);
		CommonData.MapList.clear();
		CommonData.MapList.add(currentNode);

		// trees and CommonData.MapList are the same list object, not a copy.
		trees = CommonData.MapList;

		Intent intent = getIntent();
		// 地图父布局
		rlParent = (RelativeLayout) findViewById(R.id.rlParent);
		rlParent.setOnClickListener(null);
		// 动画
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.small_map_show);
		rlParent.startAnimation(anim);

		rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
		rlContainer.setOnClickListener(null);

		// 退出按钮
		btnExit = (Button) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new OnClick());
		// 播放按钮
		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(new OnClick());

		// 地址
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		// The address comes only from the launching intent's "address" extra; if it is missing,
		// the text reads "null".
		address = intent.getStringExtra("address");
		tvAddress.setText(getString(R.string.place_address) + ":" + address);
		// 经纬度
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvLocation.setText(getString(R.string.lat) + ":" + (trees.get(0).getLat()/1000000.0) + "\n" + getString(R.string.lon) + ":" + (trees.get(0).getLon()/1000000.0));

		// StartRefresh replaces this handler with a new one on each resume.
		handler = new Handler();
		// MyThread only queues a delayed REFRESH, so the first screen update comes about 500 ms
		// after start, well before the first GPS poll at 5 s.
		new MyThread().start();
	}

	/**
	 * 添加Marker到地图
	 */
	public void addMarkersToMap(List<PlayNode> carList) {
		for(int i=0;i<carList.size();i++){
			PlayNode node=carList.get(i);
			double lat = node.getLat() / 1000000.0;
			double lon = node.getLon() / 1000000.0;
			Log.e("tag", lat + "," + lon);
			mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon))
					.title(node.getName())
					.snippet(lat + "," + lon)
					.icon(marker));
		}
	}

	/* 处理操作 */
	class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnExit:
				// finish is deferred to OnAnimation.onAnimationEnd, so the hide animation plays
				// out before the activity closes.
				Animation anim = AnimationUtils.loadAnimation(AcGoogleSmallMap.this, R.anim.small_map_hide);
				anim.setAnimationListener(new OnAnimation());
				rlParent.startAnimation(anim);
				break;
			case R.id.btnPlay:
				CommonData.currentNode = trees.get(0);
				Intent intent = null;
				
				if(CommonData.g_bEnablePTZ) {
					intent = new Intent(AcGoogleSmallMap.this, AcLive.class);
				} else {
					intent = new Intent(AcGoogleSmallMap.this, AcLiveWithoutPTZ.class);
				}
				
				// Index 0 matches the single node in trees, which is also set as
				// CommonData.currentNode.
				intent.putExtra("index", 0);
				intent.putExtra("parent", "map");
				startActivity(intent);
				break;
			}
		}
	}

	/*****点击返回后Acivity退出的过程加动画 ***/
	public class OnAnimation implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			AcGoogleSmallMap.this.finish();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.small_map_hide);
			anim.setAnimationListener(new OnAnimation());
			rlParent.startAnimation(anim);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears isAutoRefresh and drops any runnable already posted on the current handler.
		this.StopRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.StartRefresh();
	}

	/***
	 * 刷新操作
	 */
	public void StartRefresh() {
		isAutoRefresh = true;
		handler = new Handler();
		// The first run comes 5 s after resume, and later runs come 5 s after each run ends.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if(trees.size() > 0) {
						// Reads queued frames until one matches this node's deviceId, which is
						// applied and ends the loop, or until the queue is empty. Frames for other
						// devices are consumed and only logged.
						while (true) {
							// 获取GPS实时位置信息
							TGprsFrame_SHTL myGprs = StreamData.playerclient.GetNextGpsInfo();
							if (myGprs == null) {
								break;
							}
							if (myGprs.DeviceSeries.equals(trees.get(0).deviceId)) {
								// Hemisphere letters give the sign: for example, WeiDu "33.8" with
								// SN_Point 'S' gives -33.8.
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
								trees.get(0).setLocation(weiDu, jinDu);
								
								Log.e("TGprsFrame ", "TGprsFrame DeviceSeries is:" + trees.get(0).deviceAlias+" myGprs.JinDu is:" + myGprs.JinDu); 
								break;
							} else {
								Log.d("TGprsFrame ", "TGprsFrame DeviceSeries is:" + myGprs.DeviceSeries + " myGprs.JinDu is:" + myGprs.JinDu);
							}
						}
					}
					// Sent even when no frame matched, so the text and marker are redrawn every
					// cycle.
					uiHandler.sendEmptyMessage(REFRESH);
					System.out.println("smallMap-->刷新");
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("刷新出错："+e.getMessage());
				}
				// Checked after the work, so a StopRefresh during this run ends the chain.
				if (isAutoRefresh) {
					// 5000毫秒后再次刷新
					handler.postDelayed(this, 5000);
				}
			}
		}, 5000);
	}
	
	/**
	 * 停止更新
	 */
	public void StopRefresh() {
		isAutoRefresh = false;
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Any marker tap opens the single node, whatever the marker's title.
		if(trees.size() > 0) {
			CommonData.currentNode = trees.get(0);
			Intent intent = null;
			
			if(CommonData.g_bEnablePTZ) {
				intent = new Intent(AcGoogleSmallMap.this, AcLive.class);
			} else {
				intent = new Intent(AcGoogleSmallMap.this, AcLiveWithoutPTZ.class);
			}
			
			intent.putExtra("parent", "map");
			startActivity(intent);
		}
	}
	
	/**
	 * A background thread whose only work is to queue a delayed REFRESH; uiHandler still handles
	 * it on the main thread.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			uiHandler.sendEmptyMessageDelayed(REFRESH, 500);
		}
	}
}
