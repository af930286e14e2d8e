/*
 * Pairs a numeric id with a name and parcels them as one int, then one string.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MyCity implements Parcelable {

	public int id;
	public String name;

	public MyCity() {

	}

	public static final Parcelable.Creator<MyCity> CREATOR = new Creator<MyCity>() {

		@Override
		public MyCity[] newArray(int size) {
			return new MyCity[size];
		}

		@Override
		public MyCity createFromParcel(Parcel source) {
			return new MyCity(source);
		}
	};

	public static Parcelable.Creator<MyCity> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
	}

	/**
	 * Reads id before name to match writeToParcel; any other order would misread the int and the
	 * string.
	 */
	private MyCity(Parcel source) {
		id = source.readInt();
		name = source.readString();
	}
}
