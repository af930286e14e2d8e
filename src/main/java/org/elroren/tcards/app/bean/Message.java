/*
 * Holds one notification row; the two getters return a fixed placeholder name or drawable URI when
 * the stored value is blank.
 */
package org.elroren.tcards.app.bean;

import org.elroren.tcards.app.util.NormalUtil;

/**
 * 消息通知（好友请求、已添加好友、与我相关）
 */
public class Message {

	public String nickname;
	public String avatar;
	public String time;
	public String content;
	public String hasBeingAdd;
	public String type; // 话题 / 活动 / 个人活动 / 商业活动
	public String imageURL;
	public String coverImage;
	public String contentID;
	public String cardName;

	public Message() {
	}

	public String getNickname() {
		return "".equals(NormalUtil.processStr(nickname)) ? "未命名" : nickname;
	}

	public String getAvatar() {
		return "".equals(NormalUtil.processStr(avatar)) ? "drawable://2130837826" : avatar;
	}
}
