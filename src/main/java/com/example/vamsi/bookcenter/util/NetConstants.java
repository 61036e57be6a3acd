package com.example.vamsi.bookcenter.util;

public class NetConstants {

	// host:port of the app's server; the system property bookcenter.server points it elsewhere
	public static final String SERVER_ADDR = System.getProperty("bookcenter.server", "203.0.113.50:80");
	public static final String SERVER_HTTP_ADDR = "https://"+SERVER_ADDR+"/searchbook";
	public static final String SERVER_HTTP_SEARCHBOOK_LOGIN = SERVER_HTTP_ADDR+"/login.php?";
	public static final String SERVER_HTTP_SEARCHBOOK_SIGNUP = SERVER_HTTP_ADDR+"/signup.php";

}
