/*
 * Contact form: submitmessage checks the email and phone fields, copies all five inputs into
 * fields, and runs EnterCustomerMessage to post them. On result 1 the task returns "SUCCESS", and
 * onPostExecute, on the UI thread, shows a confirmation dialog and clears the form. The options
 * menu follows the "logined" preference, as on the other pages.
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

public class PageCustomerMsg extends ActionBarActivity 
{
	JSONParser jsonParser = new JSONParser();
	/**
	 * Holds the activity so the inner task can build its AlertDialog.
	 */
	final Context context = this;
	private static String url_insert_custmsgdata = "http://203.0.113.50:80/books/insertcustmsgdata.php";
	/**
	 * Filled by submitmessage just before execute and read in doInBackground.
	 */
	String cusmsgname,cusmsgemail,cusmsgph,cusmsgsub,cusmsg;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact) ;
	}
    
	public boolean onCreateOptionsMenu(Menu menu) {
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
        Intent i = new Intent(this, PageAbout.class);
        startActivity(i);
    }

    public void opencontact() 
    {
        Intent i = new Intent(this, PageCustomerMsg.class);
        startActivity(i);
    }
    
    public void submitmessage(View view)
    {
		boolean error = false;
		EditText CusName=(EditText)findViewById(R.id.customernamedata);
		EditText CusEmail=(EditText)findViewById(R.id.customeremaildata);
		EditText CusPh=(EditText)findViewById(R.id.customerphonedata);
		EditText CusSub=(EditText)findViewById(R.id.custsubdata);
		EditText CusMsg=(EditText)findViewById(R.id.custmsgdata);
		
		String eMailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		// Ten digits, with optional parentheses around the first three and an optional single dash
		// or space after each group. Example: "(555) 123-4567" and "5551234567" match; "555-1234"
		// fails.
		String phNoPattern = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$";
		if (!CusEmail.getText().toString().matches(eMailPattern))
		{
			CusEmail.setError("Invalid Email Address");
			error = true;
		}
		// Both checks always run, so email and phone errors can show at once.
		if(!CusPh.getText().toString().matches(phNoPattern))
		{
			CusPh.setError("Invalid Phone Number");
			error=true;
		}
		// Name, subject and message are not checked and may be sent empty.
		if(!error)
		{
			cusmsgname = CusName.getText().toString();
			cusmsgemail = CusEmail.getText().toString();
			cusmsgph = CusPh.getText().toString();
			cusmsgsub = CusSub.getText().toString();
			cusmsg = CusMsg.getText().toString();
			new EnterCustomerMessage().execute();
		}
	}
    
    class EnterCustomerMessage extends AsyncTask<String, String, String>
    {
		@Override
		protected String doInBackground(String... args) 
		{
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("cusmsgname", cusmsgname));
			param.add(new BasicNameValuePair("cusmsgemail", cusmsgemail));
			param.add(new BasicNameValuePair("cusmsgph", cusmsgph));
			param.add(new BasicNameValuePair("cusmsgsub", cusmsgsub));
			param.add(new BasicNameValuePair("cusmsg", cusmsg));
			JSONObject json = jsonParser.makeHttpRequest(
					url_insert_custmsgdata, "POST", param);
			try
			{
				// Any outcome other than result 1, including a JSON error, leads to null.
				int success = json.getInt("result");
				if (success == 1)
				{
					return "SUCCESS";
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
	   	protected void onPostExecute(String success)
	    {
	        // The constant comes first, so a null result simply skips the dialog.
	        if("SUCCESS".equals(success))
	        {
	        	AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
	        	dlgAlert.setMessage("Your message has been sent successfully");
	        	dlgAlert.setTitle("Message...");
	        	dlgAlert.setPositiveButton("OK", null);
	        	dlgAlert.setCancelable(true);
	        	dlgAlert.create().show();

	        	dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
	        	{
	        	  public void onClick(DialogInterface dialog, int which) 
	        	  {
	        		
	        	  }
	        	});
	        	
	        	// Fields are cleared only after a confirmed send; on failure the typed text stays
	        	// for another try.
	        	EditText CusName=(EditText)findViewById(R.id.customernamedata);
	    		EditText CusEmail=(EditText)findViewById(R.id.customeremaildata);
	    		EditText CusPh=(EditText)findViewById(R.id.customerphonedata);
	    		EditText CusSub=(EditText)findViewById(R.id.custsubdata);
	    		EditText CusMsg=(EditText)findViewById(R.id.custmsgdata);
	    		CusName.setText("");
	    		CusEmail.setText("");
	    		CusPh.setText("");
	    		CusSub.setText("");
	    		CusMsg.setText("");
	        }
	    }
	}
}
