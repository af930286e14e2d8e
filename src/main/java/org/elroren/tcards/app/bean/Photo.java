/*
 * Carries one picture between components, with selection and cover flags. The two booleans are
 * parcelled as bytes after the two strings, 1 for true and 0 for false.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.elroren.tcards.app.util.NormalUtil;

/**
 * 图片
 */
public class Photo implements Parcelable {

	public String imageURL;
	public String imageID;
	public boolean isChecked = false;
	public boolean isCovers = false;

	public Photo() {
	}

	/**
	 * Never null: a blank URL falls back to the fixed drawable URI.
	 */
	public String getImageURL() {
		return "".equals(NormalUtil.processStr(imageURL)) ? "drawable://2130837826" : imageURL;
	}

	private Photo(Parcel in) {
		imageURL = in.readString();
		imageID = in.readString();
		// Any non-zero byte reads as true, matching the 1/0 that writeToParcel writes.
		isChecked = in.readByte() != 0;
		isCovers = in.readByte() != 0;
	}

	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
		public Photo createFromParcel(Parcel source) {
			return new Photo(source);
		}

		public Photo[] newArray(int size) {
			return new Photo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor; the raw imageURL is written, not the fallback
		// that getImageURL returns.
		dest.writeString(imageURL);
		dest.writeString(imageID);
		dest.writeByte((byte) (isChecked ? 1 : 0));
		dest.writeByte((byte) (isCovers ? 1 : 0));
	}
}
