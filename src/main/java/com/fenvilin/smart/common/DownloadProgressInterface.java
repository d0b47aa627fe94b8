/*
 * Callback that receives the running byte offset during a download; returning true stops it.
 */
package com.fenvilin.smart.common;

public interface DownloadProgressInterface {

    boolean updateProgress(long offset, String path);

}
