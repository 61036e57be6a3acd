/*
 * Takes card details and submits them, with a per-book summary of the shopping cart, to the
 * payment endpoint. onCreate reads the "isborrow" and "tax" extras and fills the card-type
 * spinner. payment copies the form values into fields and starts EnterPaymentData. That task walks
 * the ShoppingCart singleton and builds one delimited details string, splitting the tax evenly
 * across cart entries. It posts everything with the stored customer id. On a result of 1 it clears
 * the cart unless this is a borrow flow and opens MainActivity; otherwise onPostExecute shows a
 * failure dialog.
 */
package com.example.vamsi.bookcenter;

import android.app.AlertDialog;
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
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PagePayment extends ActionBarActivity {

	/**
	 * A non-empty value marks a borrow flow, in which the cart is kept after a successful payment.
	 */
	String isborrow;
	/**
	 * Total tax for the order. EnterPaymentData adds tax divided by the number of cart entries to
	 * each line total.
	 */
	float tax = 0;

	String CardNo,ExpDate,CvvDate,CardName,BillAddr,cardSelected;
	JSONParser jsonParser = new JSONParser();
	private static String url_insert_paymentdata = "http://203.0.113.10:80/books/insertpaymentdata.php";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment);

		Bundle b = getIntent().getExtras();
		isborrow = b.getString("isborrow");
		// Bundle.getFloat yields 0 when "tax" is absent, so no tax is added.
		tax = b.getFloat("tax");

		Spinner cardspinner = (Spinner) findViewById(R.id.card);

		// The label picked here is sent unchanged as the "cardSelected" parameter.
		List<String> cardlist = new ArrayList<String>();
		cardlist.add("VISA");
		cardlist.add("DISCOVER");
		cardlist.add("MASTER CARD");
		cardlist.add("AMERICAN EXPRESS");
		ArrayAdapter<String> cardadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cardlist);
		cardadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cardspinner.setAdapter(cardadapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		CustomSharedPreferences.init(getApplicationContext());
		if (CustomSharedPreferences.getPreferences("logined",false)) {
			getMenuInflater().inflate(R.menu.menu_main, menu);
		} else
			getMenuInflater().inflate(R.menu.main_not_logined, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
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

	public void openabout(){
		Intent intent = new Intent(this, PageAbout.class);
		startActivity(intent);
	}
	

	public void opencontact(){
		Intent intent = new Intent(this, PageCustomerMsg.class);
		startActivity(intent);
	}
	
	public void payment(View view){
		
		EditText cardNo=(EditText)findViewById(R.id.creditcardnodata);
		EditText expiryDate=(EditText)findViewById(R.id.expirydatedata);
		EditText cvvData=(EditText)findViewById(R.id.cvvdata);
		EditText cardName=(EditText)findViewById(R.id.nameoncarddata);
		EditText billAddr=(EditText)findViewById(R.id.billingaddressdata);
		Spinner cardView = (Spinner)findViewById(R.id.card);
		cardSelected =cardView.getSelectedItem().toString();
		CardNo=cardNo.getText().toString();
		ExpDate=expiryDate.getText().toString();
		CvvDate=cvvData.getText().toString();
		CardName=cardName.getText().toString();
		BillAddr=billAddr.getText().toString();
		// The form values are copied into fields because the background task reads those, not the
		// views.
		new EnterPaymentData().execute();

		
	}
	
	
	
	
	
    class EnterPaymentData extends AsyncTask<String, String, String> {
        
        
        
        protected String doInBackground(String... params) {
        	
        	// The cart maps Integer keys to BooksList entries. Only its values are read, in the
        	// HashMap's own iteration order.
        	ShoppingCart sc = ShoppingCart.getInstance();
            HashMap<Integer, BooksList> hm = sc.getShoppingCart();
            
        	// Each entry appends "title:quantity:store:saleType:total:rentDuration::". For
        	// example, a rent of 2 at "3.5" with tax 1.0 over 2 entries gives total 2*3.5+0.5=7.5.
        	String s ="";
        	// Overwritten for every entry, so the posted store is the one from the last entry
        	// iterated.
        	String store="";
        	for (BooksList bl : hm.values()) {
        		
        		s= s+bl.getTitle()+":";
        		s= s+bl.getQuantity()+":";
        		s= s+bl.getStore()+":";
        		s= s+bl.getSaleType()+":";
        		store = bl.getStore();
        		float tot = 0;
        		// Rentals price by getRent. Otherwise getSale is used, unless it reads "N/A" in
        		// any case; the total then stays 0 and gets no tax share.
        		if("rent".equals(bl.getSaleType())){
            		// hm.size() is at least 1 inside the loop, so the division never divides by
            		// zero.
            		tot = (bl.getQuantity()*Float.parseFloat(bl.getRent()))+(tax/hm.size()); 
        		}
        		else {
        				if(!("N/A".equalsIgnoreCase(bl.getSale()))){
        					
                    		tot = (bl.getQuantity()*Float.parseFloat(bl.getSale()))+(tax/hm.size()); 
        				}
        		}
        		s= s+tot+":";
        		s= s+bl.getRentDuration()+"::";
        		
        	}
        	
        	
    		// Building Parameters
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("CardNo", CardNo));
            param.add(new BasicNameValuePair("ExpDate", ExpDate));
            param.add(new BasicNameValuePair("CvvDate", CvvDate));
            param.add(new BasicNameValuePair("CardName", CardName));
            param.add(new BasicNameValuePair("BillAddr", BillAddr));
            param.add(new BasicNameValuePair("cardSelected", cardSelected));
            param.add(new BasicNameValuePair("store", store));
            param.add(new BasicNameValuePair("details", s));
            // init must precede the read. An unsaved customer id is sent as the empty string.
            CustomSharedPreferences.init(getApplicationContext());
        	String custid = CustomSharedPreferences.getPreferences("custid","");
            param.add(new BasicNameValuePair("custid", custid));

            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(url_insert_paymentdata,
                    "POST", param);
            
            try {
                int success = json.getInt("result");
            	
                if (success == 1) {
                	
                	// Only the purchase flow, with isborrow null or empty, clears the cart.
                	if(isborrow == null || isborrow.length() <= 0){
                		sc.deleteCart();
                	}
                	Intent intent = new Intent(getApplicationContext(),
                			MainActivity.class);
                	startActivity(intent);
                	// "SUCCESS" is returned only for result 1. Other results and JSON errors fall
                	// through to null.
                	return "SUCCESS";
                }
            } catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
        }

        @Override
        protected void onPostExecute(String result) {
        	// Every non-success outcome, including a parse error, shows the same "Payment failed"
        	// dialog.
        	if (!"SUCCESS".equals(result)) {
        		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(PagePayment.this);
        		dlgAlert.setMessage("Payment failed");
        		dlgAlert.setTitle("Message...");
        		dlgAlert.setPositiveButton("OK", null);
        		dlgAlert.create().show();
        	}
        }
    }

    	
}
