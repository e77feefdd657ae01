/*
 * Builds one list row per computed route, showing its time, fare, stop count and interchange
 * count, plus a vertical chain of stop rows: the source, each interchange in order, and the
 * destination. For each chain entry the loop picks that stop's incoming and outgoing lines and its
 * direction text from the route's parallel lists. It then inflates a station-info row and styles
 * it by whether it is the start, an interchange or the end.
 */
package com.talrivo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivo.R;
import com.talrivo.GeoUtils;
import com.talrivo.models.RouteResult;

import java.util.ArrayList;

public final class RoutesAdapter extends BaseAdapter
{
	Context context;
	LayoutInflater inflater;
	ArrayList<RouteResult> routes;

	public RoutesAdapter(Context context, ArrayList<RouteResult> routes)
	{
		this.context = context;
		this.routes = routes;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount()
	{
		return routes.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return routes.get(position);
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
		// Each call inflates a new row, so the stop chain added below starts empty and is never
		// appended to an old one.
		view = inflater.inflate(R.layout.item_routes, null);
		RouteResult route = routes.get(position);
		TextView tvTripTime = (TextView) view.findViewById(R.id.tv_run_time);
		TextView tvFare = (TextView) view.findViewById(R.id.tv_fare);
		TextView tvStops = (TextView) view.findViewById(R.id.tv_stops);
		TextView tvSwitches = (TextView) view.findViewById(R.id.tv_switches);
		LinearLayout llInfo = (LinearLayout) view.findViewById(R.id.route_info);
		// Integer division by 60, so 150 shows as 2.
		tvTripTime.setText("" + route.duration / 60);
		tvFare.setText(route.fare);
		// Source and destination are not counted, so a route of five stations shows 3.
		tvStops.setText("" + (route.stations.size() - 2));
		tvSwitches.setText("" + route.interchanges.size());
		int i = 0;
		// Runs interchanges.size() + 2 times. With two interchanges, i = 0 is the source, 1 and 2
		// are the interchanges, and 3 is the destination.
		do
		{
			if(i >= route.interchanges.size() + 2)
			{
				break;
			}
			String srcLine = "";
			String dstLine = "";
			String stnName = "";
			String towardsName = "";
			// 0 = source, 1 = destination, 2 = interchange
			int type = i != 0 ? i != 1 + route.interchanges.size() ? 2 : 1 : 0;
			switch(type)
			{
				case 0:
				{
					if(route.lines.size() > 0)
					{
						srcLine = route.lines.get(0);
					}
					if(route.stations.size() > 0)
					{
						stnName = route.stations.get(0).name;
					}
					// Indexes past the end of a list are clamped to its last element, and an empty
					// list leaves the string empty, so lists shorter than expected never throw
					// here.
					int towardsIdx = 0;
					towardsIdx = i >= route.towards.size() ? route.towards.size() - 1 : i;
					if(towardsIdx >= 0 && towardsIdx < route.towards.size())
					{
						towardsName = route.towards.get(towardsIdx);
					}
					break;
				}

				case 1:
				{
					int lastLineIdx = route.lines.size() - 1;
					if(lastLineIdx >= 0 && lastLineIdx < route.lines.size())
					{
						srcLine = route.lines.get(lastLineIdx);
					}
					if(route.stations.size() > 0)
					{
						stnName = route.stations.get(route.stations.size() - 1).name;
					}
					break;
				}

				case 2:
				{
					int srcIdx = i - 1;
					if(srcIdx >= route.lines.size())
					{
						srcIdx = route.lines.size() - 1;
					}
					if(srcIdx >= 0 && srcIdx < route.lines.size())
					{
						srcLine = route.lines.get(srcIdx);
					}
					int dstIdx = 0;
					dstIdx = i >= route.lines.size() ? route.lines.size() - 1 : i;
					if(dstIdx >= 0 && dstIdx < route.lines.size())
					{
						dstLine = route.lines.get(dstIdx);
					}
					int switchIdx = 0;
					switchIdx = i - 1 >= route.interchanges.size() ? route.interchanges.size() - 1 : i - 1;
					if(switchIdx >= 0 && switchIdx < route.interchanges.size())
					{
						stnName = route.interchanges.get(switchIdx).name;
					}
					int towardsIdx = 0;
					towardsIdx = i >= route.towards.size() ? route.towards.size() - 1 : i;
					if(towardsIdx >= 0 && towardsIdx < route.towards.size())
					{
						towardsName = route.towards.get(towardsIdx);
					}
					break;
				}
			}
			View stnView = inflater.inflate(R.layout.item_stn_info, null);
			ImageView terminalFlag = (ImageView) stnView.findViewById(R.id.iv_terminal_flag);
			ImageView fromLineColor = (ImageView) stnView.findViewById(R.id.iv_from_line_color);
			ImageView arrow = (ImageView) stnView.findViewById(R.id.iv_arrow);
			ImageView toLineColor = (ImageView) stnView.findViewById(R.id.iv_to_line_color);
			TextView stationName = (TextView) stnView.findViewById(R.id.tv_stn_name);
			TextView towards = (TextView) stnView.findViewById(R.id.tv_towards);
			fromLineColor.setImageResource(GeoUtils.getLineDrawable(srcLine, dstLine, true));
			stationName.setText(stnName);
			towards.setText(towardsName);
			switch(type)
			{
				case 0:
				{
					arrow.setVisibility(View.GONE);
					toLineColor.setVisibility(View.GONE);
					break;
				}

				case 1:
				{
					arrow.setVisibility(View.GONE);
					toLineColor.setVisibility(View.GONE);
					// The destination keeps the space of the direction text but hides it, and
					// shows the red marker.
					towards.setVisibility(View.INVISIBLE);
					terminalFlag.setImageResource(R.drawable.marker_red);
					break;
				}

				case 2:
				{
					// Interchange rows hide the end flag and show a second line icon built with
					// the outgoing line first.
					terminalFlag.setVisibility(View.INVISIBLE);
					toLineColor.setImageResource(GeoUtils.getLineDrawable(dstLine, srcLine, false));
					break;
				}
			}
			llInfo.addView(stnView);
			i++;
		} while(true);
		return view;
	}
}
