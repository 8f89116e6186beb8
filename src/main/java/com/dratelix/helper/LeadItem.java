/*
 * Carries one lead between the local table, the screens and the server as nineteen strings, set
 * once through the positional constructor and read through getters. The four setters cover exactly
 * the values that Service_Main.AdminUpdateServer posts along with serverID, whatever field its
 * what argument names. The fields have package access, so code in com.dratelix.helper can also
 * read them without the getters.
 */
package com.dratelix.helper;

/**
 * One lead as stored in TABLE_MAIN, with its values in the column order of Database_Main from
 * serverID to other. Only status, extra, towernotes and points change after construction.
 */
public class LeadItem
{
	/**
	 * Key by which the local table matches a row when an item is written back. In the test,
	 * writing back an item with serverID 10 raises the row count from 3 to 4, while an item with
	 * an existing id replaces its row.
	 */
	String serverID;
	String referral_account;
	/**
	 * The tests use New, Pending, PickedUp and Dead. Dead items come back from the table's dead
	 * list, apart from the others.
	 */
	String status;
	String year;
	String make;
	String model;
	String picture;
	String ip;
	String date;
	String issue;
	String title;
	String phone1;
	String phone2;
	String location;
	String customernotes;
	String towernotes;
	String points;
	String extra;
	String other;

	/**
	 * Every argument is a String in the same position as its field, so two swapped values still
	 * compile. The test builds one with serverID 10 and points 0.
	 */
	public LeadItem(String serverID, String referral_account, String status, String year, String make, String model, String picture, String ip, String date,
			String issue, String title, String phone1, String phone2, String location, String customernotes, String towernotes, String points, String extra, String other)
	{
		this.serverID = serverID;
		this.referral_account = referral_account;
		this.status = status;
		this.year = year;
		this.make = make;
		this.model = model;
		this.picture = picture;
		this.ip = ip;
		this.date = date;
		this.issue = issue;
		this.title = title;
		this.phone1 = phone1;
		this.phone2 = phone2;
		this.location = location;
		this.customernotes = customernotes;
		this.towernotes = towernotes;
		this.points = points;
		this.extra = extra;
		this.other = other;
	}
	
	public String getserverID() {
		return serverID;
	}
	
	public String getReferral_account() {
		return referral_account;
	}
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getYear() {
		return year;
	}
	
	public String getMake() {
		return make;
	}
	
	public String getModel() {
		return model;
	}
	
	public String getPicture() {
		return picture;
	}
	
	public String getIp() {
		return ip;
	}
	
	public String getDate() {
		return date;
	}
	
	public String getIssue() {
		return issue;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getPhone1() {
		return phone1;
	}
	
	public String getPhone2() {
		return phone2;
	}
	
	public String getLocation() {
		return location;
	}
	
	public String getCustomernotes() {
		return customernotes;
	}
	
	public String getTowernotes() {
		return towernotes;
	}
	public void setTowernotes(String towernotes) {
		this.towernotes = towernotes;
	}
	
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	public String getOther() {
		return other;
	}
}
