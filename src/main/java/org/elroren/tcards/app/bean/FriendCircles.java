/*
 * Holds several feed-entry lists from one response plus an image and a tag string; each list
 * starts empty, so callers can iterate without null checks.
 */
package org.elroren.tcards.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈列表
 *
 *
 */
public class FriendCircles {
	public List<FriendCircle> listArray = new ArrayList<FriendCircle>();
	public List<FriendCircle> items = new ArrayList<FriendCircle>();
	public List<FriendCircle> articlesArray = new ArrayList<FriendCircle>();
	public List<FriendCircle> activitiesArray = new ArrayList<FriendCircle>();
	public String image;
	public String tag;
}
