/*
 * Pairs a string value with a checked flag that can change; value has no setter, so only the
 * two-argument constructor sets it.
 */
package com.obdera.chinaacc.bank.caishui.search.model;

/**
 * 功能：单选框Model
 *
 */
public class CheckableItem {
	String value;
	boolean checked;

	public CheckableItem() {
	}

	public CheckableItem(String value, boolean checked) {
		this.value = value;
		this.checked = checked;
	}

	public String getValue() {
		return value;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}
}
