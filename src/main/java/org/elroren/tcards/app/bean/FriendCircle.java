/*
 * Models one feed entry and parcels it for passing between components. writeToParcel writes the
 * four int fields first, then twenty-two strings, then the tags and images lists, and the private
 * constructor reads them back in that same order. joinCountMax is declared among the ints but
 * travels as a string. getNickname falls back to a placeholder when nickName is blank.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.elroren.tcards.app.util.NormalUtil;

/**
 * 朋友圈
 *
 *
 */
public class FriendCircle implements Parcelable {
	public ArrayList<String> tags = new ArrayList<String>();
	public ArrayList<String> images = new ArrayList<String>();

	public int id;
	public int praisesCount;
	public int reviewsCount;
    /**
     * Held as a string, unlike hasJoinCount, so comparing the two needs a parse first.
     */
    public String joinCountMax;
	public int hasJoinCount;
	/**
	 * Flag-like values held as strings; nothing here fixes which text means yes.
	 */
	public String IhasJoinOr;
	public String IlikeOr;
	public String distance;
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
	public String contentType;
	public String activityIsFinished;
	public String nickName;
	public String systemTitle;
	/**
	 * 朋友圈的时间
	 */
	public String time;

    public String getToken() {
        return IlikeOr;
    }

    /**
     * When nickName is not blank, the raw field is returned, not the processed one.
     */
    public String getNickname() {
        return "".equals(NormalUtil.processStr(nickName)) ? "未命名" : nickName;
    }

    public FriendCircle() {
	}

	public static final Parcelable.Creator<FriendCircle> CREATOR = new Creator<FriendCircle>() {

		@Override
		public FriendCircle[] newArray(int size) {
			return new FriendCircle[size];
		}

		@Override
		public FriendCircle createFromParcel(Parcel source) {
			return new FriendCircle(source);
		}
	};

	public static Parcelable.Creator<FriendCircle> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The ints are read before any string, so a new int field belongs in this group on both sides
	 * rather than at the end.
	 */
	private FriendCircle(Parcel source) {
		id = source.readInt();
		praisesCount = source.readInt();
		reviewsCount = source.readInt();
		hasJoinCount = source.readInt();
		joinCountMax = source.readString();
		IhasJoinOr = source.readString();
		IlikeOr = source.readString();
		distance = source.readString();
		createTime = source.readString();
		publishAvatar = source.readString();
		publishName = source.readString();
		publishTime = source.readString();
		image = source.readString();
		isMovie = source.readString();
		title = source.readString();
		content = source.readString();
		cardName = source.readString();
		startTime = source.readString();
		endTime = source.readString();
		place = source.readString();
		activityType = source.readString();
		contentType = source.readString();
		activityIsFinished = source.readString();
		nickName = source.readString();
		systemTitle = source.readString();
		time = source.readString();
		// readList needs an existing list to add into, which the field initializers provide.
		source.readList(tags, String.class.getClassLoader());
		source.readList(images, String.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Ints first, then strings, then lists; the Parcel constructor depends on this exact
		// sequence.
		dest.writeInt(id);
		dest.writeInt(praisesCount);
		dest.writeInt(reviewsCount);
		dest.writeInt(hasJoinCount);
		dest.writeString(joinCountMax);
		dest.writeString(IhasJoinOr);
		dest.writeString(IlikeOr);
		dest.writeString(distance);
		dest.writeString(createTime);
		dest.writeString(publishAvatar);
		dest.writeString(publishName);
		dest.writeString(publishTime);
		dest.writeString(image);
		dest.writeString(isMovie);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(cardName);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeString(place);
		dest.writeString(activityType);
		dest.writeString(contentType);
		dest.writeString(activityIsFinished);
		dest.writeString(nickName);
		dest.writeString(systemTitle);
		dest.writeString(time);
		dest.writeList(tags);
		dest.writeList(images);
	}
}
