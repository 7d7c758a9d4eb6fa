/*
 * Plays the recording stored in StreamData.VODPlayInfo. onCreate sets the title, computes the
 * duration from the file's time span, creates a player from the connection details and plays the
 * file into an image view, then starts a 500 ms state poll on the main thread. Stop ends both the
 * poll and the player, and both Close and onDestroy call it.
 */
package com.ixveDex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.fennera.sipfortongli.R;

/**
 * Plays the recording chosen in VideoSearch (StreamData.VODPlayInfo) and shows the player state.
 */
public class VodPreview extends Activity {
	private static final int POLL_MS = 500;

	private PlayerCore player;
	private TextView tvState;
	private Handler handler = new Handler();

	/**
	 * The poll posts itself again after each run, so it repeats until Stop removes it.
	 */
	private Runnable poll = new Runnable() {
		@Override
		public void run() {
			ShowState(player.GetPlayerState());
			handler.postDelayed(this, POLL_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vodpreview);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		VodPlayInfo info = StreamData.VODPlayInfo;
		FileInfoSearchRet f = info.getFileInfoSearchRet();

		((TextView) findViewById(R.id.tvTitle)).setText(f.getFileName());
		// Converts seconds to milliseconds. It must be set before GetFileTimeFormatstring is
		// called on the next line.
		StreamData.FileTime = f.getDifferTimeBySec() * 1000;
		((TextView) findViewById(R.id.vodtime)).setText(StreamData.GetFileTimeFormatstring());
		tvState = (TextView) findViewById(R.id.tvState);

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Close();
			}
		});

		// The player is created before the first post, so the poll never runs with a null player.
		player = new PlayerCore(this, StreamData.StreamParserType);
		player.InitParam(info.getAddress(), info.getPort(), info.getUsername(), info.getPassword(), 1);
		player.PlayFile(f.getFileName(), (ImageView) findViewById(R.id.imgVod));
		// post queues the first poll on the main looper, so it runs after onCreate returns.
		handler.post(poll);
	}

	private void ShowState(int state) {
		// States 4 and 5 show connecting, 1 shows playing and 2 shows stop. Any other value,
		// including one not listed, shows connect fail.
		switch (state) {
		case 4:
		case 5:
			tvState.setText(R.string.connecting);
			break;
		case 1:
			tvState.setText(R.string.playing);
			break;
		case 2:
			tvState.setText(R.string.stop);
			break;
		default:
			tvState.setText(R.string.connect_fail);
			break;
		}
	}

	// stops polling and the player
	private void Stop() {
		// Callbacks are removed before the player stops, so no poll reads the state of a stopped
		// player.
		handler.removeCallbacks(poll);
		player.Stop();
	}

	public void Close() {
		Stop();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key takes the same path as the back button, and returning true stops the
			// default finish.
			Close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Stop();
	}
}
