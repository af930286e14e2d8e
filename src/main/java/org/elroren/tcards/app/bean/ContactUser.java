/*
 * Holds one contact's profile as public fields and moves it between Android components through
 * Parcel. writeToParcel writes thirty-two strings and then the cardsArray and tags lists, and the
 * private Parcel constructor reads them back in that same order, so adding, removing or reordering
 * a field means changing both methods together. The getters swap blank values for display
 * fallbacks such as DEFAULT_AVATAR or NO_NICKNAME, while the public fields keep the raw data.
 * sortLetters and isChecked are not written to the parcel, so an instance rebuilt from one starts
 * with null and false.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.elroren.tcards.app.util.NormalUtil;

/**
 * 联系人信息
 * 
 */
public class ContactUser implements Parcelable {

	/**
	 * Set only through setSortLetters and never parceled.
	 */
	private String sortLetters; // 显示数据拼音的首字母
	public boolean isChecked = false; // 是否被选中
	public ArrayList<String> cardsArray = new ArrayList<String>();
	public String token;
	public String email;
	public String phoneNumber;
	public String nickname;
	public String name;
	public String birthday;
	public String gender;
	public String gendar;
	public String registerType;
	public String userAvatar;
	public String password;
	public String avatar;
	public String status;
	public String hasBeenAllowedJoin;
	public String distince;
	public String cardName;
	public String age;
	
	public String contentSystem;
	public String blueText;
	public String latitude;
	public String longitude;
	public String contentType;
	public String time;
	public String userName;
	public String contentID;
	public String place;
	public String job;
	public String company;
	public String school;
	public String homeTown;
	public String personalityNote;
	public String avatarURL;
	public String tel;
	public String beLikeNumber;
	public ArrayList<String> tags = new ArrayList<String>();
    /**
     * Returned by getAvatar, getAvatarURL and getUserAvatar whenever their own field is blank.
     */
    public static final String DEFAULT_AVATAR = "drawable://2130837964";
    public static final String NO_NICKNAME = "未命名";

    /**
     * Only null is replaced here, so an empty string comes back as is, unlike the getters below
     * that test through NormalUtil.processStr.
     */
    public String getPlace() {
        return place == null ? "暂无" : place;
    }

    public String getAvatar() {
        // Falls back to DEFAULT_AVATAR when NormalUtil.processStr(avatar) yields an empty string;
        // otherwise it returns the raw field, not the processed value.
        return "".equals(NormalUtil.processStr(avatar)) ? DEFAULT_AVATAR : avatar;
    }

    public String getAvatarURL() {
        return "".equals(NormalUtil.processStr(avatarURL)) ? DEFAULT_AVATAR : avatarURL;
    }

    public String getTime() {
        return "".equals(NormalUtil.processStr(time)) ? "暂无时间" : time;
    }

    /**
     * Returns the text "0" rather than a number, so callers that need arithmetic must parse it.
     */
    public String getAge() {
        return "".equals(NormalUtil.processStr(age)) ? "0" : age;
    }

    /**
     * Null becomes an empty string so callers can concatenate or compare without a null check.
     */
    public String getToken() {
        return token == null ? "" : token;
    }

    public String getNickname() {
        return "".equals(NormalUtil.processStr(nickname)) ? NO_NICKNAME : nickname;
    }

    public String getUserAvatar() {
        return "".equals(NormalUtil.processStr(userAvatar)) ? DEFAULT_AVATAR : userAvatar;
    }

    /**
     * Shares NO_NICKNAME with getNickname, so a contact missing both values shows the same
     * placeholder for each.
     */
    public String getName() {
        return "".equals(NormalUtil.processStr(name)) ? NO_NICKNAME : name;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; one mismatch would shift every
     * later value into the wrong field.
     */
    private ContactUser(Parcel source) {
		token = source.readString();
		email = source.readString();
		phoneNumber = source.readString();
		nickname = source.readString();
		name = source.readString();
		birthday = source.readString();
		gender = source.readString();
		gendar = source.readString();
		registerType = source.readString();
		userAvatar = source.readString();
		avatar = source.readString();
		avatarURL = source.readString();
		status = source.readString();
		hasBeenAllowedJoin = source.readString();
		distince = source.readString();
		cardName = source.readString();
		age = source.readString();
		contentSystem = source.readString();
		blueText = source.readString();
		latitude = source.readString();
		longitude = source.readString();
		contentType = source.readString();
		time = source.readString();
		contentID = source.readString();
		place = source.readString();
		job = source.readString();
		company = source.readString();
		school = source.readString();
		homeTown = source.readString();
		personalityNote = source.readString();
		tel = source.readString();
		beLikeNumber = source.readString();
		
		// readList adds into existing lists, which the field initializers have already created
		// before this constructor body runs.
		source.readList(cardsArray, String.class.getClassLoader());
		source.readList(tags, String.class.getClassLoader());
	}

	public ContactUser() {

	}

	/**
	 * Android looks up this static field to rebuild instances; createFromParcel delegates to the
	 * private constructor.
	 */
	public static final Parcelable.Creator<ContactUser> CREATOR = new Creator<ContactUser>() {

		@Override
		public ContactUser[] newArray(int size) {
			return new ContactUser[size];
		}

		@Override
		public ContactUser createFromParcel(Parcel source) {
			return new ContactUser(source);
		}
	};

	public static Parcelable.Creator<ContactUser> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(token);
		dest.writeString(email);
		dest.writeString(phoneNumber);
		dest.writeString(nickname);
		dest.writeString(name);
		dest.writeString(birthday);
		dest.writeString(gender);
		dest.writeString(gendar);
		dest.writeString(registerType);
		dest.writeString(userAvatar);
		dest.writeString(avatar);
		dest.writeString(avatarURL);
		dest.writeString(status);
		dest.writeString(hasBeenAllowedJoin);
		dest.writeString(distince);
		dest.writeString(cardName);
		dest.writeString(age);
		dest.writeString(contentSystem);
		dest.writeString(blueText);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(contentType);
		dest.writeString(time);
		dest.writeString(contentID);
		dest.writeString(place);
		dest.writeString(job);
		dest.writeString(company);
		dest.writeString(school);
		dest.writeString(homeTown);
		dest.writeString(personalityNote);
		dest.writeString(tel);
		dest.writeString(beLikeNumber);
		
		// The lists go after all strings, matching the two readList calls at the end of the Parcel
		// constructor.
		dest.writeList(cardsArray);
		dest.writeList(tags);
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
