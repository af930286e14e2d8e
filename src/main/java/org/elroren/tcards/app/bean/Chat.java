package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 聊天记录中的一条消息
 */
public class Chat implements Parcelable {

	/**
	 * Text or image URL as a String, a Uri for a picture just sent, or (forwarded content) the
	 * JSON object read as a Map.
	 */
	public Object contents;
	public String contentType; // ContentTypeText | ContentTypeImage | ContentTypeZhuanfa
	public String fromSelf; // YES = sent by the current user
	public String sendTime;

	public Chat() {
	}

	private Chat(Parcel in) {
		contents = in.readValue(Chat.class.getClassLoader());
		contentType = in.readString();
		fromSelf = in.readString();
		sendTime = in.readString();
	}

	public static final Parcelable.Creator<Chat> CREATOR = new Parcelable.Creator<Chat>() {
		public Chat createFromParcel(Parcel source) {
			return new Chat(source);
		}

		public Chat[] newArray(int size) {
			return new Chat[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(contents);
		dest.writeString(contentType);
		dest.writeString(fromSelf);
		dest.writeString(sendTime);
	}
}
