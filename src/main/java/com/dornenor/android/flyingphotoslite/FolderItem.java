/*
 * Pairs a folder name with its list position. toString returns the name, so list adapters show it.
 */
package com.dornenor.android.flyingphotoslite;

final class FolderItem {

	final ChooseFolders folders;
	public int position;
	public String name;

	public FolderItem(ChooseFolders folders, int position, String name) {
		this.folders = folders;
		this.position = position;
		this.name = name;
	}

	@Override
	public final String toString() {
		return name;
	}
}
