/*
 * Runs an account screen that shows the stored customer name and takes a period choice, a date
 * range and a checkbox. The account button sends those values with the stored customer id to the
 * server in the background. The reply's rows are tallied per store into a count and a price total,
 * and both tallies open CustomerAccount1 along with the filters. The directory button sends
 * nothing over the network; it copies its fields into extras for LookupDirectory1.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAccount extends ActionBarActivity {

    /**
     * Used by CustomerAccountDetails for its request.
     */
    JSONParser jsonParser = new JSONParser();


    private static final String url_get_storeinfo = "http://203.0.113.10:80/books/getstoreinfo.php";
    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_storeinfo= "storeinfo";

    /**
     * Both fields are filled from preferences in onCreate. customerid is later read on the
     * background thread and sent as "custID".
     */
    String customername="";
    String customerid="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customeraccount);

        Spinner quarterlyspinner = (Spinner) findViewById(R.id.quarterly);


        // The chosen label goes to the server unchanged as the "quartely" value.
        final List<String> titlelist = new ArrayList<String>();
        titlelist.add("Quarterly");
        titlelist.add("Half Yearly");
        titlelist.add("Anually");

        final ArrayAdapter<String> qadapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,
                titlelist);
        qadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        quarterlyspinner.setAdapter(qadapter);

        TextView customernameview = (TextView) findViewById(R.id.customernameinaccount);
        // init must run before the reads. Missing keys yield "", so a customer without a stored id
        // sends an empty custID.
        CustomSharedPreferences.init(this.getApplicationContext());
        customername = CustomSharedPreferences.getPreferences("customername", "");
        customerid = CustomSharedPreferences.getPreferences("custid", "");
        customernameview.setText(customername);


    }

    /**
     * The task reads its arguments by position: period, date from, date to, checkbox. The dates
     * are passed as typed, without checks. String.valueOf turns the checkbox state into "true" or
     * "false".
     */
    public void gotoCustomerAccount1(View view) {
        Spinner quarterlyspinner = (Spinner) findViewById(R.id.quarterly);
        String quarterly = quarterlyspinner.getSelectedItem().toString();
        TextView datefromView =(TextView)findViewById(R.id.accountdatefrom);
        String datefrom = datefromView.getText().toString();
        TextView datetoView =(TextView)findViewById(R.id.accountdateto);
        String dateto = datetoView.getText().toString();
        CheckBox cbv=(CheckBox)findViewById(R.id.checkBox0);
        boolean ischecked =cbv.isChecked();



        new CustomerAccountDetails().execute(quarterly,datefrom,dateto,String.valueOf(ischecked));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource depends on the "logined" preference, as on the browse screen.
        CustomSharedPreferences.init(getApplicationContext());
        // Inflate the menu; this adds items to the action bar if it is present.
        if(CustomSharedPreferences.getPreferences("logined", false)) {

            getMenuInflater().inflate(R.menu.menu_main, menu);
        }else{
            getMenuInflater().inflate(R.menu.main_not_logined, menu);
        }
        return true;
    }

    /**
     * Only the contact and about items are handled here. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.contact:
                opencontact();
                return true;
            case R.id.about:
                openabout();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    public void openabout()
    {
        Intent intent = new Intent(this,PageAbout.class);
        startActivity(intent);
    }
    public void opencontact()
    {
        Intent intent = new Intent(this,PageCustomerMsg.class);
        startActivity(intent);
    }

    /**
     * Copies the selected name field, typed name, city, state and organization into extras for
     * LookupDirectory1. No request is made and no field is checked.
     */
    public void lookupDirectoryBtn(View view)
    {

        Spinner cnameSpinner = (Spinner) findViewById(R.id.cname);
        String cname = cnameSpinner.getSelectedItem().toString();
        EditText cnameValue = (EditText) findViewById(R.id.cnamevalue);
        String cnamevalue = cnameValue.getText().toString();

        TextView dircityView =(TextView)findViewById(R.id.dircity);
        String dircity = dircityView.getText().toString();

        TextView dirstateView =(TextView)findViewById(R.id.dirstate);
        String dirstate = dirstateView.getText().toString();

        Spinner orgSpinner = (Spinner) findViewById(R.id.ORGANIZATION);
        String org = orgSpinner.getSelectedItem().toString();

        Bundle b = new Bundle();
        b.putString("cname",cname);
        b.putString("dircity",dircity);
        b.putString("dirstate",dirstate);
        b.putString("org",org);
        b.putString("cnamevalue",cnamevalue);

        Intent intent = new Intent(getApplicationContext(), LookupDirectory1.class);
        intent.putExtras(b);
        startActivity(intent);


    }


    /**
     * Posts the filters and customer id and expects a nested reply: a success flag plus
     * "storeinfo" whose first element is an array of rows with "storename" and "totprice". On
     * success it opens CustomerAccount1 with per-store tallies.
     */
    class CustomerAccountDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {

            try {

                List<NameValuePair> param = new ArrayList<NameValuePair>();
                // The key is spelled "quartely", and the same spelling is reused for the extra
                // passed on below.
                param.add(new BasicNameValuePair("quartely", args[0]));
                param.add(new BasicNameValuePair("datefrom", args[1]));
                param.add(new BasicNameValuePair("dateto", args[2]));
                param.add(new BasicNameValuePair("checked", args[3]));
                param.add(new BasicNameValuePair("custID", customerid));


                JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/getcustomeraccount.php", "POST", param);

                // Any value other than 1 ends the task with no screen opened.
                int success = json.getInt(TAG_SUCCESS);
                if (success == 1) {

                    JSONArray storeinfoObj = json.getJSONArray(TAG_storeinfo);

                    // Only the first inner array is read.
                    JSONArray storeinfo = storeinfoObj.getJSONArray(0);

                    // Both maps are keyed by store name: storedetails holds the number of rows,
                    // and storeprice holds the summed totprice.
                    Map<String,Integer> storedetails = new HashMap<String, Integer>();
                    Map<String,Integer> storeprice = new HashMap<String, Integer>();
                    String storename = "";
                    int totprice = 0;


                    // count entries and sum totals per store
                    for(int i =0; i< storeinfo.length();i++){
                        storename = storeinfo.getJSONObject(i).getString("storename");
                        // totprice arrives as a string and is parsed to an int before it is added.
                        totprice=Integer.parseInt(storeinfo.getJSONObject(i).getString("totprice"));

                        // For rows (A,"10"), (B,"5"), (A,"7"), storedetails ends as {A=2, B=1} and
                        // storeprice as {A=17, B=5}.
                        if (storedetails.get(storename)!=null){
                            storedetails.put(storename,storedetails.get(storename)+1);
                            storeprice.put(storename,storeprice.get(storename)+totprice);
                        }else{
                            storedetails.put(storename,1);
                            storeprice.put(storename,totprice);
                        }


                    }

                    Bundle b = new Bundle();
                    b.putString("custId", customerid);
                    Intent intent = new Intent(getApplicationContext(), CustomerAccount1.class);
                    // The casts hold because both maps are created as HashMap. HashMap is
                    // Serializable, so the whole map travels as an extra.
                    intent.putExtra("storedetailshash",(HashMap<String, Integer>) storedetails);
                    intent.putExtra("storepricehash",(HashMap<String, Integer>) storeprice);
                    intent.putExtra("quartely",args[0]);
                    intent.putExtra("datefrom",args[1]);
                    intent.putExtra("dateto",args[2]);
                    intent.putExtra("checked",args[3]);
                    // putExtras adds the bundle's custId to the extras already set, without
                    // removing them.
                    intent.putExtras(b);
                    startActivity(intent);




                }
            } catch (JSONException e) {
                // JSON errors are only printed, and the screen stays as it is.
                e.printStackTrace();
            }
            return null;
        }



    }


}
