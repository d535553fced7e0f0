/*
 * A base fragment that gives subclasses shared helpers: it starts operations through
 * SimpleOperation with itself as the TaskDelegate, and it shows toasts, hides or toggles the soft
 * keyboard, reads and writes preferences through AppCc, reads text from input views and opens
 * activities for a result. Most helpers go through mBaseT, which is only set in onActivityCreated.
 * Calling them before that callback fails on a null host.
 */
package com.sp.here.t.sub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.AppCc;
import com.android.AppT;
import com.sp.here.http.HttpResult;
import com.android.util.AndroidUtil;
import com.android.util.SimpleOperation;
import com.android.util.TaskDelegate;
import com.android.util.ToastUtil;
import com.sp.here.t.BaseT;

import org.apache.commons.lang.StringUtils;

public class BaseFragment extends Fragment implements TaskDelegate,
		View.OnClickListener {
	/**
	 * Host activity cast to BaseT; it stays null until onActivityCreated runs.
	 */
	protected BaseT mBaseT;
	/**
	 * Root view searched by addClickListener and tvTxt(int). This class never assigns it, so a
	 * subclass must set it before either call or they throw NullPointerException.
	 */
	protected View contentView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws ClassCastException if the host activity is not a BaseT.
		mBaseT = (BaseT) getActivity();
	}

	/**
	 * An empty argument list does nothing. An id missing from contentView gives null and throws
	 * NullPointerException.
	 */
	protected void addClickListener(int... onClickId) {
		for (int each : onClickId) {
			contentView.findViewById(each).setOnClickListener(this);
		}
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
	}

	/**
	 * Default work for a flag returns null; subclasses override it to do the real request.
	 */
	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		return null;
	}

	public void doTask(int flag) {
		executeWeb(flag, AppT.DEFAULT_TASK_TEXT);
	}

	/**
	 * Same as doTask(int) with flag 0.
	 */
	public void doTask() {
		executeWeb(0, AppT.DEFAULT_TASK_TEXT);
	}

	/**
	 * Checks the network first. When it is offline, only a toast is shown and no operation starts.
	 */
	public void executeWeb(int flag, String progressText, Object... arg) {
		if (AndroidUtil.netOk(mBaseT)) {
			SimpleOperation.execute(this, mBaseT, flag, progressText, arg);
		} else {
			ToastUtil.centerToast(mBaseT, AppT.NET_WORK_UNABLE);
		}
	}

	/**
	 * Same as executeWeb but skips the network check, for work that needs no connection.
	 */
	public void executeLocal(int flag, String progressText, Object... arg) {
		SimpleOperation.execute(this, mBaseT, flag, progressText, arg);
	}

	public void toast(String msg) {
		ToastUtil.centerToast(mBaseT, msg);
	}

	public void toast(int strRId) {
		ToastUtil.centerToast(mBaseT, getString(strRId));
	}

	/**
	 * Does nothing when the window's soft input mode equals the hidden state or nothing has focus.
	 * Any exception is swallowed, so a failure leaves the keyboard as it was.
	 */
	public void hideKb() {
		try {
			if (mBaseT.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				if (mBaseT.getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) mBaseT
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mBaseT.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * This toggles the keyboard, so a call while it is already shown can hide it.
	 */
	public void showKb() {
		((InputMethodManager) mBaseT.getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		// Need Override
	}

	public boolean getSp(String key, boolean defaultValue) {
		return AppCc.getSp(key, defaultValue);
	}

	public String getSp(String key, String defaultValue) {
		return AppCc.getSp(key, defaultValue);
	}

	public int getSp(String key, int defaultValue) {
		return AppCc.getSp(key, defaultValue);
	}

	/**
	 * Long reads use their own name but still go through AppCc.getSp.
	 */
	public long getLongSp(String key, long defaultValue) {
		return AppCc.getSp(key, defaultValue);
	}

	public void setSp(String key, int value) {
		AppCc.setSp(key, value);
	}

	public void setSp(String key, long value) {
		AppCc.setSp(key, value);
	}

	public void setSp(String key, boolean value) {
		AppCc.setSp(key, value);
	}

	public void setSp(String key, String value) {
		AppCc.setSp(key, value);
	}

	public void removeSp(String key) {
		AppCc.removeSp(key);
	}

	public String etTxt(EditText et) {
		return et.getText().toString();
	}

	public boolean etIsNull(EditText et) {
		// isBlank counts whitespace-only text as empty, so "  " returns true.
		return StringUtils.isBlank(etTxt(et));
	}

	public String tvTxt(TextView tv) {
		return tv.getText().toString();
	}

	public boolean tvIsNull(TextView tv) {
		return StringUtils.isBlank(tvTxt(tv));
	}

	public String tvTxt(int tvId) {
		TextView tv = (TextView) contentView.findViewById(tvId);
		// Returns an empty string instead of throwing when the id is not in contentView.
		return tv != null ? tv.getText().toString() : "";
	}

	public boolean tvIsNull(int tvId) {
		return StringUtils.isBlank(tvTxt(tvId));
	}

	public void open(Class<? extends Activity> className, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(mBaseT, className);
		// Started from the fragment, so the result is delivered to this fragment's
		// onActivityResult.
		startActivityForResult(intent, requestCode);
		mBaseT.openTransition();
	}

	public void open(Class<? extends Activity> className, int requestCode,
			String key, boolean value) {
		Intent intent = new Intent();
		intent.setClass(mBaseT, className);
		intent.putExtra(key, value);
		startActivityForResult(intent, requestCode);
		mBaseT.openTransition();
	}

}
