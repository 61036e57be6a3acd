/*
 * Handles two requests on one form. submitpwdchange checks the email and that the new password
 * matches its retype, then ChangePassword posts the email and old password to the login endpoint.
 * Only when that returns result 1 does it post the change, then it opens PageLogin and finishes.
 * temporarypassword checks the email, makes a random password, and posts it with
 * ChangeTempPassword; on success it passes email and password to SendEmail and goes to PageLogin.
 * The string fields are set on the UI thread just before execute and read by the background tasks.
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

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PageChangepw extends ActionBarActivity
{
	/**
	 * Shared by both tasks of this activity.
	 */
	JSONParser jsonParser = new JSONParser();
	private static String url_insert_passwordchange = "http://203.0.113.50:80/books/changepassword.php";
	private static String url_insert_temppasswordchange = "http://203.0.113.50:80/books/changetemppassword.php";
	/**
	 * These hold the form values between the click handler and doInBackground. A second submit
	 * before the first task reads them overwrites them.
	 */
	String user1,opwd,npwd,repwd,tempemail,temppwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getorchangepassword) ;
	}
    
	public boolean onCreateOptionsMenu(Menu menu) 
	{
    	CustomSharedPreferences.init(getApplicationContext());
    	boolean logined = CustomSharedPreferences.getPreferences("logined", false);
    	if(logined){
    		getMenuInflater().inflate(R.menu.menu_main, menu);
    	}
    	else{
    		getMenuInflater().inflate(R.menu.main_not_logined, menu);
    	}
        return true;
    } 
	
	public boolean onOptionsItemSelected(MenuItem item) 
	{
        switch (item.getItemId()) 
        {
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
        Intent i = new Intent(this, PageAbout.class);
        startActivity(i);
    }

    public void opencontact() 
    {
        Intent i = new Intent(this, PageCustomerMsg.class);
        startActivity(i);
    }

	public void submitpwdchange(View view)
	{
		boolean error = false;
		EditText User=(EditText)findViewById(R.id.emailpassworddata);
		EditText OPwd=(EditText)findViewById(R.id.oldpassworddata);
		EditText NPwd=(EditText)findViewById(R.id.newpassworddata);
		EditText RNPwd=(EditText)findViewById(R.id.retypepassworddata);
		
		String eMailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		if (!User.getText().toString().matches(eMailPattern))
		{
			User.setError("Invalid Email Address");
			error = true;
		}
		// Only the email is checked. Empty passwords pass as long as new and retype are equal.
		if(!error)
		{
			user1 = User.getText().toString();
			opwd = OPwd.getText().toString();
			npwd = NPwd.getText().toString();
			repwd = RNPwd.getText().toString();
			if (npwd.equals(repwd))
			{
				new ChangePassword().execute();
			}
			else 
			{
				// On a mismatch the error shows on the new-password field and no request is sent.
				NPwd.setError("Retype password does not match");
			}	
		}
	}

	public void temporarypassword(View view)
	{
		boolean error = false;
		EditText TempEmail=(EditText)findViewById(R.id.emailpassworddata);
		String eMailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		if (!TempEmail.getText().toString().matches(eMailPattern))
		{
			TempEmail.setError("Invalid Email Address");
			error = true;
		}
		if(!error)
		{
			tempemail = TempEmail.getText().toString();
			// The password is made before the task so that the value posted and the value emailed
			// are the same.
			temppwd = random();
			new ChangeTempPassword().execute();
		}
	}
	
	class ChangePassword extends AsyncTask<String, String, String>
    {
		@Override
		protected String doInBackground(String... args) 
		{
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("user1", user1));
			param.add(new BasicNameValuePair("opwd", opwd));
			param.add(new BasicNameValuePair("npwd", npwd));
			param.add(new BasicNameValuePair("repwd", repwd));
			// param1 carries only the credentials for the login check; param is sent only if that
			// check passes.
			final List<NameValuePair> param1 = new ArrayList<NameValuePair>();
			param1.add(new BasicNameValuePair("username", user1));
			param1.add(new BasicNameValuePair("password", opwd));
			JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.50:80/books/login.php", "POST", param1);
			try
			{
				// The login endpoint's "result" decides the path. On failure only the "Wrong
				// Password" message is shown, and it is posted with runOnUiThread because views
				// may be touched only on the UI thread.
				int success = json.getInt("result");
				if (success == 1)
				{
					 json = jsonParser.makeHttpRequest(
							 url_insert_passwordchange, "POST", param);
					// A change result other than 1 does nothing visible; the user stays on this
					// page.
					int success1 = json.getInt("result");
					if (success1 == 1)
					{
						Intent intent = new Intent(getApplicationContext(),PageLogin.class);
						startActivity(intent);
						// finish removes this page, so Back from the login page does not return to
						// it.
						finish();
					}
				}
				else
				{
					// getString throws JSONException if "message" is absent; the catch below
					// prints it.
					final String msg = json.getString("message");
					if("Wrong Password".equals(msg))
					{
						runOnUiThread(new Runnable() 
						{
							public void run()
							{
								
								EditText OPwd=(EditText)findViewById(R.id.oldpassworddata);
								OPwd.setError(msg);
							}
						});
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return null;
		}
	}
	
	public static String random() 
	{
		Random generator = new SecureRandom();
		StringBuilder randomStringBuilder = new StringBuilder();
		// nextInt(6) gives 0 to 5, so the length is 4 to 9 characters.
		int randomLength = generator.nextInt(10 - 4) + 4;
		char tempChar;
		for (int i = 0; i < randomLength; i++)
		{
			// nextInt(95)+32 gives codes 32 to 126, printable ASCII including the space. For
			// example 0 gives ' ' and 94 gives '~'.
			tempChar = (char) (generator.nextInt(95) + 32);
			randomStringBuilder.append(tempChar);
		}
		return randomStringBuilder.toString();
	}
	
	class ChangeTempPassword extends AsyncTask<String, String, String>
    {
		@Override
		protected String doInBackground(String... args) 
		{
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("tempemail", tempemail));
			param.add(new BasicNameValuePair("temppwd", temppwd));
			JSONObject json = jsonParser.makeHttpRequest(
					url_insert_temppasswordchange, "POST", param);
			try
			{
				// A result other than 1 sends no email and stays on this page.
				int success = json.getInt("result");
				if (success == 1)
				{
					SendEmail email = new SendEmail();
					// SendEmail gets the address first and the password second.
					email.execute(tempemail,temppwd);
					Intent intent = new Intent(getApplicationContext(),PageLogin.class);
					startActivity(intent);
					finish();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return null;
		}
	}
}
