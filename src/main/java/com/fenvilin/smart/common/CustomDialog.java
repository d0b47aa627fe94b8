/*
 * Builds the app's prompt dialogs without a title bar, using the custom_dialog layout. The Builder
 * collects the texts, an optional extra view and the button listeners. create() then inflates the
 * layout, hides every part left unset and wires the two buttons to report to their listeners.
 */
package com.fenvilin.smart.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilin.smart.activity.R;

/**
 * The app's prompt dialog: a title, a message or another view, and up to two buttons.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Builds the dialog like AlertDialog.Builder. A button's listener gets the dialog and
	 * BUTTON_POSITIVE or BUTTON_NEGATIVE; the dialog stays open until the listener dismisses it.
	 */
	public static class Builder {
		/**
		 * Used both to resolve string resource ids at the moment each setter is called and to
		 * build the dialog.
		 */
		private Context context;
		private String title;
		private String message;
		private View otherView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The id is read at once, and a later call to either setTitle replaces the earlier title.
		 */
		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * A view shown under the message, e.g. an input field.
		 */
		public Builder setOtherView(View otherView) {
			// The view is added to the dialog in create(), so it must not already have a parent.
			this.otherView = otherView;
			return this;
		}

		/**
		 * A null listener makes the button simply dismiss the dialog.
		 */
		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getString(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getString(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Each call makes a new dialog from the current builder state. A set otherView can join
		 * only one of them, because adding it a second time throws while it still has a parent.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// This must come before setContentView, since window features can't be requested after
			// content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

			TextView titleView = (TextView) layout.findViewById(R.id.custom_dialog_title);
			if (title != null) {
				titleView.setText(title);
			} else {
				// GONE rather than INVISIBLE, so an unset part takes no room in the dialog.
				titleView.setVisibility(View.GONE);
			}
			TextView messageView = (TextView) layout.findViewById(R.id.custom_dialog_message);
			if (message != null) {
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}
			ViewGroup content = (ViewGroup) layout.findViewById(R.id.custom_dialog_content);
			if (otherView != null) {
				content.addView(otherView);
			} else {
				content.setVisibility(View.GONE);
			}
			// The two buttons share setButton and differ only in their text, their listener and
			// the which code they report.
			setButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_positive), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_negative), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * A button whose text was never set is hidden and gets no click handler.
		 */
		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// Passing which lets one listener serve both buttons. The dialog closes
						// only if the listener calls dismiss.
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
