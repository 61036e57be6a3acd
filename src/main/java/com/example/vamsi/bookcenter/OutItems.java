/*
 * Lists the signed-in customer's checked-out items. onCreate reads the customer id from
 * preferences and starts GetOutItems with it. The task posts that id to the server and, on
 * success, switches to the UI thread to fill a ListView with one multi-line text entry per item.
 * Tapping an entry parses the transaction id back out of that text and opens CustomerOrders1 with
 * it and the customer id. A separate click handler bundles directory search choices for
 * LookupDirectory1.
 */
package com.example.vamsi.bookcenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutItems extends ActionBarActivity {

    JSONParser jsonParser = new JSONParser();
    private static final String url_get_storeinfo = "http://203.0.113.10:80/books/getoutitems.php";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_storeinfo = "storeinfo";
    /**
     * Both are filled in onCreate; the list click listener reads customerid again later.
     */
    String customername="";
    String customerid="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outitems);
        CustomSharedPreferences.init(getApplicationContext());
        customername= CustomSharedPreferences.getPreferences("customername", "");
        customerid= CustomSharedPreferences.getPreferences("custid", "");
        // The id is passed as the task's only argument, which doInBackground reads as args[0] and
        // posts as customerid.
        new GetOutItems().execute(customerid);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        CustomSharedPreferences.init(getApplicationContext());
        if(CustomSharedPreferences.getPreferences("logined", false)){
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }else{
            getMenuInflater().inflate(R.menu.main_not_logined, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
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
    public void openabout() {
        Intent about = new Intent(this, PageAbout.class);
        startActivity(about);
    }
    public void opencontact() {
        Intent contact = new Intent(this, PageCustomerMsg.class);
        startActivity(contact);
    }

    /**
     * Reads the cname and ORGANIZATION spinner selections plus the value, city and state texts,
     * and forwards them unchanged as string extras to LookupDirectory1 without checking whether
     * any are filled.
     */
    public void lookupDirectoryBtn(View v) {
        Spinner cnameview = (Spinner)findViewById(R.id.cname);
        String cname = cnameview.getSelectedItem().toString();

        EditText cnamevalueview = (EditText)findViewById(R.id.cnamevalue);
        String cnamevalue = cnamevalueview.getText().toString();

        TextView dircityview = (TextView)findViewById(R.id.dircity);
        String dircity = dircityview.getText().toString();

        TextView dirstateview = (TextView)findViewById(R.id.dirstate);
        String dirstate = dirstateview.getText().toString();

        Spinner orgview = (Spinner)findViewById(R.id.ORGANIZATION);
        String org = orgview.getSelectedItem().toString();

        Bundle b = new Bundle();
        b.putString("cname", cname);
        b.putString("dircity", dircity);
        b.putString("dirstate", dirstate);
        b.putString("org", org);
        b.putString("cnamevalue", cnamevalue);
        Intent ld = new Intent(getApplicationContext(),LookupDirectory1.class);
        ld.putExtras(b);
        startActivity(ld);
    }

    class GetOutItems extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String id = args[0];
            // Check for success tag
            int success;
            try {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair("customerid", id));

                final JSONObject json = jsonParser.makeHttpRequest(
                        url_get_storeinfo, "POST", params);

                // json success tag
                success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    // Android views may only be touched on the main thread, so the list is built
                    // inside runOnUiThread; json is declared final so this Runnable can read it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ArrayList<String> listItems = new ArrayList<String>();
                                ArrayAdapter <String> adapter;
                                // The adapter wraps listItems itself, so rows added to that list
                                // further down appear once notifyDataSetChanged runs.
                                adapter = new ArrayAdapter<String>(OutItems.this,
                                        android.R.layout.simple_list_item_1,listItems);
                                //populate the listView by creating the adapter with data and view arguments
                                ListView orderlist = (ListView) findViewById(R.id.listoutitems);
                                orderlist.setAdapter(adapter);

                                orderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                                        Intent getTransactionByID = new Intent(getApplicationContext(), CustomerOrders1.class);
                                        TextView tv = (TextView) view;
                                        // This depends on the Tid: line that the loop below writes
                                        // last. For text ending in Tid:42 plus a newline, out[1]
                                        // is 42 followed by that newline, and the newline is kept
                                        // in the tid extra.
                                        String[] out = tv.getText().toString().split("Tid:");
                                        Bundle bu = new Bundle();
                                        bu.putString("tid", out[1]);
                                        bu.putString("custId", customerid);
                                        getTransactionByID.putExtras(bu);
                                        startActivity(getTransactionByID);

                                    }
                                });
                                // This and the next line parse the response on the UI thread; an
                                // empty storeinfo array throws at the next line and the catch logs
                                // it, leaving the list empty.
                                JSONArray storeinformation = json.getJSONArray(TAG_storeinfo);

                                JSONArray storeinfo = storeinformation.getJSONArray(0);
                                for (int index = 0; index < storeinfo.length(); index++) {
                                    // Each entry is six labelled lines; no other label may contain
                                    // Tid:, because the click listener splits the entry text on it
                                    // and takes the second part.
                                    String temp = "Title: " + storeinfo.getJSONObject(index).getString("title") + "\n";
                                    temp += "Store Name: " + storeinfo.getJSONObject(index).getString("storeName") + "\n";
                                    temp += "Type: " + storeinfo.getJSONObject(index).getString("type") + "\n";
                                    temp += "OutDate:" + storeinfo.getJSONObject(index).getString("outDate") + "\n";
                                    temp += "DueDate:" + storeinfo.getJSONObject(index).getString("dueDate")+ "\n";
                                    temp += "Tid:" + storeinfo.getJSONObject(index).getString("tid")+"\n";
                                    listItems.add(temp);
                                }

                                // Refreshes the list once, after the loop has added every row.
                                adapter.notifyDataSetChanged();

                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

    }
}
