/*
 * Carries a nearby user's profile and card list and moves it across an Android Parcel. getNickname
 * and getUserAvatar substitute fixed fallbacks for blank values, while getToken returns the raw
 * field, which may be null. The private constructor reads the twelve strings and then the Card
 * list in the same order writeToParcel writes them.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.elroren.tcards.app.util.NormalUtil;

public class Nearby implements Parcelable {

	public String token;
	public String email;
	public String phoneNumber;
	public String nickname;
	public String name;
	public String birthday;
	public String gender;
	public String registerType;
	public String userAvatar;
	public String avatar;
	public String status;
	public String hasBeenAllowedJoin;
	public ArrayList<Card> cardsArray = new ArrayList<Card>();

	public String getToken(){
		return token;
	}

	public String getNickname() {
		// A blank nickname becomes a fixed placeholder text, which is different from
		// MyUser.NO_NICKNAME.
		return "".equals(NormalUtil.processStr(nickname)) ? "未填写":nickname;
	}

	public String getUserAvatar() {
		// A blank avatar falls back to a fixed remote image rather than MyUser.DEFAULT_AVATAR.
		return "".equals(NormalUtil.processStr(userAvatar)) ? "http://b.hiphotos.baidu.com/image/pic/item/86d6277f9e2f0708410bb4d1ed24b899a801f2d1.jpg":userAvatar;
	}
	
	public static Creator<Nearby> getCreator() {
		return CREATOR;
	}
	
	public static final Creator<Nearby> CREATOR = new Creator<Nearby>() { 

        @Override
        public Nearby[] newArray(int size) { 
            return new Nearby[size]; 
        } 

        @Override
        public Nearby createFromParcel(Parcel source) {
            return new Nearby(source); 
        } 
    };  

	@Override
	public int describeContents() {
		return 0;
	}

    private Nearby(Parcel in) {  
    	this.token= in.readString();
    	this.email= in.readString();
    	this.phoneNumber= in.readString();
    	this.nickname= in.readString();
    	this.name= in.readString();
    	this.birthday= in.readString();
    	this.gender= in.readString();
    	this.registerType= in.readString();
    	this.userAvatar= in.readString();
    	this.avatar= in.readString();
    	this.status= in.readString();
    	this.hasBeenAllowedJoin= in.readString();
    	
        // Cards are read last with Card.CREATOR, into the list already created by the field
        // initializer.
        in.readTypedList(this.cardsArray, Card.CREATOR);
    }
    
    public Nearby(){}
    
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the constructor: twelve strings, then the typed Card list.
		dest.writeString(token);
		dest.writeString(email);
		dest.writeString(phoneNumber);
		dest.writeString(nickname);
		dest.writeString(name);
		dest.writeString(birthday);
		dest.writeString(gender);
		dest.writeString(registerType);
		dest.writeString(userAvatar);
		dest.writeString(avatar);
		dest.writeString(status);
		dest.writeString(hasBeenAllowedJoin);
		dest.writeTypedList(cardsArray);
	}
}
