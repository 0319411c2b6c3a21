/*
 * Builds the user's own profile page. It switches between a logged-in view and a logged-out view,
 * routes menu taps to other screens, and lets the user replace the profile background image. The
 * current user is found through the last-login id in SharedPreferencesUtil and loaded from the
 * local database by UserDBUtil. Fresher data and uploads run as background jobs, and their results
 * come back as EventBus events to the onEventMainThread handlers. Image picking is a chain of
 * activity results: the camera or album result starts a crop, and the crop result starts an
 * upload. Each step shares one capture cache Uri.
 */
package cn.renrevan.hezuapp.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.GetUserInfoEvent;
import cn.renrevan.hezuapp.events.UpdatePictureToServerEvent;
import cn.renrevan.hezuapp.events.UpdateTokenEvent;
import cn.renrevan.hezuapp.jobs.GetUserInfoJob;
import cn.renrevan.hezuapp.jobs.UpdatePictureToServerJob;
import cn.renrevan.hezuapp.logic.PostDBUtil;
import cn.renrevan.hezuapp.logic.PostLogic;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.ui.activity.HezuBaseActivity;
import cn.renrevan.hezuapp.ui.activity.LoginActivity;
import cn.renrevan.hezuapp.ui.activity.MyCollectionActivity;
import cn.renrevan.hezuapp.ui.activity.MyFriendsActivity;
import cn.renrevan.hezuapp.ui.activity.MyInformationActivity;
import cn.renrevan.hezuapp.ui.activity.RegisterActivity;
import cn.renrevan.hezuapp.ui.activity.SomeonePublishedActivity;
import cn.renrevan.hezuapp.ui.adapter.OneSelfMenuAdapter;
import cn.renrevan.hezuapp.ui.widget.CircularImageView;
import cn.renrevan.hezuapp.ui.widget.PickImageSourceDialog;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.FileUtil;
import cn.renrevan.hezuapp.utilities.HardwareUtil;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.UUID;

/**
 * Gets EventBus events only while attached, since it registers in onAttach and unregisters in
 * onDetach. The views are built in onCreateView, so a handler that runs before that point would
 * find the view fields still unset.
 */
public class OneSelfFragment extends Fragment {
    /**
     * Keys under which newInstance stores its two strings in the arguments Bundle. The framework
     * restores that Bundle when it recreates the fragment, and onCreate reads the strings back
     * from it.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    //注册页面请求代码
    public static final int REQ_CODE_REGISTER = 128;
    //登录页面请求代码
    public static final int REQ_CODE_LOGIN = 129;
    //个人资料页面请求代码
    public static final int REQ_CODE_EDIT_INFO = 130;

    //发送从相册请求码
    private static final int REQUEST_CODE_ALBUM = 131;
    //发送拍照请求码
    private static final int REQUEST_CODE_CAMERA = 132;
    //发送剪裁图片请求码
    private static final int REQUEST_CODE_CROP_PICTURE = 133;

    //登陆按钮
    private Button mLoginBtn;
    //注册按钮
    private Button mRegisterBtn;
    //菜单列表项
    private ListView mMenuList;
    //菜单列表适配器
    private OneSelfMenuAdapter mMenuListAdapter;
    //登陆成功的容器
    private LinearLayout mLoginedContainer;
    //未登录的容器
    private LinearLayout mUnLoginContainer;
    //年龄文本
    private TextView mAgeTxt;
    //名字文本
    private TextView mNameTxt;
    //标志性别的图标
    private ImageView mSexIc;
    //标志性别的图标的背景容器
    private LinearLayout mSexIcBgLL;
    //用户头像
    private CircularImageView mPortraitIV;
    //背景容器
    private LinearLayout mBackgroundLL;

    //选择图片来源的对话框
    private PickImageSourceDialog mPickImageSourceDialog;

    //获取用户详细信息的请求UUID
    private String mGetUserInfoRequestUUID;
    //更新用户图片信息到服务器的请求的UUID
    private String mUpdatePicToServerReqUUID;



    /**
     * Factory that puts both strings into the arguments before returning. Use it instead of the
     * empty constructor so the values reach onCreate.
     */
    public static OneSelfFragment newInstance(String param1, String param2) {
        OneSelfFragment fragment = new OneSelfFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public OneSelfFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the bare constructor, so both
        // params stay null in that case.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.fragment_one_self, container, false);
        TextView titleTV = (TextView) contentView.findViewById(R.id.topbar_title_txt);
        titleTV.setText(R.string.oneself);
        ImageButton backBtn = (ImageButton) contentView.findViewById(R.id.back_btn);
        // INVISIBLE rather than GONE keeps the back button's space in the top bar, so the title
        // keeps its usual position on this root page.
        backBtn.setVisibility(View.INVISIBLE);
        // bindView must run before initView, because initView sets listeners and state on the
        // fields that bindView assigns.
        bindView(contentView);
        initView();
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.d("zzf", this.getClass().getSimpleName() + " onAttach");
        // Registering here lets EventBus deliver events to the onEventMainThread methods below,
        // which it calls on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d("zzf", this.getClass().getSimpleName() + " onDetach");
        // The unregister call is guarded so that any exception from EventBus during detach is only
        // printed and does not stop the rest of onDetach.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the image-source dialog so it does not stay on screen after the fragment leaves
        // its activity.
        dismissPickImgSrcDialog();
    }

    /**
     * 绑定控件
     * @param v 根控件
     */
    private void bindView(View v){
        mLoginBtn = (Button) v.findViewById(R.id.login_btn);
        mRegisterBtn = (Button) v.findViewById(R.id.register_btn);
        mMenuList = (ListView)v.findViewById(R.id.menu_list);
        mLoginedContainer = (LinearLayout)v.findViewById(R.id.logined_ll);
        mUnLoginContainer = (LinearLayout)v.findViewById(R.id.not_login_ll);
        mAgeTxt = (TextView)v.findViewById(R.id.age_txt);
        mNameTxt = (TextView)v.findViewById(R.id.name_txt);
        mSexIc = (ImageView)v.findViewById(R.id.sex_ic);
        mSexIcBgLL = (LinearLayout)v.findViewById(R.id.sex_ic_bg_ll);
        mPortraitIV = (CircularImageView)v.findViewById(R.id.portrait_iv);
        mBackgroundLL = (LinearLayout)v.findViewById(R.id.bg_ll);
    }

    /**
     * 初始化控件
     */
    private void initView(){
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // Uses startActivityForResult so that, on return, onActivityResult matches
                // REQ_CODE_LOGIN and rebuilds the view for the new login state.
                startActivityForResult(intent, REQ_CODE_LOGIN);
            }
        });
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                startActivityForResult(intent, REQ_CODE_REGISTER);
            }
        });
        // Each menu row's position in this string array is the value that the switch below tests.
        // Reordering the array changes which screen each row opens.
        String[] items = getResources().getStringArray(R.array.one_self_menu_items);
        mMenuListAdapter = new OneSelfMenuAdapter(getActivity(), items);
        mMenuList.setAdapter(mMenuListAdapter);
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 3 need a logged-in user and show a toast otherwise. Position 5
                // clears caches, and position 6 logs out.
                switch (position){
                    case 0: //个人信息
                        if(!((HezuBaseActivity)getActivity()).isUserLogin()){
                            ((HezuBaseActivity)getActivity()).showToast(R.string.not_login_tips, Toast.LENGTH_SHORT);
                            return;
                        }
                        Intent infoIntent = new Intent(getActivity(), MyInformationActivity.class);
                        // Started for a result so that edits made on the information screen are
                        // reloaded through REQ_CODE_EDIT_INFO.
                        startActivityForResult(infoIntent, REQ_CODE_EDIT_INFO);
                        break;
                    case 1: //我的好友
                        if(!((HezuBaseActivity)getActivity()).isUserLogin()){
                            ((HezuBaseActivity)getActivity()).showToast(R.string.not_login_tips, Toast.LENGTH_SHORT);
                            return;
                        }
                        Intent friendsIntent = new Intent(getActivity(), MyFriendsActivity.class);
                        startActivity(friendsIntent);
                        break;
                    case 2: //我的发布
                        if(!((HezuBaseActivity)getActivity()).isUserLogin()){
                            ((HezuBaseActivity)getActivity()).showToast(R.string.not_login_tips, Toast.LENGTH_SHORT);
                            return;
                        }
                        Intent publishedIntent = new Intent(getActivity(), SomeonePublishedActivity.class);
                        // The post_type extra tells SomeonePublishedActivity to list the current
                        // user's own posts.
                        publishedIntent.putExtra("post_type", SomeonePublishedActivity.POST_TYPE_MY);
                        startActivity(publishedIntent);
                        break;
                    case 3: //收藏
                        if(!((HezuBaseActivity)getActivity()).isUserLogin()){
                            ((HezuBaseActivity)getActivity()).showToast(R.string.not_login_tips, Toast.LENGTH_SHORT);
                            return;
                        }
                        Intent collectionIntent = new Intent(getActivity(), MyCollectionActivity.class);
                        startActivity(collectionIntent);
                        break;
                    case 5: //清空缓存
                        // Nothing is deleted and no toast appears when no image cache path has
                        // been stored. When a path exists, it deletes the cached image files and
                        // then the posts cached in the database, then confirms with a toast.
                        String cacheDirStr = SharedPreferencesUtil.getImagesCacheDirPath();
                        if (!TextUtils.isEmpty(cacheDirStr)) {
                            File cacheDir = new File(cacheDirStr);
                            FileUtil.deleteFilesInDir(cacheDir);
                            //删除数据库中缓存的帖子
                            PostDBUtil.deleteAllPost();
                            ((HezuBaseActivity)getActivity()).showToast(R.string.clear_cache_success, Toast.LENGTH_SHORT);
                        }
                        break;
                    case 6: //退出
                        // Logging out when nobody is logged in does nothing and shows no message.
                        if(!((HezuBaseActivity)getActivity()).isUserLogin()){
                            return;
                        }
                        // Logging out resets the stored user id to INVALID_USER_ID and clears the
                        // saved token. initLoginView then checks isUserLogin again and shows the
                        // logged-out layout.
                        SharedPreferencesUtil.setLastLoginUserId(SharedPreferencesUtil.INVALID_USER_ID);
                        SharedPreferencesUtil.setRongCloudToken(null);
                        initLoginView();
                        break;
                }
            }
        });
        mPortraitIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!((HezuBaseActivity)getActivity()).isUserLogin()){
                    return;
                }
                // Loads the user from the local database by the last-login id, then opens the
                // normal-size portrait URL in a viewer.
                long userId = SharedPreferencesUtil.getLastLoginUserId();
                //获取用户信息
                User user = UserDBUtil.queryUserById(userId);
                PostLogic.displayPostPortrait(getActivity(), user.getPortrait_normal_download_url());
            }
        });
        mBackgroundLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!((HezuBaseActivity)getActivity()).isUserLogin()){
                    return;
                }

                // A logged-in tap on the background starts the camera, album, crop and upload
                // chain through the dialog.
                showPickImgSrcDialog();
            }
        });
        // Must come last in initView, because initLoginView calls mMenuListAdapter, which is only
        // created above.
        initLoginView();
    }

    /**
     * 初始化视图
     */
    private void initLoginView() {
        // The user is queried before the login check but is only used in the logged-in branch.
        // initUserDataView and the job constructor both read from it.
        long userId = SharedPreferencesUtil.getLastLoginUserId();
        //获取用户信息
        User user = UserDBUtil.queryUserById(userId);
        if(!((HezuBaseActivity)getActivity()).isUserLogin()) { //未登录
            mLoginedContainer.setVisibility(View.GONE);
            mUnLoginContainer.setVisibility(View.VISIBLE);
            mPortraitIV.setImageResource(R.drawable.portrait_default);
            mBackgroundLL.setBackgroundColor(getResources().getColor(R.color.default_user_bg_color));
            // Tells the adapter the login state and refreshes the list, so the menu rows can
            // change with it.
            mMenuListAdapter.setLoginAndRefresh(false);
        }else{ //已经登录
            mLoginedContainer.setVisibility(View.VISIBLE);
            mUnLoginContainer.setVisibility(View.GONE);
            mMenuListAdapter.setLoginAndRefresh(true);
            // Shows the locally stored data first, so the page has content before the server
            // request below returns.
            initUserDataView(user);
            //请求更新用户个人信息
            if(((HezuBaseActivity)getActivity()).getNetWorkState() == -1){
                ((HezuBaseActivity)getActivity()).showToast(R.string.network_error, Toast.LENGTH_SHORT);
            }else{
                // A new UUID is made for each request and passed to the job together with the
                // user's token. The result arrives later as a GetUserInfoEvent.
                mGetUserInfoRequestUUID = UUID.randomUUID().toString();
                HezuApplication.getJobManager().addJobInBackground(new GetUserInfoJob(user.getToken(), mGetUserInfoRequestUUID));
            }
        }
    }

    /**
     * 初始化用户数据视图
     * @param user 用户
     */
    private void initUserDataView(User user){
        // Age is shown as text by appending it to an empty string. A null age shows "-".
        if(user.getAge() != null){
            mAgeTxt.setText(user.getAge() + "");
        }else{
            mAgeTxt.setText("-");
        }
        if(user.getSex() != null){
            // Only Constants.MAN gives the man icon and background. Any other non-null value gives
            // the woman versions, and a null sex falls back to the man versions.
            mSexIc.setImageResource(user.getSex() == Constants.MAN ? R.drawable.man_white_ic : R.drawable.woman_white_ic);
            mSexIcBgLL.setBackgroundDrawable(user.getSex() == Constants.MAN ? getResources().getDrawable(R.drawable.round_sex_ic_bg_man) : getResources().getDrawable(R.drawable.round_sex_ic_bg_woman));
        }else{
            mSexIc.setImageResource(R.drawable.man_white_ic);
            mSexIcBgLL.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_sex_ic_bg_man));
        }
        if(user.getName() != null){
            mNameTxt.setText(user.getName());
        }else{
            mNameTxt.setText("");
        }
        // The portrait is only loaded when a thumbnail URL exists. Otherwise the image already in
        // the view stays, which is the default set in initLoginView or an earlier portrait.
        if(!TextUtils.isEmpty(user.getPortrait_thumb_download_url())){
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.portrait_default)
                    .build();
            // The image is cached in memory and on disk. The default portrait is shown while it
            // downloads.
            ImageLoader.getInstance().displayImage(user.getPortrait_thumb_download_url(), mPortraitIV, options);
        }
        if(!TextUtils.isEmpty(user.getBg_pic_download_url())){
            // The target is a LinearLayout background, not an ImageView, so this uses loadImage
            // with a listener and wraps the bitmap in a drawable on completion. The other three
            // callbacks are left empty, so a failed load keeps the current background.
            ImageLoader.getInstance().loadImage(user.getBg_pic_download_url(), HezuApplication.getDefaultDisplayImageOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mBackgroundLL.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * 获取用户信息的结果
     * @param event
     */
    public void onEventMainThread(GetUserInfoEvent event){
        // An id above -1 counts as success. The view is then rebuilt from the database row with
        // that id, not from the event itself.
        if(event.getId() > -1) {
            User user = UserDBUtil.queryUserById(event.getId());
            initUserDataView(user);
        }else{
            ((HezuBaseActivity)getActivity()).showToast(R.string.obtain_myinfo_fail, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 更新token的结果
     * @param event
     */
    public void onEventMainThread(UpdateTokenEvent event){
        // When the token update fails, initLoginView checks the login state again before the user
        // is asked to log in.
        if(!event.isSuccess()){
           initLoginView();
            ((HezuBaseActivity)getActivity()).showToast(R.string.re_login_tips, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 更新图片收到服务器的响应
     * @param event
     */
    public void onEventMainThread(UpdatePictureToServerEvent event){
        ((HezuBaseActivity)getActivity()).dismissBusyIndicator();
        // On success the user row is read again from the database so the new background URL is
        // shown. The busy indicator above is closed on both outcomes.
        if(event.isSuccess()){
            long userId = SharedPreferencesUtil.getLastLoginUserId();
            User user = UserDBUtil.queryUserById(userId);
            initUserDataView(user);
        }else{
            ((HezuBaseActivity)getActivity()).showToast(R.string.upload_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Logs every result so the request and result codes can be traced through the chain.
        LogUtil.d("zzf", "OneSelfFragment onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);

        // The image-chain cases run only on RESULT_OK, so a cancelled camera, album or crop ends
        // the chain quietly.
        if(resultCode == Activity.RESULT_OK) { //分别处理用图库选择、打开系统相机、剪裁图片的不同分支
            // The same cache Uri is the camera output, the crop target and the upload source,
            // which ties the three steps together.
            Uri tgtUri = SharedPreferencesUtil.getCaptureCacheUri();
            switch (requestCode) {
                case REQUEST_CODE_ALBUM:
                    // The album returns the chosen image's Uri in data. The crop reads from there
                    // and writes to the cache Uri, sized by CAPTURE_BG_WIDTH and
                    // CAPTURE_BG_HEIGHT.
                    if (data != null) {
                        //开始剪裁图片
                        HardwareUtil.startCropPicture(this, data.getData(),
                                tgtUri, Constants.CAPTURE_BG_WIDTH, Constants.CAPTURE_BG_HEIGHT, REQUEST_CODE_CROP_PICTURE);
                    }
                    break;
                // The camera has already written to the cache Uri, so the crop reads from and
                // writes to the same Uri.
                case REQUEST_CODE_CAMERA:
                    //开始剪裁图片
                    HardwareUtil.startCropPicture(this, tgtUri,
                            tgtUri, Constants.CAPTURE_BG_WIDTH, Constants.CAPTURE_BG_HEIGHT, REQUEST_CODE_CROP_PICTURE);
                    break;
                // The indicator shown here is closed in the UpdatePictureToServerEvent handler.
                // The job gets the cropped file, the token, a new request UUID and JOB_TYPE_BG.
                case REQUEST_CODE_CROP_PICTURE:
                    ((HezuBaseActivity)getActivity()).showBusyIndicator(R.string.uploading, null);
                    //上传图片到服务器
                    long userId = SharedPreferencesUtil.getLastLoginUserId();
                    User user = UserDBUtil.queryUserById(userId);
                    mUpdatePicToServerReqUUID = UUID.randomUUID().toString();
                    HezuApplication.getJobManager().addJobInBackground(new UpdatePictureToServerJob(tgtUri, user.getToken(), mUpdatePicToServerReqUUID, UpdatePictureToServerJob.JOB_TYPE_BG));
                    break;
            }
        }
        // This switch runs whatever the result code, so login, register and info edits refresh the
        // view even when cancelled.
        switch (requestCode){
            case REQ_CODE_REGISTER:
                // Every result code reaches the default branch, so registering always triggers a
                // refresh.
                switch (resultCode){
                    default:
                        initLoginView();
                        break;
                }
                break;
            case REQ_CODE_LOGIN:
                initLoginView();
                break;
            case REQ_CODE_EDIT_INFO:
                initLoginView();
                break;
        }
    }

    /**
     * 选择获取图片的方式
     */
    private void showPickImgSrcDialog() {
        // The dialog is created lazily. Once created, it is reused until dismissPickImgSrcDialog
        // clears the field.
        if (mPickImageSourceDialog == null) {
            mPickImageSourceDialog = PickImageSourceDialog.create(getActivity(), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dismissing first also sets the field to null, so the next
                    // showPickImgSrcDialog builds a new dialog.
                    dismissPickImgSrcDialog();
                    switch (position) {
                        case 0:
                            // The camera writes to the shared cache Uri, which the
                            // REQUEST_CODE_CAMERA branch of onActivityResult then crops.
                            HardwareUtil.openSystemCamera(OneSelfFragment.this, SharedPreferencesUtil.getCaptureCacheUri(), REQUEST_CODE_CAMERA);
                            break;
                        case 1:
                            HardwareUtil.openSystemAlbum(OneSelfFragment.this, REQUEST_CODE_ALBUM);
                            break;
                    }
                }
            });
        }
        // Checking isShowing prevents a second show call on a dialog that is already open.
        if (!mPickImageSourceDialog.isShowing()) {
            mPickImageSourceDialog.show();
        }
    }

    private void dismissPickImgSrcDialog() {
        // The field is set to null only when a dialog was actually showing. Whenever it is
        // cleared, the next request creates a new dialog.
        if (mPickImageSourceDialog != null && mPickImageSourceDialog.isShowing()) {
            mPickImageSourceDialog.dismiss();
            mPickImageSourceDialog = null;
        }

    }
}
