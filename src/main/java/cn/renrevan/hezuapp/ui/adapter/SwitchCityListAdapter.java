/*
 * Groups cities by their group number and shows one row per group, each row holding a title and a
 * nested ListView of that group's city names. Groups are kept in a TreeMap, so rows follow
 * ascending group number, and its keys are copied into an array that getCount, getItem and getView
 * index by row position. notifyDataSetChanged rebuilds the groups from the city list before
 * notifying, and a tap on a city in a nested list passes that City to the listener set through
 * setCityOnClickListener.
 */
package cn.renrevan.hezuapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.database.City;
import cn.renrevan.hezuapp.utilities.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SwitchCityListAdapter extends BaseAdapter {
	
	private List<City> mCities;
	private Context mCtx;
	
	private Map<Integer, List<City>> mGroupMap = new TreeMap<Integer, List<City>>();
	private CityOnClickListener mCityOnClickListener;
	/**
	 * Snapshot of the group numbers in ascending order; row position n maps to the n-th key.
	 */
	private Object[] mMapKeySetArray = null;
	
	public SwitchCityListAdapter(List<City> cities, Context ctx){
		mCities = cities;
		mCtx = ctx;
		
		initGroupMap();
	}
	
	/**
	 * For cities with groups 2, 0, 2 the keys become [0, 2], getCount returns 2 and getItem(1) is
	 * the two group-2 cities in their list order.
	 */
	private void initGroupMap(){
		mGroupMap.clear();
		
		for(int i=0; i<mCities.size(); i++){
			City city = mCities.get(i);
			int group = city.getGroup();
			LogUtil.d("zzf", "initGroupMap city = "+city.getName()+" group = "+city.getGroup());
			List<City> list = mGroupMap.get(group);
			if(list != null){
				list.add(city);
			}else{
				list = new ArrayList<City>();
				list.add(city);
				mGroupMap.put(group, list);
			}
		}
		
		mMapKeySetArray = mGroupMap.keySet().toArray();
		for(int i=0; i<mMapKeySetArray.length; i++){
			LogUtil.d("zzf", "mMapKeySetArray = "+mMapKeySetArray[i]);
		}
	}
	
	public void setCityOnClickListener(CityOnClickListener l){
		mCityOnClickListener = l;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Regroup first so observers read the new count
		initGroupMap();
		
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts groups, not cities.
		return mMapKeySetArray.length;
	}

	@Override
	public Object getItem(int position) {
		return mGroupMap.get(mMapKeySetArray[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) mCtx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.city_switch_item_group,null);
			
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.txt);
			holder.listView = (ListView)convertView.findViewById(R.id.list);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A new ArrayAdapter of names is built on every bind, so the nested list always matches
		// this row's group.
		List<String> names = new ArrayList<String>();
		for(City city : (List<City>)this.getItem(position)){
			names.add(city.getName());
		}
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(mCtx,
				R.layout.city_switch_item_city, R.id.txt, names);
		holder.listView.setAdapter(listAdapter);
		
		holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int cityPosition, long id) {
				if(mCityOnClickListener != null){
					// The outer position picks the group, and cityPosition picks the city inside it.
					mCityOnClickListener.onClick(((List<City>)SwitchCityListAdapter.this.getItem(position)).get(cityPosition));
				}
			}
		});
		
		// Group numbers 0, 1 and 2 get their titles; any other group number leaves the title text
		// untouched here.
		switch((Integer)mMapKeySetArray[position]){
		case 0:
			holder.title.setText(R.string.location_city);
			break;
			
		case 1:
			holder.title.setText(R.string.core_city);
			break;
		case 2:
			holder.title.setText(R.string.important_city);
			break;
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView title;
		ListView listView;
	}
	
	public interface CityOnClickListener {
		public void onClick(City city);
	}

}
