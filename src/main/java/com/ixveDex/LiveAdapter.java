/*
 * List adapter that shows one row per PlayNode, with the node's name, an icon for its directory,
 * car and online state, and a map button. The button shows only when maps are supported and the
 * node has coordinates. Tapping it puts that node alone into CommonData.MapList and opens
 * AcSmallMap or AcGoogleSmallMap, chosen from the saved option and the Play Services status.
 */
package com.ixveDex;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.fennera.sipfortongli.R;
import com.widget.Option;
import com.widget.OptionInfo;

import java.util.List;

public class LiveAdapter extends BaseAdapter {
    private Context context;
    private List<PlayNode> NodeList;
    private int iGPSAvailable = 0;
    private boolean isShowMap;

    public LiveAdapter(Context context, List<PlayNode> nodeList, boolean isShowMap) {
        this.context = context;

        NodeList = nodeList;
        this.isShowMap = isShowMap;
        // Checked once here, and the stored result decides the map activity for every later tap.
        iGPSAvailable = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this.context);// 判断Google Play服务是否可用

    }

    @Override
    public int getCount() {
        return NodeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the node.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call, and convertView is not reused.
        View livelist = inflater.inflate(R.layout.live_list_item, null);
        ImageView camera = (ImageView) livelist.findViewById(R.id.imgCamera);
        ImageView arrow = (ImageView) livelist.findViewById(R.id.imgArrow);
        TextView caption = ((TextView) livelist.findViewById(R.id.tvCaption));
        Button btnMap = (Button) livelist.findViewById(R.id.btnMap);

        btnMap.setOnClickListener(new OnClick(position));
        // Hidden by default; the map checks below decide whether it shows.
        btnMap.setVisibility(View.INVISIBLE);

        PlayNode info = NodeList.get(position);
        caption.setText(info.getName());
        // Directories get the group icon and a visible arrow, and car directories swap the icon
        // for an online or offline car. Other nodes get an online or offline camera and a hidden
        // arrow.
        if (info.IsDirectory()) {
            arrow.setBackgroundResource(R.drawable.arrow_online);
            camera.setBackgroundResource(R.drawable.camera_group);

            arrow.setVisibility(View.VISIBLE);
            if (info.isCar) {
                if (info.isCarOnline) {
                    camera.setBackgroundResource(R.drawable.car_online);
                } else {
                    camera.setBackgroundResource(R.drawable.car_offline);
                }
            }
        } else {
            if (!info.isOnline()) {
                camera.setBackgroundResource(R.drawable.camera_offline);
                arrow.setBackgroundResource(R.drawable.arrow_online);
            } else {
                camera.setBackgroundResource(R.drawable.camera_online);
                arrow.setBackgroundResource(R.drawable.arrow_online);
            }
            camera.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.INVISIBLE);
        }
        // The button shows only when MapUtils.isSupportMap() and HasLatLon() both hold.
        if (MapUtils.isSupportMap()) {
            if (info.HasLatLon()) {
                btnMap.setVisibility(View.VISIBLE);
            } else {
                btnMap.setVisibility(View.INVISIBLE);
            }
        } else {
            btnMap.setVisibility(View.INVISIBLE);
        }

        return livelist;
    }

    public class OnClick implements View.OnClickListener {
        private int position;

        /**
         * position is fixed when the row is built, but the node is read from NodeList at click
         * time.
         */
        public OnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            OptionInfo info = Option.Read(context);
            PlayNode node = NodeList.get(position);
            // Cleared first so that the map opens with only this node.
            CommonData.MapList.clear();
            CommonData.MapList.add(node);
            Intent i;
            // Opens AcSmallMap when the option's isGaode is set or Play Services reported anything
            // but SUCCESS, and AcGoogleSmallMap otherwise.
            if (info.isGaode || iGPSAvailable != ConnectionResult.SUCCESS) {
                i = new Intent(context, AcSmallMap.class);
            } else {
                i = new Intent(context, AcGoogleSmallMap.class);
            }

            i.putExtra("address", node.deviceAlias);
            context.startActivity(i);
        }

    }
}
