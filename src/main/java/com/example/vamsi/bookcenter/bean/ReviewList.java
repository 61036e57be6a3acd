/*
 * Holds one review as reviewer name, date and text, filled by the three-argument constructor or by
 * setters; all three are strings stored as given.
 */
package com.example.vamsi.bookcenter.bean;

import java.io.Serializable;

public class ReviewList implements Serializable {

	/**
	 * The date is stored as text, so this class neither parses nor checks it.
	 */
	public ReviewList(String name, String date, String review)
	{
		this.name = name;
		this.date = date;
		this.review = review;
	}
	
	public ReviewList() {
	}

	private String name;
	private String date;
	private String review;
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	
	public String getReview() {
		return review;
	}

	public void setReview(String review) {
		this.review = review;
	}

	int quantity;

}
