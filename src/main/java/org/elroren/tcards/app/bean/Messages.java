/*
 * Wraps a Message list that starts empty, so it is never null on a new instance.
 */
package org.elroren.tcards.app.bean;

import java.util.ArrayList;
import java.util.List;

public class Messages {

	/**
	 * 与某人聊天的聊天列表
	 */
	public List<Message> messagesArray = new ArrayList<Message>();

}
