/*
 * Carries one activity's data, including businessName, and parcels it so it can be passed between
 * Android components. writeToParcel writes four ints, seventeen strings and then the tags list.
 * The private constructor used by CREATOR reads them back in that same order. The order differs
 * from Activities: reviewsCount comes before praisesCount, and cardName comes before distince.
 * Because of this, parcels of the two classes cannot be read as each other.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.elroren.tcards.app.util.NormalUtil;

/**
 * 某一个活动详情中的活动
 *
 */
public class ActivitiesDetails implements Parcelable {

	public int id;
	public int reviewsCount;
	public int praisesCount;
	public int hasJoinCount;
	public String joinCountMax;
	public String activityType;
	public String publishTime;
	public String publishName;
	public String publishAvatar;
	public String title;
	public String IlikeOr;
	public String place;
	public String startTime;
	public String endTime;
	public String content;
	public String IhasJoinOr;
	public String image;
	public String distince;
	public String cardName;
	public String activityIsFinished;
	public String businessName;
	/**
	 * Starts empty and non-null, because the Parcel constructor fills it with readList rather than
	 * assigning a new list.
	 */
	public List<String> tags = new ArrayList<String>();
	
	/**
	 * Returns fixed placeholder text when NormalUtil.processStr(businessName) gives the empty
	 * string. Otherwise it returns the raw businessName.
	 */
	public String getBusinessName(){
		return "".equals(NormalUtil.processStr(businessName)) ? "暂无" : businessName;
	}

	public static Parcelable.Creator<ActivitiesDetails> getCreator() {
		return CREATOR;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.reviewsCount);
		dest.writeInt(this.praisesCount);
		dest.writeInt(this.hasJoinCount);
		dest.writeString(this.joinCountMax);
		dest.writeString(this.activityType);
		dest.writeString(this.publishTime);
		dest.writeString(this.publishName);
		dest.writeString(this.publishAvatar);
		dest.writeString(this.title);
		dest.writeString(this.IlikeOr);
		dest.writeString(this.place);
		dest.writeString(this.startTime);
		dest.writeString(this.endTime);
		dest.writeString(this.content);
		dest.writeString(this.IhasJoinOr);
		dest.writeString(this.image);
		// cardName is written before distince, the reverse of their declaration order. The
		// constructor below mirrors this, so both sides must change together.
		dest.writeString(this.cardName);
		dest.writeString(this.distince);
		dest.writeString(this.activityIsFinished);
		dest.writeString(this.businessName);
		dest.writeList(this.tags);
	}

	public ActivitiesDetails() {
	}

	private ActivitiesDetails(Parcel in) {
		this.id = in.readInt();
		this.reviewsCount = in.readInt();
		this.praisesCount = in.readInt();
		this.hasJoinCount = in.readInt();
		this.joinCountMax = in.readString();
		this.activityType = in.readString();
		this.publishTime = in.readString();
		this.publishName = in.readString();
		this.publishAvatar = in.readString();
		this.title = in.readString();
		this.IlikeOr = in.readString();
		this.place = in.readString();
		this.startTime = in.readString();
		this.endTime = in.readString();
		this.content = in.readString();
		this.IhasJoinOr = in.readString();
		this.image = in.readString();
		this.cardName = in.readString();
		this.distince = in.readString();
		this.activityIsFinished = in.readString();
		this.businessName = in.readString();
		// Appends into the list from the field initializer, which already exists when this
		// constructor body runs.
		in.readList(this.tags, String.class.getClassLoader());
	}

	public static final Parcelable.Creator<ActivitiesDetails> CREATOR = new Parcelable.Creator<ActivitiesDetails>() {
		public ActivitiesDetails createFromParcel(Parcel source) {
			return new ActivitiesDetails(source);
		}

		public ActivitiesDetails[] newArray(int size) {
			return new ActivitiesDetails[size];
		}
	};
}
