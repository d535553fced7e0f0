/*
 * Android screen that binds a bank card to the signed-in user, either as a person or, for user
 * types other than 0, optionally as a company. onCreate reads the caller's MyWallet and the user
 * info, then sets up the identity switch and a watcher that regroups the card number into blocks
 * of four. The finish button validates fields and runs action 1, which calls the personal or
 * company binding service. Bank, city and branch pickers report back through onActivityResult with
 * request codes 102 to 104. taskDone then branches on the wallet's tag to close, open another page
 * or fetch the bound-card list (action 5).
 */
package com.sp.here.t.wallt;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.widget.ClearEditText;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.BankMode;
import com.sp.here.mode.City;
import com.sp.here.mode.MyWallet;
import com.sp.here.t.BaseT;
import com.sp.here.t.siji.OftenRunCity;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加银行卡
 */
public class AddBankT extends BaseT {

	@ViewInject(R.id.add_bank_identity_rg)
	private RadioGroup identityRg;//用户身份
	@ViewInject(R.id.add_bank_bank_card_number_et)
	private ClearEditText bankCardNumberEt;//银行卡号
	@ViewInject(R.id.add_bank_name_txt)
	private TextView nameTxt;//户名
	@ViewInject(R.id.add_bank_affiliated_bank_tv)
	private TextView affiliatedBankTv;//所属银行
	@ViewInject(R.id.add_bank_account_open_tv)
	private TextView accountOpenTv;//开户地点
	@ViewInject(R.id.add_bank_affiliated_bank_subbranch_tv)
	private TextView affiliatedBankSubbranchTv;//所属支行
	@ViewInject(R.id.add_bank_finish_btn)
	private Button bankFinishBtn;
	@ViewInject(R.id.add_bank_name_personal_or_company_tv)
	private TextView personalOrCompany;

	/**
	 * User info JSON from App, read for the "Name" shown in the personal name field and the
	 * "Company" prefilled for company binding.
	 */
	private JSONObject data;
	/**
	 * Changed only by the radio listener, which is attached only when the user type is not 0, so
	 * user type 0 always binds as a person.
	 */
	private int identity = 0;  //0：个人  1：公司
	private MyWallet myWallet;//传递实体类
	private final String TAG = "添加银行卡页面";

	@ViewInject(R.id.add_bank_personal_rb)
	private RadioButton personalRb;

	@ViewInject(R.id.add_bank_company_rb)
	private RadioButton companyRb;

	@ViewInject(R.id.add_bank_name_tv)
	private ClearEditText nameTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bank);
		// The wallet's tag, set by the caller, decides what taskDone does after a successful
		// binding.
		myWallet = (MyWallet) getIntent().getSerializableExtra("MyWalletT");
		data = App.getUserInfo();
		nameTxt.setText(data.optString("Name"));
		if (App.getUserType() == 0) {
			hideViewId(R.id.add_bank_type_layout, true);
		} else {
			// The default is checked before the listener is attached, so this first selection does
			// not run the switch below; the starting visibility comes from the layout.
			identityRg.check(R.id.add_bank_personal_rb);//默认选中个人认证
			identityRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int id =group.getCheckedRadioButtonId();
					switch (id) {
						case R.id.add_bank_personal_rb://个人认证
							identity = 0;
							hideViewId(R.id.add_bank_company_layout, true);//隐藏公司布局
							showViewById(R.id.add_bank_name_txt);
							hideViewId(R.id.add_bank_name_tv, true);
							personalOrCompany.setText("户      名");
							nameTxt.setText(data.optString("Name"));
							break;
						case R.id.add_bank_company_rb://公司认证
							identity = 1;
							showViewById(R.id.add_bank_company_layout);//显示公司布局
							showViewById(R.id.add_bank_name_tv);
							hideViewId(R.id.add_bank_name_txt, true);
							personalOrCompany.setText("公司名称");
							// Prefills the editable company name, and editTextAfter then puts the
							// cursor after that text.
							nameTv.setText(data.optString("Company"));
							nameTv.setHint("请输入您的公司名称");
							editTextAfter(nameTv);
							break;
					}
				}
			});
		}
		editTextAfter(nameTv);
		initEditText();
	}

	//edittext 的光标在后面
	public void editTextAfter(ClearEditText clearEditText){
		// Skips empty fields; otherwise moves the cursor to the end of the text.
		if (clearEditText.length() > 0) {
			clearEditText.setSelection(clearEditText.length());
		}
	}

	/**
	 *
	 * 		//将xxxx xxxx xxxx xxxx xxx 16位银行卡号,改为4个4个空格格式
	 */
	private void initEditText() {
		// Example: the field holds "1234" and "5" is typed. onTextChanged sees length 5, so
		// isChanged becomes true. afterTextChanged rebuilds the text as "1234 5", one space more
		// than before, so the cursor moves from 5 to 6. Calling setText from inside the watcher
		// runs it again. Because isChanged is still true at that point, the inner onTextChanged
		// resets it to false, so the inner pass does not reformat and the callbacks do not loop.
		bankCardNumberEt.addTextChangedListener(new TextWatcher() {
			int beforeTextLength = 0;//改变之前的长度
			int onTextLength = 0;//改变之后输入的字数
			boolean isChanged = false;//监听输入内容发生改变
			int location = 0;//记住光标的位置
			private char[] tempChar;
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0;//改变之前的：空格数量

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onTextLength = s.length();//改变之后的输入的内容长度

				buffer.append(s.toString());//把输入的内容内容拼接起来

				// Reformatting happens only when the length really changed and there are more than
				// 3 characters; shorter input stays unformatted.
				if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {//长度改变时，进行增加空格
					isChanged = true;
				} else {
					isChanged = false;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeTextLength = s.length();//改变之前,的内容长度

				if (buffer.length() > 0) {//清空缓存内容
					buffer.delete(0, buffer.length());
				}

				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;//记录改变之前的空格的数量
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					location = bankCardNumberEt.getSelectionEnd();
					int index = 0;
					// Strips every space first, so the spaces below are placed from scratch even
					// after edits in the middle of the number.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {//刷新的时候，删除空格，重新更加规则排列空格位置
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}
					index = 0;
					int konggeNumberC = 0;//改变之后的：空格数量
					while (index < buffer.length()) {
						// These indices count positions in the string with spaces already
						// inserted, so they give groups of four: "1234 5678 9012 3456 789". The
						// loop stops at the current length, so no space is left at the end;
						// "12345678" becomes "1234 5678".
						if (index == 4 || index == 9 || index == 14||index==19) {//重新添加空格
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}
					// The cursor moves forward only when spaces were added; on deletion it stays
					// where the user left it and is then clamped below.
					if (konggeNumberC > konggeNumberB) {//空格增加了，光标后移
						location += (konggeNumberC - konggeNumberB);
					}

					//调整光标位置
					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					//刷新
					bankCardNumberEt.setText(str);
					Editable editable = bankCardNumberEt.getText();
					Selection.setSelection(editable, location);//设置光标
					isChanged = false;//状态还原
				}

				//根据输入内容，改变按钮是否可点击
				if (buffer.length() >= 6) {
					bankFinishBtn.setEnabled(true);
				} else {
					bankFinishBtn.setEnabled(false);
				}

			}
		});
	}



	@OnClick({R.id.back_img, R.id.add_bank_affiliated_bank_layout,
			R.id.add_bank_affiliated_bank_subbranch_layout, R.id.add_bank_finish_btn,
			R.id.add_bank_account_open_layout})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back_img: {
				goBack();
				break;
			}
			case R.id.add_bank_finish_btn: {//完成按钮
				// Personal binding checks only the name and card number; company binding also
				// needs bank, opening place and branch, because the company request sends all of
				// them.
				if (identity == 0) { //个人
					if (StringUtils.isBlank(tvTxt(nameTxt))) {
						toast("请输入您的姓名");
						return;
					}
					if (StringUtils.isBlank(bankCardNumberEt.getText().toString())) {
						toast("请输入银行卡号");
						return;
					}
				} else if (identity == 1) { //公司
					if (StringUtils.isBlank(etTxt(nameTv))) {
						toast("请输入您的公司名称");
						return;
					}
					if (StringUtils.isBlank(bankCardNumberEt.getText().toString())) {
						toast("请输入银行卡号");
						return;
					}
					if (StringUtils.isBlank(tvTxt(affiliatedBankTv))) {
						toast("请选择所属银行");
						return;
					}
					if (StringUtils.isBlank(tvTxt(accountOpenTv))) {
						toast("请选择开户地");
						return;
					}
					if (StringUtils.isBlank(tvTxt(affiliatedBankSubbranchTv))) {
						toast("请选择支行");
						return;
					}
				}
				doTask(1);
				break;
			}
			case R.id.add_bank_account_open_layout: {//进入开户地选择城市
				open(OftenRunCity.class, 103, "OftenRunCity", null);
				break;
			}
			case R.id.add_bank_affiliated_bank_layout: {//所属银行
				open(SelectBank.class, 102);
				break;
			}
			case R.id.add_bank_affiliated_bank_subbranch_layout: {//进入选择支行
				// The branch picker needs the bank and the opening place; both are passed to it in
				// a BankMode whose third value is empty.
				if (StringUtils.isBlank(tvTxt(affiliatedBankTv))) {
					toast("请选择所属银行");
					return;
				}
				if (StringUtils.isBlank(tvTxt(accountOpenTv))) {
					toast("请选择开户地");
					return;
				}
				open(SelectAffiliatedBankSubbranch.class, 104, "AddBankT",
							 new BankMode(tvTxt(affiliatedBankTv), tvTxt(accountOpenTv), ""));
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without an Intent, such as a cancelled picker, changes nothing.
		if (data == null) {
			return;
		}
		switch (requestCode) {
			// 101 is the withdrawal page opened from taskDone for wallet tag 1; when it returns,
			// this screen closes as well.
			case 101:
				back("page_name", "AddBankT");
				break;
			case 102: {
				//所属银行
				String selectBank = data.getStringExtra("SelectBank");
				affiliatedBankTv.setText(selectBank);
				break;
			}
			case 103: {
				//开户地
				City city = (City) data.getSerializableExtra("city");
				if (StringUtils.isNotBlank(city.getCity())) {
					// "全省" (whole province) was picked, so the province name is shown instead of a
					// city.
					if (city.getCity().equals("全省")) {//如果有全省的话，显示的就用:省份代替
						accountOpenTv.setText(city.getProvice());
					} else {
						accountOpenTv.setText(city.getCity());
					}
				}
				break;
			}
			case 104: {//所属支行
				BankMode mode = (BankMode) data.getSerializableExtra("SelectAffiliatedBankSubbranch");
				affiliatedBankSubbranchTv.setText(mode.getBankName());
				//把bankCode 值赋个tag
				affiliatedBankSubbranchTv.setTag(mode.getBankCode());
				break;
			}
		}
	}

	@Override
	public HttpResult doTask(int action, Object... args) throws Exception {
		if (action == 1) {
			// User type 0, or user type 1 or 4 with personal identity, uses personal binding with
			// the name shown on screen; every other combination sends the full company details.
			if (App.getUserType() == 0 || (App.getUserType() == 1 && identity == 0) ||
					(App.getUserType() == 4 && identity == 0)) {
				return HttpService.bankCardBoundNew(etTxt(bankCardNumberEt).replaceAll(" ", ""),
						"", tvTxt(nameTxt), "", "");
			} else {
				return HttpService.companyCardBoundBankCode(clearEtTxt(bankCardNumberEt).replaceAll(" ", ""),
						tvTxt(affiliatedBankTv), tvTxt(nameTv), "",
						tvTxt(affiliatedBankSubbranchTv), affiliatedBankSubbranchTv.getTag().toString(),
						tvTxt(accountOpenTv));
			}
		}else if (action == 4){
			// Looks up the city id for the chosen opening place; taskDone stores it as the tag of
			// accountOpenTv.
			return HttpService.getCityId(tvTxt(accountOpenTv));
		}else if (action == 5){
			return HttpService.getAccountBoundList();
		}
		return super.doTask(action, args);
	}

	@Override
	public void taskDone(int action, HttpResult result) {
		super.taskDone(action, result);
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			if (action == 1) {
				String bankName = result.returnMsg;
				// Tags 1 and 4 fetch the bound-card list next, tag 2 opens the bank-card page, and
				// tag 3 returns the updated wallet to the caller.
				if (myWallet.getTag() == 1){
					toast("银行卡绑定成功");
					//绑定成功后，获取已绑定的银行卡列表
					doTask(5);
				}else if (myWallet.getTag() == 2) {
					//传的参数
					JSONObject json = new JSONObject();
					try {
						json.put("AccountNo", etTxt(bankCardNumberEt).replaceAll(" ", ""));
						json.put("BankName", bankName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					//跳转到我的银行卡页面，json里的数据只有名称和银行卡帐号，没有id.
					App.setCheckTheBankCard(etTxt(bankCardNumberEt).replaceAll(" ", ""));
					App.setCheckTheBankCardContent(json.toString());

					toast("银行卡绑定成功");
					open(MyBankCardT.class, "MyWalletT", json, true);
				}else if (myWallet.getTag() == 3){
					JSONObject json = new JSONObject();
					try {
						json.put("AccountNo", etTxt(bankCardNumberEt).replaceAll(" ", ""));
						json.put("BankName", bankName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					App.setCheckTheBankCard(etTxt(bankCardNumberEt).replaceAll(" ", ""));
					App.setCheckTheBankCardContent(json.toString());
					myWallet.setAccountNo(etTxt(bankCardNumberEt).replaceAll(" ", ""));
					myWallet.setBankName(bankName);
					toast("银行卡绑定成功");
					//绑定银行卡成功后，返回上一页面，并携带实体类
					back("AddBankT_Data",myWallet);
				}else if (myWallet.getTag() == 4){
					toast("银行卡绑定成功");
					doTask(5);
				}
			} else if (4 == action) {
				String cityId = (String) result.payload;
				accountOpenTv.setTag(cityId);
			} else if (5 == action) {//取最后绑定的一张银行卡
				JSONArray bankCard = AppUtil.toJsonArray((String) result.payload);
				// The newest card is taken to be the last entry of the returned list.
				JSONObject bankObj = bankCard.optJSONObject(bankCard.length() - 1);
				// Tag 1 opens withdrawal with the new card plus the wallet's money and face flag,
				// under request code 101; other tags return the card's ID and number to the
				// caller.
				if (myWallet.getTag() == 1){
					//进入银行卡提现页面
					MyWallet pitch = new MyWallet(bankObj.optString("ID"), bankObj.optString("AccountNo"), bankObj.optString("BankName"), myWallet.getMoney(), myWallet.getIsFace());
					open(BankWithdrawDepositT.class, 101, "AccountNo", pitch, true);
				}else {
					MyWallet pitch = new MyWallet(bankObj.optString("ID"), bankObj.optString("AccountNo"));
					back("AddBankT", pitch);
				}
			}
		} else {
			// Shows the server's message whenever any action fails.
			toast(result.returnMsg);
		}
	}

	public void onResume() {
		super.onResume();
		// Umeng page tracking starts here and ends in onPause under the same page name.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
