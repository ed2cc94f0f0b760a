/*
 * Pairs a keyword with a list of checkable options; the setter keeps the caller's list itself, so
 * later changes to that list show up through getItems.
 */
package com.obdera.chinaacc.bank.caishui.search.model;

import java.util.ArrayList;

public class SearchFilter {
	String keyword;
	ArrayList<CheckableItem> items;

	public void setItems(ArrayList<CheckableItem> items) {
		this.items = items;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	public ArrayList<CheckableItem> getItems() {
		return items;
	}
}
