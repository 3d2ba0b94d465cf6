package com.dalrolio.ext;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.ram.uc.R;

/**
 * A dialog with no title whose whole content is the given view.
 */
public class CommonDialog extends Dialog {
	public static final ViewGroup.LayoutParams FILL = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	public CommonDialog(Context context, View view) {
		super(context, R.style.dialog);
		setContentView(view, FILL);
	}
}
