/*
 * Lists the logged-in customer's orders and opens the detail screen for one order. onCreate reads
 * the customer name and id from shared preferences and starts CustomerOrderDetails with the id.
 * The task posts the id off the UI thread. On a reply with success 1 it switches to the UI thread,
 * writes each order as a three-line "TID/Time/Title" row and sets a click listener. The listener
 * reads the tid back out of that row text and passes it, with the customer id, to CustomerOrders1,
 * so the row format and the parsing must change together.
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

public class CustomerOrders extends ActionBarActivity {

    String customername = "";
    JSONParser jsonParser = new JSONParser();
    String customerid = "";
    // url to get the store info
    private static final String url_get_storeinfo = "http://203.0.113.10:80/books/getstoreinfo.php";

    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_storeinfo = "storeinfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customerorders);
        // init must come before getPreferences; if no id is stored, the default "" is still sent
        // to the server.
        CustomSharedPreferences.init(getApplicationContext());
        customername=CustomSharedPreferences.getPreferences("customername", "");
        customerid=CustomSharedPreferences.getPreferences("custid","");
        CustomerOrders.CustomerOrderDetails orderdetails=new CustomerOrders.CustomerOrderDetails();
        // execute runs doInBackground on a background thread, so onCreate returns before any
        // orders arrive.
        orderdetails.execute(customerid);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        CustomSharedPreferences.init(getApplicationContext());
        // A missing "logined" flag counts as not logged in and selects the reduced menu.
        if(CustomSharedPreferences.getPreferences("logined",false)) {getMenuInflater().inflate(R.menu.menu_main, menu);}
        else {getMenuInflater().inflate(R.menu.main_not_logined, menu);}
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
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
        final Intent intent=new Intent(this,PageAbout.class);
        startActivity(intent);
    }

    public void opencontact(){
        final Intent intent=new Intent(this,PageCustomerMsg.class);
        startActivity(intent);
    }

    /**
     * Same directory search as the account screens; getSelectedItem returns null on an empty
     * spinner and toString would then throw.
     */
    public void lookupDirectoryBtn(View view){
        Spinner spinner = (Spinner) findViewById(R.id.cname);
        String cname = spinner.getSelectedItem().toString();

        EditText editText = (EditText) findViewById(R.id.cnamevalue);
        String cnamevalue = editText.getText().toString();

        TextView textView = (TextView) findViewById(R.id.dircity);
        String dircity = textView.getText().toString();

        TextView statetextView = (TextView) findViewById(R.id.dirstate);
        String dirstate = statetextView.getText().toString();

        spinner = (Spinner) findViewById(R.id.ORGANIZATION);
        String org = spinner.getSelectedItem().toString();

        Bundle b = new Bundle();
        b.putString("cname", cname);
        b.putString("dircity", dircity);
        b.putString("dirstate", dirstate);
        b.putString("org", org);
        b.putString("cnamevalue", cnamevalue);

        Intent intent = new Intent(getApplicationContext(), LookupDirectory1.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    class CustomerOrderDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Check for success tag
            int success;

            try {
                // Building Parameters
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                // The only request field is the customer id passed to execute.
                param.add(new BasicNameValuePair("customerid", params[0]));

                // getting the customer's orders by making HTTP request
                final JSONObject json = jsonParser.makeHttpRequest(
                        "http://203.0.113.10:80/books/getcustomerorder.php", "POST", param);

                // json success tag
                success = json.getInt("success");
                // Only a success value of 1 fills the list; any other value leaves the screen
                // empty, and a reply without "success" throws JSONException, caught at the end.
                if (success == 1) {

                    // The ListView and adapter must be created and changed on the UI thread; json
                    // is final so the Runnable can capture it.
                    CustomerOrders.this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // The list and adapter are local to this Runnable and are rebuilt
                                // on each load; rows are added after setAdapter, so the
                                // notifyDataSetChanged call at the end is what displays them.
                                final ArrayList<String> listItems = new ArrayList<String>();
                                final ArrayAdapter<String> adapter  = new ArrayAdapter<String>(CustomerOrders.this, android.R.layout.simple_list_item_1, listItems);
                                ListView orderlist = (ListView) findViewById(R.id.listAccountOrders);
                                orderlist.setAdapter(adapter);
                                // The listener is attached before any rows exist; it only reads
                                // the text of whichever row is tapped.
                                orderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intent = new Intent(getApplicationContext(), CustomerOrders1.class);
                                        TextView tv = (TextView) view;
                                        // the first line is "TID: <tid>"
                                        String[] s = tv.getText().toString().split("\n");
                                        // For the row "TID: 42\nTime: ...\nTitle: ..." the first
                                        // split gives "TID: 42", and splitting that on ":" gives
                                        // s1[1] = " 42", passed on with its leading space. Only
                                        // the first line is parsed, so colons in the time line do
                                        // not matter.
                                        String[] s1 = s[0].split(":");
                                        Bundle bu = new Bundle();
                                        bu.putString("tid", s1[1]);
                                        // customerid is the activity field loaded from preferences
                                        // in onCreate.
                                        bu.putString("custId", customerid);
                                        intent.putExtras(bu);
                                        startActivity(intent);
                                    }
                                });
                                // Same nesting as the account reply: "storeinfo" is an array whose
                                // first element is the array of order objects.
                                JSONArray storeinfoObj = json.getJSONArray(TAG_storeinfo);
                                JSONArray storeinfo = storeinfoObj.getJSONArray(0);

                                for (int i = 0; i < storeinfo.length(); i++) {
                                    // This format is the one the click listener parses; tid must
                                    // stay on the first line, after "TID:".
                                    String s = "TID: " + storeinfo.getJSONObject(i).getString("tid") + "\n" + "Time: " + storeinfo.getJSONObject(i).getString("transTime") + "\n" + "Title: " + storeinfo.getJSONObject(i).getString("title");
                                    listItems.add(s);
                                }
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                // A missing "success" key is only logged here, and no orders are shown.
                e.printStackTrace();
            }
            return null;
        }
    }
}
