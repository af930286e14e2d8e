/*
 * Holds one area number and name and passes them through an Android Parcel. The constructor reads
 * the int and then the string, matching the order writeToParcel writes them. Swapping the order on
 * either side breaks the round trip.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Province implements Parcelable {

	public int area_number;
	public String area_name;

	public static Creator<Province> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private Province(Parcel in) {  

        this.area_number = in.readInt();
        this.area_name = in.readString();
    }
	
	public Province(){}
	
    public static final Creator<Province> CREATOR = new Creator<Province>() { 

        @Override
        public Province[] newArray(int size) { 
            return new Province[size]; 
        } 

        @Override
        public Province createFromParcel(Parcel source) { 
            return new Province(source); 
        } 
    };  

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.area_number);
        dest.writeString(this.area_name);
	}
}
