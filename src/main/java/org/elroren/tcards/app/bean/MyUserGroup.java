/*
 * Describes a user group (id, type, name) together with its MyUser members and lets it pass
 * through an Android Parcel. Each member is written with MyUser's own parcel layout, so fields
 * MyUser does not parcel are lost for members too. The constructor reads id, type, name and
 * members in the order writeToParcel writes them.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MyUserGroup implements Parcelable {

	public int id;
	public int type;
	public String name;
	public List<MyUser> members = new ArrayList<MyUser>();

	public static Creator<MyUserGroup> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private MyUserGroup(Parcel in) {
		this.id = in.readInt();
		this.type = in.readInt();
		this.name = in.readString();
		in.readTypedList(this.members, MyUser.CREATOR);
	}
	
	public MyUserGroup(){}

    public static final Creator<MyUserGroup> CREATOR = new Creator<MyUserGroup>() { 

        @Override
        public MyUserGroup[] newArray(int size) { 
            return new MyUserGroup[size]; 
        } 

        @Override
        public MyUserGroup createFromParcel(Parcel source) { 
            return new MyUserGroup(source); 
        } 
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeTypedList(this.members);
    }
}
