/*
 * Resolves a sub category chosen from the home screen into either a list of its sub-sub categories
 * or a direct jump to the store list. GetSubSubCategoryInfo posts the sub category in the
 * background and reads "success" and "size". If success is not 1, it opens PageListofStores for
 * the whole sub category. If the first record's subsubCat equals the sub category, it opens the
 * stores for that leaf. A record whose subsubCat reads "null" sends the user to the stores of the
 * whole sub category. Otherwise the records are tallied into "name(count)" rows the same way as on
 * the browse screen. Tapping a row opens PageListofStores with "subsubcat".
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

public class ListSubSubCategoriesFromHome extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listsubcategories);
        // Precondition: extras with "subcat" must be present, since getExtras returns null without
        // them.
        Bundle b = getIntent().getExtras();
        String subcategory = b.getString("subcat");
        GetSubSubCategoryInfo searchByStoreListInfo = new GetSubSubCategoryInfo();
        // onCreate returns at once; the rows or the redirect come later from the task.
        searchByStoreListInfo.execute(subcategory);
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        CustomSharedPreferences.init(getApplicationContext());
        // The "logined" preference picks the menu resource each time the menu is built.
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
        // All items count as handled and nothing is done for them.
        return true;
    }


    /**
     * All UI work and every redirect starts inside doInBackground; the task itself always returns
     * null.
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
            // Kept for the leaf comparison and as the extra for the fallback redirects.
            String subCategory = arg0[0];
            param.add(new BasicNameValuePair("subcat", arg0[0]));

                // The sub category goes out as the "subcat" POST field.
                JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/listsubsubcategoriesfromhome.php", "POST", param);
                try {
                    final int success = json.getInt("success");
                    // "size" is read before success is tested. A response without it throws into
                    // the catch below, and neither branch runs, including the fallback redirect.
                    int size = json.getInt("size");
                    if (success == 1) {

                        // With success 1 and size 0 or below, nothing is shown and no screen is
                        // opened.
                        if (size > 0) {
                            JSONArray storeinfoObj = json.getJSONArray("storecomplete");
                            JSONArray storeinfo = storeinfoObj.getJSONArray(0);
                            HashMap<String, Integer> cat = new HashMap<String, Integer>();
                            final ArrayList subCategoryNames = new ArrayList();
                            final ArrayList<String> names = new ArrayList<String>();

                            // The adapter wraps subCategoryNames, which stays empty until the last
                            // Runnable fills it.
                            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ListSubSubCategoriesFromHome.this, android.R.layout.simple_list_item_1, subCategoryNames);
                            final ListView orderlist = (ListView) findViewById(R.id.listsubcategories);
                            // This is posted before any redirect decision, so the list receives an
                            // empty adapter even when a branch below leaves for PageListofStores.
                            ListSubSubCategoriesFromHome.this.runOnUiThread(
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

                                                    bu.putString("subsubcat", s[0]);
                                                    intent.putExtras(bu);
                                                    startActivity(intent);

                                                }
                                            });

                                        }
                                    });
                            // The sub category is itself a leaf: go straight to its stores
                            if(subCategory.equals(storeinfo.getJSONObject(0).getString("subsubCat"))){
                                // This path uses the key "subsubcat", as row taps do. The other
                                // two redirects send "subcat" instead.
                                Intent intent = new Intent(getApplicationContext(), PageListofStores.class);

                                Bundle bu = new Bundle();

                                bu.putString("subsubcat", subCategory);
                                intent.putExtras(bu);
                                startActivity(intent);
                                // Returning here skips the tally, so no rows are ever added.
                                return null;
                            }

                            // Example: records "Mystery", "Thriller", "Mystery" end as {Mystery=2,
                            // Thriller=1}. Records "Mystery", "null" count Mystery once, then
                            // redirect on the second record.
                            for (int i = 0; i < storeinfo.length(); i++) {
                                String storename = storeinfo.getJSONObject(i).getString("storename");
                                // This compares against the four-letter text "null" from
                                // getString, not a Java null reference.
                                if(!"null".equals(storeinfo.getJSONObject(i).getString("subsubCat"))) {
                                    String subsubcat = storeinfo.getJSONObject(i).getString("subsubCat");

                                    if (cat.get(subsubcat) != null) {
                                        int count = cat.get(subsubcat);
                                        cat.put(subsubcat, ++count);
                                    } else {
                                        cat.put(subsubcat, 1);
                                    }
                                }
                                else{
                                    // This is reached mid-loop, so counts gathered so far are
                                    // dropped, and the stores for the whole sub category are
                                    // opened.
                                    Intent intent = new Intent(getApplicationContext(), PageListofStores.class);

                                    Bundle bu = new Bundle();

                                    bu.putString("subcat", subCategory);
                                    intent.putExtras(bu);
                                    startActivity(intent);
                                    return null;

                                }

                            }
                            // Rows follow HashMap iteration order, which is unspecified.
                            for (Map.Entry<String, Integer> entry : cat.entrySet()) {

                                String key = entry.getKey();
                                Object value = entry.getValue();
                                String s = key + "(" + value + ")";

                                names.add(s);

                            }

                            // The backing list is changed on the UI thread, then
                            // notifyDataSetChanged redraws the rows.
                            ListSubSubCategoriesFromHome.this.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            subCategoryNames.addAll(names);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });

                        }
                    } else {
                        // For any success value other than 1, the stores for the whole sub
                        // category are opened, keyed "subcat".
                        Intent intent = new Intent(getApplicationContext(), PageListofStores.class);

                        Bundle bu = new Bundle();

                        bu.putString("subcat", arg0[0]);
                        intent.putExtras(bu);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // Failures are only printed, and the screen stays as it was when the exception
                    // hit.
                    e.printStackTrace();
                }

            return null;
        }



    }
}
