/*
 * Runs a two-step email sign-up screen: first request a verification code, then register with the
 * email, password and that code. Text watchers on the email, password and code fields enable the
 * register button only while the email contains "@" and the other two fields are non-empty. A
 * successful code request stores the returned token in codeToken and starts a 60-second countdown
 * that keeps the code button locked. register() sends whatever token the last successful request
 * stored, which is null until one succeeds. While a registration call is pending,
 * updateRegisterState(false) locks the form and shows the loading overlay, and any reply or error
 * unlocks it.
 */
package com.lordavia.commonui.account.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.util.Logger;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonui.view.AutoComplete;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Locale;

public class EmailRegisterActivity extends CommonBaseActivity implements View.OnClickListener {

	private SharedPreferences preferences;

	private boolean codeSent = false;
	private LinearLayout loadingLayout;
	private ImageButton clearButton;
	private TextView getCodeButton, registerButton;
	/**
	 * Token from the last successful code request, sent to register() with the typed code; null
	 * until a request succeeds.
	 */
	private String codeToken;
	private AutoComplete emailInput;
	private EditText codeInput, passwordInput, confirmPasswordInput;
	private CodeCountDownTimer countDownTimer;
	private Activity activity;
	private int sendCount = 0;
	private ImageView showPasswordIcon;
	/**
	 * Read by onBackPressed; updateRegisterState sets it true while a registration is running and
	 * false once a reply or error arrives.
	 */
	private boolean finishOnBack = true;

	/**
	 * Whether both password fields currently mask their text; the show-password icon flips it.
	 */
	private boolean passwordHidden = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_email_register);
		preferences = getSharedPreferences("User", Context.MODE_PRIVATE);

		// Views must be bound first, because initTextWatchers uses the fields that initViews
		// assigns.
		initViews();
		initTextWatchers();
		findViewById(R.id.fastreg_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts EmailActivity on top of this screen without finishing it.
				Intent intent = new Intent(activity, EmailActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A countdown still running would go on updating this screen's views.
		countDownTimer.cancel();
	}

	/**
	 * 监听编辑框改变
	 */
	private void initTextWatchers() {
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
				// The clear button shows only while the email field has text; every edit then
				// rechecks whether registration can be enabled.
				if (!s.toString().equals(""))
					clearButton.setVisibility(View.VISIBLE);
				else
					clearButton.setVisibility(View.GONE);
				updateRegisterButton();
			}
		});

		// Password and code edits only recheck the register button. The confirm field has no
		// watcher, so a mismatch is caught on click instead.
		passwordInput.addTextChangedListener(new TextWatcher() {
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
				updateRegisterButton();
			}
		});

		codeInput.addTextChangedListener(new TextWatcher() {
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
				updateRegisterButton();
			}
		});
	}

	private void initViews() {
		// Kept so the anonymous listeners can use the activity as a Context.
		activity = this;
		loadingLayout = findViewById(R.id.conver_ll);

		clearButton = findViewById(R.id.login_clear1_tb);
		getCodeButton = findViewById(R.id.login_ensurecc_bt);
		passwordInput = findViewById(R.id.login_passwd_tb);
		confirmPasswordInput = findViewById(R.id.login_edittext_repasswd);
		codeInput = findViewById(R.id.login_authcode_tb);
		emailInput = findViewById(R.id.login_mailbox_tb);
		// Reads the theme's dropdown background. A result of 0 means the attribute is unset, and
		// the field then keeps its default dropdown. The array is recycled right after this single
		// read.
		TypedArray a = this.obtainStyledAttributes(new int[]{R.attr.mv_dropdown_bgcolor});
		int dropdownColor = a.getResourceId(0, 0);
		a.recycle();
		if (dropdownColor != 0) emailInput.setDropDownBackgroundResource(dropdownColor);
		showPasswordIcon = findViewById(R.id.iv_show_pwd);
		registerButton = findViewById(R.id.login_ensure_bt);
		// Starts unclickable; updateRegisterButton takes over once any watched field changes.
		registerButton.setClickable(false);
		// Counts 60 000 ms in 1 000 ms ticks; each tick shows the whole seconds left.
		countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
		clearButton.setVisibility(View.GONE);

		findViewById(R.id.iv_close).setOnClickListener(this);
		clearButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		emailInput.setOnClickListener(this);
		codeInput.setOnClickListener(this);
		passwordInput.setOnClickListener(this);
		findViewById(R.id.login_rightnow_bt).setOnClickListener(this);
		findViewById(R.id.register_back_bt).setOnClickListener(this);
		findViewById(R.id.iv_show_pwd).setOnClickListener(this);
	}

	/**
	 * Drives the code button's countdown by changing the activity's button directly, which is why
	 * onDestroy cancels it.
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 重新获取验证码
			getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
			getCodeButton.setText("重新获取");
			getCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 秒数显示
			getCodeButton.setTextColor(Color.parseColor("#676970"));
			getCodeButton.setClickable(false);
			// Integer division drops the fraction, so 42 500 ms left shows "(42) ".
			getCodeButton.setText("(" + millisUntilFinished / 1000 + ") ");
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) { // 点击输入框以外的区域时隐藏软键盘
		// Only a finger-down can hide the keyboard, and every down still passes through super so
		// the touched view receives it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v == null)
				return super.dispatchTouchEvent(ev);
			boolean isShouldHideInput = shouldHideInput(v, ev);
			if (isShouldHideInput) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other actions go straight to the window and fall back to the activity's onTouchEvent if
		// no view consumed them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * True only when the focused view is an EditText and the touch lies outside its window bounds.
	 * The comparisons are strict, so a touch exactly on an edge counts as outside and hides the
	 * keyboard.
	 */
	public boolean shouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			boolean isInEt = event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom;
			return !isInEt;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// super runs first in every case; finish() follows only while finishOnBack is true.
		super.onBackPressed();
		if (!finishOnBack)
			return;
		finish();
	}

	public void requestEmailCode() {
		// Maps the device locale to the area value sent with the request. zh-CN gives "cn" and
		// zh-TW gives "tr". Every other locale gives "en", including zh with any other country.
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		String area = "en";
		if (country.equals("CN") && language.equals("zh")) {
			area = "cn";
		} else if (country.equals("TW") && language.equals("zh")) {
			area = "tr";
		}

		UserManager.getInstance().sendEmailCode(emailInput.getText().toString(), area)
				.subscribe(new Observer<ResponseResult<String>>() {
					@Override
					public void onSubscribe(Disposable d) {
						Logger.debug("RegisterActivity loadData onSubscribe.");
					}

					@Override
					public void onNext(ResponseResult<String> baseCode) {
						// A 4444 reply resets the button to its idle label and shows the server's
						// message. Any other code counts as sent: the token is stored and the
						// countdown starts, which keeps the button locked.
						if (baseCode.getCode() == 4444) {
							getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
							getCodeButton.setClickable(true);
							getCodeButton.setText(R.string.tr_register_get_code);
							Toast.makeText(EmailRegisterActivity.this, baseCode.getMsg(), Toast.LENGTH_LONG).show();
						} else {
							codeSent = true;
							codeToken = baseCode.getData();
							countDownTimer.start();
						}
					}

					@Override
					public void onError(Throwable e) {
						// A failed call resets the button the same way a 4444 reply does, but
						// shows the no-network message.
						getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
						getCodeButton.setClickable(true);
						getCodeButton.setText(R.string.tr_register_get_code);
						Toast.makeText(EmailRegisterActivity.this, R.string.tr_no_network,
								Toast.LENGTH_LONG).show();
						Logger.error("RegisterActivity loadData onError.", e);
					}

					@Override
					public void onComplete() {
						Logger.debug("RegisterActivity loadData onSubscribe.");
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_rightnow_bt) {
			finish();
		} else if (v.getId() == R.id.login_clear1_tb) {
			emailInput.setText("");
			clearButton.setVisibility(View.GONE);
		} else if (v.getId() == R.id.login_ensurecc_bt) {
			if (!canSubmit()) {
				return;
			}
			// The only email check is the presence of "@". On passing, the button is locked and
			// relabelled before the request, so a second tap cannot send another one.
			if (String.valueOf(emailInput.getText()).contains("@")) {
				getCodeButton.setTextColor(Color.parseColor("#676970"));
				getCodeButton.setClickable(false);
				getCodeButton.setText(R.string.tr_register_sending_code);
				requestEmailCode();
			} else {
				Toast.makeText(this, R.string.tr_error_incorrect_email,
						Toast.LENGTH_LONG).show();
			}
		} else if (v.getId() == R.id.login_ensure_bt) {
			if (!canSubmit()) {
				return;
			}

			// Repeats the watcher's rule. The confirmation must then equal the password exactly
			// before the form locks and register() is called.
			if (!String.valueOf(emailInput.getText()).contains("@")
					|| passwordInput.getText().toString().equals("")
					|| codeInput.getText().toString().equals("")) {
				Toast.makeText(EmailRegisterActivity.this, R.string.tr_register_fill, Toast.LENGTH_LONG).show();
			} else {
				if (passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
					updateRegisterState(false);
					register();
				} else
					Toast.makeText(EmailRegisterActivity.this, R.string.tr_repasswd_no_match_passwd,
							Toast.LENGTH_LONG).show();
			}
		} else if (v.getId() == R.id.register_back_bt) {
			finish();
		} else if (v.getId() == R.id.iv_show_pwd) {
			if (passwordHidden) {
				passwordHidden = false;
				showPasswordIcon.setImageResource(R.drawable.show_pwd_yes);
			} else {
				showPasswordIcon.setImageResource(R.drawable.show_pwd_no);
				passwordHidden = true;
			}
			// Both fields get the same type, so they always mask or show together.
			int type = InputType.TYPE_CLASS_TEXT | (passwordHidden ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			passwordInput.setInputType(type);
			confirmPasswordInput.setInputType(type);
		}
	}

	/**
	 * cancel=true restores the form after a reply; false locks it for a pending request. Only the
	 * email field, password field and clear button are toggled; the code and confirm fields stay
	 * editable.
	 */
	private void updateRegisterState(boolean cancel) {
		if (cancel) {
			// Re-derives the button state from the current fields, so the button returns enabled
			// only if they still pass the check.
			updateRegisterButton();
			finishOnBack = false;
			registerButton.setText(R.string.tr_confirm);
			emailInput.setEnabled(true);
			passwordInput.setEnabled(true);
			clearButton.setEnabled(true);

			loadingLayout.setVisibility(View.GONE);
		} else {
			finishOnBack = true;
			registerButton.setEnabled(false);
			registerButton.setClickable(false);
			registerButton.setText(R.string.tr_registering);
			emailInput.setEnabled(false);
			passwordInput.setEnabled(false);
			clearButton.setEnabled(false);

			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	private boolean canSubmit() {
		return true;
	}

	/**
	 * Enabled means the email contains "@" and the password and code are non-empty; the confirm
	 * field is checked only on click.
	 */
	private void updateRegisterButton() {
		if (!String.valueOf(emailInput.getText()).contains("@")
				|| passwordInput.getText().toString().equals("")
				|| codeInput.getText().toString().equals("")) {
			registerButton.setEnabled(false);
			registerButton.setClickable(false);
		} else {
			registerButton.setEnabled(true);
			registerButton.setClickable(true);
		}
	}

	private void register() {
		// Sends the stored codeToken with the typed code; the token is null if no code request has
		// succeeded.
		UserManager.getInstance().register(this, emailInput.getText().toString(),
				passwordInput.getText().toString(), codeInput.getText().toString(), codeToken, LoginingInfo.TYPE_EMAIL)
				.subscribe(new Observer<ResponseResult<User2>>() {
					@Override
					public void onSubscribe(Disposable d) {
						Logger.debug("RegisterActivity loadData onSubscribe.");
					}

					@Override
					public void onNext(ResponseResult<User2> loginResponse) {
						// Unlocks the form before looking at the code. 1000 and 1111 show the
						// email-exists message, 0 returns RESULT_OK to the caller and closes, 4444
						// shows the server's message, and any other code only unlocks the form.
						updateRegisterState(true);
						switch (loginResponse.getCode()) {
							case 1000:
							case 1111:
								Toast.makeText(EmailRegisterActivity.this,
										R.string.tr_email_exist, Toast.LENGTH_LONG)
										.show();
								break;
							case 0:
								setResult(RESULT_OK);
								finish();
								break;
							case 4444:
								Toast.makeText(EmailRegisterActivity.this,
										loginResponse.getMsg(), Toast.LENGTH_LONG)
										.show();
								break;
						}
					}

					@Override
					public void onError(Throwable e) {
						updateRegisterState(true);
						Toast.makeText(EmailRegisterActivity.this,
								R.string.tr_register_fail, Toast.LENGTH_LONG)
								.show();
						Logger.error("RegisterActivity loadData onError.", e);
					}

					@Override
					public void onComplete() {
						Logger.debug("RegisterActivity loadData onSubscribe.");
					}
				});
	}
}
