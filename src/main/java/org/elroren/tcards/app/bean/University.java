/*
 * Describes a university with id, type, name, logo and its Department list, and passes it through
 * an Android Parcel. The constructor reads two ints, two strings and then the typed department
 * list, in exactly the order writeToParcel writes them. Departments are rebuilt with
 * Department.CREATOR.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class University implements Parcelable {

	public int id;
	public int type;
	public String name;
	public String logo;
	/**
	 * Starts empty, so both constructors leave a non-null list for readTypedList and for callers.
	 */
	public List<Department> departments = new ArrayList<Department>();

	public static Creator<University> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private University(Parcel in) {
		this.id = in.readInt();
		this.type = in.readInt();
		this.name = in.readString();
		this.logo = in.readString();
		in.readTypedList(this.departments, Department.CREATOR);
	}
	
	public University(){}

    public static final Creator<University> CREATOR = new Creator<University>() { 

        @Override
        public University[] newArray(int size) { 
            return new University[size]; 
        } 

        @Override
        public University createFromParcel(Parcel source) { 
            return new University(source); 
        } 
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.logo);
        dest.writeTypedList(this.departments);
    }
}
