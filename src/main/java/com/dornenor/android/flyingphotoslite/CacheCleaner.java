/*
 * Resets PhotoFeed's shared static download state and then empties the renderer's photo cache
 * folder, and it is meant to run on its own thread. The renderer starts it when online source
 * settings change. After it runs, the next load begins with empty lists, index 0 and both load
 * flags false.
 */
package com.dornenor.android.flyingphotoslite;

import java.io.File;

final class CacheCleaner implements Runnable {
    final FlyingPhotosRenderer renderer;

    CacheCleaner(FlyingPhotosRenderer flyingPhotosRenderer) {
        this.renderer = flyingPhotosRenderer;
    }

    @Override
    public final void run() {
        try {
            String cacheFolder = this.renderer.getCacheFolder();
            File file = new File(cacheFolder);
            PhotoFeed.cachedPhotos.clear();
            PhotoFeed.downloadedFiles.clear();
            PhotoFeed.photoUrls.clear();
            PhotoFeed.photoIndex = 0;
            PhotoFeed.loadStarted = false;
            PhotoFeed.loadFinished = false;
            // a folder that still holds files cannot be deleted, so delete them one by one
            if (!file.delete()) {
                // list() returns bare names, so each path is cacheFolder plus name, which relies
                // on getCacheFolder ending in a slash. A null list skips the loop, and ".nomedia"
                // is always kept.
                String[] names = file.list();
                if (names != null) {
                    for (String name : names) {
                        if (!name.equals(".nomedia")) {
                            try {
                                String path = cacheFolder + name;
                                file = new File(path);
                                if (!file.delete()) {
                                    // A file that can't be removed now is queued for deletion when
                                    // the VM exits. A failure on one name skips only that name.
                                    file.deleteOnExit();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
