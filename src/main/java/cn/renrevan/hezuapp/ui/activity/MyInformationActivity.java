/*
 * Shows the logged-in user's profile as a list of label and value rows read from the local
 * database, and lets the user open an edit page for one field or replace the portrait. updateView
 * rebuilds the list and its click mapping. It runs again after an edit page returns, after a
 * successful portrait upload event and after an EditUserInfoEvent. A portrait change is a chain of
 * activity results: the source dialog starts the camera or the album, their result starts a crop
 * into the shared capture cache URI, and the crop result queues an upload job whose completion
 * event arrives in onEventMainThread.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.EditUserInfoEvent;
import cn.renrevan.hezuapp.events.UpdatePictureToServerEvent;
import cn.renrevan.hezuapp.jobs.UpdatePictureToServerJob;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.ui.adapter.MyInformationMenuAdapter;
import cn.renrevan.hezuapp.ui.widget.PickImageSourceDialog;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.HardwareUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.hezuapp.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 我的资料-activity
 */
public class MyInformationActivity extends HezuBaseActivity {
	/** 启动编辑属性页请求码 */
	public static final int REQ_CODE_EDIT_ATTR = 128;
	
	/**
	 * Request codes for the portrait chain; they differ from REQ_CODE_EDIT_ATTR and from each
	 * other so onActivityResult can tell the four kinds of result apart.
	 */
	private static final int REQUEST_CODE_ALBUM = 129;			// 启动相册
	private static final int REQUEST_CODE_CAMERA = 130;			// 启动相机
	private static final int REQUEST_CODE_CROP_PICTURE = 131;	// 裁剪图片
		
	/**
	 * Created lazily by showPickImgSrcDialog and set back to null when it is dismissed while
	 * showing, so the next tap builds a new dialog.
	 */
	private PickImageSourceDialog mPickImageSourceDialog;		// 选择图片源对话框
	
	/**
	 * A new random UUID is stored here for each upload and handed to the upload job together with
	 * the user's token.
	 */
	private String mUpdatePortraitReqUUID;		// 上传头像请求
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes the picture source dialog if it is still on screen when the activity goes away.
		dismissPickImgSrcDialog();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_myinformation);
	}

	@Override
	protected void bindView() {
		mMenuListView = (ListView)findViewById(R.id.menu_list);
		mTitleTxt = (TextView)findViewById(R.id.topbar_title_txt);
		mBackBtn = (ImageButton)findViewById(R.id.back_btn);
	}

	@Override
	protected void initView() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    // 读取当前登录用户ID
		long user_id = SharedPreferencesUtil.getLastLoginUserId();
		// 查询数据库中用户数据
		User user = UserDBUtil.queryUserById(user_id);
		// The list is filled from the user stored locally under the last login id; no network
		// request is made here.
		updateView(user);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results continue the portrait chain; a cancelled camera, album or crop
		// stops it without any message.
		if(resultCode == Activity.RESULT_OK){
			// 从相机取回的或系统裁剪回来的图片目标URI
			Uri tgtUri = SharedPreferencesUtil.getCaptureCacheUri();
			
			switch(requestCode){
			case REQUEST_CODE_ALBUM:
				 // 从系统相册取回的图片源URI
				 if(data != null){
					 // The album returns the chosen image's URI in the intent; that image is
					 // cropped into the cache URI at the portrait width and height.
					 Uri srcUri = data.getData();
					 // 裁剪图片
					 HardwareUtil.startCropPicture(
							 this, srcUri, tgtUri, Constants.CAPTURE_PORTRAIT_WIDTH, Constants.CAPTURE_PORTRAIT_HEIGHT, REQUEST_CODE_CROP_PICTURE);
				 }
				 break;
			case REQUEST_CODE_CAMERA:
				// The camera has already written to the cache URI (see showPickImgSrcDialog), so
				// the image is cropped in place with the same URI as source and target.
				HardwareUtil.startCropPicture(this, tgtUri, tgtUri, Constants.CAPTURE_PORTRAIT_WIDTH, Constants.CAPTURE_PORTRAIT_HEIGHT, REQUEST_CODE_CROP_PICTURE);
				break;
			case REQUEST_CODE_CROP_PICTURE:
				// The indicator stays up until onEventMainThread receives the upload event.
				showBusyIndicator(R.string.uploading, null);
				
				// 上传图片到服务器
				long id = SharedPreferencesUtil.getLastLoginUserId();
				User user = UserDBUtil.queryUserById(id);
				mUpdatePortraitReqUUID = UUID.randomUUID().toString();
				getDefaultJobManager()
				.addJobInBackground(
						new UpdatePictureToServerJob(
								tgtUri, user.getToken(), mUpdatePortraitReqUUID,
								UpdatePictureToServerJob.JOB_TYPE_PORTRAIT));
				break;
			}
		}
		
		// This check ignores the result code: whether the edit page saved or was cancelled, the
		// list is reloaded from the database.
		switch(requestCode){
		case REQ_CODE_EDIT_ATTR:
			// 查询数据库中用户数据
			long user_id = SharedPreferencesUtil.getLastLoginUserId();
			User user = UserDBUtil.queryUserById(user_id);
			updateView(user);
			break;
		}
	}
	
	/**
	 * 更新界面
	 * @param user - 用户实例
	 */
	private void updateView(User user){
		// Row order is fixed and the click listener below depends on it: 0 spacer, 1 portrait, 2
		// spacer, 3 name, 4 sign, 5 spacer, 6 sex, 7 age, 8 school, 9 job. Adding or moving a row
		// means renumbering the switch cases.
		List<Pair<String, String>> infoList = new ArrayList<Pair<String,String>>();
		// The titles array must hold at least seven entries, read as indexes 0 to 6 in the row
		// order above.
		String[] menuTitle = getResources().getStringArray(R.array.my_info_menu_items);

		// Pairs with an empty title and an empty value act as spacer rows, and the click listener
		// has no case for them.
		infoList.add(new Pair<String, String>("", ""));
		infoList.add(new Pair<String, String>(
				menuTitle[0], "é" + 
						StringUtil.fillInTheBlanks(
								user.getPortrait_thumb_download_url())));
		infoList.add(new Pair<String, String>("", ""));
		infoList.add(new Pair<String, String>(
				menuTitle[1], StringUtil.fillInTheBlanks(user.getName())));
		infoList.add(new Pair<String, String>(
				menuTitle[2], "!é" + StringUtil.fillInTheBlanks(user.getSign())));
		infoList.add(new Pair<String, String>("", ""));
		
		// A null sex gives an empty value; any value other than Constants.MAN shows the woman
		// label.
		if(user.getSex() != null){
			infoList.add(
					new Pair<String, String>(
							menuTitle[3],
							user.getSex() == Constants.MAN ? 
									getString(R.string.man) : getString(R.string.woman)));
		} else {
			infoList.add(new Pair<String, String>(menuTitle[3], ""));
		}
		// A missing age shows a dash before the unit string; otherwise the number is joined to the
		// unit, so an age of 25 becomes "25" followed by the unit.
		if(user.getAge() != null){
			infoList.add(
					new Pair<String, String>(
							menuTitle[4],
							user.getAge() == null ? 
									("-" + getString(R.string.age_unit)) 
										: (user.getAge() + getString(R.string.age_unit))));
		} else {
			infoList.add(
					new Pair<String, String>(
							menuTitle[4],
							("-" + getString(R.string.age_unit))));
		}
		
		infoList.add(new Pair<String, String>(
				menuTitle[5], StringUtil.fillInTheBlanks(user.getSchool())));
		infoList.add(new Pair<String, String>(
				menuTitle[6], StringUtil.fillInTheBlanks(user.getJob())));
		
		// 绑定列表
		MyInformationMenuAdapter adapter = new MyInformationMenuAdapter(this, infoList);
		mMenuListView.setAdapter(adapter);
		// The title bar shows the user's name, passed through the same fillInTheBlanks call as the
		// name row.
		mTitleTxt.setText(
				StringUtil.fillInTheBlanks(user.getName()));
		
		mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no network (state -1) only a toast is shown, so neither the portrait change
				// nor any edit page can start offline.
				if(getNetWorkState() == -1){
					showToast(R.string.network_error, Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent(MyInformationActivity.this, EditMyInfoActivity.class);
					switch(position){
					// Position 1 is the portrait row; it opens the source dialog instead of the
					// edit page, and the prepared intent is not used.
					case 1:
						// 显示选择图片源对话框
						showPickImgSrcDialog();
						break;
					case 3:
						// Each edit case tells EditMyInfoActivity which attribute to edit; its
						// return is handled by the REQ_CODE_EDIT_ATTR branch in onActivityResult.
						intent.putExtra(EditMyInfoActivity.KEY_EDIT_ATTR, EditMyInfoActivity.EDIT_ATTR_NAME);
						// 启动编辑属性页
						startActivityForResult(intent, REQ_CODE_EDIT_ATTR);
						break;
					case 4:
						intent.putExtra(EditMyInfoActivity.KEY_EDIT_ATTR, EditMyInfoActivity.EDIT_ATTR_SIGN);
						// 启动编辑属性页
						startActivityForResult(intent, REQ_CODE_EDIT_ATTR);
						break;
					case 6:
						intent.putExtra(EditMyInfoActivity.KEY_EDIT_ATTR, EditMyInfoActivity.EDIT_ATTR_SEX);
						// 启动编辑属性页
						startActivityForResult(intent, REQ_CODE_EDIT_ATTR);
						break;
					case 7:
						intent.putExtra(EditMyInfoActivity.KEY_EDIT_ATTR, EditMyInfoActivity.EDIT_ATTR_AGE);
						// 启动编辑属性页
						startActivityForResult(intent, REQ_CODE_EDIT_ATTR);
						break;
					case 8:
						intent.putExtra(EditMyInfoActivity.KEY_EDIT_ATTR, EditMyInfoActivity.EDIT_ATTR_SCHOOL);
						// 启动编辑属性页
						startActivityForResult(intent, REQ_CODE_EDIT_ATTR);
						break;
					case 9:
						intent.putExtra(EditMyInfoActivity.KEY_EDIT_ATTR, EditMyInfoActivity.EDIT_ATTR_JOB);
						// 启动编辑属性页
						startActivityForResult(intent, REQ_CODE_EDIT_ATTR);
						break;
					}
				}
			}
		});
	}
	
	/**
	 * 上传图片到服务器请求响应
	 * @param event - 上传图片到服务器事件
	 */
	public void onEventMainThread(UpdatePictureToServerEvent event){
		// Closes the indicator raised when the crop result queued the upload.
		dismissBusyIndicator();
		// On success the whole list is rebuilt from the user stored in the database, not from data
		// carried by the event.
		if(event.isSuccess()){
			// 查询数据库中用户数据
			long id = SharedPreferencesUtil.getLastLoginUserId();
			User user = UserDBUtil.queryUserById(id);
			updateView(user);
		} else {
			showToast(R.string.upload_fail, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * An edit the server refused, or that failed, has been written back: the list shows the stored
	 * user again.
	 * @param event - 修改用户信息事件
	 */
	public void onEventMainThread(EditUserInfoEvent event){
		updateView(UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId()));
	}

	/**
	 * 显示图片源选择对话框
	 */
	private void showPickImgSrcDialog(){
		if(mPickImageSourceDialog == null){
			mPickImageSourceDialog = PickImageSourceDialog.create(
					this, new AdapterView.OnItemClickListener() {
						/*
						 * (non-Javadoc)
						 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
						 */
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// 隐藏图片源对话框
							dismissPickImgSrcDialog();
			
							// Position 0 opens the camera with the capture cache URI as its output
							// and position 1 opens the album; both results come back through
							// onActivityResult.
							switch(position){
							case 0:		// 系统相机
								HardwareUtil.openSystemCamera(
										MyInformationActivity.this, 
										SharedPreferencesUtil.getCaptureCacheUri(), 
										REQUEST_CODE_CAMERA);
								break;
							case 1:		// 系统相册
								HardwareUtil.openSystemAlbum(
										MyInformationActivity.this, 
										REQUEST_CODE_ALBUM);
								break;
							default:
								break;
							}
						}
			});
		}
		
		if(!mPickImageSourceDialog.isShowing()){
			mPickImageSourceDialog.show();
		}
	}
	
	/**
	 * 隐藏图片源选择对话框
	 */
	private void dismissPickImgSrcDialog(){
		// The field is cleared only when the dialog was showing; a dialog that was created but is
		// hidden is kept for reuse.
		if((mPickImageSourceDialog != null) && (mPickImageSourceDialog.isShowing())){
			mPickImageSourceDialog.dismiss();
			mPickImageSourceDialog = null;
		}
	}

	@Override
	protected boolean shouldMonitorNetworkState() {
		return false;
	}

	@Override
	protected boolean sholudMonitorSoftkeyboard() {
		return false;
	}

	@Override
	protected boolean shouldRegisterEventBus() {
		return true;
	}
	
	/**
	 * Set in bindView and used by initView and updateView.
	 */
	private ListView mMenuListView;					// 菜单列表
	private TextView mTitleTxt;						// 标题文字
	private ImageButton mBackBtn;					// 后退按钮
}
