/*
 * Robolectric tests for a logged-in customer's record screens: the account ledger per store,
 * orders with messages and received status, items still out, library memberships and the lookup
 * directory. Most tests start at fromMenu, which logs in and opens a screen from the home menu,
 * then fill a form with account, lookup or openOrder. They read lists with rows, which waits for
 * the adapter to have rows and returns each row's text. Expected text is built from today's date,
 * so the seeded records must be dated relative to now. Tests that save a message, a received
 * status or a membership open a fresh screen to prove the change was stored.
 */
package com.example.vamsi.bookcenter;

import static com.example.vamsi.bookcenter.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 26 to 30: account, orders, out items, library membership, lookup directory. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

    @Test
    public void accountListsStoresInTheDatesAndAStoreItsLedger() {
        CustomerAccount form = fromMenu(R.id.account, CustomerAccount.class);
        // With the box ticked the typed dates count; 120 to 30 days back encloses the entry from
        // 100 days ago that the ledger check below expects.
        CustomerAccount1 perStore = account(form, "Quarterly", true, LocalDate.now().minusDays(120), LocalDate.now().minusDays(30));
        List<String> stores = rows(perStore, R.id.storelistwithprice);
        assertEquals(2, stores.size());
        // A row is the store name with its entry count in brackets, then the total as a whole
        // number on the next line.
        assertTrue(stores.toString(), stores.contains("Lone Star Books(1) \n14"));
        assertTrue(stores.toString(), stores.contains("Elm Street Used Books(1) \n18"));

        ListView list = (ListView) perStore.findViewById(R.id.storelistwithprice);
        // Rows are found by text, not by fixed position, because the adapter's order is not part
        // of the check.
        click(list, stores.indexOf("Elm Street Used Books(1) \n18"));
        CustomerAccount2 ledger = Jobs.next(CustomerAccount2.class);
        List<String> entries = rows(ledger, R.id.customeraccountlistview);
        assertEquals(1, entries.size());
        // A ledger row gives one field per line with the total to two decimals; its date, 100 days
        // back, lies inside the typed range.
        assertEquals("Ledger ID: 503\nDate: " + LocalDate.now().minusDays(100) + "\nTID: 1003\n"
                + "Description: sale of 1 x A History of Texas\nTitle: A History of Texas\nType: sale\nTotal: 18.00\n",
                entries.get(0));
    }

    @Test
    public void accountGoesByThePeriodWhenTheBoxIsNotTicked() {
        CustomerAccount form = fromMenu(R.id.account, CustomerAccount.class);
        // dates typed that hold only the entry of 400 days ago (Lone Star Books, 12.99), box not ticked
        List<String> stores = rows(account(form, "Half Yearly", false, LocalDate.now().minusDays(450),
                LocalDate.now().minusDays(300)), R.id.storelistwithprice);
        // A 12.99 total would show as 13 under this store, so its absence shows the typed dates
        // were ignored.
        assertFalse(stores.toString(), stores.contains("Lone Star Books(1) \n13"));
        // The half-year period reaches back past 100 days, so this store's entry appears even
        // though the typed dates miss it.
        assertTrue(stores.toString(), stores.stream().anyMatch(s -> s.startsWith("Elm Street Used Books(")));   // 100 days ago
    }

    @Test
    public void ordersListOpensDetailsAndSavesReceivedAndAMessage() {
        CustomerOrders orders = fromMenu(R.id.orders, CustomerOrders.class);
        CustomerOrders1 order = openOrder(orders, "1003");
        assertEquals("1003", text(order, R.id.ordertid));
        assertEquals("A History of Texas", text(order, R.id.ordertitle));
        assertEquals("Elm Street Used Books", text(order, R.id.orderstorename));
        assertEquals("Delivered", text(order, R.id.orderstatus));
        assertEquals("Thank you for your order", text(order, R.id.orderstoremsg));

        String message = "Please call me when it is packed";
        ((EditText) order.findViewById(R.id.newordercustmsg)).setText(message);
        // Sending leads to the home screen; the same order screen object is then used for the
        // Received press.
        Jobs.press(order, R.string.customerorder1_send_button);
        Jobs.next(MainActivity.class);
        Jobs.press(order, R.string.customerorder1_received_button);
        Jobs.next(MainActivity.class);

        // A fresh orders screen reloads the order, so these checks prove both the status and the
        // message were saved.
        CustomerOrders1 again = openOrder(Robolectric.setupActivity(CustomerOrders.class), "1003");
        assertEquals("Received", text(again, R.id.orderstatus));
        // The screen shows only the first 15 characters, here "Please call me ", and tapping the
        // field shows the whole message in a dialog.
        assertEquals(message.substring(0, 15), text(again, R.id.ordercustmsg));
        again.findViewById(R.id.ordercustmsg).performClick();
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void outItemsShowDatesAndOpenTheirOrder() {
        OutItems out = fromMenu(R.id.outitems, OutItems.class);
        List<String> items = rows(out, R.id.listoutitems);
        // An item still out shows its out date 10 days back and its due date 11 days ahead, with
        // no space after those colons.
        String borrowed = "Title: Pride and Prejudice\nStore Name: Dallas Central Library\nType: borrow\n"
                + "OutDate:" + LocalDate.now().minusDays(10) + "\nDueDate:" + LocalDate.now().plusDays(11) + "\nTid:1006\n";
        assertTrue(items.toString(), items.contains(borrowed));
        // Order 1007 was returned, so no row may mention it.
        assertFalse(items.toString(), items.toString().contains("Tid:1007"));   // returned

        click((ListView) out.findViewById(R.id.listoutitems), items.indexOf(borrowed));
        CustomerOrders1 order = Jobs.next(CustomerOrders1.class);
        // The order id stays empty until the details load, so the checks wait for it.
        Jobs.waitFor(() -> !text(order, R.id.ordertid).isEmpty());
        assertEquals("1006", text(order, R.id.ordertid));
        assertEquals("Borrowed", text(order, R.id.orderstatus));
    }

    @Test
    public void membershipsListedAndANewOneSavedAndShown() {
        LibraryMembership memberships = fromMenu(R.id.membership, LibraryMembership.class);
        List<String> rows = rows(memberships, R.id.membershipList);
        // Join dates are whole years before today, as the membership helper builds them.
        assertTrue(rows.toString(), rows.contains(membership("Dallas Central Library", 2, "4321", "ACTIVE")));
        assertTrue(rows.toString(), rows.contains(membership("Austin Public Library", 3, "8765", "INACTIVE")));

        Jobs.press(memberships, R.string.librarymembership_apply_button);
        ApplyMembership apply = Jobs.next(ApplyMembership.class);
        ((EditText) apply.findViewById(R.id.applylibname)).setText("San Jose Public Library");
        ((EditText) apply.findViewById(R.id.pinenter)).setText("2468");
        Jobs.press(apply, R.string.applymembership_join_button);
        Jobs.next(MainActivity.class);

        List<String> after = rows(Robolectric.setupActivity(LibraryMembership.class), R.id.membershipList);
        // A new membership shows today's date, so yearsAgo is 0, and it starts ACTIVE.
        assertTrue(after.toString(), after.contains(membership("San Jose Public Library", 0, "2468", "ACTIVE")));
    }

    @Test
    public void membershipFilterShowsActiveOrInactiveOnly() {
        LibraryMembership memberships = fromMenu(R.id.membership, LibraryMembership.class);
        // Waits for the unfiltered list before the filter changes.
        rows(memberships, R.id.membershipList);
        Spinner filter = (Spinner) memberships.findViewById(R.id.active);

        // Index 1 keeps only ACTIVE rows and index 2 only INACTIVE ones.
        filter.setSelection(1);
        List<String> active = rows(memberships, R.id.membershipList);
        assertTrue(active.toString(), active.contains(membership("Dallas Central Library", 2, "4321", "ACTIVE")));
        assertTrue(active.toString(), active.stream().allMatch(s -> s.endsWith("Status: ACTIVE\n")));

        filter.setSelection(2);
        // List.of checks size and order too, so exactly one inactive membership must remain.
        assertEquals(List.of(membership("Austin Public Library", 3, "8765", "INACTIVE")), rows(memberships, R.id.membershipList));
    }

    @Test
    public void lookupDirectoryListsMatchingEntries() {
        LookupDirectory form = fromMenu(R.id.lookupdirectory, LookupDirectory.class);
        assertEquals(List.of("Name: Grace Community Church\nPhone: 214-555-0301\nPastor: Rev. John Miles\n"),
                rows(lookup(form, 1, "rev", "Dallas", 0), R.id.lookupdirectorylist));
    }

    @Test
    public void directoryFormOnTheRecordScreensSearchesTheTypedValue() {
        // Logs in once; each screen in the loop must carry the same directory form.
        Jobs.loggedIn();
        String readers = "Name: Bay Area Readers Club\nPhone: 408-555-0402\nPastor: Kevin Tran\n";
        LookupDirectory1 results = null;
        for (Class<? extends Activity> screen : List.of(CustomerAccount.class, CustomerOrders.class, OutItems.class,
                LibraryMembership.class, LookupDirectory1.class)) {
            // The results screen is last in the list, so results holds the screen from the
            // previous search; moved to the front it would be null.
            Activity form = screen == LookupDirectory1.class ? results : Robolectric.setupActivity(screen);
            results = lookup(form, 0, "readers", "", 1);
            // The screen's simple name is the assertion message, so a failure names the screen
            // whose form broke.
            assertEquals(screen.getSimpleName(), List.of(readers), rows(results, R.id.lookupdirectorylist));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Logged in as the seeded customer, the home screen's menu item opens the screen. */
    private static <T extends Activity> T fromMenu(int item, Class<T> screen) {
        // Logs in first, since these menu items are exercised as the seeded customer.
        Jobs.loggedIn();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        shadowOf(home).clickMenuItem(item);
        return Jobs.next(screen);
    }

    /** Fills the account form and shows the account: CustomerAccount1. */
    private static CustomerAccount1 account(CustomerAccount form, String period, boolean ticked, LocalDate from, LocalDate to) {
        Spinner periods = (Spinner) form.findViewById(R.id.quarterly);
        // Assumes the spinner holds these periods in this order and spelling; a name not in the
        // list gives index -1.
        periods.setSelection(List.of("Quarterly", "Half Yearly", "Anually").indexOf(period));
        ((EditText) form.findViewById(R.id.accountdatefrom)).setText(from.toString());
        ((EditText) form.findViewById(R.id.accountdateto)).setText(to.toString());
        ((CheckBox) form.findViewById(R.id.checkBox0)).setChecked(ticked);
        Jobs.press(form, R.string.customeraccount_show_button);
        return Jobs.next(CustomerAccount1.class);
    }

    /** Fills the directory form on a screen and searches: LookupDirectory1. */
    private static LookupDirectory1 lookup(Activity screen, int field, String value, String city, int org) {
        ((Spinner) screen.findViewById(R.id.cname)).setSelection(field);
        ((EditText) screen.findViewById(R.id.cnamevalue)).setText(value);
        ((EditText) screen.findViewById(R.id.dircity)).setText(city);
        ((Spinner) screen.findViewById(R.id.ORGANIZATION)).setSelection(org);
        Jobs.press(screen, R.string.directory_search);
        return Jobs.next(LookupDirectory1.class);
    }

    private static CustomerOrders1 openOrder(CustomerOrders orders, String tid) {
        List<String> rows = rows(orders, R.id.listAccountOrders);
        int row = -1;
        // Matching "TID: ", the id and a newline keeps 1003 from matching a longer id; with no
        // break the last matching row wins.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).startsWith("TID: " + tid + "\n")) row = i;
        assertTrue(rows.toString(), row >= 0);
        click((ListView) orders.findViewById(R.id.listAccountOrders), row);
        CustomerOrders1 order = Jobs.next(CustomerOrders1.class);
        // The details load after the screen opens, so callers get it only once the order id shows.
        Jobs.waitFor(() -> !text(order, R.id.ordertid).isEmpty());
        return order;
    }

    private static String membership(String library, int yearsAgo, String pin, String status) {
        // Builds a membership row exactly as the list draws it, one field per line with a trailing
        // newline.
        return "Name: Jane\nLibrary Name: " + library + "\nJoin Date: " + LocalDate.now().minusYears(yearsAgo)
                + "\nPin: " + pin + "\nStatus: " + status + "\n";
    }

    /** Waits until the list shows rows, and returns each row's text as its adapter draws it. */
    private static List<String> rows(Activity screen, int listId) {
        ListView list = (ListView) screen.findViewById(listId);
        // An empty list never meets this condition, so the helper suits only lists expected to
        // have rows.
        Jobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Drawing each row through the adapter gives its text without the ListView laying rows
            // out on screen.
            View row = list.getAdapter().getView(i, null, list);
            // A row is either a TextView itself or a layout whose first child holds the text.
            out.add(((TextView) (row instanceof TextView ? row : ((ViewGroup) row).getChildAt(0))).getText().toString());
        }
        return out;
    }

    /** Taps a row: the list's item click listener gets the row view its adapter draws. */
    private static void click(ListView list, int position) {
        assertTrue(position >= 0);
        // The position also serves as the row id handed to the item click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
