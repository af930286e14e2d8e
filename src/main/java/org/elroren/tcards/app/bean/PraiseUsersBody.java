/*
 * Pairs a list of users with a separate integer count.
 */
package org.elroren.tcards.app.bean;

import java.util.ArrayList;
import java.util.List;

public class PraiseUsersBody {
	public List<MyUser> users = new ArrayList<MyUser>();
	public int count;
}
