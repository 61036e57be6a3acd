/*
 * Shows the checkout page for the shared ShoppingCart singleton in one of two modes, chosen by an
 * optional "isborrow" extra. In borrow mode the list shows only borrowed books, the tax and total
 * views are hidden and the pay button becomes "OK". payment then posts the borrow through
 * InsertBorrowData, which clears borrowed items and returns to MainActivity on success. Otherwise
 * the list shows the other books, a text watcher adds the typed tax to the cart total, and payment
 * opens PagePayment with the tax. The customer name, customer id and login flag come from
 * CustomSharedPreferences.
 */
package com.example.vamsi.bookcenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.vamsi.bookcenter.adapter.CustomBookListSearchPageAdapter;
import com.example.vamsi.bookcenter.adapter.TransactionPageAdapter;
import com.example.vamsi.bookcenter.bean.BooksList;
import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionMain extends ActionBarActivity {


	CustomBookListSearchPageAdapter adapter;
	ListView mainView;
	ArrayList<String> listItems = new ArrayList<String>();
	final String[] qtyValues = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
	BooksList borrowBook;
	/**
	 * Stays null unless the intent carries a non-null "isborrow" extra; any non-empty value
	 * selects borrow mode.
	 */
	String isborrow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transactionmain);
		ShoppingCart shoppingCart = ShoppingCart.getInstance();
		TextView nameview = (TextView) findViewById(R.id.namevalue);
		CustomSharedPreferences.init(getApplicationContext());
		String custname = CustomSharedPreferences.getPreferences("customername", "");
		// Empty when no customer name has been saved.
		nameview.setText(custname);
		HashMap<Integer, BooksList> cart = shoppingCart.getShoppingCart();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if(bundle.getString("isborrow") != null) {
				isborrow = bundle.getString("isborrow");
			}
		}
		ArrayList<BooksList> filtered = new ArrayList<>();

		ListView mainView = (ListView) findViewById(R.id.listofcart);

		// In borrow mode only books with sale type "borrow" are kept, and borrowBook ends up as
		// the last such book met in the map's iteration; in normal mode all other books are kept.
		// A non-null but empty extra matches neither branch, so the list comes out empty.
		for (BooksList book : cart.values()) {
			if (isborrow != null && isborrow.length() > 0 && "borrow".equals(book.getSaleType())) {
				borrowBook = book;
				filtered.add(book);
			} else if (isborrow == null && !"borrow".equals(book.getSaleType())) {
				filtered.add(book);
			}
		}

		TransactionPageAdapter adapter = new TransactionPageAdapter(TransactionMain.this, filtered);
		mainView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		HashMap<Integer, BooksList> cartAll = shoppingCart.getShoppingCart();
		float tot = 0;
		// The total covers the whole cart, not just the filtered list. Rent items add quantity
		// times rent, items whose sale price is "N/A" add nothing, and all others add quantity
		// times sale price. Example: 2 rented at "3.5" plus 1 sold at "10" gives 17.0.
		for (BooksList book : cartAll.values()) {
			if ("rent".equals(book.getSaleType())) {
				tot += book.getQuantity() * Float.parseFloat(book.getRent());
			} else if ("N/A".equalsIgnoreCase(book.getSale())) {
				// no sale price, nothing to add
			} else {
				tot += book.getQuantity() * Float.parseFloat(book.getSale());
			}
		}

		// Copied into a final so the anonymous TextWatcher below can read it.
		final float total = tot;

		final EditText taxView = (EditText) findViewById(R.id.tax);
		final TextView totalView = (TextView) findViewById(R.id.totalamt);
		if(isborrow != null && isborrow.length() > 0) {
			Button okButton = (Button) findViewById(R.id.button7);
			// Hiding the tax field and relabelling the button "OK" is what payment later checks to
			// choose the borrow path.
			taxView.setVisibility(View.INVISIBLE);
			okButton.setText("OK");
			TextView taxview = (TextView) findViewById(R.id.textView56);
			taxview.setVisibility(View.INVISIBLE);
			TextView totalview = (TextView) findViewById(R.id.textView57);
			 totalview.setVisibility(View.INVISIBLE);
		} else {
			taxView.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					// Parses only once the text contains at least one digit; for example, a total
					// of 17.0 and a tax of "2" shows 19.0. Clearing the field leaves the last
					// shown total in place.
					if (taxView.getText().toString().matches(".*\\d.*")) {
						float totalWithTax = total + Float.parseFloat(taxView.getText().toString());
						totalView.setText(String.valueOf(totalWithTax));
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {

				}
			});
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		CustomSharedPreferences.init(getApplicationContext());
		if(CustomSharedPreferences.getPreferences("logined", false))
		{
			getMenuInflater().inflate(R.menu.menu_main, menu);

		}
		else
		{
			getMenuInflater().inflate(R.menu.main_not_logined, menu);
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;


		switch (item.getItemId()) {

			case R.id.cart:

				CustomSharedPreferences.init(getApplicationContext());
				// verify whether the user has logged in or not
				// if logged in redirect to shopping cart page
				if (!CustomSharedPreferences.getPreferences("logined",false)) {
					// if not logged in redirect to login page
					Intent intent = new Intent(this,PageLogin.class);
					// updating the session variable shopping cart, that the user is coming via shopping cart link,
					// after login has to redirect to shopping cart page
					CustomSharedPreferences.setPreferences("transaction", true);
					this.startActivity(intent);

				} else {
					// user already logged in redirect to shopping cart page
					Intent intent = new Intent(this,TransactionMain.class);
					this.startActivity(intent);
				}
				break;

			default:
				// Items other than the cart fall through to the default handling.
				processed = super.onOptionsItemSelected(item);
				break;
		}
		return processed;
	}

	public void payment(View v) {
		// check whether ok button
		Button okButton = (Button) findViewById(R.id.button7);
		// check whether it is borrow
		if (okButton.getText().toString().equalsIgnoreCase("OK")) {
			CustomSharedPreferences.init(getApplicationContext());
			String custid = CustomSharedPreferences.getPreferences("custid", "");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("store", borrowBook.getStore()));
			params.add(new BasicNameValuePair("title", borrowBook.getTitle()));
			params.add(new BasicNameValuePair("custid", custid));
			params.add(new BasicNameValuePair("totPrice", String.valueOf(0)));
			params.add(new BasicNameValuePair("quantity", String.valueOf(borrowBook.getQuantity())));
			String duration = borrowBook.getRentDuration();
			// Falls back to "10" when the duration is null, the literal text "null", or empty.
			if ("null".equals(duration) || duration == null || (duration != null && duration.length() <= 0)) {
				duration = "10";
			}
			InsertBorrowData insert = new InsertBorrowData();
			// The arguments follow the order InsertBorrowData reads them: store, title, customer
			// id, a price of zero, quantity, duration.
			insert.execute(borrowBook.getStore(), borrowBook.getTitle(), custid, String.valueOf(0), String.valueOf(borrowBook.getQuantity()), duration);
		} else {
			Intent intent = new Intent(this, PagePayment.class);
			Bundle bundle = new Bundle();
			EditText taxView = (EditText) findViewById(R.id.tax);
			// The tax sent on is 0 unless the field contains a digit, in which case the whole text
			// is parsed as a float.
			if (taxView != null && taxView.getText() != null && taxView.getText().toString() != null && taxView.getText().toString().matches(".*\\d.*"))
				bundle.putFloat("tax", Float.parseFloat(taxView.getText().toString()));
			else
				bundle.putFloat("tax", 0);

			if(isborrow != null && isborrow.length() > 0) {
				bundle.putString("isborrow", "Yes");
			}
			// PagePayment receives only the tax and, in borrow mode, the "isborrow" flag; it does
			// not receive the cart total computed here.
			intent.putExtras(bundle);

			this.startActivity(intent);
		}
	}

	class InsertBorrowData extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... args) {
			JSONParser jsonParser = new JSONParser();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("storeName", args[0]));
			params.add(new BasicNameValuePair("title", args[1]));
			params.add(new BasicNameValuePair("custID", args[2]));
			params.add(new BasicNameValuePair("totPrice", args[3]));
			params.add(new BasicNameValuePair("quantity", args[4]));
			params.add(new BasicNameValuePair("duration", args[5]));
			final JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/insertborrowdata.php", "POST", params);
			try {
				// This reply reports its outcome under "result", not "success" as the other
				// requests here do.
				int success = json.getInt("result");
				if (success == 1) {
					ShoppingCart shoppingCart = ShoppingCart.getInstance();
					// Removes the borrowed books from the shared cart, so the next visit to this
					// page no longer lists them.
					shoppingCart.deleteBorrow();
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}



}
