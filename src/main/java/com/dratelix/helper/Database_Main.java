/*
 * Wraps one SQLite database with two tables: lead rows keyed by a server id, and year/make/model
 * vehicle rows loaded from the data.sql asset. A caller opens it with openReadDB or openWriteDB,
 * works through SQL_DATABASE, then must call close. A static flag lets only one instance hold the
 * database at a time, and an open while it is held returns null instead of waiting. Vehicle
 * lookups return comma-joined strings ending in "Cancel", lead reads return LeadItem lists, and
 * lead writes either upsert by serverID or bulk insert parsed JSON. The nested DB_HELPER creates
 * and rebuilds the schema.
 */
package com.dratelix.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Database_Main {
	
	/**
	 * Passed to DB_HELPER; raising DATABASE_VERSION makes onUpgrade drop and rebuild both tables.
	 */
	public static final String DATABASE_NAME = "MAIN_SQL_DATABASE";
	public static final int DATABASE_VERSION = 1;
	
	// DATABASE STRINGS
	public static final String TABLE_MAIN = "TABLE_MAIN";
	
	
	/**
	 * Column names of TABLE_MAIN in the order onCreate declares them; getDataFromTable reads by
	 * position, so ID is column 0, serverID 1 and status 3.
	 */
	public static final String ID = "ID";
    public static final String serverID = "serverID";
    public static final String referral_account = "referral_account";    
    public static final String status = "status";
    public static final String year = "year";
    public static final String make = "make"; 
    public static final String model = "model";
    public static final String picture = "picture";
    public static final String ip = "ip";
    public static final String date = "date";
    public static final String issue = "issue";
    public static final String title = "title";
    public static final String phone1 = "phone1";
    public static final String phone2 = "phone2";
    public static final String location = "location";
    public static final String customernotes = "customernotes";
    public static final String towernotes = "towernotes";
    public static final String points = "points";
    public static final String extra = "extra";
    public static final String other = "other";
  
    // VEHICLE STRINGS 
    public static final String VehicleModelYear = "VehicleModelYear";
    /**
     * v_id names the vehicle table's key "id", a different column from the lead table's ID; the
     * other three have the same text as year, make and model.
     */
    public static final String v_id = "id";
    public static final String v_year = "year";
    public static final String v_make = "make";
    public static final String v_model = "model";
    
	// Debugger string
	private static final String TAG = "SQL TAG";
	
	// local variables
	private final Context DB_CONTEXT;
	/**
	 * Replaced by a new helper on each successful open and closed by close; it stays null until
	 * the first successful open.
	 */
	private DB_HELPER DB;
	/**
	 * Handle every query and write method uses; only a successful open sets it, so callers must
	 * open before calling any of them.
	 */
	public SQLiteDatabase SQL_DATABASE;
	/**
	 * Static, so it is shared by every Database_Main in the process, with true meaning free. The
	 * first open flips it to false and later opens get null until close sets it back; CheckNewData
	 * in Service_Notification polls for that.
	 */
	private static boolean DBOPEN = true;
	
	
	public Database_Main(Context c) // constructor
	{
		DB_CONTEXT = c;
	}
	
	
	// open a READ_ONLY databse
	public Database_Main openReadDB(String tag) throws SQLException
	{
	    // When another holder has the database nothing is opened and null comes back, so the
	    // caller must test the result.
	    if (CheckifDataBaseIsOpened(tag) != true)
	    {
	    	return null;
	    }
	    else
	    {
		    DB = new DB_HELPER(DB_CONTEXT);
		    SQL_DATABASE = DB.getReadableDatabase();		    
		    return this;
	    }
	}
	
	// check to see if database is opened
	private boolean CheckifDataBaseIsOpened(String tag)
	{
		// Test-and-set of the shared flag; a true result leaves it false, so each successful check
		// must be matched by one close.
		if(DBOPEN == true)
		{
			// We can open the Database
			DBOPEN = false;
			Log.d(TAG, "----------------> DATABASE OPENED <---------------- "+tag);
			return true;
		}
		else
		{
			// The Database is open and in use
			return false;
		}
	}
	
	// create and open database
	public Database_Main openWriteDB(String tag) throws SQLException
	{
	    if (CheckifDataBaseIsOpened(tag) != true)
	    {
	    	return null;
	    }
	    else
	    {
		    DB = new DB_HELPER(DB_CONTEXT);
		    SQL_DATABASE = DB.getWritableDatabase();		    
		    return this;
	    }
	}
	
	/**
	 * Must run once per successful open; it closes this instance's helper and frees the shared
	 * flag for any other instance.
	 */
	public void close(String tag) 
	{
	    DB.close();
	    Log.d(TAG, "----------------> DATABASE CLOSED <---------------- "+tag);
	    DBOPEN = true;
	}
	
	
	public void AddVehiclesToTable()
	{
		String data;
		// Only the column list is fixed here; each line of data.sql is appended after VALUES, so a
		// line must supply the value list that completes the statement.
		String sqlstatement = "INSERT INTO "+VehicleModelYear+" ("+v_year+", "+v_make+", "+v_model+") VALUES ";	
			
		try
		{	
			InputStream is = DB_CONTEXT.getAssets().open("data.sql"); 
            BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            // Running every line inside one transaction makes the bulk load commit once rather
            // than once per row.
            SQL_DATABASE.beginTransaction();
            while ((data = in.readLine()) != null) 
            {
	              // each line holds the values of one INSERT
            	  SQL_DATABASE.execSQL( sqlstatement + data );          
            }
            SQL_DATABASE.setTransactionSuccessful();
            SQL_DATABASE.endTransaction();
            in.close();
		}
		catch(FileNotFoundException e)
		{
		 Log.d(TAG, "file not found");
		}
		catch(IOException e)
		{
		 Log.d(TAG, "i/o error");
		}
	}
	
	// get all years and return them
	public String getVehicleYears()
	{
		String data = "";
		SQL_DATABASE.beginTransaction();
		
		// GROUP BY makes each year appear once; e.g. rows 2014, 2013, 2014 give
		// "2014,2013,Cancel", and an empty table gives just "Cancel".
		String sqlstament = "SELECT year FROM "+VehicleModelYear+" GROUP BY year ORDER BY year DESC";
		Cursor cursor = SQL_DATABASE.rawQuery(sqlstament, null);
		
	    if (cursor != null){
			cursor.moveToFirst();
		
			while (cursor.isAfterLast() == false) 
			{
	            Log.d(TAG, "adding item");
	            data+=cursor.getString(0)+",";	            		
	            cursor.moveToNext();
	        }
			cursor.close();
		}
	    SQL_DATABASE.setTransactionSuccessful();
	    SQL_DATABASE.endTransaction();

		// The trailing "Cancel" entry is always appended, so a caller that splits on commas gets
		// it as the last choice.
		return data+"Cancel";
	}	
	
	// get all makes for the year
	public String getVehicleMakes(String year)
	{
		String data = "";
		SQL_DATABASE.beginTransaction();
		
		// The year is bound through ?, so it is passed as a parameter rather than pasted into the
		// SQL text; each make comes back once, in alphabetical order.
		String sqlstament = "SELECT make FROM "+VehicleModelYear+" WHERE year = ? GROUP BY make ORDER BY make";
		Cursor cursor = SQL_DATABASE.rawQuery(sqlstament, new String[] {year});
	
		
	    if (cursor != null){
			cursor.moveToFirst();
		
			while (cursor.isAfterLast() == false) 
			{
	            Log.d(TAG, "adding item");
	            data+=cursor.getString(0)+",";	            		
	            cursor.moveToNext();
	        }
			cursor.close();
		}
	    SQL_DATABASE.setTransactionSuccessful();
	    SQL_DATABASE.endTransaction();
		return data+"Cancel";
	}	
	
	// get all models for the make
	public String getVehicleModels(String year, String make)
	{
		String data = "";
		SQL_DATABASE.beginTransaction();
		
		// Both filters are bound; when no row matches the pair the result is just "Cancel".
		String sqlstament = "SELECT model FROM "+VehicleModelYear+" WHERE year = ? AND make = ? GROUP BY model ORDER BY model";
		Cursor cursor = SQL_DATABASE.rawQuery(sqlstament, new String[] {year,make});
	
		
	    if (cursor != null){
			cursor.moveToFirst();
		
			while (cursor.isAfterLast() == false) 
			{
	            Log.d(TAG, "adding item");
	            data+=cursor.getString(0)+",";	            		
	            cursor.moveToNext();
	        }
			cursor.close();
		}
	    SQL_DATABASE.setTransactionSuccessful();
	    SQL_DATABASE.endTransaction();
		return data+"Cancel";
	}	
	
	/**
	 * Start time shared by the three write methods; it only feeds their timing logs.
	 */
	private long pasttime = 0;
	
	// get the data from the table
	public ArrayList<LeadItem> getDataFromTable(boolean deaditems)
	{
		ArrayList<LeadItem> items = new ArrayList<LeadItem>();
		SQL_DATABASE.beginTransaction();
		
		// SELECT * returns columns in onCreate order, which the positional reads below depend on;
		// reordering the schema changes what LeadItem receives.
		String sqlstament = "SELECT * FROM "+TABLE_MAIN+"";
		Cursor cursor = SQL_DATABASE.rawQuery(sqlstament, null);
		
	    if (cursor != null)
		{
		    cursor.moveToFirst();
			while (cursor.isAfterLast() == false) 
			{
	            Log.d(TAG, "adding item");
	            // Column 3 is status. deaditems true keeps only the rows whose status is exactly
	            // "Dead", false all the others.
	            if(cursor.getString(3).contentEquals("Dead") == deaditems)
	            {
		            // Columns 1 to 19 go to the constructor in schema order; column 0, the local
		            // ID, is left out.
		            items.add(new LeadItem(cursor.getString(1), cursor.getString(2), cursor.getString(3),cursor.getString(4),cursor.getString(5),
		          			 cursor.getString(6),cursor.getString(7),cursor.getString(8),cursor.getString(9),cursor.getString(10),
		          			 cursor.getString(11),cursor.getString(12),cursor.getString(13),cursor.getString(14),cursor.getString(15),
		          			 cursor.getString(16),cursor.getString(17),cursor.getString(18),cursor.getString(19)));	
	            	
	            }
	            cursor.moveToNext();
	        }  
			cursor.close();
		}		
	    
        SQL_DATABASE.setTransactionSuccessful();
        SQL_DATABASE.endTransaction();
        // The query has no ORDER BY, so this reverses whatever order the cursor returned; e.g.
        // rows A, B, C come back as C, B, A.
        Collections.reverse(items);
	    return items;
	}

	// update the items
	public void UpdateMainTable(LeadItem item) 
	{
        // Upserts one lead by serverID inside a transaction: every row with that serverID is
        // updated, and a new row is inserted only when none matched.
        ContentValues CV = new ContentValues();
        SQL_DATABASE.beginTransaction();
        
        pasttime = System.currentTimeMillis();		
        Log.d(TAG, "time elapsed building array  = "+String.valueOf(System.currentTimeMillis()-pasttime));

        CV.put(serverID, item.getserverID());
        CV.put(referral_account, item.getReferral_account());
        CV.put(status, item.getStatus());
        CV.put(year, item.getYear());
        CV.put(make, item.getMake());  
        CV.put(model, item.getModel());
        CV.put(picture, item.getPicture());
        CV.put(ip, item.getIp());    
        CV.put(date, item.getDate());
        CV.put(issue, item.getIssue());
        CV.put(title, item.getTitle());
        CV.put(phone1, item.getPhone1());
        CV.put(phone2, item.getPhone2());
        CV.put(location, item.getLocation());  
        CV.put(customernotes, item.getCustomernotes());
        CV.put(towernotes, item.getTowernotes());
        CV.put(points, item.getPoints());
        CV.put(extra, item.getExtra());    
        CV.put(other, item.getOther()); 
        
        // update returns the number of changed rows, so 0 means the serverID is new and the same
        // values are inserted instead.
        if(SQL_DATABASE.update(TABLE_MAIN, CV, serverID+" = ?", new String[]{item.getserverID()}) == 0)
        {
            SQL_DATABASE.insert(TABLE_MAIN, null, CV);
        }
        
        Log.d(TAG, "time elapsed inserting to database  = "+String.valueOf(System.currentTimeMillis()-pasttime));
        
        SQL_DATABASE.setTransactionSuccessful();
        SQL_DATABASE.endTransaction();
        // getMainCount runs after the transaction has ended and only feeds the log.
        Log.d(TAG, "count  = "+getMainCount());
	}   
	
	// update the items
	public void UpdateMainTable(ArrayList<LeadItem> items) 
	{
        // Same upsert as the single-item overload, but all items share one transaction and one
        // ContentValues; an empty list commits an empty transaction and changes nothing.
        ContentValues CV = new ContentValues();
        SQL_DATABASE.beginTransaction();
        
        pasttime = System.currentTimeMillis();		
        Log.d(TAG, "time elapsed building array  = "+String.valueOf(System.currentTimeMillis()-pasttime));

        for (int i=0;i<items.size();i++)
        {
            // Reusing CV works because all 19 keys are put again for each item, overwriting the
            // previous item's values.
            CV.put(serverID, items.get(i).getserverID());
            CV.put(referral_account, items.get(i).getReferral_account());
            CV.put(status, items.get(i).getStatus());
            CV.put(year, items.get(i).getYear());
            CV.put(make, items.get(i).getMake());  
            CV.put(model, items.get(i).getModel());
            CV.put(picture, items.get(i).getPicture());
            CV.put(ip, items.get(i).getIp());    
            CV.put(date, items.get(i).getDate());
            CV.put(issue, items.get(i).getIssue());
            CV.put(title, items.get(i).getTitle());
            CV.put(phone1, items.get(i).getPhone1());
            CV.put(phone2, items.get(i).getPhone2());
            CV.put(location, items.get(i).getLocation());  
            CV.put(customernotes, items.get(i).getCustomernotes());
            CV.put(towernotes, items.get(i).getTowernotes());
            CV.put(points, items.get(i).getPoints());
            CV.put(extra, items.get(i).getExtra());    
            CV.put(other, items.get(i).getOther()); 
            
            if(SQL_DATABASE.update(TABLE_MAIN, CV, serverID+" = ?", new String[]{items.get(i).getserverID()}) == 0)
            {
                SQL_DATABASE.insert(TABLE_MAIN, null, CV);
            }
        }
        
        Log.d(TAG, "time elapsed inserting to database  = "+String.valueOf(System.currentTimeMillis()-pasttime));
        
        SQL_DATABASE.setTransactionSuccessful();
        SQL_DATABASE.endTransaction();
        Log.d(TAG, "count  = "+getMainCount());
	}    
	
	// insert the items from the json data, skipping the first entry
	public void addingJsonToTable(String data) throws JSONException
	{
		// When data is not a JSON array this throws before any transaction begins.
		JSONArray jsonarray = new JSONArray(data);
		JSONObject jsonobj = new JSONObject();

        ContentValues CV = new ContentValues();
        SQL_DATABASE.beginTransaction();
        
        pasttime = System.currentTimeMillis();		
        Log.d(TAG, "time elapsed building array  = "+String.valueOf(System.currentTimeMillis()-pasttime));

        // Index 0 is always skipped; with three elements, only indices 1 and 2 are inserted.
        for(int i=0;i<jsonarray.length();i++)
        {
        	jsonobj = jsonarray.optJSONObject(i);

        	// Elements are plain inserts with no upsert, so callers empty the table first to avoid
        	// duplicates. An element that is not an object comes back null and is skipped.
        	if(jsonobj!=null && i>0)
        	{
                // The JSON key "id" fills serverID. A missing key gives null, which the NOT NULL
                // columns reject, and insert reports that by returning -1 rather than throwing.
                CV.put(serverID, jsonobj.optString("id",null));
                CV.put(referral_account, jsonobj.optString("referral_account",null));
                CV.put(status, jsonobj.optString("status",null));
                CV.put(year, jsonobj.optString("year",null));
                CV.put(make, jsonobj.optString("make",null));  
                CV.put(model, jsonobj.optString("model",null));
                CV.put(picture, jsonobj.optString("picture",null));
                CV.put(ip, jsonobj.optString("ip",null));    
                CV.put(date, jsonobj.optString("date",null));
                CV.put(issue, jsonobj.optString("issue",null));
                CV.put(title, jsonobj.optString("title",null));
                CV.put(phone1, jsonobj.optString("phone1",null));
                CV.put(phone2, jsonobj.optString("phone2",null));
                CV.put(location, jsonobj.optString("location",null));  
                CV.put(customernotes, jsonobj.optString("customernotes",null));
                CV.put(towernotes, jsonobj.optString("towernotes",null));
                CV.put(points, jsonobj.optString("points",null));
                CV.put(extra, jsonobj.optString("extra",null));    
                CV.put(other, jsonobj.optString("other",null)); 
                SQL_DATABASE.insert(TABLE_MAIN, null, CV);
        	}
        }
        
        Log.d(TAG, "time elapsed inserting to database  = "+String.valueOf(System.currentTimeMillis()-pasttime));
        
        SQL_DATABASE.setTransactionSuccessful();
        SQL_DATABASE.endTransaction();
        Log.d(TAG, "count  = "+getMainCount());
	}		
	
    // get the count of all the items
	public int getMainCount() 
	{
	    String countQuery = "SELECT * FROM " + TABLE_MAIN;
	    Cursor cursor = SQL_DATABASE.rawQuery(countQuery, null);
	    // The count is the cursor's row count, so every row is queried; an empty table gives 0.
	    int count = cursor.getCount();
	    cursor.close();
	    return count;
	}	
	
    // get the count of all the vehicles
	public int getVehicleCount() 
	{
	    // Same row-count approach on the vehicle table; 0 means it is empty.
	    String countQuery = "SELECT * FROM " + VehicleModelYear;
	    Cursor cursor = SQL_DATABASE.rawQuery(countQuery, null);
	    int count = cursor.getCount();
	    cursor.close();
	    return count;
	}
	
	public void removeMainTable() 
	{
		// A null where clause deletes every lead row; it joins any transaction the caller has
		// open, as CheckNewData does.
		SQL_DATABASE.delete(TABLE_MAIN, null, null);
	}
	
	// Database helper
	public static class DB_HELPER extends SQLiteOpenHelper
	{
		SQLiteDatabase mydb;
		
        /**
         * Each open builds a new helper with the same name and version, so SQLiteOpenHelper runs
         * onCreate or onUpgrade on the first get-database call that needs it.
         */
        public DB_HELPER(Context context)
        {
        	super(context, DATABASE_NAME, null, DATABASE_VERSION);  
        }
        
		@Override  
		public void onCreate(SQLiteDatabase db) 
		{
			// Every lead column is TEXT NOT NULL, so each insert must supply all 19 values; ID is
			// an INTEGER PRIMARY KEY that SQLite assigns when it is left out.
			db.execSQL
		    (	"CREATE TABLE "+TABLE_MAIN+" (ID INTEGER PRIMARY KEY, serverID TEXT NOT NULL, " +
		    	"referral_account TEXT NOT NULL, status TEXT NOT NULL, year TEXT NOT NULL, " +
		    	"make TEXT NOT NULL, model TEXT NOT NULL, picture TEXT NOT NULL, " +
		    	"ip TEXT NOT NULL, date TEXT NOT NULL, issue TEXT NOT NULL, "
		    	+"title TEXT NOT NULL, phone1 TEXT NOT NULL, phone2 TEXT NOT NULL, "
		    	+"location TEXT NOT NULL, customernotes TEXT NOT NULL, towernotes TEXT NOT NULL, "
		    	+"points TEXT NOT NULL, extra TEXT NOT NULL, other TEXT NOT NULL);"); 
			
			// The vehicle table starts empty; AddVehiclesToTable fills it.
			db.execSQL
			(	 "CREATE TABLE "+VehicleModelYear+" ("+v_id+" INTEGER PRIMARY KEY, "+v_year+" VARCHAR(4), "+v_make+" VARCHAR(50), "
			   + v_model+" VARCHAR(50));");
			mydb = db;			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Every stored lead row is discarded when DATABASE_VERSION rises. The vehicle table is
			// dropped too, as onCreate makes both, and is seeded again from data.sql when empty.
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_MAIN);
			db.execSQL("DROP TABLE IF EXISTS "+VehicleModelYear);
			this.onCreate(db);
		}	
	}

}
