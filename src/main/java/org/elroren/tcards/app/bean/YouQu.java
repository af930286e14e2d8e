/*
 * Holds a token, contact and profile strings and a card list, and makes them Parcelable. The
 * nickname and avatar getters swap in fallbacks when NormalUtil.processStr yields an empty string.
 * writeToParcel writes nine strings and then the card list, and the private constructor, reached
 * via CREATOR, reads them back in the same order.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.elroren.tcards.app.util.NormalUtil;

/**
 * 名片岸登录后返回的信息
 */
public class YouQu implements Parcelable {
    public String token;
    public String email;
    public String phoneNumber;
    public String nickname;
    public String birthday;
    public String gender;
    public String registerType;
    public String userAvatar;
    public String status;
    public ArrayList<Card> cardsArray = new ArrayList<Card>();

    public YouQu() {
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        // When processStr returns an empty string, the placeholder text is shown; otherwise the
        // raw nickname field is returned, not the processed value.
        return "".equals(NormalUtil.processStr(nickname)) ? "未填写" : nickname;
    }

    public String getUserAvatar() {
        // Same rule as getNickname: an empty processStr result gives a fixed remote image URL in
        // place of the stored avatar.
        return "".equals(NormalUtil.processStr(userAvatar)) ? "http://b.hiphotos.baidu.com/image/pic/item/86d6277f9e2f0708410bb4d1ed24b899a801f2d1.jpg" : userAvatar;
    }

    private YouQu(Parcel in) {
        token = in.readString();
        email = in.readString();
        this.phoneNumber = in.readString();
        this.nickname = in.readString();
        this.birthday = in.readString();
        this.gender = in.readString();
        this.registerType = in.readString();
        this.userAvatar = in.readString();
        this.status = in.readString();
        // cardsArray is created by its initializer, so readTypedList fills a list that already
        // exists.
        in.readTypedList(cardsArray, Card.CREATOR);
    }

    public static final Creator<YouQu> CREATOR = new Creator<YouQu>() {

        @Override
        public YouQu[] newArray(int size) {
            return new YouQu[size];
        }

        @Override
        public YouQu createFromParcel(Parcel source) {
            return new YouQu(source);
        }
    };

    public static Creator<YouQu> getCreator() {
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
        dest.writeString(birthday);
        dest.writeString(gender);
        dest.writeString(registerType);
        dest.writeString(userAvatar);
        dest.writeString(status);
        dest.writeTypedList(cardsArray);
    }
}
