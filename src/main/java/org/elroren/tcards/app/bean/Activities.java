/*
 * Holds one activity record as public fields and moves it between Android components through
 * Parcel. writeToParcel writes five ints, then eighteen strings, then the tags list. The private
 * Parcel constructor reads them back in exactly that order, and CREATOR calls it for each incoming
 * parcel. Reordering either side shifts every later value into the wrong field. getNickname and
 * getToken return display-ready values without changing any field.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.elroren.tcards.app.util.NormalUtil;

/**
 * 活动
 *
 */
public class Activities implements Parcelable{

	public int id;
	public int praisesCount;
	public int praiseCount;
	public int reviewsCount;
	public int hasJoinCount;
	public String joinCountMax;
	public String IhasJoinOr;//有该项表明已经参加该活动
	public String IlikeOr;  //有该项标明已赞
	public String distince;
	public String createTime;
	public String publishAvatar;
	public String publishName;
	public String publishTime;
	public String image;
	public String isMovie;
	public String title;
	public String content;
	public String cardName;
	public String startTime;
	public String endTime;
	public String place;
	public String activityType;
	public String activityIsFinished;
	/**
	 * Starts as an empty list, so the Parcel constructor can append into it with readList instead
	 * of creating it.
	 */
	public ArrayList<String> tags = new ArrayList<>();

	/**
	 * Returns IlikeOr unchanged, so the result is null exactly when IlikeOr is null.
	 */
	public String getToken(){
		return IlikeOr;
	}
	
	/**
	 * Falls back to fixed placeholder text when NormalUtil.processStr(publishName) equals the
	 * empty string. Otherwise it returns publishName itself, not the processed value.
	 */
	public String getNickname(){
		return "".equals(NormalUtil.processStr(publishName)) ? "未填写" : publishName;
	}

	public static Parcelable.Creator<Activities> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.praisesCount);
		dest.writeInt(this.praiseCount);
		dest.writeInt(this.reviewsCount);
		dest.writeInt(this.hasJoinCount);
		dest.writeString(this.joinCountMax);
		dest.writeString(this.IhasJoinOr);
		dest.writeString(this.IlikeOr);
		dest.writeString(this.distince);
		dest.writeString(this.createTime);
		dest.writeString(this.publishAvatar);
		dest.writeString(this.publishName);
		dest.writeString(this.publishTime);
		dest.writeString(this.image);
		dest.writeString(this.isMovie);
		dest.writeString(this.title);
		dest.writeString(this.content);
		dest.writeString(this.cardName);
		dest.writeString(this.startTime);
		dest.writeString(this.endTime);
		dest.writeString(this.place);
		dest.writeString(this.activityType);
		dest.writeString(this.activityIsFinished);
		dest.writeList(this.tags);
	}

	public Activities() {
	}

	private Activities(Parcel in) {
		this.id = in.readInt();
		this.praisesCount = in.readInt();
		this.praiseCount = in.readInt();
		this.reviewsCount = in.readInt();
		this.hasJoinCount = in.readInt();
		this.joinCountMax = in.readString();
		this.IhasJoinOr = in.readString();
		this.IlikeOr = in.readString();
		this.distince = in.readString();
		this.createTime = in.readString();
		this.publishAvatar = in.readString();
		this.publishName = in.readString();
		this.publishTime = in.readString();
		this.image = in.readString();
		this.isMovie = in.readString();
		this.title = in.readString();
		this.content = in.readString();
		this.cardName = in.readString();
		this.startTime = in.readString();
		this.endTime = in.readString();
		this.place = in.readString();
		this.activityType = in.readString();
		this.activityIsFinished = in.readString();
		// readList appends to the list created by the field initializer, which runs before this
		// constructor body, so tags ends up holding only the parcelled items.
		in.readList(this.tags, String.class.getClassLoader());
	}

	/**
	 * Android uses this to rebuild instances from a parcel. newArray only allocates the array,
	 * with every slot null.
	 */
	public static final Parcelable.Creator<Activities> CREATOR = new Parcelable.Creator<Activities>() {
		public Activities createFromParcel(Parcel source) {
			return new Activities(source);
		}

		public Activities[] newArray(int size) {
			return new Activities[size];
		}
	};
}
