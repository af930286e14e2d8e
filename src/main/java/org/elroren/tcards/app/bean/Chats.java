/*
 * Holds a list of Chat entries and an otherAvatar string. getOtherAvatar returns a fixed drawable
 * URI when NormalUtil.processStr gives the empty string.
 */
package org.elroren.tcards.app.bean;

import java.util.ArrayList;
import java.util.List;

import org.elroren.tcards.app.util.NormalUtil;

public class Chats {
	public String otherAvatar;
	public List<Chat> chatListArray = new ArrayList<Chat>();
	
	public String getOtherAvatar(){
		return "".equals(NormalUtil.processStr(otherAvatar)) ? "drawable://2130837826" : otherAvatar;
	}
}
