/*
 * Response that adds a java.io.File reference to the inherited fields; only the reference is held,
 * and the file is never opened here.
 */
package com.fenvilin.smart.http.message;

import java.io.File;

public class DownLoadAppLogoResponse extends ResponseMessage {

    private File mFile;

    public File getmFile() {
        return mFile;
    }

    public void setmFile(File mFile) {
        this.mFile = mFile;
    }
}
