/*
 * Holds a group's counts, contact phone, introduction, join question and answer, a MyUser in user,
 * and member and admin lists, and parcels it between components. writeToParcel sends three ints,
 * five strings, user as a nested Parcelable, then members and adminUsers as typed lists. The
 * private constructor reads them back in the same order.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class League implements Parcelable {

    public int id;
    public int privilege;
    /**
     * Starts as a new MyUser, but the Parcel constructor replaces it with whatever readParcelable
     * returns.
     */
    public MyUser user = new MyUser();
    public int peopleNum;
    public String phone;
    public String introduction;
    public String question;
    public String answer;
    public String createTime;
    public List<MyUser> members = new ArrayList<MyUser>();
    public List<MyUser> adminUsers = new ArrayList<MyUser>();

    public League() {

    }

    public static final Parcelable.Creator<League> CREATOR = new Creator<League>() {

        @Override
        public League[] newArray(int size) {
            return new League[size];
        }

        @Override
        public League createFromParcel(Parcel source) {
            return new League(source);
        }
    };

    public static Parcelable.Creator<League> getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(privilege);
        dest.writeInt(peopleNum);
        dest.writeString(phone);
        dest.writeString(introduction);
        dest.writeString(question);
        dest.writeString(answer);
        dest.writeString(createTime);
        // writeParcelable stores the class name with the object, which is why the read side passes
        // MyUser's class loader.
        dest.writeParcelable(user, flags);
        dest.writeTypedList(members);
        dest.writeTypedList(adminUsers);
    }

    private League(Parcel source) {
        id = source.readInt();
        privilege = source.readInt();
        peopleNum = source.readInt();
        phone = source.readString();
        introduction = source.readString();
        question = source.readString();
        answer = source.readString();
        createTime = source.readString();
        user = source.readParcelable(MyUser.class.getClassLoader());
        // Typed lists carry no class names, so MyUser.CREATOR is passed to rebuild each element.
        source.readTypedList(members, MyUser.CREATOR);
        source.readTypedList(adminUsers, MyUser.CREATOR);
    }
}
