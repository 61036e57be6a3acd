/*
 * Signs a user in against the books server and routes them on afterwards. onCreate keeps any
 * "isborrow", "store" and "isbn" extras, and loginmethod copies the typed credentials into fields
 * before starting LoginUser. LoginUser posts them in the background. On a result of 1 it saves the
 * login flag, name and customer id in CustomSharedPreferences. It then either opens
 * TransactionMain when a "transaction" flag is set, or first posts a hold request for the stored
 * store and isbn and then opens MainActivity. Any other result makes onPostExecute show an error
 * dialog and empty both fields.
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

public class PageLogin extends ActionBarActivity {

	/**
	 * The inner task is not itself a Context, so onPostExecute builds its dialog from this
	 * reference.
	 */
	final Context context = this;
	JSONParser jsonParser = new JSONParser();
	private static String url_insert_logincompare = "http://203.0.113.10:80/books/login.php";

	/**
	 * Each of these stays null unless the launching intent supplied the key; LoginUser later
	 * branches on isborrow and store being non-null.
	 */
	String isborrow =null;
	String store =null;
	String isbn = null;
	/**
	 * Set by loginmethod on the UI thread and read by LoginUser on its worker thread.
	 */
	String username ;
	String password ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each key is checked separately, so a bundle carrying only "store" still leaves isborrow
		// and isbn null.
		Bundle b = getIntent().getExtras();
		if (b != null && b.getString("isborrow") != null)
			isborrow = b.getString("isborrow");
		if (b != null && b.getString("store") != null)
			store = b.getString("store");
		if (b != null && b.getString("isbn") != null)
			isbn = b.getString("isbn");
		
		setContentView(R.layout.login);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		CustomSharedPreferences.init(getApplicationContext());
		// The default of false shows the not-logged-in menu until LoginUser stores "logined" as
		// true.
		if (CustomSharedPreferences.getPreferences("logined",false)) {
			getMenuInflater().inflate(R.menu.menu_main, menu);
		} else
			getMenuInflater().inflate(R.menu.main_not_logined, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item counts as handled here, so no menu click reaches the superclass.
		return true;
	}

	
	/**
	 * Reads the text fields here because the background task works only from the username and
	 * password fields, not from the views.
	 */
	public void loginmethod(View view) {
		EditText user =(EditText)findViewById(R.id.emaildata);
		EditText pass =(EditText)findViewById(R.id.passworddata);
		
		username = user.getText().toString();
		password = pass.getText().toString();
		
		new LoginUser().execute();
	}
	
	
	public void signup1page(View view){
		
	    Intent intent = new Intent(this, PageSignup1.class);
	    startActivity(intent);
		
	}
	
	public void getorchangepwpage(View view){
		
	    Intent intent = new Intent(this, PageChangepw.class);
	    startActivity(intent);
		
	}
	

    class LoginUser extends AsyncTask<String, String, String> {
         
        
        
        /**
         * Returns "ERROR" only when the server's result is not 1. Success and a JSONException both
         * return null, so only rejected credentials trigger the dialog.
         */
        protected String doInBackground(String... params) {
            
            // Building Parameters
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("username", username));
            param.add(new BasicNameValuePair("password", password));
            
            JSONObject json = jsonParser.makeHttpRequest(url_insert_logincompare,
                    "POST", param);

            try {
				// Any result other than 1, for example 0, goes to the else branch and yields
				// "ERROR".
				int success = json.getInt("result");
				
                if (success == 1) {
                	String name = json.getString("name");
                	String custID = json.getString("custID");
                	// init runs before the writes so the preferences are bound to the application
                	// context.
                	CustomSharedPreferences.init(getApplicationContext());
                	CustomSharedPreferences.setPreferences("logined", true);
                	CustomSharedPreferences.setPreferences("customername", name);
                	CustomSharedPreferences.setPreferences("custid", custID);
                	
                	// The "transaction" flag is removed once consumed, so the next login takes the
                	// normal path. isborrow is forwarded as the fixed value "Yes" whenever it is
                	// non-null.
                	if (CustomSharedPreferences.getPreferences("transaction", false)) {
                		CustomSharedPreferences.removeKey("transaction");
        				Intent intent = new Intent(getApplicationContext(),
        						TransactionMain.class);
        				Bundle b = new Bundle();
        				if (isborrow != null) {
        					b.putString("isborrow", "Yes");
        					intent.putExtras(b);
        				}
        				startActivity(intent);
        			} else {
        				// A non-null store sends store, isbn and the customer id to the hold
        				// endpoint before MainActivity opens. A JSONException here is only
        				// printed, and navigation still continues.
        				if(store != null){				
        					// Reads back the customer id saved a few lines above.
        					String custid = CustomSharedPreferences.getPreferences("custid", "");
        					 List<NameValuePair> param1 = new ArrayList<NameValuePair>();
        				        param1.add(new BasicNameValuePair("store", store));
        				        param1.add(new BasicNameValuePair("isbn", isbn));
        				        param1.add(new BasicNameValuePair("custid", custid));
        				        JSONObject json1 = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/saveholdit.php",
        				                "POST", param1);
        				        try {
				int success1 = json1.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
        				}
        				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
    				    startActivity(intent); }
                    // Runs after both branches, so the login page closes behind whichever screen
                    // was started.
                    finish();
                }
                else {
                	return "ERROR";
                }
            } catch (JSONException e) {
				e.printStackTrace();
			}
           return null;
        }
       
		protected void onPostExecute(String result) {
			if("ERROR".equals(result))
			{
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
				dlgAlert.setMessage("wrong password or username");
				dlgAlert.setTitle("Error Message...");
				dlgAlert.setPositiveButton("OK",null);
				dlgAlert.setCancelable(true);
				dlgAlert.create().show();
				dlgAlert.setPositiveButton("Ok",
				    new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				            //dismiss the dialog
				        }
				    });
				// Both fields are emptied so the user retypes the credentials from scratch.
				EditText user =(EditText)findViewById(R.id.emaildata);
				EditText pass =(EditText)findViewById(R.id.passworddata);
				user.setText("");
				pass.setText("");
			}
		}
        
        
    }
	
	}
