/*
 * Shows rental listings as portrait markers on a Baidu map and lets the user search by place.
 * Typing in the input box queues a background job for place suggestions and runs a one-result POI
 * search that recenters the map and drops a location pin. Pressing Done or the query button
 * geocodes the text in the current city and queues a listing query at the returned point. Each
 * finished map change queues a query at the new center with an empty keyword, and one runs at the
 * city center on start. Results arrive as events, and each result's marker, descriptor and data
 * are kept together in a synchronized list that marker clicks read to open the matching post.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.City;
import cn.renrevan.hezuapp.events.GetTextListEvent;
import cn.renrevan.hezuapp.events.RentMapQueryEvent;
import cn.renrevan.hezuapp.jobs.GetTextListJob;
import cn.renrevan.hezuapp.jobs.RentMapQueryJob;
import cn.renrevan.hezuapp.ui.adapter.QueryPostAutoCompleteListAdapter;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RentMapActivity extends HezuBaseActivity {

    @Override
    protected void bindView() {
        mTitleTxt = (TextView) findViewById(R.id.topbar_title_txt);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);

        mLocalInputTxt = (AutoCompleteTextView) findViewById(R.id.auto_complete_loc_txt);
        mQueryBtn = (Button) findViewById(R.id.query_btn);
        mBdMapView = (MapView) findViewById(R.id.bdmapView);
    }

    @Override
    protected void initView() {
        mTitleTxt.setText(R.string.rent_map);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLocalInputTxt.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_gray));
        mLocalInputTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text starts nothing, so clearing the box leaves the
                // last suggestions and map position in place. Each non-blank edit starts two
                // requests: a suggestion job whose reply comes back as a GetTextListEvent, and a
                // POI search handled by the listener set in initBdMap. The job gets the trimmed
                // text, while the POI search gets the text untrimmed.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    City locCity = SharedPreferencesUtil.getCurrentCity();
                    // 提示占点
                    HezuApplication.getJobManager().addJobInBackground(new GetTextListJob(null,
                            GetTextListJob.TEXT_TYPE_PLACE,
                            locCity.getName(),
                            s.toString().trim()));
                    searchInCity(s.toString(), locCity.getName());
                }
            }
        });
        mLocalInputTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action starts a query; returning false for any other action leaves
                // it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptQuery();
                    handled = true;
                }
                return handled;
            }
        });
        mQueryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptQuery();
            }
        });

        // initBdMap needs mBdMapView from bindView, and it creates mGeoSearch and mPoiSearch,
        // which the text watcher and attemptQuery call.
        initBdMap();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_rentmap);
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
    protected boolean shouldRegisterEventBus() {
        // The onEvent handlers below receive the job results, so this returns true.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view, both searches and the shared pin descriptor, then the result
        // marker descriptors; the wrapper list itself is not cleared.
        mBdMapView.onDestroy();
        mGeoSearch.destroy();
        mPoiSearch.destroy();
        mLocBmDesc.recycle();
        recycleQueryResultBmDescList();
    }

    /**
     * 开始搜索
     */
    private void attemptQuery() {
        String keyWord = mLocalInputTxt.getText().toString().trim();
        // Empty or blank input only shows a hint. Otherwise the busy indicator stays up through
        // two asynchronous steps: the geocode reply, and, for a found address, the
        // RentMapQueryEvent. Either step dismisses it.
        if (TextUtils.isEmpty(keyWord)) {
            showToast(R.string.please_input_location, Toast.LENGTH_SHORT);
        } else {
            showBusyIndicator(R.string.hezu_loading, null);

            City city = SharedPreferencesUtil.getCurrentCity();
            mGeoSearch.geocode(new GeoCodeOption().city(city.getName()).address(keyWord));
        }
    }

    public void onEventMainThread(GetTextListEvent event) {
        // A failed reply or one with no entries is ignored, leaving the current suggestions as
        // they are.
        if (event.isSuccess() && event.getTextList() != null && !event.getTextList().isEmpty()) {
            // Logs the suggestions held before this reply is merged.
            for (Iterator<Pair<String, String>> iter = mAutoCompletePlaceList.iterator(); iter.hasNext(); ) {
                Pair<String, String> next = iter.next();
                LogUtil.d("hezu", "pair first = " + next.first + " second = " + next.second);
            }
            // addPlaceToList merges the reply into mAutoCompletePlaceList and reports whether
            // anything was new; if every entry was already known, the drop-down is not reopened.
            boolean flag = addPlaceToList(event.getTextList());
            if (flag && !mAutoCompletePlaceList.isEmpty()) {
                // The drop-down first shows only this reply's entries; when it is dismissed, the
                // adapter is swapped for the whole accumulated list.
                autoCompleteListAdapter = new QueryPostAutoCompleteListAdapter(event.getTextList(), this);
                mLocalInputTxt.setAdapter(autoCompleteListAdapter);
                mLocalInputTxt.showDropDown();
                // The dismiss listener is only set above Jelly Bean, so on older levels the
                // adapter keeps just this reply's entries.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    mLocalInputTxt.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // The adapter may still be notifying its observers, so it is swapped after that.
                            mLocalInputTxt.post(new Runnable() {
                                @Override
                                public void run() {
                                    autoCompleteListAdapter = new QueryPostAutoCompleteListAdapter(mAutoCompletePlaceList, RentMapActivity.this);
                                    mLocalInputTxt.setAdapter(autoCompleteListAdapter);
                                }
                            });
                        }
                    });
                }
            }

        }
    }

    /**
     * EventBus runs this off the main thread, which lets loadImageSync block while portraits
     * download; UI feedback is posted to the UI handler. A null list means the query failed and
     * shows a load error. An empty list shows the no-result toast and keeps the previous markers.
     * A non-empty list replaces all markers.
     */
    public void onEventBackgroundThread(RentMapQueryEvent event) {
        if (event.getQueryResultList() != null) {
            if (event.getQueryResultList().isEmpty()) {
                HezuApplication.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissBusyIndicator();
                        showToast(R.string.no_query_result, Toast.LENGTH_SHORT);
                    }
                });
            } else {
                // The markers of the previous result set are removed, their descriptors recycled
                // and the wrappers dropped before new markers are built.
                recycleQueryResultBmDescList();
                for (QueryResultWrapper resultWrapper : queryResultWrapperList) {
                    resultWrapper.marker.remove();
                }
                queryResultWrapperList.clear();
                for (RentMapQueryEvent.QueryResult result : event.getQueryResultList()) {
                    LogUtil.d("hezu", "loadImageSync url = " + result.portraitThumbDownloadUrl);
                    // A portrait that fails to load gives null, and genBitmapDescriptor then draws
                    // the default portrait instead.
                    Bitmap bm = ImageLoader.getInstance().loadImageSync(result.portraitThumbDownloadUrl);
                    BitmapDescriptor bitmapDescriptor = genBitmapDescriptor(bm);
                    OverlayOptions options = new MarkerOptions()
                            .position(new LatLng(result.lat, result.lng))
                            .icon(bitmapDescriptor)
                            .zIndex(0)
                            .draggable(false);
                    // The returned marker is kept so clicks can be matched by identity and the
                    // marker removed when the next result set arrives.
                    Marker marker = (Marker) mBaiduMap.addOverlay(options);

                    // Each wrapper ties one result to its own descriptor and marker, so the three
                    // are recycled or removed together.
                    QueryResultWrapper resultWrapper = new QueryResultWrapper();
                    resultWrapper.result = result;
                    resultWrapper.bitmapDescriptor = bitmapDescriptor;
                    resultWrapper.marker = marker;
                    queryResultWrapperList.add(resultWrapper);
                }

                HezuApplication.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissBusyIndicator();
                    }
                });

            }
        } else {
            HezuApplication.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    dismissBusyIndicator();
                    showToast(R.string.load_fail, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Draws the portrait into an ImageView inside a LinearLayout and turns that view into the
     * marker icon; width and height both use rent_map_portrait_size, so icons are square.
     */
    private BitmapDescriptor genBitmapDescriptor(Bitmap bitmap) {
        LinearLayout ll = new LinearLayout(this);
        ImageView iv = new ImageView(this);

        if (bitmap != null)
            iv.setImageBitmap(bitmap);
        else
            iv.setImageResource(R.drawable.portrait_default);
        iv.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.rent_map_portrait_size),
                (int) getResources().getDimension(R.dimen.rent_map_portrait_size)));
        ll.addView(iv);

        return BitmapDescriptorFactory.fromView(ll);
    }

    /**
     * Recycles every stored descriptor but leaves the list itself intact; clearing it is up to the
     * caller. It walks a copy taken under the list's lock, because the result handler changes the
     * list on a background thread while onDestroy calls this on the main thread.
     */
    private void recycleQueryResultBmDescList() {
        if (queryResultWrapperList != null && !queryResultWrapperList.isEmpty()) {
            for (QueryResultWrapper resultWrapper : new ArrayList<>(queryResultWrapperList)) {
                resultWrapper.bitmapDescriptor.recycle();
            }
        }
    }

    /**
     * Merges by first element only: an incoming pair whose first matches a stored first is skipped
     * even if its second differs, and the list is only added to. Returns true when at least one
     * pair was added. For example, with (A,x) stored, merging (A,y),(B,z) adds only (B,z) and
     * returns true; merging (A,y) alone returns false.
     */
    private boolean addPlaceToList(List<Pair<String, String>> list) {
        boolean result = false;
        if (list != null && !list.isEmpty()) {
            for (Pair<String, String> stringStringPair : list) {
                boolean flag = false;
                for (Pair<String, String> place : mAutoCompletePlaceList) {
                    if (stringStringPair.first.equals(place.first)) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    // 不在列表中
                    mAutoCompletePlaceList.add(stringStringPair);
                    result = true;
                }
            }
        }
        return result;
    }

    private void initBdMap() {
        // Created once and shared by every location pin, then recycled in onDestroy.
        mLocBmDesc = BitmapDescriptorFactory
                .fromResource(R.drawable.bd_loc_ic);

        mBdMapView.showZoomControls(false);
        mBaiduMap = mBdMapView.getMap();

        // The city is captured here, so the listeners below query in the city that was current at
        // setup, while attemptQuery reads the stored city afresh.
        final City city = SharedPreferencesUtil.getCurrentCity();
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLng(new LatLng(city.getLat(), city.getLng()));
        mBaiduMap.setMapStatus(u);

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            /**
             * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
             *
             * @param mapStatus 地图状态改变开始时的地图状态
             */
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            /**
             * 地图状态变化中
             *
             * @param mapStatus 当前地图状态
             */
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            /**
             * 地图状态改变结束
             *
             * @param mapStatus 地图状态改变结束后的地图状态
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                LogUtil.d("hezu", "center lat:" +
                        mBaiduMap.getMapStatus().target.latitude + " lng:" +
                        mBaiduMap.getMapStatus().target.longitude);
                // Each finished map change queues a query at the new center with no keyword; its
                // RentMapQueryEvent replaces the markers.
                getDefaultJobManager().addJobInBackground(new RentMapQueryJob(null, city.getName(), "",
                        mBaiduMap.getMapStatus().target.latitude, mBaiduMap.getMapStatus().target.longitude));
            }
        });

        // Markers are matched by identity against the current result set, so the location pin and
        // markers from earlier result sets match nothing. The set is walked as a copy taken under
        // the list's lock, since the result handler changes it on a background thread. Returning
        // true consumes every marker click.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            /**
             * 地图 Marker 覆盖物点击事件监听函数
             *
             * @param marker 被点击的 marker
             */
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (queryResultWrapperList != null && !queryResultWrapperList.isEmpty()) {
                    for (QueryResultWrapper resultWrapper : new ArrayList<>(queryResultWrapperList)) {
                        if (marker == resultWrapper.marker) {
                            LogUtil.d("hezu", "onMarkerClick result:" + resultWrapper.result);
                            // 进入列表点击事件
                            if (getNetWorkState() == -1) {
                                showToast(R.string.network_error, Toast.LENGTH_SHORT);
                                return true;
                            }

                            Intent intent = new Intent(RentMapActivity.this, PostDetailActivity.class);
                            intent.putExtra("server_article_id", resultWrapper.result.serverArticleId);
                            startActivity(intent);
                            // Markers are distinct objects, so the first identity match ends the
                            // walk.
                            break;
                        }
                    }
                }
                return true;
            }
        });

        mGeoSearch = GeoCoder.newInstance();
        mGeoSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // A null result or any error code ends the query here with the no-result toast,
                // closing the indicator that attemptQuery opened.
                if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    // geo检索失败
                    dismissBusyIndicator();
                    showToast(R.string.no_query_result, Toast.LENGTH_SHORT);
                } else {
                    // geo检索成功，按坐标查询房源
                    String keyWord = mLocalInputTxt.getText().toString().trim();
                    getDefaultJobManager().addJobInBackground(new RentMapQueryJob(null, city.getName(), keyWord,
                            geoCodeResult.getLocation().latitude, geoCodeResult.getLocation().longitude));
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            }
        });

        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A null or not-found result changes nothing, and error codes other than NO_ERROR
                // and RESULT_NOT_FOUND also fall through with no effect.
                if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                    // poi检索失败

                } else if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    // poi检索成功
                    mBaiduMap.clear();

                    // searchInCity requests a page capacity of one, so the first hit is the only
                    // one asked for.
                    PoiInfo info = poiResult.getAllPoi().get(0);
                    LogUtil.d("hezu", "mPoiSearch info = " + info.address);
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(info.location);
                    mBaiduMap.setMapStatus(u);
                    addLocPointToBdMap(info.location);
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }
        });

        // The first query uses the stored city center and no keyword, so markers appear before any
        // search or pan.
        getDefaultJobManager().addJobInBackground(new RentMapQueryJob(null, city.getName(), "",
                city.getLat().doubleValue(), city.getLng().doubleValue()));
    }

    /**
     * Asks for only the first page with one result, which onGetPoiResult uses to move the map.
     */
    private void searchInCity(String key, String cityName) {
        // do poi search
        mPoiSearch.searchInCity((new PoiCitySearchOption())
                .city(cityName)
                .keyword(key)
                .pageNum(0)
                .pageCapacity(1));
    }

    private void addLocPointToBdMap(LatLng loc) {
        OverlayOptions options = new MarkerOptions()
                .position(loc)
                .icon(mLocBmDesc)
                .zIndex(0)
                .draggable(false);
        mBaiduMap.addOverlay(options);
    }

    private QueryPostAutoCompleteListAdapter autoCompleteListAdapter;
    /**
     * Accumulated suggestions, deduplicated by first element and only added to; the field is
     * final, so the runnable posted from the dismiss listener always reads this same list.
     */
    private final List<Pair<String, String>> mAutoCompletePlaceList = new ArrayList<>();

    private TextView mTitleTxt;
    private ImageButton mBackBtn;

    private AutoCompleteTextView mLocalInputTxt;
    private Button mQueryBtn;
    private MapView mBdMapView;
    private BaiduMap mBaiduMap;
    private BitmapDescriptor mLocBmDesc;
    private GeoCoder mGeoSearch = null;
    private PoiSearch mPoiSearch = null;

    /**
     * Binds a query result to the descriptor and marker built for it.
     */
    private class QueryResultWrapper {
        private RentMapQueryEvent.QueryResult result;
        private BitmapDescriptor bitmapDescriptor;
        private Marker marker;
    }

    /**
     * Synchronized because the result handler rebuilds it on a background thread while marker
     * clicks and onDestroy read it on the main thread.
     */
    private List<QueryResultWrapper> queryResultWrapperList = Collections.synchronizedList(new ArrayList<QueryResultWrapper>());

}
