/*
 * Carries one user's profile together with card-style fields (title, place, company, tags and a
 * list of Card objects) and moves it across an Android Parcel. Several getters replace blank
 * values with fallbacks such as DEFAULT_AVATAR or NO_NICKNAME. getCardsArray fills in each card's
 * display data from NormalUtil's card map. The Parcel constructor and writeToParcel share one
 * fixed field order. userName, password, isOpenedPopu and sortLetters are not written, so a
 * parcelled copy comes back with those at their defaults.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

import org.elroren.tcards.app.util.NormalUtil;

public class MyUser implements Parcelable {
	
	/**
	 * Fallback image reference returned by getAvatar, getAvatarURL and getUserAvatar when the
	 * stored value is blank.
	 */
	public static final String DEFAULT_AVATAR = "drawable://2130837826";
	/**
	 * Fallback returned by getNickname when nickname is blank.
	 */
	public static final String NO_NICKNAME = "未命名";
	
	public int dataId;
	public String userID;
	public String type;
	public String avatar;
	public String userName;
	public String password;
	public String token;
	public String email;
	public String tel;
	public String phoneNumber;
	public String name;
	public String nickname;
	public String userAvatar;
	public String status;
	public String hasBeenAllowedJoin;
	public String birthday;
	public String age;
	public String gender;
	public String registerType;
	public String uid;
	public String latitude;
	public String longitude;
	public String avatarURL;
	public String is_muted;
	public String is_blocked;
	public String beLikeNumber;
	/**
	 * Starts false and is not parcelled, so a copy rebuilt from a Parcel always has it false.
	 */
	public boolean isOpenedPopu = false;
	//card
	public String cardName;
	public String title;
	public String place;
	public String contentType;
	public String avartar;
	public String time;
	public String contentID;
	public String contentSystem;
	public String company;
	public String job;
	public String image;
	public String personalityNote;
	public String blueText;
	public String distince;
	public String school;
	public String homeTown;
	
	public ArrayList<Card> cardsArray = new ArrayList<Card>();
	public ArrayList<String> tags = new ArrayList<String>();
	
	/**
	 * Not parcelled; only setSortLetters assigns it.
	 */
	private String sortLetters;  //显示数据拼音的首字母

	public String getImage() {
		// A blank image falls back to a fixed remote image. The raw field, not this fallback, is
		// what writeToParcel stores.
		return "".equals(NormalUtil.processStr(image)) ? 
				"http://b.hiphotos.baidu.com/image/pic/item/86d6277f9e2f0708410bb4d1ed24b899a801f2d1.jpg":image;
	}
	
	public String getAvatar() {
		return "".equals(NormalUtil.processStr(avatar)) ? 
				DEFAULT_AVATAR:avatar;
	}
	
	public String getAvatarURL() {
		return "".equals(NormalUtil.processStr(avatarURL)) ? 
				DEFAULT_AVATAR:avatarURL;
	}
	
	public String getTime() {
		return NormalUtil.processStr(time);
	}
	
	public String getAge() {
		// A blank age reads as "0"; the field itself keeps its raw value.
		return "".equals(NormalUtil.processStr(age)) ? "0":age;
	}
	
	/**
	 * Enriches each card in place from NormalUtil.getCardsMap(), looked up by the card's processed
	 * cardName. It copies url, color, cardImage and selectedAppImage, and leaves cards with no
	 * matching key as they are. The same list object is returned, so the changes also show through
	 * the field. For example, if a card's name maps to an entry with a colour, that card carries
	 * the colour after the call.
	 */
	public ArrayList<Card> getCardsArray(){
		Map<String, Card> map = NormalUtil.getCardsMap();
		Card card;
		Card tempCard;
		for (int i = 0; i < cardsArray.size(); i++) {
			card = cardsArray.get(i);
			tempCard = map.get(NormalUtil.processStr(card.cardName));
			if (tempCard != null) {
				card.url = tempCard.url;
				card.color = tempCard.color;
				card.cardImage = tempCard.cardImage;
				card.selectedAppImage = tempCard.selectedAppImage;
			}
		}
		return cardsArray;
	}
	
	public String getToken(){
		// Only null becomes an empty string here. Unlike the other getters, NormalUtil.processStr
		// is not applied, so a non-null token is returned as is.
		return token==null?"":token;
	}

	public String getNickname() {
		return "".equals(NormalUtil.processStr(nickname)) ? NO_NICKNAME:nickname;
	}

	public String getUserAvatar() {
		return "".equals(NormalUtil.processStr(userAvatar)) ? DEFAULT_AVATAR:userAvatar;
	}
	
	public static Creator<MyUser> getCreator() {
		return CREATOR;
	}
	
	public static final Creator<MyUser> CREATOR = new Creator<MyUser>() { 

        @Override
        public MyUser[] newArray(int size) { 
            return new MyUser[size]; 
        } 

        @Override
        public MyUser createFromParcel(Parcel source) {
            return new MyUser(source); 
        } 
    };  

	@Override
	public int describeContents() {
		return 0;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	
	public MyUser() {}
	
    /**
     * Reads fields in exactly the order writeToParcel writes them. dataId is the single int among
     * the strings, so adding or moving a field on one side only shifts every later read.
     */
    private MyUser(Parcel in) {  
    	userID= in.readString();
    	is_muted= in.readString();
    	is_blocked= in.readString();
    	token= in.readString();
    	email= in.readString();
    	phoneNumber= in.readString();
    	nickname= in.readString();
    	name= in.readString();
    	birthday= in.readString();
    	gender= in.readString();
    	registerType= in.readString();
    	uid= in.readString();
    	userAvatar= in.readString();
    	avatar= in.readString();
    	avartar= in.readString();
    	avatarURL = in.readString();
    	image = in.readString();
    	status = in.readString();
    	hasBeenAllowedJoin = in.readString();
    	distince = in.readString();
    	cardName = in.readString();
    	age = in.readString();
        contentSystem = in.readString();
        blueText = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        contentType = in.readString();
        time = in.readString();
        title = in.readString();
        contentID = in.readString();
        dataId = in.readInt();
        type = in.readString();
        place = in.readString();
        job = in.readString();
        company = in.readString();
        school = in.readString();
        homeTown = in.readString();
        personalityNote = in.readString();
        tel = in.readString();
        beLikeNumber = in.readString();
        
        // The card list and tags follow all scalar fields. cardsArray is rebuilt with
        // Card.CREATOR, while tags go through the generic list reader with String's class loader.
        in.readTypedList(this.cardsArray, Card.CREATOR);
        in.readList(this.tags, String.class.getClassLoader());
    }
    
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order defines the parcel layout that the private constructor consumes.
		dest.writeString(userID);
		dest.writeString(is_muted);
		dest.writeString(is_blocked);
		dest.writeString(token);
		dest.writeString(email);
		dest.writeString(phoneNumber);
		dest.writeString(nickname);
		dest.writeString(name);
		dest.writeString(birthday);
		dest.writeString(gender);
		dest.writeString(registerType);
		dest.writeString(uid);
		dest.writeString(userAvatar);
		dest.writeString(avatar);
		dest.writeString(avartar);
		dest.writeString(avatarURL);
		dest.writeString(image);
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
		dest.writeString(title);
		dest.writeString(contentID);
		dest.writeInt(dataId);
		dest.writeString(type);
		dest.writeString(place);
		dest.writeString(job);
		dest.writeString(company);
		dest.writeString(school);
		dest.writeString(homeTown);
		dest.writeString(personalityNote);
		dest.writeString(tel);
		dest.writeString(beLikeNumber);
		
		dest.writeTypedList(cardsArray);
		dest.writeList(tags);
	}
}
