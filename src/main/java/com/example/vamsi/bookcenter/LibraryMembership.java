/*
 * Lists the signed-in customer's library memberships and lets the list be filtered by status.
 * onCreate reads the customer id from CustomSharedPreferences, starts LibraryMembershipDetails to
 * fetch memberships from the server, and sets up a BOTH/ACTIVE/INACTIVE spinner. On success 1 the
 * task stores the rows in libraryList and fills membershipList on the UI thread. The spinner
 * handler rebuilds the list from that same libraryList whenever a status is picked. Other handlers
 * open the about, contact, membership-application and directory-lookup screens; the directory
 * lookup passes the search fields in a Bundle.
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

public class LibraryMembership extends ActionBarActivity {
    JSONParser jsonParser = new JSONParser();
    private static final String url_get_storeinfo = "http://203.0.113.50:80/books/getstoreinfo.php";

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_storeinfo = "storeinfo";

    String customername = "";
    String customerid = "";
    /**
     * Shared between the fetch task, which replaces it, and the spinner handler, which reads it.
     * It starts empty, so a filter applied before the fetch finishes shows an empty list.
     */
    JSONArray libraryList = new JSONArray();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.librarymembership);
        CustomSharedPreferences.init(getApplicationContext());
        customername = CustomSharedPreferences.getPreferences("customername", "");
        customerid = CustomSharedPreferences.getPreferences("custid", "");

        // The task runs asynchronously, so the spinner below is set up before any rows arrive.
        LibraryMembershipDetails librarydetails = new LibraryMembershipDetails();
        librarydetails.execute(customerid);
        Spinner activeSpinner = (Spinner)findViewById(R.id.active);
        // Item order fixes the positions the handler tests: 0 is BOTH, 1 is ACTIVE and 2 is
        // INACTIVE.
        List<String> titlelist = new ArrayList<String>();
        titlelist.add("BOTH");
        titlelist.add("ACTIVE");
        titlelist.add("INACTIVE");
        ArrayAdapter<String> spinneradapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,titlelist);
        spinneradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activeSpinner.setAdapter(spinneradapter);
        // Android also calls onItemSelected for the initial selection once the spinner is laid
        // out, so the handler typically runs with position 0 at startup, possibly before
        // libraryList is filled.
        activeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Each selection builds a new adapter over a new list and attaches it, so the
                    // previous contents are replaced rather than filtered in place.
                    ArrayList<String> listItems = new ArrayList<String>();
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(LibraryMembership.this,
                            android.R.layout.simple_list_item_1,
                            listItems);
                    ListView orderlist = (ListView) findViewById(R.id.membershipList);
                    orderlist.setAdapter(adapter);

                    String status;
                    String mes;
                    // 1 = active only, 2 = inactive only, otherwise all memberships
                    if(position==1)
                    {
                        for (int j=0; j<libraryList.length(); j++) {
                            status = libraryList.getJSONObject(j).getString("activate");
                            // Only an activate value of exactly "1" counts as active here.
                            if ("1".equals(status)) {
                                mes = "";
                                mes = mes + "Name: " + libraryList.getJSONObject(j).getString("custFirstName") + "\n";
                                mes = mes + "Library Name: " + libraryList.getJSONObject(j).getString("storeName") + "\n";
                                mes = mes + "Join Date: " + libraryList.getJSONObject(j).getString("joinDate") + "\n";
                                mes = mes + "Pin: " + libraryList.getJSONObject(j).getString("pin") + "\n";
                                mes = mes + "Status: ACTIVE" + "\n";
                                listItems.add(mes);
                            }
                        }
                    }
                    else if(position==2)
                    {
                        for (int l=0;l<libraryList.length(); l++) {
                            status = libraryList.getJSONObject(l).getString("activate");
                            // Only exactly "0" counts as inactive. A row with any other value, for
                            // example "2", is left out here but is labelled INACTIVE under BOTH.
                            if ("0".equals(status)) {
                                mes = "";
                                mes = mes + "Name: " + libraryList.getJSONObject(l).getString("custFirstName") + "\n";
                                mes = mes + "Library Name: " + libraryList.getJSONObject(l).getString("storeName") + "\n";
                                mes = mes + "Join Date: " + libraryList.getJSONObject(l).getString("joinDate") + "\n";
                                mes = mes + "Pin: " + libraryList.getJSONObject(l).getString("pin") + "\n";
                                mes = mes + "Status: INACTIVE" + "\n";
                                listItems.add(mes);
                            }
                        }
                    }
                    else
                    {
                        // BOTH, and any position other than 1 or 2, shows every row in the same
                        // text layout the fetch task uses.
                        for (int i = 0; i < libraryList.length(); i++) {
                            mes = "";
                            mes = mes + "Name: " + libraryList.getJSONObject(i).getString("custFirstName") + "\n";
                            mes = mes + "Library Name: " + libraryList.getJSONObject(i).getString("storeName") + "\n";
                            mes = mes + "Join Date: " + libraryList.getJSONObject(i).getString("joinDate") + "\n";
                            mes = mes + "Pin: " + libraryList.getJSONObject(i).getString("pin") + "\n";
                            status = libraryList.getJSONObject(i).getString("activate");
                            // Any activate value other than "1" is labelled INACTIVE.
                            if ("1".equals(status))
                                mes = mes + "Status: ACTIVE" + "\n";
                            else
                                mes = mes + "Status: INACTIVE" + "\n";
                            listItems.add(mes);
                        }
                    }
                    // Notifies after filling because items were added to the backing list after
                    // the adapter was attached.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // A row missing any of the keys read above stops the rest of the rebuild, and
                    // the exception is only logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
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

    public void openabout() {
        Intent intent=new Intent (this,PageAbout.class);
        startActivity(intent);
    }

    public void opencontact(){
        Intent intent=new Intent (this,PageCustomerMsg.class);
        startActivity(intent);
    }

    /**
     * Reads the directory search fields and passes them as string extras to LookupDirectory1. Both
     * spinners need a selected item, since getSelectedItem() returns null on an empty spinner and
     * the following toString() call would throw.
     */
    public void lookupDirectoryBtn(View v) {
        Spinner cnameSpinner = (Spinner)findViewById(R.id.cname);
        String cname = cnameSpinner.getSelectedItem().toString();
        EditText cnameValue = (EditText)findViewById(R.id.cnamevalue);
        String cnamevalue = cnameValue.getText().toString();
        TextView dircityView = (TextView)findViewById(R.id.dircity);
        String dircity = dircityView.getText().toString();
        TextView dirstateView = (TextView)findViewById(R.id.dirstate);
        String dirstate = dirstateView.getText().toString();
        Spinner orgSpinner = (Spinner)findViewById(R.id.ORGANIZATION);
        String org = orgSpinner.getSelectedItem().toString();

        Bundle b = new Bundle();
        b.putString("cname", cname);
        b.putString("dircity", dircity);
        b.putString("dirstate", dirstate);
        b.putString("org", org);
        b.putString("cnamevalue", cnamevalue);
        Intent intent = new Intent(getApplicationContext(),LookupDirectory1.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    public void membership(View v){
        Intent intent = new Intent(LibraryMembership.this, ApplyMembership.class);
        startActivity(intent);
    }

    /**
     * Fetches the memberships for the customer id given as args[0], then on success 1 stores and
     * displays them on the UI thread.
     */
    class LibraryMembershipDetails extends AsyncTask<String, String, String> {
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
                // Posts the customer id under the key "customerid"; the reply is read for its
                // success and storeinfo keys.
                final JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.50:80/books/getlibrarymembership.php", "POST", param);

                // check for success tag
                success = json.getInt(TAG_SUCCESS);
                // Any success value other than 1 leaves libraryList empty and the list untouched.
                // A missing success key is caught below and only printed.
                if (success == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ArrayList<String> listItems = new ArrayList<String>();
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(LibraryMembership.this,
                                        android.R.layout.simple_list_item_1,
                                        listItems);
                                // Attaches a fresh adapter, replacing whatever the spinner handler
                                // may already have shown.
                                ListView orderlist = (ListView) findViewById(R.id.membershipList);
                                orderlist.setAdapter(adapter);
                                JSONArray storeinfoObj = json.getJSONArray(TAG_storeinfo); // JSON Array
                                // the first element holds the membership rows
                                final JSONArray storeinfo = storeinfoObj.getJSONArray(0);
                                String status;
                                String mes;
                                // The rows are stored before formatting, so the spinner filters
                                // can see them even if formatting a later row fails.
                                libraryList = storeinfo;
                                for (int i = 0; i < storeinfo.length(); i++) {
                                    // Each entry has Name, Library Name, Join Date and Pin on
                                    // separate lines, followed by "Status: ACTIVE" when activate
                                    // is "1" and "Status: INACTIVE" otherwise.
                                    mes = "";
                                    mes = mes + "Name: " + storeinfo.getJSONObject(i).getString("custFirstName") + "\n";
                                    mes = mes + "Library Name: " + storeinfo.getJSONObject(i).getString("storeName") + "\n";
                                    mes = mes + "Join Date: " + storeinfo.getJSONObject(i).getString("joinDate") + "\n";
                                    mes = mes + "Pin: " + storeinfo.getJSONObject(i).getString("pin") + "\n";
                                    status = storeinfo.getJSONObject(i).getString("activate");
                                    if ("1".equals(status))
                                        mes = mes + "Status: ACTIVE" + "\n";
                                    else
                                        mes = mes + "Status: INACTIVE" + "\n";
                                    listItems.add(mes);
                                }
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                // A row missing any read key stops the loop, and the exception is
                                // only logged.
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
