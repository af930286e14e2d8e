/*
 * Carries a topic's counters, publisher details, text and its tag and image lists, and moves it
 * across an Android Parcel. getNickname gives a fixed fallback for a blank publisher name, and
 * getToken returns the IlikeOr field. Three ints, ten strings, and then the two string lists are
 * written and read in one shared order.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.elroren.tcards.app.util.NormalUtil;

public class Topic implements Parcelable {

	public int id;
	public int praisesCount;
	public int reviewsCount;
	public String IlikeOr;
	public String distance;
	public String createTime;
	public String publishAvatar;
	public String publishName;
	public String image;
	public String isMovie;
	public String title;
	public String content;
	public String cardName;

	public ArrayList<String> tags = new ArrayList<String>();
	public ArrayList<String> images = new ArrayList<String>();

	public String getToken() {
		// Returns IlikeOr unchanged, so the result may be null.
		return IlikeOr;
	}

	public String getNickname() {
		// Uses the same fallback text that Nearby uses for a blank nickname.
		return "".equals(NormalUtil.processStr(publishName)) ? "未填写"
				: publishName;
	}

	public static Creator<Topic> getCreator() {
		return CREATOR;
	}
	
	public static final Creator<Topic> CREATOR = new Creator<Topic>() { 

        @Override
        public Topic[] newArray(int size) { 
            return new Topic[size]; 
        } 

        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source); 
        } 
    };

	@Override
	public int describeContents() {
		return 0;
	}

    /**
     * Reads in writeToParcel's order. The two lists come last and are read with String's class
     * loader into the lists the field initializers created.
     */
    private Topic(Parcel in) {
    	this.id = in.readInt();
    	this.praisesCount = in.readInt();
    	this.reviewsCount = in.readInt();
    	this.IlikeOr = in.readString();
    	this.distance = in.readString();
    	this.createTime = in.readString();
    	this.publishAvatar = in.readString();
    	this.publishName= in.readString();
    	this.image = in.readString();
    	this.isMovie = in.readString();
    	this.title = in.readString();
    	this.content = in.readString();
    	this.cardName = in.readString();
    	
        in.readList(this.tags, String.class.getClassLoader());
        in.readList(this.images, String.class.getClassLoader());
    }

	public Topic() {}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Layout: id, praisesCount, reviewsCount, then the ten strings, then tags and images.
		dest.writeInt(id);
		dest.writeInt(praisesCount);
		dest.writeInt(reviewsCount);
		dest.writeString(IlikeOr);
		dest.writeString(distance);
		dest.writeString(createTime);
		dest.writeString(publishAvatar);
		dest.writeString(publishName);
		dest.writeString(image);
		dest.writeString(isMovie);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(cardName);
		
		dest.writeList(this.tags);
		dest.writeList(this.images);
	}
}
