/*
 * Wraps a list of MyUsers entries that starts empty rather than null.
 */
package org.elroren.tcards.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地联系人列表
 * 
 */
public class ContactUsers {
	public List<MyUsers> friedsArray = new ArrayList<MyUsers>();
}
