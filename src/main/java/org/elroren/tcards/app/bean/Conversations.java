/*
 * Groups the recent-chat list with three counters held as strings; chatArray is never null on a
 * new instance.
 */
package org.elroren.tcards.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新聊天列表
 * 
 */
public class Conversations {

	public List<Conversation> chatArray = new ArrayList<Conversation>();
	public String messageCount;
	public String addFriendCount;
	public String notificationCount;

}
