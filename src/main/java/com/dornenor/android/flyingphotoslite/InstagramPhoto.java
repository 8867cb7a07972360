/*
 * Holds one parsed photo's URL, pixel size and like count (default 0).
 */
package com.dornenor.android.flyingphotoslite;

public final class InstagramPhoto 
{
	String url;
	int width;
	int height;
	Integer likes = 0;
	
}
