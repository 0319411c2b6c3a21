/*
 * Shows the home page list of rental posts in three tabs (hot, latest, nearby), with pull-down
 * refresh and pull-up load-more. Each request is queued as a HomePageGetPostListJob on the
 * application's job manager. The reply arrives as a HomePageGetPostListEvent on the EventBus,
 * which is registered in onAttach and unregistered in onDetach. onEventMainThread then reloads
 * rows from the local post database rather than from the event. mPostListType, mPage and
 * mSurroundingCity are written by the request methods and read by the handler, and getPostListCity
 * picks the city both sides use. The nearby tab first gets a location fix from HezuLocationHelper
 * and only then sends a request.
 */
package cn.renrevan.hezuapp.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.City;
import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.database.PostImage;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.HomePageGetPostListEvent;
import cn.renrevan.hezuapp.jobs.HomePageGetPostListJob;
import cn.renrevan.hezuapp.location.HezuLocationHelper;
import cn.renrevan.hezuapp.logic.PostDBUtil;
import cn.renrevan.hezuapp.logic.PostImageOnClickListener;
import cn.renrevan.hezuapp.logic.PostLogic;
import cn.renrevan.hezuapp.logic.PostOnClickListener;
import cn.renrevan.hezuapp.logic.PostPortraitOnClickListener;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.logic.UserNameOnClickListener;
import cn.renrevan.hezuapp.ui.activity.HezuBaseActivity;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.PostDetailActivity;
import cn.renrevan.hezuapp.ui.adapter.HomePagePostListAdapter;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.pulltorefreshlib.PullToRefreshBase;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;
import cn.renrevan.segmentedcontrol.SegmentedGroup;

import com.baidu.location.BDLocation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 首页-租房页面
 */
public class HomePageFragment extends Fragment {
    /**
     * Each of these ints is stored in mPostListType, sent with every job, compared with each
     * event's type and passed to PostDBUtil queries.
     */
    public static final int POST_LIST_TYPE_HOT = 0; //文章列表-类型-热门
    public static final int POST_LIST_TYPE_UPTODATE = 1; //文章列表-类型-最新
    public static final int POST_LIST_TYPE_SURROUNDING = 2; //文章列表-类型-周围

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private Button mCityBtn;
    private Button mSearchBtn;
    private SegmentedGroup mSegmentedGroup;
    private PullToRefreshListView mPostListView;
    private HomePagePostListAdapter mPostListAdapter;
    /**
     * Starts at hot, matching the button that initView checks before it attaches the listener.
     */
    private int mPostListType = POST_LIST_TYPE_HOT;
    /**
     * The adapter holds this same list object, so every change to it is followed by
     * notifyDataSetChanged.
     */
    private List<Post> mPostList = new ArrayList<>();
    /**
     * One-based page of the last request. A refresh sets it to 1, load-more adds one, and an empty
     * or failed later page takes it back.
     */
    private int mPage = 1;

    /**
     * A fresh random id is made for each request and handed to the job; the handler in this class
     * matches replies by type only.
     */
    private String mGetPostListReqUUID;

    /**
     * The city and place of the last successful fix on the nearby tab; null until there is one.
     */
    private City mSurroundingCity;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomePageFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static HomePageFragment newInstance(String param1, String param2) {
        // Arguments go into a bundle so they survive the framework re-creating the fragment.
        HomePageFragment fragment = new HomePageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor.
     */
    public HomePageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("zzf", "HomePageFragment onCreate");
        // Null when the fragment was built without newInstance; both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d("zzf", "HomePageFragment onCreateView");
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.fragment_home_page, container, false);

        // Must run before initView, which dereferences the views that bindView assigns.
        bindView(contentView);

        initView();

        return contentView;
    }

    private void bindView(View contentView) {
        mPostListView = (PullToRefreshListView) contentView.findViewById(R.id.rent_info_list_view);
        mCityBtn = (Button) contentView.findViewById(R.id.city_btn);
        mSearchBtn = (Button) contentView.findViewById(R.id.search_btn);
        mSegmentedGroup = (SegmentedGroup) contentView.findViewById(R.id.seg_group);
    }

    private void initView() {
        // Both button handlers cast the host to HomeActivity, so hosting this fragment in any
        // other activity throws ClassCastException on click.
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).showSearchRentFragment();
            }
        });

        mCityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).showCitySwitchFragment();
            }
        });

        // The city is null-checked here, but doInitPostList, which runs at the end of initView,
        // reads its name unchecked, so a saved city must exist by then.
        City city = SharedPreferencesUtil.getCurrentCity();
        if(city != null) {
            mCityBtn.setText(city.getName());
        }

        // The check happens before the listener is attached, so it sends no request; the first
        // load comes from doInitPostList.
        mSegmentedGroup.check(R.id.hot_rd_btn);

        mSegmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.hot_rd_btn: //热门
                        LogUtil.d("zzf", "mSegmentedGroup onCheckedChanged hot_rd_btn");
                        // Re-selecting the current tab does nothing. Switching sets the type
                        // before the request so that the job, and the handler's type filter, both
                        // see the new tab. switchTab=true clears the old tab's posts at once.
                        if(mPostListType != POST_LIST_TYPE_HOT) {
                            mPostListType = POST_LIST_TYPE_HOT;
                            doRefreshPostList(true);
                        }
                        break;
                    case R.id.uptodate_rd_btn: //最新
                        LogUtil.d("zzf", "mSegmentedGroup onCheckedChanged uptodate_rd_btn");
                        if(mPostListType != POST_LIST_TYPE_UPTODATE) {
                            mPostListType = POST_LIST_TYPE_UPTODATE;
                            doRefreshPostList(true);
                        }
                        break;
                    case R.id.surrounding_rd_btn: //周围
                        LogUtil.d("zzf", "mSegmentedGroup onCheckedChanged surrounding_rd_btn");
                        if(mPostListType != POST_LIST_TYPE_SURROUNDING) {
                            mPostListType = POST_LIST_TYPE_SURROUNDING;
                            // The nearby tab sends nothing until a location fix arrives.
                            doLocationAndRefresh();
                        }
                        break;
                }
            }
        });

        initPostListView();
    }

    private void initPostListView() {
        mPostListAdapter = new HomePagePostListAdapter(getActivity(), mPostList);
        // The adapter is attached before any data arrives; doInitPostList fills mPostList
        // afterwards.
        mPostListView.setAdapter(mPostListAdapter);

        // The divider colour and height come from resources, which gives the gray gap between post
        // cards.
        mPostListView.getRefreshableView().setDivider(
                new ColorDrawable(getResources().getColor(R.color.frame_gray_bg))
        );

        mPostListView.getRefreshableView().setDividerHeight((int)getResources().getDimension(R.dimen.post_list_item_vertical_spacing));

        mPostListAdapter.setPostOnClickListener(new PostOnClickListener() {
            @Override
            public void onClick(Post post) {
                // A network state of -1 is treated as offline, so a toast is shown and the detail
                // screen is not opened.
                if(((HezuBaseActivity) getActivity()).getNetWorkState() == -1) {
                    ((HezuBaseActivity) getActivity()).showToast(R.string.network_error, Toast.LENGTH_SHORT);
                }
                else {
                    Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                    // The detail screen receives only the server article id, under the key
                    // "server_article_id".
                    intent.putExtra("server_article_id", post.getServer_article_id());
                    startActivity(intent);
                }
            }
        });
        mPostListAdapter.setPostImageOnClickListener(new PostImageOnClickListener() {
            @Override
            public void onClick(List<PostImage> images, int index) {
                // Image taps pass the post's whole image list and the tapped index, so the viewer
                // can start at that image.
                PostLogic.displayPostImages(getActivity(), images, index);
            }
        });
        mPostListAdapter.setPostPortraitOnClickListener(new PostPortraitOnClickListener() {
            @Override
            public void onClick(String normalDownloadUrl) {
                PostLogic.displayPostPortrait(getActivity(), normalDownloadUrl);
            }
        });
        mPostListAdapter.setUserNameOnClickListener(new UserNameOnClickListener() {
            @Override
            public void onClick(long serverUserId) {
                PostLogic.displayUserInfo(getActivity(), serverUserId);
            }
        });

        // This listener only logs pull state and direction.
        mPostListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                LogUtil.d("zzf", "onPullEvent state = " + state + " direction = " + direction);
            }
        });

        mPostListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtil.d("zzf", "onPullDownToRefresh state = " + mPostListView.getState() + " direction = " + mPostListView.getMode());

                // The header's last-updated label is set to the current date and time in
                // abbreviated form before any request is sent.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // When the header was opened from code with setRefreshing, the state is
                // MANUAL_REFRESHING and nothing is sent here, because the method that opened it
                // already has its own request under way.
                if(mPostListView.getState() == PullToRefreshBase.State.MANUAL_REFRESHING) {
                    //TODO:手动刷新时，怎么处理上拉更新？
                }
                else {
                    // A user pull refreshes with switchTab=false, so the current posts stay
                    // visible until the page 1 reply replaces them.
                    doRefreshPostList(false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtil.d("zzf", "onPullUpToRefresh state = " + mPostListView.getState() + " direction = " + mPostListView.getMode());

                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // The same MANUAL_REFRESHING guard as for pull-down stops a second request while a
                // code-started refresh is running.
                if(mPostListView.getState() == PullToRefreshBase.State.MANUAL_REFRESHING) {
                    //TODO:手动刷新时，怎么处理上拉更新？
                }
                else {
                    doLoadMorePostList();
                }
            }
        });

        // Runs last, after the adapter and all listeners are in place.
        doInitPostList();
    }

    /**
     * Shows cached posts for the current tab and saved city straight away, then, if online, asks
     * for page mPage, which is 1 here. It uses the saved city directly rather than
     * getPostListCity, because the tab is always hot at this point.
     */
    private void doInitPostList() {
        City city = SharedPreferencesUtil.getCurrentCity();

        List<Post> db_posts = PostDBUtil.queryPostByTypeAndCity(mPostListType, city.getName());

        // With an empty or null cache the list stays empty until the reply arrives.
        if (db_posts != null && !db_posts.isEmpty()) {
            mPostList.addAll(db_posts);
            mPostListAdapter.notifyDataSetChanged();
        }

        // When offline only the cache is shown, with no request and no refresh header.
        if (((HezuBaseActivity) getActivity()).getNetWorkState() == -1) {
            ((HezuBaseActivity) getActivity()).showToast(R.string.network_error, Toast.LENGTH_SHORT);
        } else {
            mGetPostListReqUUID = UUID.randomUUID().toString();
            String token = "";
            // The token stays empty for guests. For a logged-in user it comes from the stored user
            // with the last login id, and that row must exist because its token is read unchecked.
            if(((HezuBaseActivity) getActivity()).isUserLogin()) {
                long id = SharedPreferencesUtil.getLastLoginUserId();
                User user = UserDBUtil.queryUserById(id);
                token = user.getToken();
            }

            City locCity = SharedPreferencesUtil.getCurrentCity();

            HezuApplication.getJobManager().addJobInBackground(new HomePageGetPostListJob(
                    token,
                    mGetPostListReqUUID,
                    locCity.getName(),
                    mPostListType,
                    mPage,
                    Constants.HOME_POST_PAGE_SIZE,
                    locCity.getLng(),
                    locCity.getLat()
            ));

            // Opens the refresh header so that onRefreshComplete in onEventMainThread has
            // something to close; the check avoids restarting a header that is already running.
            if(!mPostListView.isRefreshing()) {
                mPostListView.setRefreshing(false);
            }
        }
    }

    /**
     * Requests page 1 again for the current tab. With switchTab=true the visible list is cleared
     * right away so the old tab's posts never sit under the new tab; with false they stay until
     * the reply replaces them.
     */
    private void doRefreshPostList(boolean switchTab) {
        if(((HezuBaseActivity) getActivity()).getNetWorkState() == -1) {
            ((HezuBaseActivity) getActivity()).showToast(R.string.network_error, Toast.LENGTH_SHORT);
            // When offline during a pull, the header is closed after 500 ms on the application's
            // UI handler, since no reply will come to close it.
            if(mPostListView.isRefreshing()) {
                HezuApplication.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPostListView.onRefreshComplete();
                    }
                }, 500);
            }
        }
        else {
            String token = "";
            if(((HezuBaseActivity) getActivity()).isUserLogin()) {
                long id = SharedPreferencesUtil.getLastLoginUserId();
                User user = UserDBUtil.queryUserById(id);
                token = user.getToken();
            }

            // A refresh always restarts paging, so the next load-more asks for page 2.
            mPage = 1;

            // On the nearby tab after a fix this refreshes the last located place without locating
            // again; before any fix it falls back to the saved city.
            City locCity = getPostListCity();

            mGetPostListReqUUID = UUID.randomUUID().toString();
            HezuApplication.getJobManager().addJobInBackground(new HomePageGetPostListJob(
                    token,
                    mGetPostListReqUUID,
                    locCity.getName(),
                    mPostListType,
                    mPage,
                    Constants.HOME_POST_PAGE_SIZE,
                    locCity.getLng(),
                    locCity.getLat()
            ));

            if(!mPostListView.isRefreshing()) {
                mPostListView.setRefreshing(false);
            }

            if(switchTab) {
                mPostList.clear();
                mPostListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks for the next page. Unlike refresh it does not open the header itself, because the
     * pull-up gesture has already opened it.
     */
    private void doLoadMorePostList() {
        if (((HezuBaseActivity) getActivity()).getNetWorkState() == -1) {
            ((HezuBaseActivity) getActivity()).showToast(R.string.network_error, Toast.LENGTH_SHORT);
            // Same delayed close as in doRefreshPostList, so an offline pull-up does not spin
            // forever.
            if(mPostListView.isRefreshing()) {
                HezuApplication.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPostListView.onRefreshComplete();
                    }
                }, 500);
            }
        }
        else {
            String token = "";
            if(((HezuBaseActivity) getActivity()).isUserLogin()) {
                long id = SharedPreferencesUtil.getLastLoginUserId();
                User user = UserDBUtil.queryUserById(id);
                token = user.getToken();
            }

            // Raised before the request, and onEventMainThread lowers it again when that page
            // comes back empty or fails. Example: an empty page 3 puts mPage back to 2, so the next
            // pull-up asks for 3 again.
            mPage++;
            mGetPostListReqUUID = UUID.randomUUID().toString();

            City locCity = getPostListCity();

            HezuApplication.getJobManager().addJobInBackground(new HomePageGetPostListJob(
                    token,
                    mGetPostListReqUUID,
                    locCity.getName(),
                    mPostListType,
                    mPage,
                    Constants.HOME_POST_PAGE_SIZE,
                    locCity.getLng(),
                    locCity.getLat()
            ));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        LogUtil.d("zzf", "HomePageFragment onAttach");

        // Events are received from attach to detach, including while the fragment is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LogUtil.d("zzf", "HomePageFragment onDetach");

        // A fix that arrives after this is not for this fragment any more.
        HezuLocationHelper.removeBDLocationListener("get_surround_post");

        // An unregister failure is only printed, so detaching always completes.
        try {
            EventBus.getDefault().unregister(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtil.d("zzf", "HomePageFragment onResume");

        // The saved city can change while this fragment is off screen, so the button text is read
        // again; only the label changes and the posts are not reloaded.
        City city = SharedPreferencesUtil.getCurrentCity();
        if(city != null) {
            mCityBtn.setText(city.getName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtil.d("zzf", "HomePageFragment onPause");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        LogUtil.d("zzf", "HomePageFragment onHiddenChanged = " + hidden);

        // Becoming visible again updates the city label the same way, and again leaves the post
        // list as it is.
        if(!hidden) {

            City city = SharedPreferencesUtil.getCurrentCity();
            if (city != null) {
                mCityBtn.setText(city.getName());
            }
        }
    }

    /**
     * Clears the list, opens the header, registers a one-shot listener under the key
     * "get_surround_post", and then asks for a fix. The request for posts is sent from inside the
     * location callback.
     */
    private void doLocationAndRefresh() {
        if(((HezuBaseActivity) getActivity()).getNetWorkState() == -1) {
            ((HezuBaseActivity) getActivity()).showToast(R.string.network_error, Toast.LENGTH_SHORT);
            if(mPostListView.isRefreshing()) {
                HezuApplication.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPostListView.onRefreshComplete();
                    }
                }, 500);
            }
        }
        else {
            if(!mPostListView.isRefreshing()) {
                // The header opens before the fix arrives; both branches of the callback, or the
                // reply to the request it sends, close it.
                mPostListView.setRefreshing(false);
            }

            mPostList.clear();
            mPostListAdapter.notifyDataSetChanged();

            //发起定位
            HezuLocationHelper.addBDLocationListener("get_surround_post", new HezuLocationHelper.HezuLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    // A fix counts only when the helper reports success and the city name is
                    // non-empty.
                    if(HezuLocationHelper.isLocationSuccess(bdLocation) && !TextUtils.isEmpty(bdLocation.getCity())) {
                        String cityName = bdLocation.getCity();
                        String suffix = getResources().getString(R.string.city_suffix);

                        //过滤市区字样
                        if(cityName.endsWith(suffix)) {
                            // The name is cut at the first occurrence of the suffix resource.
                            // Example: a name "AB" followed by the suffix becomes "AB"; if the
                            // suffix also appears earlier in the name, the cut happens there
                            // instead.
                            cityName = cityName.substring(0, cityName.indexOf(suffix));
                        }

                        //发起请求
                        String token = "";
                        if(((HezuBaseActivity) getActivity()).isUserLogin()) {
                            long id = SharedPreferencesUtil.getLastLoginUserId();
                            User user = UserDBUtil.queryUserById(id);
                            token = user.getToken();
                        }

                        // Paging restarts for the new place.
                        mPage = 1;
                        // Saved so that later refreshes, load-mores and database reads on this tab
                        // use the located place. The constructor receives latitude before
                        // longitude, while the job below takes longitude then latitude, the same
                        // order as the getLng/getLat calls elsewhere.
                        mSurroundingCity = new City(null, cityName, bdLocation.getLatitude(), bdLocation.getLongitude(), 0);

                        mGetPostListReqUUID = UUID.randomUUID().toString();
                        HezuApplication.getJobManager().addJobInBackground(new HomePageGetPostListJob(
                                token, mGetPostListReqUUID,
                                cityName,
                                mPostListType,
                                mPage,
                                Constants.HOME_POST_PAGE_SIZE,
                                bdLocation.getLongitude(),
                                bdLocation.getLatitude()
                        ));
                    }
                    else {
                        //定位错误
                        ((HezuBaseActivity) getActivity()).showToast(R.string.location_city_fail_hint, Toast.LENGTH_SHORT);
                        // On failure the header is closed and any earlier mSurroundingCity is
                        // kept.
                        mPostListView.onRefreshComplete();
                    }

                    // The listener is removed after its first callback, whether it succeeded or
                    // not, so each request is answered once.
                    HezuLocationHelper.removeBDLocationListener("get_surround_post");
                }
            });

            // Called after the listener is registered, so the fix cannot arrive with nobody
            // listening.
            HezuLocationHelper.requestLocation();
        }
    }

    /**
     * 事件-租房首页获取文章列表
     * @param event
     */
    public void onEventMainThread(HomePageGetPostListEvent event) {
        // A reply for a tab the user has left belongs to neither this tab's list nor its header.
        if(event.getType() != mPostListType) {
            return;
        }

        // Every reply for this tab ends the refresh header, whether or not it succeeded.
        if(mPostListView.isRefreshing()) {
            mPostListView.onRefreshComplete();
        }

        // On success the rows come from the database, not the event, so the list shows whatever
        // PostDBUtil holds for this type and city.
        if(event.isSuccess()) {
            if(event.getPage() == 1) {
                // An empty first page keeps the current list, which is already empty after a tab
                // switch or a nearby relocation.
                if (event.isEmpty()) {
                    ((HezuBaseActivity) getActivity()).showToast(R.string.refresh_fail, Toast.LENGTH_SHORT);
                } else {
                    City city = getPostListCity();

                    // A refresh replaces the list with every cached post of this type and city,
                    // not only those from the new page.
                    List<Post> db_posts = PostDBUtil.queryPostByTypeAndCity(mPostListType, city.getName());

                    mPostList.clear();
                    mPostList.addAll(db_posts);
                    mPostListAdapter.notifyDataSetChanged();
                }
            }
            else {
                if(event.isEmpty()) {
                    mPage--;
                    ((HezuBaseActivity) getActivity()).showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
                }
                else {
                    City city = getPostListCity();
                    // A later page queries only that page's rows and appends them. Example: a
                    // successful page 3 adds page 3's cached rows after the existing ones.
                    List<Post> db_posts = PostDBUtil.queryPostByTypeAndPageAndCity(event.getType(),
                            event.getPage(), city.getName());

                    mPostList.addAll(db_posts);
                    mPostListAdapter.notifyDataSetChanged();
                }
            }
        }
        else {
            // A failed refresh leaves the list and mPage as they were.
            if(event.getPage() == 1) {
                ((HezuBaseActivity) getActivity()).showToast(R.string.refresh_fail, Toast.LENGTH_SHORT);
            }
            else {
                // Undoes the increment from doLoadMorePostList, as for an empty page.
                mPage--;
                ((HezuBaseActivity) getActivity()).showToast(R.string.load_fail, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * The nearby tab's posts belong to the last located place; the other tabs', and the nearby
     * tab's before any fix, to the chosen city.
     */
    private City getPostListCity() {
        if(mPostListType == POST_LIST_TYPE_SURROUNDING && mSurroundingCity != null) {
            return mSurroundingCity;
        }
        // Can return null when no city is saved; every caller reads its name without a check.
        return SharedPreferencesUtil.getCurrentCity();
    }

}
