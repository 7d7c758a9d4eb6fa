/*
 * Shows the help text from a raw resource in a text view and closes itself when the back button is
 * pressed.
 */
package com.ixveDex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennera.sipfortongli.R;

import java.io.IOException;

/**
 * Help text for the live screens (raw/help). Back returns to the live screen, which keeps playing.
 */
public class AcLiveHelp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_live_help);

		TextView tv = (TextView) findViewById(R.id.tv);
		// ReadHelp returns "" when the resource can't be read, so the screen then opens with no
		// text instead of failing.
		tv.setText(ReadHelp());

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish ends only this activity, which uncovers the screen that started it.
				finish();
			}
		});
	}

	private String ReadHelp() {
		try {
			return Utility.ReadAll(getResources().openRawResource(R.raw.help));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
