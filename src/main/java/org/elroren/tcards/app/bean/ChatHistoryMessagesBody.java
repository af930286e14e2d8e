/*
 * Holds one past chat message with sender and receiver ids and their MyUser objects, and parcels
 * it. writeToParcel writes three ints, then two strings, then the two MyUser objects via
 * writeParcelable. The private constructor reads fromUser before toUser using MyUser's class
 * loader, so reversing the order on either side would swap the two users.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatHistoryMessagesBody implements Parcelable{

	public int id;//消息ID
	public int from;//发送方ID
	public int to;//接收方ID
	public String time;//时间
	public String content;//内容
	public MyUser fromUser;//发送方
	public MyUser toUser;//接受方

	public static Parcelable.Creator<ChatHistoryMessagesBody> getCreator() {
		return CREATOR;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.from);
		dest.writeInt(this.to);
		dest.writeString(this.time);
		dest.writeString(this.content);
		// writeParcelable also records the object's class name. readParcelable needs a class
		// loader that can find MyUser to recreate it.
		dest.writeParcelable(this.fromUser, flags);
		dest.writeParcelable(this.toUser, flags);
	}

	public ChatHistoryMessagesBody() {
	}

	private ChatHistoryMessagesBody(Parcel in) {
		this.id = in.readInt();
		this.from = in.readInt();
		this.to = in.readInt();
		this.time = in.readString();
		this.content = in.readString();
		this.fromUser = in.readParcelable(MyUser.class
				.getClassLoader());
		this.toUser = in.readParcelable(MyUser.class
				.getClassLoader());
	}

	public static final Parcelable.Creator<ChatHistoryMessagesBody> CREATOR = new Parcelable.Creator<ChatHistoryMessagesBody>() {
		public ChatHistoryMessagesBody createFromParcel(Parcel source) {
			return new ChatHistoryMessagesBody(source);
		}

		public ChatHistoryMessagesBody[] newArray(int size) {
			return new ChatHistoryMessagesBody[size];
		}
	};
}
