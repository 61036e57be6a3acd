/*
 * Shows the details of one book, whose title arrives in the launching intent's "title" extra.
 * onCreate starts a background task that shows a progress dialog and posts the trimmed title to
 * the book-info endpoint. On success 1, the task takes the first entry of the "bookinfo" array and
 * fills the labels on the UI thread. The reviews label becomes clickable and opens BookReviewsPage
 * with the title and ISBN. The dialog is closed in onPostExecute whatever the reply was.
 */
package com.example.vamsi.bookcenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookInfo extends ActionBarActivity {

    JSONParser jsonParser = new JSONParser();

    /**
     * Looked up by the background task and written only inside its UI-thread runnable.
     */
    TextView txttitle;
    TextView txtisbn;
    TextView txtcallnum;
    TextView txtauthor;
    TextView txtlang;
    TextView txtsub;
    TextView txtsub2;

    private static final String url_get_bookinfo = "http://203.0.113.10:80/books/getbookinfo.php";


    /**
     * Keys expected in the server's JSON reply.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_bookinfo = "bookinfo";
    private static final String TAG_title = "title";
    private static final String TAG_isbn = "isbn";
    private static final String TAG_callnum = "callNum";
    private static final String TAG_author = "author";
    private static final String TAG_lang = "language";
    private static final String TAG_sub = "subject";
    private static final String TAG_sub2 = "subjectL2";


    /**
     * Created in onPreExecute and dismissed in onPostExecute, so both must run on the same task.
     */
    private ProgressDialog pDialog;
    /**
     * Read from the intent extras; used as the request parameter and passed on to the reviews
     * page.
     */
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getbookinfo);

        Bundle b = getIntent().getExtras();
        title = b.getString("title");

        // A new lookup runs each time the activity is created.
        new GetBookInfo().execute();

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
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

        Intent intent1 = new Intent(this, PageAbout.class);
        startActivity(intent1);

    }
    public void opencontact()
    {

        Intent intent1 = new Intent(this, PageCustomerMsg.class);
        startActivity(intent1);

    }


    class GetBookInfo extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(BookInfo.this);
            pDialog.setMessage("Loading product details. Please wait...");
            pDialog.setIndeterminate(false);
            // Being cancelable lets the user close the dialog with back; the task itself is not
            // cancelled by this code.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params)
        {
            int success;
            try
            {
                // Building Parameters
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                // Surrounding whitespace is removed before the title is sent.
                param.add(new BasicNameValuePair("title", title.trim()));


                JSONObject json = jsonParser.makeHttpRequest(
                        url_get_bookinfo, "POST", param);

                // Logs the whole reply for debugging.
                Log.d("Single book Details", json.toString());

                success = json.getInt(TAG_SUCCESS);

                // Any other success value leaves the labels unchanged, while the dialog still
                // closes.
                if (success == 1)
                {
                    JSONArray bookinfoObj = json.getJSONArray(TAG_bookinfo);

                    // Only the first matching book is shown; later entries in the array are
                    // ignored.
                    final JSONObject bookinfo = bookinfoObj.getJSONObject(0);

                    txttitle = (TextView)findViewById(R.id.gettitledata);
                    txtisbn = (TextView)findViewById(R.id.getisbndata);
                    txtcallnum  = (TextView)findViewById(R.id.getcallnumdata);
                    txtauthor = (TextView)findViewById(R.id.getauthordata);
                    txtlang = (TextView)findViewById(R.id.getlanguagedata);
                    txtsub  = (TextView)findViewById(R.id.getreviews);
                    // updating UI from Background Thread
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The labels are filled in order, so if one key is missing, the labels
                            // set before it keep their new text and the rest stay unchanged.
                            try {
                                // value to label
                                txttitle.setText(bookinfo.getString(TAG_title));
                                txtisbn.setText(bookinfo.getString(TAG_isbn));
                                // Captured as final so the click listener below can send it.
                                final String isbn=bookinfo.getString(TAG_isbn);
                                txtcallnum.setText(bookinfo.getString(TAG_callnum));
                                txtauthor.setText(bookinfo.getString(TAG_author));
                                txtlang.setText(bookinfo.getString(TAG_lang));
                                // The reviews label shows the reply's "reviews" value.
                                txtsub.setText(bookinfo.getString("reviews"));
                                // The extras "book" and "isbn" are the keys BookReviewsPage reads
                                // in its onCreate.
                                txtsub.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(view.getContext(), BookReviewsPage.class);
                                        Bundle bu=new Bundle();
                                        bu.putString("book",title);
                                        bu.putString("isbn",isbn);
                                        intent.putExtras(bu);
                                        view.getContext().startActivity(intent);
                                    }
                                });
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
            catch (JSONException e)
            {
                // A missing success key, or an empty "bookinfo" array (getJSONObject(0) throws),
                // ends here and is only logged.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url)
        {
            // Runs on the UI thread after doInBackground returns, whether or not anything was
            // shown.
            pDialog.dismiss();
        }

    }

}
