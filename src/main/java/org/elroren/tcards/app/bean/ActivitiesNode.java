/*
 * Holds a small record of an id, a number no, a time string and a description. writeToParcel
 * writes them in that order, and CREATOR's private constructor reads them back in the same order.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivitiesNode implements Parcelable {
	public int id;
	public int no;
	public String time;
	public String description;

	public static Parcelable.Creator<ActivitiesNode> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.no);
		dest.writeString(this.time);
		dest.writeString(this.description);
	}

	private ActivitiesNode(Parcel in) {
		this.id = in.readInt();
		this.no = in.readInt();
		this.time = in.readString();
		this.description = in.readString();
	}

	/**
	 * Public no-argument constructor leaves both ints at 0 and both strings null, for code that
	 * fills the fields directly.
	 */
	public ActivitiesNode() {

	}

	public static final Parcelable.Creator<ActivitiesNode> CREATOR = new Parcelable.Creator<ActivitiesNode>() {
		public ActivitiesNode createFromParcel(Parcel source) {
			return new ActivitiesNode(source);
		}

		public ActivitiesNode[] newArray(int size) {
			return new ActivitiesNode[size];
		}
	};
}
