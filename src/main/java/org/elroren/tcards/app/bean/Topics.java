/*
 * Wraps a list of Topic entries, starting empty.
 */
package org.elroren.tcards.app.bean;

import java.util.ArrayList;
import java.util.List;

public class Topics {
	public List<Topic> topicsArray = new ArrayList<Topic>();
}
