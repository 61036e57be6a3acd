/*
 * Holds one row of a customer's account ledger as seven strings: ledger number, date, tid,
 * description, title, type and total amount. Each value has its own getter and setter that store
 * or return it exactly as given, with no checks or conversion. Because dates and amounts are text,
 * any parsing or arithmetic is left to callers.
 */
package com.example.vamsi.bookcenter.bean;

public class CustomerAccountList {

	public CustomerAccountList() {
	}
	
	public CustomerAccountList(String title, String book,String type, float rating)
	{
		
	}

	/**
	 * Only ledgerNo and the account date use camel-case accessor names; the rest use lowercase
	 * names such as gettitleinaccount, which callers must spell exactly.
	 */
	private String ledgerNo;
	private String accountdate;
	private String tidinaccount;
	private String descinaccount;
	private String titleinaccount;
	private String typeinaccount;
	/**
	 * Kept as a String, so no sum is computed here and callers parse it before doing any maths.
	 */
	private String totalamtinaccount;

	public String getLedgerNo() {
		return ledgerNo;
	}

	public void setLedgerNo(String ledgerNo) {
		this.ledgerNo = ledgerNo;
	}
	
	//ACCOUNT DATE
	public String getAccountDate() {
		return accountdate;
		}
		public void setAccountDate(String accountdate) {
			this.accountdate = accountdate;
			}
		public String gettidinaccount() {
			return tidinaccount;
			}
		public void settidinaccount(String tidinaccount) {
				this.tidinaccount = tidinaccount;
			}

		//DESCRIPTION
		public void setdescinaccount(String descinaccount) {
				this.descinaccount = descinaccount;
		
		}
	public String getdescinaccount() {
		return descinaccount;
		
			}
		public void settitleinaccount(String titleinaccount) {
			this.titleinaccount = titleinaccount;
			}
		public String gettitleinaccount() {
			return titleinaccount;
			}
		public void settypeinaccount(String typeinaccount) {
			this.typeinaccount = typeinaccount;
			}
			public String gettypeinaccount() {
			return typeinaccount;
			}
		
		public String gettotalamtinaccount() {
				return totalamtinaccount;
		}
		public void settotalamtinaccount(String totalamtinaccount) {
				this.totalamtinaccount = totalamtinaccount;
		}
		

}
