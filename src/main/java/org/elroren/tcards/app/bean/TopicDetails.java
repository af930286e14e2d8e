/*
 * Holds a topic's detail view and moves it across an Android Parcel. It includes repost and
 * original author names and avatars, counters, text, a content link, and tag and image lists.
 * Three ints come first, then ten strings, then the two string lists. The constructor and
 * writeToParcel must keep this order, which differs from Topic's because reviewsCount comes before
 * praisesCount here.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TopicDetails implements Parcelable {

	public int id;
	public int reviewsCount;
	public int praisesCount;
	public String repeatName;
	public String repeatAvatar;
	public String originalAuthor;
	public String originalAvatar;
	public String title;
	public String IlikeOr;
	public String place;
	public String time;
	public String content;
	public String contentURL;
	
	/**
	 * Both lists start empty, so the Parcel constructor reads into them directly.
	 */
	public List<String> tags = new ArrayList<String>();
	public List<String> images = new ArrayList<String>();

	public static Creator<TopicDetails> getCreator() {
		return CREATOR;
	}

	/**
	 * reviewsCount is read before praisesCount, mirroring writeToParcel.
	 */
	private TopicDetails(Parcel in) {
		this.id = in.readInt();
		this.reviewsCount = in.readInt();
		this.praisesCount = in.readInt();
		this.repeatName = in.readString();
		this.repeatAvatar = in.readString();
		this.originalAuthor = in.readString();
		this.originalAvatar = in.readString();
		this.title = in.readString();
		this.IlikeOr = in.readString();
		this.place = in.readString();
		this.time = in.readString();
		this.content = in.readString();
		this.contentURL = in.readString();
		
		// The string lists are read last, after all ten strings, using String's class loader.
		in.readList(this.tags, String.class.getClassLoader());
		in.readList(this.images, String.class.getClassLoader());
	}
	
	public TopicDetails(){}

	public static final Creator<TopicDetails> CREATOR = new Creator<TopicDetails>() { 

        @Override
        public TopicDetails[] newArray(int size) { 
            return new TopicDetails[size]; 
        } 

        @Override
        public TopicDetails createFromParcel(Parcel source) { 
            return new TopicDetails(source); 
        } 
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // This order defines the layout that the private constructor reads.
        dest.writeInt(this.id);
        dest.writeInt(this.reviewsCount);
        dest.writeInt(this.praisesCount);
        dest.writeString(this.repeatName);
        dest.writeString(this.repeatAvatar);
        dest.writeString(this.originalAuthor);
        dest.writeString(this.originalAvatar);
        dest.writeString(this.title);
        dest.writeString(this.IlikeOr);
        dest.writeString(this.place);
        dest.writeString(this.time);
        dest.writeString(this.content);
        dest.writeString(this.contentURL);
        
        dest.writeList(this.tags);
        dest.writeList(this.images);
	}
}
