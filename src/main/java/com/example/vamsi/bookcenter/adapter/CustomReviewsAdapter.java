/*
 * Feeds a ListView one row per ReviewList item. The row layout is inflated only when the list
 * offers no view to reuse, and then its three text views are filled.
 */
package com.example.vamsi.bookcenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.vamsi.bookcenter.R;
import com.example.vamsi.bookcenter.bean.ReviewList;

import java.util.List;

/**
 * Row adapter for reviews: one row per review with its name, date and text.
 */
public class CustomReviewsAdapter extends BaseAdapter {
	  private Activity activity;
	  private LayoutInflater inflater;
	  private List<ReviewList> reviewItems;

	  public CustomReviewsAdapter(Activity activity, List<ReviewList> reviewItems) {
	    this.activity = activity;
	    this.reviewItems = reviewItems;
	  }

	  @Override
	  public int getCount() {
	    return reviewItems.size();
	  }

	  @Override
	  public Object getItem(int location) {
	    return reviewItems.get(location);
	  }

	  @Override
	  public long getItemId(int position) {
	    return position;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    // The inflater is created on the first getView call and kept in the field for later rows.
	    if (inflater == null)
	      inflater = (LayoutInflater) activity
	          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A view handed back by the list is reused as it is; only a null convertView inflates a
	    // new row.
	    if (convertView == null)
	      convertView = inflater.inflate(R.layout.reviewrow, null);

	      // All three texts are set on every call, so a reused row never keeps the previous
	      // review's values.
	      ReviewList m = reviewItems.get(position);
	      ((TextView) convertView.findViewById(R.id.reviewname)).setText(m.getName());
	      ((TextView) convertView.findViewById(R.id.reviewdate)).setText(m.getDate());
	      ((TextView) convertView.findViewById(R.id.reviewtext)).setText(m.getReview());
	      return convertView;
	  }
}
