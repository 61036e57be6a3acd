/*
 * Holds one store entry: name, services, distance and a float rating from the four-argument
 * constructor, plus latitude, longitude, reviews and id, which only setters fill. Accessors store
 * and return values unchanged.
 */
package com.example.vamsi.bookcenter.bean;

public class StoreList {

	/**
	 * Sets four fields; latitude, longitude, reviews and storeid stay null until their setters
	 * run.
	 */
	public StoreList(String storeName, String storeServices, String distance, float rating)
	{
		this.storeName = storeName;
		this.storeServices = storeServices;
		this.distance = distance;
		this.rating = rating;
	}
	
	public StoreList() {
	}
	

	private float rating;
	private String storeName;
	private String storeServices;
	private String distance;
	/**
	 * Coordinates are text, like distance, so callers convert them before any position maths.
	 */
	private String latitude;
	private String longitude;
	private String reviews;
	private String storeid;

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	
	public String getStoreServices() {
		return storeServices;
	}

	public void setStoreServices(String storeServices) {
		this.storeServices = storeServices;
	}
	
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLatitude() {
		return this.latitude;
	}
	
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	public String getLongitude() {
		return this.longitude;
	}
	
	public void setRating(float rating) {
		this.rating = rating;
	}
	
	public float getRating() {
		return this.rating;
	}
	
	public String getReviews() {
		return this.reviews;
	}
	
	public void setReviews(String reviews) {
		this.reviews = reviews;
	}
	public String getStoreId(){
		return storeid;
	}
	public void setStoreid(String storeid){
		this.storeid = storeid;
	}
}
