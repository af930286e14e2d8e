/*
 * Parcelable department record: id and schoolId travel as ints and name as a string, read back in
 * the order they are written.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 院系, as in the Department table (id, schoolId, name).
 */
public class Department implements Parcelable {

	public int id;
	public int schoolId;
	public String name;

	public Department() {
	}

	private Department(Parcel in) {
		id = in.readInt();
		schoolId = in.readInt();
		name = in.readString();
	}

	public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
		public Department createFromParcel(Parcel source) {
			return new Department(source);
		}

		public Department[] newArray(int size) {
			return new Department[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Reordering these writes needs the same change in the Parcel constructor, or the fields
		// come back swapped.
		dest.writeInt(id);
		dest.writeInt(schoolId);
		dest.writeString(name);
	}
}
