/*
 * Lists remote-playback devices by group, lets the user descend into groups, and opens VideoSearch
 * for a device. The device list lives in the application object (AppData.getNodeList) and is fed
 * by a ShtlClient platform session. A UI-thread Handler loop calls getNodeList every five seconds;
 * it logs in from the saved config if needed and starts a GetList thread that drains device and
 * GPS updates into the shared list, then messages getListHandler to redraw on the UI thread.
 * currentLevel and currentParent track the group being viewed. Launched with a "query" extra, the
 * activity forwards the search as a broadcast and closes.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.ShtlClient;
import com.Player.Source.TDeviceInfor_SHTL;
import com.Player.Source.TGprsFrame_SHTL;
import com.fennera.sipfortongli.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AcRemotePlayList extends Activity {
	public static Vector<UnitItem> Uitem = new Vector<UnitItem>();
	public static Vector<GroupItem> Gvector = new Vector<GroupItem>();
	public static Vector<MyTreeItem> Lvector = new Vector<MyTreeItem>();
    public static List<String> None =new ArrayList<String>();
    public static List<Integer> indexs;
	// Button直播列表的返回按钮
	private Button btnLiveBack;

	// Button搜索按钮
	private ImageButton btnSearch;

	// Textview直播列表的标题
	private TextView tvListTitle;

	private ListView lvLive;
	private LiveAdapter adapter;
	public static final int OK = 0;
	private String currentParent;

	// 设备空间
	private List<PlayNode> nodeList;

	// 当前层级
	public int currentLevel = 0;
	// 广播接收
	private MyReceiver receiver;

	// 广播类型
	public static final String ACTION_LIVE_LIST = "action_live_list";

	// 主栏目id
	public static String currentPid = "";
	public static String currentTitle = "";

	public AppData ad;
	// 自动刷新用的Handler
	public Handler handler = new Handler();

	// 是否自动刷新
	public boolean isAutoRefresh = true;
	// 截取设备空间的长度
	public static final int MAX_LEN = 12;
	// 设备的空白间隔
	public static final String SPACE = "        ";

	// 首先设置布局
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_live_list);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);//按下手机搜索键，出现本地搜索面板

		// The Application object is cast to AppData, which owns the node list that GetList fills
		// and RefreshListView reads.
		ad = (AppData) AcRemotePlayList.this.getApplicationContext();
		// 得到当前的层级
		currentLevel = this.getIntent().getIntExtra("level", 0);
		// 初始化界面
		InitView();
		// 刷新列表
		RefreshListView("",true);
		// 注册广播
		RegisterReceiver();
        
        //将查询结果返回到当前界面
        Intent intent_obj = getIntent();
        String query = intent_obj.getStringExtra("query");
        if(null == query){
        	System.out.println("不理");
        }
        else
        {
            // A non-empty query is broadcast to AcLiveList0.ACTION_SEARCH with AcLiveList named as
            // parent; an empty query only closes the activity.
            if(!query.equals(""))
            {
                //将查询的数据发送给启动的标签项目
                Intent intent = new Intent(AcLiveList0.ACTION_SEARCH);
                intent.putExtra("key", query);
                intent.putExtra("parent", AcLiveList.class.getName());
                sendBroadcast(intent);
            }
            //自己关闭自己
            finish();
            System.out.println("关闭掉自己");
        }
	}
	
	/**
	 * 开始自动刷新
	 */
	public void StartRefresh() {
		isAutoRefresh = true;	
		// 自动刷新,首次四秒后，之后每五秒刷新一次
		handler.postDelayed(new Runnable() {
			public void run() {	
				getNodeList();
				
				System.out.println("刷新");
				if (isAutoRefresh)
					handler.postDelayed(this, 5000);
			}
		}, 4000);
	}
	public boolean getNodeList(){
		// A login happens only when no server address is known and the shared list is still empty;
		// then server, user and password are taken from the config XML if that file exists.
		if (TextUtils.isEmpty(StreamData.ServerAddress)&&ad.getNodeList().size()==0) {
			ConfigXml tmpXml = new ConfigXml();
			try {		     
			File path = new File(StreamData.ConfigXmlname);
				if (path.exists()) {
				String xml = tmpXml.getXml(StreamData.ConfigXmlname);
		        tmpXml.parseXml(xml);
			            
			    StreamData.ServerAddress =tmpXml.server;
			    StreamData.UserName = tmpXml.username;
			    StreamData.Password = tmpXml.password;
		        }
	        } catch (Exception e) {
		         e.printStackTrace();
		    }
			String strUrl=StreamData.ServerAddress;
			int port = Integer.parseInt(tmpXml.port);
			String mStrName = StreamData.UserName.toString();
			String mStrPwd = StreamData.Password.toString();
			Utility.GetIMSI(this);
			// The previous client is dropped and a new ShtlClient logs in; every later GetList
			// thread reads updates from this StreamData.playerclient.
			StreamData.playerclient = null;
			StreamData.playerclient = new ShtlClient();// 平台设备登录

			StreamData.playerclient.Login(strUrl,port,mStrName,mStrPwd,0);
            StreamData.playerclient.GetPlayerState();
			}
		// A new GetList thread starts on every tick, after any login above, so draining the update
		// queues does not block the UI thread.
		GetList getList=new GetList();
		getList.start();
		return true;		
	}

	public class GetList extends Thread{
		
		 public void run(){
			 updata();
		 }

		// 锁住节点列表（与CommonData相同），几个刷新线程不会同时修改
		public void updata() {
		synchronized (ad.getNodeList()) {
		while(true){
			// Device updates are drained first; each one becomes a PlayNode passed to
			// CommonData.AddNewNode and OnlineStateChanged, and only when GetNextUpdateDevice
			// returns null does the loop turn to GPS frames.
			TDeviceInfor_SHTL mydevice = StreamData.playerclient.GetNextUpdateDevice();
			
			if (mydevice == null){
				// 设备更新取完后，再处理GPS位置信息
				while(true){
			TGprsFrame_SHTL myGprs=StreamData.playerclient.GetNextGpsInfo();
			if (myGprs==null){
				// The thread ends only when both queues are empty, and this is the one place OK is
				// sent, so the list redraws once per drained batch.
				getListHandler.sendEmptyMessage(OK);
				return;
			}	
			// Every node whose device id equals the frame's DeviceSeries gets the position, and
			// frames with no match are skipped. Example: JinDu "120.5" with EW_Point 87 gives a
			// longitude of -120.5.
			for (int i = 0; i < ad.getNodeList().size(); i++) {
				 if (myGprs.DeviceSeries.equals(ad.getNodeList().get(i).getDeviceId())) {
					double Jindu;
					// 'W'：西经取负值
					if (myGprs.EW_Point==87){
						Jindu = -Double.parseDouble(myGprs.JinDu);
					}
					else{
						Jindu= Double.parseDouble(myGprs.JinDu);
					}
					double WeiDu;
					// 'S'：南纬取负值
					if (myGprs.SN_Point==83){
						WeiDu = -Double.parseDouble(myGprs.WeiDu);
					}else{
						WeiDu = Double.parseDouble(myGprs.WeiDu);
					}
				    // setLocation takes latitude first, then longitude.
				    ad.getNodeList().get(i).setLocation(WeiDu, Jindu);
				    Log.d("TGprsFrame ","TGprsFrame DeviceSeries is:"+ad.getNodeList().get(i).deviceAlias+" myGprs.JinDu is:"+myGprs.JinDu);
				 }
		 }
		 }
			}
		    PlayNode node = new PlayNode();
		    // OnlineState 0 maps to offline; any other value counts as online.
		    node.setDeviceId(mydevice.DeviceAlias, mydevice.DeviceSeries, mydevice.DeviceGroupName, mydevice.MaxChannalNum,
					(mydevice.OnlineState==0)? false : true);
		    Log.d("mydevice ","mydevice DeviceSeries is:"+mydevice.DeviceSeries+" DeviceGroupName is:"+mydevice.DeviceGroupName
		    		+" DeviceAlias:"+mydevice.DeviceAlias+","+"nodeOnline："+mydevice.OnlineState);    
            CommonData.AddNewNode(ad.getNodeList(), node);
            CommonData.OnlineStateChanged(ad.getNodeList(), node);
		   
		}
		}
		}
	
		
	}
	 
	 /**
	  * Created with the activity on the UI thread, so handleMessage runs there and may touch the
	  * ListView while GetList works on its own thread.
	  */
	 public Handler getListHandler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		if(msg.what == OK){
	    			 // Redraws the group being viewed without the layout animation, so timed
	    			 // background updates do not replay it.
	    			 AcRemotePlayList.this.RefreshListView(AcRemotePlayList.this.currentParent,false);
	    	          Log.e("updata", "updata~~~~~~~~~");
	    		}
	    		super.handleMessage(msg);
	    	}
	    }; 
	/**
	 * 停止自动刷新
	 */
	public void StopRefresh() {
		isAutoRefresh = false;
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 初始化界面
	 */
	public void InitView() {
		// 搜索按钮
		btnSearch = (ImageButton) findViewById(R.id.btnLiveSearch);
		btnSearch.setOnClickListener(new OnSearch());

		// 上一页按钮
		btnLiveBack = (Button) findViewById(R.id.btnLiveBack);
		btnLiveBack.setOnClickListener(new OnBack());

		tvListTitle = (TextView) findViewById(R.id.tvListTitle);
		tvListTitle.setText(getResources().getString(R.string.Remote));

		// 中间栏目的设置
		lvLive = (ListView) findViewById(R.id.lvLive);
		lvLive.setOnItemClickListener(new OnItemClick());

	}

	/**
	 * 注册广播
	 */
	private void RegisterReceiver() {
		receiver = new MyReceiver();

		IntentFilter filter = new IntentFilter(ACTION_LIVE_LIST);
		registerReceiver(receiver, filter);
	}

	/**
	 * 返回的操作
	 */
	public void GoBack() {
		// Going up one level replaces currentParent with the group CommonData.GetGroupName returns
		// for it; at level 0 Back leaves for AcMainMenu instead.
		if (currentLevel > 0) {
			currentLevel--;
			String pId = CommonData.GetGroupName(ad.getNodeList(), currentParent);

			currentParent = pId;
			// 更新列表
			RefreshListView(pId,true);
		} else {
			Intent intent = new Intent(AcRemotePlayList.this, AcMainMenu.class);
			// 返回主菜单界面
			startActivity(intent);
			// 关闭本界面
			finish();
		}

	}

	// 刷新列表
	public void RefreshListView(String groupName ,boolean isUpdata) {
		// 保存当前列表的位置
        Parcelable state = lvLive.onSaveInstanceState();				
		nodeList = CommonData.getCurrentGroupList(ad.getNodeList(), groupName);
		// When the group yields no nodes the old adapter stays, so the ListView keeps showing its
		// previous rows.
		if (nodeList.size()>0) {
		adapter = new LiveAdapter(AcRemotePlayList.this, nodeList,
				true);
		lvLive.setAdapter(adapter);
		// The layout animation plays only on navigation refreshes, not on the timed updates, which
		// pass false.
		if (isUpdata == true) {
			lvLive.startLayoutAnimation();
			}
       Log.w("nodeList", "nodeList.size(): "+nodeList.size());
		}
		lvLive.onRestoreInstanceState(state);//恢复到原先位置
	}
	
    public static void assginAddress(MyTreeItem mySNode){
	
    }
  
	/**
	 * item的单击事件
	 * 
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
		
			if(nodeList.size() > 0)
			{
				// 判断是文件夹还是设备
				// 如果是文件夹，进入下一层级的目录
				if (nodeList.get(position).IsDirectory()) {
					currentLevel++;
					String pId = nodeList.get(position).deviceAlias;
					currentParent = pId;
					// 更新列表
					RefreshListView(currentParent,true);
				}
				// 如果是设备，进入扫描界面
				else {
					PlayNode node = nodeList.get(position);
                    Intent intent = new Intent(AcRemotePlayList.this, VideoSearch.class);
                    intent.putExtra("node", node);
                    System.out.println("扫搜"+node.deviceAlias);
                    startActivity(intent);
				}
			}
		}
	}

	// 返回上一层
	class OnBack implements View.OnClickListener {
		public void onClick(View v) {
			
			GoBack();
		}
	}

	// 搜索按钮
	class OnSearch implements View.OnClickListener {
		public void onClick(View arg0) {
			onSearchRequested();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 广播接收者
	 * 
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
	}

	/**
	 * 按下物理键触发的事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			GoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//关闭广播
		unregisterReceiver(receiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling and logins run only while the screen is visible; a GetList thread already
		// running still finishes and posts OK, since only handler is cleared, not getListHandler.
		StopRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StartRefresh();
	}
	
}
