/*
 * Holds one recent-chat row and passes it through Parcel, with its six string fields written and
 * read in the same order. The getters swap a blank nickname, nickName or avatar for placeholder
 * text or a drawable URI, leaving the raw fields unchanged.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.elroren.tcards.app.util.NormalUtil;

/**
 * 最新聊天
 * 
 * 
 */
public class Conversation implements Parcelable {

	/**
	 * Both spellings are stored and parceled separately; getNickname and getNickName each read
	 * only their own field.
	 */
	public String nickname;
	public String nickName;
	public String avatar;
	public String latestChat;
	public String time;
	public String messageCount;

    public String getToken() {
        return avatar;
    }

    public String getNickname() {
        return "".equals(NormalUtil.processStr(nickname)) ? "未命名" : nickname;
    }

    public String getNickName() {
        return "".equals(NormalUtil.processStr(nickName)) ? "未命名" : nickName;
    }

    public String getAvatar() {
        // This fallback URI is written as a literal here and in HomePageBody, so changing it means
        // editing both places.
        return "".equals(NormalUtil.processStr(avatar)) ? "drawable://2130837826" : avatar;
    }

    public Conversation() {

	}

	public static final Parcelable.Creator<Conversation> CREATOR = new Creator<Conversation>() {

		@Override
		public Conversation[] newArray(int size) {
			return new Conversation[size];
		}

		@Override
		public Conversation createFromParcel(Parcel source) {
			return new Conversation(source);
		}
	};

	public static Parcelable.Creator<Conversation> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nickname);
		dest.writeString(nickName);
		dest.writeString(avatar);
		dest.writeString(latestChat);
		dest.writeString(time);
		dest.writeString(messageCount);
	}

	/**
	 * Must mirror writeToParcel: nickname, nickName, avatar, latestChat, time, messageCount.
	 */
	private Conversation(Parcel source) {
		nickname = source.readString();
		nickName = source.readString();
		avatar = source.readString();
		latestChat = source.readString();
		time = source.readString();
		messageCount = source.readString();
	}
}
