package com.example.vamsi.bookcenter;

import android.app.Application;

import com.example.vamsi.bookcenter.bean.BooksList;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @desc ShoppingCart is a singleton class which maintains the shopping cart details across the loggedin user.
 */
public class ShoppingCart extends Application{

    private static ShoppingCart mInstance = null;
    private static HashMap<Integer, BooksList> bookList = null;

    /**
     * @desc returns the instance of the Shoppingcart, creating it first if it is null
     * @return ShoppingCart instance
     */
    public static ShoppingCart getInstance(){
        if(mInstance == null)
        {
            mInstance = new ShoppingCart();
        }
        return mInstance;
    }

    private ShoppingCart(){
        bookList = new HashMap<Integer, BooksList>();
    }

    /**
     * @desc returns a list of the items added to the shopping cart
     * @return hashmap that contains books list
     */

    public HashMap<Integer, BooksList> getShoppingCart(){
        return bookList;
    }

    /**
     * @param b Take a bean object of all the details of the book that has to be added to the shopping cart
     * @desc Adds an item to the shopping cart if the book is available from the same store that are already in the cart
     */
    public void addToShoppingCart(BooksList b)
    {
        int nextKey = bookList.isEmpty() ? 0 : Collections.max(bookList.keySet()) + 1;
        Iterator it = bookList.entrySet().iterator();
        boolean different=false;
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            BooksList bl=(BooksList)pair.getValue();
            if(!bl.getStore().equals(b.getStore()))
            {
                different=true;
            }
        }
        if(!different) {

            bookList.put(nextKey, b);
        }
    }

    /**
     * @desc Deletes the items of type borrow from the shopping cart
     */

    public void deleteBorrow(){
        Iterator it = bookList.entrySet().iterator();
        BooksList b=null;
        Map.Entry pairs = null;
        while (it.hasNext()) {
             pairs = (Map.Entry)it.next();
            b=(BooksList) pairs.getValue();

            if(b.getSaleType().equals("borrow")) {
                    it.remove();}

        }
    }

    public void deleteCart(){
        bookList = new HashMap<Integer, BooksList>();
    }
}
