/*
 * A parcelable help place with public fields. The constructor sets name, address and coordinates;
 * the contact details, the image and the services bits are assigned directly. writeToParcel and
 * the private Parcel constructor handle the same nine fields in the same order.
 */
package com.ralrilio.android.backend.help;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;

/**
 * A place that can help, found by HelpPoisWS. services holds the HelpParametersWS.SERVICE_* bits
 * of what the place offers.
 */
public class HelpPoi implements Parcelable {

	/**
	 * Parcelable requires this static CREATOR to rebuild places from a Parcel.
	 */
	public static final Parcelable.Creator<HelpPoi> CREATOR = new Parcelable.Creator<HelpPoi>() {
		@Override
		public HelpPoi createFromParcel(Parcel source) {
			return new HelpPoi(source);
		}

		@Override
		public HelpPoi[] newArray(int size) {
			return new HelpPoi[size];
		}
	};

	public String name;
	public String address;
	public double latitude;
	public double longitude;
	public String phone;
	public String email;
	public String website;
	public String imageUrl;
	public int services;

	public HelpPoi(String name, String address, double lat, double lng) {
		this.name = name;
		this.address = address;
		this.latitude = lat;
		this.longitude = lng;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them; both methods must change together.
	 */
	private HelpPoi(Parcel source) {
		name = source.readString();
		address = source.readString();
		latitude = source.readDouble();
		longitude = source.readDouble();
		phone = source.readString();
		email = source.readString();
		website = source.readString();
		imageUrl = source.readString();
		// The services bits travel as a single int.
		services = source.readInt();
	}

	public GeoPoint getGeoPoint() {
		// Converts the degrees to the microdegrees GeoPoint takes, so 45.1 becomes about 45100000,
		// with the fraction truncated.
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(phone);
		dest.writeString(email);
		dest.writeString(website);
		dest.writeString(imageUrl);
		dest.writeInt(services);
	}
}
