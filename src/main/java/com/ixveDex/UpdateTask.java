/*
 * Downloads an APK in the background behind a progress dialog, then opens it for install.
 * onPreExecute shows the dialog; doInBackground either asks Utility.IsUpdate for update info or
 * trusts the given URL, then streams the file to a fixed path while sending tagged codes through
 * publishProgress. onProgressUpdate turns those codes into dialog changes, and onPostExecute maps
 * the final code to a message, opening the APK or deleting a cancelled download. Cancelling the
 * dialog sets a flag that the download loop checks between chunks.
 */
package com.ixveDex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fennera.sipfortongli.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateTask extends AsyncTask<String, Integer, Integer>{
	/**
	 * Volatile because OnCancel writes it on the UI thread while doInBackground reads it on the
	 * worker thread.
	 */
	private volatile boolean isCancel = false; 
	private ProgressDialog dlg;
	/**
	 * These codes serve both as the first publishProgress value and as the doInBackground result,
	 * so they must stay distinct.
	 */
	private final int CHECK_UPDATE = -1;
	private final int UPDATE_FAILE = -2;
	private final int UPDATE_SUCCESS = -3;
	private final int NO_NEED_UPDATE = -4;
	private final int CREATE_DIR_FAILE = -5;
	private final int START_UPDATE = -6;
	private final int UPDATE_PROGRESS = -7;
	private final int CANCEL = -8;
	private final int TOTAL_LENGTH = -9;
	private String remoteUrl; 
	private Context context;
	public UpdateTask(Context context,String remoteUrl){
		this.context = context;
		this.remoteUrl = remoteUrl;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.dlg = new ProgressDialog(context);
		this.dlg.setTitle(R.string.update);
		this.dlg.setMessage(context.getString( R.string.check_update));
		this.dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.dlg.setOnCancelListener(new OnCancel());
		this.dlg.show();
	}
	@Override
	protected Integer doInBackground(String... params) {
		publishProgress(CHECK_UPDATE);
		UpdateInfo ui = null;
		if(remoteUrl == null){//使用检查挂载的版本检查服务
			ui = Utility.IsUpdate(context);
			// Any state other than these two, such as NEED_UPDATE, falls through to the download
			// using ui.Url.
			if(ui.State == UpdateInfo.LATEST_VERSTION){
				return NO_NEED_UPDATE ;
			}else if(ui.State == UpdateInfo.CONNECT_FAIL){
				return UPDATE_FAILE ;
			}
			
		}else{//使用用户设置的下载地址：无须跟版本服务器通信
			ui = new UpdateInfo();
			ui.State = UpdateInfo.NEED_UPDATE;
			ui.Url = this.remoteUrl;
		}
		Integer result = null ;
		// The directory must exist before the output stream opens; on failure the task returns
		// before any network call.
		boolean isSuccess = LocalFile.CreateDirectory("/sdcard/NewMEye/UpdateAPK/");
		if(!isSuccess){
			return CREATE_DIR_FAILE ;
		}
		publishProgress(START_UPDATE);
		String FileName = "/sdcard/NewMEye/UpdateAPK/update.apk";//APK放置的路径
		byte[] buf = new byte[1024 * 10 * 1];
		int read = 0;
		InputStream is = null ;
		FileOutputStream fos = null;
		try {
			// Opening the stream truncates any earlier update.apk before the connection is tried.
			fos = new FileOutputStream(FileName);
			URL url = new URL(ui.Url);
			System.out.println("url"+ui.Url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// A 20-second connect or read timeout throws and ends up in the catch as UPDATE_FAILE.
			conn.setReadTimeout(20000);
			conn.setConnectTimeout(20000);
			is = conn.getInputStream();

			// Is -1 when the server sends no length; the value becomes the dialog maximum.
			int contentLength = conn.getContentLength();
			publishProgress(TOTAL_LENGTH,contentLength);
			while ((read = is.read(buf)) != -1) {
				// Checked before each write, so the chunk read after cancelling is discarded and
				// the stop waits for the current read to return.
				if(isCancel){
					System.out.println("取消下载");
					result = CANCEL;
					break;
				}
				fos.write(buf, 0, read);
				// Sends the chunk size, not a running total, because onProgressUpdate adds it:
				// reads of 10240, 10240 and 500 move the bar to 20980.
				publishProgress(UPDATE_PROGRESS, read);
				System.out.println("下载长度："+read);
			}
			// Still null only when the loop reached end of stream without a cancel.
			if (result == null) {
				result = UPDATE_SUCCESS;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("获取更新失败");
			result = UPDATE_FAILE;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			System.out.println("finally执行到这里");
		}
		
		if (result == UPDATE_SUCCESS) {
			System.out.println("return执行到这里");
		}
		
		return result;
	}
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// values[1] exists only for UPDATE_PROGRESS and TOTAL_LENGTH.
		if(values[0] == CHECK_UPDATE){
			this.dlg.setMessage(context.getString(R.string.check_updating));
		}else if(values[0] == START_UPDATE){
			this.dlg.setMessage(context.getString(R.string.download_new_version));
		}else if(values[0] == UPDATE_PROGRESS){
			this.dlg.incrementProgressBy(values[1]);
		}else if(values[0] == TOTAL_LENGTH){
			this.dlg.setMax(values[1]);
		}
	}
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Only success and cancel dismiss the dialog; the other results leave it showing their
		// message.
		if(result == NO_NEED_UPDATE){
			this.dlg.setMessage(context.getString(R.string.no_need_update));
		}else if(result == UPDATE_FAILE){
			this.dlg.setMessage(context.getString(R.string.update_fail));
		}else if(result == UPDATE_SUCCESS){
			this.dlg.setMessage(context.getString(R.string.update_success));
			this.dlg.dismiss();
			Utility.OpenAPKFile("/sdcard/NewMEye/UpdateAPK/update.apk",context);
		}else if(result == CREATE_DIR_FAILE){
			this.dlg.setMessage(context.getString(R.string.create_dir_fail));
		}else if(result == CANCEL){
			this.dlg.dismiss();
			Toast.makeText(context, R.string.cancel_update, Toast.LENGTH_SHORT).show();
			// Removes the partial download left by the cancelled loop.
			File f = new File("/sdcard/NewMEye/UpdateAPK/update.apk");
			if(f.exists()){
				f.delete();
			}
		}
	}
	
	/**
	 * Only raises the flag; the download stops when the worker loop next checks it.
	 */
	private class OnCancel implements DialogInterface.OnCancelListener{
		@Override
		public void onCancel(DialogInterface dialog) {
			isCancel = true;
		}	
	}

}
