/*
 * An EditText subclass that adds no behaviour. Its two constructors let it be created from code or
 * inflated from an XML layout.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The password fields of AcOption: a plain EditText.
 */
public class IphoneClearEditText extends EditText {

	public IphoneClearEditText(Context context) {
		super(context);
	}

	public IphoneClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
