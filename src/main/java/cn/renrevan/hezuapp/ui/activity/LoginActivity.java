/*
 * Lets a user log in with an account and password, or go on to registration or password reset. A
 * valid submit posts a LoginJob tagged with a fresh request id. Its LoginEvent, on success, starts
 * a RongCloud connect job, and the ConnectRongCloudEvent that follows closes the screen with
 * RESULT_LOGIN_ED. One busy indicator stays up across both background steps, and the event that
 * ends the flow dismisses it.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.ConnectRongCloudEvent;
import cn.renrevan.hezuapp.events.LoginEvent;
import cn.renrevan.hezuapp.jobs.ConnectRongCloudJob;
import cn.renrevan.hezuapp.jobs.LoginJob;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.network.HezuHttpClient;
import cn.renrevan.hezuapp.utilities.ScreenUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.hezuapp.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 登录Activity
 */
public class LoginActivity extends HezuBaseActivity {
    /**
     * Result codes set by backOff, for whoever started this screen for a result.
     */
    public static final int RESULT_LOGIN_ED = 128;
    public static final int RESULT_UN_LOGIN = 129;
    /**
     * Request code for the reset-password screen; onActivityResult reacts only to
     * RESULT_RESET_SUCCESS, reading an "account" extra.
     */
    public static final int REQ_CODE_RESET_PWD = 130;
    public static final int RESULT_RESET_SUCCESS = 131;
    public static final int RESULT_RESET_FAIL = 132;

    private Button mLoginBtn;
    private Button mRegisterBtn;
    private EditText mAccountTxt;
    private EditText mPasswordTxt;
    private ImageButton mBackBtn;
    private TextView mForgetPwdTxt;

    /**
     * Id of the login HTTP request in flight, renewed on each attempt; the busy dialog's cancel
     * listener uses it to cancel that request.
     */
    private String mLoginRequestUUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // The back key is consumed and routed through backOff with loginED false, since a login
        // that succeeds closes this screen itself, so the caller receives RESULT_UN_LOGIN rather
        // than the default result. Other keys keep their normal handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            backOff(false);
        }else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void bindView() {
        mLoginBtn = (Button)findViewById(R.id.login_btn);
        mRegisterBtn = (Button)findViewById(R.id.register_btn);
        mAccountTxt = (EditText)findViewById(R.id.account_txt);
        mPasswordTxt = (EditText)findViewById(R.id.password_txt);
        mBackBtn = (ImageButton)findViewById(R.id.back_btn);
        mForgetPwdTxt = (TextView)findViewById(R.id.forget_pwd_txt);
    }

    @Override
    protected void initView() {
        TextView topBarTitleTxt = (TextView)findViewById(R.id.topbar_title_txt);
        topBarTitleTxt.setText(R.string.login);

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        // The keyboard's Done action submits like the login button; returning true consumes it,
        // while other actions keep their default handling.
        mPasswordTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    handled = true;
                }
                return handled;
            }
        });

        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mForgetPwdTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                startActivityForResult(intent, REQ_CODE_RESET_PWD);
            }
        });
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQ_CODE_RESET_PWD: {
                switch (resultCode) {
                    case RESULT_RESET_SUCCESS:
                        // Pre-fills the account field with the account the reset was done for.
                        String accountTxt = data.getStringExtra("account");
                        mAccountTxt.setText(accountTxt);
                        break;
                }
                break;
            }
        }
    }

    /**
     * 登陆验证
     * 验证算法：
     * 1、验证账号是否合法
     * 2、验证密码是否合法
     */
    private void attemptLogin() {
        String accountTxt = mAccountTxt.getText().toString().trim();
        String pwdTxt = mPasswordTxt.getText().toString().trim();

        // Each negative code from verifyAccount or verifyPassword picks its own error message; any
        // other value passes. The password is checked only after the account passes, and only the
        // first failure is marked and focused.
        int ver= StringUtil.verifyAccount(accountTxt);
        switch (ver) {
            case -1:{
                mAccountTxt.requestFocus();
                mAccountTxt.setError(getString(R.string.account_format_error_empty));
                break;
            }
            case -2:{
                mAccountTxt.requestFocus();
                mAccountTxt.setError(getString(R.string.account_format_error_format_error));
                break;
            }
            default:{
                ver=StringUtil.verifyPassword(pwdTxt);
                switch (ver){
                    case -1:{
                        mPasswordTxt.requestFocus();
                        mPasswordTxt.setError(getString(R.string.password_format_error_empty));
                        break;
                    }
                    case -2:{
                        mPasswordTxt.requestFocus();
                        mPasswordTxt.setError(getString(R.string.password_format_error_length));
                        break;
                    }
                    default:{
                        // -1 表示没有网络
                        if(getNetWorkState()==-1){
                            showToast(R.string.network_error, Toast.LENGTH_SHORT);
                        }else {
                            // A new id for each attempt, so cancelling the dialog cancels only
                            // this attempt's request.
                            mLoginRequestUUID=UUID.randomUUID().toString();
                            showBusyIndicator(R.string.loading_login,new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    HezuHttpClient.getInstance().cancelRequest(mLoginRequestUUID,true);
                                }
                            });
                            // The busy indicator stays shown after this call; it is dismissed in
                            // onEventMainThread(LoginEvent) on failure, or by the RongCloud
                            // connect event on success.
                            getDefaultJobManager().addJobInBackground(new LoginJob(accountTxt,pwdTxt,mLoginRequestUUID));
                        }
                        break;
                    }
                }
                break;
            }
        }

    }

    /**
     * 跳转到注册页面
     */
    private void attemptRegister() {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * Activity返回
     * @param loginED 是否已经登录成功
     */
    private void backOff(boolean loginED){
        // The result is set before finishing so the caller receives RESULT_LOGIN_ED or
        // RESULT_UN_LOGIN.
        setResult(loginED?RESULT_LOGIN_ED:RESULT_UN_LOGIN);
        finish();
    }

    /**
     * 登陆事件回调
     * @param event
     */
    public void onEventMainThread(LoginEvent event){
        // A non-negative id marks success; the busy indicator is left up while the RongCloud
        // connection follows.
        if(event.getId() > -1){
            //登陆成功
            connectRongCloud();
        }else {
            //登陆失败
            dismissBusyIndicator();
            ScreenUtil.hideKeyboard(this,getCurrentFocus());
            if(!TextUtils.isEmpty(event.getErrorMsg())){
                // A message supplied with the event is preferred; an empty one falls back to the
                // generic failure text.
                showToast(event.getErrorMsg(), Toast.LENGTH_SHORT);
            }else {
                showToast(R.string.login_fail, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 登陆融云服务器
     */
    private void connectRongCloud() {
        User user = UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId());
        final List<String> obs = new ArrayList<>();
        obs.add(LoginActivity.class.getSimpleName());
        // No tag is given, so this job cannot be cancelled by tag; the only cancel hook in this
        // flow is the login HTTP request's.
        final ConnectRongCloudJob job = new ConnectRongCloudJob(user.getToken(), null, obs);
        getDefaultJobManager().addJobInBackground(job);
    }

    public void onEventMainThread(ConnectRongCloudEvent event) {
        String observer = event.getObservers().get(0);
        // Connect events whose first observer is another screen, such as HomeActivity, are ignored
        // here.
        if(observer.equals(LoginActivity.class.getSimpleName())) {
            dismissBusyIndicator();
            ScreenUtil.hideKeyboard(LoginActivity.this, getCurrentFocus());
            if(event.isSuccess()) {

            }
            showToast(R.string.login_success, Toast.LENGTH_SHORT);
            // 退出登陆界面
            backOff(true);
        }
    }
}
