/*
 * Holds a list row's id, name, detail text, a count kept as a string, and an image type that
 * ItemAdapter treats as not yet looked up while it is below 1.
 */
package com.zalnovel.poetperfect;

public class ListItem {
	String name;
	String detail;
	String count;
	int id;
	int imageType;
	public String getCount() {
		return count;
	}
	public void setId(int id_) {
		this.id = id_;
	}
	public void setCount(String count_) {
		this.count = count_;
	}
	public int getId() {
		return id;
	}
	public void setName(String name_) {
		this.name = name_;
	}
	public void setImageType(int imgType)
	{
		this.imageType = imgType;
	}
	public int getImageType()
	{
		return this.imageType;
	}
	public void setDetail(String det) {
		this.detail = det;
	}
	public String getName() {
		return name;
	}
	public String getDetail() {
		return detail;
	}
}
