/*
 * Pairs a join time with a list of HomePageBody activities and passes both through an Android
 * Parcel. The string is written and read first, then the typed list through HomePageBody.CREATOR,
 * so HomePageBody's own parcel layout determines how each activity round-trips.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TotalHomePageBody implements Parcelable {

	public String joinTime;
	public List<HomePageBody> activities = new ArrayList<HomePageBody>();
	
	public static Creator<TotalHomePageBody> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private TotalHomePageBody(Parcel in) {
		this.joinTime = in.readString();
		// Reads into the list created by the field initializer, after joinTime.
		in.readTypedList(this.activities, HomePageBody.CREATOR);
	}
	
	public TotalHomePageBody(){}

    public static final Creator<TotalHomePageBody> CREATOR = new Creator<TotalHomePageBody>() { 

        @Override
        public TotalHomePageBody[] newArray(int size) { 
            return new TotalHomePageBody[size]; 
        } 

        @Override
        public TotalHomePageBody createFromParcel(Parcel source) { 
            return new TotalHomePageBody(source); 
        } 
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.joinTime);
        dest.writeTypedList(this.activities);
    }
}
