/*
 * Maps Integer keys to Citys groups in a HashMap, whose iteration order does not follow insertion
 * order.
 */
package org.elroren.tcards.app.bean;

import java.util.HashMap;
import java.util.Map;

public class CitysList {
	public Map<Integer, Citys> citysMap = new HashMap<Integer, Citys>();
}
