/*
 * Supplies search results to the ListView, one row per FileInfoSearchRet, showing the time range,
 * a channel label and the size. Rows are recycled: a ViewCache stored in each row's tag finds the
 * row's child views once and keeps them. Recordings of types 2, 6 and 7 get the alarm icon and all
 * others get the channel icon, while rows marked selected draw their text in cyan.
 */
package com.ixveDex;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.sipfortongli.R;

public class VideoSearchAdapter extends BaseAdapter
{
	private FileInfoSearchRet[] recordVideoArray;
	private LayoutInflater inflater;
	private final int ALARMVOD = 2;
	private final int MOTIONVOD = 6;
	private final int IOALARMVOD = 7;

	public VideoSearchAdapter(Activity activity, FileInfoSearchRet[] recordVideoArray)
	{

		// Array clone copies only references, so later changes to the elements, such as the
		// selected mark, show up here, while replacing the caller's array does not. A null array
		// throws.
		this.recordVideoArray = recordVideoArray.clone();
		inflater = LayoutInflater.from(activity);

	}

	@Override
	public int getCount()
	{
		return recordVideoArray.length;
	}

	@Override
	public Object getItem(int position)
	{
		return recordVideoArray[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View mView = convertView;
		ViewCache viewCache;

		if (mView == null)
		{
			mView = inflater.inflate(R.layout.video_search_item, null);
			viewCache = new ViewCache(mView);
			mView.setTag(viewCache);
		} else
		{
			viewCache = (ViewCache) mView.getTag();
		}

		ImageView img = viewCache.getImg();
		TextView range = viewCache.getRange();
		TextView count = viewCache.getCount();
		TextView size = viewCache.getSize();

		FileInfoSearchRet recordVideo = (FileInfoSearchRet) getItem(position);

		// The icon is reset on every bind because a recycled row may still show the alarm icon.
		img.setImageResource(R.drawable.channel);
		if (recordVideo.getRecType() == ALARMVOD
				|| recordVideo.getRecType() == MOTIONVOD
				|| recordVideo.getRecType() == IOALARMVOD)
		{
			img.setImageResource(R.drawable.alarm_icon);
		}

		range.setText(recordVideo.getTime());
		// Channels are zero-based, so channel 0 shows as CH01 and channel 11 as CH12.
		int ChanelID= recordVideo.getChannel()+1;
		if(ChanelID<10)
			count.setText("CH"+"0" + (ChanelID));
		else
			count.setText("CH"+""+(ChanelID));

		size.setText(recordVideo.getFileMSize());
		// Colours are set in both branches so a recycled row does not keep an earlier row's
		// highlight.
		if (recordVideo.getSelected() == 1)
		{
			range.setTextColor(Color.rgb(0, 255, 255));
			count.setTextColor(Color.rgb(0, 255, 255));
			size.setTextColor(Color.rgb(0, 255, 255));
		} else
		{
			range.setTextColor(Color.WHITE);
			count.setTextColor(Color.WHITE);
			size.setTextColor(Color.WHITE);
		}

		return mView;
	}

	/**
	 * Holds one row's child views, each found by id on first use and then reused.
	 */
	class ViewCache
	{
		private ImageView img;
		private TextView range;
		private TextView count;
		private TextView size;

		private View baseView;

		ViewCache(View baseView)
		{
			this.baseView = baseView;
		}

		public ImageView getImg()
		{
			if (img == null)
			{
				img = (ImageView) baseView.findViewById(R.id.imgClock);
			}
			return img;
		}

		public TextView getRange()
		{
			if (range == null)
			{
				range = (TextView) baseView.findViewById(R.id.tvRange);
			}
			return range;
		}

		public TextView getCount()
		{
			if (count == null)
			{
				count = (TextView) baseView.findViewById(R.id.tvCount);
			}
			return count;
		}

		public TextView getSize()
		{
			if (size == null)
			{
				size = (TextView) baseView.findViewById(R.id.tvSize);
			}
			return size;
		}
	}

}
