/*
 * Shows the sub-sub categories under a sub category passed in the launching intent, each with a
 * count of how many stores fall in it. onCreate starts GetSubSubCategoryInfo, which posts the sub
 * category to a server script off the UI thread. The task first attaches an empty list adapter and
 * a row click handler on the UI thread, then tallies the returned records by their subsubCat
 * value, then posts a second Runnable that fills the adapter with "name(count)" rows. Tapping a
 * row opens PageListofStores with that row's name as "subsubcat".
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListSubSubCategoriesFromBrowse extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listsubsubcategoriesfrombrowse);
        // Precondition: the launching intent must carry extras with "subcat"; getExtras returns
        // null when there are none, and the next line would then throw.
        Bundle b = getIntent().getExtras();
        String subcategory = b.getString("subcat");
        GetSubSubCategoryInfo searchByStoreListInfo = new GetSubSubCategoryInfo();
        // The request runs in the background, so onCreate returns before any rows exist.
        searchByStoreListInfo.execute(subcategory);
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        CustomSharedPreferences.init(getApplicationContext());
        // The menu resource is picked from the stored "logined" flag, which is read again each
        // time the menu is built.
        boolean logined = CustomSharedPreferences.getPreferences("logined",false);
        if(logined) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }
        else {
            getMenuInflater().inflate(R.menu.main_not_logined, menu);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled and none is acted on.
        return true;
    }

    /**
     * doInBackground always returns null, and all screen changes go through runOnUiThread rather
     * than onPostExecute.
     */
    class GetSubSubCategoryInfo extends AsyncTask<String, String, String> {

        private List<StoreList> storeList = new ArrayList<StoreList>();

        JSONParser jsonParser = new JSONParser();
        CustomStoreListInCityAdapter adapter;
        ListView mainView;



        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(final String... arg0) {

            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // The sub category is sent as the single "subcat" POST field.
            param.add(new BasicNameValuePair("subcat", arg0[0]));

            JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/listsubsubcategoriesfromhome.php", "POST", param);
            try {
                final int success = json.getInt("success");
                if(success==1){
                    JSONArray storeinfoObj = json.getJSONArray("storecomplete");
                    // The records are the first element of "storecomplete", which is itself an
                    // array.
                    JSONArray storeinfo = storeinfoObj.getJSONArray(0);

                    // Maps each subsubCat value to the number of records carrying it.
                    HashMap<String, Integer> cat = new HashMap<String, Integer>();
                    final ArrayList subCategoryNames = new ArrayList();
                    final ArrayList<String> names = new ArrayList<String>();

                    // The adapter wraps subCategoryNames, which is filled on the UI thread with the
                    // names tallied below, just before the notifyDataSetChanged call.
                    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ListSubSubCategoriesFromBrowse.this, android.R.layout.simple_list_item_1, subCategoryNames);
                    final ListView orderlist = (ListView) findViewById(R.id.listsubcategories);
                    // This is posted before the tally. runOnUiThread calls from one background
                    // thread run in order, so the adapter and listener are in place before the
                    // second Runnable fills the list.
                    ListSubSubCategoriesFromBrowse.this.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    orderlist.setAdapter(adapter);

                                    orderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {

                                            Intent intent = new Intent(getApplicationContext(), PageListofStores.class);

                                            TextView tv = (TextView) clickedView;

                                            // Row text is "name(count)"; keep only the name
                                            String[] s = tv.getText().toString().split("\\((?=[^(]*$)");

                                            Bundle bu = new Bundle();

                                            // For "Fiction(3)" this is "Fiction". A name that
                                            // itself contains "(" is cut at the last one only.
                                            bu.putString("subsubcat", s[0]);
                                            intent.putExtras(bu);
                                            startActivity(intent);

                                        }
                                    });

                                }
                            });



                    // Example: records with subsubCat "Fiction", "Poetry", "Fiction" leave cat as
                    // {Fiction=2, Poetry=1}.
                    for(int i=0;i<storeinfo.length();i++) {
                        String storename = storeinfo.getJSONObject(i).getString("storename");

                        String subsubcat = storeinfo.getJSONObject(i).getString("subsubCat");
                        if (cat.get(subsubcat) != null) {
                            int count = cat.get(subsubcat);
                            cat.put(subsubcat, ++count);
                        } else {
                            cat.put(subsubcat, 1);
                        }

                    }
                    // HashMap iteration order is unspecified, so rows appear in no fixed order.
                    // For the example above, the rows are "Fiction(2)" and "Poetry(1)" in either
                    // order.
                    for (Map.Entry<String, Integer> entry : cat.entrySet()) {

                        String key = entry.getKey();
                        Object value = entry.getValue();
                        String s = key + "(" + value + ")";

                        names.add(s);

                    }

                    // The adapter's backing list is changed only on the UI thread;
                    // notifyDataSetChanged then redraws the rows.
                    ListSubSubCategoriesFromBrowse.this.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    subCategoryNames.addAll(names);
                                    adapter.notifyDataSetChanged();
                                }
                            });

                }

            }catch(Exception e){
                // Any failure while reading the response is only printed. If it happens before the
                // last Runnable is posted, the list stays empty.
                e.printStackTrace();
            }

            return null;
        }

    }


}
