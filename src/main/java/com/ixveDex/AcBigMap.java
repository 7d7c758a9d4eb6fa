/*
 * Shows a map with a marker overlay for the devices in the node list and keeps their positions
 * current while the screen is in front. InitView sets up the satellite toggle, buttons, zoom and
 * overlay, then centres on the last saved device name or on AcGoogleMap.LAT/LON. onResume calls
 * InitView again if no overlay exists yet and then StartRefresh, whose repeating runnable drains
 * GPS frames from StreamData.playerclient into the node list and pushes the updated list to the
 * overlay. onPause calls StopRefresh. The shared statics CommonData.g_iCurrLevel and
 * g_bSatelliteView are read here, and the satellite flag is also written.
 */
package com.ixveDex;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.Player.Source.TGprsFrame_SHTL;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapView;
import com.fennera.sipfortongli.R;

import java.util.List;

public class AcBigMap extends MapActivity
{

	/**
	 * What-code that MyThread sends to handler; MyHandler does not check the code and zooms on any
	 * message it dispatches.
	 */
	public static final int FIRST_LOCATION = 0;

	// 自动刷新
	public boolean isAutoRefresh = true;

	// 第一次定位
	public boolean isFirstCenter = true;

	private Button btnBack;
	private Button locationBtn;
	private CheckBox btnSwitchover;

	private MapView mapView;

	/**
	 * Rebuilt by CommonData.GetAllMapChildren in InitView and again on each refresh run once the
	 * GPS queue is empty.
	 */
	private List<PlayNode> carList;
	private IntestingLocations locationLayer;

	public AppData ad;

	/**
	 * InitView sets this to a MyHandler, and StartRefresh replaces it with a plain Handler;
	 * StopRefresh clears whichever one is current.
	 */
	private Handler handler = null;

	private Drawable marker;

	/**
	 * Device name read from local storage under "lastposition"/"name"; when it is null, InitView
	 * centres on the fixed coordinates instead.
	 */
	private String name;

	public static final int LOCATION = 1;

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		ad = (AppData) getApplicationContext();
		this.setContentView(R.layout.ac_big_map);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		InitView();
	}

	/****************************************************
	 * 
	 * 函 数 名：isAtTopLevel
	 * 
	 * 功能描述：判断是否在顶层目录
	 * 
	 *******************************************************/
	private boolean isAtTopLevel()
	{
		boolean bRet = false;
		// Level 0 is the top directory, where no vehicles are drawn.
		if (CommonData.g_iCurrLevel == 0)
			bRet = true;
		return bRet;
	}

	private void InitView()
	{
		btnSwitchover = (CheckBox) findViewById(R.id.btnSwitchover);
		// Checked means satellite imagery is on, so the label offers the other view.
		if (CommonData.g_bSatelliteView)
		{
			btnSwitchover.setChecked(true);
			btnSwitchover.setText(getString(R.string.General_view));
		} else
		{
			btnSwitchover.setChecked(false);
			btnSwitchover.setText(getString(R.string.Satellite_view));
		}
		btnSwitchover.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					btnSwitchover.setText(getString(R.string.General_view));
					CommonData.g_bSatelliteView = true;
				} else
				{
					btnSwitchover.setText(getString(R.string.Satellite_view));
					CommonData.g_bSatelliteView = false;
				}
				mapView.setSatellite(CommonData.g_bSatelliteView);
			}
		});
		this.btnBack = (Button) this.findViewById(R.id.btnBack);
		this.btnBack.setOnClickListener(new OnClick());

		this.locationBtn = (Button) this.findViewById(R.id.location);
		this.locationBtn.setOnClickListener(new OnClick());
		this.handler = new MyHandler();

		this.mapView = (MapView) this.findViewById(R.id.mapView);
		this.mapView.setSatellite(CommonData.g_bSatelliteView);
		this.mapView.setBuiltInZoomControls(false);

		// The starting zoom level comes from shared data, so every opening of this screen uses the
		// same level.
		mapView.getController().setZoom(CommonData.g_iOrigZoomLevelGaode);
		// 可以设置显示放大、缩小按钮
		mapView.setBuiltInZoomControls(true);

		// 动态点图标
		this.marker = this.getResources().getDrawable(R.drawable.marker);
		// A drawable with no bounds draws nothing, so the marker is sized to its intrinsic width
		// and height.
		this.marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());

		carList = CommonData.GetAllMapChildren(ad.getNodeList());

		// 判断是否在顶层目录， 在顶层的话，不显示车辆
		if (!isAtTopLevel() && carList.size() > 0)
		{
			// 添加车辆
			locationLayer = new IntestingLocations(this, carList, mapView, marker);
			// Clearing first keeps repeated InitView calls from onNewIntent or onResume from
			// stacking duplicate layers.
			mapView.getOverlays().clear();
			mapView.getOverlays().add(locationLayer);

			// 定位到上次的位置
			name = Utility.ReadLocal(this, "lastposition", "name");
			// setCenter takes and returns the first-centre flag, so the value it hands back
			// decides how later refreshes centre.
			if (name != null)
				isFirstCenter = locationLayer.setCenter(isFirstCenter, name);
			else
			{
				// GeoPoint takes micro-degrees, so a latitude of 22.5 becomes 22500000.
				mapView.getController().setCenter(new GeoPoint((int) (AcGoogleMap.LAT * 1E6), (int) (AcGoogleMap.LON * 1E6)));
			}
		} else
		{
			mapView.getController().setCenter(new GeoPoint((int) (AcGoogleMap.LAT * 1E6), (int) (AcGoogleMap.LON * 1E6)));
		}

	}

	class OnClick implements View.OnClickListener
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btnBack:
				Intent intent = new Intent(AcBigMap.this, AcMainMenu.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	}

	// 启动定时器刷新车辆
	public void StartRefresh()
	{
		// 设定为自动刷新，获得位置
		this.isAutoRefresh = true;
		// The runnable reposts itself through this field, so StopRefresh must clear the same field
		// before StartRefresh replaces it again.
		handler = new Handler();
		// The first run is after 2 s, then each run reposts itself every 4 s while isAutoRefresh
		// is set. StopRefresh clears the flag and drops a run already posted.
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				try
				{
					// 逐条读取GPS信息并更新对应设备的位置，读完后刷新图层
					while (true)
					{
							
						// A null result means no frame is queued, which ends the drain loop and
						// triggers the overlay update.
						TGprsFrame_SHTL myGprs = StreamData.playerclient.GetNextGpsInfo();
						if (myGprs == null)
						{
							carList = CommonData.GetAllMapChildren(ad.getNodeList());

							// 打开时还没有车辆位置：位置到了再添加车辆（顶层不显示车辆）
							if (carList.size() > 0 && locationLayer == null && !isAtTopLevel())
							{
								locationLayer = new IntestingLocations(AcBigMap.this, carList, mapView, marker);
								mapView.getOverlays().add(locationLayer);
							}
							// This also covers a layer created earlier, so positions updated from
							// frames reach the markers.
							if (carList.size() > 0 && locationLayer != null)
							{
								locationLayer.setPlayNodes(carList);
								isFirstCenter = locationLayer.setCenter(isFirstCenter, name);
							}
							System.out.println("bigMap-->刷新");
							break;
						}
						else
						{
							for (int i=0; i < ad.getNodeList().size();i++) 
							{		
								// Every node with a matching device id gets the position; a frame
								// for an unknown device is only logged.
								if (myGprs.DeviceSeries.equals(ad.getNodeList().get(i).getDeviceId())) 
								{
									// 根据东西/南北标识确定经纬度的正负
									double jindu=0.0,weidu=0.0;
									// West longitudes and south latitudes are stored negative, so
									// JinDu "113.2" with 'W' becomes -113.2.
									if (myGprs.EW_Point == 'W') 
									{
										jindu = - Double.parseDouble(myGprs.JinDu);
									}
									else
									{
										jindu =  Double.parseDouble(myGprs.JinDu);
									}
									
									if (myGprs.SN_Point == 'S') 
									{
										weidu = - Double.parseDouble(myGprs.WeiDu);
									}
									else
									{
										weidu =  Double.parseDouble(myGprs.WeiDu);
									}
									// Latitude goes first and longitude second.
									ad.getNodeList().get(i).setLocation(weidu, jindu);									
								}
							}

							Log.d("TGprsFrame ", "TGprsFrame DeviceSeries is:"+ myGprs.DeviceSeries + " myGprs.JinDu is:" + myGprs.JinDu);
						}
							
					}
				} catch (Exception e)
				{
					// An exception, for example a coordinate that does not parse, ends this run's
					// drain, but the run is still reposted below.
					e.printStackTrace();
					System.out.println("刷新出错：" + e.getMessage());
				}
				if (isAutoRefresh)
				{
					handler.postDelayed(this, 4000); // 四秒后再刷新界面
				}
			}
		}, 2000);
	}

	// 停止刷新
	public void StopRefresh()
	{
		isAutoRefresh = false;
		// A null token removes every pending runnable and message on the handler.
		handler.removeCallbacksAndMessages(null);
	}

	public void onNewIntent(Intent arg0)
	{
		super.onNewIntent(arg0);
		InitView();
	}

	class MyHandler extends Handler
	{
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			// Fits the view around every location in the overlay after any message is dispatched.
			MapUtils.ZoomToAllVisible(locationLayer.locations, mapView, 3);
		}
	}

	class MyThread extends Thread
	{
		public void run()
		{
			super.run();
			handler.sendEmptyMessageDelayed(FIRST_LOCATION, 300);
		}
	}

	@Override
	protected boolean isRouteDisplayed()
	{
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent(AcBigMap.this, AcMainMenu.class);
			startActivity(intent);
			finish();
			handled = true;
		} else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StopRefresh();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs InitView again only when there is no overlay yet below the top level, so vehicles
		// that got positions after creation get a layer.
		if (locationLayer == null && !isAtTopLevel())
			InitView();
		StartRefresh();
	}

}
