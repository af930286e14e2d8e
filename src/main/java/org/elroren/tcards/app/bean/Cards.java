/*
 * Wraps a list of Card objects under cards, starting empty.
 */
package org.elroren.tcards.app.bean;

import java.util.ArrayList;
import java.util.List;

public class Cards {
	public List<Card> cards = new ArrayList<Card>();
}
