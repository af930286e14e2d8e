/*
 * Carries one comment between components as a Parcelable. The Parcel constructor and writeToParcel
 * move the five strings in the same order, and that order must match on both sides.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评论
 */
public class Comment implements Parcelable {

	public String ID;
	public String nickname;
	public String avatar;
	public String time;
	public String content;

	public Comment() {
	}

	private Comment(Parcel in) {
		ID = in.readString();
		nickname = in.readString();
		avatar = in.readString();
		time = in.readString();
		content = in.readString();
	}

	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
		public Comment createFromParcel(Parcel source) {
			return new Comment(source);
		}

		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the order the Parcel constructor reads them: ID, nickname, avatar, time,
		// content; null strings survive the trip.
		dest.writeString(ID);
		dest.writeString(nickname);
		dest.writeString(avatar);
		dest.writeString(time);
		dest.writeString(content);
	}
}
