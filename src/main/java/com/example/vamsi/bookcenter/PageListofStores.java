/*
 * Shows the stores that match whatever search extras the activity was started with. onCreate turns
 * the extras it finds into request parameters, and GetStoreList posts them and reads each reply
 * row into a StoreList. The list view then gets its adapter on the UI thread, and the options menu
 * depends on the "logined" preference.
 */
package com.example.vamsi.bookcenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.example.vamsi.bookcenter.adapter.CustomStoreListInCityAdapter;
import com.example.vamsi.bookcenter.bean.StoreList;
import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the stores that match the extra it was started with: city, state, zip, type, subcat,
 * subsubcat, or latitude and longitude (nearest first).
 */
public class PageListofStores extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listofstores);
		Bundle b = getIntent().getExtras();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only keys whose extra is present are sent: started with just city "Austin", the request
		// body is city=Austin.
		for (String key : new String[] {"city", "state", "zip", "type", "subcat", "subsubcat"}) {
			if (b.getString(key) != null)
				params.add(new BasicNameValuePair(key, b.getString(key)));
		}
		// Longitude is added whenever latitude is present. Bundle.getDouble returns 0.0 for a
		// missing key, so both extras belong together.
		if (b.containsKey("latitude")) {
			params.add(new BasicNameValuePair("latitude", String.valueOf(b.getDouble("latitude"))));
			params.add(new BasicNameValuePair("longitude", String.valueOf(b.getDouble("longitude"))));
		}
		// The whole parameter list travels as one argument and arrives in doInBackground as
		// args[0].
		new GetStoreList().execute(params);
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
		return true;
	}

	class GetStoreList extends AsyncTask<List<NameValuePair>, String, String> {
		JSONParser jsonParser = new JSONParser();

		@Override
		protected String doInBackground(List<NameValuePair>... args) {
			JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/getstoreinfo.php", "POST", args[0]);
			try {
				if (json.getInt("success") == 1) {
					// As in ListOfBooks, the rows are the first element of the storecomplete
					// array.
					JSONArray storeinfo = json.getJSONArray("storecomplete").getJSONArray(0);
					final List<StoreList> storeList = new ArrayList<StoreList>();
					for (int i = 0; i < storeinfo.length(); i++) {
						JSONObject row = storeinfo.getJSONObject(i);
						// Rating arrives as a string and is parsed. A value that is not a number
						// throws NumberFormatException, which is caught below, and then no list is
						// shown.
						StoreList sl = new StoreList(row.getString("storeName"), row.getString("storeServices"),
								row.getString("distance"), Float.parseFloat(row.getString("rating")));
						sl.setStoreid(row.getString("storeid"));
						sl.setLatitude(row.getString("latitude"));
						sl.setLongitude(row.getString("longitude"));
						storeList.add(sl);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							ListView mainView = (ListView) findViewById(R.id.listofstores);
							mainView.setAdapter(new CustomStoreListInCityAdapter(PageListofStores.this, storeList));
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
