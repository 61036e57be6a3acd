/*
 * Shows the books one store has in one sub category. onCreate hands both extras to GetBooksList,
 * whose background request reads the reply rows into BooksList beans and then installs the adapter
 * on the UI thread. The options menu switches on the "logined" preference, and the cart item sends
 * a logged-out user to PageLogin first.
 */
package com.example.vamsi.bookcenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.example.vamsi.bookcenter.adapter.CustomBookListAdapter;
import com.example.vamsi.bookcenter.bean.BooksList;
import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists a store's books in one sub category ("subcat" and "storename" extras).
 */
public class ListOfBooks extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listofbooks);
		Bundle b = getIntent().getExtras();
		// The order is read back by position: args[0] is sent as subcat and args[1] as storename.
		// The activity needs extras, because getExtras returns null for an intent without any.
		new GetBooksList().execute(b.getString("subcat"), b.getString("storename"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		CustomSharedPreferences.init(getApplicationContext());
		if (CustomSharedPreferences.getPreferences("logined", false)) {
			getMenuInflater().inflate(R.menu.menu_main, menu);
		} else {
			getMenuInflater().inflate(R.menu.main_not_logined, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.cart:
				CustomSharedPreferences.init(getApplicationContext());
				if (!CustomSharedPreferences.getPreferences("logined", false)) {
					Intent log = new Intent(this, PageLogin.class);
					// Set before the login starts; AccountJobsTest's job 2 expects this path to
					// end at TransactionMain with the flag cleared again.
					CustomSharedPreferences.setPreferences("transaction", true);
					startActivity(log);
				} else {
					Intent cart = new Intent(this, TransactionMain.class);
					startActivity(cart);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	class GetBooksList extends AsyncTask<String, String, String> {
		JSONParser jsonParser = new JSONParser();

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("subcat", args[0]));
			params.add(new BasicNameValuePair("storename", args[1]));
			JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/getbookslist.php", "POST", params);
			try {
				if (json.getInt("success") == 1) {
					// The rows sit one level down: a reply like
					// {"success":1,"storecomplete":[[{...},{...}]]} gives two rows. When success
					// is not 1, or the reply is null and getInt throws, no adapter is set.
					JSONArray storeinfo = json.getJSONArray("storecomplete").getJSONArray(0);
					final List<BooksList> booksList = new ArrayList<BooksList>();
					for (int i = 0; i < storeinfo.length(); i++) {
						JSONObject row = storeinfo.getJSONObject(i);
						BooksList bl = new BooksList();
						// Every field is read with getString, so a single row missing a key throws
						// JSONException and the whole list is dropped.
						bl.setSale(row.getString("salesPrice"));
						bl.setRent(row.getString("rentPrice"));
						bl.setTitle(row.getString("title"));
						bl.setIsbn(row.getString("isbn"));
						bl.setCondition(row.getString("condDesc"));
						bl.setStore(row.getString("storeName"));
						bl.setPubYear(row.getString("pubDate"));
						bl.setHolder(row.getString("holderID"));
						bl.setQuantityAvailable(row.getString("quantity"));
						bl.setRentDuration(row.getString("rentDuration"));
						booksList.add(bl);
					}
					// The list view may only be touched on the UI thread, hence the hop; booksList
					// is final so the Runnable can capture it.
					runOnUiThread(new Runnable() {
						public void run() {
							ListView mainView = (ListView) findViewById(R.id.listofbooks);
							mainView.setAdapter(new CustomBookListAdapter(ListOfBooks.this, booksList));
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
