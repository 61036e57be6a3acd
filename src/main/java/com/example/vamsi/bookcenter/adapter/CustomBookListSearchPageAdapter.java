/*
 * Turns each search result into a list row with a multi-line summary, a quantity spinner of 1 to
 * 10, and two buttons whose labels and visibility come from the book's sale price, rent price and
 * available quantity. The click handlers read the button labels back to choose their action, so
 * the labels set in getView decide what a tap does. A priced sale or rent adds a copy of the book
 * to the ShoppingCart singleton when the cart holds only the same store, Borrow adds it and moves
 * on to login or checkout, and Hold it files a hold request. Tapping the summary opens BookInfo
 * with the title.
 */
package com.example.vamsi.bookcenter.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.vamsi.bookcenter.BookInfo;
import com.example.vamsi.bookcenter.JSONParser;
import com.example.vamsi.bookcenter.MainActivity;
import com.example.vamsi.bookcenter.PageLogin;
import com.example.vamsi.bookcenter.R;
import com.example.vamsi.bookcenter.ShoppingCart;
import com.example.vamsi.bookcenter.TransactionMain;
import com.example.vamsi.bookcenter.bean.BooksList;
import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomBookListSearchPageAdapter extends BaseAdapter {
	  private Activity activity;
	  private LayoutInflater inflater;
	  /**
	   * Rows index straight into this list, so position must be below its size; button taps also
	   * change the quantity and sale type of the items held here.
	   */
	  private List<BooksList> bookItems;

	  public CustomBookListSearchPageAdapter(Activity activity, List<BooksList> bookItems) {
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
		  // Both click handlers parse the selected entry with Integer.parseInt, so every entry
		  // must stay a plain whole number.
		  final String[] qtyValues = { "1", "2", "3", "4", "5", "6" , "7",  "8" , "9",  "10"};
		  
	    if (inflater == null)
	      inflater = (LayoutInflater) activity
	          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A recycled row arrives with the texts, visibility and listeners of an earlier book,
	    // which is why every widget below is set again and every listener is replaced.
	    if (convertView == null)
	      convertView = inflater.inflate(R.layout.searchallresults, null);
	      
	      // Final so that the click listeners created below can read and update this row's book.
	      final BooksList m = bookItems.get(position);
	      final TextView titleView = (TextView) convertView.findViewById(R.id.booktitlelist);
	      final Spinner quantityView = (Spinner) convertView.findViewById(R.id.quantityspinner);
	      final Button button = (Button) convertView.findViewById(R.id.salebutton);
	      final Button rentButton = (Button) convertView.findViewById(R.id.rentbutton);
	      
	      String s = "Title: " + m.getTitle() + "\n";
	      s = s + "Store Name: " + m.getStore() + "\n";
	      s = s + "Condition: " + m.getCondition() + "\n";
	      s = s + "Pub Date: " + m.getPubYear() + "\n";
	      s = s + "Sale: " + m.getSale() + "\n";
	      s = s + "Rent: " + m.getRent() + "\n";
	      s = s + "Quantity: " + m.getQuantityAvailable() + "\n";
	      
	      
	      titleView.setText(s);
	      

	      // The title for BookInfo is read back out of the displayed text. It is all of the
	      // first line after the first colon, leading space included. The first line built above
	      // must stay "Title: ..." for this to work.
	      titleView.setOnClickListener(new View.OnClickListener() {
	    	     public void onClick(View v) {
	    	      Intent intent = new Intent(v.getContext(),BookInfo.class);
	    	      TextView tv = (TextView) v;
	    	      String temp = tv.getText().toString();
	    	      String[] s = temp.split("\n");
	    	      String[] s1 = s[0].split(":", 2);
	    	      Bundle bu = new Bundle();
	    	      bu.putString("title", s1[1]);
	    	      intent.putExtras(bu);
	    	      v.getContext().startActivity(intent);
	    	     }
	    	  });
	      
	      // Both buttons go back to visible with their default labels first, because a recycled
	      // row may still show Borrow, Hold it or a hidden button from the book it held before.
	      button.setVisibility(View.VISIBLE);
	      button.setText(R.string.searchallresults_sale_button);
	      rentButton.setVisibility(View.VISIBLE);
	      rentButton.setText(R.string.searchallresults_rent_button);
	      // A sale price of "N/A" or "0" means no sale, so the sale button is hidden; the rent
	      // check below works the same way.
	      if("N/A".equals(m.getSale()) || "0".equals(m.getSale())){
	    	  button.setVisibility(View.INVISIBLE);
	      }
	      
	      if("N/A".equals(m.getRent()) || "0".equals(m.getRent()) ){
	    	  rentButton.setVisibility(View.INVISIBLE);
	      }
	      
	      // When both prices are missing in the same form, the row switches to borrowing: the
	      // first button becomes Borrow, or, with no copies left, it is hidden and the rent button
	      // becomes Hold it. Example: sale and rent both "0" with quantity "3" shows only Borrow;
	      // quantity "0" shows only Hold it; sale "0" with rent "N/A" matches neither test, so
	      // both buttons stay hidden from the checks above.
	      if ((m.getSale().equals("N/A") && m.getRent().equals("N/A")) || 
	    		  (m.getSale().equals("0") && m.getRent().equals("0"))) {
	      		
	      			button.setVisibility(View.VISIBLE);
	      			button.setText("Borrow");
	      			// Quantity is compared as text, so only the exact string "0" counts as none
	      			// left.
	      			if("0".equalsIgnoreCase(m.getQuantityAvailable())){
	      				rentButton.setVisibility(View.VISIBLE);
	      				rentButton.setText("Hold it");
	      				button.setVisibility(View.INVISIBLE);
	      			}else {
	      				rentButton.setVisibility(View.INVISIBLE);
	      			}
	      }
	      
	      //fill the quantity spinner
	      ArrayAdapter<String> aa = new ArrayAdapter<String>(convertView.getContext(),
	      		R.layout.qty_spinner ,qtyValues);
	      aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	      // A fresh adapter on each bind puts the spinner back on its first entry, 1.
	      quantityView.setAdapter(aa);

	      // The row view is captured so the listeners can start activities from its context.
	      final View cv = convertView;
	      
	      rentButton.setOnClickListener(new View.OnClickListener() {
	    	     public void onClick(final View v) {
	    	      
	    	      // The label, not the prices, picks the branch: any label other than Hold it
	    	      // means renting.
	    	      if(!"Hold it".equalsIgnoreCase(rentButton.getText().toString())){
	    	    	  
	    	    	  ShoppingCart sc = ShoppingCart.getInstance();
	    	    	  // The row's book records the chosen quantity and type, while b2 is a new
	    	    	  // object carrying copies of the fields the cart uses; condition and
	    	    	  // publication year are not copied.
	    	    	  m.setQuantity(Integer.parseInt(quantityView.getSelectedItem().toString()));
	    	    	  m.setSaleType("rent");
	    	    	  
	    	    	  BooksList b2 = new BooksList();
	    	    	  b2.setQuantity(Integer.parseInt(quantityView.getSelectedItem().toString()));
	    	    	  b2.setSaleType("rent");
	    	    	  b2.setSale(m.getSale());
	    	    	  b2.setRent(m.getRent());
	    	    	  b2.setIsbn(m.getIsbn());
	    	    	  b2.setTitle(m.getTitle());
	    	    	  b2.setStore(m.getStore());
	    	    	  
	    	    	  HashMap<Integer, BooksList> blcheck = sc.getShoppingCart();
	    	    	  boolean different = false;
	    	    	  
	    	    	  // The loop sets different when any cart entry comes from a store other than
	    	    	  // this row's, so an empty cart or one holding only this store lets the add
	    	    	  // go through. Example: with two books from store A in the cart, a tap on a
	    	    	  // store B row shows the same-store message and adds nothing.
	    	    	  for (Iterator<Map.Entry<Integer, BooksList>> it = blcheck.entrySet().iterator(); it.hasNext();) {
	    	    	        Map.Entry<Integer, BooksList> pair = it.next();
	    	    	        BooksList blnew = pair.getValue();
	    	    	        if(!blnew.getStore().equals(m.getStore())){
	    	    	        	different = true;
	    	    	        }
	    	    	    }
	    	    	 
	    	    	  if(!different) {
		    	    	  sc.addToShoppingCart(b2);
		    			  AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		    			  builder.setMessage("Book added to cart");
		    			  builder.setTitle("Info");
		    			  AlertDialog alert = builder.create();
		    			  alert.show();
	    	    	  } else {
	    	    		  AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		    			  builder.setMessage("You should have books from the same store in cart");
		    			  builder.setTitle("Info");
		    			  AlertDialog alert = builder.create();
		    			  alert.show();
	    	    	  }
	    	    	
	    	      }else{
	    	    	  
	    	    	  /*Save hold request to hold table*/
	    	    	  if("N/A".equals(m.getHolder())){
		    	    	  // Reached only when the holder is "N/A"; a signed-out user goes to
		    	    	  // PageLogin with the store and ISBN as extras, and a signed-in one sends
		    	    	  // the hold request at once.
		    	    	  if(!CustomSharedPreferences.getPreferences("logined", false)){
		    	    		  Intent intent = new Intent(cv.getContext(),PageLogin.class);
		    				  Bundle b = new Bundle();
		    				  b.putString("store", m.getStore());
		    				  b.putString("isbn", m.getIsbn());
		    				  intent.putExtras(b);
		    				  cv.getContext().startActivity(intent);
		    	    	  }else{
		    	    		  // The request is made on a new thread, so the tap returns at once;
		    	    		  // the reply is also handled on that thread.
		    	    		  final Runnable o = new Runnable() {
		    		        	
				    		        public void run() {
				    		                  JSONParser json_parser = new JSONParser();
		    		        	
				    		                  // Preferences are initialised with the tapped view's
				    		                  // context before the customer id is read; a missing
				    		                  // id is sent as an empty string.
				    		                  CustomSharedPreferences.init(v.getContext());				    		                  
				    		                  String custid = CustomSharedPreferences.getPreferences("custid", "");
		    		                  
				    		                    List<NameValuePair> param = new ArrayList<NameValuePair>();
				    		                    
				    		                    param.add(new BasicNameValuePair("store", m.getStore()));
				    		                    param.add(new BasicNameValuePair("isbn", m.getIsbn()));
				    		                    param.add(new BasicNameValuePair("custid", custid));
				    		                    
				    		                    // Posts store, ISBN and customer id as form fields
				    		                    // and parses the reply as JSON.
				    		                    JSONObject json = 
				    		                    		json_parser.makeHttpRequest("http://203.0.113.50:80/books/saveholdit.php", "POST", param);

	    		                  
				    		                    try {
				    		                      int success = json.getInt("result");
				    		                      // Only a result of 1 moves on to MainActivity; any
				    		                      // other value leaves the screen as it is, and a
				    		                      // reply without an integer result ends in the caught
				    		                      // JSONException, which is only printed.
				    		                      if(success == 1){
				    		                    	  Intent intent = new Intent(v.getContext(),MainActivity.class);
				    		                    	  v.getContext().startActivity(intent);
				    		                      }			    		                      

				    		                    } catch (JSONException e) {
				    		                      e.printStackTrace();
				    		                    }
				    		          }
				    		        
				    		      };
				    		      Thread new_thread = new Thread(o);
				    		      new_thread.start();
		    	    	  }
	    	    	  }else{
	    	    		  AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		    			  builder.setMessage("You can hold it after: " + m.getRentDuration());
		    			  builder.setTitle("Info");
		    			  AlertDialog alert = builder.create();
		    			  alert.show();
	    	    	  }
	    	    	  

	    	      }
	    	     
	    	     }
	    	  });
	      
	      
	      
	      button.setOnClickListener(new View.OnClickListener() {
	    	     
	    	     public void onClick(View v) {
	    	      
	    	      // Any label other than Borrow is a purchase; this branch mirrors the rent one,
	    	      // storing the type "sale" instead.
	    	      if(!"Borrow".equals(button.getText().toString())){
	    	    	  
	    	    	  ShoppingCart sc = ShoppingCart.getInstance();
	    	    	  
	    	    	  BooksList b2 = new BooksList();
	    	    	  b2.setQuantity(Integer.parseInt(quantityView.getSelectedItem().toString()));
	    	    	  
	    	    	  b2.setSaleType("sale");
	    	    	  b2.setSale(m.getSale());
	    	    	  b2.setRent(m.getRent());
	    	    	  b2.setIsbn(m.getIsbn());
	    	    	  b2.setTitle(m.getTitle());
	    	    	  b2.setStore(m.getStore());
	    	    	  
	    	    	  m.setQuantity(Integer.parseInt(quantityView.getSelectedItem().toString()));
	    	    	  m.setSaleType("sale");
	    	    	  
	    	    	  HashMap<Integer, BooksList> blcheck = sc.getShoppingCart();
	    	    	  boolean different = false;
	    	    	  
	    	    	  for (Iterator<Map.Entry<Integer, BooksList>> it = blcheck.entrySet().iterator(); it.hasNext();) {
	    	    	        Map.Entry<Integer, BooksList> pair = it.next();
	    	    	        BooksList blnew = pair.getValue();
	    	    	        if(!blnew.getStore().equals(m.getStore())){
	    	    	        	different = true;
	    	    	        }
	    	    	    }
	    	    	  
	    	    	  if(!different){
	    	    	  
		    	    	  sc.addToShoppingCart(b2);
		    			  AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		    			  builder.setMessage("Book added to cart");
		    			  builder.setTitle("Info");
		    			  AlertDialog alert = builder.create();
		    			  alert.show();
	    	    	  }else{
	    	    		  AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		    			  builder.setMessage("You should have books from the same store in cart");
		    			  builder.setTitle("Info");
		    			  AlertDialog alert = builder.create();
		    			  alert.show();
	    	    	  }
	    	    	
	    	      }else{
	    	    	  
	    	    	  // Borrowing adds the copy without the same-store test used for sale and
	    	    	  // rent.
	    	    	  ShoppingCart sc = ShoppingCart.getInstance();
	    	    	  
	    	    	  BooksList b2 = new BooksList();
	    	    	  b2.setQuantity(Integer.parseInt(quantityView.getSelectedItem().toString()));
	    	    	  b2.setSaleType("borrow");
	    	    	  b2.setSale(m.getSale());
	    	    	  b2.setRent(m.getRent());
	    	    	  b2.setIsbn(m.getIsbn());
	    	    	  b2.setTitle(m.getTitle());
	    	    	  b2.setStore(m.getStore());
	    	    	  
	    	    	  m.setQuantity(Integer.parseInt(quantityView.getSelectedItem().toString()));
	    	    	  m.setSaleType("borrow");
	    	    	  
		    	    	  sc.addToShoppingCart(b2);
	    	    	  
	    	    	// Signed-out users go to PageLogin with isborrow set to Yes, after the
	    	    	// transaction preference is stored as true; signed-in users go straight to
	    	    	// TransactionMain with the same extra.
	    	    	if(!CustomSharedPreferences.getPreferences("logined", false)){
	    	    			Intent intent = new Intent(cv.getContext(),PageLogin.class);
	    	    			Bundle b = new Bundle();
	    	    			b.putString("isborrow", "Yes");
	    	    			intent.putExtras(b);
	    	    			CustomSharedPreferences.setPreferences("transaction", true);
	    	    			cv.getContext().startActivity(intent);
	    	    	  }else{
	    	    		  Intent intent = new Intent(cv.getContext(),TransactionMain.class);
	    	    		  
	    	    		  Bundle b = new Bundle();
	    	    		  b.putString("isborrow", "Yes");
	    	    		  intent.putExtras(b);
	    	    		  cv.getContext().startActivity(intent);
	    	    	  }

	    	      }
	    	      
	    	     }
	    	  });
	      
	      return convertView;
	      
	  }
}
