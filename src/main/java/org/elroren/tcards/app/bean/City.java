package org.elroren.tcards.app.bean;

/**
 * 城市: the city bean MyCity (id, name) under the name the city list uses.
 */
public class City extends MyCity {

	public City() {
	}
}
