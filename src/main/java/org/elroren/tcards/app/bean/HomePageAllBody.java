/*
 * Holds one activity with its poster, time range, counts and three nested lists of users and
 * comments, and parcels it for passing between components. Ints and strings go first, then
 * joinedUsers, praiseUsers and comments as typed lists, which the private constructor reads back
 * with User.CREATOR and Comment.CREATOR in the same order. isGetCommentsFinish is not written, so
 * a rebuilt instance starts with it false.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动信息列表
 * 
 */
public class HomePageAllBody implements Parcelable {
	public int id;
	public String poster;
	public String title;
	public String nickname;
	/*
	 * 参与人数
	 */
	public int enterNum;
	/*
	 * 最大参加人数限制
	 */
	public int maxCount;
	public String beginTime;
	public String endTime;
	/*
	 * 参与的用户
	 */
	public List<User> joinedUsers = new ArrayList<User>();
	/*
	 * 赞过的用户
	 */
	public List<User> praiseUsers = new ArrayList<User>();
	/*
	 * 评论
	 */
	public List<Comment> comments = new ArrayList<Comment>();

	public boolean isGetCommentsFinish = false; // 是否已加载评论

	public HomePageAllBody() {

	}

	private HomePageAllBody(Parcel source) {
		id = source.readInt();
		poster = source.readString();
		title = source.readString();
		nickname = source.readString();
		enterNum = source.readInt();
		maxCount = source.readInt();
		beginTime = source.readString();
		endTime = source.readString();
		// readTypedList adds into the lists the field initializers created, and the list order
		// here must match the writeTypedList calls below.
		source.readTypedList(joinedUsers, User.CREATOR);
		source.readTypedList(praiseUsers, User.CREATOR);
		source.readTypedList(comments, Comment.CREATOR);
	}

	public static final Parcelable.Creator<HomePageAllBody> CREATOR = new Creator<HomePageAllBody>() {

		@Override
		public HomePageAllBody[] newArray(int size) {
			return new HomePageAllBody[size];
		}

		@Override
		public HomePageAllBody createFromParcel(Parcel source) {
			return new HomePageAllBody(source);
		}
	};

	public static Parcelable.Creator<HomePageAllBody> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(poster);
		dest.writeString(title);
		dest.writeString(nickname);
		dest.writeInt(enterNum);
		dest.writeInt(maxCount);
		dest.writeString(beginTime);
		dest.writeString(endTime);
		// writeTypedList calls each element's own writeToParcel, so User and Comment must stay
		// Parcelable.
		dest.writeTypedList(joinedUsers);
		dest.writeTypedList(praiseUsers);
		dest.writeTypedList(comments);
	}
}
