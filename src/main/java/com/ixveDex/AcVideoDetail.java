/*
 * Plays locally saved mp4 recordings and shows the name, modification time and relative directory
 * of the one chosen by the "index" intent extra. InitView loads the file list and starts playback.
 * If the list cannot be read, it shows a toast and returns early, and onCreate then skips SetInfo.
 * Delete removes the current file from disk and from the list, then moves on to the next file, or
 * hides the views once none remain. Both the back button and the device back key return to
 * AcMediaList in video mode.
 */
package com.ixveDex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.fennera.sipfortongli.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @module 本地录像回放
 *
 */
public class AcVideoDetail extends Activity{
	private TextView tvInfo;
	private VideoView vvRecord;
	private Button btnDelete,btnBack;
	private int index;
	private List<String> files; 
	private RelativeLayout rlInfo,rlRecord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ac_video_detail);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		
		InitView();
		// 读取文件失败时界面未初始化，不显示详情
		if(files != null)
			SetInfo(index);
	}
	
	/**
	 * @module 初始化界面组件
	 */
	public void InitView(){
		// The index must be within the list from GetMatchExtFiles, or files.get throws; 0 is used
		// when the extra is absent.
		index = getIntent().getIntExtra("index", 0);
		files = LocalFile.GetMatchExtFiles(Config.UserVideoDir, "mp4"); 
		if(null==files){
			Toast.makeText(this, "读取SD卡内容失败", Toast.LENGTH_SHORT).show();
			return;
		}
		
		MediaController mc = new MediaController(this);  
		vvRecord = (VideoView) findViewById(R.id.vvRecord);
		vvRecord.setMediaController(mc);
		vvRecord.setVideoPath(files.get(index));
		vvRecord.requestFocus();
		vvRecord.start();

		tvInfo = (TextView) findViewById(R.id.tvInfo);
		
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClick());
		btnDelete = (Button)findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new OnClick());
		
		rlInfo = (RelativeLayout)findViewById(R.id.rlInfo);
		rlRecord = (RelativeLayout)findViewById(R.id.rlRecord);
	}
	
	/**
	 * @module 设置录像详情参数
	 *@param position
	 * 		录像配对集合下标
	 */
	public void SetInfo(int position){
		File file = new File(files.get(position));
		Date date = new Date(file.lastModified());
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Date and time fields are not zero-padded, so 9:05:03 shows as "9:5:3".
		String dateStr = new StringBuilder().append(cal.get(Calendar.YEAR)).append("-")
				.append(cal.get(Calendar.MONTH) + 1).append("-").append(cal.get(Calendar.DAY_OF_MONTH))
				.append(" ").append(cal.get(Calendar.HOUR_OF_DAY)).append(":")
				.append(cal.get(Calendar.MINUTE)).append(":").append(cal.get(Calendar.SECOND)).toString();
		
		String path = file.getPath();
		int dirStart =path.indexOf(Config.UserVideoDir);
		String info = "";
		info += getString(R.string.file_name)+":"+file.getName()+"\n";
		info += getString(R.string.date)+":"+dateStr+"\n";
		// Shows only the part of the path after the video directory, found with indexOf. For a
		// path "/a/Dir/x.mp4" and directory "/Dir" the result is "/x.mp4".
		info += getString(R.string.directory)+":"+path.substring(Config.UserVideoDir.length()+dirStart);
		
		tvInfo.setText(info);
	}
	
	/**
	 * @module 删除本地录像文件
	 */
	public void Delete(){
		new File(files.get(index)).delete();
		files.remove(index); 
		// After an empty list, CheckEmpty hides the player and the info, but the success toast
		// below still shows.
		if(!CheckEmpty()) {
			// The next file now sits at the same index; past the end it wraps to the first.
			if(index >= files.size())
				index = 0;
			
			vvRecord.setVideoPath(files.get(index));			
			vvRecord.start();
			
			SetInfo(index);
		} 
		
		Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * @module 检测是否没有本地录像文件
	 * @return 为true表示集合大小为0,false相反
	 */
	public boolean CheckEmpty(){
		boolean bResult = false;
		if(files.size() == 0){
			bResult = true;
			Toast.makeText(this, R.string.none_files, Toast.LENGTH_SHORT).show();
			btnDelete.setVisibility(View.INVISIBLE);
			rlRecord.setVisibility(View.INVISIBLE);
			rlInfo.setVisibility(View.INVISIBLE);
		}
		return bResult;
	}
	
	/**
	 * @module 控件的点击事件的内部类
	 *
	 */
	public class OnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			// Both this button and onKeyDown open AcMediaList with isImage false before finishing,
			// so leaving this screen always returns to the video list.
			switch (v.getId()) {
			case R.id.btnDelete:
				Delete();
				break;
			case R.id.btnBack:
				startActivity(new Intent(AcVideoDetail.this, AcMediaList.class)
							  .putExtra("isImage", false));
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @module 监听手机键盘返回键
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, AcMediaList.class)
			              .putExtra("isImage", false));
		    finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
