/*
 * Compares contacts by their sort-letter strings, placing "#" after every other value and
 * otherwise using String order.
 */
package org.elroren.tcards.app.sort;

import java.util.Comparator;

import org.elroren.tcards.app.bean.ContactUser;

/**
 * Orders contacts by sort letter: A-Z, "#" last.
 */
public class PinyinComparator implements Comparator<ContactUser> {

	@Override
	public int compare(ContactUser o1, ContactUser o2) {
		String s1 = o1.getSortLetters();
		String s2 = o2.getSortLetters();
		// Two equal values, including two "#", tie.
		if (s1.equals(s2)) {
			return 0;
		}
		if ("#".equals(s2)) {
			return -1;
		}
		if ("#".equals(s1)) {
			return 1;
		}
		return s1.compareTo(s2);
	}
}
