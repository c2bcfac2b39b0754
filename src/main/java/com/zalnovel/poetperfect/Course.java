/*
 * Holds a course's title, values and extra strings; QafiaAdapter displays the title and the
 * courses screen forwards values to Poetry.
 */
package com.zalnovel.poetperfect;

public class Course {
String title;
String values;
String extra; 

public String getTitle() {
	return title;
}

public void setOrder(int p) {
}
public void setTitle(String ttl) {
	this.title = ttl;
}
public String getExtra() {
	return extra;
}
public void setExtra(String extra) {
	this.extra = extra;
}
public String getValues() {
	return values;
}
public void setValues(String values) {
	this.values = values;
}

}
