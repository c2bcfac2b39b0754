/*
 * Holds four string fields named first to fourth, each with a plain getter and setter and no
 * further logic or validation.
 */
package com.zalnovel.poetperfect;

public class Record {
	String first, second, third, fourth;

	public String getFourth() {
		return fourth;
	}

	public void setFourth(String fourth) {
		this.fourth = fourth;
	}

	public String getThird() {
		return third;
	}

	public void setThird(String third) {
		this.third = third;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}
}
