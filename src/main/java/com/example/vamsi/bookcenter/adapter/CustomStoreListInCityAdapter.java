/*
 * Binds each StoreList to a row showing its name, rating, services and distance, and wires three
 * taps. The name opens StoreDetails with the store name, the rating bar opens StoreReviewsPage
 * with the name and store id, and the map icon opens a view intent for the store's coordinates.
 * All three listeners capture this row's store and are set on every bind, so a recycled row acts
 * for the store it now shows.
 */
package com.example.vamsi.bookcenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.vamsi.bookcenter.R;
import com.example.vamsi.bookcenter.StoreDetails;
import com.example.vamsi.bookcenter.StoreReviewsPage;
import com.example.vamsi.bookcenter.bean.StoreList;

import java.util.List;

public class CustomStoreListInCityAdapter extends BaseAdapter {
	  private Activity activity;
	  private LayoutInflater inflater;
	  private List<StoreList> storeItems;

	  public CustomStoreListInCityAdapter(Activity activity, List<StoreList> storeItems) {
	    this.activity = activity;
	    this.storeItems = storeItems;
	  }

	  @Override
	  public int getCount() {
	    return storeItems.size();
	  }

	  @Override
	  public Object getItem(int location) {
	    return storeItems.get(location);
	  }

	  @Override
	  public long getItemId(int position) {
	    return position;
	  }

	  @Override
	  public View getView(int position, View convertView, final ViewGroup parent) {
	    if (inflater == null)
	      inflater = (LayoutInflater) activity
	          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    if (convertView == null)
	      convertView = inflater.inflate(R.layout.listofstoresincity, null);
	      
	      final StoreList m = storeItems.get(position);
	      TextView storename = (TextView) convertView.findViewById(R.id.storeName);
	      // Copied into a final local so the listeners open the store this row was last bound to.
	      final String store = m.getStoreName();
	      storename.setOnClickListener(new View.OnClickListener() {
		    	     public void onClick(View v) {
		    	      Intent intent = new Intent(parent.getContext(),StoreDetails.class);
		    	      
		    	      Bundle bu = new Bundle();
		    	      bu.putString("storename", store);
		    	      intent.putExtras(bu);
		    	      v.getContext().startActivity(intent);
		    	     }
		    	  });
	      
	      RatingBar rating = (RatingBar) convertView.findViewById(R.id.rating);
	      TextView storeServices = (TextView) convertView.findViewById(R.id.storeServices);
	      TextView distance = (TextView) convertView.findViewById(R.id.distance);
	      
	      storename.setText(m.getStoreName());
	      rating.setRating(m.getRating());
	      // A tap on the rating bar (its up event) opens the store's reviews instead of changing the rating.
	      // Returning true consumes the event, so the bar stays display-only.
	      rating.setOnTouchListener(new View.OnTouchListener() {
	    	    public boolean onTouch(View v, MotionEvent event) {
	    	    	// Every event other than the lift returns early without acting, so one tap
	    	    	// opens the reviews page once.
	    	    	if (event.getAction() != MotionEvent.ACTION_UP) return true;
	    	    	final Intent intent = new Intent(v.getContext(),StoreReviewsPage.class);
	    	    	Bundle b = new Bundle();
	    	    	b.putString("store", store);
		  	    	b.putString("storeid", m.getStoreId());
		  	    	intent.putExtras(b);
		  	    	v.getContext().startActivity(intent);
		  	    	return true;
	    	    }
	    	});
	      storeServices.setText(m.getStoreServices());
	      distance.setText(m.getDistance());
	      // Coordinates stay strings and go into the map query unchanged.
	      final String latitude = m.getLatitude();
	      final String longitude = m.getLongitude();
	      
	      ImageView maps =  (ImageView) convertView.findViewById(R.id.googlemapsicon);
	      maps.setOnClickListener(new View.OnClickListener() {
		     public void onClick(View v) {
		      // Only the store name is URI-encoded; latitude and longitude are inserted as given.
		      // Example: latitude "12.9", longitude "77.6" and name "City Books" give the query
		      // loc:12.9,77.6 (City%20Books). ACTION_VIEW lets the system choose which installed
		      // app handles the address.
		      String uri = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " (" + Uri.encode(m.getStoreName()) + ")" ;
		      Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
		    		    Uri.parse(uri));
		      v.getContext().startActivity(intent);
		     }
		  });
	      
	      
	      return convertView;
	      
	  }
}
