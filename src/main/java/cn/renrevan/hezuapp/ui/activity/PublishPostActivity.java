/*
 * Lets the user compose a rental post: a work place chosen by typing (with suggestions and a
 * one-result place search) or by dragging a map marker, a start and end date, a detail text and up
 * to three uploaded pictures. Map callbacks keep mLocationLatLng in step with the marker, and the
 * place box text plus those coordinates go into the post. A background job uploads each picture,
 * and its completion event fills the lowest empty slot of mImagesList. Publishing first passes
 * integrity, then asks for one device location before queueing the publish job, whose event opens
 * the share screen and closes this one.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.database.City;
import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.database.PostImage;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.PublishPostEvent;
import cn.renrevan.hezuapp.events.UpdatePictureToServerEvent;
import cn.renrevan.hezuapp.jobs.PublishPostJob;
import cn.renrevan.hezuapp.jobs.UpdatePictureToServerJob;
import cn.renrevan.hezuapp.location.HezuLocationHelper;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.ui.adapter.PublishPostImagesAdapter;
import cn.renrevan.hezuapp.ui.widget.CustomDatePickerDialog;
import cn.renrevan.hezuapp.ui.widget.PickImageSourceDialog;
import cn.renrevan.hezuapp.utilities.DateUtil;
import cn.renrevan.hezuapp.utilities.HardwareUtil;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.hezuapp.utilities.StringUtil;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

public class PublishPostActivity extends HezuBaseActivity {

    /**
     * Request codes given to the album and camera pickers in showPickImgSrcDialog and matched in
     * onActivityResult to choose how the picked picture is read.
     */
    private static final int REQUEST_CODE_ALBUM = 129;
    private static final int REQUEST_CODE_CAMERA = 130;

    private BaiduMap mBaiduMap;//地图对象
    private MapView mBdMapView;//地图控件对象

    private GeoCoder mGeoSearch = null;         // 地址搜索对象
    private PoiSearch mPoiSearch = null;        // Poi搜索对象
    private SuggestionSearch mSuggestionSearch = null;  //联想词搜索对象

    private AutoCompleteTextView mLocationTxt;
    private TextView mFromDateTxt, mToDateTxt;
    private EditText mDetailTxt;
    private TextView mDetailRemainLengthTxt;
    private GridView mImagesGridView;
    private PublishPostImagesAdapter mImagesAdapter;
    private Button mPublishBtn;
    private TextView mTitle;
    private ImageButton mBackBtn;

    private PickImageSourceDialog mPickImageSourceDialog;
    private CustomDatePickerDialog mDatePickerDialog;

    private BitmapDescriptor mLocBmDesc;//地图上显示的MARKER图标
    private Marker mLocMarker;

    /**
     * A fresh random id is made for every upload and every publish request and handed to that
     * request's job.
     */
    private String mUpdateImageReqUUID;
    private String mPublishPostReqUUID;
    /**
     * Three fixed slots for post pictures, where null marks an empty slot. The upload event fills
     * slots and the delete icon empties them, so the list keeps its size and may have gaps, for
     * example [a, null, b] after the middle picture is deleted.
     */
    private List<PostImage> mImagesList;
    /**
     * Start and end of the rental period. initPickerDate sets them to now and one month ahead, and
     * afterwards only the date picker changes them; picking a start may push the end forward so it
     * stays at least a day after the start.
     */
    private Date mFromDate, mToDate;

    /**
     * Dropdown entries for the place box; each suggestion result replaces all of them.
     */
    private ArrayAdapter<String> mSugAdapter = null;

    /** True while reverse geocoding writes a dragged marker's address into the place box. */
    private boolean mSettingGeocodedAddress = false;

    /**
     * Coordinates of the chosen work place, latitude first and longitude second, written only
     * through updateLocation: first the current city's centre, then each POI search hit or marker
     * drag end. Typing does not change them until a search hit arrives, so the text and the
     * coordinates can differ for a while.
     */
    private Pair<Double, Double> mLocationLatLng = new Pair<>(0.0, 0.0);

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_publishpost);
    }

    @Override
    protected boolean shouldMonitorNetworkState() {
        return false;
    }

    /**
     * Needed so the two onEventMainThread handlers receive the upload and publish results posted
     * by the jobs.
     */
    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    protected boolean sholudMonitorSoftkeyboard() {
        return false;
    }

    /**
     * Looks up the views that initView and the listeners below use.
     */
    @Override
    protected void bindView() {
        mBdMapView = (MapView) findViewById(R.id.bdmapView);
        mTitle = (TextView) findViewById(R.id.topbar_title_txt);
        mLocationTxt = (AutoCompleteTextView) findViewById(R.id.auto_complete_loc_txt);
        mFromDateTxt = (TextView) findViewById(R.id.from_date_txt);
        mToDateTxt = (TextView) findViewById(R.id.to_date_txt);
        mDetailTxt = (EditText) findViewById(R.id.detail_txt);
        mDetailRemainLengthTxt = (TextView) findViewById(R.id.detail_remain_length_txt);
        mImagesGridView = (GridView) findViewById(R.id.images_grid);
        mPublishBtn = (Button) findViewById(R.id.publish_btn);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
    }

    /**
     * initBdMap runs before the place box listener is added, because that listener uses
     * mSuggestionSearch and, through searchInCity, mPoiSearch, both created there. The current
     * city read here is captured by the listeners and names the city for searches and for the
     * post.
     */
    @Override
    protected void initView() {
        mTitle.setText(R.string.publish_post);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishPostActivity.this.finish();
            }
        });
        initBdMap();
        final City city = SharedPreferencesUtil.getCurrentCity();
        // Uses the platform's one-line dropdown layout; its entries come from
        // onGetSuggestionResult.
        mSugAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
        mLocationTxt.setAdapter(mSugAdapter);
        mLocationTxt.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_gray));
        mLocationTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every non-empty edit fires a suggestion request for the dropdown, and a typed
                // one also starts a one-result POI search. That search recentres the map and
                // replaces the stored coordinates. The address that reverse geocoding writes for a
                // dragged marker starts no POI search, so the dragged point is kept.
                if (!TextUtils.isEmpty(s.toString())) {
                    mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                            .keyword(s.toString())
                            .city(city.getName()));

                    if (!mSettingGeocodedAddress) {
                        searchInCity(s.toString(), city.getName());
                    }
                }

            }
        });

        // Sets both dates before their click listeners can run, because showDatePickerDialog needs
        // a non-null mFromDate and mToDate.
        initPickerDate();
        mFromDateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(true, mFromDate);
            }
        });
        mToDateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showDatePickerDialog(false, mToDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mPublishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // integrity shows its own toast when it fails, so nothing more happens here. When
                // getNetWorkState returns -1, the network error toast is shown and no request is
                // sent.
                if (integrity()) {
                    if (getNetWorkState() == -1) {
                        showToast(R.string.network_error, Toast.LENGTH_SHORT);
                    } else {
                        // The busy indicator stays up until onEventMainThread(PublishPostEvent)
                        // dismisses it.
                        showBusyIndicator(R.string.publish_post_loading, null);
                        long userId = SharedPreferencesUtil.getLastLoginUserId();
                        final User user = UserDBUtil.queryUserById(userId);
                        mPublishPostReqUUID = UUID.randomUUID().toString();
                        // Collects the server ids of the filled slots in slot order and skips
                        // empty ones; slots [a, null, b] give [a.id, b.id].
                        final List<Long> imagesServerIds = new ArrayList<Long>();
                        if (mImagesList != null && !mImagesList.isEmpty()) {
                            for (PostImage image : mImagesList) {
                                if (image != null) {
                                    imagesServerIds.add(image.getId());
                                }
                            }
                        }
                        // The work place comes from the place box text and its coordinates from
                        // mLocationLatLng, so a typed place whose search has not returned yet goes
                        // out with the previous coordinates.
                        final Post postToPublish = new Post();
                        postToPublish.setCity(city.getName());
                        postToPublish.setWork_place(mLocationTxt.getText().toString().trim());
                        postToPublish.setWork_place_lat(mLocationLatLng.first);
                        postToPublish.setWork_place_lng(mLocationLatLng.second);
                        postToPublish.setDetail(mDetailTxt.getText().toString());
                        postToPublish.setRent_start_date(mFromDate);
                        postToPublish.setRent_end_date(mToDate);

                        // The post place is the device's location at publish time, not the work
                        // place. The listener fills it in, queues PublishPostJob and then removes
                        // itself, so the job is queued from the location callback rather than from
                        // this click handler.
                        HezuLocationHelper.addBDLocationListener("publish_post", new HezuLocationHelper.HezuLocationListener() {
                            @Override
                            public void onReceiveLocation(BDLocation bdLocation) {
                                if (HezuLocationHelper.isLocationSuccess(bdLocation)
                                        && !TextUtils.isEmpty(bdLocation.getCity())) {
                                    String cityName = bdLocation.getCity();
                                    String suffix = PublishPostActivity.this.getResources().getString(R.string.city_suffix);
                                    // For a city name ending in the suffix, everything from the
                                    // suffix's first occurrence on is dropped, and the district is
                                    // then appended with no separator.
                                    if (cityName.endsWith(suffix)) {
                                        cityName = cityName.substring(0, cityName.indexOf(suffix));
                                    }
                                    postToPublish.setPost_place(cityName + bdLocation.getDistrict());

                                    postToPublish.setPost_place_lat(bdLocation.getLatitude());
                                    postToPublish.setPost_place_lng(bdLocation.getLongitude());
                                } else {
                                    City city = SharedPreferencesUtil.getCurrentCity();
                                    postToPublish.setPost_place(city.getName());
                                    postToPublish.setPost_place_lat(city.getLat());
                                    postToPublish.setPost_place_lng(city.getLng());
                                }
                                getDefaultJobManager().addJobInBackground(
                                        new PublishPostJob(user.getToken(), mPublishPostReqUUID, postToPublish, imagesServerIds));
                                HezuLocationHelper.removeBDLocationListener("publish_post");
                            }
                        });
                        // The location request starts only after the listener is registered, so
                        // its first result reaches the listener.
                        HezuLocationHelper.requestLocation();
                    }
                }
            }
        });

        initDetailTxt();
        initImagesGrid();//初始化上传图片GRID
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picker results start an upload, so a cancelled picker does nothing. Each
        // upload shows the busy indicator and stores a new request id before the job is queued.
        if (resultCode == RESULT_OK) {
            Uri tgtUri = SharedPreferencesUtil.getCaptureCacheUri();
            long id = SharedPreferencesUtil.getLastLoginUserId();
            User user = UserDBUtil.queryUserById(id);
            switch (requestCode) {
                // The album returns the picked picture's URI in data, so a null intent starts no
                // upload.
                case REQUEST_CODE_ALBUM:
                    if (data != null) {
                        showBusyIndicator(R.string.uploading, null);
                        mUpdateImageReqUUID = UUID.randomUUID().toString();
                        getDefaultJobManager().addJobInBackground(
                                new UpdatePictureToServerJob(data.getData(), user.getToken(), mUpdateImageReqUUID,
                                        UpdatePictureToServerJob.JOB_TYPE_POST_IMG_ALBUM));
                    }
                    break;
                // showPickImgSrcDialog gave the camera the capture cache URI as its output, so the
                // job reads the photo from that URI and not from data.
                case REQUEST_CODE_CAMERA:
                    showBusyIndicator(R.string.uploading, null);
                    mUpdateImageReqUUID = UUID.randomUUID().toString();
                    getDefaultJobManager().addJobInBackground(
                            new UpdatePictureToServerJob(tgtUri, user.getToken(), mUpdateImageReqUUID,
                                    UpdatePictureToServerJob.JOB_TYPE_POST_IMG_CAMERA));
                    break;
            }
        }
    }

    /**
     * 完整性检查
     */
    private boolean integrity() {
        // The checks run in this order and only the first failure is reported: empty place, blank
        // detail, detail shorter than the configured minimum, no uploaded picture. The length
        // check counts the untrimmed text, so leading and trailing spaces count toward the
        // minimum.
        if (TextUtils.isEmpty(mLocationTxt.getText().toString().trim())) {
            showToast(R.string.location_empty_hint, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(mDetailTxt.getText().toString().trim())) {
            showToast(R.string.detail_empty_hint, Toast.LENGTH_SHORT);
        } else if (mDetailTxt.getText().length() < getResources().getInteger(R.integer.min_detail_length)) {
            showToast(R.string.detail_too_short_hint, Toast.LENGTH_SHORT);
        } else {
            // One non-null slot is enough; all three null means no picture has been uploaded.
            boolean empty = true;
            for (PostImage item : mImagesList) {
                if (item != null) {
                    empty = false;
                    break;
                }
            }
            if (empty) {
                showToast(R.string.upload_image_tip, Toast.LENGTH_SHORT);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the main thread for each finished upload. A successful picture goes into the lowest
     * empty slot, so with slots [a, null, null] it lands at index 1. When no slot is empty, the
     * picture is not stored.
     */
    public void onEventMainThread(UpdatePictureToServerEvent event) {
        dismissBusyIndicator();
        if (event.isSuccess()) {
            PostImage image = event.getImage();
            for (int i = 0; i < mImagesList.size(); i++) {
                if (mImagesList.get(i) == null) {
                    mImagesList.set(i, image);
                    break;
                }
            }
            mImagesAdapter.notifyDataSetChanged();
        } else {
            showToast(R.string.upload_fail, Toast.LENGTH_SHORT);
        }
    }

    /**
     * On success, opens the share screen with the cached thumbnail path of the lowest filled slot,
     * the user's name, the new post's server id and the place text, then finishes this screen. For
     * slots [null, b, c] the loop picks b.
     */
    public void onEventMainThread(PublishPostEvent event) {
        dismissBusyIndicator();
        if (event.isSuccess()) {
            Intent intent = new Intent(this, SharePublishActivity.class);
            // 取第一张已上传的图片（槽位可能因删除而为空）
            PostImage firstImage = null;
            for (PostImage image : mImagesList) {
                if (image != null) {
                    firstImage = image;
                    break;
                }
            }
            String imageDownloadUrl = firstImage.getThumb_download_url();
            String imagePath = StringUtil.getCachedImagePath(imageDownloadUrl);

            long id = SharedPreferencesUtil.getLastLoginUserId();
            User user = UserDBUtil.queryUserById(id);
            intent.putExtra("k_img_path", imagePath);
            intent.putExtra("k_name", user.getName());
            intent.putExtra("k_server_id", event.getPostServerId());
            intent.putExtra("k_work_place", mLocationTxt.getText().toString().trim());

            startActivity(intent);
            finish();
        } else {
            showToast(R.string.publish_post_fail, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Starting with three empty slots is what fixes the grid at three pictures. Clicking an empty
     * slot opens the picture source dialog when the network is available, and clicking a filled
     * slot does nothing. The delete icon empties its slot in place, so the other pictures keep
     * their positions.
     */
    private void initImagesGrid() {
        mImagesList = new ArrayList<>();
        mImagesList.add(null);
        mImagesList.add(null);
        mImagesList.add(null);
        mImagesAdapter = new PublishPostImagesAdapter(this, mImagesList);
        mImagesGridView.setAdapter(mImagesAdapter);
        // Item sizing waits for the first layout pass, because the grid has no width before
        // layout.
        mImagesGridView.getViewTreeObserver().addOnGlobalLayoutListener(mGridViewOnGlobalLayoutListener);
        mImagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PostImage image = mImagesList.get(position);
                if (image == null) {
                    if (getNetWorkState() == -1) {
                        showToast(R.string.network_error, Toast.LENGTH_SHORT);
                    } else {
                        showPickImgSrcDialog();
                    }
                }
            }
        });
        mImagesAdapter.setDeleteIconOnClickListener(new PublishPostImagesAdapter.DeleteIconOnClickListener() {
            @Override
            public void onClick(int position) {
                mImagesList.set(position, null);
                mImagesAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Splits the grid width into three equal columns and subtracts the spacing from each, so a 900
     * px grid with 10 px spacing gives square 290 px items. setNumColumns makes getNumColumns
     * non-zero, which is how the layout listener knows sizing is done.
     */
    private void setupGridItemSize(int imageThumbSpacing) {

        int columnWidth = mImagesGridView.getWidth() / 3 - imageThumbSpacing;
        mImagesAdapter.setNumColumns(3);
        mImagesAdapter.setItemSize(new Point(columnWidth, columnWidth));
        LogUtil.d("zzf", "setupGridItemSize columnWidth = " + columnWidth);
    }

    /**
     * Listener to tell the grid images the number of columns in the grid once its size is known,
     * so the height of the images can be set accordingly via
     * {@link PublishPostImagesAdapter#setItemSize(Point) }.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGridViewOnGlobalLayoutListener
            = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            LogUtil.d("zzf", "onGlobalLayout mImagesGridView.getWidth() = " + mImagesGridView.getWidth());
            // getNumColumns is 0 until setupGridItemSize runs, so sizing happens once and the
            // listener then removes itself. The removal method was renamed at API 16, hence the
            // version check.
            if (mImagesAdapter.getNumColumns() == 0) {
                final int imageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
                setupGridItemSize(imageThumbSpacing);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mImagesGridView.getViewTreeObserver().removeOnGlobalLayoutListener(
                            mGridViewOnGlobalLayoutListener);
                } else {
                    mImagesGridView.getViewTreeObserver().removeGlobalOnLayoutListener(
                            mGridViewOnGlobalLayoutListener);
                }
            }
        }
    };

    /**
     * Shows how many characters of the configured maximum remain, starting at the full maximum.
     * Past the maximum it shows 0 rather than a negative count: with a maximum of 500 and 520
     * characters typed, 500 - 520 is below 0, so 0 is shown. It only displays the count and does
     * not cut the text.
     */
    private void initDetailTxt() {
        final int maxLength = getResources().getInteger(R.integer.max_detail_length);
        mDetailRemainLengthTxt.setText("" + maxLength);
        mDetailTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int remainLength = maxLength - s.length() < 0 ? 0 : maxLength - s.length();
                mDetailRemainLengthTxt.setText("" + remainLength);
            }
        });
    }

    /**
     * 初始化日期输入框
     */
    private void initPickerDate() {
        // The start is now and the end one calendar month later. Calendar.add clamps the day, so
        // from the 31st of a month followed by a 30-day month the end falls on the 30th.
        Date date = new Date();
        mFromDate = date;
        Calendar c = Calendar.getInstance();
        //设置为一个月后
        c.setTime(date);
        c.add(Calendar.MONTH, 1);
        date = c.getTime();
        mToDate = date;
        try {
            mFromDateTxt.setText(DateUtil.date2String(mFromDate, "yyyy-MM-dd"));
            mToDateTxt.setText(DateUtil.date2String(mToDate, "yyyy-MM-dd"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Centres the map on the saved current city and seeds mLocationLatLng with that centre, so a
     * post has coordinates even if the user never searches or drags. Only a search hit or a drag
     * end draws a marker.
     */
    private void initBdMap() {
        City city = SharedPreferencesUtil.getCurrentCity();
        LogUtil.d("zzf", "initBdMap lat = " + city.getLat() + " lng = " + city.getLng());
        mLocBmDesc = BitmapDescriptorFactory.fromResource(R.drawable.bd_loc_ic);
        mBdMapView.showZoomControls(false);
        mBaiduMap = mBdMapView.getMap();
        //将地图定位到城市中心点
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(city.getLat(),
                city.getLng()));
        mBaiduMap.setMapStatus(mapStatusUpdate);

        updateLocation(new LatLng(city.getLat(),city.getLng()));

        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A missing result or not-found returns quietly, and any other error code also
                // fails the next check and changes nothing.
                if (poiResult == null
                        || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                    return;
                }
                if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    // Clearing removes the previous marker, so only one is shown. The search asks
                    // for a single result, so index 0 is the hit: the map recentres on it, a
                    // draggable marker is added there and its point becomes the work place
                    // coordinates.
                    mBaiduMap.clear();

                    PoiInfo info = poiResult.getAllPoi().get(0);
                    LogUtil.d("zzf", "mPoiSearch info = " + info.address);
                    //将地图定位到搜索结果
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(info.location);
                    mBaiduMap.setMapStatus(mapStatusUpdate);
                    addLocPointToBdMap(info.location);
                    updateLocation(info.location);
                }

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

        });

        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            public void onGetSuggestionResult(SuggestionResult res) {
                // Each result replaces the whole dropdown list, and entries without a key are
                // skipped.
                if (res == null || res.getAllSuggestions() == null) {
                    return;
                }
                mSugAdapter.clear();
                for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
                    if (info.key != null)
                        mSugAdapter.add(info.key);
                }
                mSugAdapter.notifyDataSetChanged();
            }
        });

        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            public void onMarkerDrag(Marker marker) {
            }

            // After a drag, the old overlay is cleared, a new draggable marker is drawn at the
            // drop point, the map recentres there and the coordinates update at once. The address
            // arrives later by reverse geocoding, and only then does the place box text change.
            public void onMarkerDragEnd(Marker marker) {
                mBaiduMap.clear();

                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(marker.getPosition());
                mBaiduMap.setMapStatus(mapStatusUpdate);
                addLocPointToBdMap(marker.getPosition());
                mGeoSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(marker.getPosition()));
                updateLocation(marker.getPosition());
            }

            public void onMarkerDragStart(Marker marker) {
            }
        });

        // Creating the coder after the drag listener is registered works because the listener only
        // uses it once a drag ends.
        mGeoSearch = GeoCoder.newInstance();
        mGeoSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
                // setText calls afterTextChanged synchronously, so raising the flag around it
                // stops the place box listener from starting a POI search that would move the
                // marker away from the dragged point. A suggestion request is still sent.
                mSettingGeocodedAddress = true;
                mLocationTxt.setText(result.getAddress());
                mSettingGeocodedAddress = false;
            }
        });
    }

    /**
     * Asks for the first page with one entry, which onGetPoiResult takes as the chosen place.
     */
    private void searchInCity(String keyword, String city) {
        mPoiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(keyword).pageNum(0).pageCapacity(1));
    }

    /**
     * Markers are draggable, which is what lets the drag listener in initBdMap fire; the newest
     * marker is kept in mLocMarker.
     */
    private void addLocPointToBdMap(LatLng locPoint) {
        OverlayOptions ooA = new MarkerOptions().position(locPoint).icon(mLocBmDesc).zIndex(0).draggable(true);
        mLocMarker = (Marker) (mBaiduMap.addOverlay(ooA));
    }


    /**
     * Releases the map view, the three search objects and the marker icon, and closes the picture
     * source dialog if it is showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBdMapView.onDestroy();
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        mLocBmDesc.recycle();
        mGeoSearch.destroy();
        dismissPickImgSrcDialog();
    }

    /**
     * The map view gets the same lifecycle calls as this activity, as the map SDK expects.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mBdMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBdMapView.onPause();
        // Closing the date dialog here also drops it, so the next click builds a new one.
        dismissDatePickerDialog();
    }

    /**
     * Replaces the pair instead of changing it, with latitude first and longitude second, the
     * order the publish handler reads.
     */
    private void updateLocation(LatLng loc) {
        mLocationLatLng = new Pair<>(loc.latitude, loc.longitude);
    }

    /**
     * Opens a picker on initDate. A start date may be no earlier than now, and an end date no
     * earlier than one day after the current start: a start on day D allows an end from day D+1,
     * and DAY_OF_YEAR rolls over into the next year when needed. Each call builds a new dialog.
     */
    private void showDatePickerDialog(final boolean setFromDate, Date initDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(initDate);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        Date maxDate = null;
        Date minDate = null;
        if (setFromDate) {
            minDate = new Date();
        } else {
            c = Calendar.getInstance();
            c.setTime(mFromDate);
            c.add(Calendar.DAY_OF_YEAR, 1);
            minDate = c.getTime();
        }

        long max = -1;
        long min = -1;
        if (maxDate != null) {
            max = maxDate.getTime();
        }
        if (minDate != null) {
            min = minDate.getTime();
        }
        mDatePickerDialog = CustomDatePickerDialog.create(this, year, month, day,
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                        // The picked day at local midnight.
                        Date date = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
                        try {
                            if (setFromDate) {
                                mFromDate = new Date(date.getTime());
                                mFromDateTxt.setText(
                                        DateUtil.date2String(mFromDate, "yyyy-MM-dd"));
                                // Keeps the end at least a day after the start. If the new start
                                // is day D and the end is on or before D+1, the end becomes
                                // exactly D+1. The existing end Date is changed in place.
                                if ((mToDate.getTime() - mFromDate.getTime()) <= DateUtils.DAY_IN_MILLIS) {
                                    mToDate.setTime(mFromDate.getTime() + DateUtils.DAY_IN_MILLIS);
                                    mToDateTxt.setText(
                                            DateUtil.date2String(mToDate, "yyyy-MM-dd"));
                                }
                            } else {
                                mToDate = new Date(date.getTime());
                                mToDateTxt.setText(
                                        DateUtil.date2String(mToDate, "yyyy-MM-dd"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                max, min);
        if (!mDatePickerDialog.isShowing()) {
            mDatePickerDialog.show();
        }
    }

    /**
     * Clearing the field means the next click builds a new dialog.
     */
    private void dismissDatePickerDialog() {
        if (mDatePickerDialog != null && mDatePickerDialog.isShowing()) {
            mDatePickerDialog.dismiss();
            mDatePickerDialog = null;
        }
    }

    /**
     * The dialog is built once and kept until it is dismissed, because dismissing clears the
     * field. Position 0 opens the camera with the capture cache URI as its output and position 1
     * opens the album; both return to onActivityResult with their request code.
     */
    private void showPickImgSrcDialog() {
        if (mPickImageSourceDialog == null) {
            mPickImageSourceDialog = PickImageSourceDialog.create(this,
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            dismissPickImgSrcDialog();
                            switch (position) {
                                case 0://call Camera
                                    HardwareUtil.openSystemCamera(PublishPostActivity.this,
                                            SharedPreferencesUtil.getCaptureCacheUri(), REQUEST_CODE_CAMERA);
                                    break;
                                case 1://call System Album
                                    HardwareUtil.openSystemAlbum(PublishPostActivity.this, REQUEST_CODE_ALBUM);
                                    break;
                            }
                        }
                    });
        }
        if (!mPickImageSourceDialog.isShowing()) {
            mPickImageSourceDialog.show();
        }
    }

    private void dismissPickImgSrcDialog() {
        if (mPickImageSourceDialog != null && mPickImageSourceDialog.isShowing()) {
            mPickImageSourceDialog.dismiss();
            mPickImageSourceDialog = null;
        }
    }
}
