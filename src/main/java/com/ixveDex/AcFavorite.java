/*
 * Lists the favourite devices saved for the current server and account, lets the user toggle an
 * edit state, and records the tapped favourite as CommonData.currentNode. Favourites are read from
 * a SharedPreferences file named from the server address, user name and password. GetData turns
 * each stored value into a FavoriteListItem for the adapter and into a PlayNode in a parallel list
 * with the same index, which the item click relies on.
 */
package com.ixveDex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennera.sipfortongli.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 收藏条目的设置
public class AcFavorite extends Activity
{
	private Button btnBack;// 返回按钮
	private Button btnEdit;
	private TextView tvTitle;// 标题

	private FavoriteAdapter adapter;
	private ListView list;
	private List<FavoriteListItem> data = null;
	
	private List<PlayNode> playList;
	
	/**
	 * Set from whether the "parent" extra was passed; only its presence matters, not its value.
	 */
	private  boolean isInContainer;// 是否在容器中

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ac_media_list);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		// 获取容器名称数据
		 String parentName = getIntent().getStringExtra("parent");
		if (parentName == null)
		{
			isInContainer = false;
		}
		else
		{
			isInContainer = true;
		}

		this.tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		this.tvTitle.setText(R.string.main_category_favorite);

		this.btnBack = (Button) this.findViewById(R.id.btnBack);
		this.btnBack.setOnClickListener(new OnClick());

		this.btnEdit = (Button) this.findViewById(R.id.btnEdit);
		this.btnEdit.setOnClickListener(new OnClick());
		this.list = (ListView) this.findViewById(R.id.list);
		this.list.setOnItemClickListener(new OnItemClick());
	}

	// AcLiveList0 keeps this page when the tab changes, so the favourites are read each time it shows
	@Override
	protected void onResume()
	{
		super.onResume();
		data = GetData();
		// 设置适配器
		adapter = new FavoriteAdapter(data, AcFavorite.this);
		this.list.setAdapter(adapter);
		// onResume always builds a fresh adapter, so an edit state that was on has to be applied
		// to the new one.
		if (isEdit)
		{
			adapter.ShowEditState();
		}
	}

	/**
	 * Kept across resumes, so returning to the page keeps the edit or finish state the user last
	 * chose.
	 */
	private boolean isEdit = false;

	public class OnClick implements View.OnClickListener
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btnBack:
				GoBack();
				break;
			case R.id.btnEdit:
				if (isEdit)
				{
					adapter.ShowFinishState();
					btnEdit.setText(R.string.edit);
					isEdit = false;
				} else
				{
					adapter.ShowEditState();
					btnEdit.setText(R.string.finish);
					isEdit = true;
				}
				break;
			}
		}
	}

	class OnItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int position, long arg3)
		{
			// The position indexes playList directly because GetData fills it in the same order as
			// the adapter's data.
			CommonData.currentNode = playList.get(position);
		}
	}
	

	// 转换数据
	public List<FavoriteListItem> GetData()
	{
		playList = new ArrayList<PlayNode>();
		List<FavoriteListItem> temp = new ArrayList<FavoriteListItem>();

		// Each server, user and password combination maps to its own preferences file, so
		// favourites are kept per account.
		String xmlName = Utility.ToFileName(StreamData.ServerAddress,
				StreamData.UserName, StreamData.Password);
		SharedPreferences pref = getSharedPreferences(xmlName, MODE_PRIVATE);
		
		Map<String, ?> map = pref.getAll();
		// Both arrays come from the same map instance, so index i pairs each key with its value.
		Object[] keySet = map.keySet().toArray();
		Object[] valueSet = map.values().toArray();

		for (int i = 0; i < keySet.length; i++)
		{
			FavoriteListItem item = new FavoriteListItem();
			item.route = keySet[i].toString();
			// Values have the form "deviceId@route@flag", e.g. "D1@a/b/cam1@true"; a value with
			// fewer than three parts throws here.
			String[] all=valueSet[i].toString().split("@");
			item.deviceId = all[0];
			// Slashes in the stored route become "###", which the name extraction below splits on.
			item.route = all[1].replace("/", "###");
			// Any flag text other than "true", ignoring case, gives false.
			item.isSupportPTZ = Boolean.parseBoolean(all[2]);
			temp.add(item);
			
			int k = item.route.lastIndexOf("###");
			String devId = item.deviceId;
			// The name is the text after the last "###", e.g. "a###b###cam1" gives "cam1"; with no
			// "###" it is the whole route.
			String name =item.route.substring(k < 0 ? 0 : "###".length()+k);
			String route = item.route;
			
			PlayNode node  = PlayNode.CreateSimplePlayNode(name, devId, route);
			playList.add(node);
		}

		return temp;

	}

	public void GoBack()
	{
		// Leaving this page always reopens the main menu and finishes this activity.
		Intent intent = new Intent(AcFavorite.this, AcMainMenu.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			GoBack();
		}
		return super.onKeyDown(keyCode, event);
	}

}
