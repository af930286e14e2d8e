/*
 * Holds a user's profile fields and lets Android pass the object between components as a
 * Parcelable. writeToParcel writes seven ints, then eleven strings, then role, league and the
 * school list. The private Parcel constructor, reached through CREATOR, reads them back in exactly
 * that sequence, so any change to one side must be mirrored on the other or values land in the
 * wrong fields.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息
 */
public class User implements Parcelable {

    public int id;
    public int userId;
    public int gender;//性别
    public int schoolId;//学校id
    public int maxNum;//名片数量
    public int role;//角色
    public int level;//等级
    public int expression;//表情值
    public String email;//邮箱
    public String birthday;//生日
    public String hometown;//家乡
    public String qq;//QQ
    public String signature;//个性签名
    public String msn = "";
    public String website;
    public String phone;
    public League league;
    public String nickname = "";//昵称
    public String background = "";//名片背景地址
    public String head;
    public List<School> schools = new ArrayList<School>();

    public User() {
    }

    private User(Parcel in) {

        id = in.readInt();
        userId = in.readInt();
        gender = in.readInt();
        // The parcel order puts maxNum before schoolId, unlike the field declarations;
        // writeToParcel uses the same swapped order, so the pair stays consistent.
        maxNum = in.readInt();
        schoolId = in.readInt();
        level = in.readInt();
        expression = in.readInt();
        phone = in.readString();
        this.email = in.readString();
        this.birthday = in.readString();
        this.hometown = in.readString();
        this.msn = in.readString();
        this.website = in.readString();
        this.nickname = in.readString();
        this.background = in.readString();
        this.head = in.readString();
        this.signature = in.readString();
        this.qq = in.readString();
        this.role = in.readInt();
        // League is read with its own class loader so the nested Parcelable can be rebuilt; a null
        // league written by writeParcelable comes back as null.
        this.league = in.readParcelable(League.class.getClassLoader());
        // readTypedList fills the schools list that the field initializer already created, so the
        // list exists before reading.
        in.readTypedList(schools, School.CREATOR);

    }

    public static final Creator<User> CREATOR = new Creator<User>() {

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }

        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }
    };

    public static Creator<User> getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here matches one read in the Parcel constructor at the same position.
        dest.writeInt(id);
        dest.writeInt(userId);
        dest.writeInt(gender);
        dest.writeInt(maxNum);
        dest.writeInt(schoolId);
        dest.writeInt(level);
        dest.writeInt(expression);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(birthday);
        dest.writeString(hometown);
        dest.writeString(msn);
        dest.writeString(website);
        dest.writeString(nickname);
        dest.writeString(background);
        dest.writeString(head);
        dest.writeString(signature);
        dest.writeString(qq);
        dest.writeInt(role);
        dest.writeParcelable(league, flags);
        dest.writeTypedList(schools);
    }


}
