/*
 * Builds a toast whose only content is a TextView with white text on a dark background, padded in
 * pixels.
 */
package com.telterix.richmedia.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A Toast whose view is a single white text on a dark background.
 */
public class MessageToast extends Toast {

	public MessageToast(Context context) {
		super(context);
	}

	/**
	 * Called with a String, this overload is chosen over Toast's CharSequence makeText, because
	 * String is the more specific type.
	 */
	public static MessageToast makeText(Context context, String text, int duration) {
		MessageToast toast = new MessageToast(context);
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundColor(0xCC000000);
		textView.setPadding(24, 16, 24, 16);
		toast.setView(textView);
		toast.setDuration(duration);
		return toast;
	}
}
