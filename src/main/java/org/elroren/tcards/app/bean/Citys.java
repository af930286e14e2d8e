/*
 * Wraps a list of City objects under citys, starting as an empty ArrayList.
 */
package org.elroren.tcards.app.bean;

import java.util.ArrayList;
import java.util.List;

public class Citys {
	public List<City> citys = new ArrayList<City>();
}
