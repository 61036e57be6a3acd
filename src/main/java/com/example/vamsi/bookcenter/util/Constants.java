/*
 * Holds the shared-preferences file name and the key names used with CustomSharedPreferences for
 * login state, customer id, transaction and customer name.
 */
package com.example.vamsi.bookcenter.util;

public class Constants {
	
	/**
	 * Passed to getSharedPreferences as the name of the preferences file.
	 */
	public static final String CUSTOM_SHAREDPREFERENCES = "data_sharepref";
	
	public static final String LOGINED = "logined";
	public static final String CUSTOMERID = "custid";
	public static final String TRANSACTION = "transaction";
	

	public static final String CUSTOMERNAME = "customername";
	

}
