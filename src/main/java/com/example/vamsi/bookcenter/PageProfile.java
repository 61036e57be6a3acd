/*
 * Shows the logged-in customer's profile and card details in a form, fills the form from the
 * server and sends edited values back. onCreate reads the customer id from shared preferences and
 * starts CustomerProfile, which posts that id in the background. When the reply's success flag is
 * 1, it copies the profile record into the widgets on the UI thread. update copies every widget
 * into the activity's String fields, and UpdateProfile reads them on its background thread to
 * build the POST. A result of 1 opens MainActivity.
 */
package com.example.vamsi.bookcenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageProfile extends ActionBarActivity {

    /**
     * Shared by both background tasks to post name/value pairs and receive the reply as a
     * JSONObject.
     */
    JSONParser jsonParser = new JSONParser();
    /**
     * Key of the status flag in the profile fetch reply; the update reply is read through the key
     * "result" instead.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_profileinfo = "profileinfo";
    /**
     * Endpoint for saving the form; the fetch endpoint is written inline in CustomerProfile.
     */
    private static String url_update_profile="http://203.0.113.10:80/books/updateprofile.php";
    /**
     * Both values come from shared preferences in onCreate, with "" when the key is absent;
     * customerid is sent as "custID" on update.
     */
    String customername="",customerid="";
    /**
     * These fields hold a snapshot of the form taken by update(); UpdateProfile reads them from
     * its background thread, so they must be set before the task starts.
     */
    String firstName;
    String middleName;
    String lastName;
    String addrStNum;
    String city;
    String state;
    String zip;
    String emailAddress;
    String telephoneNumber;
    String otherPhone;
    String cardNumber;
    String cardType;
    String cardExp;
    String cardCode;
    String cardName;
    String billingAddr;

    /*
    Step 1 : This method is used to initiate View
    Step 2 : This method is used to get the current customer name and customer id from shared preferences using Custom Shared Preferences class;
    Step 3 : Calls /books/getcustomerprofiledata.php to retrieve all the current user profile data;
    Step 4 : Initiate the CardType spinner. We are adding values manually to be used for CardType spinner.
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customerprofileupdate);
        // The preferences helper is initialised before any read; onCreateOptionsMenu repeats the
        // same call.
        CustomSharedPreferences.init(getApplicationContext());
        customername=CustomSharedPreferences.getPreferences("customername","");
        // Stored under the key "custid"; this id is what CustomerProfile receives as args[0].
        customerid=CustomSharedPreferences.getPreferences("custid","");
        CustomerProfile c= new CustomerProfile();
        // The fetch starts before the spinner is filled, but its widget updates are posted to the
        // UI thread and cannot run until onCreate returns, so the adapter is in place when the
        // stored card type is matched.
        c.execute(customerid);

        Spinner cardspinner = (Spinner) findViewById(R.id.cardedit);

        // List order fixes the spinner positions 0 to 3; the fetched card type is matched by exact
        // string equality, so "MASTER CARD" selects position 2.
        List<String> cardlist = new ArrayList<String>();
        cardlist.add("VISA");
        cardlist.add("DISCOVER");
        cardlist.add("MASTER CARD");
        cardlist.add("AMERICAN EXPRESS");

        // Creating adapter for spinner
        ArrayAdapter<String> cardadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cardlist);
        // Sets the layout used for the open drop-down list, separate from the collapsed view given
        // to the adapter.
        cardadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardspinner.setAdapter(cardadapter);

    }

    /*
    Step 1 : This method is used to creates Menu to display options in Menu
    Step 2 : The menu shown depends on the logged-in flag read from shared preferences using Custom Shared Preferences class
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        CustomSharedPreferences.init(getApplicationContext());
        boolean isLoggedIn = false;
        // Reads the flag stored under "logined", defaulting to false, so a missing key shows the
        // logged-out menu.
        isLoggedIn= CustomSharedPreferences.getPreferences("logined",false);
        if(isLoggedIn)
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

        // About and contact consume the click by returning true; any other item goes to the
        // superclass.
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
        Intent a1=new Intent(PageProfile.this,PageAbout.class);
        startActivity(a1);
    }
    public void opencontact()
    {
        Intent b=new Intent(PageProfile.this,PageCustomerMsg.class);
        startActivity(b);
    }

    /**
     * Takes a View, matching the signature of a layout click handler. It reads all sixteen inputs
     * before starting the upload.
     */
    public void update(View v)
    {
        EditText txtfname=(EditText)findViewById(R.id.firstnameedit);
        EditText txtmname=(EditText)findViewById(R.id.middlenameedit);
        EditText txtlname=(EditText)findViewById(R.id.lastnameedit);
        EditText txtadd=(EditText)findViewById(R.id.addressedit);
        EditText txtcity=(EditText)findViewById(R.id.cityedit);
        EditText txtstate=(EditText)findViewById(R.id.stateedit);
        EditText txtzip=(EditText)findViewById(R.id.zipcodeedit);
        EditText txtemail=(EditText)findViewById(R.id.emailsignupedit);
        EditText txtph=(EditText)findViewById(R.id.phnosignupedit);
        EditText txtph2=(EditText)findViewById(R.id.phno2signupedit);
        EditText txtcardno=(EditText) findViewById(R.id.creditcardnoedit);
        Spinner spncardtype=(Spinner)findViewById(R.id.cardedit);
        EditText txtexpdate=(EditText)findViewById(R.id.expirydateedit);
        EditText txtcvv=(EditText)findViewById(R.id.cvvedit);
        EditText txtcardname=(EditText)findViewById(R.id.nameoncardedit);
        EditText txtbilladd=(EditText)findViewById(R.id.billingaddressedit);
        firstName = txtfname.getText().toString();
        middleName = txtmname.getText().toString();
        lastName = txtlname.getText().toString();
        addrStNum = txtadd.getText().toString();
        city = txtcity.getText().toString();
        state = txtstate.getText().toString();
        zip = txtzip.getText().toString();
        emailAddress = txtemail.getText().toString();
        telephoneNumber = txtph.getText().toString();
        otherPhone = txtph2.getText().toString();
        cardNumber = txtcardno.getText().toString();
        // The spinner holds the four entries added in onCreate, so a selected item exists to
        // convert to a string.
        cardType = spncardtype.getSelectedItem().toString();
        cardExp= txtexpdate.getText().toString();
        cardCode = txtcvv.getText().toString();
        cardName = txtcardname.getText().toString();
        billingAddr = txtbilladd.getText().toString();
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        new UpdateProfile().execute();
    }

    /*
    Step 1 : Call POST /books/updateprofile.php to update customer profile data
    Step 2 : On success, navigate to MainActivity page
    */
    class UpdateProfile extends AsyncTask<String, String, String> {
        /**
         * Builds seventeen pairs: the sixteen form values plus the customer id as "custID", then
         * posts them and waits for the reply on this background thread.
         */
        @Override
        protected String doInBackground(String... args) {

            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("firstName",firstName));
            param.add(new BasicNameValuePair("middleName",middleName));
            param.add(new BasicNameValuePair("lastName",lastName));
            param.add(new BasicNameValuePair("addrStNum",addrStNum));
            param.add(new BasicNameValuePair("city",city));
            param.add(new BasicNameValuePair("state",state));
            param.add(new BasicNameValuePair("zip",zip));
            param.add(new BasicNameValuePair("emailAddress",emailAddress));
            param.add(new BasicNameValuePair("telephoneNumber",telephoneNumber));
            param.add(new BasicNameValuePair("otherPhone",otherPhone));
            param.add(new BasicNameValuePair("cardNumber",cardNumber));
            param.add(new BasicNameValuePair("cardType",cardType));
            param.add(new BasicNameValuePair("cardExp",cardExp));
            param.add(new BasicNameValuePair("cardCode",cardCode));
            param.add(new BasicNameValuePair("cardName",cardName));
            param.add(new BasicNameValuePair("billingAddr",billingAddr));
            param.add(new BasicNameValuePair("custID",customerid));
            JSONObject json = jsonParser.makeHttpRequest(url_update_profile, "POST", param);
            try {
                // The status is read from "result". A missing key throws JSONException, which is
                // only printed. Any value other than 1 leaves the user on this page with no
                // message.
                int success = json.getInt("result");
                if (success == 1) {
                    // Runs only when the server reports 1, moving the user to MainActivity.
                    Intent iReg = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(iReg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // There is no onPostExecute, so this return value is not used.
            return null;
        }
    }

    /**
     * Fetches the profile for the id passed as args[0] and writes it into the form.
     */
    class CustomerProfile extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Only defers to the superclass; nothing is prepared before the request.
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            try {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                // The id is sent under "customerid", a different key from the "custID" used when
                // saving.
                param.add(new BasicNameValuePair("customerid",args[0]));
                // The reply is final so the Runnable below can read it on the UI thread.
                final JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/getcustomerprofiledata.php", "POST", param);
                // A missing "success" key throws JSONException, which the outer catch prints; the
                // form then stays empty.
                int success = json.getInt(TAG_SUCCESS);
                if (success == 1) {
                    // Widget changes must happen on the UI thread, so the parsed values are
                    // applied inside this Runnable.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // Expects "profileinfo" to be an array whose first element is
                                // itself an array of records, for example
                                // {"success":1,"profileinfo":[[{"firstName":"Ann",...}]]}.
                                JSONArray profileinfoObj = json
                                        .getJSONArray(TAG_profileinfo);
                                JSONArray profileinfo = profileinfoObj.getJSONArray(0);
                                EditText txtfname = (EditText) findViewById(R.id.firstnameedit);
                                EditText txtmname = (EditText) findViewById(R.id.middlenameedit);
                                EditText txtlname = (EditText) findViewById(R.id.lastnameedit);
                                EditText txtadd = (EditText) findViewById(R.id.addressedit);
                                EditText txtcity = (EditText) findViewById(R.id.cityedit);
                                EditText txtstate = (EditText) findViewById(R.id.stateedit);
                                EditText txtzip = (EditText) findViewById(R.id.zipcodeedit);
                                EditText txtemail = (EditText) findViewById(R.id.emailsignupedit);
                                EditText txtph = (EditText) findViewById(R.id.phnosignupedit);
                                EditText txtph2 = (EditText) findViewById(R.id.phno2signupedit);
                                EditText txtcardno = (EditText) findViewById(R.id.creditcardnoedit);
                                Spinner spncardtype = (Spinner) findViewById(R.id.cardedit);
                                EditText txtexpdate = (EditText) findViewById(R.id.expirydateedit);
                                EditText txtcvv = (EditText) findViewById(R.id.cvvedit);
                                EditText txtcardname = (EditText) findViewById(R.id.nameoncardedit);
                                EditText txtbilladd = (EditText) findViewById(R.id.billingaddressedit);
                                // Every record overwrites the same widgets, so if several records
                                // arrive the last one is what stays on screen.
                                for (int i = 0; i < profileinfo.length(); i++) {

                                    // org.json's getString returns the text "null" for a JSON
                                    // null, so that value is shown as an empty field. The same
                                    // check repeats for each field below.
                                    if("null".equals(profileinfo.getJSONObject(i).getString("firstName")))
                                        txtfname.setText("");
                                    else
                                        txtfname.setText(profileinfo.getJSONObject(i)
                                                .getString("firstName"));
                                    // A key missing from the record throws here. The catch below
                                    // then skips every later field, leaving those widgets
                                    // unchanged.
                                    if("null".equals(profileinfo.getJSONObject(i).getString("middleName")))
                                        txtmname.setText("");
                                    else
                                        txtmname.setText(profileinfo.getJSONObject(i)
                                                .getString("middleName"));
                                    if("null".equals(profileinfo.getJSONObject(i).getString("lastName")))
                                        txtlname.setText("");
                                    else
                                        txtlname.setText(profileinfo.getJSONObject(i)
                                                .getString("lastName"));
                                    if("null".equals(profileinfo.getJSONObject(i).getString("addrStNum")))
                                        txtadd.setText("");
                                    else
                                        txtadd.setText(profileinfo.getJSONObject(i)
                                                .getString("addrStNum"));
                                    if("null".equals(profileinfo.getJSONObject(i).getString("city")))
                                        txtcity.setText("");
                                    else
                                        txtcity.setText(profileinfo.getJSONObject(i)
                                                .getString("city"));
                                    if("null".equals(profileinfo.getJSONObject(i).getString("state")))
                                        txtstate.setText("");
                                    else
                                        txtstate.setText(profileinfo.getJSONObject(i)
                                                .getString("state"));
                                    if("null".equals(profileinfo.getJSONObject(i).getString("zip")))
                                        txtzip.setText("");
                                    else
                                        txtzip.setText(profileinfo.getJSONObject(i)
                                                .getString("zip"));
                                    if("null".equals(profileinfo.getJSONObject(i).getString("emailAddress")))
                                        txtemail.setText("");
                                    else
                                        txtemail.setText(profileinfo.getJSONObject(i)
                                                .getString("emailAddress"));
                                    if("null".equals(profileinfo.getJSONObject(i).getString("telephoneNumber")))
                                        txtph.setText("");
                                    else
                                        txtph.setText(profileinfo.getJSONObject(i)
                                                .getString("telephoneNumber"));

                                    if("null".equals(profileinfo.getJSONObject(i).getString("otherPhone")))
                                        txtph2.setText("");
                                    else
                                        txtph2.setText(profileinfo.getJSONObject(i)
                                                .getString("otherPhone"));

                                    // Card fields use the same null-to-empty rule as the address
                                    // fields above.
                                    if("null".equals(profileinfo.getJSONObject(i).getString("cardNumber")))
                                        txtcardno.setText("");
                                    else
                                        txtcardno.setText(profileinfo.getJSONObject(i)
                                                .getString("cardNumber"));

                                    if("null".equals(profileinfo.getJSONObject(i).getString("cardExp")))
                                        txtexpdate.setText("");
                                    else
                                        txtexpdate.setText(profileinfo.getJSONObject(i)
                                                .getString("cardExp"));

                                    if("null".equals(profileinfo.getJSONObject(i).getString("cardCode")))
                                        txtcvv.setText("");
                                    else
                                        txtcvv.setText(profileinfo.getJSONObject(i)
                                                .getString("cardCode"));

                                    if("null".equals(profileinfo.getJSONObject(i).getString("cardName")))
                                        txtcardname.setText("");
                                    else
                                        txtcardname.setText(profileinfo.getJSONObject(i)
                                                .getString("cardName"));

                                    if("null".equals(profileinfo.getJSONObject(i).getString("billingAddr")))
                                        txtbilladd.setText("");
                                    else
                                        txtbilladd.setText(profileinfo.getJSONObject(i)
                                                .getString("billingAddr"));

                                    // Select the spinner entry matching the stored card type
                                    int pos = 0;
                                    // Scans every spinner entry and keeps the last exact match;
                                    // pos starts at 0, so a stored type not in the list, or
                                    // "null", selects VISA.
                                    for (int loop = 0; loop < spncardtype.getCount(); loop++) {
                                        if (spncardtype.getItemAtPosition(loop).equals(profileinfo.getJSONObject(i)
                                                .getString("cardType"))) {
                                            pos = loop;
                                        }

                                    }
                                    // Applied once per record, after all the text fields have been
                                    // filled.
                                    spncardtype.setSelection(pos);

                                }
                            } catch (Exception e) {
                                // Any parse or lookup failure stops the remaining fields from
                                // being filled; the error is only printed.
                                e.printStackTrace();
                            }
                        }

                    });

                }
            }
            catch (JSONException e) {
                // Covers a failure to read the success flag; nothing is shown to the user.
                e.printStackTrace();
            }
            return null;
        }

    }
}
