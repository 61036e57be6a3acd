/*
 * Runs a directory search and lists the matches. onCreate reads five criteria from the intent
 * extras and hands them to LookupDirectoryInfo in a fixed order. The task posts them to a server
 * script, then on the UI thread turns the returned records into name/phone/pastor maps for
 * CustomLookupDirectoryAdapter. lookupDirectoryBtn can start a further instance of this screen
 * from form values, and the options menu matches LookupDirectory.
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

import com.example.vamsi.bookcenter.adapter.CustomLookupDirectoryAdapter;
import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookupDirectory1 extends ActionBarActivity {

    private static final String url_get_storeinfo = "http://203.0.113.10:80/books/getstoreinfo.php";

    private static final String TAG_storeinfo = "storeinfo";
    private static final String TAG_SUCCESS = "success";
    /**
     * Created with the activity and used by the task for its single request.
     */
    JSONParser jsonParser = new JSONParser();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookupdirectory1);
        // Precondition: the intent carries extras, since getExtras returns null without them.
        Bundle b = getIntent().getExtras();
        String cname = b.getString("cname");
        String dircity = b.getString("dircity");
        String dirstate = b.getString("dirstate");
        String cnamevalue = b.getString("cnamevalue");
        String org = b.getString("org");
        LookupDirectoryInfo lookupDirectoryInfo = new LookupDirectoryInfo();
        // Argument order matters, because doInBackground reads indices 0 to 4 as cname, dircity,
        // dirstate, org and cnamevalue.
        lookupDirectoryInfo.execute(cname,dircity,dirstate,org,cnamevalue);
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        CustomSharedPreferences.init(getApplicationContext());
        // The stored "logined" flag chooses the menu resource.
        boolean logined = CustomSharedPreferences.getPreferences("logined",false);
        if(logined) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }
        else {
            getMenuInflater().inflate(R.menu.main_not_logined, menu);
        }        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean processed;
        // About and contact open their screens; other ids fall through to the superclass.
        switch (item.getItemId()){
            case R.id.about:
                openabout();
                processed = true;
                break;
            case R.id.contact:
                opencontact();
                processed = true;
                break;
            default:
                processed = super.onOptionsItemSelected(item);


        }
        return processed;
    }


    public void openabout() {

        Intent intent = new Intent(this, PageAbout.class);
        startActivity(intent);
    }

    public void opencontact() {
        Intent intent = new Intent(this, PageCustomerMsg.class);
        startActivity(intent);
    }
    /**
     * Starts a new instance of this screen from the form values.
     */
    public void lookupDirectoryBtn(View view){
        // The extras keys match those onCreate reads, so the new instance passes them to its task
        // in the same order.
        Spinner cnameSpinner = (Spinner) findViewById(R.id.cname);
        String cname = cnameSpinner.getSelectedItem().toString();
        EditText cnameValue = (EditText) findViewById(R.id.cnamevalue);
        String cnamevalue = cnameValue.getText().toString();
        TextView dircityView = (TextView) findViewById((R.id.dircity));
        String dircity = dircityView.getText().toString();
        TextView dirstateView = (TextView) findViewById((R.id.dirstate));
        String dirstate = dirstateView.getText().toString();
        Spinner orgSpinner = (Spinner)findViewById(R.id.ORGANIZATION);
        String org = orgSpinner.getSelectedItem().toString();
        Bundle b = new Bundle();
        b.putString("cname",cname);
        b.putString("dircity",dircity);
        b.putString("dirstate", dirstate);
        b.putString("org", org);
        b.putString("cnamevalue", cnamevalue);
        Intent intent = new Intent(getApplicationContext(), LookupDirectory1.class);
        intent.putExtras(b);
        startActivity(intent);
    }



    /**
     * Returns null; the list is built in a posted Runnable, not in onPostExecute.
     */
    class LookupDirectoryInfo extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(final String... arg0) {

            try{
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                // The POST field names repeat the extras keys, each value taken by its fixed
                // index.
                param.add(new BasicNameValuePair("cname", arg0[0]));
                param.add(new BasicNameValuePair("dircity", arg0[1]));
                param.add(new BasicNameValuePair("dirstate", arg0[2]));
                param.add(new BasicNameValuePair("org", arg0[3]));
                param.add(new BasicNameValuePair("cnamevalue", arg0[4]));



                final JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/getlookupdirectory.php", "POST", param);
                // A missing "success" throws JSONException into the outer catch. Any value other
                // than 1 leaves the list without an adapter.
                final int success = json.getInt("success");
                if(success==1){
                    // Parsing happens inside the Runnable, so its JSON errors land in the inner
                    // catch rather than the outer one.
                    LookupDirectory1.this.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONArray storeinfoObj = json.getJSONArray("storeinfo");
                                        // The records are the first element of the "storeinfo"
                                        // array, which is itself an array.
                                        JSONArray storeinfo = storeinfoObj.getJSONArray(0);
                                        List<HashMap> map = new ArrayList<HashMap>();

                                        // Each record becomes one map with "name", "phone" and
                                        // "pastor"; three records give three rows. A record
                                        // missing any of these keys throws, and then no adapter is
                                        // set at all.
                                        for (int i = 0; i < storeinfo.length(); i++) {
                                            HashMap m = new HashMap();
                                            m.put("name",storeinfo.getJSONObject(i).getString("name"));
                                            m.put("phone",storeinfo.getJSONObject(i).getString("phone"));
                                            m.put("pastor",storeinfo.getJSONObject(i).getString("pastor"));
                                            map.add(m);
                                        }
                                        // A new adapter is built on every run and replaces
                                        // whatever the list held.
                                        ListView mainView = (ListView) findViewById(R.id.lookupdirectorylist);
                                        CustomLookupDirectoryAdapter adapter = new CustomLookupDirectoryAdapter(LookupDirectory1.this,
                                                map);
                                        mainView.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            });
                }
            }catch (JSONException e){
                // This only covers the response's "success" read; the failure is printed and the
                // screen stays empty.
                e.printStackTrace();
            }

            return null;
        }

    }
}
