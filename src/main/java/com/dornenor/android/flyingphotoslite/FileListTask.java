/*
 * Rebuilds the list of cached photo files from the feed's cache directory, skipping ".nomedia". It
 * then refills the shared load queue with that list.
 */
package com.dornenor.android.flyingphotoslite;

import java.io.File;

final class FileListTask implements Runnable {
	final PhotoFeed feed;

	FileListTask(PhotoFeed feed) {
		this.feed = feed;
	}

	@Override
	public final void run() {
		try {
			PhotoFeed.cachedFiles.clear();
			String path = feed.getCachePath();
			File dir = new File(path);
			// list() gives null when the directory is missing or can't be read, and the list then
			// stays empty.
			String[] files = dir.list();
			if (files != null) {
				for (String file : files) {
					if (!file.equals(".nomedia")) {
						PhotoFeed.cachedFiles.add(path + file);
					}
				}
			}
			feed.listUpdating = true;
			PhotoFeed.loadQueue.clear();
			PhotoFeed.loadQueue.addAll(PhotoFeed.cachedFiles);
			feed.listUpdating = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
