/*
 * Lets the user pick a date and a start and end time, then queries a device's GPS track history
 * over the network and opens a map screen to show it. The date and time pickers write into
 * StartTime and EndTime, and Search checks that start is before end. Search then shows a progress
 * dialog and runs SearchVideoFile on a worker thread. That method converts both times to GMT in
 * StartTime1 and EndTime1, fetches the points into the static arryInfo array, and signals
 * mHandler. On the UI thread mHandler closes the dialog and either opens a map activity or shows a
 * not-found toast.
 */
package com.ixveDex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.Player.Source.Date_Time;
import com.Player.Source.TLHistoryGPSData_SHTL;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.fennera.sipfortongli.R;
import com.widget.Option;
import com.widget.OptionInfo;
import com.widget.TrackInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @module 轨迹查询界面
 *
 */
public class AcTrackSearch extends Activity implements View.OnClickListener {
	/**
	 * Dialog id passed to showDialog and dismissDialog for the search progress dialog; the other
	 * two are message codes sent to mHandler.
	 */
	private static final int PDLOADING = 1;
	private static final int VIDEO_OK = 2;
	private static final int VIDEO_ERROR = 3;

	private Button btnSearch, btnDate, btnStart, btnEnd, back;
	private RadioGroup rgNumber;
	private Context mContext;
	private String owspDate;
	private OptionInfo info ;

	private int  index;

	/**
	 * Static, so the fetched track points outlive this activity and can be read through the class
	 * by other screens.
	 */
	public  static  TrackInfo [] arryInfo;

	public String CompanyIdentity="";
	private VideoSearchAdapter searchAdapter = null;
	public Date_Time StartTime = new Date_Time();
	public Date_Time EndTime = new Date_Time();
	/**
	 * GMT copies of StartTime and EndTime, filled by changeTime just before each query; these, not
	 * the local values, are sent to the device.
	 */
	public Date_Time StartTime1 = new Date_Time();
	public Date_Time EndTime1 = new Date_Time();

	int oldselectindex = 0;

	private LinearLayout layoutSearchSettings;
	private Button  mVisibility;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.ac_track_search);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		mContext = this;
		InitView();
	}
	
	/**
	 * @module 初始化界面组件
	 */
	public void InitView(){
		btnSearch = (Button) findViewById(R.id.btnSearch);

		btnSearch.setOnClickListener(this);

		layoutSearchSettings = (LinearLayout)findViewById(R.id.layout_searchsettings);
		mVisibility = (Button)findViewById(R.id.searchSettingsVisibility);
		mVisibility.setOnClickListener(this);

		btnDate = (Button) findViewById(R.id.btnDate);
		btnDate.setOnClickListener(this);
		btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(this);
		btnEnd = (Button) findViewById(R.id.btnEnd);
		btnEnd.setOnClickListener(this);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		rgNumber = (RadioGroup) findViewById(R.id.rTracks_id);

		// Defaults are today from 00:00:00 up to the current time, so a search made without
		// touching the pickers covers the day so far.
		Date startDate = new Date();
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startDate);
		// Month and day are not zero-padded here, and Calendar months start at 0, hence the + 1.
		owspDate = new StringBuilder().append(startCal.get(Calendar.YEAR)).append("-").append(startCal.get(Calendar.MONTH) + 1)
				.append("-").append(startCal.get(Calendar.DAY_OF_MONTH))
				.toString();

		StartTime.year = (short)startCal.get(Calendar.YEAR);
		StartTime.month = (short)(startCal.get(Calendar.MONTH) + 1);
		StartTime.day = (byte)startCal.get(Calendar.DAY_OF_MONTH);
		StartTime.hour = 0;
		StartTime.minute = 0;
		StartTime.second = 0;

		EndTime.year = (short)startCal.get(Calendar.YEAR);//init default value
		EndTime.month = (short)(startCal.get(Calendar.MONTH) + 1);
		EndTime.day = (byte)startCal.get(Calendar.DAY_OF_MONTH);
		EndTime.hour = (byte)startCal.get(Calendar.HOUR_OF_DAY);
		EndTime.minute = (byte)startCal.get(Calendar.MINUTE);
		EndTime.second = (byte)startCal.get(Calendar.SECOND);

		btnDate.setText(owspDate);

		int nHour = startCal.get(Calendar.HOUR_OF_DAY);
		int nMinute = startCal.get(Calendar.MINUTE);
		// Zero-pads hour and minute to two digits, so 9 and 5 show as "09:05".
		if (nHour > 9) {
			if (nMinute > 9)
				btnEnd.setText(new StringBuilder().append(nHour).append(":").append(nMinute));
			else
				btnEnd.setText(new StringBuilder().append(nHour).append(":").append("0").append(nMinute));
		} else {
			if (nMinute > 9)
				btnEnd.setText(new StringBuilder().append("0").append(nHour).append(":").append(nMinute));
			else
				btnEnd.setText(new StringBuilder().append("0").append(nHour).append(":").append("0").append(nMinute));
		}

		btnStart.setText("00:00");

		// The handler is created on the UI thread, so handleMessage runs there even though the
		// worker thread sends the messages. It must exist before Search can run, which InitView
		// guarantees.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissDialog(PDLOADING);
				
				if (VIDEO_OK == msg.what) {
					Intent intent = null;
					OptionInfo info = Option.Read(AcTrackSearch.this);
					// Uses the Google map screen only when the Gaode option is off and Play
					// Services reports SUCCESS; every other case falls back to AcTrackMap.
					if (!info.isGaode
							&& GooglePlayServicesUtil
							.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS)
						intent = new Intent(AcTrackSearch.this, AcTrackGoogleMap.class);
					else
						intent = new Intent(AcTrackSearch.this, AcTrackMap.class);
					startActivity(intent);
				}else if(VIDEO_ERROR==msg.what){
					Toast.makeText(AcTrackSearch.this, R.string.not_found_record, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
	}

	private Handler mHandler;

	@Override
	protected void onResume() {
		info = Option.Read(this);
		
		// A saved port of 0 or an empty address counts as not configured, and the StreamData track
		// server defaults are used. The query reads this info, so onResume must run before any
		// search.
		if (0 == info.port || TextUtils.isEmpty(info.address)) {
			info.port = StreamData.trackPort;
			info.address = StreamData.trackAddress;
		}

		Log.i("info\t", "address:"+info.address+",port:"+info.port);

		super.onResume();
	}
	/**
	 * @module 检测开始时间不能大于结束时间
	 * @return true 开始时间小于结束时间，false 开始时间大于或等于结束时间
	 */
	private boolean CheckTime(){
		// Only hour and minute are compared, because DateCallBack always gives start and end the
		// same date. For example, 00:00 to 00:00 gives 0 < 0, which is false and rejected.
		int startHour = StartTime.hour;
		int startMinute = StartTime.minute;
		int startTime = (startHour * 60) + startMinute;

		int endHour = EndTime.hour;
		int endMinute = EndTime.minute;
		int endTime = (endHour * 60) + endMinute;

		return startTime < endTime;
	}

	/*
	 * (non-Javadoc)
	 * @module 点击事件的处理
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearch:
			Search();
			break;
		case R.id.back:
			this.finish();
			break;

		case R.id.searchSettingsVisibility:
			// The button's own label records the state: it toggles between showing the settings
			// panel with the hide label and hiding it with the show label.
			if(mVisibility.getText().toString().equals(getString(R.string.searchShow))){
				layoutSearchSettings.setVisibility(View.VISIBLE);
				mVisibility.setText(R.string.searchHide);
			}else{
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

	// 时间转换
	@SuppressLint("SimpleDateFormat")
	public Date_Time dateToGMT(String in,String pix) throws Exception {
		// The pattern stops at minutes. DateFormat.parse(String) reads from the start of the text
		// and ignores what follows, so a trailing seconds field is dropped.
		SimpleDateFormat sdf=new SimpleDateFormat(pix);
		Date date=sdf.parse(in);
		
		Calendar cal=Calendar.getInstance();
		cal.setTime(date);
		//得到本地时间与标准时间间隔时间
		int offset=Calendar.getInstance().getTimeZone().getOffset(cal.getTimeInMillis());
		date.setTime(cal.getTimeInMillis()-offset);

		String time = sdf.format(date);
		Log.e("time","~~~~~~time:"+time);
		Date_Time dateRet = new Date_Time();
		// The formatted GMT string is split on "/" into year, month, day, hour and minute; seconds
		// stay at their default.
		String[] dateString = time.split("/");

		dateRet.year = Short.parseShort(dateString[0]);
		dateRet.month = Short.parseShort(dateString[1]);
		dateRet.day =Byte.parseByte(dateString[2]);
		dateRet.hour =Byte.parseByte(dateString[3]);
		dateRet.minute=Byte.parseByte(dateString[4]);


		return dateRet;
	}

	// 时间转换
	public void changeTime(){
		// Parse failures are only logged, and StartTime1 and EndTime1 then keep their previous
		// values.
		try {
			Date_Time sTime = dateToGMT(""+StartTime.year+"/"+StartTime.month+"/"+StartTime.day+"/"+StartTime.hour+"/"+StartTime.minute+"/"+StartTime.second,"yyyy/MM/dd/HH/mm");
			Date_Time eTime = dateToGMT(""+StartTime.year+"/"+EndTime.month+"/"+EndTime.day+"/"+EndTime.hour+"/"+EndTime.minute+"/"+EndTime.second,"yyyy/MM/dd/HH/mm");
			StartTime1 = sTime;
			EndTime1 = eTime;
			Log.e("time","set time:"+StartTime1.year+"/"+StartTime1.month+"/"+StartTime1.day+"/"+StartTime1.hour+"/"+StartTime1.minute+"/"+StartTime1.second);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @module 显示查询起始和结束时间的选择界面
	 * @param caller
	 *            事件发出组件
	 */
	public void ShowTimeDialog(Button caller) {

		Date startDate = new Date();
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startDate);

		// The picker opens at the current clock time in 24-hour mode, not at the time chosen
		// before.
		TimePickerDialog TimeDialog = new TimePickerDialog(mContext, new TimeCallBack(caller),
				startCal.get(Calendar.HOUR_OF_DAY), startCal.get(Calendar.MINUTE), true);
		TimeDialog.show();
	}
	
	/**
	 * @module 选择查询日期
	 */
	public void ShowDateDialog() {
		Date startDate = new Date();
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startDate);

		DatePickerDialog DateDialog = new DatePickerDialog(mContext, new DateCallBack(), startCal
				.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal
				.get(Calendar.DAY_OF_MONTH));
		DateDialog.show();
	}

	/**
	 * @module 回调函数时间处理
	 */
	public class TimeCallBack implements TimePickerDialog.OnTimeSetListener {

		private Button caller = null;

		public TimeCallBack(Button caller) {
			this.caller = caller;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// Picks the field to update by comparing the caller button against btnStart; any other
			// button updates EndTime.
			if(caller==btnStart){
				StartTime.hour = (byte)hourOfDay;
				StartTime.minute = (byte)minute;
				StartTime.second = 0;

				Log.d("startHour", "startHour is" + StartTime.hour);
			} else {
				EndTime.hour = (byte)hourOfDay;
				EndTime.minute = (byte)minute;
				EndTime.second = 0;
			}

			if (hourOfDay > 9) {
				if (minute > 9)
					caller.setText(new StringBuilder().append(hourOfDay).append(":").append(minute));
				else
					caller.setText(new StringBuilder().append(hourOfDay).append(":").append("0").append(minute));
			} else {
				if (minute > 9)
					caller.setText(new StringBuilder().append("0").append(hourOfDay).append(":").append(minute));
				else
					caller.setText(new StringBuilder().append("0").append(hourOfDay).append(":").append("0").append(minute));
			}
		}
	}

	/**
	 * @module 日期选择回调
	 */
	public class DateCallBack implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {

			String st = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			// Sets the same date on both start and end, so a query never spans more than one day.
			StartTime.year = (short)year;
			StartTime.month = (short)(monthOfYear + 1);
			StartTime.day = (byte)dayOfMonth;

			EndTime.year = StartTime.year;
			EndTime.month = StartTime.month;
			EndTime.day = StartTime.day;

			btnDate.setText(st);
		}
	}

	/**
	 * @module 返回结果后刷新列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		searchAdapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @module 查找历史轨迹
	 * @return true 查询成功， false 查询失败
	 */
	public synchronized boolean SearchVideoFile() {

		// Runs on the worker thread and is synchronized, so overlapping searches cannot fill
		// arryInfo at the same time.
		boolean bResult = false;
		try {
			int searchNum = 1000;
			// The radio choice caps the number of points requested: 1000, 5000, or 10000 when
			// neither of the first two buttons is checked.
			if(rgNumber.getCheckedRadioButtonId() == R.id.rb_track1){
				searchNum=1000;
			}else if(rgNumber.getCheckedRadioButtonId()==R.id.rb_track2){
				searchNum=5000;
			}else{
				searchNum=10000;
			}

			// 时间转换
			changeTime();
			// A positive result is taken as the number of points found; each point is then pulled
			// in order with GetNextHistoryGPS, once per array slot.
			int result = StreamData.playerclient.GetGPSHistoryInfoCmd(CommonData.currentNode.getDeviceId(), StartTime1, EndTime1,1, searchNum ,  info.address, info.port);
			if (result > 0) {
				Log.d("搜索轨迹", "搜索到轨迹个数为" + result + "个!");
				bResult = true;
				arryInfo =new TrackInfo[result];

				boolean isE=false;
				boolean isN=false;
				TLHistoryGPSData_SHTL gpsdata=null;
				for (int i = 0; i < arryInfo.length; i++) {
					gpsdata = StreamData.playerclient.GetNextHistoryGPS();
					Log.i("location", "lon : "+gpsdata.e_w_indicator+
							",lat: "+gpsdata.n_s_indicator);
					// isE and isN are true only when the indicator strings equal "69" and "78";
					// any other value gives false.
					isE = "69".equals(gpsdata.e_w_indicator);
					isN = "78".equals(gpsdata.n_s_indicator);
					arryInfo[i]=new TrackInfo(isN, isE, gpsdata.latitude, gpsdata.longitude);
				}

				// index records the point count, or 0 when nothing was found.
				index = result;
			} else {
				Log.d("搜索轨迹", "搜索失败!");
				index = 0;
			}

		} catch (Exception e) {
			// Any exception, including one while reading points, reports failure, so the handler
			// shows the not-found toast.
			bResult = false;
			e.printStackTrace();
		}
		return bResult;
	}

	/**
	 * @module 轨迹查询线程
	 */
	private Runnable videoLoading = new Runnable() {

		@Override
		public void run() {
			try {
				boolean bResult = SearchVideoFile();
				if(bResult) {
					mHandler.sendEmptyMessage(VIDEO_OK);
				}else{
					mHandler.sendEmptyMessage(VIDEO_ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * @module 轨迹查询
	 */
	public void Search() {
		if (CheckTime()) {
			// The progress dialog is not cancelable, so it stays up until mHandler dismisses it
			// after the worker thread finishes.
			showDialog(PDLOADING);
			
			Thread thread = new Thread(videoLoading);
			thread.start();
		} else {
			Toast.makeText(mContext, R.string.error_time, Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * (non-Javadoc)
	 * @module 对话框
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		if (PDLOADING == id) {
			// showDialog builds this dialog once and reuses it on later calls with the same id.
			ProgressDialog PDloading = new ProgressDialog(mContext);
			dialog = PDloading;
			PDloading.setTitle(getString(R.string.message));
			PDloading.setMessage(getString(R.string.searching));
			PDloading.setCancelable(false);
			PDloading.setIndeterminate(true);
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	public int getIndex(){
		// Maps -1 to 0, so callers never get a negative count.
		if(index == -1)
			index = 0;

		return index;
	}
}
