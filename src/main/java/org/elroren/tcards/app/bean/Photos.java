/*
 * Holds a list of activity image strings and a list of Photo entries.
 */
package org.elroren.tcards.app.bean;

import java.util.ArrayList;
import java.util.List;

public class Photos {
	
	public List<String> activitiesImages = new ArrayList<String>();
	public List<Photo> abum = new ArrayList<Photo>();
}
