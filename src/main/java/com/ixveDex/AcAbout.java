/*
 * Shows an about screen whose title is the about string followed by the version name from
 * Utility.GetVersionName. The back button and the hardware back key both open AcMainMenu and
 * finish this activity, and the update button starts an UpdateTask.
 */
package com.ixveDex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fennera.sipfortongli.R;

public class AcAbout extends Activity
{
    private Button btnBack;
    private Button btnUpdate;

    private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ac_about);
        // Clearing the translucent-navigation flag keeps the navigation bar from being drawn over
        // the bottom of the layout.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        
        this.btnBack = (Button)this.findViewById(R.id.btnBack);
        this.btnBack.setOnClickListener(new OnClick());
        
        this.btnUpdate = (Button)this.findViewById(R.id.btnUpdate);
        this.btnUpdate.setOnClickListener(new OnClick());
        
        this.tvTitle = (TextView)findViewById(R.id.tvTitle);
        this.tvTitle.setText(this.getString(R.string.about)+" "+Utility.GetVersionName(this));
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean haveDeal=false;
		// Returning true for back stops the default back handling from also running after the main
		// menu has been started.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent(AcAbout.this,AcMainMenu.class);
			startActivity(intent);
			finish();
			haveDeal=true;
		}
		else
		{
			haveDeal=super.onKeyDown(keyCode,event);
		}
		
		
		return haveDeal;
	}
	
	
	/**
	 * 点击事件(界面上的跳转按钮点击事件)
	 */
	public class OnClick implements View.OnClickListener
	{
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.btnBack:
					Intent intent = new Intent(AcAbout.this,AcMainMenu.class);
					startActivity(intent);
					finish();
					break;
				case R.id.btnUpdate:
					// 定义个更新任务，并执行
					UpdateTask task = new UpdateTask(AcAbout.this, null);
					task.execute();
					break;
			}
			
		}
	}
}
