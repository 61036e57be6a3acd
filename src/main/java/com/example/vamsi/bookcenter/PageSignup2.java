/*
 * Second signup step: checks the email and two phone fields on this screen. It then adds the name,
 * address, city, state and zip passed as extras by the screen that started it, and generates a
 * temporary password. EnterSignupData posts all of these to the server on a background AsyncTask.
 * The task reads the activity's fields directly, so getorchangepwpage must fill them before
 * starting it. When the server's JSON reports result 1, onPostExecute starts SendEmail with the
 * email and password, shows a confirmation dialog and clears the three inputs.
 */
package com.example.vamsi.bookcenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PageSignup2 extends ActionBarActivity {

    /**
     * Used only from EnterSignupData.doInBackground, so its request runs on the task's worker
     * thread.
     */
    JSONParser jsonParser = new JSONParser();
    private static String url_insert_signupdata = "http://203.0.113.10:80/books/insertsignupdata.php";
    /**
     * The activity itself, kept so the inner task can build its AlertDialog against this window.
     */
    final Context context = this;
    /**
     * Filled by getorchangepwpage just before the task starts, then read by both task methods; all
     * stay null until a submission passes validation.
     */
    String fname, lname, add1, city, state, zip, email, phno1, phno2, pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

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
     * Click handler bound from the layout. Each field is checked on its own, so one tap can flag
     * all three errors at once, and nothing is sent unless all three pass.
     */
    public void getorchangepwpage(View v)
    {
        EditText eMail = (EditText) findViewById(R.id.emailsignupdata);
        EditText phNo1 = (EditText) findViewById(R.id.phnosignupdata);
        EditText phNo2 = (EditText) findViewById(R.id.phno2signupdata);

        String eMailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        // Ten digits grouped 3-3-4, with optional parentheses round the first group and an
        // optional hyphen or space after the first two groups: "555-123-4567", "(555) 123-4567"
        // and "5551234567" all match; a leading country code does not.
        String phNo1Pattern = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$";
        String phNo2Pattern = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$";

        boolean error = false;

        if (!eMail.getText().toString().matches(eMailPattern)) {
            eMail.setError("Invalid Email Address");
            error = true;
        }

        if (!phNo1.getText().toString().matches(phNo1Pattern)) {
            phNo1.setError("Invalid Phone Number");
            error = true;
        }

        if (!phNo2.getText().toString().matches(phNo2Pattern)) {
            phNo2.setError("Invalid phone Number");
            error = true;
        }

        if (!error) {

            email = eMail.getText().toString();
            phno1 = phNo1.getText().toString();
            phno2 = phNo2.getText().toString();
            // getStringExtra returns null for any extra the starting intent lacks, and that null
            // is then sent as the parameter value.
            fname = getIntent().getStringExtra("fname");
            lname = getIntent().getStringExtra("lname");
            add1 = getIntent().getStringExtra("add1");
            city = getIntent().getStringExtra("city");
            state = getIntent().getStringExtra("state");
            zip = getIntent().getStringExtra("zip");
            // Generated once per submission, so the server and SendEmail get the same value.
            pwd = random();
            new EnterSignupData().execute();
        }
    }

    // temporary password of 4 to 9 printable ASCII characters
    public static String random() {
        SecureRandom generator = new SecureRandom();
        StringBuilder randomStringBuilder = new StringBuilder();
        // nextInt(6) yields 0..5, so the length is 4..9; a draw of 2 gives 6 characters.
        int randomLength = generator.nextInt(10 - 4) + 4;

        char tempChar;

        for (int i = 0; i < randomLength; i ++) {
            // nextInt(95) yields 0..94; adding 32 maps it to codes 32 (space) through 126 (tilde),
            // so the password can contain spaces and symbols.
            tempChar = (char) (generator.nextInt(95) + 32);
            randomStringBuilder.append(tempChar);
        }
        return randomStringBuilder.toString();
    }

    /**
     * Inner class so it can read the activity's fields and views. Only the result type is used:
     * the marker "SUCCESS" or null.
     */
    class EnterSignupData extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("fname", fname));
            params.add(new BasicNameValuePair("lname", lname));
            params.add(new BasicNameValuePair("add1", add1));
            params.add(new BasicNameValuePair("city", city));
            params.add(new BasicNameValuePair("state", state));
            params.add(new BasicNameValuePair("zip", zip));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("phno1", phno1));
            params.add(new BasicNameValuePair("phno2", phno2));
            params.add(new BasicNameValuePair("phno2", phno2));
            params.add(new BasicNameValuePair("pwd", pwd));


            // Blocking POST; the returned JSON is expected to hold an integer "result", where 1
            // means success.
            JSONObject json = jsonParser.makeHttpRequest(
                    url_insert_signupdata, "POST", params);
            try {
                // A missing or non-integer "result" throws JSONException, which is printed and
                // falls through to the null return.
                int success = json.getInt("result");

                if (success == 1) {
                    return "SUCCESS";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Null covers any result other than 1 and any JSON error; onPostExecute then does
            // nothing and the entered values stay on screen.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // The literal comes first so a null result is simply unequal instead of throwing.
            if ("SUCCESS".equals(result)) {
                SendEmail sendEmail = new SendEmail();
                sendEmail.execute(email,pwd);
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                dlgAlert.setMessage("You have been successfully signup and your temporary password has been sent to your Email");
                dlgAlert.setTitle("Message...");
                dlgAlert.setPositiveButton("OK", null);
                dlgAlert.setCancelable(true);
                dlgAlert.create().show();

                dlgAlert.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                // The views are looked up again because the ones in getorchangepwpage were locals.
                // Once cleared, a second tap fails validation until new values are typed.
                EditText eMail = (EditText) findViewById(R.id.emailsignupdata);
                EditText phNo1 = (EditText) findViewById(R.id.phnosignupdata);
                EditText phNo2 = (EditText) findViewById(R.id.phno2signupdata);

                eMail.setText("");
                phNo1.setText("");
                phNo2.setText("");
            }
        }
    }



}
