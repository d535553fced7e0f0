/*
 * Collects free-text feedback, caps it at MAX_COUNT characters while the user types, and submits
 * it with the user id. After each edit a TextWatcher trims any overflow and refreshes a counter
 * label. The submit button sends the text through doTask when it is not blank, and taskDone closes
 * the screen on success.
 */
package com.sp.here.t.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.widgets.MyButton;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.BaseT;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang.StringUtils;

/**
 * @ClassName: IdeaFeedbackT
 * @Description: 意见反馈
 */
public class IdeaFeedbackT extends BaseT {
	private final String TAG = "意见反馈页面";
	private static final int MAX_COUNT = 200;

	@ViewInject(R.id.idea_btn)
	private MyButton ideaBtn;
	@ViewInject(R.id.idea_content_txt)
	private EditText contentEt;
	@ViewInject(R.id.idea_left_zishu_txt)
	private TextView leftZishuTxt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idea_feedback);

		contentEt.addTextChangedListener(mTextWatcher);
		contentEt.setSelection(contentEt.length());
		// 设置自动获取焦点
		contentEt.setFocusable(true);
		contentEt.setFocusableInTouchMode(true);
		contentEt.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setLeftCount();
	}

	private void setLeftCount() {
		// Shows how many characters have been entered, not how many remain.
		leftZishuTxt.setText(String.valueOf(getInputCount()));
	}

	private long getInputCount() {
		return calculateLength(contentEt.getText().toString());
	}

	/**
	 * @Description: 注意：计算发布帖子字数时，一个字母也按一个字数计算
	 */
	private long calculateLength(CharSequence c) {
		// Every character counts as one, so the result equals the text length; "ab中" gives 3.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			len++;
		}
		return Math.round(len);
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = contentEt.getSelectionStart();
			editEnd = contentEt.getSelectionEnd();
			// The watcher removes itself while editing, otherwise delete and setText would call
			// afterTextChanged again.
			contentEt.removeTextChangedListener(mTextWatcher);
			// Each pass deletes the character before the cursor and moves the cursor back one.
			// Example: typing into 200 characters with the cursor at 150 gives 201 characters and
			// a cursor at 151, so the new character is deleted and the cursor returns to 150.
			while (calculateLength(s.toString()) > MAX_COUNT) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			contentEt.setText(s);
			contentEt.setSelection(editStart);
			contentEt.addTextChangedListener(mTextWatcher);
			setLeftCount();
		}
	};

	@OnClick({R.id.back_img, R.id.idea_btn, R.id.me})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.idea_btn:
			// Blank input only shows a toast; the keyboard is hidden in both cases.
			if (StringUtils.isBlank(etTxt(contentEt))) {
				toast("请输入反馈意见");
			} else {
				doTask(0);
			}
			((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(ideaBtn.getWindowToken(), 0);
			break;
		case R.id.back_img://返回
			goBack();
			break;
		}
	}

	@Override
	public HttpResult doTask(int type, Object... args) throws Exception {
		// Every task type sends the same request: the user id plus the current text.
		return HttpService.insertproblem(App.getUserId_2(), etTxt(contentEt));
	}

	@Override
	public void taskDone(int type, HttpResult result) {
		// A null result shows the generic error and the screen stays open for another try.
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			toast("反馈成功");
			goBack();
		} else {
			toast(result.returnMsg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
