/*
 * Supplies a list view with one row per stored from/to station pair, showing the two station
 * names. The list given to the constructor is held by reference, so the row count, item lookups
 * and row text all read it at call time.
 */
package com.talrivo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivo.R;
import com.talrivo.models.StationPair;

import java.util.ArrayList;

public final class HistoryAdapter extends BaseAdapter
{
	LayoutInflater inflater;
	ArrayList<StationPair> items;

	public HistoryAdapter(Context context, ArrayList<StationPair> items)
	{
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public final int getCount()
	{
		return items.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		// A new row is inflated on every call and convertView is not reused, so each row's text
		// comes only from the item at position.
		view = inflater.inflate(R.layout.history_item, null);
		TextView tvSource = (TextView) view.findViewById(R.id.tv_source);
		TextView tvDest   = (TextView) view.findViewById(R.id.tv_dest);
		tvSource.setText(items.get(position).from.name);
		tvDest  .setText(items.get(position).to  .name);
		return view;
	}
}
