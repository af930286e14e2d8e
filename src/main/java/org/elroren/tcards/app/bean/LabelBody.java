/*
 * Splits Label entries into hot and other lists, both starting empty.
 */
package org.elroren.tcards.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签列表
 * 
 */
public class LabelBody {
	public List<Label> hot = new ArrayList<Label>();
	public List<Label> other = new ArrayList<Label>();
}
