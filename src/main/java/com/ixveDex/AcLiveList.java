/*
 * Shows the device list for live view, track playback or remote playback, chosen by the "list"
 * extra, and lets the user walk into group directories or search by keyword. While the page is
 * resumed, a main-thread handler calls getNodeList every five seconds. That call may log in again
 * and read the full device list, then starts a GetList thread that drains device updates and GPS
 * frames into the shared AppData node list and asks getListHandler to redraw. currentLevel and
 * currentParent track the group being shown, and CommonData.g_iCurrLevel mirrors the level. Back,
 * whether from the key, the title button or AcLiveList0's broadcast, first leaves search mode,
 * then climbs one level, then opens the main menu.
 */
package com.ixveDex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.ShtlClient;
import com.Player.Source.TDeviceInfor_SHTL;
import com.Player.Source.TGprsFrame_SHTL;
import com.fennera.sipfortongli.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AcLiveList extends Activity {

	private ListView lvLive;

	private LiveAdapter adapter;
	
	//当前显示的设备节点
	private List<PlayNode> nodeList;

	/**
	 * Depth in the group tree: a directory click adds one, GoBack subtracts one, and at 0 GoBack
	 * leaves the page.
	 */
	public int currentLevel = 0;

	/**
	 * Group whose members are listed; set to the alias of a clicked directory and moved up by
	 * GoBack through CommonData.GetGroupName.
	 */
	private String currentParent = "";

	/**
	 * Set in onResume from the application context before the first redraw and StartRefresh, since
	 * both read its node list.
	 */
	public AppData ad;

	public static List<Integer> indexs;

	public static Vector<UnitItem> Uitem = new Vector<UnitItem>();

	public static Vector<GroupItem> Gvector = new Vector<GroupItem>();
	public static Vector<MyTreeItem> Lvector = new Vector<MyTreeItem>();
	public static List<String> None = new ArrayList<String>();

	public static String currentPid = "";
	public static String currentTitle = "";
	public static final int OK = 0;

	/**
	 * Built as a field on the main thread, so the refresh runnable, and getNodeList with it, runs
	 * on the main thread.
	 */
	public Handler handler = new Handler();

	// 标志位判断是否刷新
	public boolean isAutoRefresh = true;
	 
	//顶部标题
	private TextView tvListTitle;
	public static final int MAX_LEN = 12;
	public static final String SPACE = "        ";
	//返回按钮
	private Button btnLiveBack;

	//广播
	public static final String ACTION_LIVE_LIST = "action_live_list";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_live_list);

		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
		// AcLiveList0 starts this page with level 0.
		currentLevel = getIntent().getIntExtra("level", 0);
		CommonData.g_iCurrLevel = this.currentLevel;
		// A missing extra gives null here, which the comparisons in InitView and OnItemClick treat
		// as the live-view case.
		list = getIntent().getStringExtra("list");
		
		// Views come before the receiver, because a Back broadcast touches editSearch and lvLive.
		InitView();
		RegisterReceiver();
	};

	
	/**
	 * The first run comes after 800 ms, then every 5000 ms. The runnable reposts itself only while
	 * isAutoRefresh is true; StopRefresh also drops a pending run, so the chain ends at once.
	 */
	public void StartRefresh() {
		isAutoRefresh = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getNodeList();
				System.out.println("刷新");
				// 标志位为true时，循环
				if (isAutoRefresh) {
					// 每五秒执行一次
					handler.postDelayed(this, 5000);
				}
			}
		}, 800);
		
	}

	public boolean getNodeList() {
		
		// The full reconnect and device read happen only when no server address is set and the
		// node list is still empty; otherwise the method goes straight to the update thread.
		if(TextUtils.isEmpty(StreamData.ServerAddress)&&ad.getNodeList().size()==0)
		{
			  // The login id falls back from the subscriber id to the device id, then to a fixed
			  // string, so it is never null.
			  ConfigXml tmpXml = new ConfigXml();
			  TelephonyManager mTelephonyMgr = (TelephonyManager)StreamData.mContext.getSystemService(Context.TELEPHONY_SERVICE); 
				
			    String imsi = mTelephonyMgr.getSubscriberId();
			    if (imsi == null)
			    {
			      imsi = mTelephonyMgr.getDeviceId();
			      if (imsi == null)
			      {
			        imsi = "000000000000";
			      }
			  	}
			  try {
					File pFile = new File(StreamData.ConfigXmlname);
					if(pFile.exists()){
						String msg = tmpXml.getXml(StreamData.ConfigXmlname);
						tmpXml.parseXml(msg);
						StreamData.LoginServerAddress = tmpXml.server;
						StreamData.LoginUserName=tmpXml.username;
						StreamData.LoginPassword=tmpXml.password;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			// Server and id travel as one string joined by ###, e.g. server "host" and id "123"
			// give "host###123".
			String ipdiz=tmpXml.server+"###"+imsi;
			// parseInt throws here if the config's port is not numeric, and nothing catches it.
			int ports = Integer.parseInt(tmpXml.port);
			String userNames = StreamData.LoginUserName.toString();
			String passwords = StreamData.LoginPassword.toString();
			Utility.GetIMSI(this);
			// The old client is logged out and replaced, and every later StreamData.playerclient
			// call, GetList included, uses the new one.
			StreamData.playerclient.Logout();
			StreamData.playerclient = null;
			StreamData.playerclient = new ShtlClient();
			StreamData.playerclient.Login(ipdiz, ports, userNames,
						passwords, 0);
				int state = StreamData.playerclient.GetPlayerState();
				// Devices are read only when the state is 10; any other state leaves the node list
				// as it was.
				if (state == 10) {
					Log.d("run() 00000000", "run() 222222222222222222");
					List<PlayNode> list=new ArrayList<PlayNode>();
					// Devices are pulled until GetNextDevice returns null; only then are queued
					// GPS frames drained, so each frame can match a device read in this pass.
					while (true) {
						TDeviceInfor_SHTL mydevice = StreamData.playerclient.GetNextDevice();
						if (mydevice == null) {
							while (true) {
								Log.d("run() 00000000", "run() 33333333333");
								TGprsFrame_SHTL myGprs = StreamData.playerclient.GetNextGpsInfo();
								if (myGprs == null) {
									break;
								}

								// Frames are matched to nodes by serial number, and a frame with
								// no matching node only gets logged.
								for (int i = 0; i < ad.getNodeList().size(); i++) {
									if (myGprs.DeviceSeries.equals(ad
											.getNodeList().get(i).getDeviceId())) {
										// A frame with EW_Point 87 has its longitude negated, e.g.
										// JinDu "12.5" gives -12.5; SN_Point 83 does the same to
										// the latitude.
										double lng = 0.0;
										if(myGprs.EW_Point==87)//87西
											lng=-Double.parseDouble(myGprs.JinDu);
										else
											lng=Double.parseDouble(myGprs.JinDu);
										
										double lat = 0.0;
										if(myGprs.SN_Point==83)//83南
											lat=-Double.parseDouble(myGprs.WeiDu);
										else
											lat=Double.parseDouble(myGprs.WeiDu);
									ad.getNodeList().get(i).setLocation(lat,lng);
									Log.e("TGprsFrame ",
											"TGprsFrame DeviceSeries is:"
													+ ad
															.getNodeList()
															.get(i)
															.deviceAlias
											+ " myGprs.JinDu is:"
											+ myGprs.JinDu);
									}
								}
								Log.d("TGprsFrame ",
										"TGprsFrame DeviceSeries is:"
												+ myGprs.DeviceSeries
												+ " myGprs.JinDu is:"
												+ myGprs.JinDu);	
							}
							break;
						}
						PlayNode node = new PlayNode();
						// OnlineState 0 maps to offline; any other value maps to online.
						node.setDeviceId(mydevice.DeviceAlias,
								mydevice.DeviceSeries,
								mydevice.DeviceGroupName,
								mydevice.MaxChannalNum,
								mydevice.OnlineState == 0 ? false : true);
						list.add(node);
						ad.setNodeList(list);
						Log.d("get_device_info",
								"mydevice DeviceSeries is:"
										+ mydevice.DeviceSeries
										+ " DeviceGroupName is:"
										+ mydevice.DeviceGroupName
										+ " DeviceAlias:"
										+ mydevice.DeviceAlias + ",nodeOnline："
										+ mydevice.OnlineState + ",nodeMaxChannel："
										+ mydevice.MaxChannalNum);
					}
				}
			}
		// Starts a new thread on every refresh, whether or not a login took place, and the result
		// is true in every case.
		new GetList().start();
		return true;
	}

	// 取消刷新
	public void StopRefresh() {
		isAutoRefresh = false;
		// Drops any pending refresh; getListHandler is a separate handler, so a redraw already
		// sent by GetList still arrives.
		handler.removeCallbacksAndMessages(null);
	}

	private Button btnSearch;
	private MyReceiver receiver;

	public View searchView;
	public boolean isSearch = false;
	public EditText editSearch;
	/**
	 * The title defaults to live view and is switched when list is "track" or "remote".
	 */
	public void InitView() {
		editSearch = (EditText) findViewById(R.id.search_input);
		searchView = findViewById(R.id.rlsearch);
		
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new OnSearch());

		//添加顶部返回图标
		btnLiveBack = (Button)findViewById(R.id.btnLiveBack);
		btnLiveBack.setOnClickListener(new OnBack());
		//顶部标题为点名
		tvListTitle = (TextView)findViewById(R.id.tvListTitle);
		tvListTitle.setText(getResources().getString(R.string.live));
		if("track".equals(list)){
			tvListTitle.setText(getResources().getString(R.string.Track_Playback));
		}else if("remote".equals(list)){
			tvListTitle.setText(getResources().getString(R.string.Remote));
		}
		
		// 车辆列表
		lvLive = (ListView) findViewById(R.id.lvLive);
		lvLive.setOnItemClickListener(new OnItemClick());
	}

	/**
	 * Registered in onCreate and removed in onDestroy, so Back broadcasts reach the page while it
	 * is paused too.
	 */
	private void RegisterReceiver(){
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter(ACTION_LIVE_LIST);
		registerReceiver(receiver,filter);
	}
	
	
	/**
	 * Rebuilds the adapter from the members of groupName and puts back the saved scroll state, so
	 * a timed redraw keeps the user's place. isUpdata plays the layout animation: navigation
	 * passes true, the timed redraw passes false.
	 */
	public void RefreshListView(String groupName,boolean isUpdata) {
		//记录滚动条信息
		Parcelable state = lvLive.onSaveInstanceState();
		nodeList = CommonData.getCurrentGroupList(ad.getNodeList(), groupName);
		adapter = new LiveAdapter(this, nodeList, true);
		lvLive.setAdapter(adapter);
		if(isUpdata)
			lvLive.startLayoutAnimation();
		
		Log.w("nodeList", "nodeList.size(): " +nodeList.size());
		//复位滑动条
		lvLive.onRestoreInstanceState(state);
	}

	/**
	 * Goes up one level: currentParent becomes the group containing it, e.g. from level 2 the page
	 * shows level 1, the parent's siblings. At level 0 the main menu opens and this page finishes.
	 */
	public void GoBack() {
		if (currentLevel > 0) {
			currentLevel--;
			CommonData.g_iCurrLevel = currentLevel;
			String groupName = CommonData.GetGroupName(ad.getNodeList(), currentParent);
			currentParent = groupName;

			RefreshListView(currentParent,true);

		} else {
			Intent intent = new Intent(this, AcMainMenu.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Refresh stops while the page is hidden; onResume starts it again.
		StopRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StopRefresh();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	};

	public static void assginAddress(MyTreeItem item) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ad must be set before RefreshListView and StartRefresh below.
		ad = (AppData) getApplicationContext();

		// Search results stay on screen, as the automatic redraw leaves them.
		if(!isSearch)
			RefreshListView(currentParent,true);
		StartRefresh();
	}

	public String list = "";
	/**
	 * Built on the main thread, so messages from GetList are handled where the ListView may be
	 * touched; each message redraws without animation.
	 */
	public Handler getListHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == OK) {
				if(!isSearch){
				RefreshListView(currentParent,false);
				Log.e("updata","updata~~~~~~~~~");
				}
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * A new instance runs for every refresh tick and ends after one pass.
	 */
	public class GetList extends Thread {
		@Override
		public void run() {
			updata();
		}

		/**
		 * Each updated device is merged with AddNewNode and then OnlineStateChanged. Once that
		 * queue is empty, the pending GPS frames are applied. The list is redrawn through
		 * getListHandler because this runs off the main thread. The node list is locked, as
		 * CommonData locks it, so two refreshes and the list's readers never overlap.
		 */
		public void updata() {
			synchronized (ad.getNodeList()) {
				while(true){
					TDeviceInfor_SHTL myupdatadevice = StreamData.playerclient.GetNextUpdateDevice();
					if (myupdatadevice == null) {
						while (true) {
							TGprsFrame_SHTL myGprs = StreamData.playerclient.GetNextGpsInfo();
							if (myGprs == null) {
								break;
							}
							for (int i = 0; i < ad.getNodeList().size(); i++) {
								if (myGprs.DeviceSeries.equals(ad.getNodeList()
										.get(i).getDeviceId())) {
									// Same sign rule as in getNodeList, written as a factor:
									// SN_Point 83 turns WeiDu "30" into -30.
									ad.getNodeList().get(i).setLocation(
											(myGprs.SN_Point==83 ? -1 : 1) * Double.parseDouble(myGprs.WeiDu),
											(myGprs.EW_Point==87 ? -1 : 1) * Double.parseDouble(myGprs.JinDu));
									Log.d("TGprsFrame ",
											"TGprsFrame DeviceSeries is:"
													+ ad
															.getNodeList()
															.get(i)
															.deviceAlias
											+ " myGprs.JinDu is:"
											+ myGprs.JinDu);
								}
							}
						}
						break;
					}else{
						PlayNode node = new PlayNode();
						node.setDeviceId(myupdatadevice.DeviceAlias,
								myupdatadevice.DeviceSeries,
								myupdatadevice.DeviceGroupName,
								myupdatadevice.MaxChannalNum,
								myupdatadevice.OnlineState == 0 ? false : true);
						Log.d("get_device_info",
								"mydevice DeviceSeries is:"
										+ myupdatadevice.DeviceSeries
										+ " DeviceGroupName is:"
										+ myupdatadevice.DeviceGroupName
										+ " DeviceAlias:"
										+ myupdatadevice.DeviceAlias + ",nodeOnline："
										+ myupdatadevice.OnlineState);
						CommonData.AddNewNode(ad.getNodeList(), node);
						CommonData.OnlineStateChanged(ad.getNodeList(), node);
					}
				}
			// Sent once per pass, even when no update or frame came in, so the list redraws on
			// every tick unless a search is shown.
			getListHandler.sendEmptyMessage(OK);
			}
		}
	}

	//条目点击事件
	class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
				long arg3) {

			// nodeList always matches the adapter on screen, search results included, so index
			// points into the rows the user sees.
			if (nodeList.size() > 0) {
				if (nodeList.get(index).IsDirectory()) {
					currentLevel++;
					CommonData.g_iCurrLevel = currentLevel;
					currentParent = nodeList.get(index).deviceAlias;
					RefreshListView(currentParent,true);
				} else {
					
					// currentNode is set first, before any of the three screens below opens.
					CommonData.currentNode = nodeList.get(index);
					//跳转到轨迹播放页面
					if("track".equals(list)){
						Intent intent = new Intent(AcLiveList.this,AcTrackSearch.class);
						startActivity(intent);
					} else if ("remote".equals(list)) {
						PlayNode node = nodeList.get(index);
						//跳转到回放页面
						Intent intent = new Intent(AcLiveList.this,VideoSearch.class);
						intent.putExtra("node", node);
						System.out.println("扫搜"+node.deviceAlias);
						startActivity(intent);
					} else {
						Intent intent =null;
						// g_bEnablePTZ picks the player with camera controls or the one without.
						if(CommonData.g_bEnablePTZ){
							intent = new Intent(AcLiveList.this, AcLive.class);
						}else{
							intent = new Intent(AcLiveList.this, AcLiveWithoutPTZ.class);
						}
						// index is the row within the shown list, not the position in AppData's
						// full list.
						intent.putExtra("index", index);
						intent.putExtra("parent", AcLiveList.class.getName());
						System.out.println("播放:"+CommonData.currentNode.deviceId);
						startActivity(intent);
					}
				}
			}
		}

	}

	// AcLiveList0 hands Back on to this page by broadcast: the page need not hold the focus
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The event passed is null; onKeyDown reads only the key code, so this acts as a Back
			// press.
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is always consumed here: it clears a search, or climbs, or leaves the page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isSearch) {
				isSearch = false;
				editSearch.setText("");
				RefreshListView(currentParent,true);
			} else {
				GoBack();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	//返回点击事件
	  class OnBack implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// Same steps as the Back key in onKeyDown.
				if (isSearch) {
					isSearch = false;
					editSearch.setText("");
					RefreshListView(currentParent,true);
				} else {
					GoBack();
				}
				
			}
		}

	//搜索事件
	@SuppressWarnings("deprecation")
	class OnSearch implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String keyword = editSearch.getText().toString().trim();
			// Blank or space-only input only shows a hint.
			if (TextUtils.isEmpty(keyword)) {
				Toast.makeText(AcLiveList.this, R.string.inptut_keyword, Toast.LENGTH_SHORT).show();
			} else {
				// Results replace nodeList and the adapter without touching currentLevel or
				// currentParent, so leaving search redraws the group that was shown before.
				isSearch = true;
				nodeList = CommonData.GetResult(
						ad.getNodeList(), keyword);
				adapter = new LiveAdapter(AcLiveList.this, nodeList, true);
				lvLive.setAdapter(adapter);
			}
		}

	}

}
