/*
 * Holds one book listing as plain fields, mostly strings: title, sale and rent values, ISBN,
 * publication year, store, condition, available quantity, sale type, rent duration and holder,
 * plus an int quantity. Callers either use the three-argument constructor and then setters for the
 * rest, or the empty constructor and setters for everything. Implementing Serializable lets a
 * listing be written out and read back whole.
 */
package com.example.vamsi.bookcenter.bean;

import java.io.Serializable;

public class BooksList implements Serializable {

	/**
	 * Sets only title, sale and rent, so every other field stays null, or 0 for quantity, until
	 * its setter runs.
	 */
	public BooksList(String title, String sale, String rent)
	{
		this.title = title;
		this.sale = sale;
		this.rent = rent;
	}
	
	public BooksList() {
	}

	private String title;
	private String rent;
	private String sale;
	private String isbn;
	private String pubYear;
	private String storename;
	private String condition;
	/**
	 * Text kept apart from the int quantity field; no code here keeps the two in step.
	 */
	private String quantityAvailable;
	private String type;
	private String rentDuration;
	private String holderid;
	int quantity;
	private float rating;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSale() {
		return sale;
	}

	public void setSale(String sale) {
		this.sale = sale;
	}
	
	public String getRent() {
		return rent;
	}

	public void setRent(String rent) {
		this.rent = rent;
	}

	public String getIsbn() {
		return this.isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public int getQuantity() {
		return this.quantity;
	}

	public void setQuantity(int i) {
		this.quantity = i;
	}

	public String getQuantityAvailable() {
		return this.quantityAvailable;
	}

	public void setQuantityAvailable(String quantity) {
		this.quantityAvailable = quantity;
	}

	/**
	 * The accessor name differs from its field, so sale type is stored in the type field.
	 */
	public String getSaleType() {
		return this.type;
	}

	public void setSaleType(String type) {
		this.type = type;
	}

	public String getPubYear() {
		return this.pubYear;
	}

	public void setPubYear(String pubYear) {
		this.pubYear = pubYear;
	}
	
	/**
	 * Reads and writes the storename field under the shorter name store.
	 */
	public String getStore() {
		return this.storename;
	}
	public void setStore(String store) {
		this.storename = store;
	}
	public String getCondition() {
		return this.condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public String getRentDuration() {
		return this.rentDuration;
	}
	public void setRentDuration(String rentDuration) {
		this.rentDuration = rentDuration;
	}
	/**
	 * Reads and writes the holderid field under the name holder.
	 */
	public String getHolder() {
		return this.holderid;
	}
	public void setHolder(String holder) {
		this.holderid = holder;
	}

}
