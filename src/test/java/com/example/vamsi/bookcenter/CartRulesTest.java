/*
 * Checks the cart rules through the ShoppingCart singleton and the screens that read it. It covers
 * three rules: a cart holds books from one store only, borrow lines are shown apart from the rest,
 * and the total is each line's price times its quantity plus the typed tax. Each test starts
 * logged in as the seeded customer with an emptied cart. Helpers build BooksList lines, open
 * TransactionMain with or without the borrow extra, and gather the titles its list shows.
 */
package com.example.vamsi.bookcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.vamsi.bookcenter.bean.BooksList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the cart rests on: one store per cart, borrow items kept apart, totals with tax. */
@RunWith(RobolectricTestRunner.class)
public class CartRulesTest {

    private static final String LIBRARY = "Dallas Central Library";

    /**
     * getInstance hands every test the same cart, so lines left by one test would reach the next
     * unless the setup clears them.
     */
    private final ShoppingCart cart = ShoppingCart.getInstance();

    @Before
    public void loggedInWithAnEmptyCart() {
        Jobs.loggedIn();
        cart.deleteCart();
    }

    @Test
    public void theCartTakesBooksOfOneStoreOnly() {
        cart.addToShoppingCart(book("The Silent Witness", "Lone Star Books", "sale", "12.99", "N/A", 1));
        // A second store is refused, so the size stays at 1 until another Lone Star Books title is
        // added.
        cart.addToShoppingCart(book("A History of Texas", "Elm Street Used Books", "sale", "18.00", "N/A", 1));
        assertEquals(1, cart.getShoppingCart().size());
        cart.addToShoppingCart(book("Murder at the Bakery", "Lone Star Books", "sale", "9.99", "N/A", 1));
        assertEquals(2, cart.getShoppingCart().size());

        // the search results refuse another store's copy with a message
        ArrayList<BooksList> found = new ArrayList<BooksList>();
        // One copy is marked available so the result row offers its sale button for the click
        // below.
        found.add(book("The Silent Witness", "Elm Street Used Books", null, "6.50", "N/A", 0));
        found.get(0).setQuantityAvailable("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultsPage.class);
        intent.putExtra("bookslist", found);
        SearchResultsPage results = Jobs.open(SearchResultsPage.class, intent);
        ListView list = (ListView) results.findViewById(R.id.listofbooks);
        // Robolectric only lays out list rows on request, and getChildAt(0) would be null without
        // this.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.salebutton).performClick();
        assertEquals("You should have books from the same store in cart",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal leaves the cart as it was, still two lines.
        assertEquals(2, cart.getShoppingCart().size());
    }

    @Test
    public void borrowItemsAreKeptApartFromTheRestOfTheCart() {
        cart.addToShoppingCart(book("Pride and Prejudice", LIBRARY, "borrow", "0", "0", 1));
        // A rent line from the same library sits in the cart beside the borrow line.
        cart.addToShoppingCart(book("Stars Beyond Orion", LIBRARY, "rent", "0", "0", 1)); // as PageBorrow adds it

        // With the isborrow extra the screen lists only borrow lines, labels its button OK and
        // hides the tax field.
        TransactionMain borrowing = cartScreen(true);
        assertEquals(set("Pride and Prejudice"), titles(borrowing));
        assertEquals("OK", ((TextView) borrowing.findViewById(R.id.button7)).getText().toString());
        assertEquals(View.INVISIBLE, borrowing.findViewById(R.id.tax).getVisibility());
        assertEquals(set("Stars Beyond Orion"), titles(cartScreen(false)));

        // Only the borrow lines go, so the rent line stays and a later rent line joins it.
        cart.deleteBorrow(); // what OK does once the borrow is stored
        cart.addToShoppingCart(book("A History of Texas", LIBRARY, "rent", "0", "0", 1));
        assertEquals(set("Stars Beyond Orion", "A History of Texas"), titles(cartScreen(false)));
    }

    @Test
    public void theTotalIsPriceTimesQuantityOfEachLinePlusTheTax() {
        // The same title appears as a sale line and a rent line; the sale line is priced at its
        // sale price, 2 x 14 = 28, and the rent line at its rent price, 3 x 4 = 12.
        cart.addToShoppingCart(book("Cocina Mexicana", "Lone Star Books", "sale", "14.00", "4.00", 2));
        cart.addToShoppingCart(book("Cocina Mexicana", "Lone Star Books", "rent", "14.00", "4.00", 3));
        TransactionMain screen = cartScreen(false);
        EditText tax = (EditText) screen.findViewById(R.id.tax);
        TextView total = (TextView) screen.findViewById(R.id.totalamt);
        // The total follows each change to the tax text, with no button pressed.
        tax.setText("2.5");
        assertEquals("42.5", total.getText().toString()); // 2 x 14 + 3 x 4 + 2.5
        // 28 + 12 + 1 shows as 41.0, the float form of the sum.
        tax.setText("1");
        assertEquals("41.0", total.getText().toString());
    }

    @Test
    public void aLoneDecimalPointAsTaxIsNoTax() {
        cart.addToShoppingCart(book("Cocina Mexicana", "Lone Star Books", "sale", "14.00", "4.00", 1));
        TransactionMain screen = cartScreen(false);
        TextView total = (TextView) screen.findViewById(R.id.totalamt);
        String shown = total.getText().toString();
        ((EditText) screen.findViewById(R.id.tax)).setText(".");
        assertEquals(shown, total.getText().toString());
        Jobs.press(screen, R.string.transactionmain_pay_button);
        // The -1 default would show a missing extra; the Pay intent carries 0 as the tax.
        assertEquals(0f, Jobs.nextIntent().getFloatExtra("tax", -1f), 0f);
    }

    /**
     * Every line built here gets condition New and holder N/A, so only the given fields vary.
     */
    private static BooksList book(String title, String store, String type, String sale, String rent, int quantity) {
        BooksList b = new BooksList();
        b.setTitle(title);
        b.setStore(store);
        b.setSaleType(type);
        b.setSale(sale);
        b.setRent(rent);
        b.setQuantity(quantity);
        b.setCondition("New");
        b.setHolder("N/A");
        return b;
    }

    private static TransactionMain cartScreen(boolean borrow) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionMain.class);
        if (borrow) intent.putExtra("isborrow", "Yes");
        return Jobs.open(TransactionMain.class, intent);
    }

    /**
     * A set makes the checks ignore row order and repeated titles.
     */
    private static HashSet<String> titles(TransactionMain screen) {
        ListView list = (ListView) screen.findViewById(R.id.listofcart);
        shadowOf(list).populateItems();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.titlevalue)).getText().toString());
        return new HashSet<String>(titles);
    }

    private static HashSet<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }
}
