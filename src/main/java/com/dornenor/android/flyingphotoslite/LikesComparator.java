/*
 * Orders photos by likes, highest first: comparing photo2 to photo1 puts 10 likes before 3.
 */
package com.dornenor.android.flyingphotoslite;

import java.util.Comparator;

final class LikesComparator implements Comparator
{

	@Override
	public int compare(Object lhs, Object rhs) 
	{
		InstagramPhoto photo1 = (InstagramPhoto)lhs;
		InstagramPhoto photo2 = (InstagramPhoto)rhs;
		
		return photo2.likes.compareTo(photo1.likes);
	}
	
}
