/*
 * Array adapter that turns FileInfo items into list rows. getView reuses the recycled row when it
 * is given one and otherwise inflates the resource passed to the constructor. It then hands the
 * row, the item and the stored helpers to RouterFileListItem, which fills the row.
 */
package com.fenvilin.smart.fileexplorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.entity.FileInfo;

import java.util.List;

/**
 * Rows of the router file list, bound by RouterFileListItem. Pictures and videos show the
 * thumbnail ThumbService has cached (FileIconHelper.setCloudIcon).
 */
public class RouterFileListAdapter extends ArrayAdapter<FileInfo> {

    private Context mContext;

    private int mResource;

    private RouterFileViewInteractionHub mFileViewInteractionHub;

    private FileIconHelper mFileIcon;

    /**
     * Passed on to RouterFileListItem.setupFileListItemInfo for every row; that method decides
     * what it controls.
     */
    private boolean mCanShowLockOrUnLockIcon;

    public RouterFileListAdapter(Context context, int resource, List<FileInfo> objects,
                                 RouterFileViewInteractionHub fileViewInteractionHub,
                                 FileIconHelper fileIcon, boolean canShowLockOrUnLockIcon) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
        mFileViewInteractionHub = fileViewInteractionHub;
        mFileIcon = fileIcon;
        mCanShowLockOrUnLockIcon = canShowLockOrUnLockIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row still shows the previous item. Everything it shows must therefore be set
        // again for each item by setupFileListItemInfo below.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(mResource, parent, false);
        }

        FileInfo fileInfo = getItem(position);
        RouterFileListItem.setupFileListItemInfo(mContext, view, fileInfo, mFileIcon,
                mFileViewInteractionHub, mCanShowLockOrUnLockIcon);
        // The check box toggles the row's selection; the listener finds it by its id and tag.
        view.findViewById(R.id.file_checkbox).setOnClickListener(
                new RouterFileListItem.FileItemOnClickListener(mContext, mFileViewInteractionHub));
        return view;
    }
}
