/*
 * Robolectric tests for finding stores: home-screen searches by city, address, zip or subcategory,
 * browsing by state, city, category and store type, store details with associates and categories,
 * and reading and writing store reviews. A Geocoder shadow answers two fixed place strings, so
 * address and zip searches get coordinates without a network. The setup method calls Jobs.server
 * before each test. Helpers start each flow from a fresh home or browse screen, wait for list and
 * spinner adapters, read rows by drawing them through their adapters, and tap or select items by
 * their text. Review tests add rows that stay; the leaf-subcategory test deletes its inserted
 * listing in a finally block.
 */
package com.example.vamsi.bookcenter;

import static com.example.vamsi.bookcenter.Jobs.text;
import static com.example.vamsi.bookcenter.Jobs.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Jobs 11 to 18: finding stores, their details and reviews, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    /** The host's geocoding service, as the tests need it: two known places. */
    @Implements(Geocoder.class)
    public static class ShadowPlaces {
        /**
         * Only the two exact strings are known and maxResults is ignored; an address or zip test
         * that types anything else gets no coordinates.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            double[] at = "500 Congress Ave, Austin".equals(name) ? new double[] {30.2672, -97.7431}
                    : "95112".equals(name) ? new double[] {37.3382, -121.8863} : null;
            // An unknown name gets an empty list rather than null, so callers see no match instead
            // of failing.
            if (at == null) return new ArrayList<Address>();
            // Only latitude and longitude are set on the returned address; the locale just
            // satisfies the constructor.
            Address address = new Address(Locale.US);
            address.setLatitude(at[0]);
            address.setLongitude(at[1]);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void server() {
        // Runs before every test in this class, so each one starts with Jobs.server in place.
        Jobs.server();
    }

    @Test
    public void cityFieldListsThatCitysStores() {
        PageListofStores list = search(R.id.location, "Dallas");
        assertEquals(Arrays.asList("Dallas Central Library", "Lone Star Books", "Elm Street Used Books"), storeNames(list));

        // The first Dallas row shows a rating of 4, its services joined by commas and the distance
        // to one decimal.
        View row = row(stores(list), 0);
        assertEquals(4.0f, ((RatingBar) row.findViewById(R.id.rating)).getRating(), 0.01f);
        assertEquals("Borrow, Hold, Reading rooms", text(row, R.id.storeServices));
        assertEquals("0.3", text(row, R.id.distance));
        // The map icon starts a view intent whose data holds the store's coordinates and its name
        // with spaces written as %20.
        row.findViewById(R.id.googlemapsicon).performClick();
        Intent map = Jobs.nextIntent();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("http://maps.google.com/maps?q=loc:32.7771,-96.7973 (Dallas%20Central%20Library)", map.getDataString());
    }

    @Test
    @Config(shadows = ShadowPlaces.class)
    public void addressOrZipListsStoresNearestFirst() {
        PageListofStores near = search(R.id.addressText, "500 Congress Ave, Austin");
        List<String> names = storeNames(near);
        // The typed address resolves through the shadow, so the two nearest stores lead the list.
        assertEquals(Arrays.asList("Austin Page Turners", "Austin Public Library"), names.subList(0, 2));
        // All seven stores are listed, not only nearby ones, and the next check requires
        // non-decreasing distances.
        assertEquals(7, names.size());
        assertDistancesGrow(stores(near));

        // A zip typed in its own field resolves the same way and also puts the nearest stores
        // first.
        List<String> byZip = storeNames(search(R.id.zipcodemain, "95112"));
        assertEquals(Arrays.asList("San Jose Public Library", "Bay Reads"), byZip.subList(0, 2));
    }

    @Test
    public void emptyHomeListsStatesWithCountsAndATapListsTheStatesStores() {
        // Field 0 types nothing, so the empty search lists states with their store counts.
        ListStates states = search(0, null, ListStates.class);
        ListView list = (ListView) states.findViewById(R.id.liststates);
        Jobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Sets compare without order, since the states' order is not fixed.
        assertEquals(new HashSet<String>(Arrays.asList("TX(5)", "CA(2)")), new HashSet<String>(items(list)));

        // Tapping by prefix ignores the count, so the CA row opens that state's stores.
        tap(list, "CA(");
        assertEquals(Arrays.asList("Bay Reads", "San Jose Public Library"), storeNames(Jobs.next(PageListofStores.class)));
    }

    @Test
    public void categoriesTextLeadsToSubCategoriesAndTheirStores() {
        ListStates states = Robolectric.setupActivity(ListStates.class);
        // The categories text on the states screen leads to the list of all categories.
        Jobs.press(states, R.string.liststates_categories);
        ListCategoriesAll all = Jobs.next(ListCategoriesAll.class);
        ListView categories = (ListView) all.findViewById(R.id.listcategories);
        Jobs.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Fiction", "Non-Fiction"), items(categories));

        tap(categories, "Non-Fiction");
        ListSubCategoriesFromBrowse subs = Jobs.next(ListSubCategoriesFromBrowse.class);
        ListView subList = (ListView) subs.findViewById(R.id.listsubcategories);
        Jobs.waitFor(() -> subList.getAdapter() != null && subList.getAdapter().getCount() == 2);
        // History: six stores, two of them with two History books
        assertEquals(new HashSet<String>(Arrays.asList("Cooking(1)", "History(6)")), new HashSet<String>(items(subList)));

        tap(subList, "Cooking(");
        assertEquals(Arrays.asList("Lone Star Books"), storeNames(Jobs.next(PageListofStores.class)));
    }

    @Test
    public void subCategoryFieldListsSubSubCategoriesWithCounts() {
        // A subcategory that has sub-subcategories lists them, each with its count in brackets.
        ListSubSubCategoriesFromHome subsub = search(R.id.subcategorymain, "Mystery", ListSubSubCategoriesFromHome.class);
        ListView list = (ListView) subsub.findViewById(R.id.listsubcategories);
        Jobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(new HashSet<String>(Arrays.asList("Cozy(2)", "Detective(3)")), new HashSet<String>(items(list)));

        tap(list, "Detective(");
        assertEquals(Arrays.asList("Dallas Central Library", "Lone Star Books", "Elm Street Used Books"),
                storeNames(Jobs.next(PageListofStores.class)));
    }

    @Test
    public void leafSubCategoryGoesStraightToItsStoresOnce() {
        // Adds a listing only for this test; the finally block removes it, so later tests see the
        // data unchanged even when an assertion fails.
        Jobs.sql("INSERT INTO listings (storeid, isbn, salesPrice, rentPrice, condDesc, pubDate, holderID, quantity)"
                + " VALUES (5, '9780000000042', 0, 0, 'Good', DATE '2003-01-01', 'N/A', 1)");
        try {
            search(R.id.subcategorymain, "Classics", ListSubSubCategoriesFromHome.class);
            // The started intent is taken before anything else is checked, and no second screen
            // may start, so a leaf subcategory opens its stores exactly once.
            Intent stores = Jobs.nextIntent();
            Jobs.nothingElseStarts();
            assertEquals(PageListofStores.class.getName(), stores.getComponent().getClassName());
            // The subcategory travels as the subcat extra, and the store list is then opened from
            // that very intent.
            assertEquals("Classics", stores.getStringExtra("subcat"));
            assertEquals(new HashSet<String>(Arrays.asList("Dallas Central Library", "Austin Public Library")),
                    new HashSet<String>(storeNames(Jobs.open(PageListofStores.class, stores))));
        } finally {
            Jobs.sql("DELETE FROM listings WHERE storeid = 5 AND isbn = '9780000000042'");
        }
    }

    @Test
    public void browseSpinnersCascadeAndASubCategoryListsItsSubSubCategories() {
        BrowsePage browse = browse();
        Spinner cat = (Spinner) browse.findViewById(R.id.categoryspinner);
        // Each spinner's first item is its prompt, not a value.
        assertEquals(Arrays.asList("Category", "Fiction", "Non-Fiction"), items(cat));

        Spinner sub = (Spinner) browse.findViewById(R.id.subcategoryspinner);
        select(cat, "Fiction");
        // Choosing a category fills the subcategory spinner, so the test waits for its adapter.
        Jobs.waitFor(() -> sub.getAdapter() != null);
        assertEquals(Arrays.asList("Sub Category", "Classics", "Mystery", "Science Fiction"), items(sub));

        Spinner subsub = (Spinner) browse.findViewById(R.id.subsubcategoryspinner);
        select(sub, "Mystery");
        Jobs.waitFor(() -> subsub.getAdapter() != null);
        assertEquals(Arrays.asList("Sub Sub Category", "Cozy", "Detective"), items(subsub));

        Jobs.press(browse, R.string.browse_button);
        ListSubSubCategoriesFromBrowse list = Jobs.next(ListSubSubCategoriesFromBrowse.class);
        ListView rows = (ListView) list.findViewById(R.id.listsubcategories);
        Jobs.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // Browsing with a subcategory chosen lists its sub-subcategories with the same counts as
        // the home-screen search.
        assertEquals(new HashSet<String>(Arrays.asList("Cozy(2)", "Detective(3)")), new HashSet<String>(items(rows)));
    }

    @Test
    public void browseByStateListsItsCitiesAndByCityItsZips() {
        BrowsePage browse = browse();
        // Choosing only a state makes Browse list that state's cities with store counts.
        select((Spinner) browse.findViewById(R.id.statespinner), "TX");
        Jobs.press(browse, R.string.browse_button);
        SearchbyLocation cities = Jobs.next(SearchbyLocation.class);
        ListView cityList = (ListView) cities.findViewById(R.id.listStoresView);
        assertEquals(new HashSet<String>(Arrays.asList("Dallas(3)", "Austin(2)")), new HashSet<String>(items(cityList)));
        tap(cityList, "Austin(");
        assertEquals(Arrays.asList("Austin Page Turners", "Austin Public Library"), storeNames(Jobs.next(PageListofStores.class)));

        browse = browse();
        ((EditText) browse.findViewById(R.id.browsecity)).setText("Dallas");
        Jobs.press(browse, R.string.browse_button);
        SearchbyLocationCity zips = Jobs.next(SearchbyLocationCity.class);
        ListView zipList = (ListView) zips.findViewById(R.id.listStoresViewcity);
        assertEquals(new HashSet<String>(Arrays.asList("75201(2)", "75226(1)")), new HashSet<String>(items(zipList)));
        tap(zipList, "75226(");
        assertEquals(Arrays.asList("Elm Street Used Books"), storeNames(Jobs.next(PageListofStores.class)));
    }

    @Test
    public void browseGoesOnByCategoryByStoreTypeOrToStates() {
        BrowsePage browse = browse();
        select((Spinner) browse.findViewById(R.id.categoryspinner), "Non-Fiction");
        // Waits for the subcategory adapter so Browse is pressed after the category has loaded.
        Jobs.waitFor(() -> ((Spinner) browse.findViewById(R.id.subcategoryspinner)).getAdapter() != null);
        Jobs.press(browse, R.string.browse_button);
        // Only the intent is checked: it targets the subcategory screen and carries the category
        // as the cat extra.
        Intent byCat = Jobs.nextIntent();
        assertEquals(ListSubCategoriesFromBrowse.class.getName(), byCat.getComponent().getClassName());
        assertEquals("Non-Fiction", byCat.getStringExtra("cat"));

        BrowsePage byType = browse();
        // Choosing only a store type lists the stores of that type.
        select((Spinner) byType.findViewById(R.id.storetypespinner), "public library");
        Jobs.press(byType, R.string.browse_button);
        assertEquals(Arrays.asList("Dallas Central Library", "San Jose Public Library", "Austin Public Library"),
                storeNames(Jobs.next(PageListofStores.class)));

        // Browse with nothing chosen opens the states list.
        Jobs.press(browse(), R.string.browse_button);
        Jobs.next(ListStates.class);
    }

    @Test
    public void storeDetailsShowTheStoreItsAssociatesAndItsCategories() throws Exception {
        PageListofStores list = storeList("city", "Dallas");
        // The second Dallas row's name is tapped to open that store's details.
        row(stores(list), 1).findViewById(R.id.storeName).performClick();
        StoreDetails details = Jobs.next(StoreDetails.class);
        Jobs.waitFor(() -> text(details, R.id.storenameinfo).length() > 0);
        assertEquals("Lone Star Books", text(details, R.id.storenameinfo));
        // The review count is read from the table rather than fixed, so it stays right as other
        // tests add reviews.
        assertEquals(count("SELECT COUNT(*) FROM store_reviews WHERE storeid = 1") + " Reviews", text(details, R.id.storereviewsinfo));
        assertEquals("1201 Elm St, Dallas, TX 75201", text(details, R.id.storeaddinfo));
        assertEquals("214-555-0101", text(details, R.id.storephnoinfo));
        assertEquals("Website", text(details, R.id.storewebsiteinfo));
        assertEquals("bookstore", text(details, R.id.typeserviceskeywords));

        ListView options = (ListView) details.findViewById(R.id.storedetailslist);
        // The details options are tapped by their text, not by row position.
        tap(options, "Associated Stores");
        ListAssociatedStores associates = Jobs.next(ListAssociatedStores.class);
        ListView assList = (ListView) associates.findViewById(R.id.listAssociatedStores);
        assertEquals(Arrays.asList("Austin Page Turners", "Elm Street Used Books"), items(assList));
        tap(assList, "Elm Street Used Books");
        StoreDetails elm = Jobs.next(StoreDetails.class);
        // The associate's details load asynchronously, so the test waits for its name.
        Jobs.waitFor(() -> "Elm Street Used Books".equals(text(elm, R.id.storenameinfo)));

        // The first details screen's options are still used after the associate's details opened.
        tap(options, "Book Categories");
        ListCategories categories = Jobs.next(ListCategories.class);
        ListView catList = (ListView) categories.findViewById(R.id.listcategories);
        assertEquals(new HashSet<String>(Arrays.asList("Fiction", "Non-Fiction")), new HashSet<String>(items(catList)));
    }

    @Test
    public void ratingBarOpensTheReviewsAndANewReviewShowsAtTheNextVisit() {
        Jobs.loggedIn();
        StoreReviewsPage reviews = reviewsFromRatingBar();
        // The count before writing lets the later check expect exactly one more review.
        int before = listOf(reviews, R.id.getbookreviewslistview).getAdapter().getCount();
        assertEquals("Bay Reads", text(reviews, R.id.getstorename));
        assertEquals(before + " Reviews", text(reviews, R.id.getstorereviews));

        // The nanosecond suffix makes the comment unique, so it identifies only this run's review.
        String comment = "Friendly staff " + System.nanoTime();
        writeReview(reviews, comment);

        StoreReviewsPage again = reviewsFromRatingBar();
        ListView list = listOf(again, R.id.getbookreviewslistview);
        assertEquals(before + 1, list.getAdapter().getCount());
        // The newest review is expected at row 0, under the logged-in customer's name.
        View newest = row(list, 0);
        assertEquals("Jane Reader", text(newest, R.id.reviewname));
        assertEquals(comment, text(newest, R.id.reviewtext));
    }

    @Test
    public void reviewWrittenFromStoreDetailsIsSavedForThatStore() throws Exception {
        Jobs.loggedIn();
        // Opens details straight from an intent carrying the store name as the storename extra.
        StoreDetails details = Jobs.open(StoreDetails.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreDetails.class).putExtra("storename", "San Jose Public Library"));
        // The reviews text ends in " Reviews" only once the details have loaded.
        Jobs.waitFor(() -> text(details, R.id.storereviewsinfo).endsWith(" Reviews"));
        details.findViewById(R.id.storereviewsinfo).performClick();
        StoreReviewsPage reviews = Jobs.next(StoreReviewsPage.class);

        String comment = "Good study rooms " + System.nanoTime();
        writeReview(reviews, comment);
        // count returns the single value the query yields, here the store id of the row with this
        // unique comment.
        assertEquals(7, count("SELECT storeid FROM store_reviews WHERE comment = ?", comment));
    }

    // ------------------------------------------------------------------ helpers

    private static PageListofStores search(int field, String value) {
        return search(field, value, PageListofStores.class);
    }

    /** Home: types the value into the field (none when field is 0) and presses Search. */
    private static <T extends android.app.Activity> T search(int field, String value, Class<T> next) {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Field 0 means nothing is typed, giving the empty home search.
        if (field != 0) ((EditText) home.findViewById(field)).setText(value);
        Jobs.press(home, R.string.main_search_button);
        return Jobs.next(next);
    }

    private static BrowsePage browse() {
        // Each call starts a fresh home screen and presses Browse, so earlier choices never carry
        // over.
        Jobs.press(Robolectric.setupActivity(MainActivity.class), R.string.main_browse_button);
        BrowsePage browse = Jobs.next(BrowsePage.class);
        Spinner cat = (Spinner) browse.findViewById(R.id.categoryspinner);
        // Waits for the category spinner's adapter, so callers can read or select categories at
        // once.
        Jobs.waitFor(() -> cat.getAdapter() != null);
        return browse;
    }

    private static PageListofStores storeList(String key, String value) {
        // Opens the store list directly, with one extra naming what to list, skipping the home
        // search.
        return Jobs.open(PageListofStores.class,
                new Intent(RuntimeEnvironment.getApplication(), PageListofStores.class).putExtra(key, value));
    }

    private static StoreReviewsPage reviewsFromRatingBar() {
        PageListofStores list = storeList("city", "San Jose");
        View bar = row(stores(list), 0).findViewById(R.id.rating);
        // The up event follows the down by 50 ms at the same point near the bar's corner, which
        // the bar takes as a tap.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        StoreReviewsPage reviews = Jobs.next(StoreReviewsPage.class);
        // The tap must open exactly one reviews screen.
        Jobs.nothingElseStarts();
        // Waits for the reviews adapter before returning, so callers can count rows at once.
        listOf(reviews, R.id.getbookreviewslistview);
        return reviews;
    }

    private static void writeReview(StoreReviewsPage reviews, String comment) {
        ((EditText) reviews.findViewById(R.id.storereviewsubdata)).setText("Visit");
        ((EditText) reviews.findViewById(R.id.storereviewdata)).setText(comment);
        Jobs.press(reviews, R.string.storereview_submit);
        // Submitting returns to the home screen, which confirms the review was sent.
        Jobs.next(MainActivity.class);
    }

    private static ListView stores(PageListofStores list) {
        return listOf(list, R.id.listofstores);
    }

    /** The list, once its adapter is set. */
    private static ListView listOf(android.app.Activity screen, int id) {
        ListView list = (ListView) screen.findViewById(id);
        Jobs.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static List<String> storeNames(PageListofStores list) {
        ListView view = stores(list);
        List<String> names = new ArrayList<String>();
        // Each name is read from the storeName view of the row as the adapter draws it.
        for (int i = 0; i < view.getAdapter().getCount(); i++) names.add(text(row(view, i), R.id.storeName));
        return names;
    }

    private static void assertDistancesGrow(ListView list) {
        // Starts at -1 so the first distance, never negative, always passes.
        double last = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            double distance = Double.parseDouble(text(row(list, i), R.id.distance));
            assertTrue(distance >= last);
            last = distance;
        }
    }

    /** The row as the list shows it. */
    private static View row(ListView list, int position) {
        // A fresh row view each call, with no recycled view, so tests read exactly what the
        // adapter produces.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> items(android.widget.AdapterView<?> list) {
        List<String> items = new ArrayList<String>();
        // Works for lists and spinners alike, using each adapter item's own string form.
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i).toString());
        return items;
    }

    /** Taps the first row whose text starts with the prefix. */
    private static void tap(ListView list, String prefix) {
        List<String> items = items(list);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).startsWith(prefix)) {
                // Passes the adapter's own item id, so listeners that read the id get the real
                // one.
                list.performItemClick(row(list, i), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Fails with the full list, so a missing row shows what was there.
        throw new AssertionError("no row " + prefix + " in " + items);
    }

    /**
     * Picks the item as a user does. The framework's own selection runs (Robolectric's shadow
     * would also call the listener at once, so it would run twice).
     */
    private static void select(Spinner spinner, String item) {
        // The property is cleared in the finally block, so other tests keep Robolectric's default
        // spinner behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            // An item not in the spinner gives index -1.
            spinner.setSelection(items(spinner).indexOf(item));
            // Waits until the framework's selection has taken effect and the item is selected.
            Jobs.waitFor(() -> item.equals(spinner.getSelectedItem()));
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

}
