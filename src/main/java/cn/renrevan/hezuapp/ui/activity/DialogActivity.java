/*
 * Dialog-styled screen whose content depends on the int extra "dialog_style". The comment style
 * attaches a CommentViewDialogFragment to the container. The location style inflates a confirm and
 * cancel layout into the same container. Confirming the location stores a new current city built
 * from the extras, and either button closes the screen.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.database.City;
import cn.renrevan.hezuapp.ui.fragment.CommentViewDialogFragment;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

/**
 * 对话框页面，由int extra "dialog_style"选择内容：
 * 1 - 应用在前台时收到的评论推送（extra "content"、"params"），由CommentViewDialogFragment显示；
 * 2 - 定位城市与当前城市不同（extra "location"、"loc_lat"、"loc_lng"），确认后切换当前城市。
 */
public class DialogActivity extends HezuBaseActivity {
    /**
     * These values must match the "dialog_style" extra set by whoever starts this screen.
     */
    static final int DIALOG_STYLE_COMMENT = 1;
    static final int DIALOG_STYLE_LOCATION = 2;

    private FrameLayout mDialogContainer;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_dialog);
    }

    @Override
    protected void bindView() {
        mDialogContainer = (FrameLayout) findViewById(R.id.dialog_container);
    }

    @Override
    protected void initView() {
        // A missing extra reads as -1, and -1 or any unknown style leaves the container empty.
        switch (getIntent().getIntExtra("dialog_style", -1)) {
            case DIALOG_STYLE_COMMENT:
                // After a recreation the fragment manager has already restored the fragment.
                if (getSupportFragmentManager().findFragmentById(R.id.dialog_container) == null) {
                    CommentViewDialogFragment fragment = CommentViewDialogFragment.newInstance(
                            getIntent().getStringExtra("content"), getIntent().getStringExtra("params"));
                    getSupportFragmentManager().beginTransaction().add(R.id.dialog_container, fragment).commit();
                }
                break;
            case DIALOG_STYLE_LOCATION:
                showLocationDialog();
                break;
        }
    }

    /**
     * HomeActivity stores the located city only when it equals the current one, so switching is
     * done here.
     */
    private void showLocationDialog() {
        final String location = getIntent().getStringExtra("location");
        // A missing coordinate defaults to 0.
        final double lat = getIntent().getDoubleExtra("loc_lat", 0);
        final double lng = getIntent().getDoubleExtra("loc_lng", 0);

        // With attachToRoot true, inflate returns the container, so the finds below search the
        // newly added layout through it.
        View v = getLayoutInflater().inflate(R.layout.fragment_location_dialog, mDialogContainer, true);
        TextView hintTxt = (TextView) v.findViewById(R.id.hint_txt);
        Button confirmBtn = (Button) v.findViewById(R.id.confirm_btn);
        Button cancelBtn = (Button) v.findViewById(R.id.cancel_btn);

        // The located city name fills the placeholder in the hint string.
        hintTxt.setText(getString(R.string.location_switch_hint, location));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the city from the extras as the new current city. Cancel leaves the
                // current city as it was.
                City city = new City();
                city.setName(location);
                city.setLat(lat);
                city.setLng(lng);
                SharedPreferencesUtil.setCurrentCity(city);
                finish();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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
