/*
 * Wraps a single name string with a getter and setter.
 */
package com.zalnovel.poetperfect;

public class Named {
	String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
