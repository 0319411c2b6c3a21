/*
 * Shows another user's profile as a menu list that is filled in asynchronously. initView reads the
 * server user id from the launching intent. When that id is present, it queues a GetOthersInfoJob
 * tagged with a fresh request UUID and shows a busy indicator. Because the activity registers with
 * the event bus, onEventMainThread receives the GetOthersInfoEvent on the main thread. A null user
 * closes the screen with a toast. Otherwise updateView builds label/value rows for the adapter,
 * sets the title to the user's name and wires one row to open that user's published posts.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.GetOthersInfoEvent;
import cn.renrevan.hezuapp.jobs.GetOthersInfoJob;
import cn.renrevan.hezuapp.ui.adapter.OthersInformationMenuAdapter;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OthersInfoActivity extends HezuBaseActivity {

    // 顶部条
    private TextView mTitleTxt;
    private ImageButton mBackBtn;

    // 菜单列表
    private ListView mMenuListView;

    // 获取他人信息请求的UUID
    private String mGetOthersInfoReqUUID;

    @Override
    protected void bindView() {
        mMenuListView = (ListView)findViewById(R.id.menu_list);
        mTitleTxt = (TextView)findViewById(R.id.topbar_title_txt);
        mBackBtn = (ImageButton)findViewById(R.id.back_btn);
    }

    @Override
    protected void initView() {
        // -1 is the default when the extra is absent. In that case no job is queued, no busy
        // indicator appears and the list stays without an adapter.
        long serverUserId = this.getIntent().getLongExtra("server_user_id", -1);
        if (serverUserId != -1) {
            // 获取信息
            mGetOthersInfoReqUUID = UUID.randomUUID().toString();
            this.getDefaultJobManager().addJobInBackground(new GetOthersInfoJob(mGetOthersInfoReqUUID, serverUserId));
            // The indicator stays up until onEventMainThread dismisses it when the event arrives.
            showBusyIndicator(R.string.hezu_loading, null);
        }

        // 设置返回事件
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OthersInfoActivity.this.finish();
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_myinformation);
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

    // 响应事件
    public void onEventMainThread(GetOthersInfoEvent event) {
        // The indicator is dismissed before branching so it closes on both the success path and
        // the failure path.
        dismissBusyIndicator();
        if (event.getUser() != null) {
            updateView(event.getUser());
        }
        else {
            // A null user means nothing can be shown, so the toast is followed by closing the
            // screen.
            showToast(R.string.obtain_fail, Toast.LENGTH_SHORT);
            OthersInfoActivity.this.finish();
        }
    }

    // 刷新页面
    private void updateView(final User user) {
        // Rows are added in a fixed order, and the item-click handler below depends on that order.
        // Pairs of two empty strings sit between groups of rows.
        List<Pair<String, String>> infoList = new ArrayList<Pair<String,String>>();
        String[] menuTitle = this.getResources().getStringArray(R.array.others_info_menu_items);
        infoList.add(new Pair<String, String>("", ""));
        infoList.add(new Pair<String, String>(menuTitle[0], "é" + StringUtil.fillInTheBlanks(user.getPortrait_thumb_download_url())));
        infoList.add(new Pair<String, String>("", ""));
        infoList.add(new Pair<String, String>(menuTitle[1], "!é" + StringUtil.fillInTheBlanks(user.getName())));
        infoList.add(new Pair<String, String>(menuTitle[2], "!é" + StringUtil.fillInTheBlanks(user.getSign())));
        infoList.add(new Pair<String, String>("", ""));
        // A null sex gives only the prefix with no text. Otherwise the value is compared with
        // Constants.MAN, and any other value shows the woman string.
        if (user.getSex() != null) {
            infoList.add(new Pair<String, String>(menuTitle[3], "!é" + (user.getSex() == Constants.MAN ? this.getString(R.string.man) : this.getString(R.string.woman))));
        }
        else {
            infoList.add(new Pair<String, String>(menuTitle[3], "!é" ));
        }
        // A null age shows "-" followed by the age unit string. A set age such as 25 shows "25"
        // followed by the unit.
        if (user.getAge() != null) {
            infoList.add(new Pair<String, String>(menuTitle[4], "!é" + (user.getAge() == null ? "-" + this.getString(R.string.age_unit) : user.getAge() + this.getString(R.string.age_unit))));
        }
        else {
            infoList.add(new Pair<String, String>(menuTitle[4], "!é" + "-" + this.getString(R.string.age_unit)));
        }

        infoList.add(new Pair<String, String>(menuTitle[5], "!é" + StringUtil.fillInTheBlanks(user.getSchool())));
        infoList.add(new Pair<String, String>(menuTitle[6], "!é" + StringUtil.fillInTheBlanks(user.getJob())));
        infoList.add(new Pair<String, String>("", ""));
        // This is index 11 of infoList. Counting from 0: spacer, portrait, spacer, name, sign,
        // spacer, sex, age, school, job, spacer, then this row.
        infoList.add(new Pair<String, String>(menuTitle[7], ""));

        OthersInformationMenuAdapter adapter = new OthersInformationMenuAdapter(this, infoList);
        mMenuListView.setAdapter(adapter);

        // The title uses the same name text as the name row.
        mTitleTxt.setText(StringUtil.fillInTheBlanks(user.getName()));

        mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 所有帖子
               if (position == 11) {
                   Intent intent = new Intent(OthersInfoActivity.this, SomeonePublishedActivity.class);
                   intent.putExtra("post_type", SomeonePublishedActivity.POST_OTHERS);
                   intent.putExtra("user_name", StringUtil.fillInTheBlanks(user.getName()));
                   // Opens SomeonePublishedActivity in its POST_OTHERS mode, carrying the name and
                   // server id of the user shown on this screen.
                   intent.putExtra("user_server_id", user.getServer_user_id());
                   OthersInfoActivity.this.startActivity(intent);
               }
            }
        });

    }
}
