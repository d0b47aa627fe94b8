/*
 * Binds one FileInfo to a list row and handles taps on that row. setupFileListItemInfo fills in
 * the checkbox, name, date, count, size, icon and lock badge, and stores the FileInfo as the
 * checkbox tag. FileItemOnClickListener later reads that tag back, toggles the selection through
 * RouterFileViewInteractionHub and refreshes the action-mode title. The hub holds the mode and the
 * selected list, and the FileInfo's Selected flag is shared between the row and the hub.
 */
package com.fenvilin.smart.fileexplorer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.entity.FileInfo;

public class RouterFileListItem {
    public static void setupFileListItemInfo(Context context, View view,
                                             FileInfo fileInfo, FileIconHelper iconHelper,
                                             RouterFileViewInteractionHub interactionListener,
                                             boolean canShowLockOrUnLockIcon) {
        // A null FileInfo leaves the view untouched, so a recycled row keeps whatever it showed
        // before.
        if (fileInfo == null) {
            return;
        }

        ImageView check_box = (ImageView) view.findViewById(R.id.file_checkbox);
        // In Pick mode the checkbox is hidden, and neither the tag nor the row's selected state is
        // updated.
        if (interactionListener.getMode() == RouterFileViewInteractionHub.Mode.Pick) {
            check_box.setVisibility(View.GONE);
        } else {
            check_box.setVisibility(interactionListener.canShowCheckBox() ? View.VISIBLE : View.GONE);
            check_box.setImageResource(fileInfo.Selected ? R.mipmap.l_file_check_on
                    : R.mipmap.l_file_check_off);
            // FileItemOnClickListener reads this tag back, so it must point at the FileInfo the
            // row currently shows.
            check_box.setTag(fileInfo);

            view.setSelected(fileInfo.Selected);
        }

        FileTool.setText(view, R.id.file_name, fileInfo.fileName);

        FileTool.setText(view, R.id.modified_time,
                FileTool.formatDateString(context, fileInfo.ModifiedDate));

        // A Count of -1 on a folder shows nothing. Otherwise a folder with Count 3 shows "(3)",
        // and a file always shows an empty count.
        if (fileInfo.IsDir && fileInfo.Count == -1) {
            FileTool.setText(view, R.id.file_count, "");
        } else {
            FileTool.setText(view, R.id.file_count, fileInfo.IsDir ? "("
                    + fileInfo.Count + ")" : "");
        }

        // Only a folder with size -1 gets a blank size. Every file, including one with size -1,
        // goes through convertStorage.
        if (fileInfo.IsDir && fileInfo.fileSize == -1) {
            FileTool.setText(view, R.id.file_size, "");
        } else {
            FileTool.setText(view, R.id.file_size, FileTool.convertStorage(fileInfo.fileSize));
        }

        ImageView lPhoto = (ImageView) view.findViewById(R.id.file_image);
        ImageView fp = (ImageView) view.findViewById(R.id.file_image_frame);
        ImageView lockImage = (ImageView) view.findViewById(R.id.file_lock_image);

        // Folders get the fixed folder icon with the frame hidden. Other files get their icon and
        // frame from the icon helper.
        if (fileInfo.IsDir) {
            fp.setVisibility(View.GONE);
            lPhoto.setImageResource(R.mipmap.folder);
        } else {
            iconHelper.setCloudIcon(fileInfo, lPhoto, fp);
        }
        // When canShowLockOrUnLockIcon is false the icon is hidden. Otherwise no read and no
        // write shows the lock icon, read-only shows the unlock icon, and a writable file hides it.
        if (!canShowLockOrUnLockIcon) {
            lockImage.setVisibility(View.GONE);
        } else if (!fileInfo.canRead && !fileInfo.canWrite) {
            lockImage.setImageResource(R.mipmap.lock);
            lockImage.setVisibility(View.VISIBLE);
        } else if (!fileInfo.canWrite) {
            lockImage.setImageResource(R.mipmap.unlock);
            lockImage.setVisibility(View.VISIBLE);
        } else {
            lockImage.setVisibility(View.GONE);
        }
    }

    public static class FileItemOnClickListener implements View.OnClickListener {
        private Context mContext;
        private RouterFileViewInteractionHub mFileViewInteractionHub;

        public FileItemOnClickListener(Context context,
                                       RouterFileViewInteractionHub fileViewInteractionHub) {
            mContext = context;
            mFileViewInteractionHub = fileViewInteractionHub;
        }

        /**
         * Flips Selected before asking the hub, so onCheckItem sees the new state. If the hub
         * returns false, the flip is undone and the checkbox image is left as it was. It expects
         * the checkbox tag that setupFileListItemInfo sets outside Pick mode.
         */
        public void onClick(View v) {
            ImageView check_box = (ImageView) v.findViewById(R.id.file_checkbox);
            FileInfo fileInfo = (FileInfo) check_box.getTag();
            fileInfo.Selected = !fileInfo.Selected;

            if (mFileViewInteractionHub.onCheckItem(fileInfo, v)) {
                check_box.setImageResource(fileInfo.Selected ? R.mipmap.l_file_check_on
                        : R.mipmap.l_file_check_off);
            } else {
                fileInfo.Selected = !fileInfo.Selected;
            }
            // change title
            FileTool.updateActionModeTitle(mContext, mFileViewInteractionHub
                    .getSelectedFileList().size());

        }
    }

}
