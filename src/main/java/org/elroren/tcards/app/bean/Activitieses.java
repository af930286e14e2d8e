/*
 * Wraps a list of Activities under activitiesArray, starting empty rather than null.
 */
package org.elroren.tcards.app.bean;

import java.util.ArrayList;
import java.util.List;

public class Activitieses {
	public List<Activities> activitiesArray = new ArrayList<Activities>();
}
