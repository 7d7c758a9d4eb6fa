/*
 * Login screen that loads saved server and account values from an XML file in the app's data
 * directory, checks the server address and port, and signs in on a worker thread through a
 * ShtlClient kept in StreamData. On success the worker turns the client's device list into
 * PlayNode objects stored in AppData, attaches GPS positions to matching devices, saves the fields
 * back to the file and posts OK with update information. The handler runs on the UI thread: it
 * dismisses the progress dialog, optionally loads GPS tables and opens AcMainMenu, or shows a
 * toast on failure. An intent with isCall set fills the fields and starts the same login.
 */
package com.ixveDex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.ShtlClient;
import com.Player.Source.TDeviceInfor_SHTL;
import com.Player.Source.TGprsFrame_SHTL;
import com.fennera.sipfortongli.R;
import com.widget.Option;
import com.widget.OptionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AcLogin extends Activity 
{
	private String imsi = null;
	private TextView tvVersion = null;

	private EditText txtAddress ;
	private EditText txtPort;
	private EditText	txtUserName;
	private EditText  txtPassword;
	private EditText txtDomain;
	private CheckBox  cbRemeber;
	private Button mLogin;
	private Button mReset;

	private Button mCancel;

	private TextView IMSI_Text;

	/**
	 * Result codes posted to the handler as Message.what. Only OK carries an object, the update
	 * info. DES is also compared directly against the client's player state.
	 */
	public static final int CONNECT_FAIL 				= -1;
	public static final int OK 						= 0;
	public static final int DES 					= -2;
	public static final int USER_OR_PASS_ERROR 		= -3;
	public static final int LOGIN_FAILED 			= -4;
	public static final int SERVERUNSUPPORT			= -5;

	public static String currentIP;
	public static String currentPort;
	public static String currentDeviceID;
	public static String currentChannelIndex;
	public static String currentCaption;

	/**
	 * Application object cast to AppData; the login thread stores the device node list here.
	 */
	AppData ad;

	ProgressDialog progressDialog;
	private String mAddress;
	private String mPort;
	private String mUserID;
	private String mPassword;
	private String mDomain;


	/**
	 * Read once in onCreate; its isRectifyin flag decides whether GPS tables are loaded after a
	 * successful login.
	 */
	private OptionInfo optionInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_login);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		ad = ((AppData)getApplicationContext());
		optionInfo = Option.Read(this);

		txtAddress = (EditText)findViewById(R.id.tvAddress);	
		txtPort  = (EditText)findViewById(R.id.svcport);
		txtUserName = (EditText)findViewById(R.id.userid);
		txtPassword = (EditText)findViewById(R.id.password);
		IMSI_Text = (TextView)findViewById(R.id.imsi);
		cbRemeber = (CheckBox)findViewById(R.id.cbRemeber);

		tvVersion = (TextView)findViewById(R.id.tvVersion);
		tvVersion.setText(getString(R.string.version) + ":" + Utility.GetVersionName(this));

		txtDomain =(EditText) findViewById(R.id.txtDomain);

		// Builds the absolute config path from the package name. SaveLoginInfotoXml writes to this
		// same path, so this must run before any save.
		StreamData.ConfigXmlname = "//data//data//"+getPackageName()+"//"+ StreamData.ConfigXmlname_1;

		ConfigXml tmpXml  = new ConfigXml();
		try
		{
			File file = new File( StreamData.ConfigXmlname);
			// File values replace StreamData only when the file exists. If it is missing or fails
			// to parse, the fields show whatever StreamData already held; a parse error is only
			// printed.
			if (  file.exists() )
			{
				String xml = tmpXml.getXml(StreamData.ConfigXmlname);
				tmpXml.parseXml(xml);
				StreamData.ServerAddress = tmpXml.server;
				StreamData.PORT=tmpXml.port;
				StreamData.UserName=tmpXml.username;
				StreamData.Password=tmpXml.password;
				StreamData.Domain=tmpXml.domain;
				cbRemeber.setChecked(tmpXml.rememberPassword);
			}
		} 		catch ( Exception e)
		{
			e.printStackTrace();
		}

		mAddress = StreamData.ServerAddress;
		mPort =	StreamData.PORT ;
		mUserID = StreamData.UserName ;
		mPassword = StreamData.Password ;

		mDomain = StreamData.Domain ;
		
		txtUserName.setText(mUserID);
		txtPassword.setText(mPassword);
		txtDomain.setText(mDomain);



		mLogin = (Button)findViewById(R.id.btn_login);
		mReset = (Button)findViewById(R.id.btn_reset);
		mCancel = (Button)findViewById(R.id.cancel);



		txtAddress.setText(mAddress);
		txtPort.setText(mPort);


		// StreamData.mContext is set only when empty, so an earlier context is reused for the
		// telephony lookup.
		if( StreamData.mContext == null)
		 StreamData.mContext = this;
		TelephonyManager mTelephonyMgr = (TelephonyManager)StreamData.mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Identifier appended to the login address: subscriber ID first, then device ID, then a
		// fixed fallback, so imsi is never null when Login uses it.
		imsi = mTelephonyMgr.getSubscriberId();
		if(imsi == null)
		{
			imsi = mTelephonyMgr.getDeviceId();
			if(imsi == null)
			{
				imsi = "000000000000";
			}
		}
		if(IMSI_Text != null)
		{
			IMSI_Text.setText("IMSI:" + imsi);
		}
		mLogin.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) 
			{
				Login();
			}
		});
		mReset.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) 
			{
				Reset();
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Clears the loaded password when remember is unchecked; in that case the file holds an
		// empty password anyway.
		CheckRemeberPassword();

		// Runs after the fields and listeners are ready, so an isCall intent can log in at once.
		CheckIsCall();

	}


	/**
	 * Reads the X and Y table files from the app's lib directory into two heap buffers of 2376 *
	 * 1000 bytes, one read call per file, then passes both buffers to the client's SetGpsxyData
	 * and returns its result. Returns -1 if either read yields zero or fewer bytes (the stream is
	 * closed first) or if opening or reading throws. Bytes past the amount read stay zero, and the
	 * buffer position is left at 0.
	 */
	public int  GetgpsXdata()
	{
		int Result = -1;
		File[] gpsxfilexy = new File[2];
		InputStream[] gpsStreamxy = new InputStream[2];

		try
		{
			ByteBuffer[] pInBufferxy = new ByteBuffer[2];
			for (int iIdx = 0; iIdx < 2; iIdx++)
			{
				gpsxfilexy[iIdx] = new File("//data//data//" + this.getPackageName() + (iIdx==0?"//lib//libgpsTableX.so":"//lib//libgpsTableY.so"));

				gpsStreamxy [iIdx]  = new  FileInputStream(gpsxfilexy[iIdx]);

				pInBufferxy[iIdx] = ByteBuffer.allocate(2376 * 1000);

				pInBufferxy[iIdx].position(0);				
				int  datalength = gpsStreamxy[iIdx].read(pInBufferxy[iIdx].array(),pInBufferxy[iIdx].position(), 2376 * 1000);


				if(datalength <= 0)
				{
					pInBufferxy[iIdx].position(0);
					gpsStreamxy[iIdx].close();
					return Result;
				}
				gpsStreamxy[iIdx].close();				
			}
			Result = StreamData.playerclient.SetGpsxyData(pInBufferxy[0],pInBufferxy[1]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return Result;
		}
		return Result;		
	}


	/**
	 * Logs out and drops the shared client, then clears the stored playback URLs in StreamData.
	 */
	void OnDestroy()
	{

		if(StreamData.playerclient != null)
		{
			StreamData.playerclient.Logout();
			StreamData.playerclient = null;
		}	
		super.onDestroy();
		StreamData.oldurl = "";
		StreamData.oldvodurl = "";

	}

	/**
	 * Copies the field values into StreamData, then rewrites the config file as one Item element.
	 * Each attribute is HTML-escaped, so quotes or angle brackets in the input keep the XML
	 * readable by onCreate. The password attribute is empty unless remember is checked, though
	 * StreamData.Password still holds it in memory. The file is deleted and recreated every time.
	 * An exception part way through can leave it missing or empty, and it is only printed.
	 */
	private void SaveLoginInfotoXml()
	{
		StreamData.ServerAddress = txtAddress.getText().toString();
		StreamData.PORT=txtPort.getText().toString();
		StreamData.UserName=txtUserName.getText().toString();
		StreamData.Password=txtPassword.getText().toString();

		StreamData.Domain=txtDomain.getText().toString();

		StreamData.STR_URL  = StreamData.ServerAddress ;

		String storedPassword = cbRemeber.isChecked() ? StreamData.Password : "";

		String  xmlStr = "<root>\n" + 
				"<Item server=\"" + TextUtils.htmlEncode(StreamData.ServerAddress) + "\" port=\"" + TextUtils.htmlEncode(StreamData.PORT) + "\" username=\"" + TextUtils.htmlEncode(StreamData.UserName) + "\" " +
				"password=\"" + TextUtils.htmlEncode(storedPassword) + "\" domain=\""+ TextUtils.htmlEncode(StreamData.Domain) + "\" remember=\""+ cbRemeber.isChecked() + "\"" +
				"/>\n</root>";
		try
		{
			File file = new File(StreamData.ConfigXmlname);
			if(file.exists())
			{
				file.delete();
			}
			file.createNewFile();

			RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
			randomFile.write(xmlStr.getBytes(),0,xmlStr.getBytes().length);

			randomFile.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
	}

	
	
	private void CheckRemeberPassword()
	{
		if(!cbRemeber.isChecked()) 
		{
			txtPassword.setText("");
		}
	}
	
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	/**
	 * Back saves the fields and then ends the whole process. When remember is unchecked, the saved
	 * password is empty. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			SaveLoginInfotoXml();
			android.os.Process.killProcess(android.os.Process.myPid());

					AcLogin.this.finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Trims the address, port, user name and domain in place, but not the password. It then
	 * requires a non-empty address and a port of one to five digits no greater than 65535. The
	 * pattern runs first, so parseInt sees only digits and cannot throw. Example: "08080" passes
	 * as 8080, "70000" fails the range check and "-1" fails the pattern. On success the address
	 * field is replaced by Filter0InIP's result. Each failure shows a toast and returns false.
	 */
	public boolean CheckInput()
	{
		Resources res = getResources();
		String msg = "";

		txtAddress.setText(txtAddress.getText().toString().trim());
		txtPort.setText(txtPort.getText().toString().trim());
		txtUserName.setText(txtUserName.getText().toString().trim());
		txtDomain.setText(txtDomain.getText().toString().trim());

		if(txtAddress.getText().toString().trim().equals("") )
		{
			msg = res.getString(R.string.enter_server_address);
			Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
		}
		else if (!txtPort.getText().toString().matches("[0-9]{1,5}") || Integer.parseInt(txtPort.getText().toString()) > 65535)
		{
			msg = res.getString(R.string.enter_server_port);
			Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
		}
		else 
		{
			String address = new String(txtAddress.getText().toString());
			address = Filter0InIP(address);
			System.out.println("address0:"+txtAddress.getText().toString());
			txtAddress.setText(address);	
			System.out.println("address1:"+txtAddress.getText().toString());
			return true;
		}
		return false;

	}

	public boolean IsIllegalIPAddress(String ip) 
	{
		boolean bError=false;
		if (ip.contains(":")) {
			String tmp[] = ip.split(":");
			if (!Utility.isValidIP(tmp[0]))
				bError = true;
			else if (!Utility.isValidNumber(tmp[1]))
				bError = true;

		} 
		else 
		{
			if (!Utility.isValidIP(ip))
				bError = true;
		}

		return bError;
	}

	public boolean IsContainLetter(String s)
	{
		String temp=s.toLowerCase();
		for(int i=0;i<temp.length();i++)
		{
			if(temp.charAt(i)>='a'&&temp.charAt(i)<='z')
				return true;
		}
		return false;
	}


	/**
	 * setIntent must come first, because CheckIsCall reads getIntent and would otherwise see the
	 * intent that created the activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		CheckIsCall();
		super.onNewIntent(intent);
	}

	/**
	 * With isCall=true, the address, port, user, password and domain extras replace the field
	 * contents and Login runs. A missing address or port extra leaves that field empty, so
	 * CheckInput stops the login with a toast.
	 */
	public void CheckIsCall(){ 
		Intent intent = getIntent();
		boolean isCall = intent.getBooleanExtra("isCall", false);  
		System.out.println("isCall-->"+isCall);
		if (isCall) {
			txtAddress.setText(intent.getStringExtra("address"));
			txtPort.setText(intent.getStringExtra("port"));
			txtUserName.setText(intent.getStringExtra("user"));
			txtPassword.setText(intent.getStringExtra("password"));
			txtDomain.setText(intent.getStringExtra("domain"));
			Login();
		}
	}

	// Strips leading zeros from each part of a dotted IPv4 address; other input is returned unchanged
	String Filter0InIP(String s)
	{
		int i;
		int j;
		int k;
		int iLen=s.length();
		int []iPosDots=new int[4];
		int iRequire=1;
		int iAmountOfDot=0;
		int iAmountOfDgt=0;
		int iComplete=0;

		byte []bytesIP=new byte[15];

		System.out.println(s);

		if(iLen<7||iLen>15)
		{
			return s;
		}

		for(i=0;i<15;i++)
		{
			bytesIP[i]=0;
		}

		for(i=0;i<iLen;i++)
		{
			bytesIP[i]=(byte)s.charAt(i);
		}

		// iPosDots[0] stays -1 as a virtual dot before the first part, so iPosDots[i]+1 is always
		// the first character of part i.
		for(i=0;i<4;i++)
		{
			iPosDots[i]=-1;
		}

		// Rejects a dot at the start or end, a fourth dot, more than three digits in a row, or any
		// other character; iRequire=0 marks the rejection.
		for(i=0;i<iLen;i++)
		{
			if(bytesIP[i]=='.')
			{
				iAmountOfDot++;
				if(iAmountOfDot>3||i==0||(i+1)==iLen)
				{
					iRequire=0;
					break;
				}
				iAmountOfDgt=0;
				iPosDots[iAmountOfDot]=i;
				continue;
			}
			if(bytesIP[i]>='0'&&bytesIP[i]<='9')
			{
				iAmountOfDgt++;
				if(iAmountOfDgt>3)
					
				{
					iRequire=0;
					break;
				}
			}
			else if (bytesIP[i]!=0)
			{
				iRequire=0;
				break;
			}
		}
		if(iAmountOfDot!=3||iRequire==0)
		{
			return s;
		}

		for(i=0;i<4;i++)
		{
			while(bytesIP[iPosDots[i]+1]=='0'&&bytesIP[iPosDots[i]+2]>='0'&&bytesIP[iPosDots[i]+2]<='9')
			{
				for(k=iPosDots[i]+1;k+1<iLen;k++)
				{
					bytesIP[k]=bytesIP[k+1];
				}
				bytesIP[iLen-1]=0;
				for(j=i+1;j<4;j++)
				{
					iPosDots[j]--;
				}
				iLen--;
			}
		}
		iComplete=1;
		s=new String(bytesIP,0,iLen);
		return iComplete!=0?new String(bytesIP,0,iLen):s;
	}

	/**
	 * Validates on the UI thread and shows one reused progress dialog that cannot be cancelled,
	 * then starts the worker. Each branch of the worker's result check sends exactly one handler
	 * message, which dismisses the dialog.
	 */
	public void Login()
	{
		if (CheckInput())
		{
			if (progressDialog == null)
			{
				progressDialog = new ProgressDialog(AcLogin.this);
				progressDialog.setMessage(this.getText(R.string.loading));
				progressDialog.setCancelable(false);
			}
			progressDialog.show();

			final Thread loginThread = new Thread() 
			{
				public void run() 
				{	
		
					// Reads the EditTexts from the worker; CheckInput already limited the port to
					// digits, so parseInt succeeds.
					String address =  txtAddress.getText().toString();
					int port = Integer.parseInt(txtPort.getText().toString());
					String userName = txtUserName.getText().toString();
					String password = txtPassword.getText().toString() ;

                     // A new client replaces any previous one. The Login* fields keep the exact
                     // arguments, with "###" and the imsi appended to the address.
                     StreamData.playerclient = null;
					StreamData.playerclient = new ShtlClient();
					StreamData.LoginServerAddress =address+"###"+imsi;
					StreamData.LoginUserName = userName;
					StreamData.LoginPassword = password;
					StreamData.LoginPort = port;
					StreamData.playerclient.Login(address+"###"+imsi, port, userName, password,0);
					
					Log.d( "run() 00000000", "run() 1111111111111");
					
					// The result is taken from GetPlayerState after Login returns. 10 leads to the
					// success path, -1 and DES to a credentials error, -12 to server unsupported,
					// and anything else to a generic failure.
					int ret = StreamData.playerclient.GetPlayerState();
					
					if(ret == 10)
					{
						
						Log.d( "run() 00000000", "run() 222222222222222222");


						List<PlayNode> list = new ArrayList<PlayNode>();
						
						
						// Pulls devices until GetNextDevice returns null. The same growing list is
						// stored in AppData after each device, so with no devices AppData's node
						// list is left as it was.
						while ( true )
						{
							TDeviceInfor_SHTL mydevice = StreamData.playerclient.GetNextDevice();
							if ( mydevice == null )
							{
								break;
							}
							PlayNode node = new PlayNode();
							
							node.setDeviceId(mydevice.DeviceAlias,mydevice.DeviceSeries,mydevice.DeviceGroupName,mydevice.MaxChannalNum,mydevice.OnlineState==0?false:true);
							
							list.add(node);
						    ad.setNodeList(list);

						    
						    Log.d("mydevice ", "mydevice DeviceSeries is:"+mydevice.DeviceSeries + " DeviceGroupName is:" + mydevice.DeviceGroupName + " DeviceAlias:" + mydevice.DeviceAlias + ",nodeOnline：" + mydevice.OnlineState +",nodeMaxChannel：" + mydevice.MaxChannalNum );

						}	

						// Each GPS frame is compared by DeviceSeries with every node's device ID,
						// so every node with that ID receives the position. Frames for unknown
						// devices are only logged.
						while ( true )
						{
							Log.d( "run() 00000000", "run() 33333333333");
							TGprsFrame_SHTL myGprs = StreamData.playerclient.GetNextGpsInfo();
							if ( myGprs == null )
							{
								break;
							}

							
						
							{	
								for(int i = 0; i < ad.getNodeList().size(); i++ )
								{	
									
									if ( myGprs.DeviceSeries.equals(ad.getNodeList().get(i).getDeviceId()))
									{
										double lat;
										double lng;
										
										// Coordinates arrive as text. EW_Point equal to 87 or
										// SN_Point equal to 83 negates the parsed value; any other
										// code keeps it as parsed. Example: JinDu "116.4" with
										// EW_Point 87 gives lng -116.4.
										if(myGprs.EW_Point == 87)
										{
										   lng = -Double.parseDouble(myGprs.JinDu);
										}
										else
										{
									       lng = Double.parseDouble(myGprs.JinDu);
										}

										if(myGprs.SN_Point == 83)
										{
										   lat = -Double.parseDouble(myGprs.WeiDu);
										}
										else
										{
									       lat = Double.parseDouble(myGprs.WeiDu);
										}									
									    ad.getNodeList().get(i).setLocation(lat, lng);
									    
									    Log.e("TGprsFrame ", "TGprsFrame DeviceSeries is:"+ad.getNodeList().get(i).deviceAlias + " myGprs.JinDu is:"+myGprs.JinDu );
									}
								}
							}
							
							Log.d("TGprsFrame ", "TGprsFrame DeviceSeries is:"+myGprs.DeviceSeries + " myGprs.JinDu is:"+myGprs.JinDu );
						}
						
						
						// The config file is written only on success, so failed attempts leave the
						// saved settings untouched.
						SaveLoginInfotoXml();
						// Utility.IsUpdate runs on the worker thread. Its result travels as
						// msg.obj, and the handler casts it to UpdateInfo.
						handler.obtainMessage(OK, Utility.IsUpdate(AcLogin.this)).sendToTarget();
					}
					else if(ret == -1 || ret == DES)
					{
						Log.d("用户名或者密码错误....", "用户名或者密码错误....");
						handler.sendEmptyMessage(USER_OR_PASS_ERROR);
					}
					else if (ret == -12)
					{
						Log.d("服务器不支持移动客户端访问....", "服务器不支持移动客户端访问....");
						handler.sendEmptyMessage(SERVERUNSUPPORT);
					}
					else
					{
						Log.d("登陆失败....", "登陆失败...." + ret);
						handler.sendEmptyMessage(LOGIN_FAILED);
					}
				}
			};
			loginThread.start();
		}
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there and may
	 * touch views. The dialog always exists here, because Login shows it before starting the
	 * worker.
	 */
	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			progressDialog.dismiss();
			if (msg.what == USER_OR_PASS_ERROR) 
			{
				Toast.makeText(AcLogin.this,R.string.account_error,Toast.LENGTH_SHORT).show();
			}
			else if (msg.what == SERVERUNSUPPORT) 
			{
				Toast.makeText(AcLogin.this,R.string.server_unsupport_mobileclient,Toast.LENGTH_SHORT).show();
			}
			else if (msg.what == OK) 
			{
				// Refreshes StreamData from the fields again; the worker's SaveLoginInfotoXml
				// already set the same values.
				StreamData.ServerAddress = txtAddress.getText().toString();
				StreamData.PORT=txtPort.getText().toString();
				StreamData.UserName=txtUserName.getText().toString();
				StreamData.Password=txtPassword.getText().toString();
				
				StreamData.Domain=txtDomain.getText().toString();

				
				
			   // GPS tables load on the UI thread only when isRectifyin is set. Their result is
			   // not checked, and login proceeds either way.
			   if ( optionInfo.isRectifyin )
				{
					GetgpsXdata();
				}
 				

				Intent intent = new Intent(AcLogin.this, AcMainMenu.class);
				// Forwards the update fields as extras for AcMainMenu, then finishes so that Back
				// does not return to login.
				UpdateInfo update = (UpdateInfo) msg.obj;
				intent.putExtra("state", update.State).putExtra("url", update.Url)
						.putExtra("log", update.Log).putExtra("version", update.Version);
				startActivity(intent);

				AcLogin.this.finish();
			}
			else 
			{
				Toast.makeText(AcLogin.this,R.string.loginfail,Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Clears the server and credential fields and the remember box, installs a new unconnected
	 * client and resets the Login* values. It then saves, which writes empty server, port, user
	 * and password values but keeps the domain field's current text.
	 */
	public void Reset() 
	{
		txtAddress.setText("");
		txtPort.setText("");
		txtUserName.setText("");
		txtPassword.setText("");
		cbRemeber.setChecked(false);
		StreamData.playerclient=null;
		StreamData.playerclient = new ShtlClient();

		StreamData.LoginServerAddress = "###";
		StreamData.LoginUserName = "";
		StreamData.LoginPassword = "";
		StreamData.LoginPort = 0;

		SaveLoginInfotoXml();
	}

}
