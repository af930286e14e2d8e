/*
 * Wraps a list of Comment objects under the name reviews, starting empty.
 */
package org.elroren.tcards.app.bean;

import java.util.ArrayList;
import java.util.List;

public class Comments {
	public List<Comment> reviews = new ArrayList<Comment>();
}
