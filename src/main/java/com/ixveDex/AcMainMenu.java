/*
 * Main menu screen: it prepares per-user directories from the login held in StreamData, shows a
 * list whose item positions map to other screens, and replaces itself with the chosen one. The
 * exit button and the back key both open one confirm dialog, which logs out the shared player
 * client and kills the process. On creation it reads an update result passed in the launching
 * intent and, unless the user muted that version, offers to download it or stop reminding.
 */
package com.ixveDex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.fennera.sipfortongli.R;

public class AcMainMenu extends Activity {

	private MainMenuAdapter adapter;
	private ListView lv;
	private Button btnExit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_main_menu);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		// Reads the server address and credentials from StreamData, so these must be filled before
		// this activity starts.
		Config.InitUserDir(StreamData.ServerAddress, StreamData.UserName, StreamData.Password);
		InitView();
		
		UpdateInfo info = new UpdateInfo();
		// With no extras, the state defaults to CONNECT_FAIL, so CheckUpdate shows no dialog.
		info.State = getIntent().getIntExtra("state", UpdateInfo.CONNECT_FAIL);
		info.Url = getIntent().getStringExtra("url");
		info.Log = getIntent().getStringExtra("log");
		info.Version = getIntent().getIntExtra("version", -1000);
		CheckUpdate(info);
	}
	
	public void InitView() {
		adapter = new MainMenuAdapter(this);
		lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClick());
		
		btnExit = (Button) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new OnClick());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Replays the list's entry animation each time the activity returns to the foreground.
		lv.startLayoutAnimation();
	}
	
	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ExitDialog();
		}
	}
	
	public class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = null;
			// Positions must follow the adapter's item order; cases 1 and 2 return early with a
			// toast when no SD card is available.
			switch (position) {
			case 0:
				intent = new Intent(AcMainMenu.this, AcLiveList0.class);
				break;
			case 1:
				if (!Utility.isSDCardAvaible()) {
					Toast.makeText(AcMainMenu.this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
					return;
				}
				intent = new Intent(AcMainMenu.this, AcMediaList.class);
				intent.putExtra("isImage", false);
				break;
			case 2:
				if (!Utility.isSDCardAvaible()) {
					Toast.makeText(AcMainMenu.this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
					return;
				}
				intent = new Intent(AcMainMenu.this, AcMediaList.class);
				break;
			case 3:
				intent = new Intent(AcMainMenu.this, AcLiveList.class);
				intent.putExtra("list", "remote");
				break;
			case 4:
				intent = new Intent(AcMainMenu.this, AcLiveList.class);
				intent.putExtra("list", "track");
				break;
			case 5:
				intent = new Intent(AcMainMenu.this, AcSetting.class);
				break;
			case 6:
				intent = new Intent(AcMainMenu.this, AcMainHelp.class);
				break;
			case 7:
				intent = new Intent(AcMainMenu.this, AcAbout.class);
				break;
			default:
				break;
			}
			// Unknown positions leave intent null and do nothing; otherwise the menu finishes so
			// it is not kept behind the new screen.
			if (intent != null) {
				startActivity(intent);
				finish();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Other keys return false without calling super, so they fall through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			ExitDialog();
		}
		return handled; 
	}
	
	protected void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.exit));
		builder.setMessage(getResources().getString(R.string.exit_info));
		builder.setPositiveButton(getResources().getString(R.string.positive), 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The shared client is logged out and cleared before the process is killed,
					// since nothing runs after killProcess.
					if (StreamData.playerclient != null) {
						StreamData.playerclient.Logout();
						StreamData.playerclient = null;
					}
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		);
		builder.setNegativeButton(getResources().getString(R.string.negative),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}
		);
		builder.create().show();
	}
	
	public void CheckUpdate(UpdateInfo info) {
		String code = Utility.ReadLocal(this, "UpdateLog", "NotRemindVersion");
		int version;
		// A missing stored value becomes -1; a stored value that is not a number makes parseInt
		// throw.
		version = code == null ? -1 : Integer.parseInt(code);
		
		// Example: with "12" stored, an offered version 12 shows nothing, while version 13 shows
		// the dialog.
		if (info.State == UpdateInfo.NEED_UPDATE && info.Version != version) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.update);
	        builder.setMessage(info.Log);
	        // One listener type serves both the OK and no-remind buttons and branches on which
	        // button was pressed; Cancel has no listener and just closes.
	        builder.setPositiveButton(R.string.ok, new OnDialogClick(this, info.Url, info.Version));
	        builder.setNegativeButton(R.string.cancel, null);
	        builder.setNeutralButton(R.string.no_remind, new OnDialogClick(this, info.Url, info.Version));
	        Dialog dlg = builder.create();
	        dlg.show();
		}
	}
	
	public static void main(String[] args) {
		
	}
	
	/**
	 * Holds the download URL and offered version for the update dialog's buttons.
	 */
	class OnDialogClick implements DialogInterface.OnClickListener {
		private Context context;
		private String remoteUrl;
		private int version;
		
		public OnDialogClick(Context context, String remoteUrl, int version) {
			this.context = context;
			this.remoteUrl = remoteUrl;
			this.version = version;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// OK starts the download task with the remote URL.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				new UpdateTask(context, remoteUrl).execute();
			}
			else if (which == DialogInterface.BUTTON_NEUTRAL) {
				// Stores the offered version so CheckUpdate skips it until a different version is
				// offered.
				Utility.WriteLocal(AcMainMenu.this, "UpdateLog", "NotRemindVersion", String.valueOf(version));
				Toast.makeText(AcMainMenu.this, R.string.use_in_option, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
