/*
 * Shows the discovery menu as a list whose rows pair an icon id from Constants with a label from a
 * string-array resource; tapping a row opens one of three activities chosen by its position.
 * onCreateView inflates the layout and calls bindView and then initView, which fills and wires the
 * views that bindView found. The other lifecycle overrides only log.
 */
package cn.renrevan.hezuapp.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.ui.activity.NearbyPeopleActivity;
import cn.renrevan.hezuapp.ui.activity.RentMapActivity;
import cn.renrevan.hezuapp.ui.activity.RentStrategyActivity;
import cn.renrevan.hezuapp.ui.adapter.DiscoveryMenuListAdapter;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页面
 */
public class DiscoveryFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private ListView mMenuListView;
    private DiscoveryMenuListAdapter mMenuListAdapter;
    private TextView mTitleTxt;
    private ImageButton mBackBtn;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DiscoveryFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static DiscoveryFragment newInstance(String param1, String param2) {
        // The strings go into the argument bundle rather than fields, so onCreate can read them
        // back even after the framework re-creates the fragment.
        DiscoveryFragment fragment = new DiscoveryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so any input has to
     * travel through setArguments.
     */
    public DiscoveryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the constructor instead of
        // newInstance; both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.fragment_discovery, container, false);

        // Must run before initView, which dereferences every view that bindView assigns.
        bindView(contentView);

        initView();

        return contentView;
    }

    /**
     * This override and the three after it only call super and write a debug line; they change no
     * state.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        LogUtil.d("zzf", "DiscoveryFragment onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LogUtil.d("zzf", "DiscoveryFragment onDetach");
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtil.d("zzf", "DiscoveryFragment onResume");
    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtil.d("zzf", "DiscoveryFragment onPause");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        LogUtil.d("zzf", "DiscoveryFragment onHiddenChanged = " + hidden);
    }

    /**
     * Each lookup is by id in the inflated layout; an id missing from the layout leaves its field
     * null, and initView would then throw.
     */
    private void bindView(View contentView) {
        mMenuListView = (ListView) contentView.findViewById(R.id.menu_list_view);
        mTitleTxt = (TextView) contentView.findViewById(R.id.topbar_title_txt);
        mBackBtn = (ImageButton) contentView.findViewById(R.id.back_btn);
    }

    private void initView() {
        // The back button is hidden with INVISIBLE rather than GONE, so it still takes its space
        // in the top bar.
        mTitleTxt.setText(R.string.discovery);
        //不显示返回按钮
        mBackBtn.setVisibility(View.INVISIBLE);

        List<Pair<Integer, String>> menuItems = new ArrayList<>();
        String[] txts = getResources().getStringArray(R.array.discovery_menu_items);
        int[] ids = Constants.DISCOVERY_MENU_ICON_IDS;

        // The label count drives the loop, so the icon array needs at least as many entries as the
        // string array or ids[i] throws; extra icons are ignored. Example: three labels and four
        // icon ids give three rows.
        for(int i=0; i<txts.length; ++i) {
            menuItems.add(new Pair<>(ids[i], txts[i]));
        }

        // The adapter takes the host activity as its context, which is non-null only while the
        // fragment is attached.
        mMenuListAdapter = new DiscoveryMenuListAdapter(getActivity(), menuItems);
        mMenuListView.setAdapter(mMenuListAdapter);

        mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map to screens by order alone: 0 opens NearbyPeopleActivity, 1
                // RentMapActivity, 2 RentStrategyActivity, and any further position does nothing.
                // Reordering the string array changes which row opens which screen.
                switch (position) {
                    case 0:
                        Intent nearbyPeopleIntent = new Intent(getActivity(), NearbyPeopleActivity.class);
                        startActivity(nearbyPeopleIntent);
                        break;

                    case 1:
                        Intent rentMapIntent = new Intent(getActivity(), RentMapActivity.class);
                        startActivity(rentMapIntent);
                        break;

                    case 2:
                        Intent rentStrategyIntent = new Intent(getActivity(), RentStrategyActivity.class);
                        startActivity(rentStrategyIntent);
                        break;
                }
            }
        });
    }

}
