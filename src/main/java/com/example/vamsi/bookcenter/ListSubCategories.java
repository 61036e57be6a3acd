/*
 * Lists the distinct subcategories passed in the "subcat" extra as a colon-separated string, and
 * opens ListOfBooks for a tapped one while forwarding the store name. onCreate reads the extras,
 * binds an adapter to listItems, fills the list once and notifies the adapter. Everything runs on
 * the UI thread, with no network call.
 */
package com.example.vamsi.bookcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class ListSubCategories extends ActionBarActivity {
    ArrayList<String> listItems=new ArrayList<String>();

    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listsubcategories);
        // The launching intent must carry extras with a "subcat" string, because both are
        // dereferenced without checks below.
        Bundle b=getIntent().getExtras();
        String subcat=b.getString("subcat");
        final String storename=b.getString("storename");
        adapter=new ArrayAdapter<String>(ListSubCategories.this,
                android.R.layout.simple_list_item_1,listItems);
        final ListView listStores=(ListView)findViewById(R.id.listsubcategories);
        listStores.setAdapter(adapter);
        listStores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(parent.getContext(), ListOfBooks.class);
                TextView tv=(TextView)view;
                String str= tv.getText().toString();
                Bundle bun=new Bundle();
                bun.putString("subcat",str);
                // A null or empty store name is forwarded as "", so ListOfBooks always receives
                // the "storename" key.
                if(storename!=null && storename.length()>0){
                    bun.putString("storename",storename);
                }else{
                    bun.putString("storename","");
                }
                intent.putExtras(bun);
                view.getContext().startActivity(intent);
            }
        });
        // Splitting "Crime:Poetry:Crime" gives three parts. The map below keeps each name once, so
        // the list shows Crime and Poetry.
        String[] subcatst=subcat.split(":");
        HashMap<String, Integer> cat=new HashMap<String, Integer>();
        for (String category : subcatst) {
            // Both branches store 1, so the map only removes repeats and records no count.
            if (cat.containsKey(category)) {
                int count = cat.get(category);
                cat.put(category, 1);
            } else {
                cat.put(category, 1);
            }
        }
        // Rows follow HashMap key order, not the order in the extra.
        for(String category: cat.keySet()){
            listItems.add(category);
        }
        // The adapter was attached before listItems was filled, so it must be notified to show the
        // new rows.
        adapter.notifyDataSetChanged();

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
        return true;
    }
}
