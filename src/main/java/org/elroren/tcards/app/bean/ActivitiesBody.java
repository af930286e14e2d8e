/*
 * Holds two separate Activities lists, data and activities, both starting empty.
 */
package org.elroren.tcards.app.bean;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesBody {

	public List<Activities> data = new ArrayList<Activities>();
	public List<Activities> activities = new ArrayList<Activities>();
}
