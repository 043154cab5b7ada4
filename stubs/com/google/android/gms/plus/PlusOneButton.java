/* Stand-in for Google's +1 button: a button (its word and look come from the layout) that keeps its page
 * and request code, and opens that page for a result when clicked. */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button {
	private String mUrl;
	private int mRequestCode;

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(String url, int requestCode) {
		mUrl = url;
		mRequestCode = requestCode;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		((Activity) getContext()).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)), mRequestCode);
		return true;
	}
}
