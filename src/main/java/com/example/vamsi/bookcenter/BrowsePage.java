/*
 * Provides a browse screen whose filters lead to different result screens. The state and store
 * type spinners are filled from fixed lists in onCreate. The category spinners are filled from the
 * server in a chain: the category task fills the first spinner, a pick there starts the sub
 * category task, and a pick in that spinner starts the sub sub category task. browseFunction uses
 * the first filter holding a real value and either opens a screen with that value or runs a
 * background request whose task opens the next screen. Every task shares the one jsonParser field.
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
import android.widget.Spinner;

import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowsePage extends ActionBarActivity {

    /**
     * Shared by every background task started from this activity.
     */
    JSONParser jsonParser = new JSONParser();


    /**
     * Endpoint for the lookup by state used by GetStoreinfo; the other tasks pass their endpoints
     * inline.
     */
    private static final String url_get_storeinfo = "http://203.0.113.10:80/books/getstoreinfofromstate.php";
    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_storeinfo= "storeinfo";

    String customername="";
    String customerid="";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browsehome);

        // The first entry, "STATE", is a placeholder that browseFunction treats as no choice. The
        // two-letter codes after it are sent unchanged as the "loc" value.
        Spinner statespinner = (Spinner) findViewById(R.id.statespinner);

        List<String> statelist = new ArrayList<String>();
        statelist.add("STATE");
        statelist.add("AL");
        statelist.add("AK");
        statelist.add("AS");
        statelist.add("AZ");
        statelist.add("AR");
        statelist.add("CA");
        statelist.add("CO");
        statelist.add("CT");
        statelist.add("DE");
        statelist.add("DC");
        statelist.add("FM");
        statelist.add("FL");
        statelist.add("GA");
        statelist.add("GU");
        statelist.add("HI");
        statelist.add("ID");
        statelist.add("IL");
        statelist.add("IN");
        statelist.add("IA");
        statelist.add("KS");
        statelist.add("KY");
        statelist.add("LA");
        statelist.add("ME");
        statelist.add("MH");
        statelist.add("MD");
        statelist.add("MA");
        statelist.add("MI");
        statelist.add("MN");
        statelist.add("MS");
        statelist.add("MO");
        statelist.add("MT");
        statelist.add("NE");
        statelist.add("NV");
        statelist.add("NH");
        statelist.add("NJ");
        statelist.add("NM");
        statelist.add("NY");
        statelist.add("NC");
        statelist.add("ND");
        statelist.add("MP");
        statelist.add("OH");
        statelist.add("OK");
        statelist.add("OR");
        statelist.add("PW");
        statelist.add("PA");
        statelist.add("PR");
        statelist.add("RI");
        statelist.add("SC");
        statelist.add("SD");
        statelist.add("TN");
        statelist.add("TX");
        statelist.add("UT");
        statelist.add("VT");
        statelist.add("VI");
        statelist.add("VA");
        statelist.add("WA");
        statelist.add("WV");
        statelist.add("WI");
        statelist.add("WY");



        // No drop-down resource is set, so the open list reuses simple_spinner_item for its rows.
        ArrayAdapter<String> stateadapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,
                statelist);
        statespinner.setAdapter(stateadapter);

        Spinner typespinner = (Spinner) findViewById(R.id.storetypespinner);

        // "STORE TYPE" is the placeholder. A real pick is trimmed and passed as the "type" extra
        // to PageListofStores without any request.
        List<String> typelist = new ArrayList<String>();
        typelist.add("STORE TYPE");
        typelist.add("bookstore");
        typelist.add("personal");
        typelist.add("corporate");
        typelist.add("public library");



        ArrayAdapter<String> typeadapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,
                typelist);
        typespinner.setAdapter(typeadapter);


        // Starts the category chain. The task fills the category spinner, and a pick there fetches
        // the sub categories for the next spinner.
        new DisplayCategories().execute();


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // init must run before the preference read. The menu resource depends on the boolean
        // stored under "logined", with false passed as the fallback.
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
     * Only the contact and about items are handled here. Any other item goes to the superclass.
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
     * Checks the filters in a fixed order and acts on the first one holding a real value: sub
     * category, category, state, city, store type. If none has a value, it opens the state list.
     * For example, with "CA" picked and a city typed, the state branch runs and the city is
     * ignored. A picked category would outrank both.
     */
    public void browseFunction(View view)
    {

        Spinner catspinner = (Spinner) findViewById(R.id.categoryspinner);
        Spinner subcatspinner = (Spinner) findViewById(R.id.subcategoryspinner);

        Spinner stateview = (Spinner)findViewById(R.id.statespinner);
        EditText cityview = (EditText)findViewById(R.id.browsecity);
        Spinner typeview = (Spinner)findViewById(R.id.storetypespinner);


        // A value counts only when it is non-empty and differs, ignoring case, from the
        // placeholder "Sub Category". The trimmed text goes out as "subcat".
        if (subcatspinner != null && subcatspinner.getSelectedItem() != null && subcatspinner.getSelectedItem().toString().length()>0 && !"Sub Category".equalsIgnoreCase(subcatspinner.getSelectedItem().toString())) {
            Intent intent = new Intent(getApplicationContext(), ListSubSubCategoriesFromBrowse.class);
            Bundle b = new Bundle();
            b.putString("subcat", subcatspinner.getSelectedItem().toString().trim());
            intent.putExtras(b);
            startActivity(intent);
        }
        else if (catspinner != null && catspinner.getSelectedItem() != null && catspinner.getSelectedItem().toString().length()>0 && !"Category".equalsIgnoreCase(catspinner.getSelectedItem().toString()) ) {
            Intent intent = new Intent(getApplicationContext(), ListSubCategoriesFromBrowse.class);
            Bundle b = new Bundle();
            b.putString("cat", catspinner.getSelectedItem().toString().trim());
            intent.putExtras(b);
            startActivity(intent);
        }
        else if (stateview != null && stateview.getSelectedItem() != null && stateview.getSelectedItem().toString().length()>0 && !"STATE".equalsIgnoreCase(stateview.getSelectedItem().toString()) ) {

            // No screen opens here. The task opens SearchbyLocation itself, and only when the
            // server reports success.
            new GetStoreinfo().execute(stateview.getSelectedItem().toString());
        }
        else if (cityview !=null && cityview.getText() !=null && cityview.getText().toString().length()>0)
        {
            new GetStoreinfoFromCity().execute(cityview.getText().toString());

        }
        else if (typeview !=null && typeview.getSelectedItem() !=null && typeview.getSelectedItem().toString().length()>0 && !"STORE TYPE".equalsIgnoreCase(typeview.getSelectedItem().toString()))
        {
            Intent intent = new Intent(getApplicationContext(),PageListofStores.class);
            Bundle b = new Bundle();
            b.putString("type",typeview.getSelectedItem().toString().trim());
            intent.putExtras(b);
            startActivity(intent);
        }
        else{

             // Fallback when every filter is empty or on its placeholder.
             Intent intent = new Intent(this,ListStates.class);

            startActivity(intent);
        }



    }


    /**
     * Posts the state code as "loc". If success is 1, it collects the "city" of each object in
     * "storeinfo" and opens SearchbyLocation with that list under "location". A task instance runs
     * only once, so loc starts empty on each browse.
     */
    class GetStoreinfo extends AsyncTask<String, String, String> {

        ArrayList<String> loc = new ArrayList<String>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {
            String state = args[0];

            try {

                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("loc", state));

                // Expects a reply shaped like {"success":1,"storeinfo":[{"city":...},...]}.
                JSONObject json = jsonParser.makeHttpRequest(url_get_storeinfo,"POST", param);

                // A missing "success" throws and lands in the catch. Any value other than 1 ends
                // quietly with no screen opened.
                int success = json.getInt("success");
                if (success==1)
                {

                    Intent intent = new Intent(getApplicationContext(), SearchbyLocation.class);
                    Bundle bu = new Bundle();



                    JSONArray storeinfoObj = json.getJSONArray(TAG_storeinfo);

                    // On an empty "storeinfo" array this throws JSONException, so nothing opens
                    // unless at least one row comes back.
                    JSONObject storeinfo = storeinfoObj.getJSONObject(0);

                    // Keeps the server's order and any repeated cities.
                    for(int i =0; i< storeinfoObj.length();i++){


                        loc.add(storeinfoObj.getJSONObject(i).getString("city"));

                    }

                    bu.putStringArrayList("location", loc);

                    intent.putExtras(bu);

                    startActivity(intent);



                }

            } catch (JSONException e) {
                // JSON errors are only printed, and the user stays on this screen.
                e.printStackTrace();
            }
            return null;
        }



    }



    /**
     * Follows the same flow as GetStoreinfo. It posts the typed city as "loc" to the city
     * endpoint, collects each row's "zip" and opens SearchbyLocationCity with the list under
     * "location".
     */
    class GetStoreinfoFromCity extends AsyncTask<String, String, String> {

        ArrayList<String> loc = new ArrayList<String>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {
            String state = args[0];

            try {

                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("loc", state));

                JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/getstoreinfofromcity.php","POST", param);

                int success = json.getInt("success");
                if (success==1)
                {

                    Intent intent = new Intent(getApplicationContext(), SearchbyLocationCity.class);
                    Bundle bu = new Bundle();



                    JSONArray storeinfoObj = json.getJSONArray(TAG_storeinfo);

                    JSONObject storeinfo = storeinfoObj.getJSONObject(0);

                    for(int i =0; i< storeinfoObj.length();i++){


                        // For storeinfo [{"zip":"10001"},{"zip":"10002"}], loc becomes
                        // ["10001","10002"].
                        loc.add(storeinfoObj.getJSONObject(i).getString("zip"));

                    }

                    bu.putStringArrayList("location", loc);

                    intent.putExtras(bu);

                    startActivity(intent);



                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }



    }





    /**
     * Sends no parameters. It expects "storeinfo" to hold a nested array, for example
     * {"success":1,"storeinfo":[[{"category":"Fiction"},{"category":"History"}]]}. From that it
     * builds the entries Category, Fiction, History.
     */
    class DisplayCategories extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {


            try {

                List<NameValuePair> param = new ArrayList<NameValuePair>();

                JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/listcategories.php","POST", param);

                int success = json.getInt("success");
                if (success==1)
                {

                    JSONArray storeinfoObj = json.getJSONArray(TAG_storeinfo);

                    // Only the first inner array is read; any further inner arrays are ignored.
                    JSONArray storeinfo = storeinfoObj.getJSONArray(0);





                    // The list and adapter are built on the background thread. Attaching the
                    // adapter to the spinner is deferred to the UI thread below.
                    Spinner catSpinner = (Spinner) findViewById(R.id.categoryspinner);
                    List <String> catlist = new ArrayList<String>();
                    final ArrayAdapter<String> catadapter = new ArrayAdapter<String>(BrowsePage.this,android.R.layout.simple_spinner_item,
                            catlist);
                    // Index 0 is the placeholder, so the spinner starts on "no choice". Both
                    // browseFunction and the listener test for this same text.
                    catlist.add("Category");

                    for(int i =0; i< storeinfo.length();i++){


                        String category = storeinfo.getJSONObject(i).getString("category");


                        catlist.add(category);

                    }

                    // picking a category loads its sub categories
                    catSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        // Attaching the adapter selects position 0, which is the placeholder, so
                        // the check below stops a request for it. Each real pick starts a new sub
                        // category fetch.
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String cat = catSpinner.getSelectedItem().toString();
                            if (cat.length()>0 && !"Category".equalsIgnoreCase(cat)){
                                new DisplaySubCategories().execute(cat);
                            }


                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    // Views may only be changed on the main thread, so setAdapter is posted there
                    // instead of running in doInBackground.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            catSpinner.setAdapter(catadapter);
                        }
                    });

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }



    }



    /**
     * Mirrors DisplayCategories. It posts the chosen category as "cat", reads "subCat" from the
     * first inner array and fills the sub category spinner. A pick there starts the sub sub
     * category fetch.
     */
    class DisplaySubCategories extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {


            try {

                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("cat", args[0]));

                JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/listsubcategoriesfrombrowse.php","POST", param);

                int success = json.getInt("success");
                if (success==1)
                {

                    JSONArray storeinfoObj = json.getJSONArray(TAG_storeinfo);

                    JSONArray storeinfo = storeinfoObj.getJSONArray(0);





                    final Spinner catSpinner = (Spinner) findViewById(R.id.subcategoryspinner);
                    List <String> catlist = new ArrayList<String>();
                    final ArrayAdapter<String> catadapter = new ArrayAdapter<String>(BrowsePage.this,android.R.layout.simple_spinner_item,
                            catlist);
                    // This placeholder text must stay equal to the one browseFunction and the
                    // listener below compare against.
                    catlist.add("Sub Category");

                    for(int i =0; i< storeinfo.length();i++){


                        String category = storeinfo.getJSONObject(i).getString("subCat");


                        catlist.add(category);

                    }

                    // picking a sub category loads its sub sub categories
                    catSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        // Skips the placeholder that gets selected when the adapter is attached.
                        // Any other pick posts its text to the sub sub category task.
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String cat = catSpinner.getSelectedItem().toString();
                            if (cat.length()>0 && !"Sub Category".equalsIgnoreCase(cat)){
                                new DisplaySubSubCategories().execute(cat);
                            }


                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            catSpinner.setAdapter(catadapter);
                        }
                    });

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }



    }




    /**
     * Last link of the chain. It posts the sub category as "subcat", reads "subsubCat" from the
     * first inner array and fills the sub sub category spinner. No selection listener is attached.
     */
    class DisplaySubSubCategories extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {


            try {

                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("subcat", args[0]));

                JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/listsubsubcategoriesfrombrowse.php" ,"POST", param);

                int success = json.getInt("success");
                if (success==1)
                {

                    JSONArray storeinfoObj = json.getJSONArray(TAG_storeinfo);

                    JSONArray storeinfo = storeinfoObj.getJSONArray(0);





                    final Spinner catSpinner = (Spinner) findViewById(R.id.subsubcategoryspinner);
                    List <String> catlist = new ArrayList<String>();
                    final ArrayAdapter<String> catadapter = new ArrayAdapter<String>(BrowsePage.this,android.R.layout.simple_spinner_item,
                            catlist);
                    // Placeholder shown first.
                    catlist.add("Sub Sub Category");

                    for(int i =0; i< storeinfo.length();i++){


                        String category = storeinfo.getJSONObject(i).getString("subsubCat");


                        catlist.add(category);

                    }


                    // The adapter is attached on the UI thread, as in the other category tasks.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            catSpinner.setAdapter(catadapter);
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
