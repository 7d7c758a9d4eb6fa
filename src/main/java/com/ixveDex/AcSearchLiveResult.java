/*
 * Lists the nodes whose names match a search keyword and opens the live view for a tapped camera.
 * InitView reads the "key" extra and passes it to GetResult. GetResult matches against
 * PinyinConv.getFirstLetter output when PinyinConv.IsAllLetter accepts the keyword, and against
 * the plain name otherwise. The result list then backs both the adapter and OnItemClick. onCreate
 * registers two broadcast receivers and onDestroy unregisters them. ACTION_SEARCH_RESULT makes
 * this screen broadcast AcLiveList0.ACTION_SEARCH, and ACTION_SEARCH_GO_BACK starts AcLiveList0.
 */
package com.ixveDex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.fennera.sipfortongli.R;

import java.util.ArrayList;
import java.util.List;

public class AcSearchLiveResult extends Activity
{
	public AppData ad;
	public static final String ACTION_SEARCH_RESULT = "action_search_result";
	private MyReceiver receiver;
	private ListView lvResult;
	private LiveAdapter adapter;
	private List<PlayNode> nodeList;
	private BackReceiver backReceiver;
	public static final String ACTION_SEARCH_GO_BACK = "action_search_go_back";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		// ad must be set before InitView, which filters ad.getNodeList().
		ad = (AppData) getApplicationContext();
		InitView();
		RegisterReceiver();
		backReceiver = new BackReceiver();
		IntentFilter backFilter = new IntentFilter(ACTION_SEARCH_GO_BACK);
		registerReceiver(backReceiver, backFilter);
	}

	private Button btnBack;

	public void InitView()
	{
		btnBack = (Button) findViewById(R.id.btnLeftSearch);
		btnBack.setOnClickListener(new OnBack());
		lvResult = (ListView) findViewById(R.id.lvResult);
		lvResult.setOnItemClickListener(new OnItemClick());
		// The search methods call toLowerCase on this keyword, so the "key" extra must be present.
		String key = getIntent().getStringExtra("key");
		// 关键字
		KeyWord = key;
		// OnItemClick indexes this same list by row position, so the adapter must be built from it
		// and not from another list.
		nodeList = GetResult(ad.getNodeList(), KeyWord);
		adapter = new LiveAdapter(this, nodeList, true);
		lvResult.setAdapter(adapter);
		// An empty result still installs an empty adapter, so an earlier result list is cleared
		// before the toast.
		if (nodeList.size() == 0)
		{
			Toast.makeText(this, R.string.not_found_record, Toast.LENGTH_SHORT).show();
		}
	}

	private String KeyWord;

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Without setIntent, InitView would read the "key" extra of the first intent again and
		// repeat the old search.
		setIntent(intent);
		InitView();
		System.out.println("onNewIntent");
	}

	private void RegisterReceiver()
	{
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter(ACTION_SEARCH_RESULT);
		registerReceiver(receiver, filter);
	}

	/**
	 * Case-sensitive substring match on the device alias that keeps directories and list order.
	 * For example, key "ate" matches alias "Gate2", but "ATE" does not.
	 */
	public static List<PlayNode> GetList(List<PlayNode> NodeList, String key)
	{
		List<PlayNode> list = new ArrayList<>();
		for (int i = 0; i < NodeList.size(); i++)
		{
			if (NodeList.get(i).getDeviceAlias().contains(key))
			{
				list.add(NodeList.get(i));
			}
		}
		return list;
	}

	/**
	 * "dm" takes the first-letter path if IsAllLetter accepts it, while a keyword with Chinese
	 * characters or digits takes the name path.
	 */
	public List<PlayNode> GetResult(List<PlayNode> NodeList, String keyword)
	{
		List<PlayNode> list = null;
		if (PinyinConv.IsAllLetter(keyword))
		{
			list = SearchByPingYing(NodeList, keyword);
		}
		else
		{
			list = SearchByChinese(NodeList, keyword);
		}
		return list;
	}

	public List<PlayNode> SearchByPingYing(List<PlayNode> NodeList, String keyword)
	{
		List<PlayNode> list = new ArrayList<>();
		for (int i = 0; i < NodeList.size(); i++)
		{
			PlayNode info = NodeList.get(i);
			if (NodeList.get(i).IsDirectory())
			{
				continue;
			}
			// Both sides are lowercased, so "DM" and "dm" match the same first-letter string.
			String py = PinyinConv.getFirstLetter(info.getName().toLowerCase()).toLowerCase();
			System.out.println(info.getName().toLowerCase() + " 拼音为：" + py);
			if (py.contains(keyword.toLowerCase()))
			{
				list.add(info);
			}
		}
		return list;
	}

	public List<PlayNode> SearchByChinese(List<PlayNode> NodeList, String keyword)
	{
		List<PlayNode> list = new ArrayList<>();
		for (int i = 0; i < NodeList.size(); i++)
		{
			PlayNode info = NodeList.get(i);
			if (NodeList.get(i).IsDirectory())
			{
				continue;
			}
			// Case-insensitive substring test: "Cam" matches "front camera".
			if (info.getName().toLowerCase().contains(keyword.toLowerCase()))
			{
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * Only broadcasts, with this class name as "parent", and does not finish this activity.
	 */
	public void GoBack()
	{
		Intent intent = new Intent(AcLiveList0.ACTION_SEARCH);
		intent.putExtra("parent", AcSearchLiveResult.class.getName());
		sendBroadcast(intent);
	}

	public void MyBack()
	{
		Intent intent = new Intent(this, AcLiveList0.class);
		startActivity(intent);
		System.out.println("MyBack");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(backReceiver);
	}

	public void RefreshListView(int level, int parentId, String key)
	{
		// When key is non-null, this level/parent list is replaced. The key argument only acts as
		// a switch, and the alias filter uses the stored KeyWord.
		nodeList = CommonData.GetList(level, parentId);
		if (key != null)
		{
			nodeList = GetList(ad.getNodeList(), KeyWord);
		}
		adapter = new LiveAdapter(this, nodeList, true);
		lvResult.setAdapter(adapter);
	}

	class OnItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
		{
			// Directory rows do nothing when tapped.
			if (!(nodeList.get(position).IsDirectory()))
			{
				CommonData.currentNode = nodeList.get(position);
				Intent intent;
				if (CommonData.g_bEnablePTZ)
				{
					intent = new Intent(AcSearchLiveResult.this, AcLive.class);
				}
				else
				{
					intent = new Intent(AcSearchLiveResult.this, AcLiveWithoutPTZ.class);
				}
				// "index" is the row position in the filtered list, not in ad.getNodeList().
				intent.putExtra("index", position);
				intent.putExtra("parent", AcLiveList.class.getName());
				startActivity(intent);
			}
		}
	}

	class OnBack implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			MyBack();
		}
	}

	/**
	 * Handles ACTION_SEARCH_RESULT by relaying it through GoBack.
	 */
	class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			GoBack();
		}
	}

	/**
	 * Handles ACTION_SEARCH_GO_BACK by opening AcLiveList0 through MyBack.
	 */
	class BackReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			MyBack();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		System.out.println("onKey");
		// The back key keeps its default handling, unlike AcSetting.
		return super.onKeyDown(keyCode, event);
	}
}
