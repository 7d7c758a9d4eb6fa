/*
 * Small-map screen that shows one device's position on an AMap map and keeps it current from the
 * player client's GPS feed. InitView trims the shared CommonData.MapList to its first node, draws
 * that node through an IntestingLocations overlay and schedules a one-off zoom to all markers.
 * While the activity is resumed, StartRefresh polls StreamData.playerclient for frames of that
 * device, writes a matching position into the node, and asks uiHandler to redraw the coordinates
 * and marker. The exit button and the back key both play a hide animation, and the activity
 * finishes when it ends. The play button opens a live view of the node.
 */
package com.ixveDex;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Source.TGprsFrame_SHTL;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapView;
import com.fennera.sipfortongli.R;

import java.util.List;

//小地图模式
public class AcSmallMap extends MapActivity {


    private CheckBox btnSwitchover;
    private MapView mapView;
    private String address;
    private Button btnExit;
    private Button btnPlay;
    private TextView tvAddress;
    private TextView tvLocation;
    private List<PlayNode> trees;
    private IntestingLocations locationLayer;
    Drawable marker;
    private RelativeLayout rlParent;
    private RelativeLayout rlContainer;
    private  Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_small_map);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        InitView();
    }
    private void InitView() {
        btnSwitchover = (CheckBox) findViewById(R.id.btnSwitchover);
        // CommonData.g_bSatelliteView is shared with the other map screens, so the checkbox starts
        // in the mode last chosen on any of them. Its label names the mode a tap would switch to.
        if (CommonData.g_bSatelliteView) {
            btnSwitchover.setChecked(true);
            btnSwitchover.setText(getString(R.string.General_view));
        } else {
            btnSwitchover.setChecked(false);
            btnSwitchover.setText(getString(R.string.Satellite_view));
        }
        btnSwitchover.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    btnSwitchover.setText(getString(R.string.General_view));
                    CommonData.g_bSatelliteView = true;
                } else {
                    btnSwitchover.setText(getString(R.string.Satellite_view));
                    CommonData.g_bSatelliteView = false;
                }
                // The global flag is written before the view switches, so map screens opened later
                // start in the same mode.
                mapView.setSatellite(CommonData.g_bSatelliteView);

            }
        });
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.setSatellite(CommonData.g_bSatelliteView);
        mapView.setBuiltInZoomControls(false);
        mapView.getController().setZoom(15);
        marker = getResources().getDrawable(R.drawable.marker);
        marker.setBounds(0, 0, marker.getIntrinsicWidth(),marker.getIntrinsicHeight());
        // MapList must hold at least one node. Every later entry is removed from the shared list
        // itself, and trees is that same list object, so other code reading CommonData.MapList
        // also sees only this node.
        PlayNode mNode=CommonData.MapList.get(0);
        CommonData.MapList.clear();
        CommonData.MapList.add(mNode);
        trees = CommonData.MapList;
        locationLayer = new IntestingLocations(this, trees, mapView, marker);
        Intent data = getIntent();
        mapView.getOverlays().add(locationLayer);
        // The overlay is added before centering, and the center comes from the overlay built on
        // that single node.
        mapView.getController().setCenter(locationLayer.getCenter());
        rlParent = (RelativeLayout) this.findViewById(R.id.rlParent);
        // Passing a null listener still makes the layout clickable. Taps on the card's background
        // are consumed instead of reaching what lies behind it.
        rlParent.setOnClickListener(null);
        rlParent.startAnimation(AnimationUtils.loadAnimation(this, R.anim.small_map_show));
        rlContainer = (RelativeLayout) this.findViewById(R.id.rlContainer);
        rlContainer.setOnClickListener(null);
        btnExit = (Button) findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new OnClick());

        btnPlay = (Button) findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(new OnClick());
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        // The address comes only from the starting intent's "address" extra. If that extra is
        // absent, the label shows "null".
        address = data.getStringExtra("address");
        tvAddress.setText(getString(R.string.place_address) + ":" + address);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        // Node coordinates are divided by 1e6 for display, so a stored latitude of 31230000 is
        // shown as 31.23.
        tvLocation.setText(getString(R.string.lat) + ":" + trees.get(0).getLat()/1e6 + "\n" + getString(R.string.lon) + ":" + trees.get(0).getLon()/1e6);
        // MyThread keeps the handler it is built with, so the zoom fires about 500 ms later
        // through MyHandler even after StartRefresh replaces the field.
        handler = new MyHandler();
        new MyThread().start();

    }
    @Override
    protected boolean isRouteDisplayed() {
        return true;
    }


    /**
     * Created during construction, so it is bound to the main thread's looper, and refresh ticks
     * reach the views only through it. A REFRESH that arrives after StopRefresh has cleared
     * isAutoRefresh is ignored, so a paused screen is not redrawn.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH && isAutoRefresh) {
                tvLocation.setText(getString(R.string.lat) + ":" + trees.get(0).getLat()/1e6 + "\n" + getString(R.string.lon) + ":"  + trees.get(0).getLon()/1e6);
                // Moves marker 0 of the overlay to the node's position, keeping the overlay in
                // step with what setLocation stored.
                locationLayer.ModifyLonLat(0, (trees.get(0)));
            }
        }
    };
    /**
     * Runs the zoom after normal dispatch of any message it receives; within this class only
     * MyThread's delayed message is sent to it.
     */
    class MyHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            MapUtils.ZoomToAllVisible(locationLayer.locations, mapView, 3);//缩放到图中所有点
        }

    }

    /**
     * The thread only queues the message. The zoom itself runs on the looper MyHandler was created
     * on, which is the main thread during onCreate.
     */
    class MyThread extends Thread {
        private final Handler zoomHandler = handler;
        @Override
        public void run() {
            super.run();
            zoomHandler.sendEmptyMessageDelayed(0, 500);
        }

    }


    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnExit:
                    Animation anim = AnimationUtils.loadAnimation(AcSmallMap.this, R.anim.small_map_hide);
                    anim.setAnimationListener(new OnAnimation());
                    rlParent.startAnimation(anim);

                    break;
                case R.id.btnPlay:
                    // The live screen gets the node through CommonData.currentNode, plus an index
                    // of 0 and a parent tag of "map". g_bEnablePTZ picks which of the two live
                    // activities opens.
                    CommonData.currentNode=trees.get(0);
                    Intent intent;
                    if(CommonData.g_bEnablePTZ){
                        intent = new Intent(AcSmallMap.this, AcLive.class);
                    }else{
                        intent = new Intent(AcSmallMap.this, AcLiveWithoutPTZ.class);
                    }
                    intent.putExtra("index", 0);
                    intent.putExtra("parent","map");
                    startActivity(intent);
                    break;
            }
        }

    }

    /**
     * finish runs only when the hide animation ends, so the card is animated out before the
     * activity closes.
     */
    public class OnAnimation implements Animation.AnimationListener{

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            finish();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }

    /**
     * The back key is consumed and handled like the exit button; other keys keep default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.small_map_hide);
            anim.setAnimationListener(new OnAnimation());
            rlParent.startAnimation(anim);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here and restarting in onResume limits GPS polling to the time the screen is in
        // front.
        StopRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        StartRefresh();
    }


    /**
     * Cleared by StopRefresh. It is checked before each reschedule and by uiHandler before
     * redrawing.
     */
    public boolean isAutoRefresh = true;

    /**
     * 启动自动刷新
     */
    public void StartRefresh() {
        isAutoRefresh = true;
        // A fresh Handler on the calling thread's looper. StartRefresh is called from onResume, so
        // the polling, including GetNextGpsInfo, runs on the main thread. The first tick comes
        // after 5000 ms and later ones every 4000 ms.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (trees.size() > 0) {
                        // Reads frames until one belongs to trees.get(0).deviceId or the client
                        // returns null. Frames for other devices are only logged and skipped, and
                        // a matching frame ends the loop, so at most one position is applied per
                        // tick.
                        while (true) {
                            TGprsFrame_SHTL myGprs =StreamData.playerclient.GetNextGpsInfo();
                            if (myGprs == null) {
                                break;
                            }
                            if (myGprs.DeviceSeries.equals(trees.get(0).deviceId)) {
                                double longitude;
                                // JinDu and WeiDu are parsed as unsigned decimal strings and
                                // negated for west and south: JinDu "120.5" with EW_Point 'W'
                                // gives -120.5. A malformed string throws NumberFormatException,
                                // which is caught below.
                                if (myGprs.EW_Point == 'W') {
                                    longitude = -Double.parseDouble(myGprs.JinDu);
                                } else {
                                    longitude = Double.parseDouble(myGprs.JinDu);
                                }
                                double latitude;
                                if (myGprs.SN_Point == 'S') {
                                    latitude = -Double.parseDouble(myGprs.WeiDu);
                                } else {
                                    latitude = Double.parseDouble(myGprs.WeiDu);
                                }
                                // 设置经纬度
                                trees.get(0).setLocation(latitude, longitude);
                                Log.e("TGprsFrame ", "TGprsFrame DeviceSeries is:"+trees.get(0).deviceAlias + " myGprs.JinDu is:" + myGprs.JinDu);
                                break;
                            } else {
                                Log.d("TGprsFrame ", "TGprsFrame DeviceSeries is:"+myGprs.DeviceSeries + " myGprs.JinDu is:" + myGprs.JinDu);
                            }
                        }
                    }
                    // REFRESH is sent even when no matching frame arrived, so the display is
                    // redrawn from the last stored position.
                    uiHandler.sendEmptyMessage(REFRESH);
                    System.out.println("smallMap-->刷新");
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("刷新出错：" + e.getMessage());
                }
                // Rescheduling sits outside the try, so an exception in one tick does not stop
                // polling. StopRefresh drops a pending tick, so a quick resume starts one chain.
                if (isAutoRefresh) {
                    handler.postDelayed(this, 4000);
                }
            }

        }, 5000);
    }


    /**
     * 停止自动刷新
     */
    public void StopRefresh() {
        isAutoRefresh = false;
        // Removes every pending tick on the current handler. After StartRefresh has run, that
        // handler is the refresh handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Message code checked by uiHandler. It shares the value 0 with MyThread's zoom message, which
     * goes to a different handler.
     */
    public static final int REFRESH= 0;



}
