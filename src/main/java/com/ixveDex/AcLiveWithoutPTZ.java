/*
 * Shows live video from one device in up to four views, each driven by its own PlayerCore, with
 * eight channel buttons that start or stop a channel in the selected view. onCreate builds the
 * four players from the server, device, user and save folders held in StreamData, CommonData and
 * Config, then plays channel 0 in view 0. currentPlay, set by touches on the views, picks the
 * player that the play, stop, snap, record, talk and reboot buttons act on. A background thread
 * started in onResume polls that player's state every 500 ms and posts it to MyHandler, which
 * updates the status text, the record marks and the allowed orientation, and replays failed
 * players once the shared client reports state 10. onPause stops every player unless Help()
 * cleared m_bStopRequirement just before opening its own screen.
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
 * Runnable is implemented so that clickHandler can post the activity itself; its run() closes the
 * double-tap window 500 ms after a first tap.
 */
public class AcLiveWithoutPTZ extends Activity implements Runnable {

    /**
     * Command bytes handed to PlayerCore.SetPtzEx. MD_STOP is sent after each movement, on release
     * in ExcuteCommand and after each 200 ms pulse in ColudThread.
     */
    public static final byte MD_STOP = 0;
    public static final byte MD_UP = 9;
    public static final byte MD_DOWN = 10;
    public static final byte MD_LEFT = 11;
    public static final byte MD_RIGHT = 12;

    /**
     * Further SetPtzEx command bytes, each bound to one button in OnCloudClick and sent while that
     * button is held.
     */
    public static final byte ACTION_ZOOMReduce = 5;
    public static final byte ACTION_ZOOMADD = 6;
    public static final byte ACTION_FOCUSADD = 7;
    public static final byte ACTION_FOCUSReduce = 8;
    public static final byte ACTION_Circle_Add = 13;
    public static final byte ACTION_Circle_Reduce = 14;

    /**
     * True when the next onPause must stop all players. Help() clears it so the help screen can
     * open over running video, and that onPause sets it back to true for later pauses.
     */
    private boolean m_bStopRequirement;
    private LinearLayout llControlPanel;
    /**
     * ColudThread keeps repeating its command while this stays false.
     */
    private boolean isStopCloudCommand = false;
    /**
     * Message.what codes for MyHandler: SHOW_STATE writes tvState and may trigger relogin or
     * reconnects, SHOW_INFO writes tvInfo.
     */
    private final int SHOW_STATE = 0;
    private final int SHOW_INFO = 1;
    private GestureDetector gd;
    private ViewPager viewPager;
    private ImageView imageView;
    /**
     * One indicator dot per page in views, recoloured by GuidePageChangeListener when the page
     * changes.
     */
    private ImageView[] imageViews;
    private ArrayList<View> views;
    /**
     * The four video surfaces; mPlayerCore[i] draws into mImageView[i], and index i also matches
     * imgId, layoutId, recId, tvRec and ImageLinearLayout.
     */
    public ImageView[] mImageView = new ImageView[4];
    public TextView tvRec[] = new TextView[4];
    private RelativeLayout rlTitle;
    private RelativeLayout rlCloudPanel;
    private RelativeLayout rlState;
    private TextView tvTitle;
    private TextView tvState;
    private TextView tvInfo;
    private ImageButton btnPlay;
    private ImageButton btnTalk;
    private ImageButton btnStop;
    private ImageButton btnReboot;
    private ImageButton btnRecord;
    private ImageButton btnSnap;
    private ImageButton btnHelp;
    private ImageButton btnUp;
    private ImageButton btnDown;
    private ImageButton btnLeft;
    private ImageButton btnRight;
    private ImageButton btnZoomIn;
    private ImageButton btnZoomOut;
    private ImageButton btnFull;
    private ImageButton btnNear;
    private ImageButton btnFar;
    private ImageButton btnCircleAdd;
    private ImageButton btnCircleReduce;
    private Button btnBack;
    /**
     * Resource ids read by index in InitView; the first three arrays run in parallel over the four
     * views and channelId lists the eight channel buttons in channel order.
     */
    public int imgId[] = {R.id.imageview, R.id.imageview1, R.id.imageview2, R.id.imageview3};
    public int layoutId[] = {R.id.LinearLayout_Image0, R.id.LinearLayout_Image1, R.id.LinearLayout_Image2, R.id.LinearLayout_Image3};
    public int recId[] = {R.id.tvrec0, R.id.tvrec1, R.id.tvrec2, R.id.tvrec3};
    public int channelId[] = {R.id.channel_1, R.id.channel_2, R.id.channel_3, R.id.channel_4, R.id.channel_5, R.id.channel_6, R.id.channel_7, R.id.channel_8};
    /**
     * Index 0..3 of the selected view. It is set on touch down in setMovingEvent and moved by
     * swipes in single-view mode; most actions go to mPlayerCore[currentPlay].
     */
    private int currentPlay = 0;
    /**
     * Frames around each view; LinearLayout_Group holds two rows, with views 0 and 1 in group 0
     * and views 2 and 3 in group 1, as showOnePlayer and fourToOne assume.
     */
    private FrameLayout ImageLinearLayout[] = new FrameLayout[4];
    private LinearLayout[] LinearLayout_Group = new LinearLayout[2];
    public AnimationDrawable rocketAnimation[] = new AnimationDrawable[4];
    /**
     * One player per view, built in onCreate. CurrentChanel -1 marks a player with no channel yet;
     * onDestroy nulls the selected slot, so the polling thread and MyHandler check for null.
     */
    public PlayerCore mPlayerCore[] = new PlayerCore[4];
    public int Player_Chanel[] = new int[4];
    public String[] Player_Title = new String[4];
    int CurrentSelectPlayer = 0;
    private PlayNode currentNode; //当前PlayNode节点
    /**
     * Path of the watched node from getRoute(); Favorite() builds its key and value from it, so it
     * must be set before that button is used.
     */
    private String route;
    /**
     * Written on the main thread and read by ShowStateInfoThread, hence volatile; false makes the
     * polling loop end after its current pass.
     */
    private volatile boolean isShowInfo = true;
    private volatile Thread showInfoThread; // 当前的状态线程
    /**
     * Remembers the panel state so CloudPanelCtontrol can toggle it and onConfigurationChanged can
     * hide it again after a rotation back to portrait.
     */
    private boolean isShowCloudPanel = true;
    private String serverAddress;
    private int port;
    private MyHandler handler;
    private String imageDir;
    private String videoDir;
    private String parent = null;
    private int index = 0;
    /**
     * True while a single view fills the screen. It enables swipe switching in setMovingEvent,
     * decides which way a double tap goes and gives the selected frame a black background in
     * selectView.
     */
    private boolean isOnePlayer = false;
    /**
     * Full wake lock built in onCreate, acquired in onResume and released in onPause, so the
     * screen stays on while the activity is in front.
     */
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    private int current = 0;
    /**
     * Taps counted in the current double-tap window, 0 or 1. It is cleared by run() 500 ms after a
     * first tap, by a completed double tap and by a swipe; fTime and sTime hold the two tap times
     * in milliseconds.
     */
    private int count = 0;
    private long fTime = 0;
    private long sTime = 0;
    /**
     * Created on the main thread with the activity, so the run() it posts also runs there.
     */
    public Handler clickHandler = new Handler();
    private Button btnChannel[] = new Button[8];
    /**
     * Touch-down and touch-up positions of the primary finger, compared in setMovingEvent to
     * detect horizontal swipes.
     */
    private Point point0 = new Point();
    private Point point1 = new Point();

    /**
     * Per channel button: 1 means idle so a tap plays it, 0 means playing so a tap stops it, and
     * -1 stays for channels at or past the device's maxChannel, whose buttons are unclickable.
     */
    private int controlStatus[] = {-1, -1, -1, -1, -1, -1, -1, -1};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts locked to portrait; MyHandler switches to sensor rotation once the selected
        // player is ready, connecting or playing.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.ac_livewithoutptz);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // Arms onPause to stop all players.
        m_bStopRequirement = true;
        CommonData.StopUpdateNodeList();

        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

        parent = getIntent().getStringExtra("parent");
        // index falls back to 0 when the extra is missing.
        index = getIntent().getIntExtra("index", 0);
        current = index;

        // InitView reads the title, route and channel count from currentNode, so it must be
        // assigned before InitView runs.
        this.currentNode = CommonData.currentNode;
        System.out.println("parent------>" + parent);
        InitView();

        // The device id is stored under "lastposition"/"name" only for nodes that report
        // coordinates.
        if (currentNode != null) {
            if (currentNode.HasLatLon()) {
                Utility.WriteLocal(this, "lastposition", "name", currentNode.deviceId);
            }
        }

        Config.InitUserDir(StreamData.ServerAddress, StreamData.UserName, "");
        // Players save snapshots and recordings into the per-user Config folders, which the
        // media lists read.
        imageDir = Config.UserImageDir;
        videoDir = Config.UserVideoDir;
        Log.w("Config", "Config.img:" + Config.UserImageDir);
        Log.w("Config", "Config.ved:" + Config.UserVideoDir);
        Log.w("Config", "StreamData.ServerAddress:" + StreamData.ServerAddress);
        serverAddress = StreamData.ServerAddress;
        // Integer.parseInt throws NumberFormatException if StreamData.PORT is not a decimal
        // number, and that would end onCreate.
        this.port = Integer.parseInt(StreamData.PORT);
        // All four players get the same address, built as server + "*@*" + deviceId, and the same
        // credentials. CurrentChanel -1 marks each as unbound, which Play() and the swipe code
        // test before using a player.
        for (int i = 0; i < 4; i++) {
            mPlayerCore[i] = new PlayerCore(this, StreamData.StreamParserType);
            mPlayerCore[i].InitParam(serverAddress + "*@*" + this.currentNode.deviceId, this.port, StreamData.UserName, StreamData.Password, 1);
            mPlayerCore[i].OpenAudioEx();
            mPlayerCore[i].SetPPtMode(true);
            mPlayerCore[i].CurrentChanel = -1;
            mPlayerCore[i].SetAlbumPath(imageDir);
            mPlayerCore[i].SetVideoPath(videoDir);
        }
        // The handler must exist before anything calls ShowStateInfo; it is created here, before
        // onResume starts the polling thread.
        handler = new MyHandler();
        // InitCloudPanel needs btnFull and the panels that InitView looked up.
        InitCloudPanel();

        // Channel 0 starts in view 0 and its button is marked playing with status 0, so the first
        // tap on it stops it.
        mPlayerCore[0].Play(0, mImageView[0]);
        btnChannel[0].setBackgroundResource(R.drawable.control_btn_p);
        controlStatus[0] = 0;
    }

    @Override
    protected void onResume() {
        // The flag is set before the thread starts, undoing the false left by the last onPause;
        // the new thread replaces the last one.
        isShowInfo = true;
        ShowStateInfoThread thread = new ShowStateInfoThread();
        showInfoThread = thread;
        thread.start();
        // Each acquire here is matched by the release in onPause.
        if (wakeLock != null) {
            wakeLock.acquire();
        }

        super.onResume();
    }

    /**
     * Binds the layout views, the buttons and their listeners. It runs inside onCreate after
     * currentNode is read, so the title, route and channel limits come from the node passed in
     * through CommonData.
     */
    public void InitView() {
        LinearLayout_Group[0] = (LinearLayout) findViewById(R.id.LinearLayout_Group0);
        LinearLayout_Group[1] = (LinearLayout) findViewById(R.id.LinearLayout_Group1);
        gd = new GestureDetector(new OnGesture());
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        if (currentNode != null) {
            tvTitle.setText(currentNode.deviceAlias);
            route = currentNode.getRoute();
        }
        tvState = (TextView) findViewById(R.id.tvState);
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        btnFull = (ImageButton) findViewById(R.id.btnFull);

        // One listener object serves every button of its kind; each dispatches on the clicked
        // view's id.
        OnCloudClick onCloudClick = new OnCloudClick();
        OnChannelClick onChannelClick = new OnChannelClick();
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
        findViewById(R.id.btnSave).setOnClickListener(onCtontrolClick);
        rlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
        rlCloudPanel = (RelativeLayout) findViewById(R.id.rlCloudPanel);
        llControlPanel = (LinearLayout) findViewById(R.id.llControlPanel);
        rlState = (RelativeLayout) findViewById(R.id.rlState);
        viewPager = (ViewPager) findViewById(R.id.guidePages);
        LayoutInflater inflater = getLayoutInflater();
        views = new ArrayList<View>();
        // The eight channel buttons live in this inflated page, which is the single page of the
        // pager, so they are looked up on settingView rather than on the activity.
        View settingView = inflater.inflate(R.layout.setting_br, null);

        for (int i = 0; i < 4; i++) {
            mImageView[i] = (ImageView) findViewById(imgId[i]);
            mImageView[i].setOnTouchListener(new OnTouch());
            ImageLinearLayout[i] = (FrameLayout) findViewById(layoutId[i]);
            tvRec[i] = (TextView) findViewById(recId[i]);
        }
        // Buttons for channels the device lacks are made unclickable and greyed and keep status
        // -1. Example: maxChannel 4 gives status 1 to channels 0 to 3 and leaves 4 to 7 disabled.
        // Without a node all eight count as available.
        for (int i = 0; i < 8; i++) {
            btnChannel[i] = (Button) settingView.findViewById(channelId[i]);
            btnChannel[i].setOnClickListener(onChannelClick);
            if (currentNode != null) {
                if (currentNode.maxChannel <= i) {
                    btnChannel[i].setClickable(false);
                    btnChannel[i].setBackgroundResource(R.drawable.control_btn0);
                } else {
                    controlStatus[i] = 1;
                }
            } else {
                controlStatus[i] = 1;
            }
        }
        views.add(settingView);
        imageViews = new ImageView[views.size()];
        //设置Bar
        for (int i = 0; i < views.size(); i++) {
            imageView = new ImageView(AcLiveWithoutPTZ.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            imageView.setPadding(25, 0, 25, 0);

            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator);
            }

        }
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        viewPager.setAdapter(new GuidePageAdapter(views));
    }

    /**
     * Drives a hold-to-move button: on ACTION_DOWN it shows the pressed image bg1 and sends
     * command to the selected player; on ACTION_UP it restores bg0 and sends MD_STOP. Other
     * actions, such as ACTION_MOVE, change nothing.
     */
    private void ExcuteCommand(ImageButton btn, int bg0, int bg1, int action, byte command) {
        if (action == MotionEvent.ACTION_DOWN) {
            btn.setBackgroundResource(bg1);
            mPlayerCore[this.currentPlay].SetPtzEx(command, 5);

        } else if (action == MotionEvent.ACTION_UP) {
            btn.setBackgroundResource(bg0);
            mPlayerCore[this.currentPlay].SetPtzEx(MD_STOP, 5);

        }
    }

    /**
     * Replays the selected player on its last channel. It does nothing when that player is already
     * in state 1, when it has no channel (-1), or when its state is anything other than 2, 0, 3 or
     * -10.
     */
    public void Play() {
        if (mPlayerCore[this.currentPlay].GetPlayerState() != 1) {
            if (mPlayerCore[this.currentPlay].CurrentChanel != -1
                    && (mPlayerCore[this.currentPlay].GetPlayerState() == 2 //停止
                    || mPlayerCore[this.currentPlay].GetPlayerState() == 0 //已准备好
                    || mPlayerCore[this.currentPlay].GetPlayerState() == 3 //连接失败
                    || mPlayerCore[this.currentPlay].GetPlayerState() == -10 //无数据
            )) {
                mPlayerCore[this.currentPlay].Play(mPlayerCore[this.currentPlay].CurrentChanel, mImageView[this.currentPlay]);
                System.out.println("-------------播放-----------------");
            }
        }
    }

    /**
     * Skips a player already in state 2. A running recording is announced with its folder before
     * the stop; the REC label is left for MyHandler, which hides it on the next poll once
     * GetIsSnapVideo reports false.
     */
    public void Stop() {
        if (mPlayerCore[this.currentPlay].GetPlayerState() == 2) {
            System.out.println("如果状态已经是停止，则不执行");
        } else {
            if (mPlayerCore[this.currentPlay].GetIsSnapVideo()) {
                Toast.makeText(AcLiveWithoutPTZ.this, getString(R.string.video_save_in) + videoDir, Toast.LENGTH_SHORT).show();
                System.out.println("---------停止录制----------");
            }
            mPlayerCore[this.currentPlay].Stop();
            System.out.println("-------------停止-----------------");
        }
    }

    /**
     * Replays player i on the channel it last had; MyHandler calls it for players in a failure
     * state. The reconnect text stays only until the next status message overwrites tvState.
     */
    public void Reconnect(int i) {
        if (mPlayerCore[i] != null) {
            Log.e("ReConnect", "正在重新连接");
            mPlayerCore[i].Play(mPlayerCore[i].CurrentChanel, mImageView[i]);
            tvState.setText(R.string.reconnect);
        }
    }

    public void Help() {
        // Clearing the flag makes the onPause caused by the help screen keep every player running.
        m_bStopRequirement = false;
        Intent intent = new Intent(this, AcLiveHelp.class);
        startActivity(intent);
    }

    /**
     * Needs route, the watched node's, set in InitView. The key is route with "###" turned into
     * "/", and the value is "deviceId@route@ptzFlag".
     */
    public void Favorite() {
        // The preference file name comes from server, user and password, so each account keeps its
        // own favourites. Example: route "Home###Cam1" and device id "X" store key "Home/Cam1"
        // with value "X@Home###Cam1@" followed by the IsSupportPtz() result.
        String xmlName = Utility.ToFileName(StreamData.ServerAddress, StreamData.UserName, StreamData.Password);
        String key = route.replace("###", "/");
        String value = currentNode.getDeviceId() + "@" + route + "@" + currentNode.IsSupportPtz();
        Utility.WriteLocal(this, xmlName, key, value);
        Toast.makeText(this, R.string.add_favorite, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toggles recording on the selected player, but only when the SD card check passes;
     * StopRecord(true) also shows where the file went.
     */
    public void RecordControl() {
        if (Utility.isSDCardAvaible()) {
            if (mPlayerCore[this.currentPlay].GetIsSnapVideo()) {
                StopRecord(true);
            } else {
                StartRecord();
            }
        } else {
            Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recording starts only while the selected player is playing (state 1) and not already
     * recording. The file prefix uses the 1-based channel: CurrentChanel 2 gives currentC = 3 and
     * "Alias_CH03_". Only values below 9 get the leading 0.
     */
    public void StartRecord() {
        if (mPlayerCore[this.currentPlay] != null && mPlayerCore[this.currentPlay].GetPlayerState() == 1 && !mPlayerCore[this.currentPlay].GetIsSnapVideo()) {
            // The video folder must exist or be created before recording starts; if
            // CreateDirectory returns false a failure toast is shown instead.
            if (LocalFile.CreateDirectory(videoDir)) {
                int currentC = mPlayerCore[this.currentPlay].CurrentChanel;
                currentC++;
                String FilenamePrefix;

                if (currentC < 9) {
                    FilenamePrefix = currentNode.getDeviceAlias() + "_CH0" + currentC + "_";
                } else {
                    FilenamePrefix = currentNode.getDeviceAlias() + "_ CH" + currentC + "_";
                }
                mPlayerCore[this.currentPlay].SetSnapVideo(true, FilenamePrefix);
                // The REC label is shown at once; from then on MyHandler keeps it in step with
                // GetIsSnapVideo.
                tvRec[this.currentPlay].setVisibility(View.VISIBLE);
                Toast.makeText(this, R.string.start_record, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.record_fail, Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, R.string.only_play_record, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ends recording on the selected player if one is running and hides its REC label; isReminde
     * decides whether the save folder is shown in a toast.
     */
    public void StopRecord(boolean isReminde) {
        if (mPlayerCore[this.currentPlay] != null && mPlayerCore[this.currentPlay].GetIsSnapVideo()) {
            mPlayerCore[this.currentPlay].SetSnapVideo(false);
            tvRec[this.currentPlay].setVisibility(View.INVISIBLE);
            if (isReminde)
                Toast.makeText(this, getString(R.string.video_save_in) + videoDir, Toast.LENGTH_SHORT).show();
            System.out.println("---------停止录制----------");
        }
    }

    /**
     * Offers the reboot only while the selected player is in state 1 and asks for confirmation
     * first. In the dialog, a RebootDevice result above 0 counts as success and 0 or below as
     * failure; the negative button just closes the dialog.
     */
    public void Reboot() {
        if (mPlayerCore[this.currentPlay] != null && mPlayerCore[this.currentPlay].GetPlayerState() == 1) {

            new AlertDialog.Builder(this).setTitle(getString(R.string.reboot))
                    .setMessage(getString(R.string.reboot_tips))
                    .setPositiveButton(R.string.positive,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(AcLiveWithoutPTZ.this, R.string.sendM, Toast.LENGTH_SHORT).show();
                                    int ret = mPlayerCore[currentPlay].RebootDevice();
                                    if (ret > 0) {
                                        Toast.makeText(AcLiveWithoutPTZ.this, R.string.rebootSuccess, Toast.LENGTH_SHORT).show();
                                        Log.w("reboot device sucess.....", "reboot device sucess.....");
                                    } else {
                                        Toast.makeText(AcLiveWithoutPTZ.this, R.string.rebootFail, Toast.LENGTH_SHORT).show();
                                        Log.w("reboot device fail.....", "reboot device fail....." + ret);
                                    }
                                }
                            }).setNegativeButton(R.string.negative, null).show();
        } else {
            Toast.makeText(this, R.string.reboot_tips1, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes a picture from the selected player when the SD card is usable, the player is in state
     * 1 and the image folder exists. The prefix uses the 1-based channel: CurrentChanel 11 gives
     * currentC 12 and "Alias_CH12_", while CurrentChanel 0 gives "Alias_CH01_".
     */
    public void Snap() {
        if (Utility.isSDCardAvaible()) {
            if (mPlayerCore[this.currentPlay] != null && mPlayerCore[this.currentPlay].GetPlayerState() == 1) {
                if (LocalFile.CreateDirectory(imageDir)) {
                    int currentC = mPlayerCore[this.currentPlay].CurrentChanel;
                    currentC++;
                    String FilenamePrefix;

                    if (currentC < 9) {
                        FilenamePrefix = currentNode.getDeviceAlias() + "_CH0" + currentC + "_";
                    } else {
                        FilenamePrefix = currentNode.getDeviceAlias() + "_CH" + currentC + "_";
                    }
                    mPlayerCore[this.currentPlay].SetSnapPicture(true, FilenamePrefix);

                    // The folder is reported as soon as the request is handed to SetSnapPicture.
                    Toast.makeText(this, getString(R.string.image_save_in) + imageDir, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.snap_fail, Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, R.string.only_play_snap, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lets the polling thread report without touching views: text, state code and kind travel in a
     * Message, and MyHandler applies them on the thread it was created on.
     */
    public void ShowStateInfo(String info, int state, int cmd) {
        Message msg = Message.obtain();
        msg.arg1 = state;
        msg.obj = info;
        msg.what = cmd;
        handler.sendMessage(msg);
    }

    /**
     * Maps a player state code to a display string. Codes not listed, such as -8 or any code above
     * 6, keep the connect_fail default, the same text as code 3.
     */
    public String GetDescription(int state) {
        String des = getString(R.string.connect_fail);
        switch (state) {
            case -13://已达到最大播放路数
                des = getString(R.string.max_channel);
                break;
            case -12://不支持该类型的设备
                des = getString(R.string.unsupport_device);
                break;
            case -11://出现错误
                des = getString(R.string.exception_error);
                break;
            case -10://无数据
                des = getString(R.string.no_data);
                break;
            case -9://网络错误
                des = getString(R.string.net_error);
                break;
            case -7://未知连接错误
                des = getString(R.string.unknown_error);
                break;
            case 0://准备完成
                des = getString(R.string.ready);
                break;
            case 1://正在播放
                des = getString(R.string.playing);
                break;
            case 2://停止
                des = getString(R.string.stop);
                break;
            case 3://连接失败
                des = getString(R.string.connect_fail);
                break;
            case 4://正在连接...
            case 5://正在连接...
                des = getString(R.string.connecting);
                break;
            case 6://暂停
                des = getString(R.string.pause);
                break;
            default:
                break;
        }
        return des;
    }

    /**
     * Toggles the cloud panel using the isShowCloudPanel flag rather than the view's own
     * visibility.
     */
    public void CloudPanelCtontrol() {
        if (isShowCloudPanel) {
            HideCloudPanel();
        } else {
            ShowCloudPanel();
        }
    }

    /**
     * Removes the panel from layout and anchors the control panel below the state bar, so the
     * controls move up into the freed space. addRule replaces the earlier BELOW anchor, so Hide
     * and Show can alternate in any order.
     */
    public void HideCloudPanel() {
        rlCloudPanel.setVisibility(View.GONE);
        //LayoutParams，它是容器的嵌套类，表示容器对孩子元素的约束  
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) llControlPanel.getLayoutParams();
        p.addRule(RelativeLayout.BELOW, R.id.rlState);
        llControlPanel.setLayoutParams(p);
        btnFull.setBackgroundResource(R.drawable.live_show_selector);
        isShowCloudPanel = false;
    }

    /**
     * Undoes HideCloudPanel: the panel returns and the controls are anchored below it again.
     */
    public void ShowCloudPanel() {
        rlCloudPanel.setVisibility(View.VISIBLE);
        //LayoutParams，它是容器的嵌套类，表示容器对孩子元素的约束  
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) llControlPanel.getLayoutParams();
        p.addRule(RelativeLayout.BELOW, R.id.rlCloudPanel);
        llControlPanel.setLayoutParams(p);
        btnFull.setBackgroundResource(R.drawable.live_hide_selector);
        isShowCloudPanel = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides title, state bar, cloud panel and controls and stretches every view with
        // FIT_XY; portrait shows them again with FIT_CENTER.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rlTitle.setVisibility(View.GONE);
            rlState.setVisibility(View.GONE);
            rlCloudPanel.setVisibility(View.GONE);
            llControlPanel.setVisibility(View.GONE);
            for (int i = 0; i < 4; i++) {
                mImageView[i].setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } else {
            rlTitle.setVisibility(View.VISIBLE);
            rlState.setVisibility(View.VISIBLE);
            rlCloudPanel.setVisibility(View.VISIBLE);
            llControlPanel.setVisibility(View.VISIBLE);
            for (int i = 0; i < 4; i++) {
                mImageView[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // The portrait branch has just made the panel visible without changing the flag, so a
            // panel the user had hidden is hidden again here.
            if (!isShowCloudPanel) {
                this.HideCloudPanel();
            }
        }
    }

    /**
     * Always starts with the panel shown; it is also called after a view animation ends.
     */
    public void InitCloudPanel() {
        this.ShowCloudPanel();
        btnFull.setVisibility(View.VISIBLE);
    }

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
     * Highlights the selected frame and routes audio: the selected view gets OpenAudioEx if it is
     * in state 1, and every other view in state 1 gets CloseAudioEx. In single-view mode the
     * selected frame gets plain black instead of the highlight frame.
     */
    public void selectView(int n) {
        for (int i = 0; i < 4; i++) {
            if (i == n) {
                if (isOnePlayer)
                    ImageLinearLayout[i].setBackgroundColor(Color.BLACK);
                else
                    ImageLinearLayout[i].setBackgroundResource(R.drawable.fourview_1);
                if (mPlayerCore[i] != null && mPlayerCore[i].GetPlayerState() == 1) {
                    mPlayerCore[i].OpenAudioEx();
                }
            } else {
                ImageLinearLayout[i].setBackgroundResource(R.drawable.fourview_0);
                if (mPlayerCore[i] != null && mPlayerCore[i].GetPlayerState() == 1) {
                    mPlayerCore[i].CloseAudioEx();
                }
            }
        }
    }

    //触屏切换4窗口和单窗口
    public boolean setMovingEvent(MotionEvent event, int n) {
        // Returns false only when a touch down completes a double tap; every other event returns
        // true.
        boolean isclick = true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 主点按下
            case MotionEvent.ACTION_DOWN:
                // isDoubleClick must see the previous currentPlay, since it only counts taps on
                // the view that is already selected. Example: with view 0 selected, a tap on view
                // 1 counts nothing and just selects it, and the next tap on view 1 starts the
                // count.
                isclick = isDoubleClick(n);
                currentPlay = n;
                point0.x = (int) event.getX();
                point0.y = (int) event.getY();
                Log.i("", "event.x0 =" + point0.x);
                break;
            // A secondary finger lifting is only logged.
            case MotionEvent.ACTION_POINTER_UP:
                Log.e("", "event.~~~~~to up" + currentPlay);
                break;
            // 主点抬起
            case MotionEvent.ACTION_UP:
                point1.x = (int) event.getX();
                point1.y = (int) event.getY();
                Log.e("", "event.x1=" + point1.x);

                // In single-view mode a horizontal move of more than 250 pixels changes view: a
                // swipe to the right steps to lower indexes and one to the left to higher ones,
                // skipping players whose CurrentChanel is -1. Example: on view 2 with view 1
                // unbound and view 0 bound, a right swipe tries 1, skips it and lands on 0; if 0
                // were unbound too, the selection would stay at 2.
                if (isOnePlayer) {
                    if (point1.x > point0.x && Math.abs(point1.x - point0.x) > 250) {
                        boolean isFound = false;
                        int oldSelect = currentPlay;
                        while (isFound == false) {
                            if (currentPlay > 0) {
                                currentPlay--;
                            } else {
                                currentPlay = oldSelect;
                                break;
                            }
                            if (mPlayerCore[currentPlay].CurrentChanel != -1) {
                                break;
                            }
                        }
                        showOnePlayer(currentPlay);
                        Log.e("", "event.~~~~~to left" + currentPlay);
                        // Clearing count stops the touch down of a swipe from being taken as the
                        // first half of a double tap.
                        count = 0;
                    } else if (point1.x < point0.x && Math.abs(point1.x - point0.x) > 250) {
                        boolean isFound = false;
                        int oldSelect = currentPlay;
                        while (isFound == false) {
                            if (currentPlay < 3) {
                                currentPlay++;
                            } else {
                                currentPlay = oldSelect;
                                break;
                            }

                            if (mPlayerCore[currentPlay].CurrentChanel != -1) {
                                break;
                            }
                        }
                        showOnePlayer(currentPlay);
                        count = 0;
                        Log.e("", "event.~~~~~to right" + currentPlay);
                    }
                }
                break;

        }
        return isclick;
    }


    /**
     * Shows only frame location and the row that holds it, with views 0 and 1 in group 0 and views
     * 2 and 3 in group 1.
     */
    public void showOnePlayer(int location) {
        if (location < 2) {
            LinearLayout_Group[0].setVisibility(View.VISIBLE);
            LinearLayout_Group[1].setVisibility(View.GONE);
        } else {
            LinearLayout_Group[0].setVisibility(View.GONE);
            LinearLayout_Group[1].setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < 4; i++)
            if (i != location)
                ImageLinearLayout[i].setVisibility(View.GONE);
            else
                ImageLinearLayout[i].setVisibility(View.VISIBLE);
    }

    /**
     * n / 2 picks the row: n = 3 gives 1, so only group 1 stays visible. Frame n itself is not
     * touched; it keeps the visibility it had in the grid.
     */
    public void fourToOne(int n) {

        Log.i("click", "click~~~16~~!!!!!!!4 to 1");
        isOnePlayer = true;
        if ((n / 2) == 0) {
            LinearLayout_Group[0].setVisibility(View.VISIBLE);
            LinearLayout_Group[1].setVisibility(View.GONE);
        } else if ((n / 2) == 1) {
            LinearLayout_Group[0].setVisibility(View.GONE);
            LinearLayout_Group[1].setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < 4; i++) {
            if (i != n) ImageLinearLayout[i].setVisibility(View.GONE);
        }
    }

    /**
     * Makes both rows and all four frames visible again, which undoes both fourToOne and
     * showOnePlayer.
     */
    public void oneToFour() {
        Log.i("click", "click~~~16~~!!!!!!!1 to 4");
        isOnePlayer = false;
        LinearLayout_Group[0].setVisibility(View.VISIBLE);
        LinearLayout_Group[1].setVisibility(View.VISIBLE);
        for (int i = 0; i < 4; i++) {
            ImageLinearLayout[i].setVisibility(View.VISIBLE);
        }
    }

    // 双击计时到期，重置点击计数
    @Override
    public void run() {
        count = 0;
    }

    // 双击屏幕切换单窗口和多窗口
    public boolean isDoubleClick(int n) {
        // A first tap on the selected view sets count to 1, records fTime and posts run() to clear
        // count after 500 ms. A second tap within 500 ms returns false, switches between one and
        // four views and resets count. Example: taps at 0 ms and 300 ms switch the layout; a
        // second tap at 600 ms finds count already cleared and starts a new window.
        boolean isclick = true;
        if (count == 0 && currentPlay == n) {
            count++;
            fTime = System.currentTimeMillis();
            clickHandler.postDelayed(this, 500);
        } else if (count == 1 && currentPlay == n) {
            sTime = System.currentTimeMillis();
            if (sTime - fTime < 500) {
                isclick = false;
                if (isOnePlayer) {
                    oneToFour();
                } else {
                    fourToOne(currentPlay);
                }
                count = 0;
                Log.i("count", "click~~~~~~!!!count is " + count);

            } else {
                isclick = true;
            }
        }
        return isclick;
    }

    /**
     * Releases the wake lock and ends polling. If m_bStopRequirement is set, it resets the talk,
     * record and channel buttons and stops every player; after a Help() launch it only re-arms the
     * flag for the next pause.
     */
    @Override
    protected void onPause() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        isShowInfo = false;
        if (m_bStopRequirement) {
            // Posting state 2 sets the status text to stopped, and MyHandler locks portrait for
            // that state.
            String des = GetDescription(2);
            ShowStateInfo(des, 2, SHOW_STATE);
            btnTalk.setBackgroundResource(R.drawable.btn_talk);
            btnRecord.setBackgroundResource(R.drawable.live_record_0);
            // Every channel the device has goes back to idle; those past its count stay greyed.
            for (int i = 0; i < 8; i++) {
                if (i < currentNode.maxChannel) {
                    btnChannel[i].setBackgroundResource(R.drawable.control_btn);
                    controlStatus[i] = 1;
                }
            }
            for (int i = 0; i < 4; i++) {
                // Each player is torn down in its own try, so a failure on one does not skip the
                // rest. Recording and talk end first, then audio closes and the player stops.
                try {
                    if (mPlayerCore[i] != null) {
                        if (mPlayerCore[i].GetIsSnapVideo()) {
                            mPlayerCore[i].SetSnapVideo(false);
                            tvRec[i].setVisibility(View.INVISIBLE);

                        }
                        if (mPlayerCore[i].GetIsPPT()) {
                            mPlayerCore[i].StopPPTAudio();
                        }
                        mPlayerCore[i].CloseAudio();
                        mPlayerCore[i].Stop();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            m_bStopRequirement = true;
        }
        super.onPause();
    }

    /**
     * Clears isShowInfo and waits 200 ms so the polling thread can finish its pass, then nulls the
     * selected player while holding its lock, the same lock the polling thread takes. Other slots
     * keep their players.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            isShowInfo = false;
            Thread.sleep(200);
            synchronized (mPlayerCore[this.currentPlay]) {
                mPlayerCore[this.currentPlay] = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a folder under the user's image folder from a route-style path: "A###B" gives
     * UserImageDir + "A/B/". getCurrentVideoDir below does the same under the video folder.
     */
    public String getCurrentImageDir(String sub) {
        String s = Config.UserImageDir + sub.replace("###", "/") + "/";
        System.out.println("图片地址：" + s);
        return s;
    }

    public String getCurrentVideoDir(String sub) {
        String s = Config.UserVideoDir + sub.replace("###", "/") + "/";
        System.out.println("录像地址：" + s);
        return s;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听到返回键按下
        boolean handled = false;
        // Back goes through Close() so the players are stopped before the activity finishes; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Close();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Stops all four players on a new thread and calls finish() at once without waiting for it.
     * Each slot has its own try, so an exception on one slot does not keep the others running.
     */
    public void Close() {
        Thread Threadplay = new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                for (int i = 0; i < 4; i++)
                    try {
                        mPlayerCore[i].CloseAudio();
                        mPlayerCore[i].Stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
        Threadplay.start();
        this.finish();
    }

    /**
     * Plain message dialog; its OK button only closes it.
     */
    public void openOptionsDialog(String title, String MessageTip) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(MessageTip)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                )
                .show();
    }

    /**
     * Shared touch listener for the four views: it maps the view id to index 0..3, runs the tap
     * and swipe logic, then reapplies the highlight and audio routing for whatever currentPlay has
     * become. The result of setMovingEvent is returned as the listener's consumed flag; other ids
     * return false.
     */
    public class OnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            boolean isclick = false;
            switch (view.getId()) {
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
            return isclick;
        }
    }

    /**
     * Touch listener for the PTZ buttons: each id picks its button, normal and pressed images and
     * command for ExcuteCommand. Exceptions are caught and dropped, and every event is reported as
     * consumed.
     */
    public class OnCloudClick implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            try {
                switch (view.getId()) {
                    case R.id.btnUp: {
                        ExcuteCommand(btnUp, R.drawable.up0, R.drawable.up1, action, MD_UP);
                    }
                    break;
                    case R.id.btnLeft: {
                        ExcuteCommand(btnLeft, R.drawable.left0, R.drawable.left1, action, MD_LEFT);
                    }
                    break;
                    case R.id.btnZoomIn: {
                        ExcuteCommand(btnZoomIn, R.drawable.zoom_in0, R.drawable.zoom_in1, action, ACTION_ZOOMADD);
                    }
                    break;
                    case R.id.btnNear: {
                        ExcuteCommand(btnNear, R.drawable.near0, R.drawable.near1, action, ACTION_FOCUSADD);
                    }
                    break;
                    case R.id.btnCircleAdd: {
                        ExcuteCommand(btnCircleAdd, R.drawable.circle_add0, R.drawable.circle_add1, action, ACTION_Circle_Add);
                    }
                    break;
                    case R.id.btnDown: {
                        ExcuteCommand(btnDown, R.drawable.down0, R.drawable.down1, action, MD_DOWN);
                    }
                    break;
                    case R.id.btnRight: {
                        ExcuteCommand(btnRight, R.drawable.right0, R.drawable.right1, action, MD_RIGHT);
                    }
                    break;
                    case R.id.btnZoomOut: {
                        ExcuteCommand(btnZoomOut, R.drawable.zoom_out0, R.drawable.zoom_out1, action, ACTION_ZOOMReduce);
                    }
                    break;
                    case R.id.btnFar: {
                        ExcuteCommand(btnFar, R.drawable.far0, R.drawable.far1, action, ACTION_FOCUSReduce);
                    }
                    break;
                    case R.id.btnCircleReduce: {
                        ExcuteCommand(btnCircleReduce, R.drawable.circle_reduce0, R.drawable.circle_reduce1, action, ACTION_Circle_Reduce);
                    }
                    break;
                }
            } catch (Exception e) {

            }
            return true;
        }
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Gives dot arg0 the focused image and every other dot the plain one.
         */
        @Override
        public void onPageSelected(int arg0) {
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[arg0].setBackgroundResource(R.drawable.page_indicator_focused);

                if (arg0 != i) {
                    imageViews[i].setBackgroundResource(R.drawable.page_indicator);
                }
            }
        }
    }

    /**
     * Created in onCreate on the main thread, so it applies each status message there. Both
     * message kinds also set the allowed orientation and refresh the record marks.
     */
    class MyHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == SHOW_STATE) {
                tvState.setText(msg.obj.toString());
                int ret = StreamData.playerclient.GetPlayerState();
                Log.e("int", "状态连接码：" + msg.arg1 + " Client 状态码: " + ret);

                // Any client state other than 10 starts one Login call at a time on a background
                // thread. Players are reconnected only while the client reports 10.
                if (ret != 10) {
                    Utility.Relogin();
                }
                // While the client reports 10, each player in state 3, -10, -9 or -11 is replayed
                // on every SHOW_STATE message, so with polling every 500 ms retries repeat until
                // its state leaves those values.
                for (int i = 0; i < 4; i++) {
                    if (mPlayerCore[i] != null) {
                        int state = mPlayerCore[i].GetPlayerState();
                        if ((state == 3 //连接失败
                                || state == -10 //无数据
                                || state == -9 //网络错误
                                || state == -11 //出现错误
                        ) && ret == 10) {
                            System.out.println("需要重连,状态码是：" + GetDescription(msg.arg1));
                            Reconnect(i);
                        }
                    }
                }
            } else if (msg.what == SHOW_INFO) {
                // States 6 and 2 blank the info line; any other state shows the text.
                if (msg.arg1 == 6
                        || msg.arg1 == 2
                ) {
                    tvInfo.setText("");
                } else {
                    tvInfo.setText(msg.obj.toString());
                }
            }
            // States 1, 5, 0 and 4 allow sensor rotation; every other state, such as 3 or the 2
            // that onPause posts, locks portrait. The polling thread reports only the selected
            // player, so that player's state alone decides rotation.
            if (
                    msg.arg1 == 1  //正在播放
                            || msg.arg1 == 5  //正在连接...
                            || msg.arg1 == 0 //准备完成
                            || msg.arg1 == 4 //正在连接...
            ) {
                AcLiveWithoutPTZ.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                AcLiveWithoutPTZ.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // The record button follows the selected player and each REC label follows its own
            // player's recording flag; a null slot counts as not recording.
            for (int i = 0; i < 4; i++) {
                if (mPlayerCore[i] != null) {
                    synchronized (mPlayerCore[i]) {
                        if (mPlayerCore[i].GetIsSnapVideo()) {
                            if (i == currentPlay) {
                                btnRecord.setBackgroundResource(R.drawable.live_record_1);
                            }
                            tvRec[i].setVisibility(View.VISIBLE);
                        } else {
                            if (i == currentPlay) {
                                btnRecord.setBackgroundResource(R.drawable.live_record_0);
                            }
                            tvRec[i].setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    if (i == currentPlay) {
                        btnRecord.setBackgroundResource(R.drawable.live_record_0);
                    }
                    tvRec[i].setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * Every gesture callback does nothing or returns false, so no gesture is claimed.
     */
    public class OnGesture implements GestureDetector.OnGestureListener {
        /**
         * 按住事件
         */
        @Override
        public void onShowPress(MotionEvent e) {
        }

        /**
         * 抬起事件
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        /**
         * 滑动事件
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return false;
        }

        /**
         * 长按事件
         */
        @Override
        public void onLongPress(MotionEvent e) {
        }

        /**
         * 加速事件
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        /**
         * 按下事件
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        /**
         * Stops the selected player and replays it on its current channel; the node is only
         * printed. Play() then runs only if the stop left a state it accepts.
         */
        public void PlayeInNewView(PlayNode item) {
            Stop();
            System.out.println("新的播放地址：" + item.getDeviceId());
            Play();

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
                // Blanks the selected view, takes title and route from currentNode, restarts
                // playback and shows the cloud panel again; any exception is printed and the rest
                // of the steps are skipped.
                try {
                    mImageView[currentPlay].setImageDrawable(new ColorDrawable(Color.BLACK));
                    tvTitle.setText(currentNode.node.DeviceAlias);
                    route = currentNode.getRoute();
                    OnGesture.this.PlayeInNewView(currentNode);
                    InitCloudPanel();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }
    }

    /**
     * Polls the selected player every 500 ms from a background thread and posts its state to
     * MyHandler, so the text view is only touched on the main thread. The loop ends once onPause
     * or onDestroy clears isShowInfo or a newer thread replaces it; onResume starts a fresh
     * thread each time.
     */
    class ShowStateInfoThread extends Thread {
        @Override
        public void run() {
            while (isShowInfo && showInfoThread == this) {
                try {
                    Thread.sleep(500);
                    // The slot is checked again inside the lock because onDestroy nulls it while
                    // holding the same player's lock.
                    if (mPlayerCore[currentPlay] != null) {
                        synchronized (mPlayerCore[currentPlay]) {
                            if (mPlayerCore[currentPlay] == null) {
                                // continue goes back to the loop test, which ends the thread once
                                // isShowInfo is false.
                                continue;
                            }
                            int state = mPlayerCore[currentPlay].GetPlayerState();
                            System.out.println("状态码：" + state);
                            String des = GetDescription(state);
                            ShowStateInfo(des, state, SHOW_STATE);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pulses cmd to the selected player: send, wait 200 ms, send MD_STOP, and repeat while
     * isStopCloudCommand is false and the player is in state 1. currentPlay is read again on each
     * call, so a change of selection moves the pulses to the new player.
     */
    class ColudThread extends Thread {
        private byte cmd;

        public ColudThread(byte cmd) {
            this.cmd = cmd;
        }

        @Override
        public void run() {
            while (!isStopCloudCommand && mPlayerCore[currentPlay].GetPlayerState() == 1) {
                mPlayerCore[currentPlay].SetPtzEx(cmd, 5);
                System.out.println("发送云台命令：" + cmd);
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mPlayerCore[currentPlay].SetPtzEx(MD_STOP, 5);
            }
            System.out.println("停止命令");
        }
    }

    /**
     * Single click listener for the toolbar buttons, dispatching on the view id; most branches act
     * on the selected player.
     */
    public class OnControlClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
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
                    // Talk toggles only while the selected player is in state 1; GetIsPPT decides
                    // whether this tap starts or stops it, and the button image follows.
                    if (mPlayerCore[currentPlay].GetPlayerState() == 1) {
                        if (!mPlayerCore[currentPlay].GetIsPPT()) {
                            Log.i("talk", "对讲按下");
                            mPlayerCore[currentPlay].StartPPTAudio();
                            btnTalk.setBackgroundResource(R.drawable.btn_talk_p);
                        } else {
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
                    } else {
                        Toast.makeText(AcLiveWithoutPTZ.this, R.string.selectPlayDevice, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Same path as the back key: players are stopped on a worker thread and the activity finishes.
     */
    public class OnBackClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Close();
        }
    }

    public class OnChannelClick implements View.OnClickListener {
        /**
         * Status 1 plays the channel in the selected view and marks it 0; status 0 stops every
         * view currently on that channel and marks it 1; status -1 does nothing. Example: with
         * channel 2 in views 0 and 3, one tap stops both.
         */
        private void InnerProcStatus(int iChannelIdx) {
            if (controlStatus[iChannelIdx] == 1) {
                mPlayerCore[currentPlay].Play(iChannelIdx, mImageView[currentPlay]);
                controlStatus[iChannelIdx] = 0;
            } else if (controlStatus[iChannelIdx] == 0) {
                for (int i = 0; i < 4; i++) {
                    if (mPlayerCore[i].CurrentChanel == iChannelIdx) {
                        mPlayerCore[i].Stop();
                    }
                }
                controlStatus[iChannelIdx] = 1;
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.channel_1:
                    InnerProcStatus(0);
                    break;
                case R.id.channel_2:
                    InnerProcStatus(1);
                    break;
                case R.id.channel_3:
                    InnerProcStatus(2);
                    break;
                case R.id.channel_4:
                    InnerProcStatus(3);
                    break;
                case R.id.channel_5:
                    InnerProcStatus(4);
                    break;
                case R.id.channel_6:
                    InnerProcStatus(5);
                    break;
                case R.id.channel_7:
                    InnerProcStatus(6);
                    break;
                case R.id.channel_8:
                    InnerProcStatus(7);
                    break;
                default:
                    break;
            }

            // After the tap the button states are rebuilt from the players: channel j counts as
            // playing if any player has CurrentChanel j and is not in state 2. Example: view 0 on
            // channel 1 in state 2 and view 1 on channel 1 in state 1 still mark channel 1
            // playing; CurrentChanel -1 matches no channel.
            boolean[] isPlay = {false, false, false, false, false, false, false, false};
            for (int i = 0; i < 4; i++) {
                Log.w("CurrentChanel", "CurrentChanel " + i + ":" + mPlayerCore[i].CurrentChanel);
                for (int j = 0; j < 8; j++) {
                    if (mPlayerCore[i].CurrentChanel == j
                            && mPlayerCore[i].GetPlayerState() != 2) {
                        isPlay[j] = true;
                        break;
                    }
                }
            }
            for (int i = 0; i < 8; i++) {
                Log.w("isPlay", "isPlay " + i + " is:" + isPlay[i]);
                // Channels at or past maxChannel stay greyed and unclickable and keep their
                // status; the rest get the playing or idle image and the matching 0 or 1.
                if (i >= currentNode.maxChannel) {
                    btnChannel[i].setClickable(false);
                    btnChannel[i].setBackgroundResource(R.drawable.control_btn0);
                } else {
                    btnChannel[i].setBackgroundResource(isPlay[i] ? R.drawable.control_btn_p : R.drawable.control_btn);
                    controlStatus[i] = isPlay[i] ? 0 : 1;
                }
            }
        }
    }
}
