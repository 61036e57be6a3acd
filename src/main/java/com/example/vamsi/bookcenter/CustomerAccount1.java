/*
 * Shows one row per store from two maps passed in the launching intent, and a tap on a row opens
 * CustomerAccount2 for that store. The filter extras (quartely, datefrom, dateto, checked) and the
 * customer id are read once in onCreate and forwarded unchanged on each tap, so the next screen
 * can repeat the same query. The options menu depends on the "logined" preference, and
 * lookupDirectoryBtn gathers directory search fields into extras for LookupDirectory1.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomerAccount1 extends ActionBarActivity {

    String customername = "";
    JSONParser jsonParser = new JSONParser();
    /**
     * Backs the adapter; rows are added after the adapter is created, so notifyDataSetChanged is
     * needed for them to appear.
     */
    ArrayList<String> listItems = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    // url to get the store info
    private static final String url_get_storeinfo = "http://203.0.113.10:80/books/getstoreinfo.php";

    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_storeinfo = "storeinfo";

    /**
     * Set in onCreate and read later by the row click listener, which is why it is a field and not
     * a local.
     */
    String customerid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customeraccount1);
        // Every value on this screen comes from extras; if the activity starts without extras, b
        // is null and the next getString call throws.
        Bundle b = getIntent().getExtras();
        // These are final so the anonymous click listener can capture them.
        final String quarterly = b.getString("quartely");
        final String datefrom = b.getString("datefrom");
        final String dateto = b.getString("dateto");
        final String checked = b.getString("checked");
        customerid = b.getString("custId");

        adapter  = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listItems);

        ListView listStores = (ListView) findViewById(R.id.storelistwithprice);
        listStores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), CustomerAccount2.class);
                // The cast works because simple_list_item_1 rows are a single TextView. The text
                // is split on a literal "(" (escaped because split takes a regex), so a row
                // "Downtown(3) \n120" gives s[0] = "Downtown"; a store name that itself contains
                // "(" would be cut at that point.
                TextView tv = (TextView) view;
                // the store name is the text before "("
                String[] s = tv.getText().toString().split("\\(");
                Bundle bu = new Bundle();
                // The store and customer id go in a Bundle merged by putExtras, while the others
                // are set directly; either way they end up as extras under the keys
                // CustomerAccount2 reads.
                bu.putString("store", s[0]);
                bu.putString("custId", customerid);
                intent.putExtra("quartely", quarterly);
                intent.putExtra("datefrom", datefrom);
                intent.putExtra("dateto", dateto);
                intent.putExtra("checked", checked);
                intent.putExtras(bu);
                startActivity(intent);
            }
        });
        listStores.setAdapter(adapter);

        // The maps arrive as Serializable extras, so the cast is unchecked; if storedetailshash is
        // absent it is null and the loop below throws.
        HashMap<String,Integer> storedetailshash = (HashMap<String,Integer>)getIntent().getSerializableExtra("storedetailshash");
        HashMap<String,Integer> storepricehash = (HashMap<String,Integer>)getIntent().getSerializableExtra("storepricehash");

        // HashMap iteration order is unspecified, so the row order can differ from the order in
        // which the sender filled the map.
        for(Map.Entry<String,Integer> entry : storedetailshash.entrySet()) {
            String key = entry.getKey();
            Integer value = entry.getValue();
            // For key "Downtown", value 3 and price 120 this builds "Downtown(3) \n120"; a key
            // missing from storepricehash appends the text "null". The "(" right after the name is
            // what the click listener splits on.
            String s = key + "(" + value + ") \n" + storepricehash.get(key);
            listItems.add(s);
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        CustomSharedPreferences.init(getApplicationContext());
        // init must run before getPreferences; a missing "logined" flag counts as not logged in
        // and selects the reduced menu.
        if(CustomSharedPreferences.getPreferences("logined",false)) {getMenuInflater().inflate(R.menu.menu_main, menu);}
        else {getMenuInflater().inflate(R.menu.main_not_logined, menu);}
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.about:
                openabout();
                return true;
            case R.id.contact:
                opencontact();
                return true;
            default:
                // Ids not handled here, such as the home button, go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    public void openabout(){
        final Intent intent=new Intent(this,PageAbout.class);
        startActivity(intent);
    }

    public void opencontact(){
        final Intent intent=new Intent(this,PageCustomerMsg.class);
        startActivity(intent);
    }

    /**
     * The View parameter matches the signature of an XML onClick handler. getSelectedItem returns
     * null when a spinner has no selection, so toString would then throw.
     */
    public void lookupDirectoryBtn(View view){
        Spinner spinner = (Spinner) findViewById(R.id.cname);
        String cname = spinner.getSelectedItem().toString();

        EditText editText = (EditText) findViewById(R.id.cnamevalue);
        String cnamevalue = editText.getText().toString();

        TextView textView = (TextView) findViewById(R.id.dircity);
        String dircity = textView.getText().toString();

        TextView statetextView = (TextView) findViewById(R.id.dirstate);
        String dirstate = statetextView.getText().toString();

        spinner = (Spinner) findViewById(R.id.ORGANIZATION);
        String org = spinner.getSelectedItem().toString();

        Bundle b = new Bundle();
        b.putString("cname", cname);
        b.putString("dircity", dircity);
        b.putString("dirstate", dirstate);
        b.putString("org", org);
        // These five keys are the ones the directory lookup screen receives.
        b.putString("cnamevalue", cnamevalue);

        Intent intent = new Intent(getApplicationContext(), LookupDirectory1.class);
        intent.putExtras(b);
        startActivity(intent);
    }
}
