/*
 * Shows one store's details. onCreate takes the store name from the launching intent and starts
 * GetStoreDetailsinfo, which posts the name to the server on a background thread and reads the
 * first record of the reply. A UI-thread runnable then fills the text views and wires click
 * handlers. Those handlers lead on to the reviews page, the associated-stores list, the store
 * website, or ListCategory, which fetches the store's book categories and opens ListCategories
 * with them grouped by category. The options menu depends on the shared "logined" flag.
 */
package com.example.vamsi.bookcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.vamsi.bookcenter.adapter.CustomStoreListInCityAdapter;
import com.example.vamsi.bookcenter.bean.StoreList;
import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StoreDetails extends ActionBarActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storedetails);
		// Assumes the launching intent carries a "storename" extra; getExtras returns null when no
		// extras were added, so this activity must be started with them.
		Bundle bundle = getIntent().getExtras();
		String storename = bundle.getString("storename");
		GetStoreDetailsinfo details = new GetStoreDetailsinfo();
		// The network call runs off the main thread and the views are filled in later by the task,
		// so the layout set above shows empty fields until the reply arrives.
		details.execute(storename);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// init must run before getPreferences so the helper has a context; the "logined" flag then
		// picks between the logged-in and logged-out menu resources.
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
		// Reports every item as handled without acting on it, so no menu entry does anything on
		// this screen.
		return true;

	}

	class GetStoreDetailsinfo extends AsyncTask<String, String, String> {
		private List<StoreList> storeList = new ArrayList<StoreList>();
		ListView mainView;
		CustomStoreListInCityAdapter adapter;
		JSONParser jsonParser = new JSONParser();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {


			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Declared final so the click listeners created inside the runnable below can reuse it
			// when starting ListCategory and the reviews page.
			final String storename = args[0];
			params.add(new BasicNameValuePair("storename",storename));
			final JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/getstoredetails.php", "POST", params);
			try {
				int success = json.getInt("success");

				if (success == 1) {
					final JSONArray storeinfoObj = json.getJSONArray("storecomplete");
					// The reply nests the store as the first object of the first inner array under
					// "storecomplete". Only that object is read, and a missing key throws a
					// JSONException that the catch below logs, leaving the screen unfilled.
					final JSONArray storeinfo = storeinfoObj.getJSONArray(0);
					final String reviews = storeinfo.getJSONObject(0).getString("reviews");
					final String storeName = storeinfo.getJSONObject(0).getString("storeName");
					final String address = storeinfo.getJSONObject(0).getString("address");
					final String phone = storeinfo.getJSONObject(0).getString("phone");
					final String website = storeinfo.getJSONObject(0).getString("website");
					final String type = storeinfo.getJSONObject(0).getString("type");
					final String assStore = storeinfo.getJSONObject(0).getString("assStore");
					final String storeid = storeinfo.getJSONObject(0).getString("storeid");
					// Views may only be touched on the UI thread, so the parsed values are
					// captured as finals and applied in this runnable.
					runOnUiThread(new Runnable() {
						public void run() {
							TextView stname = (TextView) findViewById(R.id.storenameinfo);
							TextView storereviews = (TextView) findViewById(R.id.storereviewsinfo);
							TextView address1 = (TextView) findViewById(R.id.storeaddinfo);
							TextView phoneinfo = (TextView) findViewById(R.id.storephnoinfo);
							TextView websiteinfo = (TextView) findViewById(R.id.storewebsiteinfo);
							TextView typetv = (TextView) findViewById(R.id.typeserviceskeywords);

							ListView lv = (ListView) StoreDetails.this.findViewById(R.id.storedetailslist);
							// Rows are matched by their displayed text, so the two labels below
							// must stay identical to the list's entries; any other row is ignored.
							lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, final View view,
										int position, long id) {
									// ListView Clicked item value
									TextView itemValue = (TextView) view;

									if ("Associated Stores".equals(itemValue.getText().toString())) {
										Intent assSt = new Intent(view.getContext(), ListAssociatedStores.class);
										Bundle bundle = new Bundle();
										// The associated-store value is passed on unchanged as a
										// single string under "assStores".
										bundle.putString("assStores",assStore);
								        assSt.putExtras(bundle);

										view.getContext().startActivity(assSt);
									} else if ("Book Categories".equals(itemValue.getText().toString())) {
							        	ListCategory detailsinfo = new ListCategory();
							        	// A new task is created on each click, because an
							        	// AsyncTask instance can be executed only once.
							        	detailsinfo.execute(storename);
									}

								}

							});
							stname.setText(storeName);
							storereviews.setText(reviews +" Reviews");
							storereviews.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent(view.getContext(), StoreReviewsPage.class);
									Bundle bundle = new Bundle();
									// "store" and "storeid" are the keys StoreReviewsPage reads in
									// its onCreate.
									bundle.putString("store", storename);
									bundle.putString("storeid", storeid);
									intent.putExtras(bundle);
									view.getContext().startActivity(intent);
								}
							});
							address1.setText(address);
							phoneinfo.setText(phone);
							websiteinfo.setText("Website");
							websiteinfo.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Uri.parse does not validate its input, so the browser intent
									// gets whatever text the server sent as the website.
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
									view.getContext().startActivity(browserIntent);
								}
							});
							typetv.setText(type);

						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	class ListCategory extends AsyncTask<String, String, String> {
		private List<StoreList> storeList = new ArrayList<StoreList>();
		ListView mainView;
		CustomStoreListInCityAdapter adapter;
		JSONParser jsonParser = new JSONParser();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String storename = args[0];
			params.add(new BasicNameValuePair("storename",storename));
			final JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/listcategories.php", "POST", params);
			try {
				int success = json.getInt("success");

				if (success == 1) {
					final JSONArray storeinfoObj = json.getJSONArray("storecomplete");
					// Same nesting as the details reply: each object of the first inner array
					// under "storecomplete" is one book row.
					final JSONArray storeinfo = storeinfoObj.getJSONArray(0);
					HashMap<String,String> cat = new HashMap<>();
					for(int i = 0; i<storeinfo.length(); i++) {


						final String title = storeinfo.getJSONObject(i).getString("title");
						final String isbn = storeinfo.getJSONObject(i).getString("isbn");
						final String category = storeinfo.getJSONObject(i).getString("category");
						final String subCat = storeinfo.getJSONObject(i).getString("subCat");
						// collect the sub categories of a category, separated by ':'
						if (cat.containsKey(category)) {
							String val = cat.get(category);

							cat.put(category,val+":"+subCat);
						} else {
							cat.put(category,subCat);
						}

					}

								Bundle bu = new Bundle();
								// HashMap is Serializable, so the whole grouping travels in the
								// bundle under the key "HashMap", together with the store name.
								bu.putSerializable("HashMap",cat);
								bu.putString("storename", storename);
								Intent intent = new Intent(getApplicationContext(), ListCategories.class);
								intent.putExtras(bu);
								// The categories screen opens only when success is 1; otherwise
								// the click has no visible effect.
								startActivity(intent);
					}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
