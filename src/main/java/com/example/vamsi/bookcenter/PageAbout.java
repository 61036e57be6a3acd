package com.example.vamsi.bookcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

public class PageAbout extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
  }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        CustomSharedPreferences.init(getApplicationContext());
        if(CustomSharedPreferences.getPreferences("logined", false)){
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }else{
            getMenuInflater().inflate(R.menu.main_not_logined, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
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
