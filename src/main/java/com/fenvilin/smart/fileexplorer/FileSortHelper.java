package com.fenvilin.smart.fileexplorer;

import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.entity.FileInfo;

import java.util.Comparator;

/**
 * Orders file lists: folders always come before files, and each group is ordered by the current
 * sort method. Name and type compare without case; size is smallest first, date newest first.
 */
public class FileSortHelper {

    public enum SortMethod {
        name, size, date, type
    }

    private SortMethod mSort;

    public FileSortHelper() {
        this(SortMethod.name);
    }

    public FileSortHelper(SortMethod sort) {
        mSort = sort;
    }

    public SortMethod getSortMethod() {
        return mSort;
    }

    public void setSortMethog(SortMethod s) {
        mSort = s;
    }

    /**
     * The comparator reads the sort method when it compares, so one taken before setSortMethog
     * follows the new method.
     */
    public Comparator<FileInfo> getComparator() {
        return new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo object1, FileInfo object2) {
                if (object1.IsDir != object2.IsDir) {
                    return object1.IsDir ? -1 : 1;
                }
                switch (mSort) {
                    case size:
                        return compareLong(object1.fileSize, object2.fileSize);
                    case date:
                        return compareLong(object2.ModifiedDate, object1.ModifiedDate);
                    case type:
                        int result = FileTool.getExtFromFilename(object1.fileName)
                                .compareToIgnoreCase(FileTool.getExtFromFilename(object2.fileName));
                        if (result != 0) {
                            return result;
                        }
                        return object1.fileName.compareToIgnoreCase(object2.fileName);
                    default:
                        return object1.fileName.compareToIgnoreCase(object2.fileName);
                }
            }
        };
    }

    private static int compareLong(long value1, long value2) {
        return value1 < value2 ? -1 : (value1 == value2 ? 0 : 1);
    }
}
