/*
 * Holds one card's display data and parcels part of it. The getters choose display values with
 * fallbacks: getCardName tries cardName, then cardID. getUrl tries cardImage, then url. The image
 * getters end at a fixed drawable URI, while getColor falls back to a string resource read through
 * MyApplication. CREATOR rebuilds a Card from a parcel through the private constructor.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.util.NormalUtil;

/**
 * 名片
 *
 */
public class Card implements Parcelable{
	
	public String cardID;
	public String cardName;
	public String distance;
	public String color;
	public String url;
	public String selectedAppImage;
	public String lbsImage;
	public String cardImage;
	public List<String> tagsArray = new ArrayList<String>(); // tags
	/**
	 * event, pictureName, pictureHtml and isChecked are not parcelled. A Card rebuilt by CREATOR
	 * therefore has event null and isChecked false.
	 */
	public Event event;
	public String pictureName;  //APP内绘制图片名称
	public String pictureHtml;
	public boolean isChecked = false;
	
	/**
	 * Example: if processStr gives the empty string for cardName and "12" for cardID, the result
	 * is cardID. If both are empty, it returns the fixed placeholder text. A non-empty field is
	 * returned raw, not as processed.
	 */
	public String getCardName(){
		return "".equals(NormalUtil.processStr(cardName)) ? 
				"".equals(NormalUtil.processStr(cardID)) ?
						"未命名" :
							cardID :
								cardName;
	}
	
	/**
	 * Prefers cardImage over url. getUrl2 below ignores cardImage and checks url alone.
	 */
	public String getUrl(){
		return "".equals(NormalUtil.processStr(cardImage)) ? 
				"".equals(NormalUtil.processStr(url)) ?
					"drawable://2130837826" :
						url :
							cardImage;
	}
	
	public String getUrl2(){
		return "".equals(NormalUtil.processStr(url)) ? "drawable://2130837826" : url;
	}
	
	public String getSelectedAppImage(){
		return "".equals(NormalUtil.processStr(selectedAppImage)) ? "drawable://2130837826" : selectedAppImage;
	}
	
	/**
	 * When color is empty, it reads R.string.blue_color through MyApplication.getInstance() on
	 * every call rather than storing the result in color.
	 */
	public String getColor(){
		return "".equals(NormalUtil.processStr(color)) ? MyApplication.getInstance().getResources().getString(R.string.blue_color) : color;
	}

	public static Parcelable.Creator<Card> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcelling covers cardID through cardImage and tagsArray; the private constructor must
		// read them in this same order.
		dest.writeString(this.cardID);
		dest.writeString(this.cardName);
		dest.writeString(this.distance);
		dest.writeString(this.color);
		dest.writeString(this.url);
		dest.writeString(this.selectedAppImage);
		dest.writeString(this.lbsImage);
		dest.writeString(this.cardImage);
		dest.writeList(this.tagsArray);
	}

	public Card() {
	}

	private Card(Parcel in) {
		this.cardID = in.readString();
		this.cardName = in.readString();
		this.distance = in.readString();
		this.color = in.readString();
		this.url = in.readString();
		this.selectedAppImage = in.readString();
		this.lbsImage = in.readString();
		this.cardImage = in.readString();
		// Appends the parcelled tags into the empty list created by the field initializer.
		in.readList(this.tagsArray, String.class.getClassLoader());
	}

	public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>() {
		public Card createFromParcel(Parcel source) {
			return new Card(source);
		}

		public Card[] newArray(int size) {
			return new Card[size];
		}
	};
}
