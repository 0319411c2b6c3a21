/*
 * Lets the user pick the current city from a list read out of the local city table, from an
 * auto-complete search box, or from a device location fix. Creating the view fills the list and
 * the auto-complete from the database, queues a background job that fetches the city list, and
 * requests a location. The job's result comes back as a GetTextListEvent on the main thread and
 * the fix comes back through a listener callback; both refill the shared mCities list that the
 * adapter shows. Whichever way a city is picked, it is stored as the current city and the host,
 * which must be a HomeActivity, is told to show the home page and bottom bar again.
 */
package cn.renrevan.hezuapp.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.City;
import cn.renrevan.hezuapp.events.GetTextListEvent;
import cn.renrevan.hezuapp.jobs.GetTextListJob;
import cn.renrevan.hezuapp.location.HezuLocationHelper;
import cn.renrevan.hezuapp.logic.CityDBUtil;
import cn.renrevan.hezuapp.ui.activity.HezuBaseActivity;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.adapter.PinyinAutoCompleteListAdapter;
import cn.renrevan.hezuapp.ui.adapter.SwitchCityListAdapter;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.ScreenUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.baidu.location.BDLocation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CitySwitchFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ImageButton mBackBtn;
    private TextView mTitleTxt;
    private AutoCompleteTextView mCityEditTxt;
    private TextView mCancelTxt;
    private ListView mCitiesListView;
    /**
     * Handed to SwitchCityListAdapter once and then only cleared and refilled in place, so
     * notifyDataSetChanged is enough to show new contents without replacing the adapter.
     */
    private List<City> mCities = new ArrayList<City>();
    private SwitchCityListAdapter mCitiesAdapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CitySwitchFragment.
     */
    public static CitySwitchFragment newInstance(String param1, String param2) {
        CitySwitchFragment fragment = new CitySwitchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CitySwitchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.d("zzf", "CitySwitchFragment onAttach");
        // Registration lasts from onAttach to onDetach, so city-list events reach
        // onEventMainThread only while the fragment is attached to its activity.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(
                R.layout.fragment_city_switch, container, false);
        // bindView must run first because initView and initCity use the view fields it fills.
        bindView(contentView);
        initView();
        // Fetches the city list off the UI thread; its outcome arrives later as a GetTextListEvent
        // in onEventMainThread, which refreshes the list and the auto-complete.
        HezuApplication.getJobManager().addJobInBackground(new GetTextListJob(null, GetTextListJob.TEXT_TYPE_CITY));
        initCity();
        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d("zzf", "CitySwitchFragment onDetach");
        // A fix that arrives after this is not for this fragment any more.
        HezuLocationHelper.removeBDLocationListener("switchCity");
        // An exception from unregistering is only printed, so detaching always completes.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment switched with hide and show does not get onCreateView again, so becoming
        // visible is where a fresh location request is made.
        if (!hidden) {
            initCity();
        }
    }

    private void bindView(View contentView) {
        mTitleTxt = (TextView) contentView.findViewById(R.id.topbar_title_txt);
        mBackBtn = (ImageButton) contentView.findViewById(R.id.back_btn);
        mCitiesListView = (ListView) contentView.findViewById(R.id.city_list);
        mCityEditTxt = (AutoCompleteTextView) contentView.findViewById(R.id.query_edit_txt);
        mCancelTxt = (TextView) contentView.findViewById(R.id.cancel_txt);
    }

    private void initView() {
        mTitleTxt.setText(R.string.city_switch);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtil.hideKeyboard(getActivity(), mCityEditTxt);
                ((HomeActivity) getActivity()).showHomePageFragment();
                ((HomeActivity) getActivity()).setBottomBarVisibility(View.VISIBLE);
            }
        });

        // Only the rows already in the local database are shown at first; the list may be empty
        // until the background job or a location fix adds rows.
        mCities.clear();
        mCities.addAll(CityDBUtil.queryAllCity());
        mCitiesAdapter = new SwitchCityListAdapter(mCities, getActivity());
        mCitiesAdapter.setCityOnClickListener(new SwitchCityListAdapter.CityOnClickListener() {
            @Override
            public void onClick(City city) {
                // Tapping a row stores that city as current and hands control back to
                // HomeActivity.
                SharedPreferencesUtil.setCurrentCity(city);
                ((HomeActivity) getActivity()).showHomePageFragment();
                ((HomeActivity) getActivity()).setBottomBarVisibility(View.VISIBLE);
            }
        });
        mCitiesListView.setAdapter(mCitiesAdapter);
        mCityEditTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the search box has focus the list is made INVISIBLE, which keeps its
                // layout space, and the cancel label appears; losing focus brings the list back
                // but leaves the cancel label visible until it is tapped.
                if (hasFocus) {
                    mCitiesListView.setVisibility(View.INVISIBLE);
                    mCancelTxt.setVisibility(View.VISIBLE);
                } else {
                    mCitiesListView.setVisibility(View.VISIBLE);
                }
            }
        });
        mCityEditTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reloads all names and looks for an exact match on the trimmed text,
                // so typing a full name, or choosing one from the drop-down, selects that city at
                // once, while partial text does nothing.
                List<String> all = CityDBUtil.queryAllCityName();
                if (all.contains(s.toString().trim())) {
                    City city = CityDBUtil.queryCityByName(s.toString().trim());
                    SharedPreferencesUtil.setCurrentCity(city);
                    ((HomeActivity) getActivity()).showHomePageFragment();
                    ((HomeActivity) getActivity()).setBottomBarVisibility(View.VISIBLE);
                    // Setting the text here runs afterTextChanged again with the cleared text.
                    mCityEditTxt.setText("");
                    ScreenUtil.hideKeyboard(getActivity(), mCityEditTxt);
                }

            }
        });
        // Cancelling restores the list and hides the label; clearFocus also fires the focus
        // listener above.
        mCancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCitiesListView.setVisibility(View.VISIBLE);
                mCancelTxt.setVisibility(View.GONE);
                mCityEditTxt.clearFocus();
                ScreenUtil.hideKeyboard(getActivity(), mCityEditTxt);
            }
        });
        // Built from whatever names are stored now; onEventMainThread builds it again after the
        // job succeeds.
        initDropDownAutoComplete();


    }

    private void initCity() {
        // The listener is registered under the "switchCity" key before the request is sent, and it
        // removes itself after the first fix, success or not, so each request yields at most one
        // update.
        HezuLocationHelper.addBDLocationListener("switchCity", new HezuLocationHelper.HezuLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (HezuLocationHelper.isLocationSuccess(bdLocation)
                    && !TextUtils.isEmpty(bdLocation.getCity())) {
                    String cityName = bdLocation.getCity();
                    String suffix = getResources().getString(R.string.city_suffix);
                    // Cuts the name at the first occurrence of the city_suffix string; for example
                    // a reported name made of "Hangzhou" followed by that suffix is stored as
                    // "Hangzhou".
                    if (cityName.endsWith(suffix)) {
                        cityName = cityName.substring(0, cityName.indexOf(suffix));
                    }
                    // An existing location-city row is overwritten with the new name, group 0 and
                    // coordinates; a new row is added only when none is found, so repeated fixes
                    // update that row instead of adding more.
                    City locCity = CityDBUtil.queryLocationCity();
                    if (locCity != null) {
                        locCity.setName(cityName);
                        locCity.setGroup(0);
                        locCity.setLat(bdLocation.getLatitude());
                        locCity.setLng(bdLocation.getLongitude());
                        CityDBUtil.updateCity(locCity);
                    } else {
                        City city = new City();
                        city.setName(cityName);
                        city.setGroup(0);
                        city.setLat(bdLocation.getLatitude());
                        city.setLng(bdLocation.getLongitude());
                        CityDBUtil.addCity(city);
                    }
                    // Refilled in place from the database so the location row appears in the list
                    // the adapter already holds.
                    mCities.clear();
                    mCities.addAll(CityDBUtil.queryAllCity());
                    mCitiesAdapter.notifyDataSetChanged();
                } else {
                    ((HezuBaseActivity) getActivity()).showToast(R.string.location_city_fail_hint, Toast.LENGTH_SHORT);
                }
                HezuLocationHelper.removeBDLocationListener("switchCity");
            }
        });
        HezuLocationHelper.requestLocation();
    }

    /**
     * On success the list and the auto-complete are both rebuilt from the now-updated database; on
     * failure a toast appears only when there are no stored cities, so a failed refresh over a
     * filled table stays silent.
     */
    public void onEventMainThread(GetTextListEvent event) {
        if (event.isSuccess()) {
            mCities.clear();
            mCities.addAll(CityDBUtil.queryAllCity());
            mCitiesAdapter.notifyDataSetChanged();
            initDropDownAutoComplete();
        } else {
            List<City> cities = CityDBUtil.queryAllCity();
            if (cities == null || cities.isEmpty()) {
                ((HezuBaseActivity) getActivity()).showToast(R.string.get_city_list_fail, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Makes a new adapter from the current city names on every call and puts it on the search box
     * in place of the previous one.
     */
    private void initDropDownAutoComplete() {
        List<String> all = CityDBUtil.queryAllCityName();
        PinyinAutoCompleteListAdapter<String> adapter = new PinyinAutoCompleteListAdapter<String>(all) {
            @Override
            protected View createViewFromResource(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;

                // Rows are recycled: the item layout is inflated only when no old view is passed
                // in, and its TextView is kept in the view tag so later calls skip findViewById.
                if (convertView == null) {
                    // NOTE: The layout R.layout.switch_city_auto_complete_list_item MUST contain
                    // R.id.txt to be displayed
                    LayoutInflater inflater =
                            (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.switch_city_auto_complete_list_item, null);

                    viewHolder = new ViewHolder();
                    viewHolder.txt = (TextView) convertView.findViewById(R.id.txt);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                String cityName = (String) getItem(position);

                viewHolder.txt.setText(cityName);

                return convertView;

            }

            @Override
            protected String getAutoCompleteTextListFromData(String obj) {
                // Each item is itself the text the adapter matches against, since the data are
                // plain city names.
                return obj;
            }

            class ViewHolder {
                TextView txt;
            }
        };
        mCityEditTxt.setAdapter(adapter);
        mCityEditTxt.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_gray));
    }

}
