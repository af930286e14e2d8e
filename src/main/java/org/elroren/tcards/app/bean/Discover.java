/*
 * Carries three image URLs for the discover screen and parcels them as strings in a fixed order.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 发现界面
 * 
 */
public class Discover implements Parcelable {
	public String topicImageURL;
	public String activityImageURL;
	public String pengyouquanImageURL;

	public Discover() {

	}

	/**
	 * Android uses this static field to rebuild a Discover; createFromParcel delegates to the
	 * private constructor.
	 */
	public static final Parcelable.Creator<Discover> CREATOR = new Creator<Discover>() {

		@Override
		public Discover[] newArray(int size) {
			return new Discover[size];
		}

		@Override
		public Discover createFromParcel(Parcel source) {
			return new Discover(source);
		}
	};

	public static Parcelable.Creator<Discover> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(topicImageURL);
		dest.writeString(activityImageURL);
		dest.writeString(pengyouquanImageURL);
	}

	/**
	 * Reads topicImageURL, activityImageURL and pengyouquanImageURL in the order writeToParcel
	 * wrote them; a string written as null comes back as null.
	 */
	private Discover(Parcel source) {
		topicImageURL = source.readString();
		activityImageURL = source.readString();
		pengyouquanImageURL = source.readString();
	}
}
