/*
 * Carries two keyboard size ints and parcels them in the order mKeyboardSize, then
 * mKeyboardSize_init.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyBoardInfo implements Parcelable {
	public int mKeyboardSize;
	public int mKeyboardSize_init;

	public KeyBoardInfo() {

	}

	public static final Parcelable.Creator<KeyBoardInfo> CREATOR = new Creator<KeyBoardInfo>() {

		@Override
		public KeyBoardInfo[] newArray(int size) {
			return new KeyBoardInfo[size];
		}

		@Override
		public KeyBoardInfo createFromParcel(Parcel source) {
			return new KeyBoardInfo(source);
		}
	};

	public static Parcelable.Creator<KeyBoardInfo> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mKeyboardSize);
		dest.writeInt(mKeyboardSize_init);
	}

	/**
	 * Reads the two ints in the order writeToParcel wrote them; swapping either side would
	 * silently exchange the values.
	 */
	private KeyBoardInfo(Parcel source) {
		mKeyboardSize = source.readInt();
		mKeyboardSize_init = source.readInt();
	}
}
