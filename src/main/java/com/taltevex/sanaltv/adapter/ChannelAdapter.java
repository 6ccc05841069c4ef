/*
 * Adapts a full channel list, and a narrowed view of it, to row_channel rows. shown starts as the
 * same list as channels. Each filter builds a new list from what shown holds now and swaps it in,
 * so filters chain, for example a category and then a name. The overridden notifyDataSetChanged
 * points shown back at channels, so every outside refresh drops the filters.
 */
package com.taltevex.sanaltv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltevex.sanaltv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the channel list that the activity fills. Each row shows the logo and the name and keeps
 * the channel's fields in hidden views. The filters narrow the rows shown now, at once, so they
 * can be chained; resetFilter and notifyDataSetChanged show the whole list again.
 */
public class ChannelAdapter extends BaseAdapter {
	Context context;
	List<ChannelInfo> channels;
	List<ChannelInfo> shown;

	public ChannelAdapter(Context context, List channels) {
		this.context = context;
		this.channels = channels;
		// This is the same object, not a copy, so items the caller adds to its list appear once
		// notifyDataSetChanged runs.
		shown = channels;
	}

	public abstract class ChannelFilter {
		abstract boolean matches(ChannelInfo channel, String value);

		public void filter(CharSequence constraint) {
			List<ChannelInfo> narrowed = new ArrayList<ChannelInfo>();
			// It reads shown rather than channels, which is what makes the filters narrow one
			// another.
			for (ChannelInfo channel : shown) {
				if (matches(channel, constraint.toString())) {
					narrowed.add(channel);
				}
			}
			shown = narrowed;
			// The super call is needed here, because this class's own notifyDataSetChanged would
			// reset shown to channels and undo the filter.
			ChannelAdapter.super.notifyDataSetChanged();
		}
	}

	public ChannelFilter getNameFilter() {
		return new ChannelFilter() {
			boolean matches(ChannelInfo channel, String value) {
				// This is a case-insensitive substring match, so an empty value keeps every row.
				return channel.getName().toLowerCase().contains(value.toLowerCase());
			}
		};
	}

	public ChannelFilter getCategoryFilter() {
		return new ChannelFilter() {
			boolean matches(ChannelInfo channel, String value) {
				// This is an exact string match, so "1" does not match "01".
				return channel.getCategoryNo().equals(value);
			}
		};
	}

	public ChannelFilter getFavoriteFilter() {
		return new ChannelFilter() {
			boolean matches(ChannelInfo channel, String value) {
				return channel.getFavorite().equals(value);
			}
		};
	}

	public void resetFilter() {
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		shown = channels;
		super.notifyDataSetChanged();
	}

	/**
	 * Positions index the filtered list, so a click position maps to the row the user sees.
	 */
	public ChannelInfo getChannel(int position) { return shown.get(position); }
	public int getCount() { return shown.size(); }
	public Object getItem(int position) { return shown.get(position); }
	public long getItemId(int position) { return position; }

	public View getView(int position, View row, ViewGroup parent) {
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.row_channel, parent, false);
		}
		ChannelInfo channel = shown.get(position);
		ImageLoader.getInstance().displayImage(channel.getLogo(), (ImageView) row.findViewById(R.id.KanalLogo));
		// Every field is written to the row, hidden or not, so a row view alone holds the whole
		// channel as text.
		setText(row, R.id.KanalAdi, channel.getName());
		setText(row, R.id.KanalNo, channel.getChannelNo());
		setText(row, R.id.KategoriNo, channel.getCategoryNo());
		setText(row, R.id.Favori, channel.getFavorite());
		setText(row, R.id.ServerUrl, channel.getServerUrl());
		setText(row, R.id.PlayerType, channel.getPlayerType());
		setText(row, R.id.PlayerControl, channel.getPlayerControl());
		setText(row, R.id.OpenType, channel.getOpenType());
		setText(row, R.id.PatternText, channel.getPatternText());
		setText(row, R.id.StaticText, channel.getStaticText());
		setText(row, R.id.LinkIndex, channel.getLinkIndex());
		setText(row, R.id.Headers, channel.getHeaders());
		setText(row, R.id.UserAgent, channel.getUserAgent());
		return row;
	}

	private static void setText(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}
}
