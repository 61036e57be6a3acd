/*
 * Shows each cart or transaction item with its title, quantity, store and a line total, which is
 * the unit price for its sale type times the quantity.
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
import com.example.vamsi.bookcenter.bean.BooksList;

import java.util.List;

public class TransactionPageAdapter extends BaseAdapter {
	  private Activity activity;
	  private LayoutInflater inflater;
	  private List<BooksList> bookItems;

	  public TransactionPageAdapter(Activity activity, List<BooksList> bookItems) {
	    this.activity = activity;
	    this.bookItems = bookItems;
	  }

	  @Override
	  public int getCount() {
	    return bookItems.size();
	  }

	  @Override
	  public Object getItem(int location) {
	    return bookItems.get(location);
	  }

	  @Override
	  public long getItemId(int position) {
	    return position;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		  
	    if (inflater == null)
	      inflater = (LayoutInflater) activity
	          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    if (convertView == null)
	      convertView = inflater.inflate(R.layout.transactiondetail, null);
	      
	      BooksList m = bookItems.get(position);
	      TextView titleView = (TextView) convertView.findViewById(R.id.titlevalue);
	      TextView quantityView = (TextView) convertView.findViewById(R.id.quantityvalue);
	      TextView priceView = (TextView) convertView.findViewById(R.id.pricevalue);
	      TextView storeview = (TextView) convertView.findViewById(R.id.storevalue);
	      
	      titleView.setText(m.getTitle());
	      // The int quantity is turned into text first, since setText with a bare int would be
	      // read as a resource id.
	      quantityView.setText(String.valueOf(m.getQuantity()));
	      
	      // Rent items use the rent price and sale items the sale price, with the type compared
	      // without case; an "N/A" price or any other type, such as borrow, shows 0. Example: rent
	      // "2.5" with quantity 3 shows 7.5.
	      if("rent".equalsIgnoreCase(m.getSaleType())){
	    	  if(!"N/A".equalsIgnoreCase(m.getRent())){
	    		  // Any price other than "N/A" must parse as a float, or Float.parseFloat throws
	    		  // NumberFormatException here.
	    		  float f = Float.parseFloat(m.getRent());
	    		  priceView.setText(String.valueOf(f * m.getQuantity()));
	    	  }else{
	    		  // The integer 0 prints as "0", while a stored price of "0" goes through the
	    		  // float path and prints as "0.0".
	    		  priceView.setText(String.valueOf(0));
	    	  }
	      } else if ("sale".equalsIgnoreCase(m.getSaleType())){
	    	  if(!"N/A".equalsIgnoreCase(m.getSale())){
	    		  float f = Float.parseFloat(m.getSale());
	    		  priceView.setText(String.valueOf(f * m.getQuantity()));
	    	  }else{
	    		  priceView.setText(String.valueOf(0));
	    	  }
	      } else {
	    	  priceView.setText(String.valueOf(0));
	      }
	      
	      storeview.setText(m.getStore());

	      return convertView;
	      
	  }
}
