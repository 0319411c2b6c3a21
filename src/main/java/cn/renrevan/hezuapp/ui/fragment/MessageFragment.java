/*
 * Shows the messages screen with two tabs: a list of RongCloud conversations and a comment list
 * held in a separate fragment. The fragment registers on the default EventBus in onCreate and
 * unregisters in onDestroy. When a GetConversationListEvent arrives on the main thread after the
 * views exist, the conversation rows are rebuilt. Rows come from two parallel lists: display names
 * for the ArrayAdapter, and server user ids used to open a private chat when a row is tapped.
 */
package cn.renrevan.hezuapp.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.GetConversationListEvent;
import cn.renrevan.hezuapp.logic.FriendLogic;
import cn.renrevan.hezuapp.logic.UserDBUtil;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页面：顶部两个标签，私信（融云会话列表）和评论（CommentListFragment）
 */
public class MessageFragment extends Fragment {
    /**
     * Bundle keys for the two factory arguments, read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private RadioGroup mRadioGroup;
    private RadioButton mChatRdBtn;
    private RadioButton mCommentRdBtn;
    private ListView mConversationListView;
    private CommentListFragment mCommentListFragment;

    // 会话对方的名字和服务器用户ID，与列表行一一对应
    private final List<String> mConversationNames = new ArrayList<String>();
    /**
     * Must keep the same length and order as mConversationNames, because a tapped row's position
     * indexes both lists.
     */
    private final List<Long> mConversationUserIds = new ArrayList<Long>();
    /**
     * Wraps mConversationNames directly, so changes to that list appear after
     * notifyDataSetChanged.
     */
    private ArrayAdapter<String> mConversationAdapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MessageFragment.
     */
    public static MessageFragment newInstance(String param1, String param2) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MessageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Registration lasts until onDestroy, so events can arrive before onCreateView has built
        // the adapter; the handler below skips those.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_message, container, false);
        bindView(contentView);
        initView();
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void bindView(View contentView) {
        mRadioGroup = (RadioGroup) contentView.findViewById(R.id.radio_group);
        mChatRdBtn = (RadioButton) contentView.findViewById(R.id.chat_rd_btn);
        mCommentRdBtn = (RadioButton) contentView.findViewById(R.id.comment_rd_btn);
        mConversationListView = (ListView) contentView.findViewById(android.R.id.list);
    }

    private void initView() {
        mConversationAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mConversationNames);
        mConversationListView.setAdapter(mConversationAdapter);
        mConversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the id list directly, relying on loadConversations
                // filling both lists together.
                FriendLogic.showPrivateChat(getActivity(), mConversationUserIds.get(position));
            }
        });

        // The listener is set before the check() below so that check() runs showTab whenever it
        // changes the selection.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
        mRadioGroup.check(R.id.chat_rd_btn);

        // The list job may have finished before this fragment existed.
        loadConversations();
    }

    /**
     * The comment list is added to fragment_container through the activity's fragment manager on
     * first use; the support library in use has no child fragment manager.
     */
    private void showTab(int checkedId) {
        // The tabs reuse the home bottom bar text colours: the checked tab's button is highlighted
        // and the other is shown in the normal colour.
        int highlightColor = getResources().getColor(R.color.home_bottom_bar_txt_highlight_color);
        int normalColor = getResources().getColor(R.color.home_bottom_bar_txt_normal_color);
        mChatRdBtn.setTextColor(checkedId == R.id.chat_rd_btn ? highlightColor : normalColor);
        mCommentRdBtn.setTextColor(checkedId == R.id.comment_rd_btn ? highlightColor : normalColor);

        // The comment fragment is created and added on its first selection and afterwards only
        // shown or hidden, so its state survives tab switches; the conversation list is hidden
        // rather than removed.
        if (checkedId == R.id.comment_rd_btn) {
            mConversationListView.setVisibility(View.GONE);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (mCommentListFragment == null) {
                mCommentListFragment = CommentListFragment.newInstance("", "");
                transaction.add(R.id.fragment_container, mCommentListFragment, CommentListFragment.class.getSimpleName());
            } else {
                transaction.show(mCommentListFragment);
            }
            transaction.commit();
        } else {
            mConversationListView.setVisibility(View.VISIBLE);
            // If the comment tab was never chosen, there is nothing to hide.
            if (mCommentListFragment != null) {
                getFragmentManager().beginTransaction().hide(mCommentListFragment).commit();
            }
        }
    }

    /**
     * One row per RongCloud conversation, named after the sender stored locally by
     * GetConversationListJob.
     */
    private void loadConversations() {
        // Both lists are cleared together so that each rebuild starts with names and ids at
        // matching indexes.
        mConversationNames.clear();
        mConversationUserIds.clear();
        for (RongIMClient.Conversation conversation : RongIM.getInstance().getConversationList()) {
            // The sender id string is parsed as a number so it can be looked up among the locally
            // stored users.
            long userId = Long.valueOf(conversation.getSenderUserId());
            User user = UserDBUtil.queryUserByServerUserId(userId);
            // A user found in the local database supplies the name; otherwise the name RongCloud
            // holds for the sender is used.
            mConversationNames.add(user != null ? user.getName() : conversation.getSenderUserName());
            mConversationUserIds.add(userId);
        }
        mConversationAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(GetConversationListEvent event) {
        // The adapter is created in initView, so an event arriving before the view exists is
        // ignored; initView loads the list itself.
        if (mConversationAdapter != null) {
            loadConversations();
        }
    }
}
