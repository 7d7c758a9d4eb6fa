/*
 * Shows one level of the device list from CommonData in a ListView and, while the activity is in
 * the foreground, rebuilds it every five seconds from a Handler loop started in onResume and
 * stopped in onPause. currentLevel and currentParent select the level and both start at the root,
 * 0 and 0.
 */
package com.ixveDex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fennera.sipfortongli.R;

import java.util.List;

public class AcRecordList extends Activity {

	// 按钮控件
	private Button btnLiveBack;
	private ListView lvLive;
	private LiveAdapter adapter;
	
	// 设备空间
	private List<PlayNode> nodeList;
	
	// 当前的父节点Id
	private int currentParent;
	
	// 当前层级
	 private int currentLevel = 0;
	 
     // 主栏目id
	 public static String currentPid = "";
	 
	// 自动刷新用的Handler
	public Handler handler;
	
	// 是否自动刷新
	public boolean isAutoRefresh = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// 首先设置layout
		setContentView(R.layout.ac_record_list);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		
		// 首先初始化到根目录下
		currentParent = 0;
		currentLevel = 0;
		
		// 初始化界面内容
		InitView();
		
		// 刷新列表
		RefreshListView(currentLevel, currentParent);
        
	}
	
	/**
	 * 初始化界面
	 */
	public void InitView()
	{
		// 中间栏目
		btnLiveBack = (Button)findViewById(R.id.btnLiveBack);
		btnLiveBack.setOnClickListener(new OnBack());
		lvLive = (ListView)findViewById(R.id.lvLive);
		lvLive.setOnItemClickListener(new OnItemClick());
        
	}
	
	/**
	 * 刷新列表
	 * @param level 当前层级位置
	 * @param parentId 当前父节点Id
	 */
	public void RefreshListView(int level ,int parentId )
	{

		
		// 保存当前列表的位置
		Parcelable state = lvLive.onSaveInstanceState();
		// The list is rebuilt from scratch on each refresh; saving the ListView state before
		// swapping the adapter and restoring it after keeps the scroll position across the timed
		// updates.
		nodeList = CommonData.GetList(level, parentId);
		
		adapter = new LiveAdapter(AcRecordList.this, nodeList, true);	
		lvLive.setAdapter(adapter);	
		lvLive.onRestoreInstanceState(state);//恢复到原先位置
	}
	
	/**
	 * 开始自动刷新
	 */
	public void StartRefresh()
	{
		isAutoRefresh = true;
		// 自动刷新,五秒刷新一次
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				
				RefreshListView(currentLevel, currentParent);
				System.out.println("刷新");
				// The runnable reposts itself only while isAutoRefresh is true, so clearing the
				// flag ends the loop after the current run.
				if (isAutoRefresh)
					handler.postDelayed(this, 5000);
			}
		}, 5000);
	}
	
	/**
	 * 停止自动刷新
	 */
	public void StopRefresh(){
		isAutoRefresh = false;
		// Drops any pending refresh; handler is set by StartRefresh, which onResume always calls
		// before onPause can call this.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 返回的操作
	 */
	public void GoBack() {	  
		

	}
	/**
	 * item的单击事件
	 *
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {			
			

		}
	}
	
	// 返回上一层（在有父目录的返回）
	class OnBack implements View.OnClickListener {
		public void onClick(View v) {
			GoBack();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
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
	protected void onPause() {
		super.onPause();
		StopRefresh();		
	}

	@Override
	protected void onResume() {
		super.onResume();
		StartRefresh();
	}

}
