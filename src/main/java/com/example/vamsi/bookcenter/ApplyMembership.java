/*
 * Sends a customer's library membership application to the server. A click handler copies the
 * library name and PIN from the form into fields. It then starts a background task that posts
 * them, together with the customer id and name read from shared preferences, to the membership
 * endpoint. When the reply's "result" is 1, the main screen opens. The options menu depends on the
 * stored "logined" flag, and its about and contact items open their own screens.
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

import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyMembership extends ActionBarActivity {


    JSONParser jsonParser = new JSONParser();

    /**
     * Filled by joinmembership on the UI thread and read later by the background task, so both
     * must be set before the task executes.
     */
    String libName;
    String libPin;

    private static String url_insert_membershipdetails = "http://203.0.113.10:80/books/insertmembershipdata.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applymembership);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Preferences are initialised before reading; "logined" defaults to false, so with no
        // stored value the not-logged-in menu is inflated.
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
                // Items other than about and contact go to the superclass.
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


    /**
     * Click handler; it reads the views here on the UI thread so the background task only works
     * with the captured strings.
     */
    public void joinmembership(View view)
    {
        EditText libname = (EditText) findViewById(R.id.applylibname);
        libName = libname.getText().toString();
        EditText libpin = (EditText) findViewById(R.id.pinenter);
        libPin = libpin.getText().toString();

        new Insertmembershipdetails().execute();

    }

    class Insertmembershipdetails extends AsyncTask<String, String, String>
    {

        @Override
        protected String doInBackground(String... args)
        {
            CustomSharedPreferences.init(getApplicationContext());
            // A missing id or name falls back to an empty string and is still sent.
            String custid = CustomSharedPreferences.getPreferences("custid", "");
            String name = CustomSharedPreferences.getPreferences("customername", "");

            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("libName", libName));
            param.add(new BasicNameValuePair("libPin", libPin));
            param.add(new BasicNameValuePair("custid", custid));
            param.add(new BasicNameValuePair("name", name));


            //JSON Object
            JSONObject json = jsonParser.makeHttpRequest(url_insert_membershipdetails, "POST", param);

            // Stays 0 if the reply cannot be read; only a result of exactly 1 opens MainActivity,
            // and any other value leaves the user on this form.
            int success = 0;
            try {
                success = json.getInt("result");
                if (success == 1) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                }
            } catch (JSONException e) {
                // A missing or non-integer "result" key ends up here and is only logged.
                e.printStackTrace();
            }
            return null;
        }
    }

}
