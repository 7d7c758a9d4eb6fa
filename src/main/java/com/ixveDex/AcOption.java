/*
 * Lets the logged-in user change their password. The three fields are checked on the UI thread,
 * and the new password is then sent to the server's ModifyPassword.aspx page on a worker thread.
 * On success the new credentials are written back to StreamData and to the config XML file.
 * StreamData supplies the stored user name, password and server address and is updated in place,
 * so later code sees the new password. Failures are toasted by ChangeLoginInfo through ShowToast,
 * while saving and the success toast happen inside runOnUiThread.
 */
package com.ixveDex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.fennera.sipfortongli.R;
import com.widget.IphoneClearEditText;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class AcOption extends Activity{
	// 左边按钮
	private Button btnLeftOption;
	// 保存
	private Button btnSave;
	// 旧密码
	private IphoneClearEditText txtOldPassword;
	// 新密码
	private IphoneClearEditText txtNewPassword;
	// 确认密码
	private IphoneClearEditText txtConfirmPassword;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, otherwise Android throws
		// once the window content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.ac_option);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		InitView();
	}
	
	/**
	 * 初始化界面
	 */
	public void InitView(){
		btnLeftOption = (Button) findViewById(R.id.btnLeftOption);
		btnLeftOption.setOnClickListener(new OnLeft());
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new OnSave());
		txtOldPassword = (IphoneClearEditText) findViewById(R.id.txtOldPassword);
		txtNewPassword = (IphoneClearEditText) findViewById(R.id.txtNewPassword);
		txtConfirmPassword = (IphoneClearEditText) findViewById(R.id.txtConfirm);
	
		txtOldPassword.setText("");
		txtNewPassword.setText("");
		txtConfirmPassword.setText("");
	}
	
	/**
	 * 检测输入是否正确
	 * @return 是否正确
	 */
	private boolean CheckInput(){
		boolean isSuccess = false;
		// Checks run in a fixed order and stop at the first failure, each showing one toast: empty
		// old, empty new, empty confirm (all trimmed, so spaces alone count as empty), then old
		// against the stored password, then confirm against new.
		if (txtOldPassword.getText().toString().trim().equals("")) {
			Toast.makeText(this, this.getResources().getString(R.string.enter_old),
					Toast.LENGTH_SHORT).show();
		} else if (txtNewPassword.getText().toString().trim().equals("")) {
			Toast.makeText(this, this.getResources().getString(R.string.enter_new),
					Toast.LENGTH_SHORT).show();
		} else if (txtConfirmPassword.getText().toString().trim().equals("")) {
			Toast.makeText(this, this.getResources().getString(R.string.enter_confirm),
					Toast.LENGTH_SHORT).show();
		} else {		
			// Both sides are trimmed, so an entered "abc " matches a stored "abc"; a mismatch
			// returns false before the confirmation is compared.
			if(!txtOldPassword.getText().toString().trim().equals(StreamData.Password.trim()))
			{
				Toast.makeText(AcOption.this,this.getResources().getString(R.string.password_error),
				Toast.LENGTH_SHORT).show();
				return false;
		    }

			if(!txtConfirmPassword.getText().toString().trim().equals(txtNewPassword.getText().toString().trim()))
			{
				Toast.makeText(AcOption.this,this.getResources().getString(R.string.different_password),
				Toast.LENGTH_SHORT).show();
				return false;
		    }
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	/**
	 * 左边按钮事件（返回主菜单）
	 *
	 */
	class OnLeft implements View.OnClickListener{
		public void onClick(View v) {
			Intent intent = new Intent(AcOption.this, AcMainMenu.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * 保存新密码
	 *
	 */
	class OnSave implements View.OnClickListener{
		public void onClick(View arg0) {
			if(CheckInput()){
				// The new password is read on the UI thread and captured as final, so the worker
				// below uses only this string, not the view.
				final String password = txtNewPassword.getText().toString().trim();
				// 网络请求放在后台线程，结果回到界面线程
				new Thread() {
					public void run() {
						// Blocking network call off the UI thread; failure toasts are already
						// posted inside ChangeLoginInfo, so only success is handled below.
						final boolean isSuccess = ChangeLoginInfo(StreamData.UserName,password);
						runOnUiThread(new Runnable() {
							public void run() {
								if(isSuccess)
								{
									// 保存密码到XML文件
									SaveLoginInfotoXml(StreamData.ServerAddress.toString().trim(),
											StreamData.UserName,
											password);

									Toast.makeText(AcOption.this,AcOption.this.getResources().getString(R.string.modify_success),
									Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}.start();
			}
			
		}
	}
	
	// 在界面线程提示（请求在后台线程）
	private void ShowToast(final int id)
	{
		// Posts to the UI thread because ChangeLoginInfo calls this from the worker thread, which
		// has no Looper for showing a Toast.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(AcOption.this, id, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 按下手机搜索键无反应
	 */
	@Override
	public boolean onSearchRequested() 
	{
		// Returning false swallows the search key, so no search panel opens here.
		return false;
	}
	
	//保存登录信息到XML
	private void SaveLoginInfotoXml(String Servername, String Usename,String Password)
	{
		// StreamData is updated before the file is written, so the in-memory login uses the new
		// password even if the write fails; STR_URL is reset to ServerAddress, the host
		// ChangeLoginInfo builds its URL from.
		StreamData.UserName = Usename;
		StreamData.Password=Password;
	    StreamData.STR_URL = StreamData.ServerAddress;
		// Each attribute value is HTML-escaped so quotes or ampersands in a password keep the XML
		// well formed; the file holds a single Item with remember set to false.
		String xml = "<root>\n" 
				+ "<Item server=\"" + TextUtils.htmlEncode(StreamData.ServerAddress) 
				+ "\" " + "port=\"" + TextUtils.htmlEncode(StreamData.PORT) + "\" "
				+ "username=\"" + TextUtils.htmlEncode(StreamData.UserName) + "\" "
			    + "password=\"" + TextUtils.htmlEncode(StreamData.Password) + "\" "
				+ "domain=\"" + TextUtils.htmlEncode(StreamData.Domain) + "\" "
				+ "remember=\"" + "false" + "\"/>\n"
				+ "</root>";
		try{
	     File path = new File(StreamData.ConfigXmlname);
		 // Deleting and recreating the file matters because RandomAccessFile in "rw" mode does not
		 // truncate, so a shorter new XML would otherwise keep the old file's trailing bytes.
		 if(path.exists())  path.delete(); 

		 path.createNewFile();
		 RandomAccessFile xmlRandomFile = new RandomAccessFile(path, "rw");
		 xmlRandomFile.write(xml.getBytes(), 0, xml.getBytes().length);
		 xmlRandomFile.close();
		 }catch (Exception e) {
		   e.printStackTrace();
		 }

	}
	
	/**
	 * 修改登录用户密码
	 * @param userName 用户名
	 * @param password 密码
	 * @return 是否修改成功
	 */
	private boolean ChangeLoginInfo(String userName,String password) 
	{
		// Uri.encode percent-encodes the user name and password so characters such as & or = stay
		// inside their own query parameters.
		String change_url = "http://" + StreamData.STR_URL + "/ModifyPassword.aspx?"
				+ "user=" + Uri.encode(userName) + "&"
				+ "password=" + Uri.encode(password);
		
	     URL url = null;	
	     HttpURLConnection urlConnection = null;
	     InputStream inputStream = null;
	     
		try 
		{
			url = new URL(change_url);
			urlConnection = (HttpURLConnection)url.openConnection();
		    // Connect and read each time out after 3000 ms, so an unreachable server ends in the
		    // catch block with the modify_connect_fail toast.
		    urlConnection.setConnectTimeout(3000);
		    urlConnection.setReadTimeout(3000);
		    urlConnection.connect();

		    int resCode = urlConnection.getResponseCode();
		    System.out.println("服务器代码："+resCode);
			if(resCode == 200)
			{
				byte[] bt = new byte[1024];
				inputStream = urlConnection.getInputStream();
				int n = inputStream.read(bt);
				String str="";

				while(n != -1){
					str = str + new String(bt, 0, n, "UTF-8");
					n = inputStream.read(bt);
				}
				
				System.out.println(str);//Server return!
				// Success needs HTTP 200 and a body of exactly "1"; any other body, including an
				// empty one or "1" with a newline, shows server_fail.
				if(str.equals("1"))
				{
					System.out.println("修改密码成功");
					return true;
				}
				else
				{
					//修改密码失败后的错误信息
					ShowToast(R.string.server_fail);
					
					System.out.println("服务器的错误信息："+str);
				}

			}
			else
			{
				ShowToast(R.string.connect_fail);
			}

		}
		catch (Exception e) 
		{
			System.out.println("出错："+e.getMessage());
			ShowToast(R.string.modify_connect_fail);
		}
		finally
		{
			try 
			{
				if(urlConnection != null)
				{
				  urlConnection.disconnect();
				}
				if(inputStream != null)
				{
					inputStream.close();
				}
				
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
		}

		// Every path except the "1" reply ends here, so false always follows a failure toast
		// already posted.
		return false;
	}
	
	/**
	 * 按下物理键触发的事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			// 返回主菜单
			Intent intent = new Intent(AcOption.this, AcMainMenu.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
