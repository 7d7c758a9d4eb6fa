/*
 * Shows live video from one device in up to four player views, each backed by its own PlayerCore,
 * with a swipeable panel that holds channel buttons and pan-tilt-zoom buttons. onCreate builds the
 * views, creates four players addressed to the server joined with the node's device id, and starts
 * channel 0 in view 0. A polling thread started in onResume reads the selected player's state
 * every 500 ms and posts it to MyHandler on the UI thread. MyHandler updates the status text,
 * triggers a relogin or reconnects, chooses the allowed orientation and syncs the record
 * indicators. currentPlay is the shared index of the selected view: touch handlers change it, and
 * most commands act on it.
 */
package com.ixveDex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerCore;
import com.fennera.sipfortongli.R;

import java.util.ArrayList;

/**
 * The activity is also the Runnable that isDoubleClick posts with a 500 ms delay; its run() only
 * resets the tap count.
 */
public class AcLive extends Activity implements Runnable {
    // ----------------------------------------------------------------------
    // 以下变量为手势相关
    private static final int FLING_MIN_DISTANCE = 100;
    private static final int FLING_MIN_VELOCITY = 200;
    private GestureDetector gd;
    // ---------------------------------------------------------------------
    private MyHandler handler; // 消息处理
    private PlayNode currentNode; // 当前的播放节点
    private TextView tvTitle; // 标题
    /**
     * Defaults to true, which makes onPause stop every player. Help clears it so the help screen
     * can open without stopping playback, and onPause sets it back to true.
     */
    private boolean m_bStopRequirement;
    /**
     * ColudThread keeps pulsing its command while this stays false and the selected player reports
     * state 1.
     */
    private boolean isStopCloudCommand = false; // 是否停止云台命令
    /**
     * Values for Message.what: SHOW_STATE updates the status line and runs the reconnect check,
     * and SHOW_INFO updates the hint text.
     */
    private final int SHOW_STATE = 0; // 显示状态
    private final int SHOW_INFO = 1; // 显示信息
    private final int SHOW_CONTROL = 2; // 显示控制
    private Button btnBack;
    private RelativeLayout rlTitle; // 标题控件
    private RelativeLayout rlCloudPanel; // 云台控件
    private LinearLayout llControlPanel; // 控制面板
    private TextView tvState; // 状态
    private RelativeLayout rlState;
    /**
     * mImageView, tvRec, ImageLinearLayout and mPlayerCore are index-aligned. Slot i is the i-th
     * video view, its frame, its recording label and its player.
     */
    public ImageView[] mImageView = new ImageView[4]; // 视图控件
    public TextView[] tvRec = new TextView[4];
    /**
     * The resource id arrays below are listed in the same 0..3 order as the view arrays, and
     * InitView looks them up by index.
     */
    public int imgId[] = { R.id.imageview, R.id.imageview1, R.id.imageview2, R.id.imageview3 };
    public int layoutId[] = { R.id.LinearLayout_Image0, R.id.LinearLayout_Image1, R.id.LinearLayout_Image2, R.id.LinearLayout_Image3 };
    public int recId[] = { R.id.tvrec0, R.id.tvrec1, R.id.tvrec2, R.id.tvrec3 };
    /**
     * Button i stands for 0-based channel i, and that index is passed straight to PlayerCore.Play.
     */
    public int channelId[] = { R.id.channel_1, R.id.channel_2, R.id.channel_3, R.id.channel_4, R.id.channel_5, R.id.channel_6, R.id.channel_7, R.id.channel_8 };
    /**
     * Index 0..3 of the selected view. It is set on touch down and by swipes, and it is read by
     * the PTZ, play, stop, snap, record, talk and reboot commands.
     */
    private int currentPlay = 0; // 当前播放的控件索引
    private TextView tvInfo; // 提示信息
    private ImageButton btnPlay; // 播放按钮
    private ImageButton btnStop; // 停止按钮
    private ImageButton btnSnap; // 截图按钮
    private ImageButton btnTalk; // 对讲按钮
    private ImageButton btnRecord; // 录制按钮
    private ImageButton btnHelp; // 帮助按钮
    private ImageButton btnReboot; // 重启按钮
    private ImageButton btnFull; // 满屏按钮
    private ViewPager viewPager; // viewpager
    private FrameLayout ImageLinearLayout[] = new FrameLayout[4];// 视图控件显示的PLAYCHANNEL
    /**
     * Group 0 holds views 0 and 1, and group 1 holds views 2 and 3. Single-view mode hides the
     * group that does not contain the chosen view.
     */
    private LinearLayout LinearLayout_Group[] = new LinearLayout[2]; // 视图组
    private ViewGroup indicatorView; // viewpager指示器
    public AnimationDrawable rocketAnimation[] = new AnimationDrawable[4]; // 录制动画资源
    public PlayerCore[] mPlayerCore = new PlayerCore[4]; // 播放器客户端核心
    // --------------------------------------------------------------------------------------------
    public int[] Player_Chanel = new int[4]; // 播放器对应的通道的数组
    public String[] Player_Title = new String[4]; // 播放器对应的节点标题
    int CurrentSelectPlayer = 0; // 当前选中的播放器索引
    // -------------------------------------------------------------------------------------------
    private volatile boolean isShowInfo = true; // 是否显示信息
    /**
     * The polling thread compares itself with this field each round, so assigning a new thread
     * ends the old one's loop.
     */
    private volatile Thread showInfoThread; // 当前的状态线程
    /**
     * Remembered so that onConfigurationChanged can hide the panel again after portrait mode makes
     * it visible.
     */
    private boolean isShowCloudPanel = true; // 是否显示云台控制
    private String imageDir; // 图片文件存放的位置
    private String videoDir; // 视频文件存放位置
    /**
     * Set from currentNode.getRoute() in InitView. Favorite uses it as the key and as part of the
     * stored value.
     */
    private String route; // 最终显示的设备路由
    private String parent = null; // 父节点名称
    private int index = 0; // 当前位置持有值
    /**
     * True after a double tap switches to one view. It changes the selection background and
     * enables the swipe navigation in setMovingEvent.
     */
    private boolean isOnePlayer = false; // 单画面标志位
    private int port; // 服务端口
    private String serverAddress; // 服务器地址
    private PowerManager powerManager = null; // 电源管理
    private PowerManager.WakeLock wakeLock = null; // 唤醒锁
    private int current = 0; // 当前位置
    private boolean isCarOnline = true; // 是否在线
    /**
     * Command bytes passed to SetPtzEx. MD_STOP is sent when a PTZ button is released and after
     * each pulse in ColudThread.
     */
    public static final byte MD_STOP = 0; // 停止命令
    public static final byte ACTION_ZOOMReduce = 5; // 缩小
    public static final byte ACTION_ZOOMADD = 6; // 放大
    public static final byte ACTION_FOCUSADD = 7; // 近
    public static final byte ACTION_FOCUSReduce = 8; // 远
    public static final byte MD_UP = 9; // 上
    public static final byte MD_DOWN = 10; // 下
    public static final byte MD_LEFT = 11; // 左
    public static final byte MD_RIGHT = 12; // 右
    public static final byte ACTION_Circle_Add = 13; // 开始巡航
    public static final byte ACTION_Circle_Reduce = 14; // 停止巡航
    /**
     * Double-tap state: count is 1 after a first tap on the already selected view, and the tap
     * times are in milliseconds from System.currentTimeMillis.
     */
    private int count = 0; // 用于双击事件处理的计数
    private long fTime = 0; // 用于双击事件处理的第一次时间
    private long sTime = 0; // 用于双击事件处理的第二次时间
    /**
     * Created with the activity object and used only to post this activity's run() 500 ms after a
     * first tap.
     */
    public Handler clickHandler = new Handler(); // 用于双击事件处理的消息处理 只能在安卓系统的线程中执行
    private Button[] btnChannel = new Button[8];
    private ImageView imageView;
    private ImageView[] imageViews;
    private ArrayList<View> views;
    /**
     * Touch-down and touch-up positions in view pixels, compared on release to detect a horizontal
     * swipe.
     */
    private Point point0 = new Point();
    private Point point1 = new Point();
    /**
     * Per-channel button state: 1 means idle (the next click plays), 0 means playing (the next
     * click stops), and -1 means untouched, which is what channels at or above maxChannel keep.
     */
    private int[] controlStatus = new int[] { -1, -1, -1, -1, -1, -1, -1, -1 };
    private ImageButton btnUp; // 上按钮
    private ImageButton btnDown; // 下按钮
    private ImageButton btnLeft; // 左按钮
    private ImageButton btnRight; // 右按钮
    private ImageButton btnZoomIn; // 放大
    private ImageButton btnZoomOut; // 缩小
    private ImageButton btnNear; // 近
    private ImageButton btnFar; // 远
    private ImageButton btnCircleAdd; // 开始巡航
    private ImageButton btnCircleReduce; // 停止巡航
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Starts locked to portrait. MyHandler later allows sensor rotation while a player reports
        // a ready, connecting or playing state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.ac_live);
        
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        
        m_bStopRequirement = true;
        CommonData.StopUpdateNodeList();
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is created here, acquired in onResume and released in onPause, so the screen is
        // held on only while this screen is in front.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        
        // "parent" and "index" come from the starting intent, and index defaults to 0 when it is
        // absent.
        parent = getIntent().getStringExtra("parent");
        index = getIntent().getIntExtra("index", 0);
        current = index;
        
        // currentNode must already be set in CommonData: the player setup below reads its
        // deviceId, and StartRecord, Snap and onPause read it too.
        currentNode = CommonData.currentNode;
        System.out.println("parent------>" + parent);
        
        // InitView has to run first because InitCloudPanel and the channel-button lines at the end
        // of this method use btnFull and btnChannel, which it looks up.
        InitView();
        
        // The device id is stored as the last position only when the node has latitude and
        // longitude.
        if (currentNode != null && currentNode.HasLatLon()) {
            Utility.WriteLocal(AcLive.this, "lastposition", "name", currentNode.deviceId);
        }
        
        // 配置系统的路径
        Config.InitUserDir(StreamData.ServerAddress, StreamData.UserName, "");
        imageDir = Config.UserImageDir; // 图片路径
        videoDir = Config.UserVideoDir; // 视频存放路径
        
        Log.w("Config", "Config.img:" + Config.UserImageDir);
        Log.w("Config", "Config.ved:" + Config.UserVideoDir);
        
        Log.w("Config", "StreamData.ServerAddress:" + StreamData.ServerAddress);
        serverAddress = StreamData.ServerAddress; // 播放器服务器地址
        // Integer.parseInt throws NumberFormatException if PORT is not a plain decimal number,
        // which would end onCreate here.
        port = Integer.parseInt(StreamData.PORT); // 视频服务器端口
        
        // All four players target the same device. The address is the server address, then "*@*",
        // then the device id, so server "a" with device "b" gives "a*@*b".
        for (int i = 0; i < 4; i++) {
            mPlayerCore[i] = new PlayerCore(AcLive.this, StreamData.StreamParserType);
            mPlayerCore[i].InitParam(serverAddress+"*@*"+currentNode.deviceId, port, StreamData.UserName, StreamData.Password, 1);
            mPlayerCore[i].OpenAudioEx(); // 打开音频
            mPlayerCore[i].SetPPtMode(true); // 设置对讲模式
            // -1 marks a player with no channel assigned. Play() ignores such a player and swipes
            // skip over it.
            mPlayerCore[i].CurrentChanel=-1;
            mPlayerCore[i].SetAlbumPath(imageDir);
            mPlayerCore[i].SetVideoPath(videoDir);
        }
        handler = new MyHandler();
        
        InitCloudPanel();
        // Channel 0 starts in view 0, and the two lines after it mark button 0 as pressed with
        // status 0, so the first click on it stops playback.
        mPlayerCore[0].Play(0, mImageView[0]);
        
        btnChannel[0].setBackgroundResource(R.drawable.control_btn_p);
        controlStatus[0] = 0;
    }
    
    protected void onResume() {
        
        // A new polling thread starts on every resume and replaces the last one. Its loop ends
        // when onPause clears isShowInfo or a newer thread replaces it.
        isShowInfo = true;
        showInfoThread = new ShowStateInfoThread();
        showInfoThread.start();
        // The lock exists only when onCreate created it, so the null check protects an early
        // resume.
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        
        super.onResume();
    }
    
    // 初始化界面
    public void InitView() {
        
        // Each row layout holds two video frames, and single-view mode hides the row that does not
        // contain the chosen view.
        LinearLayout_Group[0] = (LinearLayout) findViewById(R.id.LinearLayout_Group0);
        LinearLayout_Group[1] = (LinearLayout) findViewById(R.id.LinearLayout_Group1);
        
        gd = new GestureDetector(new OnGesture());
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // With no current node the title stays empty and route stays null, so Favorite relies on a
        // node being present.
        if (currentNode != null) {
            tvTitle.setText(currentNode.deviceAlias);
            route = currentNode.getRoute();
        }
        tvState = (TextView) findViewById(R.id.tvState);
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        
        btnFull = (ImageButton) findViewById(R.id.btnFull);
        OnCloudClick onCloudClick = new OnCloudClick();
        OnChannelClick onChannelClick = new OnChannelClick();
        // One listener instance serves every control button and dispatches by view id, so any new
        // button needs a case in OnControlClick.
        OnControlClick onCtontrolClick = new OnControlClick();
        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(onCtontrolClick);
        btnTalk = (ImageButton) findViewById(R.id.btnTalk);
        btnTalk.setOnClickListener(onCtontrolClick);
        btnStop = (ImageButton) findViewById(R.id.btnStop);
        btnStop.setOnClickListener(onCtontrolClick);
        btnSnap = (ImageButton) findViewById(R.id.btnSnap);
        btnSnap.setOnClickListener(onCtontrolClick);
        btnRecord = (ImageButton) findViewById(R.id.btnRecord);
        btnRecord.setOnClickListener(onCtontrolClick);
        btnReboot = (ImageButton) findViewById(R.id.btnReboot);
        btnReboot.setOnClickListener(onCtontrolClick);
        btnHelp = (ImageButton) findViewById(R.id.btnHelp);
        btnHelp.setOnClickListener(onCtontrolClick);
        btnFull = (ImageButton) findViewById(R.id.btnFull);
        btnFull.setOnClickListener(onCtontrolClick);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new OnBackClick());
        // The save button adds the current device to the local favourites through Favorite.
        findViewById(R.id.btnSave).setOnClickListener(onCtontrolClick); // 收藏
        
        rlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
        rlCloudPanel = (RelativeLayout) findViewById(R.id.rlCloudPanel);
        llControlPanel = (LinearLayout) findViewById(R.id.llControlPanel);
        rlState = (RelativeLayout) findViewById(R.id.rlState);
        indicatorView = (ViewGroup) findViewById(R.id.viewpager_indicator);
        viewPager = (ViewPager) findViewById(R.id.guidePages);
        // 视图集
        LayoutInflater inflater = getLayoutInflater();
        views = new ArrayList<View>();
        View settingView = inflater.inflate(R.layout.setting_br, null);
        View ptzView = inflater.inflate(R.layout.ptz_br, null);
        
        // Wires each of the four video slots. Every touch listener is a separate OnTouch, and it
        // maps the view id back to the slot index.
        for (int i = 0; i < 4; i++) {
            mImageView[i] = (ImageView) findViewById(imgId[i]);
            mImageView[i].setOnTouchListener(new OnTouch());
            ImageLinearLayout[i]=(FrameLayout) findViewById(layoutId[i]);
            tvRec[i] = (TextView) findViewById(recId[i]);
        }
        
        // Enables channels below the node's channel count. With maxChannel 4, buttons 0..3 get
        // status 1 and buttons 4..7 are made unclickable, greyed, and keep status -1. Without a
        // node, all eight become idle.
        for (int i = 0; i < 8; i++) {
            btnChannel[i] = (Button) settingView.findViewById(channelId[i]);
            btnChannel[i].setOnClickListener(onChannelClick);
            if (currentNode != null) {
                if (currentNode.maxChannel <= i) {
                    btnChannel[i].setClickable(false);
                    btnChannel[i].setBackgroundResource(R.drawable.control_btn0);
                }
                else {
                    controlStatus[i] = 1;
                }
            }
            else {
                controlStatus[i] = 1;
            }
        }
        
        btnUp = (ImageButton) ptzView.findViewById(R.id.btnUp);
        // PTZ buttons use touch listeners rather than click listeners, so both press and release
        // reach ExcuteCommand.
        btnUp.setOnTouchListener(onCloudClick); // 绑定事件到瞬间状态命令
        btnDown = (ImageButton) ptzView.findViewById(R.id.btnDown);
        btnDown.setOnTouchListener(onCloudClick); // 绑定事件到瞬间状态命令
        btnLeft = (ImageButton) ptzView.findViewById(R.id.btnLeft);
        btnLeft.setOnTouchListener(onCloudClick); // 绑定事件到瞬间状态命令
        btnRight = (ImageButton) ptzView.findViewById(R.id.btnRight);
        btnRight.setOnTouchListener(onCloudClick); // 绑定事件到瞬间状态命令
        
        btnZoomIn = (ImageButton) ptzView.findViewById(R.id.btnZoomIn);
        btnZoomIn.setOnTouchListener(onCloudClick); // 绑定事件到瞬间状态命令
        btnZoomOut = (ImageButton) ptzView.findViewById(R.id.btnZoomOut);
        btnZoomOut.setOnTouchListener(onCloudClick); // 绑定事件到瞬间状态命令
        btnNear = (ImageButton) ptzView.findViewById(R.id.btnNear);
        btnNear.setOnTouchListener(onCloudClick); // 绑定事件到瞬间状态命令
        btnFar = (ImageButton) ptzView.findViewById(R.id.btnFar);
        btnFar.setOnTouchListener(onCloudClick); // 绑定事件到瞬间状态命令
        
        btnCircleAdd = (ImageButton) ptzView.findViewById(R.id.btnCircleAdd);
        btnCircleAdd.setOnTouchListener(onCloudClick); // 绑定事件到瞬间状态命令
        btnCircleReduce = (ImageButton) ptzView.findViewById(R.id.btnCircleReduce);
        btnCircleReduce.setOnTouchListener(onCloudClick); // 绑定事件到瞬间状态命令
        
        // Page order fixes the indicator positions: page 0 holds the channel buttons and page 1
        // holds the PTZ buttons.
        views.add(settingView);
        views.add(ptzView);
        
        // 指引页面数据设置
        imageViews = new ImageView[views.size()]; // 将点点加入到ViewGroup中
        
        for (int i = 0; i < views.size(); i++) {
            imageView = new ImageView(AcLive.this);
            // Each dot is 20 by 20 pixels with 25 pixels of padding on each side. The first dot
            // starts focused to match page 0.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            imageView.setPadding(25, 0, 25, 0);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
            }
            else {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator);
            }
            indicatorView.addView(imageViews[i]);
        }
        // 设置监听，主要是设置点点的背景
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        // 设置适配器
        viewPager.setAdapter(new GuidePageAdapter(views));
    }
    
    /**
     * 
     * 启动云台线程
     * 
     */
    class ColudThread extends Thread {
        
        /**
         * The PTZ command byte that each pulse of the loop sends.
         */
        private byte cmd; // 命令
        
        public ColudThread(byte cmd) {
            this.cmd = cmd;
        }
        
        @Override
        public void run() {
            
            // Each round sends the command, waits 200 ms, then sends MD_STOP, so the camera moves
            // in 200 ms bursts. The loop re-reads currentPlay every round, so selecting another
            // view redirects the pulses to it.
            while (!isStopCloudCommand && mPlayerCore[currentPlay].GetPlayerState() == 1) {
                mPlayerCore[currentPlay].SetPtzEx(cmd, 5);
                System.out.println("发送云台命令：" + cmd);
                try {
                    Thread.sleep(200); // 200毫秒
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mPlayerCore[currentPlay].SetPtzEx(MD_STOP, 5); // 自动停止
            }
            System.out.println("停止命令");
            
        }
    }
    
    /**
     * 
     * 发送PTZ命令
     * 
     * @param btn
     *            按钮
     * @param bg0
     *            松开时的背景
     * @param bg1
     *            按下时的背景
     * @param action
     *            命令动作
     * @param command
     *            命令
     */
    private void ExcuteCommand(ImageButton btn, int bg0, int bg1, int action, byte command) {
        // Only press and release act. Press sends the command, release (or a cancelled touch)
        // sends MD_STOP, both with the same value 5. Move events change nothing.
        if (action == MotionEvent.ACTION_DOWN) {
            btn.setBackgroundResource(bg1);
            // The pressed drawable stays until release or cancel restores bg0, so it shows that a
            // command is active.
            mPlayerCore[currentPlay].SetPtzEx(command, 5);
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            btn.setBackgroundResource(bg0);
            mPlayerCore[currentPlay].SetPtzEx(MD_STOP, 5); // 自动停止
        }
    }
    
    /**
     * Acts only when the selected player is not already playing (state 1) and has a channel. It
     * then replays that channel from states 2, 0, 3 or -10, which GetDescription shows as stop,
     * ready, connect fail and no data. States such as 4 or 5 (connecting) do nothing.
     */
    public void Play() {
        if (mPlayerCore[currentPlay].GetPlayerState() != 1) { // 正在播放时不做点击操作
            if (mPlayerCore[currentPlay].CurrentChanel != -1) { // 如果有要播放的通道
                
                if (mPlayerCore[currentPlay].GetPlayerState() == 2
                || mPlayerCore[currentPlay].GetPlayerState() == 0
                || mPlayerCore[currentPlay].GetPlayerState() == 3
                || mPlayerCore[currentPlay].GetPlayerState() == -10) {
                    mPlayerCore[currentPlay].Play(mPlayerCore[currentPlay].CurrentChanel, mImageView[currentPlay]);
                    System.out.println("-------------播放-----------------");
                }
            }
        }
    }
    
    /**
     * A player already in state 2 is left alone. Otherwise the save-location toast appears only if
     * the player reports that it is recording, and then the player is stopped.
     */
    public void Stop() {
        if(mPlayerCore[currentPlay].GetPlayerState()==2)
        {
            System.out.println("如果状态已经是停止，则不执行");
            return;
        }
        if (mPlayerCore[currentPlay].GetIsSnapVideo()) { // 如果正在录制
            Toast.makeText(AcLive.this, getString(R.string.video_save_in) + videoDir, Toast.LENGTH_SHORT).show();
            System.out.println("---------停止录制----------");
        }
        mPlayerCore[currentPlay].Stop(); // 执行停止
        System.out.println("-------------停止-----------------");
    }
    
    /**
     * Replays the player's current channel in its own view and shows the reconnecting text.
     * MyHandler calls this for any of the four players in a failed state.
     */
    public void Reconnect(int i) {
        if (mPlayerCore[i] != null) {
            Log.e("ReConnect", "正在重新连接");
            mPlayerCore[i].Play(mPlayerCore[i].CurrentChanel, mImageView[i]); // 重新播放当前通道
            tvState.setText(R.string.reconnect);
        }
    }
    
    public void Help() {
        // Clearing the flag makes the next onPause skip stopping the players, so playback survives
        // the help screen opening on top.
        m_bStopRequirement = false;
        Intent intent = new Intent(AcLive.this, AcLiveHelp.class);
        startActivity(intent);
    }
    
    /**
     * The favourites store is named from the server address, user name and password, so each
     * account keeps its own list. Entries with the same route key overwrite each other.
     */
    public void Favorite() {
        String xmlName = Utility.ToFileName(StreamData.ServerAddress, StreamData.UserName, StreamData.Password);
        // The key uses the same "###" to "/" conversion. The value is
        // "deviceId@route@supportsPtz". route is the watched node's, set in InitView.
        String key = route.replace("###", "/");
        String value = currentNode.getDeviceId() + "@" + route + "@" + currentNode.IsSupportPtz();
        Utility.WriteLocal(this, xmlName, key, value);
        Toast.makeText(this, R.string.add_favorite, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 录制控制
     */
    public void RecordControl() {
        
        // The SD card check runs first, so with no card neither stopping nor starting a recording
        // is attempted.
        if (!Utility.isSDCardAvaible()) {
            Toast.makeText(AcLive.this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
        }
        else if (mPlayerCore[currentPlay].GetIsSnapVideo()) { // 如果正在录制
            StopRecord(true);
        }
        else {
            StartRecord();
        }
    }
    
    /**
     * 启动录制
     */
    public void StartRecord() {
        // Refuses when the selected slot is empty, not playing, or already recording, and shows
        // the same "only while playing" hint in each case.
        if (mPlayerCore[currentPlay] == null || mPlayerCore[currentPlay].GetPlayerState() != 1
        || mPlayerCore[currentPlay].GetIsSnapVideo()) { // 如果当前状态不是播放状态
            Toast.makeText(AcLive.this, R.string.only_play_record, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // The video directory must exist or be creatable before a recording starts.
        if (!LocalFile.CreateDirectory(videoDir)) {
            Toast.makeText(AcLive.this, R.string.record_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Channels are 0-based in the player and 1-based in file names, so CurrentChanel 2 gives
        // currentC 3 and the prefix "alias_CH03_".
        int currentC = mPlayerCore[currentPlay].CurrentChanel + 1;
        String FilenamePrefix;
        if (currentC < 9) {
            FilenamePrefix = currentNode.getDeviceAlias() + "_CH0" + (currentC) + "_";
        }
        else {
            FilenamePrefix = currentNode.getDeviceAlias() + "_ CH" + (currentC) + "_";
        }
        // The label is shown at once, and MyHandler keeps it in line with GetIsSnapVideo on every
        // later message.
        mPlayerCore[currentPlay].SetSnapVideo(true, FilenamePrefix);
        tvRec[currentPlay].setVisibility(View.VISIBLE);
        Toast.makeText(AcLive.this, R.string.start_record, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 停止录像
     * 
     * @param isReminde
     *            是否提醒
     */
    public void StopRecord(boolean isReminde) {
        // Does nothing when the slot is empty or not recording, so it is safe to call without
        // checking first. isReminde only controls the save-location toast.
        if (mPlayerCore[currentPlay] == null) {
            return;
        }
        if (!mPlayerCore[currentPlay].GetIsSnapVideo()) {
            return;
        }
        mPlayerCore[currentPlay].SetSnapVideo(false);
        tvRec[currentPlay].setVisibility(View.INVISIBLE);
        if (isReminde) {
            Toast.makeText(AcLive.this, getString(R.string.video_save_in) + videoDir, Toast.LENGTH_SHORT).show();
        }
        System.out.println("---------停止录制----------");
    }
    
    /**
     * 重启设备
     */
    public void Reboot() {
        // Reboot needs the selected player to be playing. The request itself is sent only after
        // the user confirms the dialog.
        if(mPlayerCore[currentPlay] == null || mPlayerCore[currentPlay].GetPlayerState() != 1) { //如果当前状态不是播放状态不执行
            Toast.makeText(this, R.string.reboot_tips1, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(AcLive.this).setTitle(getString(R.string.reboot))
                .setMessage(getString(R.string.reboot_tips)).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                Toast.makeText(AcLive.this, R.string.sendM, Toast.LENGTH_SHORT).show();
                // RebootDevice runs inside the dialog callback on the UI thread. A result above 0
                // counts as success, and any other value is logged with the failure.
                int ret = mPlayerCore[currentPlay].RebootDevice();
                if (ret > 0) {
                    Toast.makeText(AcLive.this, R.string.rebootSuccess, Toast.LENGTH_SHORT).show();
                    Log.w("reboot device sucess.....", "reboot device sucess.....");
                }
                else {
                    Toast.makeText(AcLive.this, R.string.rebootFail, Toast.LENGTH_SHORT).show();
                    Log.w("reboot device fail.....", "reboot device fail....." + ret);
                    
                }
            }
        }).setNegativeButton(R.string.negative, null).show();
        
    }
    
    public void Snap() {
        // The checks run in order, SD card, then playing state, then the image directory, and the
        // first one that fails shows its own toast and returns.
        if (!Utility.isSDCardAvaible()) {
            Toast.makeText(AcLive.this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mPlayerCore[currentPlay]==null || mPlayerCore[currentPlay].GetPlayerState() != 1) { // 如果当前状态不是播放状态
            Toast.makeText(AcLive.this, R.string.only_play_snap, Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (!LocalFile.CreateDirectory(imageDir)) {
            Toast.makeText(AcLive.this, R.string.snap_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 生成文件名
        int currentC = mPlayerCore[currentPlay].CurrentChanel + 1;
        String FilenamePrefix;
        if (currentC < 9) {
            FilenamePrefix = currentNode.getDeviceAlias() + "_CH0" + (currentC) + "_";
        }
        else {
            FilenamePrefix = currentNode.getDeviceAlias() + "_CH" + (currentC) + "_";
        }
        // The snapshot is requested with the same 1-based channel prefix, and the toast shows the
        // directory straight away instead of waiting for a result.
        mPlayerCore[currentPlay].SetSnapPicture(true, FilenamePrefix);
        Toast.makeText(AcLive.this, getString(R.string.image_save_in) + imageDir, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 发送状态信息到界面
     */
    public void ShowStateInfo(String info, int state, int cmd) {
        // Packs the text into obj, the player state into arg1 and SHOW_STATE or SHOW_INFO into
        // what. The handler was created in onCreate, so the polling thread can call this and the
        // work still runs on the UI thread.
        Message msg = Message.obtain();
        msg.arg1 = state;
        msg.obj = info;
        msg.what = cmd;
        handler.sendMessage(msg);
    }
    
    public String GetDescription(int state) {
        // Codes not listed below fall back to the connect-fail text; for example 7 shows
        // connect_fail. Codes 4 and 5 both show connecting.
        String des = getString(R.string.connect_fail);
        switch (state) {
            case 0:
                des = getString(R.string.ready);
                break;
            case 1:
                des = getString(R.string.playing);
                break;
            case 2:
                des = getString(R.string.stop);
                break;
            case 6:
                des = getString(R.string.pause);
                break;
            case 4:
                des = getString(R.string.connecting);
                break;
            case 3:
                des = getString(R.string.connect_fail);
                break;
            case -7:
                des = getString(R.string.unknown_error);
                break;
            case -9:
                des = getString(R.string.net_error);
                break;
            case 5:
                des = getString(R.string.connecting);
                break;
            case -10:
                des = getString(R.string.no_data);
                break;
            case -13:
                des = getString(R.string.max_channel);
                break;
            case -12:
                des = getString(R.string.unsupport_device);
                break;
            
            case -11:
                des = getString(R.string.exception_error);
                break;
        }
        
        return des;
    }
    
    /**
     * Toggled by btnFull, and isShowCloudPanel records the result.
     */
    public void CloudPanelCtontrol() {
        if (isShowCloudPanel) {
            HideCloudPanel();
        }
        else {
            ShowCloudPanel();
        }
    }
    
    public void HideCloudPanel() {
        rlCloudPanel.setVisibility(View.GONE);
        // Re-anchoring the control panel below the state bar moves it up into the space the PTZ
        // panel left. addRule replaces the earlier BELOW anchor.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) llControlPanel.getLayoutParams();
        p.addRule(RelativeLayout.BELOW, R.id.rlState);
        llControlPanel.setLayoutParams(p);
        btnFull.setBackgroundResource(R.drawable.live_show_selector);
        isShowCloudPanel = false;
    }
    
    public void ShowCloudPanel() {
        rlCloudPanel.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) llControlPanel.getLayoutParams();
        // Puts the control panel back under the PTZ panel, the reverse of HideCloudPanel.
        p.addRule(RelativeLayout.BELOW, R.id.rlCloudPanel);
        llControlPanel.setLayoutParams(p);
        btnFull.setBackgroundResource(R.drawable.live_hide_selector);
        isShowCloudPanel = true;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        
        super.onConfigurationChanged(newConfig);
        
        // Landscape hides all chrome and stretches each video to fill its view. Portrait restores
        // the chrome and re-centres the video.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            rlTitle.setVisibility(View.GONE);
            rlState.setVisibility(View.GONE);
            rlCloudPanel.setVisibility(View.GONE);
            llControlPanel.setVisibility(View.GONE);
            for (int i = 0; i < 4; i++) {
                mImageView[i].setScaleType(ImageView.ScaleType.FIT_XY);
            }
            
        }
        else { // 竖屏
            rlTitle.setVisibility(View.VISIBLE);
            rlState.setVisibility(View.VISIBLE);
            rlCloudPanel.setVisibility(View.VISIBLE);
            llControlPanel.setVisibility(View.VISIBLE);
            for (int i = 0; i < 4; i++) {
                mImageView[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            if (!isShowCloudPanel) {
                HideCloudPanel();
            }
        }
        
    }
    
    /**
     * 
     * 初始化云台面板
     * 
     */
    public void InitCloudPanel() {
        // Always opens with the PTZ panel shown and the toggle button visible.
        ShowCloudPanel(); // 显示云台
        btnFull.setVisibility(View.VISIBLE);
    }
    
    /**
     * 设置云台面板的可用性
     * 
     * @param enable
     *            是否可用
     */
    public void SetControlPanelEnable(boolean enable) {
        btnUp.setEnabled(enable);
        btnDown.setEnabled(enable);
        btnLeft.setEnabled(enable);
        btnRight.setEnabled(enable);
        btnZoomIn.setEnabled(enable);
        btnZoomOut.setEnabled(enable);
        btnNear.setEnabled(enable);
        btnFar.setEnabled(enable);
        btnCircleAdd.setEnabled(enable);
        btnCircleReduce.setEnabled(enable);
        
        // Disabling also swaps every button to its greyed drawable; enabling changes only the
        // enabled flag.
        if (!enable) {
            btnUp.setBackgroundResource(R.drawable.up3);
            btnDown.setBackgroundResource(R.drawable.down3);
            btnLeft.setBackgroundResource(R.drawable.left3);
            btnRight.setBackgroundResource(R.drawable.right3);
            btnZoomIn.setBackgroundResource(R.drawable.zoom_in3);
            btnZoomOut.setBackgroundResource(R.drawable.zoom_out3);
            btnNear.setBackgroundResource(R.drawable.near3);
            btnFar.setBackgroundResource(R.drawable.far3);
            btnCircleAdd.setBackgroundResource(R.drawable.circle_add3);
            btnCircleReduce.setBackgroundResource(R.drawable.circle_reduce3);
        }
    }
    
    /**
     * Highlights view n, black in single-view mode and framed in four-view mode, and leaves the
     * others with the plain frame. Only the selected player, if it is playing, has its audio
     * opened, and the other playing players are closed, so one view is heard at a time.
     */
    public void selectView(int n) {
        for (int i = 0; i < 4; i++) {
            if (i == n) {
                if (isOnePlayer) {
                    ImageLinearLayout[i].setBackgroundColor(Color.BLACK);
                }
                else {
                    ImageLinearLayout[i].setBackgroundResource(R.drawable.fourview_1);
                }
                if (mPlayerCore[i] != null) {
                    if (mPlayerCore[i].GetPlayerState() == 1) {
                        mPlayerCore[i].OpenAudioEx();
                    }
                }
            }
            else {
                ImageLinearLayout[i].setBackgroundResource(R.drawable.fourview_0);
                if (mPlayerCore[i] != null) {
                    if (mPlayerCore[i].GetPlayerState() == 1) {
                        mPlayerCore[i].CloseAudioEx();
                    }
                }
            }
        }
        
    }
    
    class MyHandler extends Handler {
        
        @Override
        public void dispatchMessage(Message msg) {
            // The default dispatch runs first, and then the handling below applies to every
            // message of either type.
            super.dispatchMessage(msg);
            
            if (msg.what == SHOW_STATE) { // 显示状态
                // The status text is set first. The client state is then read from
                // StreamData.playerclient, which is separate from the four players.
                tvState.setText(msg.obj.toString());
                int ret = StreamData.playerclient.GetPlayerState();
                Log.e("int","状态连接码："+msg.arg1+" Client 状态码: "+ret);
                // The client state 10 is treated as logged in. Otherwise one login attempt at a
                // time runs on a background thread; the players reconnect at a later poll.
                if(ret!=10)
                {
                    Utility.Relogin();
                }
                for (int i = 0; i < 4; i++) {
                    if (mPlayerCore[i] != null) {
                        int state=mPlayerCore[i].GetPlayerState();
                        // Each of the four players, not only the selected one, is reconnected when
                        // it is in state 3, -10, -9 or -11 (connect fail, no data, net error,
                        // exception) and the client reports 10.
                        if ((state == 3 || state == -10 || state == -9 || state == -11)&&ret==10) {
                            System.out.println("需要重连,状态码是：" + GetDescription(msg.arg1));
                            Reconnect(i);
                        }
                    }
                    
                }
                
            }
            else if (msg.what == SHOW_INFO) { // 显示提示信息
                // States 6 and 2 (pause and stop) clear the hint text instead of showing one.
                if (msg.arg1 == 6 || msg.arg1 == 2) {
                    tvInfo.setText("");
                }
                else {
                    tvInfo.setText(msg.obj.toString());
                }
                
            }
            
            // For any message, states 1, 5, 0 and 4 (playing, connecting, ready, connecting) allow
            // sensor rotation. Every other state forces portrait.
            if (msg.arg1 == 1 || msg.arg1 == 5 || msg.arg1 == 0 || msg.arg1 == 4) {
                AcLive.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            else {
                AcLive.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            
            for (int i = 0; i < 4; i++) {
                if (mPlayerCore[i] != null) {
                    // Locks the same player object that the polling thread locks, and the record
                    // button's drawable follows only the selected slot.
                    synchronized (mPlayerCore[i]) {
                        if (mPlayerCore[i].GetIsSnapVideo()) {
                            if (i == currentPlay) {
                                btnRecord.setBackgroundResource(R.drawable.live_record_1);
                            }
                            tvRec[i].setVisibility(View.VISIBLE);
                        }
                        else {
                            if (i == currentPlay) {
                                btnRecord.setBackgroundResource(R.drawable.live_record_0);
                            }
                            tvRec[i].setVisibility(View.INVISIBLE);
                        }
                    }
                }
                else {
                    if (i == currentPlay) {
                        btnRecord.setBackgroundResource(R.drawable.live_record_0);
                    }
                    tvRec[i].setVisibility(View.INVISIBLE);
                }
            }
            
        }
    }
    
    /**
     * 指引页面改监听器
     * 
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        
        @Override
        public void onPageScrollStateChanged(int arg0) {
            
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            
        }
        
        @Override
        public void onPageSelected(int arg0) {
            // Focuses the dot at the selected page and resets every other dot. With two pages,
            // selecting page 1 leaves dot 1 focused and dot 0 plain.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[arg0].setBackgroundResource(R.drawable.page_indicator_focused);
                if (arg0 != i) {
                    imageViews[i].setBackgroundResource(R.drawable.page_indicator);
                }
            }
            
        }
        
    }
    
    /**
     * Views 0 and 1 live in group 0 and views 2 and 3 in group 1. For example, location 3 shows
     * group 1 and only frame 3 inside it.
     */
    public void showOnePlayer(int location) {
        if (location < 2) {
            LinearLayout_Group[0].setVisibility(View.VISIBLE);
            LinearLayout_Group[1].setVisibility(View.GONE);
        }
        else {
            LinearLayout_Group[0].setVisibility(View.GONE);
            LinearLayout_Group[1].setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < 4; i++) { // 设置全屏
            if (i != location) {
                ImageLinearLayout[i].setVisibility(View.GONE);
                
            }
            else {
                ImageLinearLayout[i].setVisibility(View.VISIBLE);
                
            }
        }
        
    }
    
    public void fourToOne(int n) {
        Log.i("click", "click~~~16~~!!!!!!!4 to 1");
        isOnePlayer = true;
        // n / 2 gives the row: 0 or 1 gives row 0, and 2 or 3 gives row 1. Frame n is not set
        // visible here, so it stays as four-view mode left it.
        if (n / 2 == 0) {
            LinearLayout_Group[0].setVisibility(View.VISIBLE);
            LinearLayout_Group[1].setVisibility(View.GONE);
        }
        else if (n / 2 == 1) {
            LinearLayout_Group[0].setVisibility(View.GONE);
            LinearLayout_Group[1].setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < 4; i++) { // 设置全屏
            if (i != n) {
                ImageLinearLayout[i].setVisibility(View.GONE);
            }
        }
    }
    
    public void oneToFour() {
        Log.i("click", "click~~~16~~!!!!!!!1 to 4");
        isOnePlayer = false;
        
        // Both rows and all four frames are made visible again, which undoes either fourToOne or
        // showOnePlayer.
        LinearLayout_Group[0].setVisibility(View.VISIBLE);
        LinearLayout_Group[1].setVisibility(View.VISIBLE);
        for (int i = 0; i < 4; i++) { // 恢复四画面
            ImageLinearLayout[i].setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Returns false only for a completed double tap, which also toggles between one view and four.
     * A first tap on the already selected view stores its time and schedules a reset after 500 ms.
     * For example, taps at 0 ms and 300 ms give 300 < 500 and toggle. A tap on another view counts
     * nothing, because currentPlay changes only after this call.
     */
    public boolean isDoubleClick(int n) {
        if (count == 0 && currentPlay == n) {
            count++;
            fTime = System.currentTimeMillis();
            clickHandler.postDelayed(this, 500);
        }
        else if (count == 1 && currentPlay == n) {
            sTime = System.currentTimeMillis();
            
            if ((sTime - fTime) < 500) { // 双击事件
                if (isOnePlayer) {
                    oneToFour();
                }
                else {
                    fourToOne(currentPlay);
                }
                count = 0;
                Log.i("count", "click~~~~~~!!!count is " + count);
                return false;
            }
        }
        return true;
    }
    
    public class OnBackClick implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            
            Close();
        }
    }
    
    /**
     * Releasing the wake lock and clearing isShowInfo happen on every pause. The polling thread
     * exits after its current 500 ms sleep.
     */
    @Override
    protected void onPause() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        isShowInfo = false;
        
        if (m_bStopRequirement) {
            // Posts the "stop" status so the screen shows a stopped state while the players shut
            // down.
            String des = GetDescription(2);
            ShowStateInfo(des, 2, SHOW_STATE);
            btnTalk.setBackgroundResource(R.drawable.btn_talk);
            btnRecord.setBackgroundResource(R.drawable.live_record_0);
            // Every channel the device has goes back to idle, so the next click starts it again;
            // those past its count stay greyed.
            for (int i = 0; i < 8; i++) {
                if (i < currentNode.maxChannel) {
                    btnChannel[i].setBackgroundResource(R.drawable.control_btn);
                    controlStatus[i] = 1;
                }
            }
            for (int i = 0; i < 4; i++) {
                // Each player is stopped inside its own try, so a failure on one does not skip the
                // rest. Recording and talk are ended before audio is closed and the player is
                // stopped.
                try {
                    if (mPlayerCore[i] != null) {
                        if (mPlayerCore[i].GetIsSnapVideo()) {
                            mPlayerCore[i].SetSnapVideo(false);
                            tvRec[i].setVisibility(View.INVISIBLE);
                        }
                        
                        if (mPlayerCore[i].GetIsPPT()) { // 正在对讲
                            
                            mPlayerCore[i].StopPPTAudio();
                        }
                        
                        mPlayerCore[i].CloseAudio(); // 关闭聲音
                        mPlayerCore[i].Stop();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            // Only the single pause that follows Help is skipped; the flag is set back for the
            // next one.
            m_bStopRequirement = true;
        }
        super.onPause();
        
    }
    
    @Override
    protected void onDestroy() {
        
        try {
            super.onDestroy();
            // The polling thread sees the cleared flag. The 200 ms sleep on the UI thread gives it
            // time to leave its loop before the selected slot is set to null under that player's
            // lock.
            isShowInfo = false;
            Thread.sleep(200);
            synchronized (mPlayerCore[currentPlay]) {
                mPlayerCore[currentPlay] = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    class ShowStateInfoThread extends Thread {
        
        @Override
        public void run() {
            // onPause clears the flag and onResume replaces this thread; either ends the loop
            // after the current sleep.
            while (isShowInfo && showInfoThread == this) {
                try {
                    // Sleeps before each read, so the first status appears about 500 ms after
                    // onResume.
                    Thread.sleep(500); // 500毫秒获取一次状态
                    
                    if (mPlayerCore[currentPlay] != null) {
                        // The null check is repeated after taking the lock, because onDestroy
                        // nulls the slot while holding the same lock.
                        synchronized (mPlayerCore[currentPlay]) {
                            if (mPlayerCore[currentPlay] == null) {
                                continue;
                            }
                            
                            // Only the selected player's state is polled. MyHandler then checks
                            // all four players for reconnects.
                            int state = mPlayerCore[currentPlay].GetPlayerState();
                            System.out.println("状态码：" + state);
                            String des = GetDescription(state);
                            ShowStateInfo(des, state, SHOW_STATE);
                        }
                    }
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
            }
        }
    }
    
    // ----------------------------------------------------------------------------------------------------------------
    public class OnTouch implements View.OnTouchListener {
        /**
         * Maps the touched view to its slot index. After every event it re-highlights currentPlay,
         * so a swipe or a tap immediately moves the frame and audio to the new selection.
         */
        public boolean onTouch(View v, MotionEvent event) {
            boolean isclick = false;
            switch (v.getId()) {
                case R.id.imageview: {
                    isclick = setMovingEvent(event, 0);
                }
                    break;
                case R.id.imageview1: {
                    isclick = setMovingEvent(event, 1);
                }
                    break;
                case R.id.imageview2: {
                    isclick = setMovingEvent(event, 2);
                }
                    break;
                case R.id.imageview3: {
                    isclick = setMovingEvent(event, 3);
                }
                    break;
            
            }
            selectView(currentPlay);
            // Returning false for a completed double tap stops this view from receiving the rest
            // of that gesture.
            return isclick;
        }
    }
    
    public boolean setMovingEvent(MotionEvent event, int n) {
        boolean isclick = true;
        
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: // 0,触屏事件
                
                // The double-tap check runs before currentPlay is updated, so it sees whether the
                // tapped view was already selected.
                isclick = isDoubleClick(n);
                currentPlay = n;
                point0.x = (int) event.getX();
                point0.y = (int) event.getY();
                Log.i("", "event.x0 =" + point0.x);
                
                break;
            case MotionEvent.ACTION_UP: // 手指离开
                
                point1.x = (int) event.getX();
                point1.y = (int) event.getY();
                Log.e("", "event.x1=" + point1.x);
                // Swipes only move between views in single-view mode. The horizontal travel must
                // exceed 250 pixels, and vertical movement is ignored.
                if (isOnePlayer) {
                    if (point1.x > point0.x && Math.abs(point1.x - point0.x) > 250) { // 从左往右滑动,切换到前一个画面
                        boolean isFound = false;
                        int oldSelect = currentPlay;
                        // Walks toward view 0, skipping players with no channel. From view 2 with
                        // view 1 unassigned and view 0 assigned, the result is view 0. If no
                        // earlier view has a channel, currentPlay returns to where it started.
                        while (!isFound) {
                            if (currentPlay > 0) {
                                currentPlay--;
                                if (mPlayerCore[currentPlay].CurrentChanel != -1) {
                                    isFound = true;
                                    break;
                                }
                            }
                            else {
                                currentPlay = oldSelect;
                                break;
                            }
                        }
                        showOnePlayer(currentPlay);// 开启全屏
                        // Resetting the tap count keeps the touch-down that started a swipe from
                        // counting as half of a double tap.
                        count = 0;
                        Log.e("", "event.~~~~~to left" + currentPlay);
                    }
                    else if (point1.x < point0.x && Math.abs(point1.x - point0.x) > 250)// 从右往左滑动,切换到后一个画面
                    {
                        boolean isFound = false;
                        int oldSelect = currentPlay;
                        // Mirrors the left search toward view 3, and again keeps the original view
                        // if no later one has a channel.
                        while (!isFound) {
                            if (currentPlay < 3) {
                                currentPlay++;
                                if (mPlayerCore[currentPlay].CurrentChanel != -1) {
                                    isFound = true;
                                    break;
                                }
                            }
                            else {
                                currentPlay = oldSelect;
                                break;
                            }
                        }
                        showOnePlayer(currentPlay);
                        count = 0;
                        Log.e("", "event.~~~~~to right" + currentPlay);
                    }
                }
                
                break;
            case MotionEvent.ACTION_POINTER_UP: // 多点触控时一个手指离开
                Log.e("", "event.~~~~~to up" + currentPlay);
                break;
        }
        return isclick;
    }
    
    /**
     * 
     * 手势事件
     * 
     */
    public class OnGesture implements GestureDetector.OnGestureListener {
        
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            
            return false;
            
        }
        
        @Override
        public void onLongPress(MotionEvent e) {
        }
        
        public void PlayeInNewView(PlayNode item) {
            
            // Stops the selected player, then Play() restarts its current channel, because Play
            // acts only when the player is not in state 1. The item is used only for logging.
            Stop();
            
            System.out.println("新的播放地址：" + item.getDeviceId());
            Play();
            
        }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            
            return false;
        }
        
        @Override
        public void onShowPress(MotionEvent e) {
        }
        
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
        
        class OnAnimation implements Animation.AnimationListener {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // After the animation, the selected view is blanked, the title and route are
                // refreshed from currentNode, the selected player is stopped and replayed, and the
                // PTZ panel is shown. Any exception is caught and printed.
                try {
                    
                    mImageView[currentPlay].setImageDrawable(new ColorDrawable(Color.BLACK));
                    
                    tvTitle.setText(currentNode.node.DeviceAlias);
                    route = currentNode.getRoute();
                    
                    PlayeInNewView(currentNode);
                    
                    InitCloudPanel();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        }
    }
    
    public String getCurrentImageDir(String sub) {
        // Maps a "###"-separated path onto the user image directory, so "a###b" gives UserImageDir
        // + "a/b/".
        String s = Config.UserImageDir + sub.replace("###", "/") + "/";
        System.out.println("图片地址：" + s);
        return s;
    }
    
    public String getCurrentVideoDir(String sub) {
        // Same mapping for videos: "a###b" gives UserVideoDir + "a/b/".
        String s = Config.UserVideoDir + sub.replace("###", "/") + "/";
        System.out.println("录像地址：" + s);
        return s;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back is consumed here after Close, so the default back handling does not finish the
        // activity a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Close();
            handled = true;
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
        
    }
    
    public void Close() {
        // Players are closed and stopped on a separate thread so finish() is not delayed. The
        // per-player catch also covers a slot that is already null.
        Thread Threadplay = new Thread(new Runnable() {
            
            @Override
            public synchronized void run() {
                
                for (int i = 0; i < 4; i++) {
                    
                    try {
                        mPlayerCore[i].CloseAudio(); // 关闭聲音
                        mPlayerCore[i].Stop(); // 执行停止操作
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                }
                
            }
        });
        
        Threadplay.start();
        finish();// 关闭activity
    }
    
    public void openOptionsDialog(String title, String MessageTip) {
        // The OK button has an empty handler, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(AcLive.this).setTitle(title).setMessage(MessageTip)
                .setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
    
    // 双击判定超时后重置计数
    public void run() {
        // Runs 500 ms after a first tap, so a second tap after that starts a new double-tap
        // attempt.
        count = 0;
    }
    
    public class OnChannelClick implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            // Button ids map to 0-based channels. After the toggle, the statuses of all eight
            // buttons are rebuilt from what the four players actually show.
            switch (v.getId()) {
                case R.id.channel_1:
                    InnerProcStatus(0);
                    break;
                
                case R.id.channel_5:
                    InnerProcStatus(4);
                    break;
                case R.id.channel_2:
                    InnerProcStatus(1);
                    break;
                case R.id.channel_6:
                    InnerProcStatus(5);
                    break;
                case R.id.channel_3:
                    InnerProcStatus(2);
                    break;
                
                case R.id.channel_7:
                    InnerProcStatus(6);
                    break;
                
                case R.id.channel_4:
                    InnerProcStatus(3);
                    break;
                
                case R.id.channel_8:
                    InnerProcStatus(7);
                    break;
            }
            boolean[] isPlay = new boolean[8];
            for (int i = 0; i < 4; i++) {
                Log.w("CurrentChanel", "CurrentChanel " + i + ":" + mPlayerCore[i].CurrentChanel);
                for (int j = 0; j < 8; j++) {
                    // A channel counts as playing when any player has it as CurrentChanel and is
                    // not in state 2. For example, player 0 on channel 0 in state 1 and player 1
                    // on channel 3 in state 2 mark only channel 0 as pressed.
                    if (mPlayerCore[i].CurrentChanel == j && mPlayerCore[i].GetPlayerState() != 2) {
                        isPlay[j] = true;
                        break;
                    }
                    
                }
            }
            for (int i = 0; i < 8; i++) {
                Log.w("isPlay", "isPlay " + i + " is:" + isPlay[i]);
                // Channels at or above maxChannel are greyed and made unclickable again, and their
                // status is left as it is.
                if (i >= currentNode.maxChannel) {
                    btnChannel[i].setClickable(false);
                    btnChannel[i].setBackgroundResource(R.drawable.control_btn0);
                }
                else {
                    btnChannel[i].setBackgroundResource(isPlay[i] ? R.drawable.control_btn_p : R.drawable.control_btn);
                    controlStatus[i] = isPlay[i] ? 0 : 1;
                }
            }
            
        }
        
        private void InnerProcStatus(int iChannelIdx) {
            // Status 1 plays the channel in the selected view, replacing what that view showed.
            // Status 0 stops every player showing that channel. Status -1 does nothing.
            if (controlStatus[iChannelIdx] == 1) {
                mPlayerCore[currentPlay].Play(iChannelIdx, mImageView[currentPlay]);
                controlStatus[iChannelIdx] = 0;
            }
            else if (controlStatus[iChannelIdx] == 0) {
                for (int i = 0; i < 4; i++) {
                    if (mPlayerCore[i].CurrentChanel == iChannelIdx) {
                        mPlayerCore[i].Stop();
                    }
                }
                controlStatus[iChannelIdx] = 1;
            }
        }
    }
    
    public class OnCloudClick implements View.OnTouchListener {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The raw action is compared with ACTION_DOWN, ACTION_UP and ACTION_CANCEL in
            // ExcuteCommand, and any other action changes nothing.
            int action = event.getAction();
            try {
                switch (v.getId()) {
                    case R.id.btnUp:
                        ExcuteCommand(btnUp, R.drawable.up0, R.drawable.up1, action, MD_UP);
                        break;
                    case R.id.btnDown:
                        ExcuteCommand(btnDown, R.drawable.down0, R.drawable.down1, action, MD_DOWN);
                        break;
                    case R.id.btnLeft:
                        ExcuteCommand(btnLeft, R.drawable.left0, R.drawable.left1, action, MD_LEFT);
                        break;
                    case R.id.btnRight:
                        ExcuteCommand(btnRight, R.drawable.right0, R.drawable.right1, action, MD_RIGHT);
                        break;
                    
                    case R.id.btnZoomIn:
                        ExcuteCommand(btnZoomIn, R.drawable.zoom_in0, R.drawable.zoom_in1, action, ACTION_ZOOMADD);
                        break;
                    case R.id.btnZoomOut:
                        ExcuteCommand(btnZoomOut, R.drawable.zoom_out0, R.drawable.zoom_out1, action, ACTION_ZOOMReduce);
                        break;
                    case R.id.btnNear:
                        ExcuteCommand(btnNear, R.drawable.near0, R.drawable.near1, action, ACTION_FOCUSADD);
                        break;
                    case R.id.btnFar:
                        ExcuteCommand(btnFar, R.drawable.far0, R.drawable.far1, action, ACTION_FOCUSReduce);
                        break;
                    
                    case R.id.btnCircleAdd:
                        ExcuteCommand(btnCircleAdd, R.drawable.circle_add0, R.drawable.circle_add1, action, ACTION_Circle_Add);
                        break;
                    case R.id.btnCircleReduce:
                        ExcuteCommand(btnCircleReduce, R.drawable.circle_reduce0, R.drawable.circle_reduce1, action, ACTION_Circle_Reduce);
                        break;
                }
            }
            catch (Exception e) {
                
            }
            // Always returns true, so the button keeps receiving the gesture up to its release.
            // Any exception from the player is swallowed.
            return true;
        }
    }
    
    public class OnControlClick implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnFull:
                    CloudPanelCtontrol();
                    break;
                case R.id.btnPlay:
                    Play();
                    break;
                case R.id.btnStop:
                    Stop();
                    break;
                case R.id.btnSnap:
                    Snap();
                    break;
                case R.id.btnRecord:
                    RecordControl();
                    break;
                case R.id.btnTalk:
                    // Talk toggles only while the selected player is playing. GetIsPPT decides
                    // whether this press starts or stops talk, and the button drawable follows
                    // that choice.
                    if (mPlayerCore[currentPlay].GetPlayerState() == 1)
                    {
                        if (mPlayerCore[currentPlay].GetIsPPT() == false)
                        {
                            Log.i("talk", "对讲按下");
                            mPlayerCore[currentPlay].StartPPTAudio(); //开始对讲
                            
                            btnTalk.setBackgroundResource(R.drawable.btn_talk_p);
                        }
                        else {
                            Log.i("talk", "对讲弹起");
                            mPlayerCore[currentPlay].StopPPTAudio();
                            btnTalk.setBackgroundResource(R.drawable.btn_talk);
                        }
                    }
                    
                    break;
                case R.id.btnHelp:
                    Help();
                    break;
                case R.id.btnSave:
                    Favorite();
                    break;
                case R.id.btnReboot:
                    // Gated on the selected view, the one Reboot() sends to.
                    if (mPlayerCore[currentPlay].GetPlayerState() == 1) {
                        Reboot();
                    }else{
                        // Shown when the selected view is not playing, which points the user to
                        // select a playing device first.
                        Toast.makeText(AcLive.this, R.string.selectPlayDevice, Toast.LENGTH_SHORT).show();
                    }
                    
                    break;
            }
        }
    }
}
