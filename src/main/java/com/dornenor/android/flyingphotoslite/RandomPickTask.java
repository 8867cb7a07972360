/*
 * Downloads ten photos chosen at random from PhotoFeed.photoUrls and adds their local paths to the
 * shared load queue. It then clears isPicking.
 */
package com.dornenor.android.flyingphotoslite;

final class RandomPickTask implements Runnable {
	final PhotoFeed feed;

	RandomPickTask(PhotoFeed feed) {
		this.feed = feed;
	}

	@Override
	public final void run() {
		try {
			if (PhotoFeed.photoUrls.size() == 0) {
				return;
			}
			for (int i = 0; i < 10; i++) {
				// Each pick is made on its own, so one URL can be chosen more than once in a
				// batch.
				int pos = feed.random.nextInt(PhotoFeed.photoUrls.size());
				String photoUrl = (String) PhotoFeed.photoUrls.get(pos);
				String photoPath = "";
				if (photoUrl.startsWith("http:")) {
					photoPath = feed.downloadHttp(photoUrl);
				} else if (photoUrl.startsWith("https:")) {
					photoPath = feed.downloadHttps(photoUrl);
				}
				PhotoFeed.loadQueue.add(photoPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		PhotoFeed.isPicking = false;
	}
}
