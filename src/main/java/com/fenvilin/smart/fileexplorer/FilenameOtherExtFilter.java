/*
 * Matches extensions that none of the given FilenameExtFilter instances match, inverting their
 * combined contains test.
 */
package com.fenvilin.smart.fileexplorer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public class FilenameOtherExtFilter extends FilenameExtFilter {
    private HashSet<FilenameExtFilter> mExts = new HashSet<FilenameExtFilter>();
    
    @SuppressWarnings("unchecked")
    public FilenameOtherExtFilter(FilenameExtFilter[] exts) {
        super(null);
        mExts.addAll(Arrays.asList(exts));
    }
    
    /**
     * Returns false as soon as any wrapped filter contains e, and true otherwise, including when
     * the set is empty.
     */
    public boolean contains(String e) {
        Iterator<FilenameExtFilter> ite = mExts.iterator();
        while(ite.hasNext()) {
            if(ite.next().contains(e))
                return false;
        }
        return true;
    }
}
