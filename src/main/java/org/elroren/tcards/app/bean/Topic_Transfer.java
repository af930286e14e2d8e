/*
 * Carries a topic summary (text parts, like count, avatar, detail id) with tag and image lists and
 * moves it across an Android Parcel. When avatarURL is blank, getAvatarURL returns the same
 * fallback value as MyUser.DEFAULT_AVATAR, written as a literal rather than through the constant.
 * Seven strings and then the two lists are written and read in one order.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.elroren.tcards.app.util.NormalUtil;

public class Topic_Transfer implements Parcelable {

	public String IlikeOr;
	public String blackText;
	public String lightBlack;
	public String contentText;
	/**
	 * Held as text, not as a number.
	 */
	public String likeNumber;
	public String avatarURL;
	public String detailContentID;
	
	public List<String> tags = new ArrayList<String>();
	public List<String> imagesArray = new ArrayList<String>();
	
	public String getAvatarURL() {
		return "".equals(NormalUtil.processStr(avatarURL)) ?
				"drawable://2130837826":avatarURL;
	}
	
	public static Creator<Topic_Transfer> getCreator() {
		return CREATOR;
	}
	
	public static final Creator<Topic_Transfer> CREATOR = new Creator<Topic_Transfer>() { 

		@Override
		public Topic_Transfer[] newArray(int size) { 
            return new Topic_Transfer[size]; 
        } 

        @Override
        public Topic_Transfer createFromParcel(Parcel source) { 
            return new Topic_Transfer(source); 
        } 
    };  

	@Override
	public int describeContents() {
		return 0;
	}
	
	public Topic_Transfer(){}
	
    /**
     * Reads the seven strings, then tags and imagesArray, matching writeToParcel.
     */
    private Topic_Transfer(Parcel in) {  
    	
    	this.IlikeOr= in.readString();
    	this.blackText= in.readString();
    	this.lightBlack= in.readString();
    	this.contentText= in.readString();
    	this.likeNumber= in.readString();
    	this.avatarURL= in.readString();
    	this.detailContentID= in.readString();
    	
        in.readList(this.tags, String.class.getClassLoader());
        in.readList(this.imagesArray, String.class.getClassLoader());
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the raw avatarURL, not the fallback returned by getAvatarURL.
		dest.writeString(IlikeOr);
		dest.writeString(blackText);
		dest.writeString(lightBlack);
		dest.writeString(contentText);
		dest.writeString(likeNumber);
		dest.writeString(avatarURL);
		dest.writeString(detailContentID);
		
		dest.writeList(this.tags);
		dest.writeList(this.imagesArray);
	}
}
