/*
 * Builds a multiple-choice list of every folder under external storage that directly holds an
 * image, walking the tree depth first in name order, and checks the folders already stored in the
 * wallpaper settings. saveCheckedFolders joins the checked folders with the path separator and
 * writes the same string to both settings files, so the wallpaper and the full-screen view share
 * one folder choice. List row i and items index i must stay the same folder, so items must not
 * change once the adapter is set.
 */
package com.dornenor.android.flyingphotoslite;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the folders of the external storage that hold images; the checked ones are saved as
 * pref_folders in the wallpaper's settings and in the full-screen view's.
 */
public class ChooseFolders extends ListActivity {

	/**
	 * Folder items in the order addFolders found them; onCreate and saveCheckedFolders both use an
	 * index here as the list row.
	 */
	private final ArrayList items = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFolders(Environment.getExternalStorageDirectory());
		setListAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, items));
		ListView list = getListView();
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Adding a separator at both ends lets each item match only as a whole entry: with ":" as
		// the separator, "/a:/a/b" becomes ":/a:/a/b:", which contains ":/a:" but not ":/a/c:".
		// Only the wallpaper file is read here, though saving writes both files.
		String saved = File.pathSeparator + getSharedPreferences("sampleappscubewallpapersettings", 0)
				.getString("pref_folders", "") + File.pathSeparator;
		for (int i = 0; i < items.size(); i++) {
			list.setItemChecked(i, saved.contains(File.pathSeparator + items.get(i) + File.pathSeparator));
		}
		list.setOnItemClickListener(new FolderClickListener(this));
	}

	/** Adds dir when it holds an image, then its sub-folders; a .nomedia file hides a folder. */
	private void addFolders(File dir) {
		// A null list means dir is unreadable or not a folder, so that branch ends; a .nomedia
		// file skips the folder and every folder below it.
		String[] names = dir.list();
		if (names == null || Arrays.asList(names).contains(".nomedia")) {
			return;
		}
		// Sorting puts both the image check and the sub-folder walk, and so the list rows, in name
		// order.
		Arrays.sort(names);
		for (String name : names) {
			// The break adds a folder once, at its first image, however many images it holds.
			if (PhotoFeed.isImage(name)) {
				items.add(new FolderItem(this, items.size(), dir.getAbsolutePath()));
				break;
			}
		}
		for (String name : names) {
			File child = new File(dir, name);
			if (child.isDirectory()) {
				addFolders(child);
			}
		}
	}

	void saveCheckedFolders() {
		ArrayList checked = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			if (getListView().isItemChecked(i)) {
				checked.add(((FolderItem) items.get(i)).name);
			}
		}
		// With nothing checked this stores an empty string in both files.
		String folders = TextUtils.join(File.pathSeparator, checked);
		for (String settings : new String[] { "sampleappscubewallpapersettings",
				"sampleappsflyingphotoswallpapersettingsfullscreen" }) {
			getSharedPreferences(settings, 0).edit().putString("pref_folders", folders).commit();
		}
	}
}
