/*
 * Checks typed characters and whole strings from edit fields, and on a rejection shows one centred
 * short toast. Each rejecting check cancels the toast held in myToast before showing a new one, so
 * messages replace one another rather than queue; most texts start with the caller-set msg prefix.
 * The per-character checks also delete the rejected text from the Editable and expect start to be
 * the cursor position after the typed character. ChineseAndLength and wifiNameLimit chain these
 * checks and stop at the first rejection.
 */
package com.fenvilin.smart.common;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.widget.Toast;

import com.fenvilin.smart.activity.R;

import java.lang.Character.UnicodeBlock;

public class EditTextLimit {
	/**
	 * The only toast kept, reused by every check and by toastCancel.
	 */
	private Toast myToast;
	/**
	 * Prefix for most messages, set by setMsg; if it is never set, string concatenation renders it
	 * as the text null.
	 */
	private String msg;
	private Context mContext;

	public EditTextLimit(Context mContext) {
		this.mContext = mContext;

	}

	
	/**
	 * Counts as Chinese any char in the CJK ideograph, CJK symbol and punctuation, half/full-width
	 * form or general punctuation blocks, so a full-width comma or a curly quote is rejected along
	 * with ideographs.
	 */
	public boolean isChinese(char a) {
		
		 UnicodeBlock ub = UnicodeBlock.of(a);  
		    if(ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS 
		    		 
		    		
		    		|| ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS  
		    	    || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A  
		    	    || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B  
		    	    || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION  
		    	    || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS  
		    	    || ub == UnicodeBlock.GENERAL_PUNCTUATION) {  
		    return true;  
		    }  
		    return false;      
	}

	/**
	 * 不支持中文处理
	 * 
	 * @param a
	 *            输入的字符
	 * @param s
	 *            编辑框内的String
	 * @param start
	 *            start
	 * @param end
	 *            end
	 * @return 如果包含中文。则返回true
	 */
	public boolean ChineseLimit(Editable s, char a, int start, int end) {

		if (isChinese(a)) {
			if (myToast != null) {
				myToast.cancel();
			}
			myToast = Toast
					.makeText(
							mContext, msg
									+mContext.getString(R.string.tips_not_support_chinese_characters),
							Toast.LENGTH_SHORT);
			myToast.setGravity(Gravity.CENTER, 0, 0);
			myToast.show();
			// Removes from one before start up to end; with start = end = 5 this deletes only
			// index 4, the character just typed, so start must be at least 1.
			s.delete(start - 1, end);
			return true;
		}
		// Reached only for characters not counted as Chinese, so a comma, double quote or single
		// quote is then rejected with its own message.
		if (CommaAndQuotationLimit(s, a, start, end)) {
			return true;
		}

		return false;
	}

	/**
	 * 逗号双引号单引号过滤
	 * 
	 * @param start
	 * @param end
	 */
	public boolean CommaAndQuotationLimit(Editable s, char a, int start, int end) {

		if (String.valueOf(a)
				.matches(
						"[,\"']")) {
			if (myToast != null) {
				myToast.cancel();
			}
			myToast = Toast
					.makeText(
							mContext,
							msg +mContext.getString(R.string.tips_not_support_comma_and_Quote),
							Toast.LENGTH_SHORT);
			myToast.setGravity(Gravity.CENTER, 0, 0);
			myToast.show();
			s.delete(start - 1, end);
			return true;
		}
		return false;

	}

	/**
	 * 特殊字符过滤
	 * 
	 * @param start
	 * @param end
	 */
	public boolean SpecialCharacterLimit(Editable s, char a, int start, int end) {

		if (String
			.valueOf(a)
				.matches(
						"")) {
			if (myToast != null) {
				myToast.cancel();
			}
			myToast = Toast.makeText(mContext,
					msg +mContext.getString(R.string.tips_not_special_character),
					Toast.LENGTH_SHORT);
			myToast.setGravity(Gravity.CENTER, 0, 0);
			myToast.show();
			s.delete(start - 1, end);
			return true;
		}
		return false;

	}

	/**
	 * 输入框限长
	 * 
	 * @param i
	 *            输入此字符前编辑框的长度
	 * @param length
	 *            允许的最大长度
	 * @param start
	 *            start
	 * @param end
	 *            end
	 */
	public boolean LengthLimit(Editable s, int i, int length, int start,
			int end) {
		// Rejects only when the length before the keystroke exceeds the limit: with length 32, i =
		// 33 deletes while i = 32 passes.
		if (i > length) {

			if (myToast != null) {
				myToast.cancel();
			}
			myToast = Toast.makeText(mContext,
					msg +mContext.getString(R.string.tips_input_length)
							+ (length), Toast.LENGTH_SHORT);
			myToast.setGravity(Gravity.CENTER, 0, 0);
			myToast.show();
			s.delete(start - 1, end);
			return true;

		}

		return false;

	}

	/**
	 * 输入框不支持中文，且限长
	 * 
	 * @param s
	 *            编辑框内的String
	 * @param a
	 *            输入的字符
	 * @param i
	 *            输入此字符前编辑框的长度
	 * @param length
	 *            允许的最大长度
	 * @param start
	 *            start
	 * @param end
	 *            end
	 */
	public void ChineseAndLength(Editable s, char a, int i, int length,
			int start, int end) {
		// The Chinese and punctuation rules run before the length rule, so a rejected character
		// gives at most one toast and one deletion.
		if (ChineseLimit(s, a, start, end)) {

			return;
		}

		if (LengthLimit(s, i, length, start, end)) {

			return;
		}

	}

	/**
	 * SSID输入控制
	 * 
	 * @param s
	 * @param i
	 * @param length
	 * @param start
	 * @param end
	 */
	public void wifiNameLimit(Editable s, char a, int i, int length, int start,
			int end) {
		if (LengthLimit(s, i, length, start, end)) {
			return;
		}
		String editable = s.toString();
		// Tests the whole text, not just the typed char: every character must be printable ASCII,
		// space through tilde, and this message has no msg prefix.
		if (!editable
				.matches("[\\x20-\\x7E]*"))
			{
			if (myToast != null) {
				myToast.cancel();
			}
			myToast = Toast.makeText(mContext,
					mContext.getString(R.string.tips_wifi_name_limit),
					Toast.LENGTH_SHORT);
			myToast.setGravity(Gravity.CENTER, 0, 0);
			myToast.show();
			// Only the unsupported characters just before the cursor are taken out, so valid
			// text and one elsewhere in the name stay.
			while (start > 0 && !editable.substring(start - 1, start)
					.matches("[\\x20-\\x7E]")) {
				start = start - 1;
			}

			// Example: text ab你好 with start = end = 4 walks start back past 好 and 你 to 2, and
			// delete(2, 4) leaves ab.
			if (start >= 0 ) {
				s.delete(start, end);
			}

		}

	}

	/**
	 * 是否以字符或数字开头
	 * 
	 * @param str
	 */
	public boolean startWithLetterAndNumber(String str) {
		// Returns true only when the first char is an ASCII letter or digit; null or empty text
		// returns false without a toast. Unlike the space and point checks, true here means
		// accepted.
		boolean temp = false;
		if (str == null || str.equals("")) {
			temp = false;
			return temp;
		} else {
			if (str
					.substring(0, 1)
					.matches(
							"[a-zA-Z0-9]")) {

				temp = true;

			} else {
				if (myToast != null) {
					myToast.cancel();
				}
				myToast = Toast
						.makeText(
								mContext,
								msg +mContext
						.getString(R.string.tips_not_support_start_with_characters),
								Toast.LENGTH_SHORT);
				myToast.setGravity(Gravity.CENTER, 0, 0);
				myToast.show();
				temp = false;
			}

		}

		return temp;

	}

	/**
	 * 是否以字符开头
	 * 
	 * @param str
	 */
	public boolean startWithLetter(String str) {
		boolean temp = false;
		if (str == null || str.equals("")) {
			temp = false;
			return temp;
		} else {
			if (str
					.substring(0, 1)
					.matches(
							"")) {

				temp = true;

			} else {
				if (myToast != null) {
					myToast.cancel();
				}
				myToast = Toast
						.makeText(
								mContext,
								msg +"",
								Toast.LENGTH_SHORT);
				myToast.setGravity(Gravity.CENTER, 0, 0);
				myToast.show();
				temp = false;
			}

		}

		return temp;

	}

	public boolean startWithPoint(String str) {
		boolean temp = false;
		if (str == null || str.equals("")) {
			temp = false;
			return temp;
		} else {
			if (str
					.substring(0, 1)
					.equals("")) {
				if (myToast != null) {
					myToast.cancel();
				}
				myToast = Toast
					.makeText(
							mContext,
									mContext.getString(R.string.tips_not_support_start_with_point),
									Toast.LENGTH_SHORT);
				myToast.setGravity(Gravity.CENTER, 0, 0);
				myToast.show();
				temp = true;

			} else {
				temp = false;
			}

		}

		return temp;

	}

	/**
	 * Returns true, with a toast, when the last char is a space, so true means rejected; null or
	 * empty text gives false without a toast.
	 */
	public boolean endWidthSpace(String str) {
		boolean temp = false;
		if (str == null || str.equals("")) {
			temp = false;
			return temp;
		} else {
			if (str.substring(str.length() - 1, str.length()).equals(" ")) {
				if (myToast != null) {
					myToast.cancel();
				}
				myToast = Toast
						.makeText(
								mContext,
										msg +mContext
												.getString(R.string.tips_not_support_end_with_space),
										Toast.LENGTH_SHORT);
				myToast.setGravity(Gravity.CENTER, 0, 0);
				myToast.show();
				temp = true;

			} else {
				temp = false;
			}

		}

		return temp;

	}

	/**
	 * Same polarity as endWidthSpace, but its message carries no msg prefix.
	 */
	public boolean startWithSpace(String str) {
		boolean temp = false;
		if (str == null || str.equals("")) {
			temp = false;
			return temp;
		} else {
			if (str
					.substring(0, 1)
					.equals(" ")) {
				if (myToast != null) {
					myToast.cancel();
				}
				myToast = Toast
					.makeText(
							mContext,
									mContext.getString(R.string.tips_not_support_start_with_space),
									Toast.LENGTH_SHORT);
				myToast.setGravity(Gravity.CENTER, 0, 0);
				myToast.show();
				temp = true;

			} else {
				temp = false;
			}

		}

		return temp;

	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Hides whatever toast the last rejection showed; does nothing if no check has shown one yet.
	 */
	public void toastCancel() {
		if (null != myToast) {
			myToast.cancel();
		}
	}
}
