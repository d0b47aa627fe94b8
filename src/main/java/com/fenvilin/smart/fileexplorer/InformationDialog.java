/*
 * Builds a one-button dialog from a FileInfo. The constructor only stores its three arguments, and
 * create() does all the work: it inflates file_information_dialog, fills the icon, path, size and
 * date, and for folders the entry count, then wraps the view in a CustomDialog titled with the
 * file name. Nothing is read from the FileInfo before create(), so each call builds a fresh view
 * from the FileInfo's current values.
 */
package com.fenvilin.smart.fileexplorer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.common.Util;
import com.fenvilin.smart.entity.FileInfo;

/**
 * Properties of a router file or folder, or of several at once (the caller then passes one
 * FileInfo holding their parent folder and summed size): name as the title, icon, path, size and
 * date, and a folder's number of entries.
 */
public class InformationDialog {

    private Context mContext;

    private FileInfo mFileInfo;

    private FileIconHelper mFileIconHelper;

    public InformationDialog(Context context, FileInfo f, FileIconHelper iconHelper) {
        mContext = context;
        mFileInfo = f;
        mFileIconHelper = iconHelper;
    }

    public Dialog create() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.file_information_dialog, null);

        ImageView icon = (ImageView) view.findViewById(R.id.information_icon);
        // Folders get the fixed folder image. Files go through FileIconHelper.setCloudIcon, which
        // is also given the frame view around the icon.
        if (mFileInfo.IsDir) {
            icon.setImageResource(R.mipmap.folder);
        } else {
            mFileIconHelper.setCloudIcon(mFileInfo, icon, (ImageView) view.findViewById(R.id.information_icon_frame));
        }

        ((TextView) view.findViewById(R.id.information_path)).setText(mContext.getString(R.string.file_info_path)
                + Util.getRouterFilePath(mFileInfo.filePath, mContext));
        ((TextView) view.findViewById(R.id.information_size)).setText(mContext.getString(R.string.size)
                + FileTool.convertStorage(mFileInfo.fileSize));
        ((TextView) view.findViewById(R.id.information_modified)).setText(mContext.getString(R.string.data)
                + FileTool.formatDateString(mContext, mFileInfo.ModifiedDate));
        // The count row is made visible only here, for folders. For a file it keeps the visibility
        // the layout gives it.
        if (mFileInfo.IsDir) {
            TextView count = (TextView) view.findViewById(R.id.information_count);
            count.setText(mContext.getString(R.string.file_info_count) + mFileInfo.Count);
            count.setVisibility(View.VISIBLE);
        }

        return new CustomDialog.Builder(mContext)
                .setTitle(mFileInfo.fileName)
                .setOtherView(view)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    // The confirm button only dismisses the dialog, and the dialog offers no other
                    // action.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
