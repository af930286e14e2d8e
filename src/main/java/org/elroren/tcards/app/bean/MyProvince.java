/*
 * Holds a province with its id, name and list of MyCity entries, and lets it travel through an
 * Android Parcel. writeToParcel and the private Parcel constructor must handle the fields in the
 * same order: id, name, then the typed city list.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MyProvince implements Parcelable {

	public int id;
	public String name;
	/**
	 * Created here, so the Parcel constructor can read cities straight into an existing list.
	 */
	public List<MyCity> cities = new ArrayList<MyCity>();

	public static Creator<MyProvince> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private MyProvince(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		in.readTypedList(this.cities, MyCity.CREATOR);
	}
	
	public MyProvince(){}

    public static final Creator<MyProvince> CREATOR = new Creator<MyProvince>() { 

        @Override
        public MyProvince[] newArray(int size) { 
            return new MyProvince[size]; 
        } 

        @Override
        public MyProvince createFromParcel(Parcel source) { 
            return new MyProvince(source); 
        } 
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeTypedList(this.cities);
    }
}
