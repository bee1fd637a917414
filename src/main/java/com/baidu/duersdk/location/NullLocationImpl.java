package com.baidu.duersdk.location;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duersdk.utils.PreferenceUtil;

public class NullLocationImpl implements LocationInterface{
	  public final static String LOC_LATITUDE_KEY = "com.baidu.duersdk.location.NullLocationImpl.latitude";
	    public final static String LOC_LONGITUDE_KEY = "com.baidu.duersdk.location.NullLocationImpl.longitude";
	    public final static String LOC_SYSTYPE_KEY = "com.baidu.duersdk.location.NullLocationImpl.systemtype";
	private Context mContext = null;
	public NullLocationImpl(Context context) {
		mContext = context;
	}
	@Override
	public boolean isAvailable() {
		return false;
	}
	@Override
	public void destory() {
		
	}
	@Override
	public void requestLocation(boolean isGpsEnabled) {
		
	}
	@Override
	public void addLocationListener(LocationListener lisenter) {
		
	}
	@Override
	public void delLocationListener(LocationListener lisenter) {
		
	}
	@Override
	public void stopLocation() {
		
	}
	@Override
	public LocationInfo getLocationInfo() {
		LocationInfo locationInfo = new LocationInfo();
		try {
			String sysType = PreferenceUtil.getString(mContext, LOC_SYSTYPE_KEY, "");
			// Without a coordinate system name, the stored coordinates are ignored and the
			// untouched new LocationInfo is returned.
			if(TextUtils.isEmpty(sysType)){
				return locationInfo;
			}
			float longitude = PreferenceUtil.getFloat(mContext, LOC_LONGITUDE_KEY, 0f);
			float latitude = PreferenceUtil.getFloat(mContext, LOC_LATITUDE_KEY, 0f);
			// The three fields are set only after both reads succeed, so an exception leaves the
			// object as constructed rather than half filled.
			locationInfo.coorType = sysType;
			locationInfo.longitude = longitude;
			locationInfo.latitude = latitude;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return locationInfo;
	}
	
}
