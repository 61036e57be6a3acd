/*
 * Lists the reviews of one store and lets the user submit a new one. onCreate reads the store name
 * and id passed in by the details page, keeps the id in a field, and runs GetStoreReviews. That
 * task fetches the reviews in the background and builds the list adapter on the UI thread.
 * storereviewsubmit hands the two typed fields to SubmitStoreReview, which posts them with the
 * saved customer id and the stored store id, then returns to MainActivity when the server reports
 * success.
 */
package com.example.vamsi.bookcenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.vamsi.bookcenter.adapter.CustomBookReviewsAdapter;
import com.example.vamsi.bookcenter.adapter.CustomReviewsAdapter;
import com.example.vamsi.bookcenter.bean.ReviewList;
import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StoreReviewsPage extends ActionBarActivity {
	CustomReviewsAdapter adapter;
	ListView mainView;
	ArrayList<String> listItems = new ArrayList<String>();
	final String[] qtyValues = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
	/**
	 * Set in onCreate and read later by SubmitStoreReview, so a submitted review always goes to
	 * the store this page was opened for.
	 */
	String storeid;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storereview);
		Bundle bundle = getIntent().getExtras();
		String store = bundle.getString("store");
		storeid = bundle.getString("storeid");
		GetStoreReviews reviews = new GetStoreReviews();
		// The reviews request is keyed on the store name, not the id.
		reviews.execute(store);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		CustomSharedPreferences.init(getApplicationContext());
		// Same menu rule as the other pages: init runs first, then the "logined" flag selects the
		// menu resource.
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
		return true;

	}



	class GetStoreReviews extends AsyncTask<String, String, String> {
		private List<ReviewList> storeList = new ArrayList<ReviewList>();
		ListView mainView;
		CustomReviewsAdapter adapter;
		JSONParser jsonParser = new JSONParser();


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {


			List<NameValuePair> params = new ArrayList<NameValuePair>();
			final String storename = args[0];
			params.add(new BasicNameValuePair("store", storename));
			final JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/getstorereviews.php", "POST", params);
			try {
				int success = json.getInt("success");

				if (success == 1) {
					final JSONArray storeinfoObj = json.getJSONArray("storereview");
					// Reviews arrive as the first inner array under "storereview", and its length
					// is the count shown; for example, three objects give "3 Reviews".
					final JSONArray storeinfo = storeinfoObj.getJSONArray(0);
					runOnUiThread(new Runnable() {
						public void run() {
							// This inner try is needed because the runnable runs later on the UI
							// thread, outside the outer try, and getJSONObject or getString can
							// throw there.
							try {
								TextView storenameview = (TextView) findViewById(R.id.getstorename);
								TextView storereviewview = (TextView) findViewById(R.id.getstorereviews);

								storenameview.setText(storename);
								storereviewview.setText(storeinfo.length() + " Reviews");
								List<ReviewList> booklist = new ArrayList<ReviewList>();
								ReviewList sl;
								// Each array element becomes one ReviewList holding the reviewer
								// name, review time and comment.
								for (int i = 0; i < storeinfo.length(); i++) {
									sl = new ReviewList();
									String name = storeinfo.getJSONObject(i).getString("name");
									String reviewTime = storeinfo.getJSONObject(i).getString("reviewTime");
									String comment = storeinfo.getJSONObject(i).getString("comment");

									sl.setDate(reviewTime);
									sl.setReview(comment);
									sl.setName(name);

									booklist.add(sl);
								}

								mainView = (ListView) findViewById(R.id.getbookreviewslistview);

								adapter = new CustomReviewsAdapter(StoreReviewsPage.this, booklist);
								// The adapter is rebuilt from a fresh list on each fetch and
								// replaces any earlier one on the view.
								mainView.setAdapter(adapter);

								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	class SubmitStoreReview extends AsyncTask<String, String, String> {
		private List<ReviewList> bookList = new ArrayList<ReviewList>();
		ListView bookmainView;
		CustomBookReviewsAdapter adapter;
		JSONParser jsonParser = new JSONParser();


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {


			List<NameValuePair> params = new ArrayList<NameValuePair>();
			final String revsub = args[0];
			// Sent to the server as "revsub" and "rev", in the order storereviewsubmit passes
			// them.
			final String rev = args[1];

			params.add(new BasicNameValuePair("revsub", revsub));
			params.add(new BasicNameValuePair("rev", rev));

			CustomSharedPreferences.init(getApplicationContext());
			// Falls back to an empty string when no "custid" has been saved.
			String custid = CustomSharedPreferences.getPreferences("custid", "");
			params.add(new BasicNameValuePair("custid", custid));
			params.add(new BasicNameValuePair("storeid", storeid));

			final JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/savestorereview.php", "POST", params);
			try {
				int success = json.getInt("success");

				// On success the user is sent to MainActivity; on any other result the page stays
				// as it is and nothing is shown.
				if (success == 1) {
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(intent);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public void storereviewsubmit(View v) {
		EditText revsub = (EditText) findViewById(R.id.storereviewsubdata);
		EditText rev = (EditText) findViewById(R.id.storereviewdata);

		SubmitStoreReview sub = new SubmitStoreReview();
		// The subject is passed before the review body because SubmitStoreReview reads them as
		// args[0] and args[1].
		sub.execute(revsub.getText().toString(), rev.getText().toString());
	}
}
