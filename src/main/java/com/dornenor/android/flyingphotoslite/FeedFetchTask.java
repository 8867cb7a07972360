/*
 * Fetches new photo entries for a PhotoFeed while it is online. It refreshes the feed and calls
 * the feed's fetch method for each enabled source. For the photo-search source it builds a query,
 * runs it on the feed's HTTP client and passes a 200 response to FeedResponseHandler. It clears
 * PhotoFeed.isFetching at the end, also after a caught exception.
 */
package com.dornenor.android.flyingphotoslite;

import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;

final class FeedFetchTask implements Runnable {
	final PhotoFeed feed;
	final FinishedCallback callback;

	FeedFetchTask(PhotoFeed feed, FinishedCallback callback) {
		this.feed = feed;
		this.callback = callback;
	}

	@Override
	public final void run() {
		try {
			if (feed.online) {
				feed.refresh();
				if (feed.userPhotosEnabled) {
					feed.fetchUserPhotos(callback);
				}
				if (feed.instagramEnabled) {
					feed.fetchPopularPhotos(callback);
				}
				if (feed.picasaEnabled) {
					// Build the Picasa feed query
					Uri.Builder builder = new Uri.Builder();
					if (feed.onlyFeatured) {
						builder.path("/data/feed/api/featured");
					} else {
						builder.path("/data/feed/api/all");
					}
					builder.appendQueryParameter("kind", "photo");
					// start-index counts from 1, so an offset of 0 requests entries from 1.
					// FeedResponseHandler adds 200 after each parse, which moves the next request
					// to 201.
					builder.appendQueryParameter("start-index", "" + (PhotoFeed.feedOffset + 1));
					builder.appendQueryParameter("max-results", "200");
					// Search text applies only to the full feed; the featured feed ignores it.
					if (!feed.onlyFeatured && feed.picasaTags.length() > 0) {
						if (feed.useTags) {
							builder.appendQueryParameter("tag", feed.picasaTags);
						} else {
							builder.appendQueryParameter("q", feed.picasaTags);
						}
					}
					builder.appendQueryParameter("fields", "openSearch:itemsPerPage,entry(media:group(media:content))");
					builder.appendQueryParameter("imgmax", "800");
					HttpGet get = new HttpGet(builder.build().toString());
					try {
						ResponseHandler handler = new FeedResponseHandler(feed);
						HttpHost host = PhotoFeed.feedHost();
						HttpResponse response = feed.httpClient.execute(host, get);
						// Only a 200 response is parsed. On any other status feedOffset stays the
						// same, so the same page is requested next time.
						if (response.getStatusLine().getStatusCode() == 200) {
							handler.handleResponse(response);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Runs even after a failed request.
					feed.finishFetch(callback);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		PhotoFeed.isFetching = false;
	}
}
