/*
 * Collects directory search criteria and hands them to LookupDirectory1. onCreate fills two
 * spinners from fixed string lists. lookupDirectoryBtn reads both spinner selections plus the
 * name, city and state fields and passes all five strings as extras. The options menu opens the
 * about or contact screen.
 */
package com.example.vamsi.bookcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class LookupDirectory extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookupdirectory);
        Spinner cnamespinner = (Spinner) findViewById(R.id.cname);

        // The spinner shows these strings exactly as written, and the chosen one is passed on
        // unchanged as the "cname" extra.
        List<String> titlelist = new ArrayList<String>();

        titlelist.add("cname");
        titlelist.add("pastor");
        titlelist.add("cpastor");
        ArrayAdapter<String> cnameadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, titlelist);
        cnameadapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cnamespinner.setAdapter(cnameadapter);

        Spinner organisationspinner = (Spinner) findViewById(R.id.ORGANIZATION);

        // The chosen organisation text is passed on unchanged as the "org" extra.
        List<String> orlist = new ArrayList<String>();

        orlist.add("Church");
        orlist.add("Organization");

        ArrayAdapter<String> orgadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, orlist);
        orgadapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        organisationspinner.setAdapter(orgadapter);


    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        CustomSharedPreferences.init(getApplicationContext());
        // The stored "logined" flag decides which of two menu resources is inflated.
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
        // Handle action bar item clicks here.
        boolean processed;
        // Only the about and contact ids are handled here; every other id goes to the superclass.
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
     * The View argument is not read; all values come from the form widgets found by id.
     */
    public void lookupDirectoryBtn(View view){
        Spinner cnameSpinner = (Spinner) findViewById(R.id.cname);
        // The spinners always have items from onCreate, so a selection exists to read.
        String cname = cnameSpinner.getSelectedItem().toString();
        EditText cnameValue = (EditText) findViewById(R.id.cnamevalue);
        String cnamevalue = cnameValue.getText().toString();
        TextView dircityView = (TextView) findViewById((R.id.dircity));
        String dircity = dircityView.getText().toString();
        TextView dirstateView = (TextView) findViewById((R.id.dirstate));
        String dirstate = dirstateView.getText().toString();
        Spinner orgSpinner = (Spinner)findViewById(R.id.ORGANIZATION);
        String org = orgSpinner.getSelectedItem().toString();
        // These five keys must match the ones LookupDirectory1.onCreate reads, or the search
        // receives null values.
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


}
