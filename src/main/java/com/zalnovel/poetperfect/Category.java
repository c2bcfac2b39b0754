/*
 * Holds a category's integer id and name through plain getters and setters.
 */
package com.zalnovel.poetperfect;

public class Category {
	int id;
	String name;

	public int getId() {
		return id;
	}

	public void setId(int id1) {
		id = id1;
	}

	public void setName(String name1) {
		name = name1;
	}

	public String getName() {
		return name;
	}
}
