/*
 * Searches rental posts by place name within the user's current city and lists them. Typing in the
 * auto-complete box queues a background suggestion job, and its GetTextListEvent fills the
 * drop-down. The query button or the keyboard's done action requests page 1, and pull-to-refresh
 * requests the next page. Both requests send back a QueryPostByPlaceEvent on the main thread,
 * which replaces or appends to mPostList and mPostImagesMap, the data behind the list adapter.
 * mPage is shared between the request and response sides, and hiding the fragment clears the
 * search.
 */
package cn.renrevan.hezuapp.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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
import cn.renrevan.hezuapp.events.GetTextListEvent;
import cn.renrevan.hezuapp.events.QueryPostByPlaceEvent;
import cn.renrevan.hezuapp.jobs.GetTextListJob;
import cn.renrevan.hezuapp.jobs.QueryPostByPlaceJob;
import cn.renrevan.hezuapp.logic.PostImageOnClickListener;
import cn.renrevan.hezuapp.logic.PostLogic;
import cn.renrevan.hezuapp.logic.PostOnClickListener;
import cn.renrevan.hezuapp.logic.PostPortraitOnClickListener;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.logic.UserNameOnClickListener;
import cn.renrevan.hezuapp.ui.activity.HezuBaseActivity;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.PostDetailActivity;
import cn.renrevan.hezuapp.ui.adapter.QueryByPlacePostListAdapter;
import cn.renrevan.hezuapp.ui.adapter.QueryPostAutoCompleteListAdapter;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.ScreenUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.pulltorefreshlib.PullToRefreshBase;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The hosting activity must be a HezuBaseActivity, because toasts, network state, login state and
 * the busy indicator are all reached by casting getActivity(). The back button also casts it to
 * HomeActivity.
 */
public class SearchRentFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private AutoCompleteTextView mLocalInputTxt;
    private TextView mTitleTxt;
    private ImageButton mBackBtn;
    //搜索按钮
    private Button mQueryBtn;
    private PullToRefreshListView mPostListView;
    private QueryByPlacePostListAdapter mPostListAdapter;
    private QueryPostAutoCompleteListAdapter autoCompleteListAdapter;
    /**
     * Place suggestions gathered across every suggestion result, de-duplicated by each pair's
     * first value. Nothing here clears it, so it keeps growing even when the fragment is hidden.
     */
    private List<Pair<String, String>> mAutoCompletePlaceList = new ArrayList<>();
    /**
     * This list and the map below are never reassigned, only cleared and refilled. Each change is
     * followed by notifyDataSetChanged on the adapter they were given to in initView.
     */
    private List<Post> mPostList = new ArrayList<>();
    private Map<Long, List<PostImage>> mPostImagesMap = new TreeMap<>();
    /**
     * The last page requested. It starts at 1 and is reset to 1 by each new query and by hiding.
     * Pull-to-refresh raises it, and the result handler lowers it again when a later page comes
     * back empty or fails.
     */
    private int mPage = 1;

    /**
     * The two strings go into the argument bundle so that onCreate can read them back, including
     * after the fragment is re-created.
     */
    public static SearchRentFragment newInstance(String param1, String param2) {
        SearchRentFragment fragment = new SearchRentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SearchRentFragment() {
        // Required empty public constructor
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
        View contentView = inflater.inflate(R.layout.fragment_search_rent, container, false);
        // bindView must run first, because initView dereferences every field that bindView fills.
        bindView(contentView);
        initView();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //自动弹出键盘
        ScreenUtil.showKeyboard(getActivity(), mLocalInputTxt);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d("zzf", "SearchRentFragment onHiddenChanged hidden = " + hidden);
        /**
         * fragment是由Activity托管的，当Fragment一直在显示的时候，
         * 也就是没有隐藏也没有替换的时候，Fragment是不会走生命周期方法的，
         * 当你用show和hide的方法去显示和隐藏一个fragment的时候，所触发的方法为onHiddenChanged。
         */
        if (!hidden) {
            //自动弹出键盘
            ScreenUtil.showKeyboard(getActivity(), mLocalInputTxt);
        }
        // Hiding resets the search so the next show starts blank. Clearing the text fires
        // afterTextChanged, but with empty text, so no suggestion job is queued. The accumulated
        // suggestions are kept.
        if (hidden) {
            mLocalInputTxt.setText("");
            mPage = 1;
            mPostList.clear();
            mPostImagesMap.clear();
            mPostListAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        mTitleTxt.setText(R.string.search);
        // The keyboard is hidden before the home page fragment is swapped in, while the input box
        // is still the focused view.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtil.hideKeyboard(getActivity(), mLocalInputTxt);
                ((HomeActivity) getActivity()).showHomePageFragment();
                ((HomeActivity) getActivity()).setBottomBarVisibility(View.VISIBLE);
            }
        });
        /**
         * 请求焦点，点击查询自动弹出键盘
         */
        mLocalInputTxt.requestFocus();

        mLocalInputTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-blank text queues a job; whitespace-only input is ignored. The trimmed
                // text is looked up within the current city's name, and the answer comes back
                // through onEventMainThread(GetTextListEvent).
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    City locCity = SharedPreferencesUtil.getCurrentCity();
                    HezuApplication.getJobManager().addJobInBackground(
                            new GetTextListJob(null, GetTextListJob.TEXT_TYPE_PLACE, locCity.getName(), s.toString().trim()));
                }
            }
        });

        mLocalInputTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //查找
                boolean handled = false;
                // Only the done action starts a query and reports the event handled. Any other
                // action returns false and is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptQuery();
                    handled = true;
                }
                return handled;
            }
        });

        mQueryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptQuery();
            }
        });

        mPostListAdapter = new QueryByPlacePostListAdapter(getActivity(), mPostList, mPostImagesMap);
        mPostListView.setAdapter(mPostListAdapter);
        // The divider colour and height come from resources, so the gap between posts matches the
        // shared post-list spacing.
        mPostListView.getRefreshableView().setDivider(
                new ColorDrawable(getResources().getColor(R.color.frame_gray_bg)));
        mPostListView.getRefreshableView().setDividerHeight(
                (int) getResources().getDimension(R.dimen.post_list_item_vertical_spacing));

        // Pulling here loads the next page instead of reloading the current one. The last-updated
        // label shows the current date and time in abbreviated form.
        mPostListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                doLoadMorePostList();
            }
        });

        ////////////////////////PostListAdapter Set buttons callback start////////////////////////
        mPostListAdapter.setPostPortraitOnClickListener(new PostPortraitOnClickListener() {
            @Override
            public void onClick(String normalDownloadUrl) {
                PostLogic.displayPostPortrait(getActivity(), normalDownloadUrl);
            }
        });
        mPostListAdapter.setPostImageOnClickListener(new PostImageOnClickListener() {
            @Override
            public void onClick(List<PostImage> images, int index) {
                PostLogic.displayPostImages(getActivity(), images, index);
            }
        });
        mPostListAdapter.setUserNameOnClickListener(new UserNameOnClickListener() {
            @Override
            public void onClick(long serverUserId) {
                PostLogic.displayUserInfo(getActivity(), serverUserId);
            }
        });
        mPostListAdapter.setPostOnClickListener(new PostOnClickListener() {
            @Override
            public void onClick(Post post) {
                // Throughout this class, a network state of -1 is treated as offline. The detail
                // screen receives only the post's server article id, under the key
                // server_article_id.
                if (((HezuBaseActivity) getActivity()).getNetWorkState() == -1) {
                    ((HezuBaseActivity) getActivity()).showToast(R.string.network_error,
                            Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                    intent.putExtra("server_article_id", post.getServer_article_id());
                    startActivity(intent);
                }
            }
        });
    }

    private void bindView(View contentView) {
        mLocalInputTxt = (AutoCompleteTextView) contentView.findViewById(R.id.auto_complete_loc_txt);
        mTitleTxt = (TextView) contentView.findViewById(R.id.topbar_title_txt);
        mBackBtn = (ImageButton) contentView.findViewById(R.id.back_btn);
        mQueryBtn = (Button) contentView.findViewById(R.id.query_btn);
        mPostListView = (PullToRefreshListView) contentView.findViewById(R.id.post_list_view);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.d("zzf", "SearchRentFragment onAttach");
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d("zzf", "SearchRentFragment onDetach");
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Input is checked before network, so an empty box gets the input prompt even when offline.
     * Either failed check returns before any state changes.
     */
    private void attemptQuery() {
        if (TextUtils.isEmpty(mLocalInputTxt.getText().toString().trim())) {
            ((HezuBaseActivity) getActivity()).showToast(R.string.please_input_location,
                    Toast.LENGTH_SHORT);
            return;
        }
        if (((HezuBaseActivity) getActivity()).getNetWorkState() == -1) {
            ((HezuBaseActivity) getActivity()).showToast(R.string.network_error,
                    Toast.LENGTH_SHORT);
            return;
        }
        ScreenUtil.hideKeyboard(getActivity(), mLocalInputTxt);
        String token = "";
        // A logged-in user's token is read from the stored user whose id was saved at last login.
        // Otherwise the job gets an empty token.
        if (((HezuBaseActivity) getActivity()).isUserLogin()) {
            long id = SharedPreferencesUtil.getLastLoginUserId();
            User user = UserDBUtil.queryUserById(id);
            token = user.getToken();
        }
        City locCity = SharedPreferencesUtil.getCurrentCity();
        // Setting the page back to 1 makes the result handler clear and replace the list instead
        // of appending to it. Each request asks for 10 posts per page.
        mPage = 1;
        HezuApplication.getJobManager().addJobInBackground(new QueryPostByPlaceJob(
                locCity.getName(), mLocalInputTxt.getText().toString().trim(),
                mPage, 10, token, null));
        // The button stays disabled and the busy indicator stays up until the result event
        // arrives, so the button cannot queue a second search while one is pending.
        mQueryBtn.setEnabled(false);
        ((HezuBaseActivity) getActivity()).showBusyIndicator(R.string.hezu_loading, null);
    }

    private void doLoadMorePostList() {
        if (((HezuBaseActivity) getActivity()).getNetWorkState() == -1) {
            ((HezuBaseActivity) getActivity()).showToast(R.string.network_error,
                    Toast.LENGTH_SHORT);
            if (mPostListView.isRefreshing()) {
                //获取不到数据 500毫秒后结束刷新
                HezuApplication.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPostListView.onRefreshComplete();
                    }
                }, 500);

            }
            // Returning before the page is raised keeps mPage in step, because no job is queued
            // and no result event will follow to lower it again.
            return;
        }
        String token = "";
        if (((HezuBaseActivity) getActivity()).isUserLogin()) {
            long id = SharedPreferencesUtil.getLastLoginUserId();
            User user = UserDBUtil.queryUserById(id);
            token = user.getToken();
        }
        City locCity = SharedPreferencesUtil.getCurrentCity();
        // The page is raised before the job runs and lowered again if that page comes back empty
        // or fails. For example, with pages 1 and 2 shown, this asks for 3; if 3 is empty, mPage
        // returns to 2.
        mPage++;
        // The text is read from the box again at this point, so if the box was edited after the
        // last query, the next page is requested for the new text.
        HezuApplication.getJobManager().addJobInBackground(new QueryPostByPlaceJob(
                locCity.getName(), mLocalInputTxt.getText().toString().trim(),
                mPage, 10, token, null));
    }

    /**
     * EventBus delivers this on the main thread while the fragment is registered, from onAttach to
     * onDetach. Failed, null or empty results are ignored.
     */
    public void onEventMainThread(GetTextListEvent event) {
        if (event.isSuccess() && event.getTextList() != null && !event.getTextList().isEmpty()) {
            // Logs the suggestions accumulated before this result is merged in.
            for (Pair<String, String> pair : mAutoCompletePlaceList) {
                LogUtil.d("zzf", "pair first = " + pair.first + " second = " + pair.second);
            }
            // The drop-down opens only if at least one new place name was added. It first shows
            // just this event's list, not the accumulated one.
            if (addPlaceToList(event.getTextList()) && !mAutoCompletePlaceList.isEmpty()) {
                autoCompleteListAdapter = new QueryPostAutoCompleteListAdapter(event.getTextList(),
                        getActivity());
                mLocalInputTxt.setAdapter(autoCompleteListAdapter);
                mLocalInputTxt.showDropDown();
                // setOnDismissListener is only available from API 17
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    // A new dismiss listener is set on each qualifying result, replacing the
                    // previous one. After the drop-down closes, the adapter is rebuilt over the
                    // whole accumulated list.
                    mLocalInputTxt.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // The adapter may still be notifying its observers, so it is swapped after that.
                            mLocalInputTxt.post(new Runnable() {
                                @Override
                                public void run() {
                                    autoCompleteListAdapter = new QueryPostAutoCompleteListAdapter(
                                            mAutoCompletePlaceList, getActivity());
                                    mLocalInputTxt.setAdapter(autoCompleteListAdapter);
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Both attemptQuery and doLoadMorePostList end here. The refresh spinner, busy indicator and
     * query button are restored first, whatever the outcome.
     */
    public void onEventMainThread(QueryPostByPlaceEvent event) {
        if (mPostListView.isRefreshing()) {
            mPostListView.onRefreshComplete();
        }
        ((HezuBaseActivity) getActivity()).dismissBusyIndicator();
        mQueryBtn.setEnabled(true);
        // A null post list means the request failed. An empty list means the request succeeded but
        // found nothing.
        if (event.getPostList() != null) {
            // The branch is chosen by the page carried in the event, not by mPage. An empty first
            // page still clears the previous results, after the no-result toast.
            if (event.getPage() == 1) {
                if (event.getPostList().isEmpty()) {
                    ((HezuBaseActivity) getActivity()).showToast(R.string.no_query_result,
                            Toast.LENGTH_SHORT);
                }
                mPostList.clear();
                mPostList.addAll(event.getPostList());
                mPostImagesMap.clear();
                mPostImagesMap.putAll(event.getPostImagesMap());
                mPostListAdapter.notifyDataSetChanged();
            } else {
                if (event.getPostList().isEmpty()) {
                    mPage--;
                    ((HezuBaseActivity) getActivity()).showToast(R.string.no_more_data,
                            Toast.LENGTH_SHORT);
                } else {
                    // Later pages are appended. putAll overwrites image entries whose keys are
                    // already in the map.
                    mPostList.addAll(event.getPostList());
                    mPostImagesMap.putAll(event.getPostImagesMap());
                    mPostListAdapter.notifyDataSetChanged();
                }

            }
        } else {
            // A failed page 1 needs no rollback, because attemptQuery already set mPage to 1. A
            // failed later page lowers it so that the next pull asks for the same page again.
            if (event.getPage() != 1) {
                mPage--;
            }
            ((HezuBaseActivity) getActivity()).showToast(R.string.load_fail, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns false for a null or empty input without touching the list. Otherwise it appends each
     * pair whose first value is not already present and returns true if anything was added.
     * Matching uses first alone, so a pair that shares first with an existing pair but differs in
     * second is dropped. The inner loop reads the growing list, so duplicates within the input are
     * also skipped. For example, existing [A] with input [A, B, B] adds B once and returns true.
     */
    private boolean addPlaceToList(List<Pair<String, String>> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        boolean isAdd = false;

        for (Pair<String, String> p1 : list) {
            boolean isContain = false;
            for (Pair<String, String> p2 : mAutoCompletePlaceList) {
                if (p1.first.equals(p2.first)) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                mAutoCompletePlaceList.add(p1);
                isAdd = true;
            }
        }
        return isAdd;
    }
}
