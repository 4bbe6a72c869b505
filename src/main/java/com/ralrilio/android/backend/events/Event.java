/*
 * A parcelable event with public fields. The constructor sets name, address, description and
 * coordinates; the remaining fields are assigned directly by whoever builds the event.
 * writeToParcel and the private Parcel constructor handle the same thirteen fields in the same
 * order, which is what lets an event pass between components intact.
 */
package com.ralrilio.android.backend.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;

/**
 * An event found by EventsWS. An event without coordinates is kept at latitude and longitude -1:
 * it is national.
 */
public class Event implements Parcelable {

	/**
	 * Parcelable requires this static CREATOR to rebuild events and arrays of events from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		@Override
		public Event createFromParcel(Parcel source) {
			return new Event(source);
		}

		@Override
		public Event[] newArray(int size) {
			return new Event[size];
		}
	};

	public String name;
	public String address;
	public String description;
	public double latitude;
	public double longitude;
	public String iconUrl;
	public String date;
	public String organizer;
	public String theme;
	public String type;
	public String place;
	public String url;
	public String dateShort;

	public Event(String name, String address, String description, double lat, double lng) {
		this.name = name;
		this.address = address;
		this.description = description;
		this.latitude = lat;
		this.longitude = lng;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
	 * to both methods at the same position, or every later field is read wrongly.
	 */
	private Event(Parcel source) {
		name = source.readString();
		address = source.readString();
		description = source.readString();
		latitude = source.readDouble();
		longitude = source.readDouble();
		iconUrl = source.readString();
		date = source.readString();
		organizer = source.readString();
		theme = source.readString();
		type = source.readString();
		place = source.readString();
		url = source.readString();
		dateShort = source.readString();
	}

	/**
	 * True when the event has no coordinates (-1 where EventsWS found none).
	 */
	public boolean isNational() {
		// Either coordinate at -1 marks the event as national.
		return latitude == -1 || longitude == -1;
	}

	public GeoPoint getGeoPoint() {
		// GeoPoint takes microdegrees, so a latitude of 2.5 becomes 2500000; the int cast drops
		// any fraction.
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags apply.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(description);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(iconUrl);
		dest.writeString(date);
		dest.writeString(organizer);
		dest.writeString(theme);
		dest.writeString(type);
		dest.writeString(place);
		dest.writeString(url);
		dest.writeString(dateShort);
	}
}
