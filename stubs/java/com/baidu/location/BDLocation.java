/*
 * Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which no registry serves:
 * a position from Android's LocationManager with the address a Geocoder found for it
 * (province = admin area, city = locality, district = sub-locality, address = address line 0).
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private String province;
	private String city;
	private String district;
	private String addrStr;

	/** address may be null: the region and address getters then give null. */
	public BDLocation(Location location, Address address) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		if (address != null) {
			province = address.getAdminArea();
			city = address.getLocality();
			district = address.getSubLocality();
			addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
