/*
 * Loads and lists one customer's account entries at one store. onCreate copies the filter extras
 * from CustomerAccount1 into fields and starts CustomerAccountStoreDetails with six strings in a
 * fixed order. The task posts them to the server off the UI thread. When the reply's success value
 * is 1, it switches to the UI thread, turns each entry into a CustomerAccountList bean and binds
 * the list through CustomAccountListSearchPageAdapter. The fields keep the filter values after
 * onCreate so the menu handler can reach them.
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
import android.widget.Spinner;
import android.widget.TextView;

import com.example.vamsi.bookcenter.adapter.CustomAccountListSearchPageAdapter;
import com.example.vamsi.bookcenter.bean.CustomerAccountList;
import com.example.vamsi.bookcenter.bean.StoreList;
import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAccount2 extends ActionBarActivity {

    String customername = "";
    JSONParser jsonParser = new JSONParser();
    ArrayList<String> listItems = new ArrayList<String>();
    // url to get the store info
    private static final String url_get_storeinfo = "http://203.0.113.10:80/books/getstoreinfo.php";

    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_storeinfo = "storeinfo";

    /**
     * Filled from the intent in onCreate; the home button handler reads the filter values back
     * from these fields.
     */
    String customerid;
    String quarterly;
    String datefrom;
    String dateto;
    String checked;
    String storename;
    ListView mainView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customeraccountlist);
        // As on the previous screen, starting this activity without extras leaves b null and the
        // reads below throw.
        Bundle b = getIntent().getExtras();

        customerid = b.getString("custId");
        storename=b.getString("store");
        quarterly=b.getString("quartely");
        datefrom=b.getString("datefrom");
        dateto=b.getString("dateto");
        checked=b.getString("checked");

        CustomerAccountStoreDetails storedetail=new CustomerAccountStoreDetails();
        // The argument order is the contract with doInBackground, which reads params[0] to
        // params[5] by position: filter values first, then customer id, then store name.
        storedetail.execute(quarterly, datefrom,dateto,checked, customerid,storename);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        CustomSharedPreferences.init(getApplicationContext());
        // init must come before the preference read; a missing "logined" flag counts as not logged
        // in.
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
            // android.R.id.home is the action bar's up/home button.
            case android.R.id.home:
                Bundle b = new Bundle();
                b.putString("quartely", quarterly);
                b.putString("datefrom", datefrom);
                b.putString("dateto", dateto);
                b.putString("checked", checked);

                // Starts CustomerAccount as a new activity instead of finishing this one and
                // returning to the previous screen.
                final Intent intent = new Intent(getApplicationContext(), CustomerAccount.class);
                startActivity(intent);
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
     * Same directory search as on the other screens; a spinner with no selection makes
     * getSelectedItem return null and toString throw.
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
    /**
     * Background task that loads the customer's account entries for a store
     * and shows them in the list.
     * */
    class CustomerAccountStoreDetails extends AsyncTask<String, String, String> {

        /**
         * Because this field is declared on the task, the assignment inside the Runnable below
         * sets it and not the activity field of the same name.
         */
        ListView mainView;
        CustomAccountListSearchPageAdapter adapter;

        private List<StoreList> accountList=new ArrayList<StoreList>();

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
                // Each request field is taken by position from the execute call in onCreate.
                param.add(new BasicNameValuePair("quartely", params[0]));
                param.add(new BasicNameValuePair("datefrom", params[1]));
                param.add(new BasicNameValuePair("dateto", params[2]));
                param.add(new BasicNameValuePair("checked", params[3]));
                param.add(new BasicNameValuePair("customerid",params[4]));
                param.add(new BasicNameValuePair("store",params[5]));

                // getting the account details by making HTTP request
                final JSONObject json = jsonParser.makeHttpRequest(
                        "http://203.0.113.10:80/books/getcustomeraccountstoredetails.php", "POST", param);

                // json success tag
                success = json.getInt("success");
                // Only a success value of 1 updates the list; any other value leaves it empty with
                // no message. A reply without a "success" key throws JSONException, which is
                // caught below.
                if (success == 1) {

                    // Views may only be touched on the UI thread; json is final so this Runnable
                    // can capture it.
                    CustomerAccount2.this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // The expected reply nests the rows one level deep, for example
                                // {"success":1,"storeinfo":[[{...},{...}]]}; only the first inner
                                // array is read.
                                JSONArray storeinfoObj = json.getJSONArray(TAG_storeinfo);
                                JSONArray storeinfo=storeinfoObj.getJSONArray(0);

                                mainView=(ListView)findViewById(R.id.customeraccountlistview);

                                List<CustomerAccountList> call = new ArrayList<CustomerAccountList>();

                                // Each row must have all seven keys; a missing key throws
                                // JSONException, caught below, before the adapter is set, so none
                                // of the rows are shown.
                                for (int i = 0; i < storeinfo.length(); i++) {
                                    CustomerAccountList cal=new CustomerAccountList();
                                    cal.setAccountDate(storeinfo.getJSONObject(i).getString("ledgerDate"));
                                    cal.setdescinaccount(storeinfo.getJSONObject(i).getString("description"));
                                    cal.setLedgerNo(storeinfo.getJSONObject(i).getString("ledgerNum"));
                                    cal.settidinaccount(storeinfo.getJSONObject(i).getString("tid"));
                                    cal.settotalamtinaccount(storeinfo.getJSONObject(i).getString("totPrice"));
                                    cal.settitleinaccount(storeinfo.getJSONObject(i).getString("title"));
                                    cal.settypeinaccount(storeinfo.getJSONObject(i).getString("type"));
                                    call.add(cal);
                                }
                                // A new adapter is built from the complete list on each load, so
                                // the notifyDataSetChanged call that follows has nothing extra to
                                // refresh.
                                adapter=new CustomAccountListSearchPageAdapter(CustomerAccount2.this,call);
                                mainView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                // A parse failure on the background side is only logged, and the screen stays
                // empty.
                e.printStackTrace();
            }
            return null;
        }
    }
}
