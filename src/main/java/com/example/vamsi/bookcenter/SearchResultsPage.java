/*
 * Shows a list of books passed in as a serializable "bookslist" extra, rendered through
 * CustomBookListSearchPageAdapter. The options menu depends on the "logined" flag in
 * CustomSharedPreferences. Picking the cart opens TransactionMain for a logged-in user; otherwise
 * it sets a "transaction" flag and opens PageLogin.
 */
package com.example.vamsi.bookcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.example.vamsi.bookcenter.adapter.CustomBookListSearchPageAdapter;
import com.example.vamsi.bookcenter.bean.BooksList;
import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsPage extends ActionBarActivity {
    ListView mainView;
    CustomBookListSearchPageAdapter adapter;
    ArrayList<String> listItems = new ArrayList<String>();
    final String[] qtyValues = {"1", "2", "3", "4", "5",
            "6","7","8","9","10"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.searchresultspage);
            // getExtras returns null when the intent carries no extras. The cast is unchecked, so
            // the extra must really be a List of BooksList or later access will fail.
            Bundle b = getIntent().getExtras();
            List<BooksList> booklist = (List<BooksList>) b.getSerializable("bookslist");

        mainView = (ListView) findViewById(R.id.listofbooks);
        adapter = new CustomBookListSearchPageAdapter(this,booklist);
        mainView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        CustomSharedPreferences.init(getApplicationContext());

        // The menu is chosen when it is created, so logging in while this screen stays open does
        // not swap menus until the menu is rebuilt.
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
            case R.id.cart:
                CustomSharedPreferences.init(getApplicationContext());

                if(!CustomSharedPreferences.getPreferences("logined", false)) {
                    Intent log = new Intent(this, PageLogin.class);
                    // Stores the "transaction" flag before opening the login screen; nothing on
                    // this screen clears it.
                    CustomSharedPreferences.setPreferences("transaction",true);

                    startActivity(log);
                }
                else {
                    Intent cart = new Intent(this, TransactionMain.class);
                    startActivity(cart);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
