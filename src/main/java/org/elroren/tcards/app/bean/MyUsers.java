/*
 * Groups lists of joined users, friends and contacts, plus one user record that starts as null.
 */
package org.elroren.tcards.app.bean;

import java.util.ArrayList;
import java.util.List;

public class MyUsers {
	public List<MyUser> joinArray = new ArrayList<MyUser>();
	public List<MyUser> friendsArray = new ArrayList<MyUser>();
	public List<ContactUser> contentArray = new ArrayList<ContactUser>();
	public MyUser userMsg = null;
}
