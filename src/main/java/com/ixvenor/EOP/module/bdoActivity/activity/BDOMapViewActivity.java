/*
 * Map screen for choosing an address and its coordinates. At start a Baidu location client takes
 * the device position, centers the map on it and fills tvAddress and curLatLng as the default
 * choice, then stops. Tapping the map, a map POI or a keyword-suggestion marker places a marker
 * and calls setTvAddress, which records the point and reverse-geocodes it into the label. Pressing
 * Enter in the search box requests keyword suggestions, which are drawn as a PoiOverlay. Confirm
 * returns "address" and "curLatLng" with RESULT_OK, but only while the label holds text.
 */
package com.ixvenor.EOP.module.bdoActivity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.jiuzhou.EOP.R;
import com.ixvenor.EOP.base.BaseActivity;
import com.briroza.platform.framework.utils.ActivityUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.ixvenor.EOP.application.EOPApplication;
import com.ixvenor.EOP.module.workbench.overlayutil.PoiOverlay;

public class BDOMapViewActivity extends BaseActivity implements OnGetSuggestionResultListener {

	 MapView mMapView = null;
     BaiduMap mBaiduMap;

	private EditText searchText;
	private ImageView searchClear;
	LocationClient mLocClient;
	private TextView tvAddress;
	private TextView tvTopRight;
	private SuggestionSearch mSuggestionSearch;
	private InputMethodManager inputmanger;
	/**
	 * The currently chosen point, set either by the first location fix or by setTvAddress, and
	 * returned on confirm.
	 */
	private LatLng curLatLng;
	private String city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bdo_mapview);
		initView();
		// initMapAndLocation needs mMapView found by initView, and the search key handler set up
		// next uses mSuggestionSearch created here.
		initMapAndLocation();
		setListener();
	}

	private void initView() {
		((TextView)findViewById(R.id.common_top_title)).setText(R.string.my_activities_address_1);
		ImageView back = (ImageView)findViewById(R.id.common_top_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		searchText = (EditText)findViewById(R.id.search_key);
		searchClear = (ImageView)findViewById(R.id.search_clear);
		mMapView = (MapView) findViewById(R.id.mapView);
		tvAddress = (TextView) findViewById(R.id.tv_bdo_address);
		tvTopRight = (TextView) findViewById(R.id.tv_common_top_right);
		tvTopRight.setText(R.string.confirm);
	}

	private void setListener() {
		// Used to hide the soft keyboard after a search or a clear.
		inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		searchClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchText.setText("");
				searchClear.setVisibility(View.INVISIBLE);
				inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			}
		});
		searchText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only to ACTION_DOWN stops one Enter press from searching twice, on key
				// down and again on key up.
				if ((keyCode == KeyEvent.KEYCODE_ENTER && (event.getAction() == KeyEvent.ACTION_DOWN))) {
					String content = searchText.getText().toString();
					// When isValidChar returns true the input is rejected with the search-error
					// toast and no request is made.
					if (ActivityUtils.isValidChar(content)){
						ToastUtils.showToast(context,getString(R.string.my_activity_address_search_error));
						return false;
					}
					if (!TextUtils.isEmpty(content)) {
						searchClear.setVisibility(View.VISIBLE);
						// Suggestions arrive asynchronously in onGetSuggestionResult.
						mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).city("").keyword(content));
					}else {
						searchClear.setVisibility(View.INVISIBLE);
					}
					inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				}
				// Returning false lets the EditText still handle the key event itself.
				return false;
			}
		});
		tvTopRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// setTvAddress empties this label until its geocode reply arrives, so a new pick
				// cannot be confirmed before its address is known.
				if (!TextUtils.isEmpty(tvAddress.getText().toString())) {
					Intent intent = new Intent();
					intent.putExtra("address", tvAddress.getText().toString());
					intent.putExtra("curLatLng", curLatLng);
					setResult(Activity.RESULT_OK, intent);
					EOPApplication.popActivity(BDOMapViewActivity.this);
				}else {
					ToastUtils.showToast(context,getString(R.string.my_activity_address_select));
				}
			}
		});
	}

	public void initMapAndLocation() {
		// 初始化搜索模块，注册事件监听
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);

		mBaiduMap = mMapView.getMap();
		// mapClickListener is a field initializer, so it already exists when onCreate reaches this
		// line.
		mBaiduMap.setOnMapClickListener(mapClickListener);
		mMapView.showZoomControls(false);
		// Turns on the my-location layer that onReceiveLocation feeds with setMyLocationData.
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(context);
		// myListener is also initialized with the instance, before onCreate runs.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Requests a fix every 3000 ms; the listener stops the client after the first reply,
		// whether usable or not.
		option.setScanSpan(3000);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	// 定义地图点击事件处理
	BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng point) {
			// Clearing first removes the previous marker and any suggestion overlay, so only the
			// new pick is marked.
			mBaiduMap.clear();
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromAssetWithDpi("Icon_mark1.png");
			OverlayOptions option = new MarkerOptions()
					.position(point)
					.icon(bitmap);
			 //在地图上添加Marker，并显示
			mBaiduMap.addOverlay(option);
			setTvAddress(point);
		}

		@Override
		public void onMapPoiClick(MapPoi mapPoi) {
			Log.d("onMapPoiClick","onMapPoiClick: "+mapPoi.getName());
			mBaiduMap.clear();
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromAssetWithDpi("Icon_mark1.png");
			OverlayOptions option = new MarkerOptions()
					.position(mapPoi.getPosition())
					.icon(bitmap);
			 //在地图上添加Marker，并显示
			mBaiduMap.addOverlay(option);
			setTvAddress(mapPoi.getPosition());
		}
	};

	BaiduMap.OnMarkerClickListener listener = new BaiduMap.OnMarkerClickListener() {
		/**
		 * 地图 Marker 覆盖物点击事件监听函数
		 * @param marker 被点击的 marker
		 */
		@Override
		public boolean onMarkerClick(Marker marker) {

			return true;
		}
	};

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		if (res == null || res.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			ToastUtils.showToast(context,getString(R.string.my_activity_address_search_error));
			return;
		}
		if (res.error == SearchResult.ERRORNO.NO_ERROR && res.getAllSuggestions() != null) {
			// Drops earlier markers so only this result set is shown.
			mBaiduMap.clear();
			// 创建PoiOverlay
			PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
			// 设置overlay可以处理标注点击事件
            mBaiduMap.setOnMarkerClickListener(overlay);
			// 设置PoiOverlay数据
			overlay.setData(res);
			// 添加PoiOverlay到地图中
			overlay.addToMap();
			// Moves and zooms the map so that every suggestion marker is in view.
			overlay.zoomToSpan();
		}else{
			ToastUtils.showToast(context,getString(R.string.my_activity_address_search_error));
		}

	}
	
	private class MyPoiOverlay extends PoiOverlay {

		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			// index refers to the suggestion list that setData stored in the overlay.
			SuggestionResult.SuggestionInfo poi = getSuggestionResult().getAllSuggestions().get(index);
			setTvAddress(poi.pt);
			return true;
		}
	}

	/**
	 * curLatLng changes at once, and the label is emptied until reverse geocoding answers, so
	 * confirm never pairs the new point with the old label.
	 */
	private void setTvAddress(LatLng position) {
		curLatLng = position;
		tvAddress.setText("");
		// A new GeoCoder is created for every pick, and destroyed once it answers.
		GeoCoder mSearch = GeoCoder.newInstance();
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			//获取地理编码结果
			@Override
			public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

			}

			//根据经纬度，获取对应位置信息
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                BDOMapViewActivity.this.tvAddress.setText(reverseGeoCodeResult.getAddress());
                System.out.println("Address: "+reverseGeoCodeResult.getAddress());
                mSearch.destroy();
			}
		};
		mSearch.setOnGetGeoCodeResultListener(listener);
		// The label is filled later, when onGetReverseGeoCodeResult answers.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(position));
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// mMapView is null once onDestroy has run, so a late callback just stops the client.
			if (location == null || mMapView == null) {
				ToastUtils.showToast(getApplicationContext(), getString(R.string.chat_location_fail));
				mLocClient.stop();
				return;
			}
			System.out.println("onReceiveLocation: "+location.getLocType());
			// Only these four location types count as a usable fix; any other type shows the
			// failure toast.
			if (location.getLocType() == BDLocation.TypeGpsLocation||location.getLocType() == BDLocation.TypeNetWorkLocation||
					location.getLocType()==BDLocation.TypeCacheLocation||location.getLocType()==BDLocation.TypeOffLineLocation){
				// Accuracy and direction are fixed at 0; only the coordinates come from the fix.
				MyLocationData locData = new MyLocationData.Builder().accuracy(0)
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(0).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				// Centers the map on the fix at zoom level 18.
				builder.target(ll).zoom(18.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
				city = location.getCity();
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				// The device position becomes the default choice, so confirm works without any
				// tap.
				curLatLng = ll;
				tvAddress.setText(location.getAddrStr());
				System.out.println("onReceiveLocation ---> "+latitude+":"+longitude);
				System.out.println("AddrStr: "+location.getAddrStr()+",LocType: " + location.getLocType()+",Radius:"+location.getRadius());
				// Stopping after one fix keeps later scans from overwriting a point the user
				// picks.
				mLocClient.stop();
			}else{
				ToastUtils.showToast(getApplicationContext(), getString(R.string.chat_location_fail));
				mLocClient.stop();
			}

		}

	}

	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	public void onDestroy() {
		// Releases the suggestion search and the location client before the map view is destroyed;
		// nulling mMapView afterwards makes any later location callback take the early-return
		// path.
		mSuggestionSearch.destroy();
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.setVisibility(View.VISIBLE);
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.setVisibility(View.INVISIBLE);
		mMapView.onPause();
		super.onPause();
	}

}
