package com.fenvilin.smart.fileexplorer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.fenvilin.smart.common.FileTool;

import java.io.File;

public class IntentBuilder {

    /**
     * Opens the local file at filePath with whatever app views its type, taken from the
     * extension; an unknown type is offered as any type. Throws ActivityNotFoundException when no
     * app can open it.
     */
    public static void viewFile(Context context, String filePath) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                FileTool.getExtFromFilename(filePath).toLowerCase());
        if (type == null) {
            type = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
