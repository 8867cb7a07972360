/*
 * Holds one face image's packed pixels for upload as a texture.
 */
package com.dornenor.android.flyingphotoslite;

final class TexturePixels 
{
	public int []pixels;
	
}
