/*
 * Saves the folder selection of a ChooseFolders screen each time any list item is clicked,
 * whatever its position.
 */
package com.dornenor.android.flyingphotoslite;

import android.view.View;
import android.widget.AdapterView;

final class FolderClickListener implements android.widget.AdapterView.OnItemClickListener {
	final ChooseFolders folders;

	FolderClickListener(ChooseFolders folders) {
		this.folders = folders;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		folders.saveCheckedFolders();
	}
}
