/*
 * Holds one poem's record as plain fields with getters and setters. The backup screen fills every
 * field except language from AllData cursor columns, and writes id, rating, local, desc and
 * bookmark back to a file.
 */
package com.zalnovel.poetperfect;

public class Poem {
	/**
	 * Numeric row key. Every other field is held as text, including the rating.
	 */
	private int id;
	private String myid;
	private String title;
	private String poet;
	private String book;
	private String cat;
	private String topic;
	private String radeef;
	private String desc;
	/**
	 * Kept as text even though the backup query compares it as a number with rating>0.0.
	 */
	private String rating;
	private String local;
	private String bookmark;
	/**
	 * backup.queryPoems reads only the first twelve columns, so this stays null for poems read
	 * from a backup file.
	 */
	private String language;

	public String getBook() {
		return book;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setBook(String book) {
		this.book = book;
	}

	public String getBookmark() {
		return bookmark;
	}

	public void setBookmark(String bookmark) {
		this.bookmark = bookmark;
	}

	public String getCat() {
		return cat;
	}

	public void setCat(String cat) {
		this.cat = cat;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getId() {
		return id;
	}
	
	public void setLanguage(String lang) {
		this.language = lang;
	}
	

	public String getLanguage() {
		return language;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getLocal() {
		return local;
	}

	public void setMyid(String myid) {
		this.myid = myid;
	}

	public String getMyid() {
		return myid;
	}

	public void setPoet(String poet) {
		this.poet = poet;
	}

	public String getPoet() {
		return poet;
	}

	public void setRadeef(String rade) {
		this.radeef = rade;
	}

	public String getRadeef() {
		return radeef;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getRating() {
		return rating;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getTopic() {
		return topic;
	}
}
