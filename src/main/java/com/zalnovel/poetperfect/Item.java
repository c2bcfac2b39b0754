/*
 * Pairs a display text with a key; toString returns the text and getKey the key.
 */
package com.zalnovel.poetperfect;

public class Item {
	private String text;
	private String key;

	public String getKey() {
		return key;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return text;
	}
}
