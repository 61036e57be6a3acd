/*
 * Registers a new account from first name, last name, email and password. register checks the name
 * and email inputs against regular expressions, marks each failing field with an error, and only
 * when all pass copies the values into fields and starts EnterSignupData. That task posts them in
 * the background and returns "SUCCESS" when the result is 1. onPostExecute then shows a dialog
 * whose Ok button opens PageLogin, and clears the form. A server message of "Email already
 * present" is shown as an error on the email field.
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

import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PageSignup1 extends ActionBarActivity {
    /**
     * Snapshot of the form set by register() and read by EnterSignupData on its background thread.
     */
    String fname;
    String lname;
    String email;
    String pwd;
    JSONParser jsonParser = new JSONParser();
    private static String url_insert_signupdata="http://203.0.113.10:80/books/insertsignupdata.php";
    /**
     * Activity context kept so the AlertDialog builder in the task's onPostExecute gets an
     * activity context.
     */
    final Context context = this;

    /*
    Step 1 : This method is used to initiate View
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup1);
    }

    /*
    Step 1 : This method is used to creates Menu to display options in Menu
    Step 2 : The menu shown depends on the logged-in flag read from shared preferences using Custom Shared Preferences class
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        CustomSharedPreferences.init(getApplicationContext());
        boolean isLoggedIn = false;
        // Reads the flag under "logined", defaulting to false, to choose which menu to inflate.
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
        Intent a1=new Intent(PageSignup1.this,PageAbout.class);
        startActivity(a1);
    }
    public void opencontact()
    {
        Intent a1=new Intent(PageSignup1.this,PageCustomerMsg.class);
        startActivity(a1);
    }

    /*
    Step 1 : This method is used to validate Signup fields
    Step 2 : If all the validations are successfull , executes service to insert signup data
     */
    public void register(View v)
    {

        EditText firstName = (EditText) findViewById(R.id.firstnamedata);

        EditText lastName = (EditText) findViewById(R.id.lastnamedata);

        EditText eMail = (EditText) findViewById(R.id.emaildataenter);

        EditText pWd = (EditText) findViewById(R.id.passworddataenter);

        // One or more whitespace or word characters (letters, digits, underscore): "Mary Ann"
        // passes, while "O'Neil" and an empty field fail.
        String firstNamePattern = "^(\\s|\\w)+$";
        String eMailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        String lastNamePattern = "^(\\s|\\w)+$";
        // A flag rather than an early return lets all three checks run, so every invalid field
        // shows its own error at once.
        boolean error=false;

        if (!firstName.getText().toString().matches(firstNamePattern)) {
            firstName.setError("Invalid First Name");
            error=true;
        }

        if (!lastName.getText().toString().matches(lastNamePattern)) {
            lastName.setError("Invalid Last Name");
            error=true;
        }

        if (!eMail.getText().toString().matches(eMailPattern))
        {
            eMail.setError("Invalid Email Address");
            error=true;
        }

        if(!error)
        {
            fname = firstName.getText().toString();
            lname = lastName.getText().toString();
            email = eMail.getText().toString();
            pwd = pWd.getText().toString();
            // Starts the upload only after all checks pass; each call creates a new task.
            new EnterSignupData().execute();
        }

    }

    class EnterSignupData extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {

            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("fname", fname));
            param.add(new BasicNameValuePair("lname", lname));
            param.add(new BasicNameValuePair("email", email));
            param.add(new BasicNameValuePair("pwd", pwd));
            JSONObject json = jsonParser.makeHttpRequest(url_insert_signupdata, "POST", param);
            try {
                // A missing "result" key throws JSONException, which is only printed; the task
                // then returns null.
                int success = json.getInt("result");
                if (success == 1) {
                    // Passed to onPostExecute, which shows the success dialog only for this exact
                    // string.
                    return "SUCCESS";

                }
                else
                {
                    // Only the "Email already present" message is shown to the user; other
                    // messages are dropped.
                    final String error= json.getString("message");
                    if("Email already present".equals(error))
                    {
                        final EditText eMail = (EditText)findViewById(R.id.emaildataenter);
                        // setError changes a widget, so it is posted to the UI thread from the
                        // background thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                eMail.setError("Email already present");
                            }
                        });

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Any failure returns null, so onPostExecute does nothing and the form keeps its
            // values.
            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {
            if("SUCCESS".equals(file_url))
            {
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                dlgAlert.setMessage("You have been successfully signed up");
                dlgAlert.setTitle("Message...");
                dlgAlert.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent iReg = new Intent(getApplicationContext(), PageLogin.class);
                                startActivity(iReg);
                            }
                        });
                // The dialog can be dismissed without pressing Ok, in which case PageLogin is not
                // opened.
                dlgAlert.setCancelable(true);
                dlgAlert.create().show();
                EditText firstName = (EditText) findViewById(R.id.firstnamedata);
                EditText lastName = (EditText) findViewById(R.id.lastnamedata);
                EditText eMail = (EditText) findViewById(R.id.emaildataenter);
                EditText pWd = (EditText) findViewById(R.id.passworddataenter);
                // The form is cleared right after the dialog is shown, so returning to this page
                // shows empty fields.
                eMail.setText("");
                pWd.setText("");
                firstName.setText("");
                lastName.setText("");
            }

        }
    }

}
