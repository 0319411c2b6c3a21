/*
 * Runs the reset-password screen: the user enters an account, a new password and a verification
 * code, and can request a code online. Each submit path validates the fields in order and, if the
 * network state is not -1, queues a background job tagged with a fresh UUID. Results come back as
 * events on the main thread through the event bus. A successful reset hands the account back to
 * the caller with RESULT_RESET_SUCCESS. Requesting a code starts a one-second timer that disables
 * the obtain button and shows the remaining seconds until the timeout passes; onDestroy cancels
 * that timer.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import cn.renrevan.hezuapp.events.GetAuthCodeEvent;
import cn.renrevan.hezuapp.events.ResetPwdEvent;
import cn.renrevan.hezuapp.jobs.GetAuthCodeJob;
import cn.renrevan.hezuapp.jobs.ResetPwdJob;
import cn.renrevan.hezuapp.network.HezuHttpClient;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.ScreenUtil;
import cn.renrevan.hezuapp.utilities.StringUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 重置密码页面
 */
public class ResetPasswordActivity extends HezuBaseActivity {

    /**
     * 重置密码按钮
     */
    private Button      mResetPwdBtn;

    /**
     * 获取验证码按钮
     */
    private Button      mObtainBtn;

    /**
     * 用户名EditText
     */
    private EditText    mAccountTxt;

    /**
     * 密码EditText
     */
    private EditText    mPasswordTxt;

    /**
     * 验证码EditText
     */
    private EditText    mVerifyCodeTxt;

    /**
     * 返回按钮
     */
    private ImageButton mBackBtn;

    /**
     * 在线获取认证码的倒计时定时器
     */
    private Timer mGetAuthTimer;

    /**
     * 在线获取认证码倒计时开始时间
     */
    private Date  mCountDownStartTime;

    /**
     * 重置密码请求的UUID
     */
    private String mResetPwdRequestUUID;

    /**
     * 在线获取认证码请求的UUID
     */
    private String mGetAuthCodeRequestUUID;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_reset_password);
    }

    @Override
    protected void bindView() {
        mAccountTxt = (EditText)findViewById(R.id.account_txt);
        mPasswordTxt = (EditText)findViewById(R.id.password_txt);
        mVerifyCodeTxt = (EditText)findViewById(R.id.verify_code_txt);
        mResetPwdBtn = (Button)findViewById(R.id.reset_pwd_btn);
        mObtainBtn = (Button)findViewById(R.id.obtain_btn);
        mBackBtn = (ImageButton)findViewById(R.id.back_btn);
    }

    @Override
    protected void initView() {
        TextView titleTxt = (TextView)findViewById(R.id.topbar_title_txt);
        titleTxt.setText(R.string.reset_password);

        //返回按钮监听器
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving through the back button reports RESULT_RESET_FAIL, so the caller can
                // tell this apart from a completed reset.
                setResult(LoginActivity.RESULT_RESET_FAIL);
                finish();
            }
        });

        //重置密码按钮监听器
        mResetPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptResetPwd();
            }
        });

        //输入验证码编辑框的Action监听器
        mVerifyCodeTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the IME "done" action submits and is consumed; other editor actions return
                // false and keep their default handling.
                boolean handled = false;
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptResetPwd();
                    handled = true;
                }
                return handled;
            }
        });

        //在线获取按钮监听器
        mObtainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accountStr = mAccountTxt.getText().toString().trim();
                int retValue;
                // -1: 为空, -2: 格式错误, 其他: 通过
                if((retValue = StringUtil.verifyAccount(accountStr)) == -1 || retValue == -2){
                    if(retValue == -1){
                        mAccountTxt.requestFocus();
                        mAccountTxt.setError(getString(R.string.account_format_error_empty));
                    }
                    else{
                        mAccountTxt.requestFocus();
                        mAccountTxt.setError(getString(R.string.account_format_error_format_error));
                    }
                }
                else{
                    // A network state of -1 only shows a toast, so no job is queued and the
                    // countdown does not start.
                    if (getNetWorkState() == -1) {
                        showToast(R.string.network_error, Toast.LENGTH_SHORT);
                    }
                    else{
                        // Each request gets a new UUID, which overwrites the previous one in the
                        // field.
                        mGetAuthCodeRequestUUID = UUID.randomUUID().toString();
                        getDefaultJobManager().addJobInBackground(new GetAuthCodeJob(accountStr, mGetAuthCodeRequestUUID));
                        // The countdown starts as soon as the job is queued, not when a code
                        // arrives; a failed request shows a toast but does not stop it.
                        startCountDown();
                    }
                }
            }
        });
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        // Registration is required for the two onEventMainThread handlers below to receive
        // ResetPwdEvent and GetAuthCodeEvent.
        return true;
    }

    @Override
    protected boolean sholudMonitorSoftkeyboard() {
        return false;
    }

    @Override
    protected boolean shouldMonitorNetworkState() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks from being scheduled after the screen is gone, and
        // purge drops the cancelled task from the timer's queue.
        if (mGetAuthTimer != null) {
            mGetAuthTimer.cancel();
            mGetAuthTimer.purge();
            mGetAuthTimer = null;
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // Ticks work out the remaining time from this wall-clock start rather than counting calls,
        // so late or merged ticks do not make the countdown drift.
        mCountDownStartTime = new Date();
        mGetAuthTimer = new Timer();
        // The first tick runs after 1000 ms and then every 1000 ms, on the Timer's own background
        // thread.
        mGetAuthTimer.schedule(new CountDownTask(), 1000, 1000);
        // The button stays disabled until CountDownTask reaches the timeout, which blocks a second
        // request while a countdown is running.
        mObtainBtn.setEnabled(false);
    }

    /**
     * 检查输入参数是否合理并执行重置密码操作
     */
    private void attemptResetPwd() {
        String accountStr = mAccountTxt.getText().toString().trim();
        String passwordStr = mPasswordTxt.getText().toString().trim();
        String verifyCodeStr = mVerifyCodeTxt.getText().toString().trim();

        int retValue;
        // Fields are checked in the order account, password, code; only the first failing field
        // gets focus and an error, and nothing is sent.
        if((retValue = StringUtil.verifyAccount(accountStr)) == -1 || retValue == -2){
            if(retValue == -1){
                mAccountTxt.requestFocus();
                mAccountTxt.setError(getString(R.string.account_format_error_empty));
            }
            else{
                mAccountTxt.requestFocus();
                mAccountTxt.setError(getString(R.string.account_format_error_format_error));
            }
        }
        else if((retValue = StringUtil.verifyPassword(passwordStr)) == -1 || retValue == -2){
            if(retValue == -1){
                mPasswordTxt.requestFocus();
                mPasswordTxt.setError(getString(R.string.password_format_error_empty));
            }
            else{
                mPasswordTxt.requestFocus();
                mPasswordTxt.setError(getString(R.string.password_format_error_length));
            }
        }
        else if((retValue = StringUtil.verifyVRFCode(verifyCodeStr)) == -1 || retValue == -2 || retValue == -3){
            if(retValue == -1){
                mVerifyCodeTxt.requestFocus();
                mVerifyCodeTxt.setError(getString(R.string.verify_code_format_error_empty));
            }
            else{
                mVerifyCodeTxt.requestFocus();
                mVerifyCodeTxt.setError(getString(R.string.verify_code_format_error_length));
            }
        }
        else{
            if(getNetWorkState() == -1){
                showToast(R.string.network_error, Toast.LENGTH_SHORT);
            }
            else{
                // The UUID is kept in a field so the dialog's cancel listener can cancel this
                // request by id.
                mResetPwdRequestUUID = UUID.randomUUID().toString();
                showBusyIndicator(R.string.loading_reset_pwd, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // The listener reads the field when the dialog is cancelled, so it targets
                        // the most recent reset request.
                        HezuHttpClient.getInstance().cancelRequest(mResetPwdRequestUUID, true);
                    }
                });
                getDefaultJobManager().addJobInBackground(new ResetPwdJob(accountStr, passwordStr, verifyCodeStr, mResetPwdRequestUUID));
            }
        }
    }

    /**
     * The handler does not compare the event with mResetPwdRequestUUID, so any ResetPwdEvent
     * closes the busy indicator and is acted on.
     */
    public void onEventMainThread(ResetPwdEvent event) {
        dismissBusyIndicator();
        ScreenUtil.hideKeyboard(ResetPasswordActivity.this, getCurrentFocus());
        if (event.isSuccess()) {
            if (!TextUtils.isEmpty(event.getMsg())) {
                showToast(event.getMsg(), Toast.LENGTH_SHORT);
            }

            //创建Intent传回修改密码后的账户名称
            Intent intent = new Intent();
            // The account is read from the text field when the event arrives, not from the values
            // that were sent.
            String accountStr = mAccountTxt.getText().toString().trim();
            intent.putExtra("account", accountStr);

            setResult(LoginActivity.RESULT_RESET_SUCCESS, intent);
            finish();
        } else {
            // A non-empty server message takes priority over the generic failure text.
            if (!TextUtils.isEmpty(event.getMsg())) {
                showToast(event.getMsg(), Toast.LENGTH_SHORT);
            } else {
                showToast(R.string.reset_pwd_fail, Toast.LENGTH_SHORT);
            }
        }
    }

    public void onEventMainThread(GetAuthCodeEvent event) {
        // Only failures are shown; a successful request gives no message, and the countdown
        // continues in both cases.
        if(!event.isSuccess()){
            showToast(R.string.obtain_fail, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 在线获取验证码的倒数定时器
     */
    private class CountDownTask extends TimerTask{
        @Override
        public void run() {
            // The tick runs on the Timer thread, so the view updates are posted to the UI handler.
            HezuApplication.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    // For example, with a timeout of 60 and a start 5.4 s ago, integer division
                    // gives 5 and the button reads 55 followed by the seconds string.
                    long elapsedSeconds = (new Date().getTime() - mCountDownStartTime.getTime()) / 1000;
                    LogUtil.d("zzf", "elapsedSeconds = " + elapsedSeconds);
                    if(Constants.GET_AUTH_CODE_TIMEOUT > elapsedSeconds){
                        mObtainBtn.setText(Constants.GET_AUTH_CODE_TIMEOUT - elapsedSeconds + getString(R.string.second));
                    }
                    else{
                        mObtainBtn.setText(R.string.obtain);
                        // Several posted ticks can be queued; the first to reach the timeout
                        // cancels and clears the timer, and later ones find it null.
                        if (mGetAuthTimer != null) {
                            mGetAuthTimer.cancel();
                            mGetAuthTimer.purge();
                            mGetAuthTimer = null;
                        }
                        mObtainBtn.setEnabled(true);
                    }
                }
            });
        }
    }
}
