/*
 * Holds a user's profile page, with text fields, a list of Card objects and a list of album image
 * strings. It parcels them in a fixed order: nine strings, then myCardArray as a typed list, then
 * userAlbum. The getters supply display defaults when the personality note or avatar is missing.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.elroren.tcards.app.util.NormalUtil;

/**
 * 个人信息
 * 
 */
public class HomePageBody implements Parcelable {

    private static final String NO_PERSONALITY_NOTE = "这个人很懒，什么都没留下！";
	public List<Card> myCardArray = new ArrayList<Card>();
	public List<String> userAlbum = new ArrayList<String>();
	public String status;
	public String place;
	public String username;
	public String gender;
	public String avatar;
	public String friendShip;
	public String personalityNote;
	public String beLikeNumber;
	public String distance;

    /**
     * Falls back to NO_PERSONALITY_NOTE in two cases: when the processed note is empty, and when
     * it equals "未填写"; any other value is returned raw.
     */
    public String getPersonalityNote() {
        return "".equals(NormalUtil.processStr(personalityNote))
                || "未填写".equals(NormalUtil.processStr(personalityNote))
                ? NO_PERSONALITY_NOTE : personalityNote;
    }

    public String getAvatar() {
        // Tests only for null, so an empty avatar string is returned unchanged, unlike
        // ContactUser.getAvatar.
        return avatar == null ? "drawable://2130837826" : avatar;
    }

    private HomePageBody(Parcel source) {
		status = source.readString();
		place = source.readString();
		username = source.readString();
		gender = source.readString();
		avatar = source.readString();
		friendShip = source.readString();
		personalityNote = source.readString();
		beLikeNumber = source.readString();
		distance = source.readString();
		source.readTypedList(myCardArray, Card.CREATOR);
		// userAlbum holds plain strings, so it uses readList rather than a typed list; it must
		// follow myCardArray, as in writeToParcel.
		source.readList(userAlbum, String.class.getClassLoader());
	}

	public HomePageBody() {

	}

	public static final Parcelable.Creator<HomePageBody> CREATOR = new Creator<HomePageBody>() {

		@Override
		public HomePageBody[] newArray(int size) {
			return new HomePageBody[size];
		}

		@Override
		public HomePageBody createFromParcel(Parcel source) {
			return new HomePageBody(source);
		}
	};

	public static Parcelable.Creator<HomePageBody> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(status);
		dest.writeString(place);
		dest.writeString(username);
		dest.writeString(gender);
		dest.writeString(avatar);
		dest.writeString(friendShip);
		dest.writeString(personalityNote);
		dest.writeString(beLikeNumber);
		dest.writeString(distance);
		dest.writeTypedList(myCardArray);
		dest.writeList(userAlbum);
	}
}
