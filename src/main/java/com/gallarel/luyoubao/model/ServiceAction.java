/*
 * Serializable pair of an int icon and a String label, set and read through plain accessors with
 * no checks; an unset icon is 0 and an unset label is null.
 */
package com.gallarel.luyoubao.model;

import java.io.Serializable;

public class ServiceAction implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private int actionIcon;
	private String actionLabel;
	
	public int getActionIcon() {
		return actionIcon;
	}
	public void setActionIcon(int actionIcon) {
		this.actionIcon = actionIcon;
	}
	public String getActionLabel() {
		return actionLabel;
	}
	public void setActionLabel(String actionLabel) {
		this.actionLabel = actionLabel;
	}
	
}
