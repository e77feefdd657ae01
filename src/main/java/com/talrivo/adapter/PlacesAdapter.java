/*
 * Feeds a list view from a list that holds either nearby stations with their distances or
 * attractions, and renders both kinds through one row layout. The kind is fixed in the constructor
 * from the first element. getView then casts each item to that kind, restyles freshly inflated
 * rows for the station case, and caches their child views in a holder stored as the view's tag.
 * updateItems swaps the backing list and asks the list to redraw.
 */
package com.talrivo.adapter;

import android.content.Context;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrivo.R;
import com.talrivo.MetroDatabase;
import com.talrivo.GeoUtils;
import com.talrivo.models.Place;
import com.talrivo.models.StationDistance;

import java.util.ArrayList;

public final class PlacesAdapter extends BaseAdapter
{
	Context context;
	/**
	 * A raw list, so one adapter can carry StationDistance or Place elements; every element is
	 * cast to the kind chosen at construction.
	 */
	public ArrayList items;
	int marginPx;
	LayoutInflater inflater;
	boolean isStationList;

	public PlacesAdapter(Context context, ArrayList items)
	{
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, context.getResources().getDisplayMetrics());
		// An empty list leaves isStationList false, so it is treated as a place list. The flag is
		// set only here, so a list passed later through updateItems is read as the same kind.
		if(items.size() > 0 && (items.get(0) instanceof StationDistance))
			isStationList = true;
	}

	public final void updateItems(ArrayList items)
	{
		this.items = items;
		notifyDataSetChanged();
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
		View view = convertView;
		StationDistance stn = null;
		Place place = null;
		if(isStationList)
			stn = (StationDistance) items.get(position);
		else
			place = (Place) items.get(position);
		PlacesViewHolder holder;
		// Station-only layout changes are made only when a row is first inflated. Because the kind
		// never changes for this adapter, a recycled row already carries them.
		if(convertView == null)
		{
			view = inflater.inflate(R.layout.item_places, null);
			holder = new PlacesViewHolder();
			holder.placeImage = (ImageView) view.findViewById(R.id.iv_place);
			holder.stationImage = (ImageView) view.findViewById(R.id.iv_stn);
			holder.placeName = (TextView) view.findViewById(R.id.tv_place_name);
			holder.category = (TextView) view.findViewById(R.id.tv_category);
			holder.nearestMetro = (TextView) view.findViewById(R.id.tv_nearest_metro);
			holder.distance = (TextView) view.findViewById(R.id.tv_distance);
			if(isStationList)
			{
				view.setPadding(0, 0, 0, 0);
				view.findViewById(R.id.relative_layout).setBackgroundResource(0);
				view.findViewById(R.id.relative_layout).setPadding(0, 0, 0, 0);
				View ll = view.findViewById(R.id.linear_layout);
				LinearLayout.LayoutParams params;
				// 10dp on every side, converted to pixels for the current screen density.
				int add = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(add, add, add, add);
				ll.setLayoutParams(params);
				// The line icon is shown and the nearest-metro block removed.
				holder.stationImage.setVisibility(View.VISIBLE);
				view.findViewById(R.id.nearest_metro_layout).setVisibility(View.GONE);
			}
			view.setTag(holder);
		} else
		{
			holder = (PlacesViewHolder) view.getTag();
		}
		if(isStationList)
		{
			ArrayList<String> ids = MetroDatabase.getInstance(context).getLinesForStation(stn.station.code);
			// A station on more than one line gets the junction icon; otherwise the icon of its
			// single line is used.
			if(ids.size() > 1)
			{
				holder.stationImage.setImageResource(R.drawable.ic_junction);
			} else
			{
				holder.stationImage.setImageResource(GeoUtils.getLineDrawable(ids.get(0), null, false));
			}
			holder.placeName.setText(stn.station.name);
			holder.category.setText(stn.station.underground ? "Underground" : "Elevated");
			// The distance is divided by 1000 and rounded to two decimals, e.g. 1234 becomes
			// 1.234, then 123.4, 123 and 1.23, shown as "1.23 Kms".
			double distanceKm = stn.distance;
			distanceKm = distanceKm / 1000D;
			distanceKm *= 100D;
			distanceKm = Math.round(distanceKm);
			distanceKm /= 100D;
			String string = distanceKm + " Kms";
			holder.distance.setText(string);
		} else
		{
			ImageLoader loader = ImageLoader.getInstance();
			// The attraction picture is read from the app's assets through Universal Image Loader
			// on the calling thread and wrapped in a circular drawable.
			RoundedBitmapDrawable img = RoundedBitmapDrawableFactory.create(context.getResources(), loader.loadImageSync("assets://attractions/" + place.imageFile + "2x.jpg"));
			img.setCircular(true);
			holder.placeImage.setImageDrawable(img);
			holder.placeName.setText(place.name);
			holder.category.setText(place.categoryType);
			holder.nearestMetro.setText(place.nearestMetro);
			double distanceKm = place.distance;
			distanceKm = distanceKm / 1000D;
			distanceKm *= 100D;
			distanceKm = Math.round(distanceKm);
			distanceKm /= 100D;
			String string = distanceKm + " Kms";
			holder.distance.setText(string);
		}
		return view;
	}

	/**
	 * Caches the row's child views so a recycled row needs no further findViewById calls.
	 */
	final class PlacesViewHolder
	{
		ImageView placeImage;
		ImageView stationImage;
		TextView placeName;
		TextView category;
		TextView nearestMetro;
		TextView distance;
	}
}
