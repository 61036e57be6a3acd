/*
 * Shows a borrow form in which the user picks "call number" or "ISBN" from a spinner and enters a
 * library name and four entries, then sends them in a POST from a background task. When the
 * response reports success, each book in the first inner array of "storecomplete" goes into the
 * shared ShoppingCart singleton as a one-copy rental, and then TransactionMain is opened. The
 * options menu depends on the "logined" preference, and its About and Contact items open other
 * pages.
 */
package com.example.vamsi.bookcenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.vamsi.bookcenter.bean.BooksList;
import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PageBorrow extends ActionBarActivity{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.borrow);
		// The selected spinner text itself is what borrow() sends as "callno", so these two
		// strings are the exact values the server receives.
		Spinner callnumber=(Spinner)findViewById(R.id.CALLNUMBER);
    	List<String> callnumberlist=new ArrayList<String>();
    	callnumberlist.add("call number");
    	callnumberlist.add("ISBN");
    	ArrayAdapter<String> callnumberadapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, callnumberlist);
    	callnumberadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	callnumber.setAdapter(callnumberadapter);
    	
	}
	/**
	 * init runs before every read. The default of false means a missing "logined" preference gives
	 * the not-logged-in menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
    	CustomSharedPreferences.init(getApplicationContext());
    	boolean logined = CustomSharedPreferences.getPreferences("logined", false);
    	if(logined){
    		getMenuInflater().inflate(R.menu.menu_main, menu);
    	}
    	else{
    		getMenuInflater().inflate(R.menu.main_not_logined, menu);
    	}
        return true;
    }
    
	
    /**
     * Only the about and contact ids are handled here; every other id falls through to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.about:
            openabout();
            return true;
        case R.id.contact:
            opencontact();
         	return true;
         	
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    public void openabout() 
    {
        Intent i = new Intent(this, PageAbout.class);
        startActivity(i);
    }

    public void opencontact() 
    {
        Intent i = new Intent(this, PageCustomerMsg.class);
        startActivity(i);
    }
    
    /**
     * Views are read when the button is clicked. The six values are passed by position, so their
     * order must match args[0] to args[5] in doInBackground. Empty fields are sent as empty
     * strings.
     */
    public void borrow(View view){
    	   Spinner callnumber = (Spinner)findViewById(R.id.CALLNUMBER);                
           String callnumberdata = callnumber.getSelectedItem().toString();
           
    	   EditText librarynamevalue=(EditText)findViewById(R.id.borrowlibraryname);
    	   String librarynameValue=librarynamevalue.getText().toString();
    	   
    	   EditText borrow1View=(EditText)findViewById(R.id.borrow1);
    	   String borrow1=borrow1View.getText().toString();
    	   
    	   EditText borrow2View=(EditText)findViewById(R.id.borrow2);
    	   String borrow2=borrow2View.getText().toString();
    	   
    	   EditText borrow3View=(EditText)findViewById(R.id.borrow3);
    	   String borrow3=borrow3View.getText().toString();
    	   
    	   EditText borrow4View=(EditText)findViewById(R.id.borrow4);
    	   String borrow4=borrow4View.getText().toString();
    	   
    	   // A fresh task is created on each click because one AsyncTask instance can be executed
    	   // only once.
    	   GetBookDetails details=new GetBookDetails ();
    	   details.execute(callnumberdata, librarynameValue,borrow1,borrow2,borrow3,borrow4);
    }
    
    class GetBookDetails extends AsyncTask<String, String, String> 
	{
	      JSONParser jsonParser = new JSONParser();

		    @Override
			protected String doInBackground(String... args) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
	
				params.add(new BasicNameValuePair("callno", args[0]));
				params.add(new BasicNameValuePair("name", args[1]));
				params.add(new BasicNameValuePair("b1", args[2]));
				params.add(new BasicNameValuePair("b2", args[3]));
				params.add(new BasicNameValuePair("b3", args[4]));
				params.add(new BasicNameValuePair("b4", args[5]));
				JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.50:80/books/getbookslistborrow.php", "POST", params);
				// Any exception while reading the response, such as a missing key, is printed and
				// the task ends without opening the cart.
				try {
					int success = json.getInt("success");
					// Any value other than 1 skips both the cart update and the navigation.
					if (success == 1) {
						JSONArray storeinfoObj = json.getJSONArray("storecomplete");//arrays[storeBooks Number]
						JSONArray storeinfo = storeinfoObj.getJSONArray(0);//all books inside arrays[0], get them all first
						for(int g=0;g<storeinfo.length();g++)
							//every returned book goes into the cart as a rental
						{
							ShoppingCart sc=ShoppingCart.getInstance();//get the singleton instance
							BooksList b2 =new BooksList();
							
							// Quantity 1 and sale type "rent" are fixed. Both prices are copied as
							// strings from "salesPrice" and "rentPrice", so the cart gets the sale
							// price too.
							b2.setQuantity(1);
							b2.setSaleType("rent");
							b2.setSale(storeinfo.getJSONObject(g).getString("salesPrice"));
							b2.setRent(storeinfo.getJSONObject(g).getString("rentPrice"));
							b2.setIsbn(storeinfo.getJSONObject(g).getString("isbn"));
							b2.setTitle(storeinfo.getJSONObject(g).getString("title"));//binding
							b2.setStore(storeinfo.getJSONObject(g).getString("storeName"));
							sc.addToShoppingCart(b2);//add what is needed in shopping cart directly
						}
						// Runs only after the loop, so TransactionMain starts with every returned
						// book already added. With an empty inner array the loop adds nothing, but
						// the page still opens.
						Intent intent = new Intent(PageBorrow.this, TransactionMain.class);
						startActivity(intent);//all buying renting process is here
						
					} 
					
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
					
				return null;
		    }
	
	}
}
