/*
 * Walks the book screens as a user would, from a store's categories and from the home search down
 * to book rows. It follows the buttons on those rows through cart, login and payment, then checks
 * the screens and the listings, orders, ledger, out_items and book_reviews rows. Book rows are
 * found by the "Title: ...\n" line their text starts with, and lists are read only after their
 * adapter has arrived from the server. Every test starts from an empty cart. Tests that store
 * orders or holds use a customer of their own, and held or inserted rows are put back in finally.
 */
package com.example.vamsi.bookcenter;

import static com.example.vamsi.bookcenter.Jobs.text;
import static com.example.vamsi.bookcenter.Jobs.sql;
import static com.example.vamsi.bookcenter.Jobs.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 19 to 25: a store's books, search, book info and reviews, cart and payment, borrow, hold, borrow by call number. */
@RunWith(RobolectricTestRunner.class)
public class BookJobsTest {

    /**
     * holder and releaseHold reach this library's listings by storeid 3, so the two must stay the
     * same store.
     */
    private static final String LIBRARY = "Dallas Central Library";

    @Before
    public void emptyCart() {
        Jobs.server();
        // The cart is shared between tests, and job 22 counts its items, so each test starts with
        // none.
        ShoppingCart.getInstance().deleteCart();
    }

    // job 19
    @Test
    public void storeBooksOpenThroughCategoryAndSubCategory() {
        StoreDetails store = Jobs.open(StoreDetails.class, intent(StoreDetails.class, "storename", "Lone Star Books"));
        // The store's details arrive from the server; its name showing is the cue that the list
        // below is filled.
        Jobs.waitFor(() -> text(store, R.id.storenameinfo).equals("Lone Star Books"));
        tap(list(store, R.id.storedetailslist), "Book Categories");

        ListCategories categories = Jobs.next(ListCategories.class);
        ListView categoryList = list(categories, R.id.listcategories);
        // Compared as sets, so the order of the rows does not matter.
        assertEquals(set("Fiction", "Non-Fiction"), set(rowTexts(categoryList)));
        tap(categoryList, "Fiction");

        ListSubCategories subCategories = Jobs.next(ListSubCategories.class);
        ListView subList = list(subCategories, R.id.listsubcategories);
        assertEquals(set("Mystery", "Science Fiction"), set(rowTexts(subList)));
        tap(subList, "Mystery");

        ListOfBooks books = Jobs.next(ListOfBooks.class);
        // Two Mystery books are expected at Lone Star Books.
        assertEquals(2, bookRows(books).size());
        View row = bookRow(books, "The Silent Witness");
        assertTrue(text(row, R.id.booktitlelist).contains("Store Name: Lone Star Books\n"));
        assertTrue(text(row, R.id.booktitlelist).contains("Sale: 12.99\n"));
        // This sale-only copy keeps its rent button INVISIBLE, still taking its space, rather than
        // GONE.
        assertEquals(View.VISIBLE, row.findViewById(R.id.salebutton).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.rentbutton).getVisibility());
        assertTrue(text(bookRow(books, "Murder at the Bakery"), R.id.booktitlelist).contains("Store Name: Lone Star Books\n"));

        // a row view that the list reuses from a library's "Hold it" row shows a bookstore copy's own buttons
        View holdRow = bookRow(books(LIBRARY, "History"), "A History of Texas");
        ListOfBooks cooking = books("Lone Star Books", "Cooking");
        // Called only to wait until the cooking list's adapter is set; getAdapter below would be
        // null otherwise.
        bookRows(cooking);
        assertBuyAndRent(list(cooking, R.id.listofbooks).getAdapter().getView(0, holdRow, null));
    }

    // job 20
    @Test
    public void searchByAuthorAndPriceListsTheMatchingCopies() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        ((Spinner) home.findViewById(R.id.title)).setSelection(1); // Author
        // Lower-case "harper" must find the author Ann Harper, so the search is expected to ignore
        // case.
        setText(home, R.id.searchByTitle, "harper");
        ((Spinner) home.findViewById(R.id.equal)).setSelection(2); // <
        // With < 10, the single expected row is Elm Street's 6.50 copy, while Lone Star's copy of
        // the same book at 12.99 stays out.
        setText(home, R.id.searchByPrice, "10");
        Jobs.press(home, R.string.main_search_button);

        SearchResultsPage results = Jobs.next(SearchResultsPage.class);
        List<View> rows = bookRows(results);
        // Only one copy by that author is priced under 10.
        assertEquals(1, rows.size());
        String shown = text(rows.get(0), R.id.booktitlelist);
        assertTrue(shown, shown.startsWith("Title: The Silent Witness\nStore Name: Elm Street Used Books\n"));
        assertTrue(shown, shown.contains("Sale: 6.50\n"));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.salebutton).getVisibility());
        assertEquals(View.INVISIBLE, rows.get(0).findViewById(R.id.rentbutton).getVisibility());

        // Title "gold rush": a bookstore's copy for sale and rent, and libraries' "Borrow" copies
        ((Spinner) home.findViewById(R.id.title)).setSelection(0);
        setText(home, R.id.searchByTitle, "gold rush");
        // An empty price field means no price limit for this search.
        setText(home, R.id.searchByPrice, "");
        Jobs.press(home, R.string.main_search_button);
        SearchResultsPage goldRush = Jobs.next(SearchResultsPage.class);
        List<View> copies = bookRows(goldRush);
        View borrowRow = null;
        int forSale = -1;
        for (int i = 0; i < copies.size(); i++) {
            String copy = text(copies.get(i), R.id.booktitlelist);
            // Rows are told apart by their store line; if a store had two copies, the later row
            // would win.
            if (copy.contains("Store Name: Austin Public Library\n")) borrowRow = copies.get(i);
            if (copy.contains("Store Name: Austin Page Turners\n")) forSale = i;
        }
        // The library's copy of the same title offers Borrow on its sale button.
        assertEquals("Borrow", text(borrowRow, R.id.salebutton));
        // The library's Borrow row, recycled for the bookstore copy's position, must show Buy and
        // Rent again.
        assertBuyAndRent(list(goldRush, R.id.listofbooks).getAdapter().getView(forSale, borrowRow, null));
    }

    // job 21
    @Test
    public void bookTextOpensBookInfoAndItsReviewsTakeANewOne() throws Exception {
        Jobs.loggedIn();
        // Counted first, so reviews of this isbn left by earlier runs do not upset the expected
        // numbers.
        int reviews = count("SELECT COUNT(*) FROM book_reviews WHERE isbn = '9780000000011'");
        ListOfBooks books = books("Lone Star Books", "Mystery");
        // Tapping the row's text, not a button, opens BookInfo.
        bookRow(books, "The Silent Witness").findViewById(R.id.booktitlelist).performClick();

        BookInfo info = Jobs.next(BookInfo.class);
        // Book details come from the server; a non-empty isbn marks their arrival.
        Jobs.waitFor(() -> text(info, R.id.getisbndata).length() > 0);
        assertEquals("The Silent Witness", text(info, R.id.gettitledata));
        assertEquals("9780000000011", text(info, R.id.getisbndata));
        assertEquals("FIC HAR", text(info, R.id.getcallnumdata));
        assertEquals("Ann Harper", text(info, R.id.getauthordata));
        assertEquals("English", text(info, R.id.getlanguagedata));
        // The review count shown must equal the book_reviews rows for this isbn.
        assertEquals(String.valueOf(reviews), text(info, R.id.getreviews));
        info.findViewById(R.id.getreviews).performClick();

        BookReviewsPage page = Jobs.next(BookReviewsPage.class);
        ListView list = list(page, R.id.getbookreviewslistview);
        Jobs.waitFor(() -> list.getAdapter() != null);
        // The reviews page lists exactly that many rows.
        assertEquals(reviews, list.getAdapter().getCount());
        // The heading shows the count followed by " Reviews".
        assertEquals(reviews + " Reviews", text(page, R.id.bookreviews));
        // nanoTime makes the subject unique, so the query below counts only this review.
        String subject = "Tense " + System.nanoTime();
        setText(page, R.id.bookreviewsubdata, subject);
        setText(page, R.id.bookreviewdata, "Kept me guessing.");
        Jobs.press(page, R.string.bookreview_submit);

        Jobs.next(MainActivity.class);
        // custID 1 is the customer these tests expect Jobs.loggedIn to log in, as the profile
        // test's queries also assume.
        assertEquals(1, count("SELECT COUNT(*) FROM book_reviews WHERE isbn = '9780000000011' AND custID = 1"
                + " AND subject = ? AND comment = 'Kept me guessing.'", subject));
        // Exactly one more review for the book than before.
        assertEquals(reviews + 1, count("SELECT COUNT(*) FROM book_reviews WHERE isbn = '9780000000011'"));
    }

    // job 21: a title with a colon, from a store's books and from the search results
    @Test
    public void aTitleWithAColonOpensItsOwnBookInfo() {
        // A book whose title holds a colon, listed at storeid 1 (Lone Star Books, the store opened
        // below) with no rent price.
        sql("INSERT INTO books (isbn, title, author, callNum, language, category, subCat, subsubCat) VALUES"
                + " ('9780000000097', 'Orion: The Return', 'Leo Grant', 'SF GRA', 'English', 'Fiction', 'Science Fiction', 'Space Opera')");
        sql("INSERT INTO listings (storeid, isbn, salesPrice, rentPrice, condDesc, pubDate, holderID, quantity, rentDuration)"
                + " VALUES (1, '9780000000097', 11.00, NULL, 'New', DATE '2014-01-01', 'N/A', 1, NULL)");
        try {
            bookRow(books("Lone Star Books", "Science Fiction"), "Orion: The Return").findViewById(R.id.booktitlelist).performClick();
            BookInfo info = Jobs.next(BookInfo.class);
            // Waiting for this exact isbn shows the page was opened for the colon title itself.
            Jobs.waitFor(() -> text(info, R.id.getisbndata).equals("9780000000097"));

            MainActivity home = Robolectric.setupActivity(MainActivity.class);
            // A lower-case piece from after the colon must also find it through the search.
            setText(home, R.id.searchByTitle, "the return");
            Jobs.press(home, R.string.main_search_button);
            bookRow(Jobs.next(SearchResultsPage.class), "Orion: The Return").findViewById(R.id.booktitlelist).performClick();
            BookInfo found = Jobs.next(BookInfo.class);
            Jobs.waitFor(() -> text(found, R.id.getisbndata).equals("9780000000097"));
        } finally {
            // The listing is removed before the book it refers to by isbn.
            sql("DELETE FROM listings WHERE isbn = '9780000000097'");
            sql("DELETE FROM books WHERE isbn = '9780000000097'");
        }
    }

    // job 22
    @Test
    public void saleAndRentAreCartedPaidAfterLoginAndOrdered() throws Exception {
        String[] customer = newCustomer();
        ListOfBooks cooking = books("Lone Star Books", "Cooking");
        View row = bookRow(cooking, "Cocina Mexicana");
        Spinner quantity = (Spinner) row.findViewById(R.id.quantityspinner);
        quantity.setSelection(1); // 2
        row.findViewById(R.id.salebutton).performClick();
        // Checked straight after the click: adding to the cart needs no server reply.
        assertEquals("Book added to cart", dialogMessage());
        quantity.setSelection(0); // 1
        row.findViewById(R.id.rentbutton).performClick();
        assertEquals("Book added to cart", dialogMessage());

        ListOfBooks elsewhere = books("Elm Street Used Books", "Mystery");
        bookRow(elsewhere, "The Silent Witness").findViewById(R.id.salebutton).performClick();
        // A copy from a second store is refused while the cart holds Lone Star's, and the cart
        // keeps its two lines.
        assertEquals("You should have books from the same store in cart", dialogMessage());
        assertEquals(2, ShoppingCart.getInstance().getShoppingCart().size());

        // Not logged in, so the cart item goes through PageLogin before TransactionMain.
        shadowOf(elsewhere).clickMenuItem(R.id.cart);
        logIn(Jobs.next(PageLogin.class), customer);
        TransactionMain cart = Jobs.next(TransactionMain.class);
        assertEquals(2, list(cart, R.id.listofcart).getAdapter().getCount());
        setText(cart, R.id.tax, "3");
        assertEquals("35.0", text(cart, R.id.totalamt)); // 2 x 14.00 + 1 x 4.00 + 3
        Jobs.press(cart, R.string.transactionmain_pay_button);

        PagePayment payment = Jobs.next(PagePayment.class);
        setText(payment, R.id.creditcardnodata, "4000056655665556");
        setText(payment, R.id.expirydatedata, "10/29");
        setText(payment, R.id.cvvdata, "321");
        setText(payment, R.id.nameoncarddata, "Bo Buyer");
        setText(payment, R.id.billingaddressdata, "1 Elm St");
        // The card fields typed above are what the payments row must record.
        Jobs.press(payment, R.string.payment_pay_button);

        MainActivity home = Jobs.next(MainActivity.class);
        assertTrue(ShoppingCart.getInstance().getShoppingCart().isEmpty());
        String id = customer[0];
        // One order at Lone Star Books, joined to a payment with the card number and name typed
        // above.
        assertEquals(1, count("SELECT COUNT(*) FROM orders o JOIN payments p ON p.tid = o.tid WHERE o.custID = ?"
                + " AND o.storeName = 'Lone Star Books' AND p.cardNo = '4000056655665556' AND p.cardName = 'Bo Buyer'", id));
        // The expected totals each carry half of the 3 of tax: 28.00 + 1.5 = 29.5 for the sale and
        // 4.00 + 1.5 = 5.5 for the rent, 35 together.
        assertEquals(1, count("SELECT COUNT(*) FROM ledger WHERE custID = ? AND type = 'sale' AND totPrice = 29.5", id));
        assertEquals(1, count("SELECT COUNT(*) FROM ledger WHERE custID = ? AND type = 'rent' AND totPrice = 5.5", id));
        // Only the rented line is expected as an item out.
        assertEquals(1, count("SELECT COUNT(*) FROM out_items WHERE custID = ? AND type = 'rent'", id));

        shadowOf(home).clickMenuItem(R.id.orders);
        CustomerOrders orders = Jobs.next(CustomerOrders.class);
        ListView orderList = list(orders, R.id.listAccountOrders);
        Jobs.waitFor(() -> orderList.getAdapter() != null && orderList.getAdapter().getCount() == 1);
        // One order holding both lines of the same title, the sale and the rent.
        assertTrue(orderList.getAdapter().getItem(0).toString().endsWith("Title: Cocina Mexicana, Cocina Mexicana"));
    }

    // job 22: a payment that the server refuses (the cart is empty) says so
    @Test
    public void aRefusedPaymentSaysSo() {
        Jobs.loggedIn();
        TransactionMain cart = Jobs.open(TransactionMain.class, intent(TransactionMain.class));
        Jobs.press(cart, R.string.transactionmain_pay_button);
        Jobs.press(Jobs.next(PagePayment.class), R.string.payment_pay_button);
        Jobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The server's refusal is reported in a dialog.
        assertEquals("Payment failed", dialogMessage());
    }

    // job 23
    @Test
    public void borrowOnlyBookIsBorrowedAfterLoginAndShowsUnderOutItems() throws Exception {
        String[] customer = newCustomer();
        ListOfBooks classics = books(LIBRARY, "Classics");
        View row = bookRow(classics, "Pride and Prejudice");
        // At a library the sale button is relabelled Borrow, and the rent button is hidden.
        Button borrow = (Button) row.findViewById(R.id.salebutton);
        assertEquals("Borrow", borrow.getText().toString());
        assertEquals(View.VISIBLE, borrow.getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.rentbutton).getVisibility());
        // Not logged in yet, so borrowing leads to PageLogin.
        borrow.performClick();

        logIn(Jobs.next(PageLogin.class), customer);
        TransactionMain cart = Jobs.next(TransactionMain.class);
        assertEquals(1, list(cart, R.id.listofcart).getAdapter().getCount());
        // The cart's OK button confirms the borrowing; no payment screen follows.
        Jobs.press(cart, android.R.string.ok);

        MainActivity home = Jobs.next(MainActivity.class);
        assertTrue(ShoppingCart.getInstance().getShoppingCart().isEmpty());
        shadowOf(home).clickMenuItem(R.id.outitems);
        OutItems out = Jobs.next(OutItems.class);
        ListView outList = list(out, R.id.listoutitems);
        Jobs.waitFor(() -> outList.getAdapter() != null && outList.getAdapter().getCount() == 1);
        // Out items show title, store and type, one per line.
        assertTrue(outList.getAdapter().getItem(0).toString()
                .startsWith("Title: Pride and Prejudice\nStore Name: " + LIBRARY + "\nType: borrow\n"));
    }

    // job 24
    @Test
    public void holdItIsSavedAfterLoginAndAHeldBookSaysWhen() throws Exception {
        String[] customer = newCustomer();
        try {
            View row = bookRow(books(LIBRARY, "History"), "A History of Texas");
            Button hold = (Button) row.findViewById(R.id.rentbutton);
            assertEquals("Hold it", hold.getText().toString());
            assertEquals(View.INVISIBLE, row.findViewById(R.id.salebutton).getVisibility());
            hold.performClick();

            logIn(Jobs.next(PageLogin.class), customer);
            Jobs.next(MainActivity.class);
            // The hold made before login is saved for the customer who then logged in.
            assertEquals(customer[0], holder("9780000000059"));

            bookRow(books(LIBRARY, "History"), "A History of Texas").findViewById(R.id.rentbutton).performClick();
            // Tapping Hold it on a copy that is already held shows a message right away instead of
            // holding again.
            assertEquals("You can hold it after: 21", dialogMessage());
        } finally {
            // Releases the hold even after a failed assertion, so the next hold test finds the
            // copy free.
            releaseHold("9780000000059");
        }
    }

    // job 24, logged in
    @Test
    public void holdItWhenLoggedInSavesTheHoldAndSaysSo() throws Exception {
        String[] customer = newCustomer();
        // Logged in as the new customer, so the hold below is saved under that customer's id.
        loggedInAs(customer);
        try {
            bookRow(books(LIBRARY, "History"), "A History of Texas").findViewById(R.id.rentbutton).performClick();
            // Holding while logged in goes to the server first, so the dialog is awaited.
            Jobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("You have been holded the book", dialogMessage());
            assertEquals(customer[0], holder("9780000000059"));
            // Confirming the dialog returns to the home screen.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Jobs.next(MainActivity.class);
        } finally {
            releaseHold("9780000000059");
        }
    }

    // job 25
    @Test
    public void borrowByCallNumberPutsTheLibrarysBooksInTheCart() {
        Jobs.loggedIn();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        shadowOf(home).clickMenuItem(R.id.borrow);
        PageBorrow borrow = Jobs.next(PageBorrow.class);
        // Call numbers, not titles: each must match a copy at the named library.
        setText(borrow, R.id.borrowlibraryname, LIBRARY);
        setText(borrow, R.id.borrow1, "FIC AUS");
        setText(borrow, R.id.borrow2, "SF GRA");
        Jobs.press(borrow, R.string.borrow_button);

        TransactionMain cart = Jobs.next(TransactionMain.class);
        ListView list = list(cart, R.id.listofcart);
        // Both call numbers produced a cart line.
        assertEquals(2, list.getAdapter().getCount());
        List<String> titles = new ArrayList<String>();
        for (View row : rows(list)) {
            titles.add(text(row, R.id.titlevalue));
            // Every cart line belongs to the named library.
            assertEquals(LIBRARY, text(row, R.id.storevalue));
        }
        assertEquals(set("Pride and Prejudice", "Stars Beyond Orion"), set(titles));
    }

    // ------------------------------------------------------------------ helpers

    private static Intent intent(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras are taken in key, value pairs: ("storename", "Lone Star Books") adds one extra,
        // and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    /** ListOfBooks as ListSubCategories opens it. */
    private static ListOfBooks books(String store, String subcat) {
        // The keys match those ListOfBooks.onCreate reads; their order here does not matter.
        return Jobs.open(ListOfBooks.class, intent(ListOfBooks.class, "storename", store, "subcat", subcat));
    }

    private static ListView list(Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    private static void setText(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static HashSet<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    private static HashSet<String> set(List<String> values) {
        return new HashSet<String>(values);
    }

    /** The list's rows as laid out on screen. */
    private static List<View> rows(ListView list) {
        // populateItems lays the list out, since getChildAt finds no children before layout; only
        // rows that got laid out are returned.
        shadowOf(list).populateItems();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<String>();
        // Category rows are read as plain TextViews; a row of another kind would fail the cast.
        for (View row : rows(list)) texts.add(((TextView) row).getText().toString());
        return texts;
    }

    /** Taps the row showing exactly this text. */
    private static void tap(ListView list, String label) {
        List<View> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (label.equals(((TextView) rows.get(i)).getText().toString())) {
                // Child index i becomes an adapter position by adding the first visible position.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(rows.get(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The book rows of a ListOfBooks or SearchResultsPage, once its list has come. */
    private static List<View> bookRows(Activity screen) {
        ListView list = list(screen, R.id.listofbooks);
        // The adapter is set only once the server's list has arrived.
        Jobs.waitFor(() -> list.getAdapter() != null);
        return rows(list);
    }

    private static View bookRow(Activity screen, String title) {
        for (View row : bookRows(screen)) {
            // Matching the whole first line, newline included, keeps a title from matching a
            // longer title that starts with it.
            if (text(row, R.id.booktitlelist).startsWith("Title: " + title + "\n")) return row;
        }
        throw new AssertionError("no book " + title);
    }

    private static void assertBuyAndRent(View row) {
        assertEquals(View.VISIBLE, row.findViewById(R.id.salebutton).getVisibility());
        assertEquals("Buy", text(row, R.id.salebutton));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rentbutton).getVisibility());
        assertEquals("Rent", text(row, R.id.rentbutton));
    }

    private static String dialogMessage() {
        // Reads the latest dialog only; an earlier one is not seen.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A customer of its own (id, email, password), so that what a test stores touches no one else's records. */
    private static String[] newCustomer() throws Exception {
        String email = "books" + System.nanoTime() + "@example.com";
        // RETURN_GENERATED_KEYS makes the new custID readable below.
        try (PreparedStatement ps = Jobs.server().db().prepareStatement("INSERT INTO customers (firstName, lastName,"
                + " emailAddress, password) VALUES ('Bo', 'Buyer', ?, 'books123')", Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, email);
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                // Moves onto the single generated key row. The id is returned as a string, the
                // form the preferences and queries use.
                keys.next();
                return new String[] {keys.getString(1), email, "books123"};
            }
        }
    }

    private static void logIn(PageLogin login, String[] customer) {
        setText(login, R.id.emaildata, customer[1]);
        setText(login, R.id.passworddata, customer[2]);
        Jobs.press(login, R.string.login_button);
    }

    private static void loggedInAs(String[] customer) {
        Jobs.loggedIn();
        // Written after Jobs.loggedIn, so these values are the ones left in the preferences.
        CustomSharedPreferences.setPreferences("custid", customer[0]);
        CustomSharedPreferences.setPreferences("customername", "Bo");
    }

    private static String holder(String isbn) throws Exception {
        return sql("SELECT holderID FROM listings WHERE storeid = 3 AND isbn = ?", isbn);
    }

    /** Puts the seeded copy back as it was, unheld. */
    private static void releaseHold(String isbn) throws Exception {
        sql("UPDATE listings SET holderID = 'N/A' WHERE storeid = 3 AND isbn = ?", isbn);
    }
}
