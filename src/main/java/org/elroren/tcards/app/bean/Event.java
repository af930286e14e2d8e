/*
 * Holds one feed entry for a card and supplies a fixed drawable URI when eventImage is blank.
 */
package org.elroren.tcards.app.bean;

import org.elroren.tcards.app.util.NormalUtil;

/**
 * 名片上的最新动态
 */
public class Event {

	public String contentSystem;
	public String blueText;
	public String eventImage;

	public Event() {
	}

	public String getEventImage() {
		return "".equals(NormalUtil.processStr(eventImage)) ? "drawable://2130837826" : eventImage;
	}
}
