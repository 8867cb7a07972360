/*
 * Edge length in pixels of every square face texture that is uploaded.
 */
package com.dornenor.android.flyingphotoslite;

final class TextureConstants 
{
	public static int textureSize = 128;
}
