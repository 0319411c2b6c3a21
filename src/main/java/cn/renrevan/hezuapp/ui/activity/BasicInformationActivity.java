/*
 * Post-registration screen that lists the logged-in user's name, sex and age, each shown with a
 * hint until it is set. Tapping a row opens EditMyInfoActivity for that attribute. When the editor
 * returns, updateView rereads the user from the local database and rebuilds the list. The start
 * button routes back to the existing HomeActivity and closes this screen.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.ui.adapter.MyInformationMenuAdapter;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册成功后填写基本资料（昵称、性别、年龄）。每一项交给EditMyInfoActivity编辑并保存，
 * "开始"按钮回到首页的首页标签。
 */
public class BasicInformationActivity extends HezuBaseActivity {
    /**
     * Used to recognise the editor's result in onActivityResult.
     */
    private static final int REQ_CODE_EDIT_ATTR = 128;

    /** Row i of basic_info_items is edited as this EditMyInfoActivity attribute. */
    private static final int[] ROW_EDIT_ATTRS = {
            EditMyInfoActivity.EDIT_ATTR_NAME, EditMyInfoActivity.EDIT_ATTR_SEX, EditMyInfoActivity.EDIT_ATTR_AGE};

    private TextView mTitleTxt;
    private ListView mMenuListView;
    private Button mStartBtn;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_basicinformation);
    }

    @Override
    protected void bindView() {
        mTitleTxt = (TextView) findViewById(R.id.topbar_title_txt);
        mMenuListView = (ListView) findViewById(R.id.menu_list);
        mStartBtn = (Button) findViewById(R.id.start_btn);
    }

    @Override
    protected void initView() {
        mTitleTxt.setText(R.string.input_basic_info);
        updateView();

        mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A state of -1 is treated as offline, so the editor is not opened.
                if (getNetWorkState() == -1) {
                    showToast(R.string.network_error, Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(BasicInformationActivity.this, EditMyInfoActivity.class);
                    // The position is used as an index, so the list must never have more rows than
                    // this array.
                    intent.putExtra(EditMyInfoActivity.KEY_EDIT_ATTR, ROW_EDIT_ATTRS[position]);
                    startActivityForResult(intent, REQ_CODE_EDIT_ATTR);
                }
            }
        });

        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to the HomeActivity below; its onNewIntent shows the home tab for 150.
                Intent intent = new Intent(BasicInformationActivity.this, HomeActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses the HomeActivity instance already on the stack.
                // The extra then arrives through its onNewIntent instead of a new instance being
                // created.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("basic_info", 150);
                startActivity(intent);
                // Closes this screen so Back from the home screen does not return here.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EditMyInfoActivity has written the local user before it closes.
        if (requestCode == REQ_CODE_EDIT_ATTR) {
            updateView();
        }
    }

    /**
     * Shows each value of the logged-in user, or its hint while it is unset.
     */
    private void updateView() {
        // Rereads the user from the database each time rather than keeping a copy, so it always
        // reflects what the editor saved.
        User user = UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId());
        String[] titles = getResources().getStringArray(R.array.basic_info_items);
        List<Pair<String, String>> items = new ArrayList<Pair<String, String>>();

        items.add(new Pair<String, String>(titles[0],
                TextUtils.isEmpty(user.getName()) ? getString(R.string.basic_info_name_hint) : user.getName()));
        if (user.getSex() == null) {
            items.add(new Pair<String, String>(titles[1], getString(R.string.basic_info_sex_hint)));
        } else {
            // Only Constants.MAN shows as man. Any other non-null value shows as woman.
            items.add(new Pair<String, String>(titles[1],
                    user.getSex() == Constants.MAN ? getString(R.string.man) : getString(R.string.woman)));
        }
        items.add(new Pair<String, String>(titles[2], user.getAge() == null
                ? getString(R.string.basic_info_age_hint) : user.getAge() + getString(R.string.age_unit)));

        // A new adapter is made on every refresh instead of updating the old one.
        mMenuListView.setAdapter(new MyInformationMenuAdapter(this, items));
    }

    /**
     * This screen opts out of the base activity's network monitoring, event bus registration and
     * soft-keyboard monitoring.
     */
    @Override
    protected boolean shouldMonitorNetworkState() {
        return false;
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return false;
    }

    @Override
    protected boolean sholudMonitorSoftkeyboard() {
        return false;
    }
}
