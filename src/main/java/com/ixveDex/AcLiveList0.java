/*
 * Hosts one child page at a time inside the rlContainer layout through the local activity manager,
 * with four toolbar tabs: live list, recordings, favorites and map. It starts on AcLiveList, and a
 * "search" broadcast swaps between AcLiveList and AcSearchLiveResult according to its "parent"
 * extra. current holds the class name of the hosted page, and dispatchKeyEvent routes Back by it:
 * as a broadcast to the list or search page, otherwise to the main menu.
 */
package com.ixveDex;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.fennera.sipfortongli.R;
import com.widget.Option;
import com.widget.OptionInfo;

import java.util.Vector;

public class AcLiveList0 extends ActivityGroup {

	private TextView tvLive;
	private TextView tvVod;
	private TextView tvFavorite;
	private TextView tvMap;
	//广播
	public static final String ACTION_SEARCH = "search";
	public static final int SEARCH_LIVE = 4;
	public static final int SEARCH_VOD = 5;
	public static final int RESET_LIVE = 6;
	public static final int RESET_VOD = 7;
	public static final int SHOW_OPTION = 8;
	public static final int SHOW_ABOUT = 9;
	public static int SHOW_VIEW = -1;
	public static int CurrentView = 0;
	private MyReceiver receiver;
	public int SearchSource = -1 ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_live_list0);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		InitView();
		RegisterReceiver();
		// The live list is the first page and opens at level 0, so current is set before any key
		// arrives.
		LoadActivity(AcLiveList.class,0, null);
		
	};

	//注册广播
	private void RegisterReceiver(){
		//接收搜索消息
		receiver = new MyReceiver();
		IntentFilter  filter = new IntentFilter(ACTION_SEARCH);
		registerReceiver(receiver,filter);
	}
	
	private void InitView() {
		tvLive = (TextView) findViewById(R.id.tvLive);
		tvVod = (TextView) findViewById(R.id.tvVod);
		tvFavorite = (TextView) findViewById(R.id.tvFavorite);
		tvMap = (TextView) findViewById(R.id.tvMap);

		OnToolBoxClick onClick = new OnToolBoxClick();
		tvLive.setOnClickListener(onClick);
		tvVod.setOnClickListener(onClick);
		tvFavorite.setOnClickListener(onClick);
		tvMap.setOnClickListener(onClick);
	}
	
	/**加载Activity*/
	private void LoadActivity(Class<?> cls,int level,String keyword){
		Intent intent = new Intent(this, cls);
		intent.putExtra("level", level);
		intent.putExtra("key", keyword);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rlContainer);
		layout.removeAllViews();
		Window subActivity = getLocalActivityManager().startActivity(
				cls.getName(), intent);
		layout.addView(subActivity.getDecorView());
		current = cls.getName();
	}

	//当前加载的Activity
	private String current;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On Back press, the list page and the search results are told by broadcast to handle it
		// themselves (the list page's Back goes no further). Any other page returns to the main
		// menu. The event is still passed on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			if(current.equals(AcLiveList.class.getName()))
			{
				Intent intent = new Intent(AcLiveList.ACTION_LIVE_LIST);
				sendBroadcast(intent);
				return true;
			}else if(current.equals(AcSearchLiveResult.class.getName())){
				Intent intent = new Intent(AcSearchLiveResult.ACTION_SEARCH_GO_BACK);
				sendBroadcast(intent);		
			}else{
				Intent intent = new Intent(this, AcMainMenu.class);
				startActivity(intent);
				finish();
			}
			
		}
		return super.dispatchKeyEvent(event);
	}

	/**屏蔽搜索键*/
	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Matches the registration in onCreate.
		unregisterReceiver(receiver);
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("加载搜索");
			
			
			// parent decides the direction: from the list, the page switches to results with the
			// keyword; from results, it switches back to a fresh list at level 0.
			String parent = intent.getStringExtra("parent");
			if(parent.equals(AcLiveList.class.getName())){
				String keyword = intent.getStringExtra("key");
				LoadActivity(AcSearchLiveResult.class, 0, keyword);
			}else if(parent.equals(AcSearchLiveResult.class.getName())){
				LoadActivity(AcLiveList.class, 0, null);
			}
		}
	}
	
	/**
	 * True as soon as one item is a directory; an empty vector gives false.
	 */
	public boolean isHasParent(Vector<UnitItem> list){
		boolean result = false;
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).isDir){
				result = true;
				break;
			}
		}
		return result;
	}
	
	class OnToolBoxClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Class<?> cls = null;
			TextView tvMenu = (TextView) v;

			int resID = v.getId();
			switch (resID) {
			case R.id.tvLive:// 实时
				cls = AcLiveList.class;
				break;
			case R.id.tvVod:// 录像
				cls = AcRemotePlayList.class;
				break;
			case R.id.tvFavorite: // 收藏
				cls = AcFavorite.class;
				break;
			case R.id.tvMap: // 地图
				// The Google map is used only when info.isGaode is false and Play services report
				// SUCCESS; otherwise AcBigMap is loaded.
				OptionInfo info = Option.Read(AcLiveList0.this);
				boolean isGoogleMap = !info.isGaode
						&& (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS);
				if (isGoogleMap) {
					cls = AcGoogleMap.class;
				} else {
					cls = AcBigMap.class;
				}
				break;
			default:
				break;
			}
			// The page is loaded first, then all four tabs are reset and the clicked one is
			// highlighted.
			LoadActivity(cls,0, null);
			SelectButton(tvMenu);
		}
	}
	//重置按钮图标和背景
	private void ResetTextView(TextView tv, int drawable) {
		Drawable img = getResources().getDrawable(drawable);
		tv.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
		tv.setBackgroundDrawable(null);
	}

	private void ResetAll() {
		ResetTextView(tvLive, R.drawable.main_live_0);
		ResetTextView(tvVod, R.drawable.main_vod_0);
		ResetTextView(tvFavorite, R.drawable.main_favorite_0);
		ResetTextView(tvMap, R.drawable.main_map_0);
	}
	
	//点中其中一个
	private void SelectButton(TextView tv) {
		ResetAll();

		if (tv.equals(tvLive)) {
			tv.setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources().getDrawable(R.drawable.main_live_1),
					null, null);
			tv.setBackgroundResource(R.drawable.toolbox_gray_background);
		} else if (tv.equals(tvVod)) {
			tv.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.main_vod_1), null,
					null);
			tv.setBackgroundResource(R.drawable.toolbox_gray_background);
		} else if (tv.equals(tvFavorite)) {
			tv.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.main_favorite_1),
					null, null);
			tv.setBackgroundResource(R.drawable.toolbox_gray_background);
		} else if (tv.equals(tvMap)) {
			tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.main_map_1), null, null);
			tv.setBackgroundResource(R.drawable.toolbox_gray_background);
		}

	}
}
