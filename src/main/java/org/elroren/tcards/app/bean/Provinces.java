/*
 * Wraps a list of Province entries, starting empty.
 */
package org.elroren.tcards.app.bean;

import java.util.ArrayList;
import java.util.List;

public class Provinces {
	public List<Province> provinces = new ArrayList<Province>();
}
