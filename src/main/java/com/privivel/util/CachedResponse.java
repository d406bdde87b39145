package com.privivel.util;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * Simple JSON-caching wrapper 
 */
public class CachedResponse
{
	
	/** Age of this {@link CachedResponse}, in seconds */
	public long age()
	{
		// Clamped at 0 so a createdAt later than now never gives a negative age. Division
		// truncates, so 1999 ms reads as 1.
		return Math.max(0, (System.currentTimeMillis() - createdAt) / 1000);
	}
	
	/** Timestamp for when this instance was created, in milliseconds */
	long createdAt;
	
	/** The original JSON string */
	String response;
	
	/** Whether or not this response is empty */
	public boolean isEmpty()
	{
		return response == null || response.length() <= 0;
	}
	
	/** The parsed {@link JSONObject} instance */
	public JSONObject response()
	{
		JSONObject result = null;
		try
		{
			// The string is parsed again on every call. Unparseable text yields null rather than
			// an exception.
			result = new JSONObject(response);
		}
		catch (JSONException e)
		{ /* Unable to parse the response as JSON */
		}
		return result;
	}
	
	public CachedResponse(String response, long createdAt) 
	{
		this.response = response;
		this.createdAt = createdAt;
	}
	
	@Override
	public String toString()
	{
		return String.format("CachedResponse age:%d, response:%s", age(), String.valueOf(response));
	}
}
