/*
 * Plain tag name with a selection flag that starts unchecked.
 */
package org.elroren.tcards.app.bean;

/**
 * 标签
 */
public class Label {

	public String name;
	public boolean isChecked = false;

	public Label() {
	}
}
