/*
 * Pairs an id string with a name string in public, mutable fields.
 */
package com.cyraren.baobao.bean;

public class ChoiceItem {
	public String id;
	public String name;
	
	public ChoiceItem(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
