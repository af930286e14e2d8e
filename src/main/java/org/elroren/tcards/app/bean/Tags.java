/*
 * Wraps a list of tag strings, starting empty.
 */
package org.elroren.tcards.app.bean;

import java.util.ArrayList;
import java.util.List;

public class Tags {
	
	public List<String> tagsArray = new ArrayList<String>();
}
