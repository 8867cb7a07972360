/*
 * A one-method callback that FeedFetchTask passes to the feed's fetch and finish methods.
 */
package com.dornenor.android.flyingphotoslite;

public interface FinishedCallback {
	public abstract void onFinished();
}
