/*
 * Pairs a users list of MyUser with an isAttention flag that defaults to false.
 */
package org.elroren.tcards.app.bean;

import java.util.ArrayList;
import java.util.List;

public class BookMembersBody {
	public boolean isAttention =false;
	public List<MyUser> users = new ArrayList<MyUser>();
}
