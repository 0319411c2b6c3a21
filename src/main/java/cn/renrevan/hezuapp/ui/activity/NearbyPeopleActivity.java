/*
 * Lists posts from people near the current location in a pull-to-refresh list that loads one page
 * at a time. Each full load asks HezuLocationHelper for a location fix. A listener that runs once
 * turns the fix into a GetNearbyPeopleJob and stores the city and coordinates in mCity, and the
 * result returns as a GetNearbyEvent handled on the main thread. Pulling down restarts at page 1
 * with a new fix, and pulling up asks for the next page using the city already in mCity. mPage is
 * shared by the pull handlers and the event handler, which replaces the list for page 1, appends
 * later pages, and steps the page back when a later page is empty or fails.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.City;
import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.database.PostImage;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.GetNearbyEvent;
import cn.renrevan.hezuapp.jobs.GetNearbyPeopleJob;
import cn.renrevan.hezuapp.location.HezuLocationHelper;
import cn.renrevan.hezuapp.logic.PostImageOnClickListener;
import cn.renrevan.hezuapp.logic.PostLogic;
import cn.renrevan.hezuapp.logic.PostOnClickListener;
import cn.renrevan.hezuapp.logic.PostPortraitOnClickListener;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.logic.UserNameOnClickListener;
import cn.renrevan.hezuapp.ui.adapter.NearbyPostListAdapter;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.pulltorefreshlib.PullToRefreshBase;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 附近的人-activity
 */
public class NearbyPeopleActivity extends HezuBaseActivity {

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_nearbypeople);
	}

	@Override
	protected void bindView() {
		mTitleTxt = (TextView)findViewById(R.id.topbar_title_txt);
		mPostListView = (PullToRefreshListView)findViewById(R.id.post_list_view);
		mBackBtn = (ImageButton)findViewById(R.id.back_btn);
	}

	@Override
	protected void initView() {
		// 设置标题
		mTitleTxt.setText(R.string.nearby_people);
		
		mBackBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// 关闭当前页面
				finish();
			}
		});
		// The adapter is built over mPostList and mPostImagesMap; onEventMainThread changes these
		// same objects in place and then calls notifyDataSetChanged.
		mPostListAdapter = new NearbyPostListAdapter(this, mPostList, mPostImagesMap);
		mPostListView.setAdapter(mPostListAdapter);
		mPostListView.getRefreshableView().setDivider(
				new ColorDrawable(getResources().getColor(R.color.frame_gray_bg)));
		mPostListView.getRefreshableView().setDividerHeight(
				(int)getResources().getDimension(R.dimen.post_list_item_vertical_spacing));
		mPostListView.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						 // Do work to refresh the list here.
						String label = DateUtils.formatDateTime(
								NearbyPeopleActivity.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						
						// The label is always updated, but no request is made while the list is in
						// the MANUAL_REFRESHING state.
						if(mPostListView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING){
							doRefreshPostList();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						String label = DateUtils.formatDateTime(
								NearbyPeopleActivity.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						
						// Same guard as for pull-down; pull-up loads the next page instead of
						// restarting at page 1.
						if(mPostListView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING){
							doLoadMorePostList();
						}
					}
				});
		// The adapter only reports clicks; each listener passes them to PostLogic, which shows the
		// portrait, the images starting at the tapped index, or the user's info.
		mPostListAdapter.setPostPortraitOnClickListener(new PostPortraitOnClickListener() {		
			@Override
			public void onClick(String normalDownloadUrl) {
				// 显示帖子头像
				PostLogic.displayPostPortrait(NearbyPeopleActivity.this, normalDownloadUrl);
			}
		});
		mPostListAdapter.setPostImageOnClickListener(new PostImageOnClickListener() {		
			@Override
			public void onClick(List<PostImage> images, int index) {
				// 显示帖子图片
				PostLogic.displayPostImages(NearbyPeopleActivity.this, images, index);
			}
		});
		mPostListAdapter.setUserNameOnClickListener(new UserNameOnClickListener() {
			@Override
			public void onClick(long serverUserId) {
				PostLogic.displayUserInfo(NearbyPeopleActivity.this, serverUserId);
			}
		});
		mPostListAdapter.setPostOnClickListener(new PostOnClickListener() {
			@Override
			public void onClick(Post post) {
				// 点击某个条目, 进入帖子详情页
				if(getNetWorkState() == -1){
					showToast(R.string.network_error, Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent(
									NearbyPeopleActivity.this, 
									PostDetailActivity.class);
					intent.putExtra(
							"server_article_id", 
							post.getServer_article_id());
					startActivity(intent);
				}
			}
		});
		// The indicator stays up until the first GetNearbyEvent arrives.
		showBusyIndicator(R.string.hezu_loading, null);
		doLocationAndGetNearbyPeople();
	}
	
	/**
	 * 进行定位并获取附近的人帖子列表
	 */
	private void doLocationAndGetNearbyPeople(){
		// 设置定位监听器
		HezuLocationHelper.addBDLocationListener(
				"get_nearby_people", 
				new HezuLocationHelper.HezuLocationListener() {	
					@Override
					public void onReceiveLocation(BDLocation location) {
						// 获取当前登录用户ID
						long userId = SharedPreferencesUtil.getLastLoginUserId();
						// 读取当前登录用户
						User user = UserDBUtil.queryUserById(userId);
						// Without a stored user an empty token is sent.
						String token = user == null ? "" : user.getToken();
						// A fix counts only when the helper reports success and a city name is
						// present; otherwise the last saved current city is used, so a request is
						// queued either way.
						if(HezuLocationHelper.isLocationSuccess(location)
								&& !TextUtils.isEmpty(location.getCity())){
							String city = location.getCity();
							String suffix = getResources().getString(R.string.city_suffix);
							// The text is cut at the first occurrence of the suffix, so a name
							// followed by the suffix keeps only the name.
							if(city.endsWith(suffix)){
								city = city.substring(0, city.indexOf(suffix));
							}
							// The name and coordinates stay in mCity for later page requests.
							mCity.setName(city);
							mCity.setLng(location.getLongitude());
							mCity.setLat(location.getLatitude());
							getDefaultJobManager()
							.addJobInBackground(
									new GetNearbyPeopleJob(
											token, 
											null, 
											city, 
											mPage, 
											location.getLongitude(), 
											location.getLatitude()));
						} else {
							// 定位失败, 使用上一次定位的结果
							City city = SharedPreferencesUtil.getCurrentCity();
							mCity.setName(city.getName());
							mCity.setLng(city.getLng());
							mCity.setLat(city.getLat());
							getDefaultJobManager()
							.addJobInBackground(
									new GetNearbyPeopleJob(
											token, 
											null, 
											city.getName(), 
											mPage, 
											city.getLng(), 
											city.getLat()));
						}
						
						// The listener removes itself after its first callback, so each
						// registration queues one job.
						HezuLocationHelper.removeBDLocationListener("get_nearby_people");
					}
		});
		
		// 请求定位
		HezuLocationHelper.requestLocation();
	}
	
	/**
	 * 加载更多帖子列表
	 */
	private void doLoadMorePostList(){
		// Offline, no page is requested and mPage is unchanged; a running pull animation is closed
		// 500 ms later through the application's UI handler.
		if(getNetWorkState() == -1){
			showToast(R.string.network_error, Toast.LENGTH_SHORT);
			// 关闭刷新动画
			if(mPostListView.isRefreshing()){
				HezuApplication.getUIHandler()
				.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPostListView.onRefreshComplete();
					}
				}, 500);
			}
		} else {
			// The page is advanced before the request. onEventMainThread steps it back when that
			// page comes back empty or fails.
			mPage ++;
			
			// 获取当前登录用户ID
			long userId = SharedPreferencesUtil.getLastLoginUserId();
			// 读取当前登录用户
			User user = UserDBUtil.queryUserById(userId);
			
			// Later pages reuse the city and coordinates that the last location callback stored in
			// mCity, without asking for a new fix.
			String token = user == null ? "" : user.getToken();
			getDefaultJobManager()
			.addJobInBackground(
					new GetNearbyPeopleJob(
							token, null, 
							mCity.getName(), mPage, 
							mCity.getLng(), 
							mCity.getLat()));
		}
	}
	
	/**
	 * 刷新帖子列表
	 */
	private void doRefreshPostList(){
		if(getNetWorkState() == -1){
			showToast(R.string.network_error, Toast.LENGTH_SHORT);
			// 关闭刷新动画
			if(mPostListView.isRefreshing()){
				HezuApplication.getUIHandler()
				.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPostListView.onRefreshComplete();
					}
				}, 500);
			}
		} else {
			// A refresh always restarts at page 1, so the resulting event replaces the list
			// instead of appending to it.
			mPage = 1;
			
			// 开始刷新
			if(!mPostListView.isRefreshing()){
				// If the list is not already refreshing, it is put into the refreshing state so
				// that onEventMainThread can close it when the result arrives.
				mPostListView.setRefreshing(false);
			}
			
			// A new fix is taken for every refresh, so mCity may change to a different city.
			doLocationAndGetNearbyPeople();
		}
	}
	
	/**
	 * 获取附近的人帖子列表事件响应
	 * @param event - 获取附近的人帖子列表事件
	 */
	public void onEventMainThread(GetNearbyEvent event){
		// 关闭刷新动画
		if(mPostListView.isRefreshing()){
			// The pull animation and the busy indicator are closed for every event, whether it
			// succeeded or failed.
			mPostListView.onRefreshComplete();
		}
		// 关闭加载等待指示器
		dismissBusyIndicator();
		// A null post list marks a failed request; an empty list means the server returned no
		// posts for that page.
		if(event.getPostList() != null){
			if(event.getPage() == 1){		// 刷新数据
				// An empty first page keeps the posts already shown and only shows a toast.
				if(event.getPostList().isEmpty()){
					showToast(R.string.no_collection, Toast.LENGTH_SHORT);
				} else {
					// The list and the image map are cleared and refilled together before the
					// adapter is notified.
					mPostList.clear();
					mPostList.addAll(event.getPostList());
					mPostImagesMap.clear();
					mPostImagesMap.putAll(event.getPostImagesMap());
					mPostListAdapter.notifyDataSetChanged();
				}
			} else {			// 加载更多数据
				if(event.getPostList().isEmpty()){
					// This undoes the step made in doLoadMorePostList: mPage goes from 2 to 3 on
					// pull-up and back to 2 when page 3 is empty, so the next pull-up asks for
					// page 3 again.
					mPage --;
					showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
				} else {
					mPostList.addAll(event.getPostList());
					mPostImagesMap.putAll(event.getPostImagesMap());
					mPostListAdapter.notifyDataSetChanged();
				}
			}
		} else {
			// A failed later page steps the page back too, so the next pull-up asks for it again.
			if(event.getPage() != 1){
				mPage --;
			}
			showToast(R.string.load_fail, Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected boolean shouldMonitorNetworkState() {
		return false;
	}

	@Override
	protected boolean sholudMonitorSoftkeyboard() {
		return false;
	}

	@Override
	protected boolean shouldRegisterEventBus() {
		return true;
	}
	
	/**
	 * Set in bindView and used from initView onward.
	 */
	private TextView mTitleTxt;								// 标题文字
	private PullToRefreshListView mPostListView;			// 帖子列表
	private ImageButton mBackBtn;							// 后退按钮
	/** 帖子列表 */
	private List<Post> mPostList = new ArrayList<Post>();
	/** 帖子图片映射 */
	private Map<Long, List<PostImage>> mPostImagesMap = new TreeMap<Long, List<PostImage>>();
	/** 帖子列表适配器 */
	private NearbyPostListAdapter mPostListAdapter;
	/** 当前页面 */
	private int mPage = 1;
	/** 当前定位的城市 */
	private City mCity = new City();
}
