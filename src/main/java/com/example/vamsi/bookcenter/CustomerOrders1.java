/*
 * Shows the details of one order for the signed-in customer and lets the customer mark it received
 * or send a message to the store. onCreate reads the customer id from CustomSharedPreferences and
 * the order id from the intent extra "tid", then starts CustomerOrderDetails1. That task posts
 * both ids to the server and, on success 1, fills the order TextViews on the UI thread. The
 * details task also stores the order id in the tid field, which ReceivedSave and
 * SaveMesssageToStore send later, so those two post an order id only after the details task has
 * reached that step. Both button tasks open MainActivity when the server answers success 1.
 */
package com.example.vamsi.bookcenter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerOrders1 extends ActionBarActivity {
    /**
     * One parser shared by all three tasks of this screen; each call posts form pairs to a URL and
     * returns the reply as a JSONObject.
     */
    JSONParser jsonParser = new JSONParser();
    private static final String url_get_storeinfo = "http://203.0.113.50:80/books/getstoreinfo.php";

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_storeinfo = "storeinfo";
    /**
     * Loaded from the CustomSharedPreferences keys customername and custid in onCreate, with ""
     * passed as the default, and reloaded by each button task before its request.
     */
    String customername = "";
    String customerid = "";
    /**
     * Order id sent by the two button tasks; it is assigned only in
     * CustomerOrderDetails1.doInBackground, so it stays null until that task has run.
     */
    String tid ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customerorder1);
        CustomSharedPreferences.init(getApplicationContext());
        customername = CustomSharedPreferences.getPreferences("customername", "");
        customerid = CustomSharedPreferences.getPreferences("custid", "");

        Bundle b = getIntent().getExtras();
        // This declares a local that shadows the tid field; the field is filled later by the
        // details task from args[1]. getExtras() is dereferenced directly, so the launching intent
        // must carry extras containing "tid".
        String tid = b.getString("tid");
        CustomerOrderDetails1 orderdetails = new CustomerOrderDetails1();
        // Arguments are positional: args[0] is the customer id and args[1] is the order id.
        orderdetails.execute(customerid, tid);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        CustomSharedPreferences.init(getApplicationContext());
        // Picks the menu resource from the stored "logined" flag, treating an unset flag as false.
        if(CustomSharedPreferences.getPreferences("logined",false))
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
    public boolean onOptionsItemSelected(MenuItem item) { return true; }

    /**
     * Each click starts a new task instance, since an AsyncTask can be executed only once.
     */
    public void receivedBtnClick(View v) {
        new ReceivedSave().execute();
    }
    public void saveMessageToStore(View v) {
        new SaveMesssageToStore().execute();
    }

    public void opencontact(){
        Intent intent=new Intent (this,PageCustomerMsg.class);
        startActivity(intent);
    }

    class SaveMesssageToStore extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                final EditText messView = (EditText) findViewById(R.id.newordercustmsg);
                final List<NameValuePair> param = new ArrayList<NameValuePair>();
                CustomSharedPreferences.init(getApplicationContext());
                customername = CustomSharedPreferences.getPreferences("customername", "");
                customerid = CustomSharedPreferences.getPreferences("custid", "");
                // Sends the tid field set by CustomerOrderDetails1, together with the reloaded
                // customer id and the text typed into newordercustmsg.
                param.add(new BasicNameValuePair("tid", tid));
                param.add(new BasicNameValuePair("custid", customerid));
                param.add(new BasicNameValuePair("message", messView.getText().toString()));
                JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.50:80/books/saveMessageToStore.php", "POST", param);

                // check for success tag
                int success = json.getInt("success");
                // Only a success of 1 navigates; any other value leaves the screen as it is. A
                // missing success key raises JSONException, which is printed and swallowed.
                if (success == 1) {
                    Intent intent = new Intent(CustomerOrders1.this, MainActivity.class);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    class ReceivedSave extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                final List<NameValuePair> param = new ArrayList<NameValuePair>();
                CustomSharedPreferences.init(getApplicationContext());
                customername = CustomSharedPreferences.getPreferences("customername", "");
                customerid = CustomSharedPreferences.getPreferences("custid", "");
                // Only the order id is posted here; customername and customerid are reloaded but
                // not sent.
                param.add(new BasicNameValuePair("tid", tid));
                JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.50:80/books/receiveUpdateInOrder.php", "POST", param);

                // check for success tag
                int success = json.getInt("success");
                if (success == 1) {
                    Intent intent = new Intent(CustomerOrders1.this, MainActivity.class);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    class CustomerOrderDetails1 extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            int success;
            try {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("customerid", args[0]));
                param.add(new BasicNameValuePair("tid",args[1]));
                // Copies the order id into the field so the received and message tasks can send it
                // later.
                tid = args[1];
                final JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.50:80/books/getcustomerorderdetails.php", "POST", param);

                // check for success tag
                success = json.getInt(TAG_SUCCESS);
                if (success == 1) {
                    // View updates are posted to the UI thread because doInBackground runs on a
                    // worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONArray storeinfoObj = json.getJSONArray(TAG_storeinfo); // JSON Array
                                // the first element holds the order rows
                                final JSONArray storeinfo = storeinfoObj.getJSONArray(0);
                                final TextView tidText = (TextView) findViewById(R.id.ordertid);
                                final TextView titleText = (TextView) findViewById(R.id.ordertitle);
                                final TextView date = (TextView) findViewById(R.id.orderdate);
                                final TextView storename = (TextView) findViewById(R.id.orderstorename);
                                final TextView status = (TextView) findViewById(R.id.orderstatus);
                                final TextView orderstoremsg = (TextView) findViewById(R.id.orderstoremsg);
                                final TextView ordercustmsg = (TextView) findViewById(R.id.ordercustmsg);
                                // Each row overwrites the same TextViews, so with several rows the
                                // last one stays on screen; with zero rows the views keep their
                                // layout text.
                                for (int i = 0; i < storeinfo.length(); i++) {
                                    tidText.setText(storeinfo.getJSONObject(i).getString("tid"));
                                    date.setText(storeinfo.getJSONObject(i).getString("transTime"));
                                    titleText.setText(storeinfo.getJSONObject(i).getString("title"));
                                    storename.setText(storeinfo.getJSONObject(i).getString("storeName"));
                                    status.setText(storeinfo.getJSONObject(i).getString("orderStatus"));
                                    orderstoremsg.setText(storeinfo.getJSONObject(i).getString("msgToCust"));
                                    String message = storeinfo.getJSONObject(i).getString("msgToStore");
                                    String sm;
                                    // long messages are shortened; tapping shows the full text
                                    if (message.length() > 15) {
                                        // Example: a 40-character message shows its first 15
                                        // characters, and tapping opens a dialog with all 40. A
                                        // message of exactly 15 characters is shown whole and no
                                        // listener is added.
                                        sm = message.substring(0, 15);
                                        // Copied into a final local so the anonymous listener can
                                        // capture it.
                                        final String mes = message;
                                        ordercustmsg.setText(sm);
                                        ordercustmsg.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                                                builder.setMessage(mes).setTitle("Info");
                                                AlertDialog alert = builder.create();
                                                alert.show();

                                            }
                                        });
                                    } else {
                                        sm = message;
                                    }
                                    ordercustmsg.setText(sm);
                                }

                            } catch (Exception e) {
                                // Any failure while reading a row, such as a missing key, stops
                                // filling the remaining views and is only logged.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
