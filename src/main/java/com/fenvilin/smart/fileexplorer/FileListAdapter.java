/*
 * Binds one FileInfo to a list row: check box, name, modified time, child count, size, type icon
 * and lock icon. Rows handed back by the list are reused, so every view is set on each call, and a
 * file's fields never carry over into another file's row. A check-box tap asks
 * FileViewInteractionHub.onCheckItem, which may refuse the change.
 */
package com.fenvilin.smart.fileexplorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.entity.FileInfo;

import java.util.List;

/**
 * Rows of the phone file list (the same row layout as the router list). Tapping a row's check box
 * selects or unselects it through the hub.
 */
public class FileListAdapter extends ArrayAdapter<FileInfo> {

    private Context mContext;

    private int mResource;

    private FileViewInteractionHub mFileViewInteractionHub;

    private FileIconHelper mFileIcon;

    public FileListAdapter(Context context, int resource, List<FileInfo> objects,
                           FileViewInteractionHub fileViewInteractionHub, FileIconHelper fileIcon) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
        mFileViewInteractionHub = fileViewInteractionHub;
        mFileIcon = fileIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A row is inflated only when none is recycled. attachToRoot is false because the list
        // attaches the row itself.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(mResource, parent, false);
        }
        // Captured by the click listener below. Each bind installs a new listener, so a reused row
        // toggles only the file it now shows.
        final FileInfo fileInfo = getItem(position);

        final ImageView checkBox = (ImageView) view.findViewById(R.id.file_checkbox);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setImageResource(fileInfo.Selected ? R.mipmap.l_file_check_on : R.mipmap.l_file_check_off);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first because onCheckItem follows it; a refused check
                // flips it back.
                fileInfo.Selected = !fileInfo.Selected;
                // Unselected file tapped: Selected becomes true. If the hub accepts, the icon
                // turns on; if it refuses, the flag returns to false and the icon stays off.
                if (mFileViewInteractionHub.onCheckItem(fileInfo, v)) {
                    checkBox.setImageResource(fileInfo.Selected ? R.mipmap.l_file_check_on
                            : R.mipmap.l_file_check_off);
                } else {
                    fileInfo.Selected = !fileInfo.Selected;
                }
            }
        });
        // Set only while binding, so a later tap changes the icon but not this state until the row
        // is bound again.
        view.setSelected(fileInfo.Selected);

        FileTool.setText(view, R.id.file_name, fileInfo.fileName);
        FileTool.setText(view, R.id.modified_time, FileTool.formatDateString(mContext, fileInfo.ModifiedDate));
        // A folder with Count 5 shows "(5)". Files get an empty string, which clears any count
        // left in a reused row.
        FileTool.setText(view, R.id.file_count, fileInfo.IsDir ? "(" + fileInfo.Count + ")" : "");
        // Folders have no size of their own here.
        FileTool.setText(view, R.id.file_size, fileInfo.IsDir ? "" : FileTool.convertStorage(fileInfo.fileSize));

        ImageView fileImage = (ImageView) view.findViewById(R.id.file_image);
        // Phone rows never show a thumbnail, so the frame is hidden on every bind.
        view.findViewById(R.id.file_image_frame).setVisibility(View.GONE);
        if (fileInfo.IsDir) {
            fileImage.setImageResource(R.mipmap.folder);
        } else {
            // The icon is picked from the extension; .apk is checked before the categories.
            mFileIcon.setTransportIcon(fileInfo.filePath, fileImage);
        }

        // Same rule as the router list: no access shows the lock, read-only the open lock.
        ImageView lockImage = (ImageView) view.findViewById(R.id.file_lock_image);
        // A file that can be written but not read falls through to the last branch and shows no
        // lock.
        if (!fileInfo.canRead && !fileInfo.canWrite) {
            lockImage.setImageResource(R.mipmap.lock);
            lockImage.setVisibility(View.VISIBLE);
        } else if (!fileInfo.canWrite) {
            lockImage.setImageResource(R.mipmap.unlock);
            lockImage.setVisibility(View.VISIBLE);
        } else {
            // Hiding the icon is needed so a reused row does not keep another file's lock.
            lockImage.setVisibility(View.GONE);
        }
        return view;
    }
}
