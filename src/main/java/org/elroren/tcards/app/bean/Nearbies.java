/*
 * Holds two lists of MyUser, both starting empty.
 */
package org.elroren.tcards.app.bean;

import java.util.ArrayList;
import java.util.List;

public class Nearbies {
	public List<MyUser> userList = new ArrayList<MyUser>();
	public List<MyUser> listArray = new ArrayList<MyUser>();
}
