package com.example.vamsi.bookcenter.adapter;

import android.app.Activity;

import com.example.vamsi.bookcenter.bean.ReviewList;

import java.util.List;

/**
 * Row adapter for a book's reviews: rows as CustomReviewsAdapter's.
 */
public class CustomBookReviewsAdapter extends CustomReviewsAdapter {

	  public CustomBookReviewsAdapter(Activity activity, List<ReviewList> reviewItems) {
	    super(activity, reviewItems);
	  }
}
