/*
 * Requests a password-reset email for an address typed into a single field. Submitting locks the
 * field and shows the loading overlay, then sendResetEmail asks UserManager to send the mail; any
 * reply or error unlocks the form again. A 0 reply reveals the success panel with the address
 * highlighted. Leaving through the back button after that returns the address under
 * EmailActivity.EXTRA_EMAIL, while the cancel button always returns the typed text under "email".
 * finishOnBack blocks the system back key while a request is pending.
 */
package com.lordavia.commonui.account.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.util.Logger;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ForgetActivity extends CommonBaseActivity implements View.OnClickListener {
	private SharedPreferences preferences;

	private LinearLayout successLayout, loadingLayout;
	private TextView successText, cancelButton, submitButton;
	private View gapView;
	private ImageButton backButton, clearButton;
	private AppCompatAutoCompleteTextView emailInput;

	/**
	 * False only while a reset request is pending; onBackPressed ignores the back key then.
	 */
	private boolean finishOnBack = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		initViews();

		setTitleResource(R.string.tr_forget_title);
		preferences = getSharedPreferences("User", Context.MODE_PRIVATE);

		initTextWatcher();
	}

	private void sendResetEmail() {
		UserManager.getInstance().sendResetPasswordEmail(emailInput.getText().toString())
				.subscribe(new Observer<ResponseResult<String>>() {
					@Override
					public void onSubscribe(Disposable d) {
						Logger.debug("RegisterActivity onSubscribe.");
					}

					@Override
					public void onNext(ResponseResult<String> statusCode) {
						// Unlocks the form first whatever the code. 1111 shows the error toast, 0
						// shows the success panel, and any other code leaves the screen unchanged.
						updateSubmitState(true);
						switch (statusCode.getCode()) {
							case 1111:
								Toast.makeText(ForgetActivity.this, R.string.tr_forget_error,
										Toast.LENGTH_LONG).show();
								break;
							case 0:
								gapView.setVisibility(View.GONE);
								// Wraps the address in a font tag, inserts it into the string
								// resource and parses the result as HTML, so only the address is
								// coloured.
								successText.setText(Html.fromHtml(getResources().getString(
										R.string.tr_forget_send_to,
										"<font color=\"#FF4081\">"
												+ emailInput.getText().toString()
												+ "</font>")));
								successLayout.setVisibility(View.VISIBLE);
								break;
						}
					}

					@Override
					public void onError(Throwable e) {
						updateSubmitState(true);
						Toast.makeText(ForgetActivity.this, R.string.tr_forget_error,
								Toast.LENGTH_LONG).show();
						Logger.error("RegisterActivity onError.", e);
					}

					@Override
					public void onComplete() {
						Logger.debug("RegisterActivity onSubscribe.");
					}
				});
	}

	private void initViews() {
		backButton = findViewById(R.id.backbt);
		clearButton = findViewById(R.id.login_clear1_tb);
		cancelButton = findViewById(R.id.login_cancel_bt);
		successText = findViewById(R.id.input_password_success_text);
		gapView = findViewById(R.id.email_gap_view);
		successLayout = findViewById(R.id.password_success_ll);
		// Hidden until a reset mail is sent; the back button's handler checks this visibility to
		// decide whether to return a result.
		successLayout.setVisibility(View.GONE);
		loadingLayout = findViewById(R.id.conver_ll);
		emailInput = findViewById(R.id.login_mailbox_tb);
		// A 0 resource id means the theme has no dropdown background, so the field keeps its
		// default.
		TypedArray a = this.obtainStyledAttributes(new int[]{R.attr.mv_dropdown_bgcolor});
		int dropdownColor = a.getResourceId(0, 0);
		a.recycle();
		if (dropdownColor != 0) emailInput.setDropDownBackgroundResource(dropdownColor);
		submitButton = findViewById(R.id.login_submit_bt);
		// Starts unclickable; updateSubmitButton enables it once the field has text.
		submitButton.setClickable(false);
		clearButton.setVisibility(View.GONE);

		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		emailInput.setOnClickListener(this);
		findViewById(R.id.backbt).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// While locked, the back key is dropped entirely, before super can run.
		if (!finishOnBack)
			return;
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backbt) {
			// The email is returned only after a successful send. Otherwise the screen closes with
			// no result set here.
			if (successLayout.getVisibility() == View.VISIBLE) {
				setResult(RESULT_OK,
						new Intent().putExtra(EmailActivity.EXTRA_EMAIL, emailInput.getText().toString()));
			}
			finish();
		} else if (v.getId() == R.id.login_clear1_tb) {
			emailInput.setText("");
			clearButton.setVisibility(View.GONE);
		} else if (v.getId() == R.id.login_submit_bt) {
			// Only emptiness is checked here, with no "@" test; any non-empty text locks the form
			// before the request goes out.
			if (TextUtils.isEmpty(emailInput.getText().toString())) {
				Toast.makeText(this, R.string.tr_register_fill, Toast.LENGTH_LONG)
						.show();
			} else {
				updateSubmitState(false);
				sendResetEmail();
			}
		} else if (v.getId() == R.id.login_cancel_bt) {
			// Returns whatever is typed, even empty, under the literal key "email".
			String email = emailInput.getText().toString();
			setResult(RESULT_OK, new Intent().putExtra("email", email));
			finish();
		}
	}

	/**
	 * cancel=true restores the idle form and re-derives the button from the field. false disables
	 * the field, clear button and submit button, then shows the overlay.
	 */
	private void updateSubmitState(boolean cancel) {
		if (cancel) {
			updateSubmitButton();
			submitButton.setText(R.string.tr_forget_password_ok);

			emailInput.setEnabled(true);
			clearButton.setEnabled(true);
			loadingLayout.setVisibility(View.GONE);
			finishOnBack = true;
		} else {
			submitButton.setEnabled(false);
			submitButton.setClickable(false);
			submitButton.setText(R.string.tr_forget_password_ing);
			emailInput.setEnabled(false);
			clearButton.setEnabled(false);

			loadingLayout.setVisibility(View.VISIBLE);
			finishOnBack = false;
		}
	}

	private void updateSubmitButton() {
		if (!TextUtils.isEmpty(emailInput.getText().toString())) {
			submitButton.setEnabled(true);
			submitButton.setClickable(true);
		} else {
			submitButton.setEnabled(false);
			submitButton.setClickable(false);
		}
	}

	// 点击输入框以外的区域时隐藏软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN, hides the keyboard only when the touch falls outside the focused
		// EditText; the event still reaches the views either way.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v == null)
				return super.dispatchTouchEvent(ev);
			boolean isShouldHideInput = shouldHideInput(v, ev);
			if (isShouldHideInput) {// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * True only for a focused EditText touched outside its window bounds; edge pixels count as
	 * outside.
	 */
	public boolean shouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			boolean isInEt = event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom;
			return !isInEt; // isOutEt
		}
		return false;
	}

	private void initTextWatcher() {
		emailInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while there is text, and the submit button follows
				// the same emptiness rule.
				if (!s.toString().equals("")) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
				updateSubmitButton();
			}
		});
	}

}
