package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学校: a University (id, type, name, logo, departments) under the name User keeps. Parcelled by
 * University.writeToParcel; read back here in the same order.
 */
public class School extends University {

	public School() {
	}

	private School(Parcel in) {
		id = in.readInt();
		type = in.readInt();
		name = in.readString();
		logo = in.readString();
		in.readTypedList(departments, Department.CREATOR);
	}

	public static final Parcelable.Creator<School> CREATOR = new Parcelable.Creator<School>() {
		public School createFromParcel(Parcel source) {
			return new School(source);
		}

		public School[] newArray(int size) {
			return new School[size];
		}
	};
}
