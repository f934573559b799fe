/*
 * Fetches web search results as JSON over HTTP, requesting four pages and collecting the non-null
 * entries into one array. The accessors then answer count and snippet queries from that stored
 * state. doSearch must run before the accessors. Each call resets the counts and the array, and
 * the accessors read whatever the last call left behind, including partial results if a later page
 * throws.
 */
package edu.dorviren.cpsc.googlex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** ********************************************************************************
 * AJAX Search API via REST
 * ******************************************************************************** */
public class SimpleGoogleSearch
{
	private final String HTTP_REFERER   = "http://www.example.com/";

	private JSONObject 	mySearchResponse;
	private JSONArray 	myResult = null;
	private int 		numResults = 0;
	/**
	 * -1 means no estimate has been read yet; getHitCount reports this as 0.
	 */
	private int 		hitCount = -1;
	
	/* *********************************************************************
	 * Constructor
	 * *********************************************************************/
	public SimpleGoogleSearch()
	{
	}

	public boolean doSearch(String queryString)
	{
		hitCount = -1;
		numResults = 0;
		try 
		{
			myResult = new JSONArray();
			queryString = URLEncoder.encode(queryString, "UTF-8");
			
			// Queries Google 4 times to retrieve up to the first 32 results.
			int n = 0;
			for (int i = 0; i < 4; i++) {
				// The start parameter takes the values 0, 8, 16 and 24 across the four passes.
				URL url = new URL("http://ajax.googleapis.com/ajax/services/search/web?start=" + (i*8) + "&rsz=large&v=1.0&q=" + queryString);
				URLConnection connection = url.openConnection();
				connection.addRequestProperty("Referer", HTTP_REFERER);
				StringBuilder builder = new StringBuilder();
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream())))
				{
					String line;
					
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
				}
				mySearchResponse = new JSONObject(builder.toString());
				// A null responseData skips only this page; the later pages are still requested.
				if (mySearchResponse.isNull("responseData")) continue;
				JSONArray results = mySearchResponse.getJSONObject("responseData").getJSONArray("results");
				// If the first entry is null the whole page is skipped, including the hit-count
				// read.
				if (!results.isNull(0)) {
					for (int j = 0; j < results.length(); j++) {
						if (!results.isNull(j)) {
							// n and numResults rise together, so results are packed densely from
							// index 0 across all pages.
							myResult.put(n++, results.get(j));
							numResults++;
						}
					}
					// This section obtains the estimated result count.
					if (hitCount == -1) {// obtain hits only for first result page
						try 
						{
							hitCount = Integer.parseInt(mySearchResponse.getJSONObject("responseData").getJSONObject("cursor").getString("estimatedResultCount").trim());
						} catch (Exception ex) {
							System.out.println("Error: Could not retrieve number of returned search results! Details: " + ex);
						}
					}
				}
			}	
			return true;
		} catch(Exception e) {
			System.out.println("Search failed unexpectedly.  Error was: "+e);
		}
		return false;
	}

	/* *********************************************************************
	 * ACCESSORS
	 * *********************************************************************/
	public int getHitCount()
	{
		if(hitCount == -1) 
			return 0;
		else 
			return hitCount;
	}
	
	public int getNumResults() { return numResults; }
	// Retrieves the snippet of the result at the given index.
	public String getSnippetAt(int index)
	{
		// Returns null only when nothing was stored. An out-of-range index or a missing content
		// field throws JSONException, which is caught, so the method returns "".
		if(numResults == 0) return null;
		try {
			return myResult.getJSONObject(index).getString("content");
		} catch (JSONException ex) {
			System.out.println("Error: Could not parse response from Google! Details: " + ex);
		}
		return "";
	}
	
}
