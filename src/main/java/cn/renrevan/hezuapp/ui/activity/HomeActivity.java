/*
 * Hosts the main screen: a bottom bar of five tabs over a single container, where each fragment is
 * added once and then hidden or shown, so it keeps its state while others are visible. The home,
 * discovery and own-profile tabs swap fragments directly. The publish tab opens another screen.
 * The message tab runs a background chain (connect to RongCloud if no token is stored, then fetch
 * the conversation list) whose final event shows the message fragment. On creation, a one-shot
 * location request compares the located city with the stored current city, then either prompts
 * through a dialog screen or refreshes the stored coordinates.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.City;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.ConnectRongCloudEvent;
import cn.renrevan.hezuapp.events.GetConversationListEvent;
import cn.renrevan.hezuapp.jobs.ConnectRongCloudJob;
import cn.renrevan.hezuapp.jobs.GetConversationListJob;
import cn.renrevan.hezuapp.location.HezuLocationHelper;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.ui.fragment.CitySwitchFragment;
import cn.renrevan.hezuapp.ui.fragment.DiscoveryFragment;
import cn.renrevan.hezuapp.ui.fragment.HomePageFragment;
import cn.renrevan.hezuapp.ui.fragment.MessageFragment;
import cn.renrevan.hezuapp.ui.fragment.OneSelfFragment;
import cn.renrevan.hezuapp.ui.fragment.SearchRentFragment;
import cn.renrevan.hezuapp.ui.widget.HomeBottomTab;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.baidu.location.BDLocation;
import com.path.android.jobqueue.CancelResult;
import com.path.android.jobqueue.TagConstraint;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 首页
 */
public class HomeActivity extends HezuBaseActivity {
    /**
     * Random tag for this instance, given to the RongCloud connect job so that cancelling the busy
     * dialog cancels only jobs that carry this tag, not those started by other screens.
     */
    private final String connectRCJobTag = UUID.randomUUID().toString();
    private HomeBottomTab mHomePageTab;
    private HomeBottomTab mDiscoveryTab;
    private HomeBottomTab mPublishTab;
    private HomeBottomTab mMessageTab;
    private HomeBottomTab mOneSelfTab;
    private LinearLayout mBottomBar; // 首页底部Bottom Bar

    /**
     * Fragment fields are created lazily on first show and then reused; null means not yet added,
     * or not found by tag after recreation. Each fragment's class simple name is also its
     * FragmentManager tag.
     */
    private HomePageFragment mHomePageFragment;
    private DiscoveryFragment mDiscoveryFragment;
    private MessageFragment mMessageFragment;
    private OneSelfFragment mOneSelfFragment;
    private SearchRentFragment mSearchRentFragment;
    private CitySwitchFragment mCitySwitchFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers a one-shot location listener and starts the location client on every creation,
        // including recreation.
        requestLocation();
        // Needs bindView to have run already, since the fresh-start branch highlights
        // mHomePageTab.
        initFragment(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_home);
    }

    @Override
    protected void bindView() {
        mHomePageTab = (HomeBottomTab)findViewById(R.id.home_page_tab);
        mDiscoveryTab = (HomeBottomTab)findViewById(R.id.discovery_tab);
        mPublishTab = (HomeBottomTab)findViewById(R.id.publish_tab);
        mMessageTab = (HomeBottomTab)findViewById(R.id.message_tab);
        mOneSelfTab = (HomeBottomTab)findViewById(R.id.oneself_tab);
        mBottomBar = (LinearLayout)findViewById(R.id.bottom_bar);
    }

    @Override
    protected void initView() {
        // One listener instance serves all five tabs and dispatches on the clicked view's id.
        BottomTabOnClickListener bottomTabOnClickListener = new BottomTabOnClickListener();
        mHomePageTab.setOnClickListener(bottomTabOnClickListener);
        mDiscoveryTab.setOnClickListener(bottomTabOnClickListener);
        mPublishTab.setOnClickListener(bottomTabOnClickListener);
        mMessageTab.setOnClickListener(bottomTabOnClickListener);
        mOneSelfTab.setOnClickListener(bottomTabOnClickListener);
    }

    @Override
    protected boolean shouldMonitorNetworkState() {
        return true;
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    protected boolean sholudMonitorSoftkeyboard() {
        return false;
    }

    private void initFragment(Bundle savedInstanceState){
        // Adds the home page only on a fresh start. After recreation the FragmentManager restores
        // the added fragments itself, and adding another here would stack a second home page in
        // the container; the restored ones are found again by their tags instead, so that the
        // tabs hide and show them rather than adding copies.
        if(findViewById(R.id.home_fragment_container) != null && savedInstanceState == null) {
            mHomePageFragment = HomePageFragment.newInstance("", "");
            // The tag given here is the one the recreation branch looks up; the home tab is
            // highlighted directly because nothing else has styled the tabs yet.
            getSupportFragmentManager().beginTransaction().add(R.id.home_fragment_container, mHomePageFragment, HomePageFragment.class.getSimpleName()).commit();
            mHomePageTab.setTabIconImageResource(R.drawable.home_tab_highlight);
            mHomePageTab.setTabTxtColor(getResources().getColor(R.color.home_bottom_bar_txt_highlight_color));
        } else if(savedInstanceState != null) {
            // Any of these lookups may return null when that fragment was never added before
            // recreation; the show methods then create it on demand.
            mHomePageFragment = (HomePageFragment) getSupportFragmentManager().findFragmentByTag(HomePageFragment.class.getSimpleName());
            mDiscoveryFragment = (DiscoveryFragment) getSupportFragmentManager().findFragmentByTag(DiscoveryFragment.class.getSimpleName());
            mMessageFragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getSimpleName());
            mOneSelfFragment = (OneSelfFragment) getSupportFragmentManager().findFragmentByTag(OneSelfFragment.class.getSimpleName());
            mSearchRentFragment = (SearchRentFragment) getSupportFragmentManager().findFragmentByTag(SearchRentFragment.class.getSimpleName());
            mCitySwitchFragment = (CitySwitchFragment) getSupportFragmentManager().findFragmentByTag(CitySwitchFragment.class.getSimpleName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化底部导航栏样式
     */
    private void initBottomTabVisualize() {
        // Resets the four switchable tabs to their normal icon and text colour so the caller can
        // highlight exactly one afterwards; the publish tab is not touched because it never
        // becomes the selected tab.
        int bottom_bar_normal_txt_color = getResources().getColor(R.color.home_bottom_bar_txt_normal_color);
        mHomePageTab.setTabIconImageResource(R.drawable.home_tab_normal);
        mHomePageTab.setTabTxtColor(bottom_bar_normal_txt_color);

        mDiscoveryTab.setTabIconImageResource(R.drawable.discovery_tab_normal);
        mDiscoveryTab.setTabTxtColor(bottom_bar_normal_txt_color);

        mMessageTab.setTabIconImageResource(R.drawable.message_tab_normal);
        mMessageTab.setTabTxtColor(bottom_bar_normal_txt_color);

        mOneSelfTab.setTabIconImageResource(R.drawable.oneself_tab_normal);
        mOneSelfTab.setTabTxtColor(bottom_bar_normal_txt_color);
    }

    /**
     * Adds a hide for every fragment that exists into the caller's transaction, so whichever one
     * the caller then adds or shows ends up as the only visible child of the container. It does
     * not commit; the caller does, after adding its own step.
     */
    public void hideFragments(FragmentTransaction transaction) {
        if(mHomePageFragment != null) {
            transaction.hide(mHomePageFragment);
        }
        if(mDiscoveryFragment != null) {
            transaction.hide(mDiscoveryFragment);
        }
        if(mMessageFragment != null) {
            transaction.hide(mMessageFragment);
        }
        if(mOneSelfFragment != null) {
            transaction.hide(mOneSelfFragment);
        }
        if(mSearchRentFragment != null){
            transaction.hide(mSearchRentFragment);
        }
        if(mCitySwitchFragment != null){
            transaction.hide(mCitySwitchFragment);
        }
    }

    /**
     * 登录融云服务器
     */
    private void connectRongCloud() {
        // Reads the last logged-in user from the local database to get the token the connect job
        // needs.
        User user = UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId());
        // The observer list names this class; the connect event carries it back, and
        // onEventMainThread(ConnectRongCloudEvent) uses its first entry to decide whether the
        // event belongs to this screen.
        final List<String> obs = new ArrayList<>();
        obs.add(HomeActivity.class.getSimpleName());
        final ConnectRongCloudJob job = new ConnectRongCloudJob(user.getToken(), connectRCJobTag, obs);
        getDefaultJobManager().addJobInBackground(job);

        // The busy dialog stays up until the connect event arrives; cancelling it removes queued
        // jobs with this instance's tag and also cancels the job object already handed over.
        showBusyIndicator(R.string.connecting, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getDefaultJobManager().cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
                    @Override
                    public void onCancelled(CancelResult cancelResult) {

                    }
                }, TagConstraint.ALL, connectRCJobTag);
                job.cancel();
            }
        });
    }

    /**
     * Swaps in the search fragment the same way the tabs do, but also removes the bottom bar, and
     * it leaves the tab highlighting unchanged.
     */
    public void showSearchRentFragment(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);

        if(mSearchRentFragment == null){
            mSearchRentFragment = SearchRentFragment.newInstance("","");
            transaction.add(R.id.home_fragment_container, mSearchRentFragment, SearchRentFragment.class.getSimpleName());
        }else{
            transaction.show(mSearchRentFragment);
        }
        transaction.commit();
        setBottomBarVisibility(View.GONE);
    }

    /**
     * Same pattern as showSearchRentFragment, for the city switch fragment; the bottom bar is also
     * gone afterwards.
     */
    public void showCitySwitchFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);

        if(mCitySwitchFragment == null) {
            mCitySwitchFragment = CitySwitchFragment.newInstance("", "");
            transaction.add(R.id.home_fragment_container, mCitySwitchFragment, CitySwitchFragment.class.getSimpleName());
        } else {
            transaction.show(mCitySwitchFragment);
        }
        transaction.commit();
        setBottomBarVisibility(View.GONE);
    }

    /**
     * Goes back to the home tab and restores its highlighting. It does not touch the bottom bar,
     * so a caller coming from a screen that hid it must call setBottomBarVisibility as well.
     */
    public void showHomePageFragment() {
        initBottomTabVisualize();
        mHomePageTab.setTabIconImageResource(R.drawable.home_tab_highlight);
        int bottom_bar_highlight_txt_color = getResources().getColor(R.color.home_bottom_bar_txt_highlight_color);
        mHomePageTab.setTabTxtColor(bottom_bar_highlight_txt_color);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        if(mHomePageFragment == null) {
            mHomePageFragment = HomePageFragment.newInstance("", "");
            transaction.add(R.id.home_fragment_container, mHomePageFragment, HomePageFragment.class.getSimpleName());
        } else {
            transaction.show(mHomePageFragment);
        }
        transaction.commit();
    }

    /**
     * Takes a View visibility constant; View.GONE also releases the bar's layout space.
     */
    public void setBottomBarVisibility(int visibility) {
        mBottomBar.setVisibility(visibility);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("zzf", "HomeActivity onActivityResult requestCode = "+requestCode+" resultCode = "+resultCode);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra defaults to -1, so an intent without it never matches; only a value of exactly
        // 150 switches back to the home tab.
        if(intent.getIntExtra("basic_info", -1) == 150){
            showHomePageFragment();
        }
    }

    /**
     * 融云服务器连接
     * @param event
     */
    public void onEventMainThread(ConnectRongCloudEvent event) {
        // Only the first observer is compared, so a connect event started by LoginActivity, which
        // lists its own class name, is ignored here and its busy indicator is left to that screen.
        String observer = event.getObservers().get(0);
        if(observer.equals(HomeActivity.class.getSimpleName())) {
            dismissBusyIndicator();
            if(event.isSuccess()) {
                // On success the conversation list is fetched next; its GetConversationListEvent
                // is what finally opens the message tab.
                getDefaultJobManager().addJobInBackground(new GetConversationListJob(null));
            } else {
                showToast(R.string.connect_fail, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Reached only through the conversation-list event, so the message tab is highlighted after
     * the data load ends rather than when the tab is clicked.
     */
    private void showMessageFragment(){
        initBottomTabVisualize();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        int bottom_bar_highlight_txt_color = getResources().getColor(R.color.home_bottom_bar_txt_highlight_color);
        mMessageTab.setTabIconImageResource(R.drawable.message_tab_highlight);
        LogUtil.d("zzf","@@@1");
        mMessageTab.setTabTxtColor(bottom_bar_highlight_txt_color);
        if(mMessageFragment == null) {
            mMessageFragment = MessageFragment.newInstance("", "");
            transaction.add(R.id.home_fragment_container, mMessageFragment, MessageFragment.class.getSimpleName());
        } else {
            transaction.show(mMessageFragment);
        }

        transaction.commit();
    }

    /**
     * No observer check is made here, so every delivered GetConversationListEvent switches the
     * screen to the message tab.
     */
    public void onEventMainThread(GetConversationListEvent event){
        showMessageFragment();
    }

    private void requestLocation() {
        // The listener is keyed by this class's simple name and removes itself at the end of its
        // first callback, so each call to requestLocation leads to at most one handling.
        HezuLocationHelper.addBDLocationListener(HomeActivity.class.getSimpleName(), new HezuLocationHelper.HezuLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                LogUtil.d("zzf", "HomeActivity mBDLocationListeners onReceiveLocation");
                // A result counts only if the helper reports success and a city name is present;
                // otherwise a toast centred on the screen reports the failure.
                if(HezuLocationHelper.isLocationSuccess(location) && !TextUtils.isEmpty(location.getCity())) {
                    String locCityName = location.getCity();
                    String citySuffix = HezuApplication.getContext().getString(R.string.city_suffix);
                    // 去除城市后缀
                    if(locCityName.endsWith(citySuffix)) {
                        // Keeps the text before the first occurrence of the suffix; for example, a
                        // one-character suffix ending a three-character name leaves the first two
                        // characters.
                        locCityName = locCityName.substring(0, locCityName.indexOf(citySuffix));
                    }
                    City curCity = SharedPreferencesUtil.getCurrentCity();
                    // When the located city differs from the stored one, DialogActivity receives
                    // the located name and coordinates and the stored city is left unchanged; when
                    // they match, only the coordinates are refreshed and saved.
                    if(!curCity.getName().equals(locCityName)) {
                        Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("dialog_style", DialogActivity.DIALOG_STYLE_LOCATION);
                        intent.putExtra("location", locCityName);
                        intent.putExtra("loc_lat", location.getLatitude());
                        intent.putExtra("loc_lng", location.getLongitude());
                        startActivity(intent);
                    } else {
                        // 每次定位结束之后调用会将经纬度更新
                        curCity.setLat(location.getLatitude());
                        curCity.setLng(location.getLongitude());
                        SharedPreferencesUtil.setCurrentCity(curCity);
                    }
                } else {
                    Toast toast = Toast.makeText(HezuApplication.getContext(), R.string.location_city_fail_hint, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                HezuLocationHelper.removeBDLocationListener(HomeActivity.class.getSimpleName());
            }
        });
        // The client is started and then asked for a fix; the result comes back through the
        // listener registered above.
        HezuLocationHelper.start();
        HezuLocationHelper.requestLocation();
    }

    /**
     * 底部TAB点击事件
     */
    private class BottomTabOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The publish and message tabs need a logged-in user and never swap fragments on
            // click; the other three tab ids fall into the fragment-switching branch.
            if(v.getId() == R.id.publish_tab) {
                if(!isUserLogin()) {
                    showToast(R.string.not_login_tips, Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(HomeActivity.this, PublishPostActivity.class);
                    startActivity(intent);
                }
            }else if(v.getId() == R.id.message_tab){
                if(!isUserLogin()){
                    showToast(R.string.not_login_tips, Toast.LENGTH_SHORT);
                }else {
                    // An empty stored RongCloud token means the connection is made first;
                    // otherwise the conversation list is fetched straight away. Both paths end in
                    // showMessageFragment by way of events.
                    if(TextUtils.isEmpty(SharedPreferencesUtil.getRongCloudToken())){
                        connectRongCloud();
                    }else{
                        getDefaultJobManager().addJobInBackground(new GetConversationListJob(null));
                    }
                }
            } else {
                initBottomTabVisualize();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                hideFragments(transaction);
                int bottom_bar_highlight_txt_color = getResources().getColor(R.color.home_bottom_bar_txt_highlight_color);
                switch (v.getId()) {
                    case R.id.home_page_tab:
                        mHomePageTab.setTabIconImageResource(R.drawable.home_tab_highlight);
                        mHomePageTab.setTabTxtColor(bottom_bar_highlight_txt_color);
                        if(mHomePageFragment == null) {
                            mHomePageFragment = HomePageFragment.newInstance("", "");
                            transaction.add(R.id.home_fragment_container, mHomePageFragment, HomePageFragment.class.getSimpleName());
                        } else {
                            transaction.show(mHomePageFragment);
                        }
                        break;
                    case R.id.discovery_tab:
                        mDiscoveryTab.setTabIconImageResource(R.drawable.discovery_tab_highlight);
                        mDiscoveryTab.setTabTxtColor(bottom_bar_highlight_txt_color);
                        if(mDiscoveryFragment == null) {
                            mDiscoveryFragment = DiscoveryFragment.newInstance("", "");
                            transaction.add(R.id.home_fragment_container, mDiscoveryFragment, DiscoveryFragment.class.getSimpleName());
                        } else {
                            transaction.show(mDiscoveryFragment);
                        }
                        break;
                    case R.id.oneself_tab:
                        mOneSelfTab.setTabIconImageResource(R.drawable.oneself_tab_highlight);
                        mOneSelfTab.setTabTxtColor(bottom_bar_highlight_txt_color);
                        if(mOneSelfFragment == null) {
                            mOneSelfFragment = OneSelfFragment.newInstance("", "");
                            transaction.add(R.id.home_fragment_container, mOneSelfFragment, OneSelfFragment.class.getSimpleName());
                        } else {
                            transaction.show(mOneSelfFragment);
                        }
                        break;
                }
                // One commit applies both the hides and the add or show chosen above.
                transaction.commit();
            }
        }
    }


}
