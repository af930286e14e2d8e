/*
 * Holds the title, content, link, image and platform name of a share and lets them pass through an
 * Android Parcel. Any of the five strings may be null, and writeString and readString carry null
 * through.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Share implements Parcelable {

	public static Creator<Share> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads title, content, wapURL, image and platformName in the same order writeToParcel writes
	 * them.
	 */
	private Share(Parcel in) {
		this.title = in.readString();
		this.content = in.readString();
		this.wapURL = in.readString();
		this.image = in.readString();
		this.platformName = in.readString();
	}
	
	public Share(){}

    public static final Creator<Share> CREATOR = new Creator<Share>() { 

        @Override
        public Share[] newArray(int size) { 
            return new Share[size]; 
        } 

        @Override
        public Share createFromParcel(Parcel source) { 
            return new Share(source); 
        } 
    };  

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.content);
		dest.writeString(this.wapURL);
		dest.writeString(this.image);
		dest.writeString(this.platformName);
	}
	
	public String title;
	public String content;
	public String wapURL;
	public String image;
	public String platformName;
}
