package com.dratelix.helper;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's HTTP client for the lead server. Each method posts its values to one endpoint under
 * the server's base URL, as a form or, for an image, as a file upload, and returns the reply body,
 * or null when the server can't be reached.
 */
public class Service_Main
{
	private static final String TAG = "Service_Main";
	/**
	 * The system property that holds the server's base URL. Without it the app's own host is used.
	 */
	public static final String SERVER = "dratelix.server";
	private static final String BOUNDARY = "----DratelixLeadImage";

	/**
	 * Read on each call, so the setting can point at another server while the app runs. Lead
	 * images are served from the images/ folder under it.
	 */
	public static String getServer()
	{
		return System.getProperty(SERVER, "http://leads.example/dratelix/php/");
	}

	public static String AddNewLead(String account, String status, String year, String make, String model, String issue,
			String title, String phone1, String phone2, String location, String customernotes)
	{
		return PostForm("AddNewLead", "referral_account", account, "status", status, "year", year, "make", make,
				"model", model, "issue", issue, "title", title, "phone1", phone1, "phone2", phone2, "location", location,
				"customernotes", customernotes);
	}

	public static String Addleadimage(String leadid, String phone, File image)
	{
		try
		{
			HttpURLConnection connection = Open("Addleadimage", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = connection.getOutputStream();
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"leadid\"\r\n\r\n" + leadid + "\r\n"
					+ "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"phone\"\r\n\r\n" + phone + "\r\n"
					+ "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"" + image.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(image);
			Copy(in, out);
			in.close();
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			return Reply(connection);
		}
		catch (IOException e)
		{
			Log.d(TAG, "Addleadimage failed: " + e);
			return null;
		}
	}

	public static String UserGetDataFromServer(String account, String password)
	{
		return PostForm("UserGetDataFromServer", "account", account, "password", password);
	}

	public static String UserCreateAccount(String account, String password, String email, String firstname,
			String lastname, String company, String address, String phone, String city, String state)
	{
		return PostForm("UserCreateAccount", "account", account, "password", password, "email", email, "firstname",
				firstname, "lastname", lastname, "company", company, "address", address, "phone", phone, "city", city,
				"state", state);
	}

	/**
	 * what names the field of the lead that changed: status, points, towernotes or extra.
	 */
	public static String AdminUpdateServer(String account, String password, LeadItem item, String what)
	{
		return PostForm("AdminUpdateServer", "account", account, "password", password, "id", item.getserverID(),
				"what", what, "status", item.getStatus(), "points", item.getPoints(), "towernotes", item.getTowernotes(),
				"extra", item.getExtra());
	}

	/**
	 * Posts name and value pairs as a form. A null value is left out.
	 */
	private static String PostForm(String endpoint, String... pairs)
	{
		try
		{
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < pairs.length; i += 2)
			{
				if (pairs[i + 1] != null)
				{
					form.append(form.length() > 0 ? "&" : "").append(pairs[i]).append("=")
							.append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
				}
			}
			HttpURLConnection connection = Open(endpoint, "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return Reply(connection);
		}
		catch (IOException e)
		{
			Log.d(TAG, endpoint + " failed: " + e);
			return null;
		}
	}

	private static HttpURLConnection Open(String endpoint, String contenttype) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(getServer() + endpoint).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", contenttype);
		return connection;
	}

	private static String Reply(HttpURLConnection connection) throws IOException
	{
		try
		{
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			Copy(in, body);
			in.close();
			return body.toString("UTF-8");
		}
		finally
		{
			connection.disconnect();
		}
	}

	private static void Copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
	}
}
