package com.fenvilin.smart.fileexplorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.entity.FileInfo;

/**
 * Picks the icon of a file from its type. Router pictures and videos show the thumbnail that
 * ThumbService has cached in the database, once there is one.
 */
public class FileIconHelper {

    public FileIconHelper(Context context) {
    }

    /**
     * Sets the icon of a router file. The frame is shown only around a thumbnail.
     */
    public void setCloudIcon(FileInfo fileInfo, ImageView fileImage, ImageView fileImageFrame) {
        FileCategoryHelper.FileCategory category = FileCategoryHelper.getCategoryFromPath(fileInfo.filePath);
        if (category == FileCategoryHelper.FileCategory.Picture
                || category == FileCategoryHelper.FileCategory.Video) {
            // Same key as ThumbDownloader saves under: the path with the size appended.
            Bitmap thumb = Database.getInstance().getCloudThumb(fileInfo.filePath + String.valueOf(fileInfo.fileSize));
            if (thumb != null) {
                fileImage.setImageBitmap(thumb);
                fileImageFrame.setVisibility(View.VISIBLE);
                return;
            }
        }
        fileImageFrame.setVisibility(View.GONE);
        fileImage.setImageResource(getFileIcon(fileInfo.filePath));
    }

    /**
     * Sets the type icon of a file in the transfer list, from its path or name.
     */
    public void setTransportIcon(String path, ImageView fileImage) {
        fileImage.setImageResource(getFileIcon(path));
    }

    private static int getFileIcon(String path) {
        if (path.toLowerCase().endsWith(".apk")) {
            return R.mipmap.app_default_icon;
        }
        switch (FileCategoryHelper.getCategoryFromPath(path)) {
            case Picture:
                return android.R.drawable.ic_menu_gallery;
            case Video:
                return R.mipmap.video_default;
            case Music:
                return android.R.drawable.ic_media_play;
            case Doc:
                return android.R.drawable.ic_menu_edit;
            default:
                return android.R.drawable.ic_menu_help;
        }
    }
}
