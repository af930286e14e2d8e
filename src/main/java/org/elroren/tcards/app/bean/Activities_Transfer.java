/*
 * Carries activity data already reduced to strings, including the like and join counts, plus a
 * tags list and an image list. writeToParcel writes twelve strings, then tags, then imagesArray.
 * The private constructor that CREATOR calls restores them in that same order. Both lists hold
 * strings, so swapping their order on one side would not fail; it would silently exchange their
 * contents.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.elroren.tcards.app.util.NormalUtil;

public class Activities_Transfer implements Parcelable {
	public String IlikeOr;
	public String blackText;
	public String lightBlack;
	public String contentText;
	public String likeNumber;
	public String avatarURL;
	public String detailContentID;
	public String activityType;
	public String time;
	public String place;
	public String maxJoinCount;
	public String hasJoinCount;
	public List<String> tags = new ArrayList<String>();
	public List<String> imagesArray = new ArrayList<String>();
	
	/**
	 * Substitutes a fixed drawable URI when NormalUtil.processStr(avatarURL) is empty, so callers
	 * get that fallback instead of a blank value. A non-empty avatarURL is returned as stored.
	 */
	public String getAvatarURL(){
		return "".equals(NormalUtil.processStr(avatarURL)) ? "drawable://2130837826" : avatarURL;
	}

	public static Parcelable.Creator<Activities_Transfer> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.IlikeOr);
		dest.writeString(this.blackText);
		dest.writeString(this.lightBlack);
		dest.writeString(this.contentText);
		dest.writeString(this.likeNumber);
		dest.writeString(this.avatarURL);
		dest.writeString(this.detailContentID);
		dest.writeString(this.activityType);
		dest.writeString(this.time);
		dest.writeString(this.place);
		dest.writeString(this.maxJoinCount);
		dest.writeString(this.hasJoinCount);
		dest.writeList(this.tags);
		dest.writeList(this.imagesArray);
	}

	public Activities_Transfer() {
		
	}
	
	private Activities_Transfer(Parcel in) {
		this.IlikeOr = in.readString();
		this.blackText = in.readString();
		this.lightBlack = in.readString();
		this.contentText = in.readString();
		this.likeNumber = in.readString();
		this.avatarURL = in.readString();
		this.detailContentID = in.readString();
		this.activityType = in.readString();
		this.time = in.readString();
		this.place = in.readString();
		this.maxJoinCount = in.readString();
		this.hasJoinCount = in.readString();
		in.readList(this.tags, String.class.getClassLoader());
		// imagesArray is read after tags, matching the write order. Both lists are appended into
		// the empty lists created by the field initializers.
		in.readList(this.imagesArray, String.class.getClassLoader());
	}

	public static final Parcelable.Creator<Activities_Transfer> CREATOR = new Parcelable.Creator<Activities_Transfer>() {
		public Activities_Transfer createFromParcel(Parcel source) {
			return new Activities_Transfer(source);
		}

		public Activities_Transfer[] newArray(int size) {
			return new Activities_Transfer[size];
		}
	};
}
