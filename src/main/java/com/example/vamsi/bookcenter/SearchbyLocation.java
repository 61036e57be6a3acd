/*
 * Reads colon-separated city names from the first entry of the "location" string-list extra and
 * counts how often each occurs. Each city is listed once as "name(count)". Tapping a row strips
 * the count and opens PageListofStores with the name in a "city" extra. The options menu depends
 * on the "logined" flag and opens the about or contact screens.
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
import java.util.Map;

public class SearchbyLocation extends ActionBarActivity {
    /**
     * Backing list of the adapter; it is filled after the adapter is attached, so
     * notifyDataSetChanged runs once filling is done.
     */
    ArrayList<String> listItems = new ArrayList<String>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bylocation);

        adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, listItems);
        ListView listStores = (ListView)findViewById(R.id.listStoresView);
        listStores.setAdapter(adapter);

        Bundle b = getIntent().getExtras();
        // Only the first list element is read; it repeats a city once per occurrence, e.g.
        // "A:B:A".
        String cityA =b.getStringArrayList("location").get(0);
        String []city = cityA.split(":");
        // Counts occurrences: "A:B:A" gives A=2 and B=1. An empty string splits into a single
        // empty name, which is counted too and shows as "(1)".
        HashMap<String , Integer> cityM = new HashMap<String , Integer>();
        for (String ci:city)
        {
            if(cityM.get(ci)!=null) {
                cityM.put(ci, cityM.get(ci) + 1);
            }
            else
                cityM.put(ci, 1);
        }

        listStores.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent listofBooks = new Intent(getApplicationContext(), PageListofStores.class);
                TextView tv = (TextView) view;
                // Splitting on "(" keeps the text before the count, so "A(2)" yields "A"; a name
                // that itself contains "(" is cut at that point.
                String []s = tv.getText().toString().split("\\(");
                Bundle b1 = new Bundle();
                b1.putString("city", s[0]);
                listofBooks.putExtras(b1);
                startActivity(listofBooks);
            }
        });


        // HashMap iteration order is unspecified, so rows follow neither input nor alphabetical
        // order.
        for (Map.Entry<String, Integer> entry : cityM.entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();
            String ar;
                ar = key +"("+val+")";

            listItems.add(ar);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        CustomSharedPreferences.init(getApplicationContext());

        if(CustomSharedPreferences.getPreferences("logined", false)) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }
        else{
            getMenuInflater().inflate(R.menu.main_not_logined, menu);

        }
        return true;
    }

    @Override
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

    public void openabout() {
        Intent about = new Intent(this, PageAbout.class);
        startActivity(about);
    }

    public void opencontact() {
        Intent contact = new Intent(this, PageCustomerMsg.class);
        startActivity(contact);
    }

}
