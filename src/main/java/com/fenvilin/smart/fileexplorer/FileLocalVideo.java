/*
 * Shows the video files recorded in the database's "video" search list, lets the user tick some of
 * them, and uploads the ticked files to the folder passed in the "TargetFolder" extra. onCreate
 * wires the header buttons, builds the adapter and calls LoadData, which fills the adapter.
 * Selection lives on each FileInfo's Selected flag. The header toggle and the per-row clicks both
 * keep mIsSelectAll and the header label in step with it. The upload button gathers the ticked
 * files and confirms through a dialog. Confirming starts a background upload, sets the "HasUpload"
 * result and closes the screen through DataCache.
 */
package com.fenvilin.smart.fileexplorer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.common.AutoFilter;
import com.fenvilin.smart.common.ChangeSize;
import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.common.FileTool;
import com.fenvilin.smart.entity.FileInfo;
import com.fenvilin.smart.service.RemoteUploadService;
import com.fenvilin.smart.service.UploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileLocalVideo extends Activity implements FileIconLoader.IconLoadFinishListener {


    private LocalVideoAdapter mAdapter;
    private ListView mListView;
    private ImageButton returnBtn;
    private TextView mSelectAll;
    private TextView mTitle;
    private ImageView mUpBtn;

    private FileIconLoader mIconLoader;

    private ChangeSize mChangeSize;

    /**
     * True when every row is selected. The header toggle flips it, and each row click recomputes
     * it from the selection count.
     */
    private boolean mIsSelectAll = false;
    /**
     * Read from the "TargetFolder" extra and passed unchanged to the upload service; it is null
     * when the caller did not supply it.
     */
    private String mTargetFolder;
    /**
     * Set to true only when the dialog is confirmed, then returned to the caller as the
     * "HasUpload" result extra.
     */
    private boolean mHasUpload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.local_video);

        mTitle = (TextView) findViewById(android.support.coreui.R.id.title);
        mTitle.setText(R.string.upload_video);

        // Registers the screen with DataCache so the later finishActivity calls can close it.
        DataCache.getInstance().addActivity(this);

        mTargetFolder = getIntent().getStringExtra("TargetFolder");

        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataCache.getInstance().finishActivity(FileLocalVideo.this);
            }
        });


        mSelectAll = (TextView) findViewById(R.id.select_all);
        mSelectAll.setVisibility(View.VISIBLE);
        // The label names what the next click will do. When not everything is selected, a click
        // switches it to the cancel text, sets mIsSelectAll to true and ticks every row.
        mSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsSelectAll) {
                    mSelectAll.setText(R.string.select_all);
                } else {
                    mSelectAll.setText(R.string.select_all_cancel);
                }
                mIsSelectAll = !mIsSelectAll;
                mAdapter.setSelectAll(mIsSelectAll);
            }
        });

        mUpBtn = (ImageView) findViewById(R.id.file_up);
        mUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<FileInfo> list = new ArrayList<>();
                List<FileInfo> ll = mAdapter.getSelectList();
                for (FileInfo f : ll) {
                    // Math.random() * 9 + 1 lies in [1, 10), so multiplying by 100000 and
                    // truncating gives a six-digit id. For example, 0.5 gives 5.5 * 100000 =
                    // 550000.
                    f.task_id = String.valueOf((int) ((((Math.random() * 9) + 1) * 100000)));
                    list.add(f);

                }
                // With nothing ticked, only a toast is shown and no dialog opens.
                if (list.size() == 0) {
                    Toast.makeText(FileLocalVideo.this, R.string.tips_select_upload_file, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Dialog dialog = onCreateUploadDialog(list);
                    dialog.show();
                }

            }
        });

        mChangeSize = new ChangeSize(this);

        // The activity is passed as both the context and the finish listener, so finished icons
        // arrive in onIconLoadFinished.
        mIconLoader = new FileIconLoader(this, this, 1);
        mAdapter = new LocalVideoAdapter(this);
        mListView = (ListView) findViewById(R.id.video_list);
        mListView.setAdapter(mAdapter);

        LoadData();

    }


    /**
     * Clears the adapter first, so calling this again rebuilds the list instead of adding
     * duplicate rows.
     */
    public void LoadData() {
        mAdapter.clear();

        AutoFilter autoFilter = new AutoFilter(true, false, false, false, false);
        autoFilter.setIsAcceptAlbum(false);
        Database database = Database.getInstance();
        // Paths whose file no longer exists on disk are skipped, so stale database entries never
        // get a row.
        List<String> list = database.getSearchFile("video");

        for (String filePath : list) {

            File file = new File(filePath);
            if (!file.exists()) {
                continue;
            }

            FileInfo fileInfo = FileTool.GetFileInfo(file);
            mAdapter.add(fileInfo);
        }
        // Notifies once, after all rows are added, rather than once per add.
        mAdapter.notifyDataSetChanged();


    }


    /**
     * Built with layout resource 0 because getView inflates its own row layout.
     */
    private class LocalVideoAdapter extends ArrayAdapter<FileInfo> {

        class ViewHolder {
            View convertView;
            ImageView imgCheck;
            LinearLayout checkLayout;
            TextView name;
            TextView size;
            TextView data;
            LinearLayout videoLayout;
        }

        private Context mContext;


        public LocalVideoAdapter(Context context) {
            super(context, 0);
            mContext = context;
        }

        /**
         * Writes the flag onto every item and refreshes the list. It leaves the header label
         * alone, because the caller has already set it.
         */
        private void setSelectAll(boolean b) {
            for (int index = 0; index < getCount(); index++) {
                FileInfo item = getItem(index);
                item.Selected = b;
            }
            notifyDataSetChanged();
        }

        /**
         * Returns a new list of the ticked items in adapter order, or an empty list when none is
         * ticked.
         */
        private List<FileInfo> getSelectList() {
            List<FileInfo> list = new ArrayList<FileInfo>();
            for (int index = 0; index < getCount(); index++) {
                FileInfo item = getItem(index);
                if (item.Selected) {
                    list.add(item);
                }
            }
            return list;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            ViewHolder holder = null;

            final FileInfo fileInfo = getItem(i);

            // A row is inflated and resized only the first time. Its child views are cached in a
            // ViewHolder stored as the tag, so recycled rows skip the lookups and are not resized
            // again.
            if (convertView == null) {

                holder = new ViewHolder();

                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.local_video_item, null);

                holder.imgCheck = (ImageView) convertView.findViewById(R.id.check_img);
                holder.checkLayout = (LinearLayout) convertView.findViewById(R.id.check);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.size = (TextView) convertView.findViewById(R.id.size);
                holder.data = (TextView) convertView.findViewById(R.id.data);
                holder.videoLayout = (LinearLayout) convertView.findViewById(R.id.video_layout);

                mChangeSize.changeViewHeight(holder.videoLayout, 250, 1080);
                mChangeSize.changeView(holder.imgCheck, 40);

                holder.convertView = convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The thumbnail view is not kept in the holder, so it is looked up again on every
            // bind.
            ImageView imageView = (ImageView) holder.convertView.findViewById(R.id.img);
            holder.name.setText(fileInfo.fileName);
            // setText sets the label and the next append adds the value after it, giving the label
            // followed by the formatted size.
            holder.size.setText(R.string.size); //文件大小
            holder.data.setText(R.string.data);
            holder.size.append(FileTool.convertStorage(fileInfo.fileSize));
            holder.data.append(FileTool.formatDateString(mContext, fileInfo.ModifiedDate));

            FileCategoryHelper.FileCategory fileCategory = FileCategoryHelper.getCategoryFromPath(fileInfo.filePath);
            // The default image is set before the asynchronous load, so a recycled row never shows
            // the previous video's thumbnail while the new one loads.
            imageView.setImageResource(R.mipmap.video_default);
            mIconLoader.loadIcon(imageView, fileInfo.filePath, 0L, fileCategory);

            // The listener is attached again on every bind so that it captures this row's
            // fileInfo. After the toggle it compares the selected count with the total to sync the
            // header: 3 of 3 ticked shows the cancel text and sets mIsSelectAll to true, while 2
            // of 3 reverts it.
            holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //选择或取消以后 更改状态
                    fileInfo.Selected = !fileInfo.Selected;
                    notifyDataSetChanged();
                    if (getSelectList().size() == getCount()) {
                        mSelectAll.setText(R.string.select_all_cancel);
                        mIsSelectAll = true;
                    } else {
                        mIsSelectAll = false;
                        mSelectAll.setText(R.string.select_all);
                    }
                }
            });

            // The check image is set on every bind, so recycled rows show the current item's
            // state.
            if (fileInfo.Selected) {
                holder.imgCheck.setImageResource(R.mipmap.l_file_check_on);
            } else {
                holder.imgCheck.setImageResource(R.mipmap.l_file_check_off);
            }

            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the icon loader's images and drops the references, and swaps in an empty layout
        // before the superclass teardown.
        mIconLoader.clearImgMemory();
        mIconLoader = null;
        mAdapter = null;
        mListView = null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }


    /**
     * Builds the confirmation dialog. The literal word "number" in the message string is replaced
     * with the file count, so 4 files put "4" in its place.
     */
    public Dialog onCreateUploadDialog(final ArrayList<FileInfo> fileInfoList) {
        CustomDialog.Builder localBuilder = new CustomDialog.Builder(this);
        String uploadStr = getString(R.string.tips_upload_file_confirm);
        String number = "" + fileInfoList.size();

        uploadStr = uploadStr.replace("number", number);

        localBuilder.setTitle(R.string.transport_up)
                .setMessage(uploadStr)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The upload button only opens this dialog for a non-empty list, so this
                        // branch runs on every confirm.
                        if (fileInfoList.size() > 0) {
                            mHasUpload = true;
                            // The upload runs on a new thread so the click handler returns at
                            // once. DataCache.isRemote picks between the remote and the local
                            // upload service.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!DataCache.getInstance().isRemote()) {
                                        UploadService.getInstance().doSaveToCloud(mTargetFolder, fileInfoList, false);
                                    } else {
                                        RemoteUploadService.getInstance().doSaveToCloud(mTargetFolder, fileInfoList, false);
                                    }

                                }
                            }).start();
                        }

                        // The result is set with code 0, carrying the upload flag, before the
                        // screen is closed.
                        Intent data = new Intent();
                        data.putExtra("HasUpload", mHasUpload);
                        setResult(0, data);
                        DataCache.getInstance().finishActivity(FileLocalVideo.this);

                    }
                });
        Dialog dialog = localBuilder.create();
        // Touching outside does not dismiss the dialog, so it closes only through its two buttons.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onIconLoadFinished(ImageView imageView) {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first closes the screen through DataCache and still passes the event on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DataCache.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
