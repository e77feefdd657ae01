/*
 * Lists every station of one route in order, marking the start, end and interchanges and colouring
 * each row by the line it is travelled on. The route is held by reference, so all counts and
 * lookups read its stations, interchanges and lines at call time. Rows are reused through a holder
 * stored as the view's tag.
 */
package com.talrivo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivo.R;
import com.talrivo.GeoUtils;
import com.talrivo.models.RouteResult;
import com.talrivo.models.Station;

public final class StationInfoAdapter extends BaseAdapter
{
	LayoutInflater inflater;
	RouteResult route;

	public StationInfoAdapter(Context context, RouteResult route)
	{
		this.route = route;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount()
	{
		return route.stations.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return route.stations.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		Station station = route.stations.get(position);
		StationViewHolder holder = null;
		if(view == null)
		{
			view = inflater.inflate(R.layout.item_stn_info, null);
			holder = new StationViewHolder();
			holder.terminalFlag = (ImageView) view.findViewById(R.id.iv_terminal_flag);
			holder.fromLineColor = (ImageView) view.findViewById(R.id.iv_from_line_color);
			holder.stationName = (TextView) view.findViewById(R.id.tv_stn_name);
			// The arrow, second line icon and direction text are hidden once at inflation; no
			// branch below shows them, so recycled rows keep them hidden.
			view.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
			view.findViewById(R.id.iv_to_line_color).setVisibility(View.GONE);
			view.findViewById(R.id.tv_towards).setVisibility(View.GONE);
			view.setTag(holder);
		} else
		{
			holder = (StationViewHolder) view.getTag();
		}
		boolean isSwitch = route.interchanges.contains(station);
		boolean isEnd = position == route.stations.size() - 1;
		// The first matching case wins, so a one-station route shows only the green marker.
		if(position == 0)
		{
			holder.terminalFlag.setVisibility(View.VISIBLE);
			holder.terminalFlag.setImageResource(R.drawable.marker_green);
		} else
		if(isEnd)
		{
			holder.terminalFlag.setVisibility(View.VISIBLE);
			holder.terminalFlag.setImageResource(R.drawable.marker_red);
		} else
		if(isSwitch)
		{
			holder.terminalFlag.setVisibility(View.VISIBLE);
			holder.terminalFlag.setImageResource(R.drawable.ic_junction);
		} else
		{
			// INVISIBLE rather than GONE keeps the flag's space. The image is reset because a
			// recycled row may carry another one.
			holder.terminalFlag.setImageResource(R.drawable.marker_green);
			holder.terminalFlag.setVisibility(View.INVISIBLE);
		}
		// Index of the line segment this station belongs to
		int idx = 0;
		// Stations before the first interchange get 0; an interchange and the stations after it
		// fall to the next segment. E.g. with stations A to E, interchange C and lines [L1, L2], A
		// and B get 0 while C, D and E get 1. With no interchanges the loop is skipped and idx
		// stays 0.
		for(int i = 0; i < route.interchanges.size(); i++)
		{
			if(position < route.stations.indexOf(route.interchanges.get(i)))
			{
				idx=i;
				break;
			}
			if(i == route.interchanges.size() - 1)
			{
				idx = route.lines.size() - 1;
				break;
			}
		}
		if(idx >= 0 && route.lines.size() > idx)
			holder.fromLineColor.setImageResource(GeoUtils.getLineDrawable(route.lines.get(idx), idx > 0 ? route.lines.get(idx - 1) : null, false));
		holder.stationName.setText(station.name);
		// Padding is given in raw pixels, not dp.
		view.setPadding(20, 20, 20, 20);
		return view;
	}

	final class StationViewHolder
	{
		ImageView fromLineColor;
		ImageView terminalFlag;
		TextView stationName;
	}
}
