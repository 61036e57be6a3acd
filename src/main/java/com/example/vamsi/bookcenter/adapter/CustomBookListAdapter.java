/*
 * Lists books in a ListView and drives the actions each row offers. getView fills a row with a
 * text summary, a quantity spinner from 1 to 10, and two buttons whose visibility and labels
 * depend on the book's sale price, rent price and available quantity. The click handlers read
 * those labels back to choose an action. They can add a copy of the book to the shared
 * ShoppingCart singleton, refusing a book from a different store than the items already there.
 * They can also open the login or transaction screen to borrow, or post a hold request to the
 * server on a background thread. Tapping the summary opens BookInfo for that title.
 */
package com.example.vamsi.bookcenter.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.vamsi.bookcenter.BookInfo;
import com.example.vamsi.bookcenter.JSONParser;
import com.example.vamsi.bookcenter.MainActivity;
import com.example.vamsi.bookcenter.PageLogin;
import com.example.vamsi.bookcenter.R;
import com.example.vamsi.bookcenter.ShoppingCart;
import com.example.vamsi.bookcenter.TransactionMain;
import com.example.vamsi.bookcenter.bean.BooksList;
import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomBookListAdapter extends BaseAdapter {
    /**
     * Used to get the inflater and to post the hold-result dialog back to the UI thread.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The adapter keeps the caller's list rather than a copy, so edits to it appear after
     * notifyDataSetChanged.
     */
    private List<BooksList> bookItems;

    public CustomBookListAdapter(Activity activity, List<BooksList> bookItems) {
        this.activity = activity;
        this.bookItems = bookItems;
    }

    @Override
    public int getCount() {
        return bookItems.size();
    }

    @Override
    public Object getItem(int location) {
        return bookItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Quantity choices for the spinner
        final String arr[] = {"1", "2", "3", "4" ,"5","6","7","8","9","10"};

        // The inflater is looked up from the activity once, on the first bind, and reused for
        // later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as it is, so every widget below is set again from the current
        // book.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.listallbooks, null);


        // Final so the click listeners can read and update this row's bean after getView returns.
        final BooksList m = bookItems.get(position);


        TextView booktitleview = (TextView) convertView.findViewById(R.id.booktitlelist);
        final Spinner spinner=(Spinner) convertView.findViewById(R.id.quantityspinner);
        final Button salebutton=(Button)convertView.findViewById(R.id.salebutton);
        final Button rentbutton=(Button)convertView.findViewById(R.id.rentbutton);

            // The first line must stay "Title: ..." because the summary click handler parses the
            // title back out of it.
            String temp = "Title: "+m.getTitle()+"\n";
            temp += "Store Name: "+m.getStore()+"\n";
            temp += "Condition: "+m.getCondition()+"\n";
            temp += "Pub Date: "+m.getPubYear()+"\n";
            temp += "Sale: "+m.getSale()+"\n";
            temp += "Rent: "+m.getRent()+"\n";
            temp += "Available: "+m.getQuantityAvailable()+"\n";
            booktitleview.setText(temp);






        // Final copy of the row so the listeners can start activities from its context.
        final View cv = convertView;
        // Every spinner choice is a digit string from arr, so Integer.parseInt on the selected
        // item in the handlers gets a value from 1 to 10.
        ArrayAdapter<String> aa = new ArrayAdapter<String>(convertView.getContext() , R.layout.qty_spinner, arr );
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        spinner.setAdapter(aa);

        booktitleview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title is recovered from the displayed text, not the bean. The first line is
                // split at its first colon only, so "Title: A: B" yields " A: B", leading space
                // included.
                Intent intent = new Intent(v.getContext(), BookInfo.class);
                Bundle bu = new Bundle();
                TextView temptv = (TextView)v;
                String string = temptv.getText().toString();
                String split[] = string.split("\n");
                String title[] = split[0].split(":", 2);
                bu.putString("title",title[1]);
                intent.putExtras(bu);
                v.getContext().startActivity(intent);
            }



        });



        // Rows are recycled, so both buttons are first reset to visible with their default labels.
        // Otherwise a hidden state or a Borrow or Hold it label from an earlier row would carry
        // over.
        salebutton.setVisibility(View.VISIBLE);
        salebutton.setText(R.string.listallbooks_sale_button);
        rentbutton.setVisibility(View.VISIBLE);
        rentbutton.setText(R.string.listallbooks_rent_button);
        // A price of "N/A" or "0" means that option is not offered, so its button is hidden.
        if("N/A".equals(m.getSale()) || ("0".equals(m.getSale())))
        {
            salebutton.setVisibility(View.INVISIBLE);
        }

        if("N/A".equals(m.getRent()) || "0".equals(m.getRent()))
        {
            rentbutton.setVisibility(View.INVISIBLE);
        }

        // Both prices "N/A", or both "0", mark a book that can only be borrowed or held. Example:
        // sale and rent "0" with available "0" shows only the rent button, relabelled Hold it.
        // With available "3" it shows only the sale button, relabelled Borrow. Mixed values such
        // as sale "N/A" and rent "0" skip this branch and leave both buttons hidden.
        if((m.getSale().equals("N/A") && m.getRent().equals("N/A")) || (m.getSale().equals("0") && m.getRent().equals("0")))
        {
            salebutton.setVisibility(View.VISIBLE);
            salebutton.setText("Borrow");
            if("0".equalsIgnoreCase(m.getQuantityAvailable()))
            {
                rentbutton.setVisibility(View.VISIBLE);
                rentbutton.setText("Hold it");
                salebutton.setVisibility(View.INVISIBLE);
            }
            else
            {
                rentbutton.setVisibility(View.INVISIBLE);
            }
        }


       rentbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {





                // The label set in getView selects the action, so this string must match the one
                // assigned there; this comparison ignores case.
                if("Hold it".equalsIgnoreCase(rentbutton.getText().toString()))
                {
                    // A holder of "N/A" means nobody holds the book yet. Otherwise the user only
                    // sees a dialog giving the rent duration as the time after which it can be
                    // held.
                    if("N/A".equals(m.getHolder())) {

                        // The login flag is read from preferences and defaults to false when
                        // unset.
                        boolean login = CustomSharedPreferences.getPreferences("logined", false);
                        // Not logged in: the login page receives the store and ISBN, and no hold
                        // request is sent.
                        if (!login) {

                            Context context = cv.getContext();
                            Intent i = new Intent(context, PageLogin.class);
                            Bundle b = new Bundle();
                            b.putString("store", m.getStore());
                            b.putString("isbn", m.getIsbn());
                            i.putExtras(b);
                            cv.getContext().startActivity(i);
                        } else {

                            // The HTTP request runs on a new thread because Android does not allow
                            // network calls on the main thread.
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {

                                    JSONParser jsonParser = new JSONParser();
                                    CustomSharedPreferences.init(v.getContext());
                                    // The customer id comes from preferences, with an empty string
                                    // as the default.
                                    String custid = CustomSharedPreferences.getPreferences("custid", "");

                                    List<NameValuePair> param = new ArrayList<NameValuePair>();

                                    param.add(new BasicNameValuePair("store", m.getStore()));
                                    param.add(new BasicNameValuePair("isbn", m.getIsbn()));
                                    param.add(new BasicNameValuePair("custid", custid));

                                    // Posts the store, ISBN and customer id. Only a result of 1
                                    // produces a dialog; any other value shows nothing.
                                    JSONObject json = jsonParser.makeHttpRequest("http://203.0.113.10:80/books/saveholdit.php", "POST", param);
                                    try {
                                        int success = json.getInt("result");
                                        if (success == 1) {
                                            //Dialogs must be shown on the UI thread
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Runs inside the runOnUiThread callback, building
                                                    // the dialog from the clicked view's context.
                                                    final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(v.getContext());

                                                    dlgAlert.setMessage("You have been holded the book");
                                                    dlgAlert.setTitle("Message...");
                                                    dlgAlert.setPositiveButton("Ok",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    // Confirming the dialog returns to MainActivity.
                                                                    Intent intent = new Intent(v.getContext(), MainActivity.class);

                                                                    v.getContext().startActivity(intent);
                                                                }
                                                            });
                                                    dlgAlert.setCancelable(true);
                                                    dlgAlert.create().show();
                                                }
                                            });

                                        }
                                    } catch (JSONException e) {
                                        // A response without an integer result is only logged, and
                                        // the user sees no message.
                                        e.printStackTrace();
                                    }
                                }
                            };
                            Thread t = new Thread(runnable);
                            t.start();
                        }


                    }
                    else
                    {
                        // The holder branch needs no login or network call; it shows one
                        // informational dialog.
                        Context context = v.getContext();
                        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                        dlgAlert.setMessage("You can hold it after: "+m.getRentDuration());
                        dlgAlert.setTitle("Info");
                        AlertDialog alert = dlgAlert.create();
                        alert.show();
                    }
                }
                else {

                    //Context of the view who calls this method. Current activity and its context
                    Context context = v.getContext();
                    ShoppingCart sc = ShoppingCart.getInstance();
                    // The row's bean records the chosen quantity and type too, but the cart
                    // receives b2, a separate object. Later changes to the row bean therefore
                    // leave the cart entry untouched.
                    m.setQuantity(Integer.parseInt(spinner.getSelectedItem().toString()));
                    m.setSaleType("rent");
                    BooksList b2 = new BooksList();
                    b2.setQuantity(Integer.parseInt(spinner.getSelectedItem().toString()));
                    b2.setSaleType("rent");
                    b2.setSale(m.getSale());
                    b2.setRent(m.getRent());
                    b2.setIsbn(m.getIsbn());
                    b2.setTitle(m.getTitle());
                    b2.setStore(m.getStore());
                    b2.setRentDuration(m.getRentDuration());
                    //Checking to check shopping cart is empty or contain items from same group
                    HashMap<Integer, BooksList> blcheck = sc.getShoppingCart();
                    // Scans every cart entry, and one item from another store sets the flag. An
                    // empty cart leaves it false, so the first book is always accepted.
                    Iterator<Map.Entry<Integer, BooksList>> it = blcheck.entrySet().iterator();
                    boolean different = false;
                    while (it.hasNext()) {
                        Map.Entry<Integer, BooksList> pair = it.next();
                        BooksList blnew = pair.getValue();
                        if (!blnew.getStore().equals(m.getStore())) {
                            different = true;
                        }
                    }

                    // The cart may only hold books from one store. The book is either added with a
                    // confirmation or refused with an explanation.
                    if (different == false) {
                        sc.addToShoppingCart(b2);

                        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);

                        dlgAlert.setMessage("Book added to cart");
                        dlgAlert.setTitle("Info");

                        AlertDialog alert = dlgAlert.create();
                        alert.show();
                    } else {
                        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);

                        dlgAlert.setMessage("You should have books from the same store in cart");
                        dlgAlert.setTitle("Info");

                        AlertDialog alert = dlgAlert.create();
                        alert.show();
                    }


                }
            }
        });

        salebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any label other than Borrow means a normal sale. This path mirrors the rent path
                // but records the sale type "sale".
                if(!"Borrow".equals(salebutton.getText().toString())) {
                    ShoppingCart sc = ShoppingCart.getInstance();
                    BooksList b2 = new BooksList();
                    b2.setQuantity(Integer.parseInt(spinner.getSelectedItem().toString()));
                    b2.setSaleType("sale");
                    b2.setSale(m.getSale());
                    b2.setRent(m.getRent());
                    b2.setIsbn(m.getIsbn());
                    b2.setTitle(m.getTitle());
                    b2.setStore(m.getStore());
                    m.setQuantity(Integer.parseInt(spinner.getSelectedItem().toString()));
                    m.setSaleType("sale");
                    b2.setRentDuration(m.getRentDuration());
                    //Checking to check shopping cart is empty or contain items from same group
                    HashMap<Integer, BooksList> blcheck = sc.getShoppingCart();
                    // Same single-store check as the rent path: the book is refused if any cart
                    // item's store differs from this one.
                    Iterator<Map.Entry<Integer, BooksList>> it = blcheck.entrySet().iterator();
                    boolean different = false;
                    while (it.hasNext()) {
                        Map.Entry<Integer, BooksList> pair = it.next();
                        BooksList blnew = pair.getValue();
                        if (!blnew.getStore().equals(m.getStore())) {
                            different = true;
                        }
                    }

                    if (different == false) {
                        sc.addToShoppingCart(b2);

                        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(v.getContext());

                        dlgAlert.setMessage("Book added to cart");
                        dlgAlert.setTitle("Info");

                        AlertDialog alert = dlgAlert.create();
                        alert.show();
                    } else {
                        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(v.getContext());

                        dlgAlert.setMessage("You should have books from the same store in cart");
                        dlgAlert.setTitle("Info");

                        AlertDialog alert = dlgAlert.create();
                        alert.show();
                    }

                }
                else
                {
                    // Borrow path: the copy goes into the cart with type "borrow" and no store
                    // check or rent duration, then the user moves straight on to checkout.
                    ShoppingCart sc = ShoppingCart.getInstance();
                    BooksList b2 = new BooksList();
                    b2.setQuantity(Integer.parseInt(spinner.getSelectedItem().toString()));
                    b2.setSaleType("borrow");
                    b2.setSale(m.getSale());
                    b2.setRent(m.getRent());
                    b2.setIsbn(m.getIsbn());
                    b2.setTitle(m.getTitle());
                    b2.setStore(m.getStore());
                    m.setQuantity(Integer.parseInt(spinner.getSelectedItem().toString()));
                    m.setSaleType("borrow");
                    sc.addToShoppingCart(b2);

                    boolean login = CustomSharedPreferences.getPreferences("logined", false);
                    // Without login, the "transaction" preference is set to true and the login
                    // page opens with isborrow "Yes". Logged-in users go directly to
                    // TransactionMain with the same flag.
                    if (!login) {
                        Intent intent = new Intent(cv.getContext(), PageLogin.class);
                        Bundle b = new Bundle();
                        b.putString("isborrow", "Yes");
                        intent.putExtras(b);
                        CustomSharedPreferences.setPreferences("transaction", true);
                        cv.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(cv.getContext(), TransactionMain.class);
                        Bundle b = new Bundle();
                        b.putString("isborrow", "Yes");
                        intent.putExtras(b);
                        cv.getContext().startActivity(intent);
                    }
                }
            }
        });


        return convertView;
    }

    class CustomerAccountDetails extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {
            return null;
        }
    }
}
