/*
 * Lists the reviews of one book and lets the customer submit a new one. The title and ISBN come
 * from the intent extras "book" and "isbn". onCreate runs GetBookReviews, which posts the trimmed
 * ISBN and, on success 1, sets the title, a review count and a ListView of ReviewList beans on the
 * UI thread. submitbookreview sends a subject and text, together with the stored customer id, ISBN
 * and title, through SubmitBookReview, which opens MainActivity on success 1. Each task builds its
 * own JSONParser.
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

public class BookReviewsPage extends ActionBarActivity {

    /**
     * Set in onCreate and read by both background tasks.
     */
    String book;
    String isbn;
    final String qtyValues[] = new String[] { "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "10" };

    ArrayList<String> listItems = new ArrayList<String>();
    ListView bookmainView;
    CustomReviewsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookreview);

        Bundle b = getIntent().getExtras();
        book = b.getString("book");
        isbn = b.getString("isbn");


        // The title becomes params[0] and is shown as the heading.
        new GetBookReviews().execute(book);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        CustomSharedPreferences.init(getApplicationContext());
        if(CustomSharedPreferences.getPreferences("logined", false)==true)
            getMenuInflater().inflate(R.menu.menu_main, menu);
        else
            getMenuInflater().inflate(R.menu.main_not_logined, menu);
        return true;
    }


    /**
     * Returns true for every item, so no menu choice reaches the superclass or opens another
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            default:
                return true;
        }
    }

    /**
     * Click handler; the subject goes first and the review text second, the order SubmitBookReview
     * reads them in.
     */
    public void submitbookreview(View v){

        EditText sub = (EditText) findViewById(R.id.bookreviewsubdata);
        EditText review = (EditText)findViewById(R.id.bookreviewdata);

        new SubmitBookReview().execute(sub.getText().toString(),review.getText().toString());

    }

    /**
     * Fetches the reviews for the current ISBN and rebuilds the list on the UI thread.
     */
    class GetBookReviews extends AsyncTask<String, String, String> {

        private List<ReviewList> bookList = new ArrayList<ReviewList>();
        ListView bookmainView;
        CustomBookReviewsAdapter adapter;

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params)
        {
                List<NameValuePair> param = new ArrayList<NameValuePair>();

                // Final so the UI-thread runnable can display it.
                final String bookname = params[0];

                // Reviews are looked up by ISBN, not by title.
                param.add(new BasicNameValuePair("isbn",isbn.trim()));

                JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/getbookreviews.php", "POST", param);

                int success = 0;
                try
                {
                    success = json.getInt("success");
                    if (success == 1)
                    {
                        JSONArray bookinfoObj = json.getJSONArray("bookreview");

                        // Reviews are nested one level deep: "bookreview" holds an array whose
                        // first element is itself the array of review objects, so
                        // {"bookreview":[[{…},{…}]]} yields two reviews.
                        final JSONArray bookinfo = bookinfoObj.getJSONArray(0);


                        // updating UI from Background Thread
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // value to label
                                    TextView booknameview = (TextView)findViewById(R.id.booktitle);
                                    TextView bookreviewview = (TextView)findViewById(R.id.bookreviews);
                                    booknameview.setText(bookname);
                                    // For example, three review objects give the label "3
                                    // Reviews".
                                    bookreviewview.setText(bookinfo.length()+" "+"Reviews");

                                    List<ReviewList> booklist = new ArrayList<ReviewList>();

                                    // Every object needs "name", "reviewTime" and "comment"; if
                                    // one is missing, the loop stops and the list is never
                                    // attached, although the count label is already set.
                                    for(int i=0;i<bookinfo.length();i++){
                                        ReviewList sl = new ReviewList();

                                        String name = bookinfo.getJSONObject(i).getString("name");
                                        String reviewTime = bookinfo.getJSONObject(i).getString("reviewTime");
                                        String comment = bookinfo.getJSONObject(i).getString("comment");

                                        sl.setDate(reviewTime);
                                        sl.setReview(comment);
                                        sl.setName(name);
                                        booklist.add(sl);

                                    }

                                    // These assignments go to the task's own fields, which shadow
                                    // the activity's fields of the same names.
                                    bookmainView = (ListView)findViewById(R.id.getbookreviewslistview);

                                    // A fresh adapter is built on each load, so the list shows
                                    // exactly the reviews in this reply.
                                    adapter = new CustomBookReviewsAdapter(BookReviewsPage.this, booklist);
                                    bookmainView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                }
                catch (Exception e)
                {
                    // A missing success key or a malformed reply is only logged, and the screen
                    // stays empty.
                    e.printStackTrace();
                }

            return null;
    }
    }


    /**
     * Posts a new review and returns to the main screen when the server reports success.
     */
    class SubmitBookReview extends AsyncTask<String, String, String> {

        private List<ReviewList> bookList = new ArrayList<ReviewList>();
        ListView bookmainView;
        CustomBookReviewsAdapter adapter;

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params)
        {
            List<NameValuePair> param = new ArrayList<NameValuePair>();

            // Relies on submitbookreview passing exactly two arguments, subject first.
            String revsub = params[0];
            String rev = params[1];

            param.add(new BasicNameValuePair("revsub",revsub));
            param.add(new BasicNameValuePair("rev",rev));

            CustomSharedPreferences.init(getApplicationContext());
            // An empty customer id is sent if none is stored.
            String custid = CustomSharedPreferences.getPreferences("custid", "");

            param.add(new BasicNameValuePair("custid",custid));
            // ISBN and title are sent as they arrived in the intent, without the trimming
            // GetBookReviews applies.
            param.add(new BasicNameValuePair("isbn",isbn));
            param.add(new BasicNameValuePair("title",book));

            JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/savebookreview.php", "POST", param);

            int success = 0;
            try
            {
                success = json.getInt("success");
                // Only success 1 navigates away; any other reply leaves the form with its
                // contents.
                if (success == 1)
                {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                }
            }
            catch (Exception e)
            {
                // Errors from reading the reply are logged, and the user stays on this page.
                e.printStackTrace();
            }

            return null;
        }
    }

}
