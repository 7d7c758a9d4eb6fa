/*
 * Process-wide static state shared by the app: server and login settings, the tracking endpoint,
 * current stream and VOD playback values, and a single ShtlClient created when the class loads.
 * Callers read and write the fields directly, so any assignment is seen by every later reader in
 * the process. Only GetFileTimeFormatstring computes anything, formatting FileTime for display.
 */
package com.ixveDex;

import android.content.Context;

import com.Player.Core.ShtlClient;

public class StreamData 
{

	public static int PlayerType;
	public static final int SHTLCAR = 22 ;
	public static final int MP4FILE = 103 ;
	public static final String STR_STATUS_READY = "Ready";
	public static Context mContext; 
	public static String ServerAddress = "";
	public static String PORT = "";
	public static String ConfigXmlname_1 = "ConfigXml.xml";
	/**
	 * Copies ConfigXmlname_1 at class initialization; reassigning either field later leaves the
	 * other unchanged.
	 */
	public static String ConfigXmlname = ConfigXmlname_1;
	public static String Caption  = "";
	public static String UserName = "";
	public static String Password = "";
	
	public static String LoginServerAddress = "";
	public static String LoginUserName = "";
	public static String LoginPassword = "";
	public static int LoginPort = 10000;
	
	public static String trackAddress = "203.0.113.10";
	public static int trackPort= 8089;
	public static String Domain = ""; 
	public static String STR_URL = "server.example:9191";
	public static String TargetUrl = ""; 
	public static String Devicetype = "";
	public static String oldurl = "";
	public static String oldvodurl = "";
	public static int VideoCompreess = 0;
	public static int AudioCompreess = 0;
	public static int FileTime = 0;
	public static int CurrentFileTime = 0;
	public static int SeekFilePos = 0;

    public static String Location = "/";
    /**
     * Treats FileTime as milliseconds: 125000 gives 2 minutes and 5 seconds, so "2:05". Minutes
     * are never wrapped into hours, so 3700000 gives "61:40".
     */
    public static String GetFileTimeFormatstring(){
        int FileMinute = FileTime/60000;   
        int FileSecond = (FileTime%60000)/1000;
        String FileTimeString = FileMinute + ":" + (FileSecond < 10 ? "0" : "") + FileSecond;

        return FileTimeString;
     }   
	public static VodPlayInfo VODPlayInfo =new VodPlayInfo() ;
	public static int StreamParserType = SHTLCAR;
	public static int MediaStreamType = 1;	
	public static ShtlClient playerclient = new ShtlClient();
}
