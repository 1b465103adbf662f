/*
 * An EditText for a six-digit payment password: digits only, shown as dots, at most six. Every
 * change goes to the listener's onTextChanged, and entering the sixth digit calls onComplete with
 * a copy of the six digits.
 */
package com.meldarex.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasswordView extends EditText {

	/** 密码位数 */
	private static final int PASSWORD_LENGTH = 6;

	private EditTextContentListener listener;

	public PasswordView(Context context) {
		super(context);
		init();
	}

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setSingleLine(true);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (listener == null) {
					return;
				}
				// Copies are handed out, so later edits do not change what the listener kept.
				String text = s.toString();
				listener.onTextChanged(text);
				if (text.length() == PASSWORD_LENGTH) {
					listener.onComplete(text);
				}
			}
		});
	}

	public void setOnEditTextContentListener(EditTextContentListener listener) {
		this.listener = listener;
	}

	/**
	 * 密码输入监听
	 */
	public interface EditTextContentListener {
		/** 每次输入变化 */
		void onTextChanged(CharSequence text);

		/** 输入满6位 */
		void onComplete(CharSequence text);
	}
}
