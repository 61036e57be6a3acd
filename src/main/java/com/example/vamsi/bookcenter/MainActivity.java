/*
 * Serves as the home screen: it fills three filter spinners, shows a login or logout link based on
 * a stored logged-in flag, and routes the user to other screens. The search button handler checks
 * the input fields in a fixed order. It either starts a screen directly with the typed text in its
 * extras or hands the work to an AsyncTask. The tasks post form parameters through the shared
 * JSONParser, or geocode an address. On success they start the result screen from the background
 * thread with the parsed data in a Bundle. The String fields carry the query values from the click
 * handler to the tasks.
 */
package com.example.vamsi.bookcenter;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.vamsi.bookcenter.bean.BooksList;
import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {
    EditText txtstores;
    /**
     * Holds the city typed in the location box; searchbylocation sets it and GetStoreinfo posts it
     * as the loc parameter.
     */
    String state;
    /**
     * These five fields are copied from the spinners and search boxes just before GetStoreSearch
     * runs, and the task reads them on its worker thread, so they must be set before execute is
     * called.
     */
    String title;
    String titleValue;
    String price;
    String priceValue;
    String equal;
    /**
     * One parser instance is shared by every task this activity starts.
     */
    JSONParser jsonParser = new JSONParser();
    /**
     * Endpoint used only by GetStoreinfo; GetStoreSearch uses an inline URL and the address search
     * uses the geocoder instead.
     */
    private static final String url_get_storeinfo = "http://203.0.113.10:80/books/getstoreinfo.php";
    /**
     * Response keys: success must equal 1 for any result to be used, storeinfo holds the store
     * array, and city is read from each of its entries.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_storeinfo = "storeinfo";
    private static final String TAG_city = "city";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Spinner titleview = (Spinner) findViewById(R.id.title);
        // Spinner Drop down elements
        List<String> titlelist = new ArrayList<String>();
        // These labels, like those of the other two spinners, are sent to the server unchanged as
        // the title, price and equal parameters, so renaming an item changes the query the server
        // receives.
        titlelist.add("Title");
        titlelist.add("Author");
        titlelist.add("ISBN");
        titlelist.add("Call No");
        ArrayAdapter<String> titledataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, titlelist);
        titledataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        titleview.setAdapter(titledataAdapter);

        Spinner priceview = (Spinner) findViewById(R.id.price);
        List<String> pricelist = new ArrayList<String>();
        pricelist.add("Price");
        pricelist.add("Distance");
        pricelist.add("Language");
        pricelist.add("Store Type");
        pricelist.add("Published Year");
        ArrayAdapter<String> pricedataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pricelist);
        pricedataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        priceview.setAdapter(pricedataAdapter);

        Spinner equalview = (Spinner) findViewById(R.id.equal);
        List<String> equallist = new ArrayList<String>();
        equallist.add("=");
        equallist.add(">");
        equallist.add("<");
        ArrayAdapter<String> equaldataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, equallist);
        equaldataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        equalview.setAdapter(equaldataAdapter);

        // init is called before any preference read, and the other handlers in this class call it
        // again before their own reads.
        CustomSharedPreferences.init(getApplicationContext());
        // When the logined flag is true the link reads LOGOUT; loginPage later branches on that
        // label text rather than on the flag itself.
        if (CustomSharedPreferences.getPreferences("logined", false)) {
            TextView loginlink = (TextView)findViewById(R.id.loginlink);
                    loginlink.setText("LOGOUT");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        CustomSharedPreferences.init(getApplicationContext());
        // Inflates one of two menu resources depending on the logined flag, read with false as the
        // second argument.
        if(CustomSharedPreferences.getPreferences("logined", false)){
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }else{
            getMenuInflater().inflate(R.menu.main_not_logined, menu);
        }

        if (CustomSharedPreferences.getPreferences("logined", true))
        {

        }
        if (CustomSharedPreferences.getPreferences("logined", false))
        {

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
            // Cart goes straight to TransactionMain when logged in; otherwise it stores a true
            // transaction flag before opening the login screen, and that flag is written here but
            // not read anywhere in this class.
            case R.id.cart:
                CustomSharedPreferences.init(getApplicationContext());
                if (CustomSharedPreferences.getPreferences("logined", false)){
                    Intent searchstore = new Intent(this, TransactionMain.class);
                    startActivity(searchstore);
                }else{
                    Intent searchstore = new Intent(this, PageLogin.class);
                    CustomSharedPreferences.setPreferences("transaction",true);
                    startActivity(searchstore);
                }
                return true;
            case R.id.profile:
                openprofile();
                return true;
            case R.id.orders:
                openOrders();
                return true;
            case R.id.borrow:
                openBorrow();
                return true;
            case R.id.account:
                openAccount();
                return true;
            case R.id.outitems:
                openoutitems();
                return true;
            case R.id.lookupdirectory:
                openLookupDirectory();
                return true;
            case R.id.membership:
                openMembership();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Decides by the link's label, compared ignoring case: LOGIN opens the login screen, and any
     * other text logs out.
     */
    public void loginPage(View v){
        TextView loginview = (TextView)findViewById(R.id.loginlink);
        if(loginview.getText().toString().equalsIgnoreCase("LOGIN")) {
            Intent br = new Intent(this, PageLogin.class);
            startActivity(br);
        }
        else
        {
            CustomSharedPreferences.init(getApplicationContext());
            // After removeAllKeys a new MainActivity is started, so its onCreate reads the
            // preferences again and no longer finds the logined flag set.
            CustomSharedPreferences.removeAllKeys();
            Intent fresh = new Intent(this, MainActivity.class);
            startActivity(fresh);
        }
    }

    /**
     * Runs the search from the first non-empty input, in this order: location, address, zip code,
     * subcategory, then the price or title boxes; if all are empty it opens the state list. For
     * example, with location empty and both address and zip code filled, only the address is
     * geocoded and the zip code is ignored.
     */
    public void searchbylocation (View v) {
        EditText loca = (EditText) findViewById(R.id.location);
        EditText searchByTitleView = (EditText) findViewById(R.id.searchByTitle);
        EditText searchByPriceView = (EditText) findViewById(R.id.searchByPrice);
        Spinner titleView = (Spinner) findViewById(R.id.title);
        Spinner priceView = (Spinner) findViewById(R.id.price);
        Spinner equalView = (Spinner) findViewById(R.id.equal);
        EditText subcat = (EditText) findViewById(R.id.subcategorymain);
        EditText address = (EditText) findViewById(R.id.addressText);
        EditText zipcode = (EditText) findViewById(R.id.zipcodemain);
        // A typed city goes straight to the store list in the city extra, with no server call from
        // this screen.
        if (loca.getText() != null && loca.getText().toString() != null && loca.getText().toString().length() > 0) {
            state = loca.getText().toString();
            Intent listofbooks = new Intent(getApplicationContext(), PageListofStores.class);
            Bundle bu = new Bundle();
            bu.putString("city", state);
            listofbooks.putExtras(bu);
            startActivity(listofbooks);
        }
        else if (address.getText() != null &&               // get list of stores from latitude and longitude using address.
                address.getText().toString().length() > 0) {
            // Address and zip code share the geocoding task, which receives the raw text as its
            // only argument.
            GetStoreSearchFromAddress gsf = new GetStoreSearchFromAddress();
            gsf.execute(address.getText().toString());
        }
        else if (zipcode.getText() != null &&               // get list of stores from latitude and longitude using zipcode.
                zipcode.getText().toString().length() > 0) {
            GetStoreSearchFromAddress gsf = new GetStoreSearchFromAddress();
            gsf.execute(zipcode.getText().toString());
        }
        else if (subcat.getText() != null && subcat.getText().toString() != null && subcat.getText().toString().length() > 0) {
            Intent listofbooks = new Intent(getApplicationContext(),ListSubSubCategoriesFromHome.class);
            Bundle bu = new Bundle();
            bu.putString("subcat", subcat.getText().toString());
            listofbooks.putExtras(bu);
            startActivity(listofbooks);
        }
        else if (searchByPriceView.getText().toString().length() > 0 || searchByTitleView.getText().toString().length() > 0) {
            title = titleView.getSelectedItem().toString();
            titleValue = searchByTitleView.getText().toString();
            price = priceView.getSelectedItem().toString();
            priceValue = searchByPriceView.getText().toString();
            equal = equalView.getSelectedItem().toString();
            new GetStoreSearch().execute();
        }
        else {
            Intent searchstore = new Intent(this, ListStates.class);
            startActivity(searchstore);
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
    public void openLookupDirectory() {
        Intent lookup = new Intent(this, LookupDirectory.class);
        startActivity(lookup);
    }
    public void openAccount() {
        Intent lookup = new Intent(this, CustomerAccount.class);
        startActivity(lookup);
    }
    public void openOrders() {
        Intent orders = new Intent(this, CustomerOrders.class);
        startActivity(orders);
    }
    public void openprofile() {
        Intent contact = new Intent(this, PageProfile.class);
        startActivity(contact);
    }
    public void openoutitems() {
        Intent outitems = new Intent(this, OutItems.class);
        startActivity(outitems);
    }
    public void openMembership() {
        Intent membership = new Intent(this, LibraryMembership.class);
        startActivity(membership);
    }
    public void openBorrow() {
        Intent borrow = new Intent(this, PageBorrow.class);
        startActivity(borrow);
    }
    public void gotoBrowse(View v){
        Intent browse=new Intent(this, BrowsePage.class);
        startActivity(browse);
    }



    /**
     * Posts the stored city as loc and, when success is 1, collects the city of every storeinfo
     * entry into the location list extra for SearchbyLocation.
     */
    class GetStoreinfo extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Check for success tag
            int success;
            try {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair("loc", state));
                JSONObject json = jsonParser.makeHttpRequest(
                        url_get_storeinfo, "POST", params);

                // json success tag
                success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    Intent i = new Intent(getApplicationContext(), SearchbyLocation.class);
                    Bundle bu = new Bundle();
                    JSONArray storeinformation = json.getJSONArray(TAG_storeinfo);

                    // Reading index 0 throws JSONException on an empty array, which the catch
                    // below logs, so an empty result starts no screen.
                    JSONObject storeinfo = storeinformation.getJSONObject(0);
                    ArrayList<String> loc = new ArrayList();
                    for (int index = 0; index < storeinformation.length(); index++) {
                        String city = storeinformation.getJSONObject(index).getString(TAG_city);
                        loc.add(city);
                    }
                    bu.putStringArrayList("location", loc);
                    i.putExtras(bu);
                    // The next screen is started from doInBackground itself, so the task returns
                    // null and needs no onPostExecute.
                    startActivity(i);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Posts the five query fields and expects storecomplete to be an array whose first element is
     * itself the array of book objects; each object becomes a BooksList, and the whole list goes
     * as a serializable extra to SearchResultsPage.
     */
    class GetStoreSearch extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Check for success tag
            int success;
            try {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair("price", price));
                params.add(new BasicNameValuePair("pricevalue", priceValue));
                params.add(new BasicNameValuePair("title", title));
                params.add(new BasicNameValuePair("titlevalue", titleValue));
                params.add(new BasicNameValuePair("equal", equal));

                JSONObject json = jsonParser.makeHttpRequest(
                        "http://203.0.113.10:80/books/getstoresearch.php", "POST", params);

                // json success tag
                success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    Intent i = new Intent(getApplicationContext(), SearchResultsPage.class);
                    Bundle bu = new Bundle();
                    JSONArray storeinformation = json.getJSONArray("storecomplete");

                    // Only the first inner array is read; if storecomplete is empty this throws
                    // and the catch logs it, so no results screen opens, while an inner array with
                    // no objects still opens the screen with an empty list.
                    JSONArray storeinfo = storeinformation.getJSONArray(0);
                    ArrayList<BooksList> booksList = new ArrayList<BooksList>();
                    for (int index = 0; index < storeinfo.length(); index++) {
                        BooksList sl = new BooksList();
                        // Each key is read with getString, which throws if the key is missing, so
                        // one incomplete book object stops the whole list and no screen is
                        // started.
                        String saleprice = storeinfo.getJSONObject(index).getString("salesPrice");
                        String rentprice = storeinfo.getJSONObject(index).getString("rentPrice");
                        String title = storeinfo.getJSONObject(index).getString("title");
                        String isbn = storeinfo.getJSONObject(index).getString("isbn");
                        String condDesc = storeinfo.getJSONObject(index).getString("condDesc");
                        String storename = storeinfo.getJSONObject(index).getString("storeName");
                        String pubyear = storeinfo.getJSONObject(index).getString("pubDate");
                        String holder = storeinfo.getJSONObject(index).getString("holderID");
                        String quantityAvailable = storeinfo.getJSONObject(index).getString("quantity");
                        String rentduration = storeinfo.getJSONObject(index).getString("rentDuration");
                        sl.setIsbn(isbn);
                        sl.setRent(rentprice);
                        sl.setSale(saleprice);
                        sl.setTitle(title);
                        sl.setCondition(condDesc);
                        sl.setStore(storename);
                        sl.setPubYear(pubyear);
                        sl.setHolder(holder);
                        sl.setQuantityAvailable(quantityAvailable);
                        sl.setRentDuration(rentduration);
                        booksList.add(sl);
                    }
                    bu.putSerializable("bookslist", booksList);
                    i.putExtras(bu);
                    startActivity(i);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    class GetStoreSearchFromAddress extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String addressString = args[0];
            Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
            try {
                // At most one match is requested; a null or empty list starts nothing, and any
                // exception, including an IOException from the geocoding service, is logged and
                // goes no further.
                List<Address> listAddress = geocoder.getFromLocationName(addressString, 1);
                if ( listAddress != null && listAddress.size() > 0) {
                    Address add = listAddress.get(0);
                    double latitude = add.getLatitude();
                    double longitude = add.getLongitude();
                    Bundle b = new Bundle();
                    b.putDouble("latitude", latitude);
                    b.putDouble("longitude", longitude);
                    // The store list receives latitude and longitude extras here instead of the
                    // city extra used by the location branch.
                    Intent i = new Intent(getApplicationContext(), PageListofStores.class);
                    i.putExtras(b);
                    startActivity(i);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

    }
}
