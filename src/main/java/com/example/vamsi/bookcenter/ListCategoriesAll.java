/*
 * Fetches all categories from the server and lists them; tapping one opens
 * ListSubCategoriesFromBrowse with that name in "cat". onCreate only sets the layout and starts
 * ListCategory. That task does the POST off the UI thread and binds an ArrayAdapter over listItems
 * on the UI thread. It then gathers the category names into a local list and hands them to the UI
 * thread to append and notify. The menu depends on "logined". GetAssociatedStoreDetailsinfo
 * fetches one store's details and fills detail TextViews.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.vamsi.bookcenter.adapter.CustomStoreListInCityAdapter;
import com.example.vamsi.bookcenter.bean.StoreList;
import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListCategoriesAll extends ActionBarActivity {

	/**
	 * Backing list for the adapter built in ListCategory; it is changed only inside runOnUiThread.
	 */
	ArrayList<String> listItems=new ArrayList<String>(); 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listcategories);

		
		// The request runs in the task's doInBackground, so onCreate returns at once and the list
		// stays empty until the reply is processed.
		new ListCategory().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		CustomSharedPreferences.init(getApplicationContext());
		// A missing "logined" key reads as false and selects the logged-out menu.
		if(CustomSharedPreferences.getPreferences("logined", false))
			getMenuInflater().inflate(R.menu.menu_main, menu);
		else
			getMenuInflater().inflate(R.menu.main_not_logined, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is reported as handled without any action.
		return true;
	}

	class GetAssociatedStoreDetailsinfo extends AsyncTask<String, String, String> {

		private List<StoreList> storeList = new ArrayList<StoreList>();
		JSONParser jsonParser = new JSONParser();

		CustomStoreListInCityAdapter adapter;
		ListView mainView;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("storename", params[0]));
			// Posts the store name; the reply must carry "success" and a nested "storecomplete"
			// array.
			JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/getstoredetails.php", "POST", param);

			try{
				int success=json.getInt("success");
				if(success==1)
				{
					JSONArray storeinfoObj = json.getJSONArray("storecomplete");
					// Only the first object of the first inner array is used.
					JSONArray storeinfo=storeinfoObj.getJSONArray(0);

					final String reviews = storeinfo.getJSONObject(0).getString("reviews");
					final String storeName = storeinfo.getJSONObject(0).getString("storeName");
					final String address = storeinfo.getJSONObject(0).getString("address");
					final String phone = storeinfo.getJSONObject(0).getString("phone");
					final String website = storeinfo.getJSONObject(0).getString("website");
					final String type = storeinfo.getJSONObject(0).getString("type");

					// View updates are posted to the UI thread with the parsed values captured as
					// finals.
					runOnUiThread(new Runnable() {
						public void run() {

							TextView storeNameView = (TextView) findViewById(R.id.storenameinfo);
							TextView reviewsView = (TextView) findViewById(R.id.storereviewsinfo);
							TextView addressView = (TextView) findViewById(R.id.storeaddinfo);
							TextView phoneView = (TextView) findViewById(R.id.storephnoinfo);
							TextView websiteView = (TextView) findViewById(R.id.storewebsiteinfo);
							TextView typeView = (TextView) findViewById(R.id.typeserviceskeywords);

							storeNameView.setText(storeName);
							reviewsView.setText(reviews+" Reviews");
							addressView.setText(address);
							phoneView.setText(phone);
							websiteView.setText("Website");
							websiteView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
											Uri.parse(website));
									view.getContext().startActivity(browserIntent);
								}
							});
							typeView.setText(type);
						}
					});
				}
			}catch(Exception e)
			{
				// A null reply or missing key is printed and the detail views keep their text.
				e.printStackTrace();
			}


			return null;
		}
	}

	class ListCategory extends AsyncTask<String, String, String> {

		private List<StoreList> storeList = new ArrayList<StoreList>();
		JSONParser jsonParser = new JSONParser();

		CustomStoreListInCityAdapter adapter;
		ListView mainView;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// No form fields are sent; the reply must carry "success" and "storeinfo".
			JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/listcategories.php", "POST", param);

			try{
				int success=json.getInt("success");
				if(success==1)
				{
					JSONArray storeinfoObj = json.getJSONArray("storeinfo");
					// Categories sit in the first inner array:
					// {"storeinfo":[[{"category":"A"},{"category":"B"}]]} yields rows A and B.
					final JSONArray storeinfo=storeinfoObj.getJSONArray(0);

					final ArrayList<String> al=new ArrayList<String>();
					// Built with ListCategoriesAll.this because the task itself is not a Context;
					// it wraps the activity's listItems.
					final ArrayAdapter<String> adapter1=new ArrayAdapter<String>(ListCategoriesAll.this,
							android.R.layout.simple_list_item_1,
							listItems);
					final ListView listStores = (ListView) findViewById(R.id.listcategories);
					
					// Both this Runnable and the later append are posted to the same UI thread in
					// order, so the adapter is bound before any rows arrive.
					runOnUiThread(new Runnable() {
						public void run() {
							 listStores.setAdapter(adapter1);
						}
					});
					
					listStores.setOnItemClickListener(new AdapterView.OnItemClickListener()  
					{  
						public void onItemClick(final AdapterView<?> parent, final View view, int position, long id)  
						{  
							TextView tv=(TextView) view;
							Intent intent=new Intent(parent.getContext(),ListSubCategoriesFromBrowse.class);
							Bundle bun=new Bundle();
							// The tapped row's text is the category name passed on.
							bun.putString("cat", (tv.getText().toString()));
							intent.putExtras(bun);
							view.getContext().startActivity(intent);
						}
					});

					// Names are gathered in a local list so listItems, which the adapter reads, is
					// not changed from the worker thread; a missing "category" key throws before
					// the append is posted.
					for(int i=0;i<storeinfo.length();i++){
						String category = storeinfo.getJSONObject(i).getString("category");
						al.add(category);
					}
					
					runOnUiThread(new Runnable() {
						public void run() {
							 // Append and notify run together on the UI thread so the adapter
							 // never sees a list it was not told about.
							 listItems.addAll(al);
							 adapter1.notifyDataSetChanged();
						}
					});
				}
			}catch(Exception e)
			{
				// Any failure, such as a null reply or a missing key, is printed and no rows are
				// added.
				e.printStackTrace();
			}
			return null;
		}
	}

}
