/*
 * Shows the logged-in user's comments in a pull-to-refresh list with paging. Each request is a
 * GetFragmentCommentListJob carrying a page number and the user's token, run in the background;
 * its result comes back as a GetCommentListMsgEvent on the main thread, where page 1 replaces the
 * list and later pages are appended. mPage is moved forward before a load-more request and moved
 * back when that page comes back empty or fails, so it tracks the last page that actually loaded.
 * Tapping a comment marks it read through another background job and opens its post, and tapping a
 * user name shows that user's info.
 */
package cn.renrevan.hezuapp.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.Comment;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.GetCommentListMsgEvent;
import cn.renrevan.hezuapp.jobs.GetFragmentCommentListJob;
import cn.renrevan.hezuapp.jobs.SetCommentReadJob;
import cn.renrevan.hezuapp.logic.PostLogic;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.ui.activity.HezuBaseActivity;
import cn.renrevan.hezuapp.ui.activity.PostDetailActivity;
import cn.renrevan.hezuapp.ui.adapter.CommentFragmentListAdapter;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.pulltorefreshlib.PullToRefreshBase;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CommentListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private PullToRefreshListView mCommentListView;

    /**
     * One-based page number of the last page requested or loaded; reset to 1 by a refresh.
     */
    private int mPage = 1;

    private CommentFragmentListAdapter listAdapter;

    /**
     * Held by the adapter; it is cleared or appended to in place and followed by
     * notifyDataSetChanged.
     */
    private List<Comment> commentList = new ArrayList<Comment>();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CommentListFragment.
     */
    public static CommentListFragment newInstance(String param1, String param2) {
        CommentListFragment fragment = new CommentListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CommentListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        LogUtil.d("zzf", getClass().getSimpleName() + " onCreate");
        // Registration spans onCreate to onDestroy, the fragment's whole life rather than the life
        // of its view.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtil.d("zzf", getClass().getSimpleName() + " onCreateView");
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(
                R.layout.fragment_comment_list, container, false);
        bindView(contentView);
        initView();
        return contentView;
    }

    @Override
    public void onResume() {
        LogUtil.d("zzf", getClass().getSimpleName() + " onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d("zzf", getClass().getSimpleName() + " onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("zzf", getClass().getSimpleName() + " onDestroy");
        EventBus.getDefault().unregister(this);
    }

    private void bindView(View contentView) {
        mCommentListView = (PullToRefreshListView) contentView.findViewById(R.id.comment_list_view);
    }

    private void initView() {

        listAdapter = new CommentFragmentListAdapter(commentList, getActivity());
        mCommentListView.setAdapter(listAdapter);
        mCommentListView.getRefreshableView().setDivider(
                new ColorDrawable(getResources().getColor(R.color.frame_gray_bg)));

        mCommentListView.getRefreshableView().setDividerHeight(
                (int) getResources().getDimension(R.dimen.post_list_item_vertical_spacing));

        mCommentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The "last updated" label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull is acted on only when the list is not in MANUAL_REFRESHING, the state of
                // a refresh started from code rather than by the user's drag.
                if (mCommentListView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
                    doRefreshCommentList();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (mCommentListView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
                    doLoadMoreCommentList();
                }
            }
        });


        listAdapter.setCommentOnClickListener(new CommentFragmentListAdapter.CommentOnClickListener() {
            @Override
            public void onClick(Comment comment) {
                long id = SharedPreferencesUtil.getLastLoginUserId();
                // The read mark is sent only when a user id is stored (greater than -1), but the
                // post opens either way.
                if (id > -1) {
                    User user = UserDBUtil.queryUserById(id);
                    HezuApplication.getJobManager().addJobInBackground(
                            new SetCommentReadJob(user.getToken(), comment.getServer_comment_id(), null));
                }
                Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                // PostDetailActivity gets the post by its server article id under the
                // "server_article_id" extra.
                intent.putExtra("server_article_id", comment.getServer_article_id());
                getActivity().startActivity(intent);
            }
        });
        listAdapter.setUserNameInTitleOnClickListner(new CommentFragmentListAdapter.UserNameInTitleOnClickListner() {
            @Override
            public void onClick(long serverUserid) {
                PostLogic.displayUserInfo(getActivity(), serverUserid);
            }
        });

        // Asks for page 1 as soon as the view is built; with no stored user id no request goes out
        // and the list stays empty.
        long id = SharedPreferencesUtil.getLastLoginUserId();
        if (id > -1) {
            User user = UserDBUtil.queryUserById(id);
            HezuApplication.getJobManager().addJobInBackground(new GetFragmentCommentListJob(mPage, user.getToken(), null));
        }
    }

    private void doLoadMoreCommentList() {
        // -1: no network connection
        if (((HezuBaseActivity) getActivity()).getNetWorkState() == -1) {
            ((HezuBaseActivity) getActivity()).showToast(R.string.network_error, Toast.LENGTH_SHORT);
            if (mCommentListView.isRefreshing()) {
                HezuApplication.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCommentListView.onRefreshComplete();
                    }
                }, 500);
            }
        } else {
            // The page is moved forward before the request; if that page returns empty or fails,
            // the event handler moves it back, for example from 3 to 2.
            mPage++;
            long id = SharedPreferencesUtil.getLastLoginUserId();
            if (id > -1) {
                User user = UserDBUtil.queryUserById(id);
                HezuApplication.getJobManager().addJobInBackground(new GetFragmentCommentListJob(mPage, user.getToken(), null));
            }
        }
    }

    private void doRefreshCommentList() {
        if (((HezuBaseActivity) getActivity()).getNetWorkState() == -1) {
            ((HezuBaseActivity) getActivity()).showToast(R.string.network_error, Toast.LENGTH_SHORT);
            if (mCommentListView.isRefreshing()) {
                HezuApplication.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCommentListView.onRefreshComplete();
                    }
                }, 500);
            }
        } else {
            // A refresh always starts again from page 1; setRefreshing(false) shows the spinner
            // without scrolling when the refresh was not started by a drag.
            mPage = 1;
            if (!mCommentListView.isRefreshing()) {
                mCommentListView.setRefreshing(false);
            }
            long id = SharedPreferencesUtil.getLastLoginUserId();
            if (id > -1) {
                User user = UserDBUtil.queryUserById(id);
                HezuApplication.getJobManager().addJobInBackground(new GetFragmentCommentListJob(mPage, user.getToken(), null));
            }
        }
    }

    public void onEventMainThread(GetCommentListMsgEvent event) {
        // The spinner is closed first, whatever the result, so it never stays showing after a
        // reply.
        if (mCommentListView.isRefreshing()) {
            mCommentListView.onRefreshComplete();
        }
        // A non-null list is a successful reply and a null list a failure; the page number in the
        // event decides between replacing and appending.
        if (event.getCommentList() != null) {
            if (event.getPage() == 1) {
                // An empty first page clears any comments already shown and tells the user there
                // are none.
                if (event.getCommentList().isEmpty()) {
                    commentList.clear();
                    listAdapter.notifyDataSetChanged();
                    ((HezuBaseActivity) getActivity()).showToast(R.string.no_comments, Toast.LENGTH_SHORT);
                } else {
                    commentList.clear();
                    commentList.addAll(event.getCommentList());
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                if (event.getCommentList().isEmpty()) {
                    // An empty later page means there is no more data, so mPage goes back to the
                    // last page that had comments.
                    mPage--;
                    ((HezuBaseActivity) getActivity()).showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
                } else {
                    commentList.addAll(event.getCommentList());
                    listAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // Only later pages roll mPage back; a failed first page leaves it at 1. The server
            // message is shown when present, otherwise the generic load_fail text.
            if (event.getPage() != 1) {
                mPage--;
            }
            String s = event.getMsg() == null ? getString(R.string.load_fail) : event.getMsg();
            ((HezuBaseActivity) getActivity()).showToast(s, Toast.LENGTH_SHORT);
        }
    }



}
