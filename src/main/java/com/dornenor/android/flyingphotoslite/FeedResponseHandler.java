/*
 * Parses a feed response into PhotoFeed's shared state. It then moves the shared paging offset
 * forward by 200, which matches the max-results of FeedFetchTask's query.
 */
package com.dornenor.android.flyingphotoslite;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

final class FeedResponseHandler implements ResponseHandler {
	final PhotoFeed feed;

	FeedResponseHandler(PhotoFeed feed) {
		this.feed = feed;
	}

	@Override
	public final Object handleResponse(HttpResponse response) throws IOException {
		PhotoFeed.parseFeed(response.getEntity().getContent());
		PhotoFeed.feedOffset += 200;
		return null;
	}
}
