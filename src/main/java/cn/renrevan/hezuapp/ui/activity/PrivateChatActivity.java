/*
 * Top bar and friend actions for a private chat with the user whose server id arrives as the
 * "targetId" query parameter of the launching intent's data URI. initView puts that user's name
 * from the local user table into the title, wires the back and "more" buttons, and queues a
 * GetIsFriendJob with the last-logged-in user's token. The isFriend flag is set from
 * GetIsFriendEvent and changed by AddFriendEvent and RemoveFriendEvent, all received on the main
 * thread. Each change is pushed into the popup if it exists. The popup's item clicks choose add,
 * remove or view-info actions from that flag.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.AddFriendEvent;
import cn.renrevan.hezuapp.events.GetIsFriendEvent;
import cn.renrevan.hezuapp.events.RemoveFriendEvent;
import cn.renrevan.hezuapp.jobs.AddFriendJob;
import cn.renrevan.hezuapp.jobs.GetIsFriendJob;
import cn.renrevan.hezuapp.jobs.RemoveFriendJob;
import cn.renrevan.hezuapp.logic.PostLogic;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.ui.widget.PrivateChatMorePopupWindow;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.ScreenUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

public class PrivateChatActivity extends HezuBaseActivity {

    // 控件
    private TextView mTitleTxt;
    private ImageButton mBackBtn;
    private LinearLayout mTopbar;
    private ImageButton mMoreBtn;

    // 视图
    private PrivateChatMorePopupWindow mMorePopupWindow;

    // 数据
    private boolean isFriend;

    @Override
    protected void bindView() {
        mTitleTxt = (TextView)findViewById(R.id.topbar_title_txt);
        mBackBtn  = (ImageButton)findViewById(R.id.back_btn);
        mTopbar = (LinearLayout)findViewById(R.id.top_bar);
        mMoreBtn = (ImageButton)findViewById(R.id.more_btn);
    }

    @Override
    protected void initView() {
        // The target id is parsed from the URI's "targetId" query parameter. A missing or
        // non-numeric value makes Long.valueOf throw.
        long serverUserId = Long.valueOf(getIntent().getData().getQueryParameter("targetId")).longValue();
        LogUtil.d("zzf", "PrivateChatActivity initView serverUserId = " + serverUserId);
        User user = UserDBUtil.queryUserByServerUserId(serverUserId);
        // Fills the title format with the name stored in the local user table for this server id.
        mTitleTxt.setText(this.getString(R.string.private_chat_title_format, user.getName()));

        // 事件响应
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivateChatActivity.this.finish();
            }
        });

        mMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               showMoreWin();
            }
        });

        // 获得是否是好友
        long userId = SharedPreferencesUtil.getLastLoginUserId();
        User loginUser = UserDBUtil.queryUserById(userId);
        // The query uses the token of the user recorded as last logged in. The reply arrives as
        // GetIsFriendEvent.
        getDefaultJobManager().addJobInBackground(new GetIsFriendJob(loginUser.getToken(), serverUserId, null));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_private_chat);
    }

    @Override
    protected boolean shouldMonitorNetworkState() {
        return false;
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    protected boolean sholudMonitorSoftkeyboard() {
        return false;
    }

    //显示弹出框
    private void showMoreWin() {
        //创建更多界面弹出框
        if (mMorePopupWindow == null) {
            // The popup is created once and reused, taking its initial friend state from isFriend
            // at that moment.
            mMorePopupWindow = new PrivateChatMorePopupWindow(PrivateChatActivity.this,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view,
                                                                                        int position, long id) {
                            //消失弹出框
                            dismissMoreWin();

                            // 传入参数
                            long serverUserId = Long.valueOf(getIntent().getData().getQueryParameter("targetId")).longValue();
                            long userId = SharedPreferencesUtil.getLastLoginUserId();
                            User loginUser = UserDBUtil.queryUserById(userId);

                            // Position 0 toggles friendship: remove when isFriend is true, add
                            // otherwise. Position 1 opens the user info screen through PostLogic.
                            // Position 2 always removes. Results come back as AddFriendEvent or
                            // RemoveFriendEvent.
                            switch (position) {
                                case 0:
                                    // 加入好友和删除好友
                                    if (isFriend) {
                                        getDefaultJobManager().addJobInBackground(new RemoveFriendJob(loginUser.getToken(), serverUserId, null));
                                    }
                                    else {
                                        getDefaultJobManager().addJobInBackground(new AddFriendJob(loginUser.getToken(), serverUserId, null));
                                    }
                                    break;
                                case 1:
                                    // 查看信息
                                    PostLogic.displayUserInfo(PrivateChatActivity.this, serverUserId);
                                    break;
                                case 2:
                                    // 删除好友
                                    getDefaultJobManager().addJobInBackground(new RemoveFriendJob(loginUser.getToken(), serverUserId, null));
                                    break;
                            }
                        }
                    }, isFriend);
        }

        //在指定位置显示弹出框
        if (!mMorePopupWindow.isShowing()) {
            // The popup is anchored at the top right of the content root, 10dp in from the right.
            // Vertically it sits at the root's y plus the top bar height minus 15dp, so it
            // overlaps the bar's lower edge. For example, with root y 0, a 48px bar and 1px per
            // dp, it sits 33px down.
            ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
            mMorePopupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.RIGHT, ScreenUtil.dip2px(this, 10), (int)Math.ceil(rootView.getY()) + mTopbar.getHeight() - ScreenUtil.dip2px(this, 15));
        }
    }

    private void dismissMoreWin() {
        // Does nothing when the popup was never created or is already hidden.
        if (mMorePopupWindow != null && mMorePopupWindow.isShowing()) {
            mMorePopupWindow.dismiss();
        }
    }

    // 响应事件
    public void onEventMainThread(AddFriendEvent event) {
        // The flag changes only on success, but the event's message is shown on success or failure
        // whenever it is not null.
        if (event.isSuccess()) {
            isFriend = true;

            // 刷新页面
            if (mMorePopupWindow != null) {
                mMorePopupWindow.refreshFriendState(isFriend);
            }
        }

        // 显示提示信息
        if (event.getMsg() != null) {
            showToast(event.getMsg(), Toast.LENGTH_SHORT);
        }
    }

    // 响应事件
    public void onEventMainThread(RemoveFriendEvent event) {
        // Same pattern as adding: the flag is cleared only on success, and any message is shown
        // either way.
        if (event.isSuccess()) {
            isFriend = false;

            // 刷新页面
            if (mMorePopupWindow != null) {
                mMorePopupWindow.refreshFriendState(isFriend);
            }
        }


        // 显示提示信息
        if (event.getMsg() != null) {
            showToast(event.getMsg(), Toast.LENGTH_SHORT);
        }
    }

    // 响应事件
    public void onEventMainThread(GetIsFriendEvent event) {
        // A failed query leaves isFriend unchanged and shows nothing to the user.
        if (event.isSuccess()) {
                isFriend = event.getIsFriend();

            // 刷新页面
            if (mMorePopupWindow != null) {
                mMorePopupWindow.refreshFriendState(isFriend);
            }
        }
    }
}
