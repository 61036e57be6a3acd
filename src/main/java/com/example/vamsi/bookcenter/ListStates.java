/*
 * Shows one row per state, each with the number of store rows the server returned for that state,
 * and opens the store page for a tapped state. onCreate links the header text to the category
 * screen and starts GetStateDetails. That task posts to the state endpoint off the UI thread,
 * counts rows per state, and hands the "name(count)" strings to the UI thread to fill the list.
 * The options menu depends on the stored "logined" flag. ListCategory fetches book rows and opens
 * ListCategories with a map from each category to its colon-joined subcategories.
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
import android.widget.ListView;
import android.widget.TextView;

import com.example.vamsi.bookcenter.adapter.CustomStoreListInCityAdapter;
import com.example.vamsi.bookcenter.bean.StoreList;
import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListStates extends ActionBarActivity {

    ArrayList<String> listItems=new ArrayList<String>();
    ArrayAdapter<String> adapter;
     @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listbystate);
        final TextView tv = (TextView)findViewById(R.id.listcategories);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ListCategoriesAll.class);
                startActivity(intent);

            }
        });


        // Starts the fetch on a background thread; the list stays empty until the task posts its
        // results.
        GetStateDetails getstate=new GetStateDetails();
        getstate.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Preferences are initialised with the application context before each read, so the menu
        // reflects the login flag at the moment the menu is built.
        CustomSharedPreferences.init(getApplicationContext());
        if (CustomSharedPreferences.getPreferences("logined", false)) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }else{
            getMenuInflater().inflate(R.menu.main_not_logined, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every menu item as handled without acting on it, so selecting an item does
        // nothing on this screen.
        return true;
    }

    /**
     * Does all of its work in doInBackground and returns null with no onPostExecute, so every UI
     * change goes through runOnUiThread.
     */
    class GetStateDetails extends AsyncTask<String, String, String> {
        private ArrayList stateList = new ArrayList();
        JSONParser jsonParser = new JSONParser();
        ListView mainView;
        CustomStoreListInCityAdapter adapter;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // Posts with no parameters. Any exception while reading the reply is caught below and
            // only printed, which leaves the list empty.
            JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/getstatedetails.php", "POST", param);
            try {
                int success = json.getInt("success");
                // Any "success" value other than 1 leaves the list empty and shows no message.
                if (success == 1) {
                    JSONArray storeinfoObj = json.getJSONArray("storecomplete");
                    // Only the first inner array of "storecomplete" is read as the list of store
                    // rows.
                    JSONArray storeinfo = storeinfoObj.getJSONArray(0);
                    final ArrayList<String> items = new ArrayList<String>();
                    HashMap<String,Integer> state=new HashMap<String,Integer>();
                    // The adapter is backed by stateList, which is still empty at this point and
                    // is filled on the UI thread once the loops below are done.
                    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ListStates.this,
                            android.R.layout.simple_list_item_1, stateList);
                    final ListView statelist = (ListView) findViewById(R.id.liststates);
                    // Attaching the adapter must happen on the UI thread. It is queued before
                    // counting starts, so the empty list appears first.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            statelist.setAdapter(adapter);



                        }
                    });
                    // A tap opens PageListofStores with the state name under the "state" key.
                    statelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(getApplicationContext(), PageListofStores.class);
                            TextView tv=(TextView)view;
                            // strip the "(count)" suffix to get the state name
                            String[] s=tv.getText().toString().split("\\(");
                            Bundle bu=new Bundle();
                            bu.putString("state",s[0]);
                            intent.putExtras(bu);
                            startActivity(intent);
                        }
                    });

                    // Counts rows per state: rows for "TX", "CA", "TX" give TX -> 2 and CA -> 1.
                    for (int i = 0; i < storeinfo.length(); i++) {
                        String stateDb = storeinfo.getJSONObject(i).getString("state");
                        if(state.get(stateDb)!=null){
                            int count=state.get(stateDb);
                            state.put(stateDb,count+1);
                        }
                        else{
                            state.put(stateDb, 1);
                        }

                    }
                    // HashMap iteration order decides the row order, so states are not sorted.
                    // Each entry becomes "name(count)", for example "TX(2)".
                    for (Map.Entry<String, Integer> entry : state.entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        String k=key+"("+value+")";
                        items.add(k);
                    }
                    // Rows are copied into stateList only on the UI thread, so the adapter's
                    // backing list is changed only there; notifyDataSetChanged then redraws the
                    // rows.
                    runOnUiThread(new Runnable() {
                        public void run() {
                        stateList.addAll(items);
                        adapter.notifyDataSetChanged();}});

                    }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * Fetches book rows, groups subcategories under their category, and opens ListCategories
     * directly from the background thread.
     */
    class ListCategory extends AsyncTask<String, String, String> {
        private List<StoreList> storeList = new ArrayList<StoreList>();
        JSONParser jsonParser = new JSONParser();
        ListView mainView;
        CustomStoreListInCityAdapter adapter;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/listcategories.php", "POST", param);
            try {
                int success = json.getInt("success");
                if (success == 1) {
                    JSONArray storeinfoObj = json.getJSONArray("storecomplete");
                    JSONArray storeinfo = storeinfoObj.getJSONArray(0);

                    HashMap<String,String> cat=new HashMap<String,String>();
                    for (int i = 0; i < storeinfo.length(); i++) {
                        String title=storeinfo.getJSONObject(i).getString("title");
                        String isbn=storeinfo.getJSONObject(i).getString("isbn");
                        String category=storeinfo.getJSONObject(i).getString("category");
                        String subCat=storeinfo.getJSONObject(i).getString("subCat");
                        // Subcategories are appended with ":" per category and repeats are kept:
                        // rows (Fiction, Crime) and (Fiction, Crime) give Fiction ->
                        // "Crime:Crime".
                        if(cat.containsKey(category)){
                            String val=cat.get(category);
                            cat.put(category,val+":"+subCat);
                        }else{
                            cat.put(category,subCat);
                        }


                    }
                    Bundle bu=new Bundle();
                    // The map travels as a Serializable under the key "HashMap", so the receiving
                    // screen must read that exact key.
                    bu.putSerializable("HashMap",cat);
                    Intent intent = new Intent(getApplicationContext(), ListCategories.class);
                    intent.putExtras(bu);
                    startActivity(intent);


                }
            }
             catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
