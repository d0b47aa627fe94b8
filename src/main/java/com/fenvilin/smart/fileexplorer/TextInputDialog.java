/*
 * Builds a one-field text dialog on CustomDialog.Builder and hands the entered text to an
 * OnFinishListener. OK skips unchanged text, and it stops at text that startWithPoint flags or
 * that is longer than Constants.MAX_FILE_INPUT_LENGTH. Otherwise it closes only when the listener
 * returns true. setFileCreateEditText adds a watcher that removes forbidden file-name characters
 * as they are entered. It also stores the string resource id that starts the warning toasts.
 */
package com.fenvilin.smart.fileexplorer;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.common.CustomDialog;
import com.fenvilin.smart.common.EditTextLimit;
import com.fenvilin.smart.entity.Constants;

public class TextInputDialog extends CustomDialog.Builder{

	private Context context;
	private EditText editText;
	private OnFinishListener mListener;
	/**
	 * String resource id given to setFileCreateEditText; it begins both the length toast and the
	 * forbidden-character toast.
	 */
	private int createFileType;
	private EditTextLimit mEdiTextLimit;

	public TextInputDialog(final Context context, String title, String hint, final String msg, OnFinishListener listener) {
		super(context);
		this.context = context;
		this.mListener = listener;
		// 加载dialog的布局
		View loginView = LayoutInflater.from(context).inflate(R.layout.edit_dialog,null,false);
		editText = (EditText) loginView.findViewById(R.id.dialog_edit);
		setTitle(title);//设置对话框标题
		mEdiTextLimit = new EditTextLimit(context);
		editText.setHint(hint);
		if(msg != null) {
			editText.setText(msg);
			// Puts the cursor after the preset text so typing appends to it.
			editText.setSelection(msg.length());
		}
		
		setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String text = editText.getText().toString();
				// Text equal to the preset msg counts as no change and closes the dialog without
				// calling the listener.
				if(text.equals(msg)){
					dialog.dismiss();
					return;
				}
				
				// When startWithPoint returns true the click ends here, without calling dismiss or
				// the listener.
				if(mEdiTextLimit.startWithPoint(text)){
					return;
				}
				
				// Only strictly longer input is rejected. Text of exactly MAX_FILE_INPUT_LENGTH
				// characters goes on to the listener.
				if(text.length() > Constants.MAX_FILE_INPUT_LENGTH){
					Toast toast = Toast.makeText(context, 
							context.getString(createFileType) + context.getString(R.string.tips_input_length) 
							+ Constants.MAX_FILE_INPUT_LENGTH, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				
				// The listener decides whether the dialog closes; returning false leaves it open
				// so the input can be corrected.
				if (mListener.onFinish(text)) {// true关闭
					dialog.dismiss();
				}
			}
		});

		// 设置取消按钮
		setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {// 对话框点击事件
				dialog.dismiss();// 关闭对话框
			}
		});

		setOtherView(loginView);
	}
	
	public void setFileCreateEditText(final int type){
		this.createFileType = type;
        editText.addTextChangedListener(new TextWatcher() {
            int selectionStart,selectionEnd;
            int changeStart,changeCount;
            String matchString = "\\/:*?\"<>|`";

            public void afterTextChanged(Editable s) {
            	selectionStart = editText.getSelectionStart();
            	selectionEnd = editText.getSelectionEnd();
            	// With the cursor at position 0 or an empty text, nothing is checked.
            	if(s == null || selectionStart == 0 ||s.length()==0 
            			|| s.length() == 0){
            		return;
            	}
            	
                // Checks every character inserted by this change, so a typed or pasted
                // forbidden character is removed right after entry.
                int begin = changeStart;
                // Clamps the end to the current length so charAt stays inside the text. Example:
                // pasting "a:b" at position 2 gives begin 2 and end 5, and the scan removes the
                // ':' at index 3.
                int end = Math.min(changeStart + changeCount, s.length());
                boolean found = false;
                // Scans backwards so each deletion does not shift the indices still to be checked.
                for (int i = end - 1; i >= begin; i--) {
                    if (matchString.indexOf(s.charAt(i)) >= 0) {
                        s.delete(i, i + 1);
                        found = true;
                    }
                }
                if (found) {
                	Toast toast = Toast.makeText(context, 
							context.getString(type) + context.getString(R.string.tips_folder_not_support) + "\\ / : * ? \" < > |`", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            /**
             * s:变化后的所有字符 start:开始位置 before:被改变的文字大小以前 count:change的文字大小
             */
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records where the latest change starts and how many characters it inserted, for
                // afterTextChanged to scan.
                changeStart = start;
                changeCount = count;
            }
        });
	}
	
	public String getInputText() {
		return editText.getText().toString();
	}

	public interface OnFinishListener {
		boolean onFinish(String str);// 参数为用户在对话框输入的内容，即EditText的内容
	}
}
