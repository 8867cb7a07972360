/*
 * Downloads a JSON list of popular media over HTTP GET and turns it into InstagramPhoto objects
 * sorted by likes, most first. fetchPopular opens the connection, readStream reads the whole body
 * into one string, and parsePhotos fills the public photos list from it. Callers should read
 * photos only after fetchPopular returns, since it blocks the calling thread for the whole
 * request. On failure it only prints the stack trace, so photos may keep its previous value or
 * stay null.
 */
package com.dornenor.android.flyingphotoslite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InstagramPopularFetcher 
{
	
	private String spareTextOne = "";
	private String spareTextTwo = "";
	
	/**
	 * Replaced by a new list each time parsing reaches the data array; null until then.
	 */
	public ArrayList photos;
	
	/**
	 * Lines are joined without separators, because readLine drops line endings, and a null stream
	 * gives an empty string. The stream is closed in finally even when reading fails.
	 */
	private static String readStream(InputStream is) throws IOException 
	{
	    String line = "";
	    StringBuilder total = new StringBuilder();

	    // Wrap a BufferedReader around the InputStream
	    if (is != null)
	    {
	    try
	    {
	        BufferedReader rd = new BufferedReader(new InputStreamReader(is));

	        // Read response until the end
	        while ((line = rd.readLine()) != null) { 
	            total.append(line); 
	        }
	        
	        rd.close();
	    }
	    finally
	    {
	    	is.close();
	    }
	    }

	    // Return full string
	    return total.toString();
	}
	
	
	/**
	 * Only entries whose type is image and that carry images.standard_resolution become photos;
	 * all others are skipped.
	 */
	private void parsePhotos(String json)
	{
		try 
		{
			JSONObject jObject = new JSONObject(json);
			
			
			JSONArray array = jObject.getJSONArray("data");
			
			int count = array.length();
			
			photos = new ArrayList();
			
			for (int index = 0 ; index < count ; index++)
			{

				JSONObject object = array.getJSONObject(index);
				
				if (object.has("type"))
				{
					String type = "";
					try 
					{
						type = object.getString("type");
					} 
					catch (JSONException e1) 
					{
						e1.printStackTrace();
					}
				
					if (type.equalsIgnoreCase("image"))	
					{
						JSONObject imagesObject = null;
						
						if (object.has("images"))
						{
							try 
							{
								imagesObject = object.getJSONObject("images");
							} 
							catch (JSONException e1) 
							{
								e1.printStackTrace();
							}
							
							if (imagesObject != null)
							{
								// "standard_resolution" is the one we need.
								if (imagesObject.has("standard_resolution"))
								{
									
									InstagramPhoto photo = new InstagramPhoto();

									try 
									{
										JSONObject imageObject = imagesObject.getJSONObject("standard_resolution");
										
										if (imageObject.has("url"))
										{
											photo.url = imageObject.getString("url");										}
										
										if (imageObject.has("width"))
										{
											photo.width = imageObject.getInt("width");										}
										
										if (imageObject.has("height"))
										{
											photo.height = imageObject.getInt("height");										}
										

										if (object.has("likes"))
										{
											JSONObject likesObject = object.getJSONObject("likes");
											
											if (likesObject.has("count"))
											{
												photo.likes = likesObject.getInt("count");										}
										}
										
									} 
									catch (JSONException e) 
									{
										// A JSONException here leaves the photo partly filled, for
										// example with url set but width 0, yet it is still added
										// below.
										e.printStackTrace();
									}
										
									photos.add(photo);

								}								
								
							}
							
							
						}						
						
					}
					
					
				}
				
			}
			
			// Sorts by likes, highest first, using LikesComparator.
			Collections.sort(photos, new LikesComparator());
			
			for (Object object : photos) 
			{
				InstagramPhoto photo =(InstagramPhoto)object;
		        System.out.println("likes: " + photo.likes +", width: " + photo.width + ", height: " + photo.height + ", url: " + photo.url);

		    }
			

			
		} 
		catch (JSONException e) 
		{
			// Reached when the body is not a JSON object with a data array, or when an entry is
			// not an object. photos is then left as it was, or partly filled and unsorted.
			e.printStackTrace();
		}

	}
	
	public final void fetchPopular()
	{

		HttpURLConnection urlc;
		try 
		{
			// The endpoint comes from the instagram.url system property, falling back to the
			// built-in URL when that is unset.
			urlc = (HttpURLConnection) (new URL(
					System.getProperty("instagram.url", "https://api.instagram.com/v1/media/popular?client_id=YOUR_CLIENT_ID"))
					.openConnection());
			
			 
			urlc.setRequestMethod("GET");
			
			urlc.setDoInput(true);
			
		    urlc.connect();
		    InputStream inputStream = urlc.getInputStream();
			  
			String s = readStream(inputStream);
			 
			 System.out.println(s);
			 
			 parsePhotos(s);
			
		} 
		catch (Exception e) 
		{
			// Any connection or read failure is printed and swallowed, so parsePhotos does not run
			// and photos is unchanged.
			e.printStackTrace();
		}
		
	}
}
