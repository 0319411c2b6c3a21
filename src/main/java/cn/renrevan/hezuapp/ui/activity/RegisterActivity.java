/*
 * Registers a new account through steps linked by the event bus. The obtain button validates the
 * account and queues GetAuthCodeJob. It then disables itself while a one-second Timer counts
 * Constants.GET_AUTH_CODE_TIMEOUT down on the UI handler, and re-enables it when the count ends.
 * attemptRegister validates the account, password and code in that order, shows a cancellable busy
 * indicator and queues RegisterJob. A RegisterEvent with an id of 0 or more triggers
 * ConnectRongCloudJob for the last-logged-in user. The matching ConnectRongCloudEvent closes the
 * indicator and opens BasicInformationActivity.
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
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.ConnectRongCloudEvent;
import cn.renrevan.hezuapp.events.GetAuthCodeEvent;
import cn.renrevan.hezuapp.events.RegisterEvent;
import cn.renrevan.hezuapp.jobs.ConnectRongCloudJob;
import cn.renrevan.hezuapp.jobs.GetAuthCodeJob;
import cn.renrevan.hezuapp.jobs.RegisterJob;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.network.HezuHttpClient;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.ScreenUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.hezuapp.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * RegisterActivity
 *  注册Account
 */
public class RegisterActivity extends HezuBaseActivity {

    // 控件
    private EditText mAccountTxt;
    private EditText mPasswordTxt;
    private EditText mVerifyCodeTxt;
    private Button   mRegisterBtn;
    private Button   mObtainBtn;
    private ImageButton mBackBtn;

    // 获得验证码计时器
    private Timer mGetAuthTimer;

    // 计数开始时间
    private Date  mCountDownStartTime;

    // 网络请求ID
    private String mRegisterRequestUUID;
    private String mGetAuthCodeRequestUUID;

    // 结果码
    public static final int RESULT_REG_ED  = 128;
    public static final int RESULT_UN_REG  = 129;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops further ticks once the screen is gone. purge removes the cancelled task from the
        // queue, and null marks that no countdown is running.
        if (mGetAuthTimer != null) {
            mGetAuthTimer.cancel();
            mGetAuthTimer.purge();
            mGetAuthTimer = null;
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void bindView() {
        mAccountTxt       = (EditText)findViewById(R.id.account_txt);
        mPasswordTxt      = (EditText)findViewById(R.id.password_txt);
        mVerifyCodeTxt    = (EditText)findViewById(R.id.verify_code_txt);
        mRegisterBtn      = (Button)findViewById(R.id.register_btn);
        mObtainBtn        = (Button)findViewById(R.id.obtain_btn);
        mBackBtn          = (ImageButton)findViewById(R.id.back_btn);
    }

    @Override
    protected void initView() {
        // 设置标题
        TextView topbarTitle = (TextView)findViewById(R.id.topbar_title_txt);
        topbarTitle.setText(R.string.register);

        // 设置返回按钮
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               RegisterActivity.this.finish();
            }
        });

        // 注册账号
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });

        mVerifyCodeTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_ACTION_DONE on the code field submits like the register button. Other
                // actions return false so their default handling still runs.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    // 尝试注册Account
                    attemptRegister();
                    return true;
                }
                return false;
            }
        });

        mObtainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 校验用户名
                String account = mAccountTxt.getText().toString().trim();
                // verifyAccount returns -2 for a format error and -1 for an empty account, as the
                // messages show. Any other value counts as valid.
                switch (StringUtil.verifyAccount(account)) {
                    // 校验失败，重新提交
                    case -2: {
                            mAccountTxt.requestFocus();
                            mAccountTxt.setError(getString(R.string.account_format_error_format_error));
                    }
                    break;

                    case -1: {
                        mAccountTxt.requestFocus();
                        mAccountTxt.setError(getString(R.string.account_format_error_empty));
                    }
                    break;

                    // 校验成功，获取验证码
                    default: {
                        // -1 from getNetWorkState is treated as no network. No code is requested
                        // and the countdown does not start.
                        if (getNetWorkState() == -1) {
                            showToast(R.string.network_error, Toast.LENGTH_SHORT);
                        }
                        else {
                            mGetAuthCodeRequestUUID = UUID.randomUUID().toString();
                            getDefaultJobManager().addJobInBackground(new GetAuthCodeJob(account, mGetAuthCodeRequestUUID));
                            // The countdown starts as soon as the job is queued, not when a code
                            // is delivered. A failed request only produces a toast, and the button
                            // stays disabled until the countdown ends.
                            startCountDown();
                        }
                    }
                }
            }
        });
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

    // 注册Account
    private void attemptRegister() {

        // 校验
        // 校验用户名
        String account = mAccountTxt.getText().toString().trim();
        // Checks run account, then password, then code. The first failure focuses that field,
        // shows its error and sends nothing.
        switch (StringUtil.verifyAccount(account)) {
            // 校验失败，重新提交
            case -2: {
                mAccountTxt.requestFocus();
                mAccountTxt.setError(getString(R.string.account_format_error_format_error));
            }
            break;

            case -1: {
                mAccountTxt.requestFocus();
                mAccountTxt.setError(getString(R.string.account_format_error_empty));
            }
            break;

            // 校验成功
            default: {
                // 校验密码
                String password = mPasswordTxt.getText().toString().trim();
                // verifyPassword returns -2 for a length error and -1 for an empty password. Any
                // other value passes.
                switch (StringUtil.verifyPassword(password)) {
                    // 校验失败，重新提交
                    case -2: {
                        mPasswordTxt.requestFocus();
                        mPasswordTxt.setError(getString(R.string.password_format_error_length));
                    }
                    break;

                    case -1: {
                        mPasswordTxt.requestFocus();
                        mPasswordTxt.setError(getString(R.string.password_format_error_empty));
                    }
                    break;

                    // 校验成功
                    default: {
                        // 校验验证码
                        String verifyCode = mVerifyCodeTxt.getText().toString().trim();
                        switch (StringUtil.verifyVRFCode(verifyCode)) {

                            // -3 and -2 share the length error message, and -1 means the code is
                            // empty.
                            case -3:
                            case -2: {
                                mVerifyCodeTxt.requestFocus();
                                mVerifyCodeTxt.setError(getString(R.string.verify_code_format_error_length));
                            }
                            break;

                            case -1: {
                                mVerifyCodeTxt.requestFocus();
                                mVerifyCodeTxt.setError(getString(R.string.verify_code_format_error_empty));
                            }
                            break;

                            // 校验成功，发起注册
                            default: {
                                if (getNetWorkState() == -1) {
                                    showToast(R.string.network_error, Toast.LENGTH_SHORT);
                                }
                                else {
                                    mRegisterRequestUUID = UUID.randomUUID().toString();
                                    // The UUID is stored before the dialog appears, so cancelling
                                    // the indicator cancels exactly this register request through
                                    // HezuHttpClient.
                                    showBusyIndicator(R.string.loading_register, new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialogInterface) {
                                            HezuHttpClient.getInstance().cancelRequest(mRegisterRequestUUID, true);
                                        }
                                    });
                                    // The job carries the account, password, code and request
                                    // UUID. Its outcome arrives as RegisterEvent.
                                    getDefaultJobManager().addJobInBackground(new RegisterJob(account, password, verifyCode, mRegisterRequestUUID));
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    // 返回指定页面
    private void backOff(boolean isRegisteder) {
        // Sets RESULT_REG_ED (128) when registered and RESULT_UN_REG (129) otherwise, then closes
        // the screen.
        this.setResult(isRegisteder ? RESULT_REG_ED : RESULT_UN_REG);
        this.finish();
    }

    // 开始计时
    private void startCountDown() {

        // 记录开始计时时间
        mCountDownStartTime = new Date();

        // 获得验证码每隔一秒钟回调
        mGetAuthTimer = new Timer();
        // The first tick comes after 1 s and then every 1 s, on the Timer's own thread. That is
        // why each tick posts its UI work to the main thread.
        mGetAuthTimer.schedule(new RegisterActivity.CountDownTask(), 1000, 1000);

        // Disabled so a second tap cannot send another request or start a second timer while one
        // is running.
        mObtainBtn.setEnabled(false);
    }

    // 获得验证码计时器类
    private class CountDownTask extends TimerTask {
        @Override
        public void run() {
            HezuApplication.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    // 显示计时
                    long elapsedSeconds = (new Date().getTime() - mCountDownStartTime.getTime()) / 1000;
                    LogUtil.d("zzf", "elapsedSeconds = " + elapsedSeconds);
                    if (Constants.GET_AUTH_CODE_TIMEOUT > elapsedSeconds) {
                        mObtainBtn.setText((Constants.GET_AUTH_CODE_TIMEOUT - elapsedSeconds) + RegisterActivity.this.getString(R.string.second));
                    }
                    // 计时结束
                    else {
                        mObtainBtn.setText(R.string.obtain);

                        // The null check covers a timer already stopped and cleared by onDestroy.
                        if (mGetAuthTimer != null) {
                            mGetAuthTimer.cancel();
                            mGetAuthTimer.purge();
                            mGetAuthTimer = null;
                        }

                        // 允许再次获取验证码
                        mObtainBtn.setEnabled(true);
                    }
                }
            });
        }
    }

    // 接收注册返回消息
    public void onEventMainThread(RegisterEvent event) {
        // An id of 0 or more means registration succeeded. The busy indicator then stays up until
        // the connection event arrives. On failure the indicator and keyboard are hidden, and the
        // server's error text or a generic failure string is shown.
        if (event.getId() > -1) {
            connectRongCloud();
        }
        else {
            // 隐藏忙指示器
            dismissBusyIndicator();

            // 隐藏小键盘
            ScreenUtil.hideKeyboard(RegisterActivity.this, this.getCurrentFocus());

            // 处理结果
            if (!TextUtils.isEmpty(event.getErrorMsg())) {
                showToast(event.getErrorMsg(), Toast.LENGTH_SHORT);
            }
            else {
                showToast(R.string.register_fail, Toast.LENGTH_SHORT);
            }
        }
    }

    // 响应GetAuthCodeEvent
    public void onEventMainThread(GetAuthCodeEvent event) {

        // 处理结果
        if (!event.isSuccess()) {
            // Only failures are reported. Success is silent because the countdown is already
            // running.
            showToast(R.string.obtain_fail, Toast.LENGTH_SHORT);
        }
    }

    // 注册成功后通过token连接融云服务器
    private void connectRongCloud() {
        // 连接融云服务器
        User user = UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId());
        List<String> obs = new ArrayList<String>();
        // The observer list carries this class's simple name, so the ConnectRongCloudEvent handler
        // can tell its own connection from others on the bus.
        obs.add(RegisterActivity.class.getSimpleName());
        ConnectRongCloudJob job = new ConnectRongCloudJob(user.getToken(), null, obs);
        this.getDefaultJobManager().addJobInBackground(job);
    }

    // 响应ConnectRongCloudEvent
    public void onEventMainThread(ConnectRongCloudEvent event) {
        // Only the first observer name is checked; events tagged for other screens are ignored
        // here.
        String eventFlag = event.getObservers().get(0);

        // 来自于注册页面
        if (eventFlag.equals(RegisterActivity.class.getSimpleName())) {
            // 隐藏忙指示器
            dismissBusyIndicator();

            // 隐藏小键盘
            ScreenUtil.hideKeyboard(RegisterActivity.this, this.getCurrentFocus());

            if (event.isSuccess()) {

            }

            // The connection outcome does not change the flow: the success toast and
            // BasicInformationActivity follow either way.
            showToast(R.string.register_success, Toast.LENGTH_SHORT);
            startActivity(new Intent(this, BasicInformationActivity.class));
        }
    }
}
