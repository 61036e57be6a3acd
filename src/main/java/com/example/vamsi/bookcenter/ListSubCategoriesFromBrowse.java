/*
 * Shows the subcategories of the category in the "cat" extra, each with the number of distinct
 * stores carrying it, and opens PageListofStores for a tapped one. onCreate starts
 * GetSubCategoryInfo with the category and the "type" extra. The task posts the category to the
 * server and queues an empty adapter and a click listener on the UI thread. It then counts
 * distinct store names per subcategory in the background and adds the "name(count)" rows on the UI
 * thread.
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

public class ListSubCategoriesFromBrowse extends ActionBarActivity {



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listsubcategoriesfrombrowse);
        // The launching intent must carry extras, because they are dereferenced here without a
        // check.
        Bundle b=getIntent().getExtras();
        String category=b.getString("cat");
        String type=b.getString("type");
        GetSubCategoryInfo info=new GetSubCategoryInfo();
        info.execute(category,type);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
        // Reports every menu item as handled without acting on it.
        return true;
    }

    class GetSubCategoryInfo extends AsyncTask<String, String, String> {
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
            // The category goes in the "cat" POST parameter.
            param.add(new BasicNameValuePair("cat", args[0]));
            JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/listsubcategoriesfromhome.php", "POST", param);
            try {
                int success = json.getInt("success");
                // Any other "success" value, or any exception while parsing, leaves the list
                // empty. The catch below only prints the trace.
                if (success == 1) {
                    JSONArray storeinfoObj = json.getJSONArray("storecomplete");
                    JSONArray storeinfo = storeinfoObj.getJSONArray(0);
                    final ArrayList<String> items = new ArrayList<String>();
                    HashMap<String,Integer> cat=new HashMap<String,Integer>();
                    final ArrayList<String> items2 =new ArrayList<String>();
                    // The adapter is backed by items2, which is filled on the UI thread after the
                    // loops below.
                    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ListSubCategoriesFromBrowse.this,
                            android.R.layout.simple_list_item_1, items2);
                    final ListView orderlist=(ListView)findViewById(R.id.listsubcategories);
                    // The adapter and the click listener are set together in one UI-thread task,
                    // queued before counting begins.
                    ListSubCategoriesFromBrowse.this.runOnUiThread(new Runnable() {
                        public void run() {
                            orderlist.setAdapter(adapter);

                            orderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    Intent intent = new Intent(getApplicationContext(), PageListofStores.class);
                                    TextView tv=(TextView)view;
                                    // The row text "Crime(2)" splits at "(" into "Crime", which is
                                    // passed on under "subcat".
                                    String[] s=tv.getText().toString().split("\\(");
                                    Bundle bu=new Bundle();
                                    bu.putString("subcat",s[0]);
                                    intent.putExtras(bu);
                                    startActivity(intent);
                                }
                            });
                        }
                    });
                    // Each store counts once per subcategory. Rows (A,x), (B,x), (A,x) give x -> 2.
                    ArrayList<String> stores=new ArrayList<String>();
                    // Each key joins subcategory and store name with a newline, so the same store
                    // under two subcategories counts in both. The linear contains check makes the
                    // work grow with the square of the row count.
                    for (int i = 0; i < storeinfo.length(); i++) {
                        String storename=storeinfo.getJSONObject(i).getString("storename");
                        String subcat=storeinfo.getJSONObject(i).getString("subCat");
                        if(cat.get(subcat)!=null){
                            if(!stores.contains(subcat+"\n"+storename)){
                                stores.add(subcat+"\n"+storename);
                                int count=cat.get(subcat);
                                cat.put(subcat,count+1);}
                        }else{
                            stores.add(subcat+"\n"+storename);
                            cat.put(subcat,1);
                        }


                    }
                    // Each entry becomes "name(count)" in HashMap order, so subcategories are not
                    // sorted.
                    for (Map.Entry<String, Integer> entry : cat.entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();

                        String k=key+"("+value+")";
                        items.add(k);
                    }

                    // The finished rows are copied into items2, the adapter's backing list, only
                    // on the UI thread, and the adapter is then notified to redraw.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            items2.addAll(items);
                            adapter.notifyDataSetChanged();}});



                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
