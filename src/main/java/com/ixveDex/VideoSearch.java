/*
 * Lets the user pick a channel, recording type, date and start and end time for one device, then
 * searches that device's stored recordings over the network, lists the matches and opens one for
 * playback. The device comes from the PlayNode in the starting intent, and the server address,
 * port and login come from StreamData. onCreate builds the views and sets the default range to
 * today, from midnight to now. A search runs SearchVideoFile on a worker thread while a modal
 * progress dialog shows, then posts VIDEO_OK or VIDEO_ERROR to mHandler, which rebuilds the list
 * on the UI thread. Tapping a row copies that recording and the login into StreamData.VODPlayInfo
 * and starts VodPreview.
 */
package com.ixveDex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;
import com.fennera.sipfortongli.R;
import com.stream.AllStreamParser;

import java.util.Calendar;
import java.util.Date;

public class VideoSearch extends Activity implements OnItemClickListener, OnClickListener
{
	private ListView lvResult;
	private TextView tvCount;
	private Spinner spChannel, spVideoType;
	private Button btnSearch, btnDate, btnStart, btnEnd, mVisibility;
	private LinearLayout layoutSearchSettings;
	/**
	 * Results of the last search. SearchVideoFile fills them on the worker thread, and mHandler
	 * and onItemClick read them. They are replaced with an empty array when a search fails.
	 */
	private FileInfoSearchRet recordVideoArray[];
	private Context mContext;
	/**
	 * Label for btnDate in year-month-day form, with no zero padding on month or day.
	 */
	private String owspDate;
	private Handler mHandler;
	private Button back;
	/**
	 * PDLOADING is the id of the managed progress dialog, and the other two are the message codes
	 * the worker thread sends to mHandler.
	 */
	private static final int PDLOADING = 1;
	private static final int VIDEO_OK = 2;
	private static final int VIDEO_ERROR = 3;
	public String CompanyIdentity = "";

	private VideoSearchAdapter searchAdapter = null;
	private AllStreamParser StreamParser = null;
	public String Address = null;
	public int Port = 0;
	public String Username = null;
	public String Password = null;
	public int Channel = 0;
	/**
	 * Range sent to the device. The date picker writes the same day into both ends, so a search
	 * stays within one day. The time pickers set hour and minute and force seconds to 0.
	 */
	public Date_Time StartTime = new Date_Time();
	public Date_Time EndTime = new Date_Time();
	/**
	 * Recording type passed to the search: the type spinner position plus 3.
	 */
	public int VideoRecordType = 3;
	/**
	 * Number of records read by the last search, shown in tvCount through getIndex.
	 */
	private int index;
	
	int oldselectindex=0;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.search);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		mContext = this;
		InitView();
	}

	public void InitView()
	{
		setSpinners();
		
		tvCount = (TextView) findViewById(R.id.tvCount);
		tvCount.setText(String.valueOf(0));

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);

		layoutSearchSettings = (LinearLayout) findViewById(R.id.layout_searchsettings);

		mVisibility = (Button) findViewById(R.id.searchSettingsVisibility);
		mVisibility.setOnClickListener(this);

		lvResult = (ListView) findViewById(R.id.lvResult);
		lvResult.setOnItemClickListener(this);

		btnDate = (Button) findViewById(R.id.btnDate);
		btnDate.setOnClickListener(this);

		btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(this);

		btnEnd = (Button) findViewById(R.id.btnEnd);
		btnEnd.setOnClickListener(this);

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		// init the date

		Date date = new Date();
		// The defaults are today at 00:00:00 for StartTime and today at the current time for
		// EndTime, which match the button labels set below.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		owspDate = c.get(Calendar.YEAR) + "-"
				+ (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);

		StartTime.year = (short) c.get(Calendar.YEAR);
		StartTime.month = (short) (c.get(Calendar.MONTH) + 1);
		StartTime.day = (byte) c.get(Calendar.DAY_OF_MONTH);
		StartTime.hour = 0;
		StartTime.minute = 0;
		StartTime.second = 0;

		EndTime.year = (short) c.get(Calendar.YEAR);
		EndTime.month = (short) (c.get(Calendar.MONTH) + 1);
		EndTime.day = (byte) c.get(Calendar.DAY_OF_MONTH);

		EndTime.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
		EndTime.minute = (byte) c.get(Calendar.MINUTE);
		EndTime.second = (byte) c.get(Calendar.SECOND);

		btnDate.setText(owspDate);

		int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		// Pads hour and minute to two digits, so 7 and 5 give "07:05" and 14 and 3 give "14:03".
		if (hourOfDay > 9)
		{
			if (minute > 9)
				btnEnd.setText(hourOfDay + ":" + minute);
			else
				btnEnd.setText(hourOfDay + ":0" + minute);
		} else
		{
			if (minute > 9)
				btnEnd.setText("0" + hourOfDay + ":" + minute);
			else
				btnEnd.setText("0" + hourOfDay + ":0" + minute);
		}
		btnStart.setText("00:00");

		// The Handler is created on the UI thread, so handleMessage runs there and may change
		// views, while the worker thread only sends message codes.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (VIDEO_OK == msg.what)
				{
					// On success the results are shown and the settings panel is folded to make
					// room for the list. dismissDialog closes the dialog that Search opened.
					searchAdapter = new VideoSearchAdapter(VideoSearch.this, recordVideoArray);
					lvResult.setAdapter(searchAdapter);

					layoutSearchSettings.setVisibility(View.GONE);
					mVisibility.setText(R.string.searchShow);

					dismissDialog(PDLOADING);
				} else if (VIDEO_ERROR == msg.what)
				{
					dismissDialog(PDLOADING);
					// On failure the list and count are cleared, so results from an earlier search
					// cannot still be shown or tapped.
					recordVideoArray = new FileInfoSearchRet[0];
					index = 0;
					searchAdapter = new VideoSearchAdapter(VideoSearch.this,
							recordVideoArray);
					lvResult.setAdapter(searchAdapter);

					Toast.makeText(mContext, R.string.error_video, Toast.LENGTH_SHORT).show();
				}
				// Runs for both codes and shows the number of records actually read.
				tvCount.setText(String.valueOf(getIndex()));
				super.handleMessage(msg);
			}
		};
	}
	private void setSpinners()
	{
		spVideoType = (Spinner) findViewById(R.id.spVideoType);
		spVideoType.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id)
			{
				Spinner spinner = (Spinner) parent;

				// Position 0 gives type 3, position 1 gives 4, and so on.
				VideoRecordType = (byte) (spinner.getSelectedItemPosition() + 3);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		spVideoType.setSelection(0);
		// Sets the default directly so that it matches position 0 without waiting for the listener
		// to fire.
		VideoRecordType = 3;

		spChannel = (Spinner) findViewById(R.id.spChannel);
		spChannel.setOnItemSelectedListener(new OnItemSelectedListener()
				{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id)
			{
					// The zero-based spinner position is the channel sent to the device, so the
					// entry labelled CH01 is channel 0.
					Channel = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
				}
			});
		
		// The starting intent must carry a PlayNode under "node". If it is missing, node is null
		// and getDeviceId() throws.
		PlayNode node = (PlayNode) getIntent().getSerializableExtra("node");
		String serverAddress = StreamData.ServerAddress;
		// Integer.parseInt throws NumberFormatException if StreamData.PORT is not a decimal
		// number, which ends onCreate.
		Port = Integer.parseInt(StreamData.PORT);
		// The parser receives one address string: the server address and the device id joined by
		// "*@*".
		Address = serverAddress + "*@*" + node.getDeviceId();
		Username = StreamData.UserName;
		Password = StreamData.Password;
				
		ArrayAdapter<String> adapterChannel = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item);
		adapterChannel
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Adds one entry per channel the node reports, labelled CH01, CH02 and so on with a
		// leading zero below 10. If getMaxChannel is 0 or less, the list stays empty.
		int end = node.getMaxChannel();
		for (int i = 0; i < end; i++)
		{
			if ((i + 1) > 9)
				adapterChannel.add(getString(R.string.channel_CH) + (i + 1));
			else
				adapterChannel.add(getString(R.string.channel_CH) + "0" + (i + 1));
		}
		spChannel.setAdapter(adapterChannel);
	}

	/**
	 * Only hour and minute are compared, because both ends share one date. For example, 08:30
	 * gives 510 and 08:31 gives 511, so that range passes, while equal times are rejected.
	 */
	private boolean CheckTime()
	{

		// 计算时间：小时*60+分钟 相互比较即可
		int start = StartTime.hour * 60 + StartTime.minute;
		int end = EndTime.hour * 60 + EndTime.minute;

		if (start < end)
			return true;
		else
			return false;
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnSearch:
			// Resets the visible count before searching so the old number does not stay up during
			// the run.
			tvCount.setText(String.valueOf(0));
			Search();
			break;

		case R.id.back:
			finish();
			break;

		case R.id.searchSettingsVisibility:

			// The button's label doubles as the panel state: if it shows the "show" text the panel
			// is opened, otherwise the panel is closed.
			if (mVisibility.getText().toString().equals(getString(R.string.searchShow)))
			{
				layoutSearchSettings.setVisibility(View.VISIBLE);
				mVisibility.setText(R.string.searchHide);
			} else
			{
				layoutSearchSettings.setVisibility(View.GONE);

				mVisibility.setText(R.string.searchShow);
			}
			break;

		case R.id.btnDate:
			ShowDateDialog();
			break;

		case R.id.btnStart:
			ShowTimeDialog(btnStart);
			break;

		case R.id.btnEnd:
			ShowTimeDialog(btnEnd);
			break;

		default:
			break;
		}
	}

	/**
	 * Opens a 24-hour picker preset to the current time, not to the time already chosen. The
	 * caller button tells TimeCallBack which end of the range to set.
	 */
	public void ShowTimeDialog(Button caller)
	{
		Date date = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		TimePickerDialog tpd = new TimePickerDialog(mContext, new TimeCallBack(
				caller), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		tpd.show();
	}

	/**
	 * Opens a date picker preset to today. The chosen day goes to both ends of the range.
	 */
	public void ShowDateDialog()
	{
		Date date = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		DatePickerDialog dpd = new DatePickerDialog(mContext, new DateCallBack(),
				c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dpd.show();
	}

	public class DateCallBack implements OnDateSetListener
	{

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
		{
			// DatePicker months are zero-based, so 1 is added both for the label and for the
			// Date_Time month.
			String s = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

			StartTime.year = (short) year;
			StartTime.month = (short) (monthOfYear + 1);
			StartTime.day = (byte) dayOfMonth;

			EndTime.year = StartTime.year;
			EndTime.month = StartTime.month;
			EndTime.day = StartTime.day;

			btnDate.setText(s);
		}
	}

	public class TimeCallBack implements OnTimeSetListener
	{

		private Button caller;

		public TimeCallBack(Button caller)
		{
			this.caller = caller;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			// Compares by reference: only btnStart sets the start, and any other caller is treated
			// as the end button.
			if (caller == btnStart)
			{
				StartTime.hour = (byte) hourOfDay;

				StartTime.minute = (byte) minute;
				StartTime.second = 0;
				Log.d("startHour", "startHour is" + StartTime.hour);
			} else
			{
				EndTime.hour = (byte) hourOfDay;
				EndTime.minute = (byte) minute;
				EndTime.second = 0;
			}

			// Uses the same two-digit label format as InitView.
			if (hourOfDay > 9)
			{
				if (minute > 9)
					caller.setText(hourOfDay + ":" + minute);
				else
					caller.setText(hourOfDay + ":0" + minute);
			} else
			{
				if (minute > 9)
					caller.setText("0" + hourOfDay + ":" + minute);
				else
					caller.setText("0" + hourOfDay + ":0" + minute);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Runs when VodPreview returns. onItemClick marked the tapped element as selected, and the
		// adapter holds the same element objects, so redrawing shows that row highlighted.
		searchAdapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Blocking network work, run only from the thread in Search(). Returns true only when both
	 * Prepare and the search report a positive result. Any exception makes it return false. The
	 * count starts at 0, and the parser is stopped and cleaned up whatever the result.
	 */
	public synchronized boolean SearchVideoFile()
	{
		try
		{
			// Reset first so that a failed search reports 0.
			index = 0;
			// A new parser is made on every call, and the finally block stops and drops it, so
			// none is kept between searches.
			StreamParser = new AllStreamParser(	StreamData.StreamParserType);
			int ret = StreamParser.Prepare(Address, Port, Username, Password, 0,
					1);
			if (ret <= 0)
			{
				Log.d("搜索录像", "搜索失败!");
			} else
			{
				// Waits 1.5 seconds after a successful Prepare before sending the search.
				Thread.sleep(1500);
				Log.d("TCP",
						"Address :" + Address + " connecting......channel："
								+ Channel + " type：" + VideoRecordType);
				// ret is the number of records the device reports, and the array is sized to that
				// number.
				ret = StreamParser.SearchVideoFile(StartTime, EndTime, Channel,
						VideoRecordType);
				if (ret > 0)
				{
					Log.d("搜索录像","搜索到录像个数为" + ret + "个!");
					index = ret;
					recordVideoArray = new FileInfoSearchRet[ret];
					// Reads records until GetOneVideoFile returns null. index follows the number
					// read, so if 5 records come back, index ends at 5.
					for (int i = 0;; i++)
					{
						TVideoFile TempVideFile = StreamParser.GetOneVideoFile();// 获取到视频文件一条信息
						if (TempVideFile != null)
						{
							recordVideoArray[i] = new FileInfoSearchRet();
							recordVideoArray[i]
									.setFileName(TempVideFile.FileName);
							recordVideoArray[i]
									.setFileSize(TempVideFile.nFileSize);
							recordVideoArray[i]
									.setRecType(TempVideFile.nFileType);
							recordVideoArray[i]
									.setChannel(TempVideFile.Channel);
							recordVideoArray[i]
									.setStart_year(TempVideFile.syear);
							recordVideoArray[i]
									.setStart_month(TempVideFile.smonth);
							recordVideoArray[i]
									.setStart_day(TempVideFile.sday);
							recordVideoArray[i]
									.setStart_hour(TempVideFile.shour);
							recordVideoArray[i]
									.setStart_min(TempVideFile.sminute);
							recordVideoArray[i]
									.setStart_sec(TempVideFile.ssecond);
							recordVideoArray[i]
									.setEnd_year(TempVideFile.eyear);
							recordVideoArray[i]
									.setEnd_month(TempVideFile.emonth);
							recordVideoArray[i]
									.setEnd_day(TempVideFile.eday);
							recordVideoArray[i]
									.setEnd_hour(TempVideFile.ehour);
							recordVideoArray[i]
									.setEnd_min(TempVideFile.eminute);
							recordVideoArray[i]
									.setEnd_sec(TempVideFile.esecond);
							recordVideoArray[i]
									.setnParam1(TempVideFile.nParam1);
							recordVideoArray[i]
									.setnParam2(TempVideFile.nParam2);
							
							String starttime = TempVideFile.smonth+ "-" + TempVideFile.sday +"-"+TempVideFile.syear+" "+TempVideFile.shour + ":"
									+ TempVideFile.sminute +":"+ TempVideFile.ssecond;
							String endtime = TempVideFile.emonth + "-"+TempVideFile.eday + "-"+TempVideFile.eyear +" "+ TempVideFile.ehour + ":"
									+ TempVideFile.eminute + ":"+TempVideFile.esecond;
							Log.d("录像文件"+i, "开始时间:"+starttime+"结束时间:"+endtime+"通道:"+TempVideFile.Channel+"报警类型"+TempVideFile.nFileType);
						} else
						{
							break;
						}
						index = i + 1;
					}
					Log.d("TCP", "connected!!!!");

					// 解析器在finally中关闭
					return true;
				} else
				{
					Log.d("搜索录像", "搜索失败!");
					return false;
				}
			}
		} catch (Exception e)
		{

			e.printStackTrace();
		} finally
		{
			if (StreamParser != null)
			{
				StreamParser.Stop();
				StreamParser.Cleanup();
				StreamParser = null;
			}
		}
		return false;
	}

	/**
	 * If the time range is empty or reversed, only a toast is shown. Otherwise the network work
	 * runs off the UI thread, because SearchVideoFile sleeps and blocks.
	 */
	public void Search()
	{
		if (CheckTime())
		{

			// The dialog is shown before the thread starts and is closed by mHandler when VIDEO_OK
			// or VIDEO_ERROR arrives.
			showDialog(PDLOADING);
			final Thread searchVideo = new Thread()
			{
				public void run()
				{
					try
					{
						boolean found = SearchVideoFile();
						if (found)
						{
							mHandler.sendEmptyMessage(VIDEO_OK);
						} else
						{
							mHandler.sendEmptyMessage(VIDEO_ERROR);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};
			searchVideo.start();
		} else
		{
			Toast.makeText(mContext, R.string.error_time, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the managed dialog for PDLOADING once, and later showDialog calls reuse it. It cannot
	 * be cancelled with the back key, so only mHandler closes it.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		if (PDLOADING == id)
		{
			ProgressDialog progressDialog = new ProgressDialog(mContext);
			dialog = progressDialog;

			progressDialog.setTitle(getString(R.string.message));
			progressDialog.setMessage(getString(R.string.searching));
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
		} else
		{
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The selected mark goes on the shared element, so the adapter draws this row highlighted
		// after VodPreview returns. A clone of the element goes to StreamData.VODPlayInfo.
		recordVideoArray[position].setSelected(1);
		StreamData.VODPlayInfo.setFileInfoSearchRet((FileInfoSearchRet) (recordVideoArray[position]
				.clone()));
		Log.d("recordVideoArray", "----->" + recordVideoArray[position].getFileName());

		// The same connection details used for the search are passed along with the file, then
		// VodPreview is started with request code 0.
		StreamData.VODPlayInfo.setAddress(Address);
		StreamData.VODPlayInfo.setPort(Port);
		StreamData.VODPlayInfo.setUsername(Username);
		StreamData.VODPlayInfo.setPassword(Password);

		Intent intent = new Intent();
		intent.setClass(mContext, VodPreview.class);
		startActivityForResult(intent, 0);
	}

	public int getIndex()
	{
		// A stored -1 is reset to 0 and reported as 0.
		if (index == -1)
		{
			index = 0;
		}
		return index;
	}
}
