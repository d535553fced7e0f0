/*
 * Runs a bank-card withdrawal screen: the user types an amount on an in-page keypad, the amount is
 * checked against the wallet balance, storage and camera permissions are requested, an identity
 * step runs, and the withdrawal is then submitted. The wallet's isFace value picks the identity
 * step: 1 runs an eye liveness capture and compares it with the stored avatar, 2 goes straight to
 * the payment-password popup, and any other value runs a mouth capture that is uploaded as the new
 * avatar. Network work is split into numbered tasks that taskDone chains by id, such as 1→2, 3→4
 * and 5→6→7. Fields such as firstFile, secondFile, avatarFile, accessToken, avatarUrl and
 * moneyPassword carry values between those tasks, so each must be set before the task that reads
 * it.
 */
package com.sp.here.t.wallt;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.ImageUtil;
import com.android.widget.ClearEditText;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.keyboard.KeyBoardAdapter;
import com.sp.here.keyboard.PopEnterPassword;
import com.sp.here.keyboard.VirtualKeyboardView;
import com.sp.here.mode.MyWallet;
import com.sp.here.t.BasePhotoT;
import com.sp.here.t.face.BitmapUtil;
import com.sp.here.t.face.Config;
import com.sp.here.t.face.FaceLivenessExpActivity;
import com.sp.here.util.CustomNotDismissDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 银行卡提现
 */
public class BankWithdrawDepositT extends BasePhotoT {

	/**
	 * Shows the bank name with the card's last digits; its tag holds the bank id that is passed to
	 * card selection and sent by task 2.
	 */
	@ViewInject(R.id.bank_car_number_tv)
	private TextView bankCarNumberEt;
	@ViewInject(R.id.withdraw_deposit_money_et)
	private ClearEditText withdrawDepositMoneyEt;
	@ViewInject(R.id.bank_withdraw_remind_money_tv)
	private TextView remindMoney;

	@ViewInject(R.id.bank_withdraw_deposit_finish_btn)
	private Button bankFinishBtn;//提交按钮
	/**
	 * User info from App, read once in onCreate; its "Avatar" value is the image that is loaded
	 * into facceBitmap.
	 */
	private JSONObject data;

	private MyWallet myWallet;

	/**
	 * Stored avatar image, loaded on a background thread; it is written to firstFile as the
	 * reference picture for face comparison.
	 */
	private Bitmap facceBitmap;
	/**
	 * Request code for the eye capture, which is compared against the avatar;
	 * REQUEST_TRACK_FACE_FIRST is used for the mouth capture, which becomes the new avatar.
	 */
	private static final int REQUEST_TRACK_FACE = 13;
	private static final int REQUEST_TRACK_FACE_FIRST = 12;
	/**
	 * firstFile is the saved avatar and secondFile the compressed live capture; task 4 sends both
	 * together.
	 */
	private File firstFile;
	private File secondFile;
	/**
	 * Capture file that task 5 uploads; set only by the REQUEST_TRACK_FACE_FIRST result.
	 */
	private File avatarFile;
	/**
	 * Token parsed from the task 3 result and required by task 4.
	 */
	private String accessToken;
	/**
	 * Path taken from the task 5 upload result and sent by task 6.
	 */
	private String avatarUrl;

	private VirtualKeyboardView virtualKeyboardView;
	/**
	 * Twelve keypad labels; the grid position indexes this list directly.
	 */
	private ArrayList<Map<String, String>> valueList;

	/**
	 * True while the keypad is visible; it starts true because the keypad is shown when the page
	 * opens.
	 */
	private boolean flag = true;
	private GridView gridView;
	private Animation enterAnim;
	private Animation exitAnim;
	/**
	 * Number of password failures with return code 120; it is reset to 0 when it reaches 3.
	 */
	private int count = 0;
	/**
	 * Set when the request-100 screen returns while isFace is 0, so that task 7 submits the
	 * withdrawal directly instead of asking for the password.
	 */
	private boolean isFace = false;
	/**
	 * Set after task 7 refreshes the user info; from then on, back navigation uses back(...)
	 * instead of goBack().
	 */
	private boolean isRefreshFace = false;
	private boolean inputFlag = false;

	/**
	 * Payment password from the popup callback, sent by task 1.
	 */
	private String moneyPassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_withdraw_deposit);//界面
		data = App.getUserInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread because ImageUtil.getBitmap is given the avatar value
				// and may take time; delayEntryPage retries the load if this has not finished.
				facceBitmap = ImageUtil.getBitmap(data.optString("Avatar"));
			}
		}).start();

		// The launching intent must carry a MyWallet under "AccountNo"; the account number, bank
		// name, balance, tag and isFace all come from it.
		myWallet = (MyWallet)getIntent().getSerializableExtra("AccountNo");
		String accountNo = myWallet.getAccountNo();
		// For example, bank "X" with account "6222000012345678" shows "X(5678)"; an account of
		// four characters or fewer is shown whole.
		if (accountNo.length()>4) {
			String moneys = accountNo.substring(accountNo.length()-4,accountNo.length());
			bankCarNumberEt.setText(String.format("%s(%s)",myWallet.getBankName(),moneys));
		}else{
			bankCarNumberEt.setText(String.format("%s(%s)",myWallet.getBankName(),accountNo));
		}
		bankCarNumberEt.setTag(myWallet.getBankId());//初化银行卡显示
		remindMoney.setText(String.format("注：最多可提现%s元,提现之后1~3个工作日到账",myWallet.getMoney())) ;//初化银行卡显示
		// initAnim and initValueList must run before initView, because the keypad listeners use
		// exitAnim and the adapter reads valueList.
		initAnim();
		initValueList();

		initView();

		initTextChange();

		setFaceConfig();
	}

	/**
	 * Cleans up the amount after each edit: it enables submit only when the field is non-empty,
	 * removes a second decimal point, keeps two decimals and turns a bare "." into "0.". Each
	 * setText here triggers the watcher again, and the rewritten text then passes these checks
	 * unchanged.
	 */
	private void initTextChange() {
		//提交按钮刷新监听
		withdrawDepositMoneyEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (withdrawDepositMoneyEt.getText().length() > 0) {
					bankFinishBtn.setEnabled(true);
					if (s.toString().contains(".")) {
						// Looks for a second "." after the first one; "1.2." becomes "1.2" by
						// dropping the last character.
						if (withdrawDepositMoneyEt.getText().toString().indexOf(".",
								withdrawDepositMoneyEt.getText().toString().indexOf(".") + 1) > 0) {
							withdrawDepositMoneyEt.setText(withdrawDepositMoneyEt.getText().toString().substring(0,
									withdrawDepositMoneyEt.getText().toString().length() - 1));
							withdrawDepositMoneyEt.setSelection(withdrawDepositMoneyEt.getText().toString().length());
						}
						// 保留有效小数位数
						if (s.length() - 1 - s.toString().indexOf(".") > 2) {
							withdrawDepositMoneyEt.setText(s.toString()
									.subSequence(0, s.toString().indexOf(".") + 3));
						}
					} else {
						inputFlag = false;
					}

					// substring(0) is the whole trimmed text, so this matches only when the text
					// is exactly "."; it becomes "0." and the cursor moves to 2.
					if (s.toString().trim().substring(0).equals(".")) {
						withdrawDepositMoneyEt.setText("0" + s);
						withdrawDepositMoneyEt.setSelection(2);
					}
				} else {
					bankFinishBtn.setEnabled(false);
				}
			}
		});
	}

	private void initAnim() {
		enterAnim = AnimationUtils.loadAnimation(this,
				R.anim.keyboard_push_bottom_in);
		exitAnim = AnimationUtils.loadAnimation(this,
				R.anim.keyboard_push_bottom_out);
	}

	/**
	 * Positions 0–8 hold "1"–"9", position 9 holds ".", 10 holds "0", and 11 has an empty label
	 * that the grid click handler uses as delete.
	 */
	private void initValueList() {
		valueList = new ArrayList<Map<String, String>>();

		for (int i = 1; i < 13; i++) {
			Map<String, String> map = new HashMap<String, String>();
			if (i < 10) {
				map.put("name", String.valueOf(i));
			} else if (i == 10) {
				map.put("name", ".");
			} else if (i == 11) {
				map.put("name", String.valueOf(0));
			} else if (i == 12) {
				map.put("name", "");
			}
			valueList.add(map);
		}
	}

	private void initView() {

		// Stops the system keyboard so that only the in-page keypad edits the amount: on API 10 or
		// lower the input type is cleared, otherwise the soft input is hidden and
		// setShowSoftInputOnFocus(false) is called by reflection, and any failure is only printed.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			withdrawDepositMoneyEt.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;
				setShowSoftInputOnFocus = cls.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(withdrawDepositMoneyEt, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		virtualKeyboardView = (VirtualKeyboardView)findViewById(R.id.virtualKeyboardView);
		// The keypad's back area hides it with the exit animation and clears flag, so a later tap
		// on the amount field shows it again.
		virtualKeyboardView.getLayoutBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				virtualKeyboardView.startAnimation(exitAnim);
				virtualKeyboardView.setVisibility(View.GONE);
				flag = false;
			}
		});
		gridView = virtualKeyboardView.getGridView();
		KeyBoardAdapter keyBoardAdapter = new KeyBoardAdapter(this, valueList);
		gridView.setAdapter(keyBoardAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Positions 0–10 append their label and move the cursor to the end, for example
				// "12" plus "." gives "12."; the text watcher then applies the decimal rules.
				if (position < 11) {
					String current = withdrawDepositMoneyEt.getText().toString().trim();
					String key = valueList.get(position).get("name");
					String newText = current + key;
					withdrawDepositMoneyEt.setText(newText);
					Editable text = withdrawDepositMoneyEt.getText();
					withdrawDepositMoneyEt.setSelection(text.length());
				} else if (position == 11) {
					String current = withdrawDepositMoneyEt.getText().toString().trim();
					String newString = "";
					if (current.length() > 0) {
						newString = current.substring(0,current.length() - 1);
						withdrawDepositMoneyEt.setText(newString);
						Editable text = withdrawDepositMoneyEt.getText();
						withdrawDepositMoneyEt.setSelection(text.length());
					}
				}

			}
		});
	}

	@Override
	@OnClick({ R.id.back_img,R.id.bank_withdraw_deposit_select_bank_btn
			,R.id.bank_withdraw_deposit_finish_btn,R.id.withdraw_deposit_money_et})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back_img://返回
				// When the wallet tag is not 10 and the avatar has not been refreshed, goBack() is
				// used; otherwise back(...) is called with the page name, the same rule as
				// onKeyDown.
				if(myWallet.getTag()!=10 && !isRefreshFace){
					goBack();
				}else{
					back("page_name", "BankWithdrawDepositT");
				}
				break;
			case R.id.bank_withdraw_deposit_select_bank_btn:
				//选择银行卡
				open(SelectBankCard.class,300,"BankWithdrawDepositT",bankCarNumberEt.getTag().toString());
				break;
			case R.id.bank_withdraw_deposit_finish_btn:
				//完成：校验输入后进入安全验证
				if (StringUtils.isBlank(bankCarNumberEt.getText().toString())) {
					toast("请输入您的银行卡号");
				} else if (StringUtils.isBlank(withdrawDepositMoneyEt.getText().toString())) {
					toast("请输入提现金额");
				} else {
					double money = Double.parseDouble(withdrawDepositMoneyEt.getText().toString());
					double maxMoney = myWallet.getMoney();
					if(money>maxMoney){
						toast("输入的金额不能大于账户余额");
					}else{
						if(money==0){
							toast("请输入大于0的金额");
						}else{
							// A value of 0 from getCheckThePassWord leads to the set-password
							// screen (request 100) instead of the identity step.
							if (0 == App.getCheckThePassWord()) {
								CustomNotDismissDialog.Builder notDismissDialogBuilder = new CustomNotDismissDialog.Builder(this);
								notDismissDialogBuilder.setTitle("温馨提示");
								notDismissDialogBuilder.setMessage("您的密码还未设置,请您去设置");
								notDismissDialogBuilder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												MyWallet so = new MyWallet(1);
												open(SetWithdrawalPasswordT.class, 100, "setPasswordTag", so);
											}
										});
								CustomNotDismissDialog dialog = notDismissDialogBuilder.createTwoLinesContent();
								dialog.show();
							} else {
								judgePermission();
							}
						}
					}
				}
				break;
			case R.id.withdraw_deposit_money_et:
				// Shows the keypad again only when it is hidden, so repeated taps do not replay
				// the animation.
				if (!flag) {
					// 获得焦点，将键盘的点击事件绑定到生成的键盘上
					virtualKeyboardView.setFocusable(true);
					virtualKeyboardView.setFocusableInTouchMode(true);

					virtualKeyboardView.startAnimation(enterAnim);
					virtualKeyboardView.setVisibility(View.VISIBLE);
					flag = true;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Storage and camera access are needed before a face capture can start.
	 */
	String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA};
	List<String> mPermissionList = new ArrayList<>();
	/**
	 * Collects the permissions that are not yet granted; if none are missing it continues at once,
	 * otherwise the request result arrives in onRequestPermissionsResult with code 6.
	 */
	private void judgePermission() {
		mPermissionList.clear();
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permissions[i]);
			}
		}
		if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
			delayEntryPage();
		} else {//请求权限方法
			String[] strings = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
			ActivityCompat.requestPermissions(this, strings, REQUEST_PERMISSIONS_PICTURE);
		}
	}
	private int REQUEST_PERMISSIONS_PICTURE= 6;
	/**
	 * Stops at the first denied permission and shows a dialog: mode 0 when a rationale may still
	 * be shown, mode 1 when the user chose not to be asked again. An empty grantResults array
	 * skips the loop and continues to delayEntryPage.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == REQUEST_PERMISSIONS_PICTURE) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
						PermissionsDialog("为保证您正常使用提现功能，需要获取您的相册与存储空间读写权限，请允许。","确定", 0);
					} else {
						// 勾选了不再询问
						PermissionsDialog("未取得您的您的相册与存储空间读写权限，提现中功能将不能使用，请前往应用权限->相机和存储空间打开权限。","去打开", 1);
					}
					return;
				}
			}
			//权限同意，可以做你想做的事情了
			delayEntryPage();
		}
	}

	/**
	 * isFace 1 leads to the eye comparison, loading the avatar first if it is still null; isFace 2
	 * shows the password popup for the typed amount; any other value starts the mouth capture.
	 */
	private void delayEntryPage() {
		//根据人脸认证状态选择验证方式
		if(myWallet.getIsFace()==1){
			if(facceBitmap==null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						facceBitmap = ImageUtil.getBitmap(data.optString("Avatar"));
						//如果已经认证 跳转到人脸
						judgeFace(REQUEST_TRACK_FACE);
					}
				}).start();
			}else
				judgeFace(REQUEST_TRACK_FACE);
		}else if(myWallet.getIsFace()==2){
			new PopEnterPassword(BankWithdrawDepositT.this,Double.parseDouble(withdrawDepositMoneyEt.getText().toString()),moneyCallBackListener).showAtLocation(findViewById(R.id.bank_withdraw_deposit_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}else{
			judgeFace(REQUEST_TRACK_FACE_FIRST);
		}
	}
	/**
	 * Replaces the first entry of App.livenessList with Eye or Mouth depending on the request
	 * code; a null or empty list is left alone. Only the eye request adds the "Eye" extra.
	 */
	private void judgeFace(int code) {
		Intent intent = new Intent(this, FaceLivenessExpActivity.class);
		if(code==REQUEST_TRACK_FACE){
			if (App.livenessList != null && App.livenessList.size() > 0) {
				App.livenessList.set(0, LivenessTypeEnum.Eye);
			}
			intent.putExtra("Eye","Eye");
		}else{
			if (App.livenessList != null && App.livenessList.size() > 0) {
				App.livenessList.set(0, LivenessTypeEnum.Mouth);
			}
		}
		startActivityForResult(intent, code);
	}

	/**
	 * Stores the password typed in the popup and starts task 1 to check it.
	 */
	private PopEnterPassword.MoneyCallBackListener moneyCallBackListener = new PopEnterPassword.MoneyCallBackListener(){
		@Override
		public void moenyCallBack(String costPWD) {
			moneyPassword = costPWD;
			doTask(1);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Eye result: the avatar is saved to firstFile under a random name, and the capture is
		// compressed with Luban into secondFile. Both the success and the error callbacks go on to
		// task 3, and on error the uncompressed source is used, so compression never stops the
		// flow.
		if (requestCode == REQUEST_TRACK_FACE) {
			if (resultCode == RESULT_OK) {
				firstFile = new File(getFilesDir(), UUID.randomUUID().toString() + "c1.png");
				BitmapUtil.saveBitmapJpeg(firstFile.getAbsolutePath(), facceBitmap);
				String filePath = data.getStringExtra("imageFilePath");
				final File sourceFile = new File(filePath);

				ALog.e("文件普通压缩的大小:"+ sourceFile.length() /1024 + "KB");

				Luban.with(this).load(sourceFile).ignoreBy(200).
						setTargetDir(BitmapUtil.getPath(this)).//设置压缩后文件存储位置
						filter(new CompressionPredicate() {
							//通过过滤器给予压缩与否，未配置则默认为压缩
							@Override
							public boolean apply(String path) {
								// Empty paths and .gif files are not compressed.
								return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
							}
						}).setCompressListener(new OnCompressListener() { //设置回调

					//压缩开始前调用，可以在方法内启动 loading UI
					@Override
					public void onStart() {ALog.e("文件开始中==================================");}
					//压缩成功后调用，返回压缩后的图片文件拿到压缩图片后进行后续操作
					@Override
					public void onSuccess(File file) {
						ALog.e("文件Luban压缩的大小<><><><><><><>:"+ file.length() / 1024 + "KB");
						secondFile = file;
						doTask(3);//获取 access token 后进行人脸比对
					}

					//当压缩过程出现问题时调用
					@Override
					public void onError(Throwable e) {ALog.e("文件开始结束==================================");e.printStackTrace();
						secondFile = sourceFile;
						doTask(3);
					}
				}).launch();
			}
		}else if (requestCode == REQUEST_TRACK_FACE_FIRST) {
			if (resultCode == RESULT_OK) {
				String filePath = data.getStringExtra("imageFilePath");
				final File sourceFile = new File(filePath);

				ALog.e("文件普通压缩的大小:"+ sourceFile.length() /1024 + "KB");

				Luban.with(this).load(sourceFile).ignoreBy(200).
						setTargetDir(BitmapUtil.getPath(this)).//设置压缩后文件存储位置
						filter(new CompressionPredicate() {
							//通过过滤器给予压缩与否，未配置则默认为压缩
							@Override
							public boolean apply(String path) {
								return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
							}
						}).setCompressListener(new OnCompressListener() { //设置回调

					//压缩开始前调用，可以在方法内启动 loading UI
					@Override
					public void onStart() {ALog.e("文件开始中==================================");}
					//压缩成功后调用，返回压缩后的图片文件拿到压缩图片后进行后续操作
					@Override
					public void onSuccess(File file) {
						ALog.e("文件Luban压缩的大小<><><><><><><>:"+ file.length() / 1024 + "KB");
						avatarFile = file;
						doTask(5);//上传头像
					}

					//当压缩过程出现问题时调用
					@Override
					public void onError(Throwable e) {ALog.e("文件开始结束==================================");e.printStackTrace();
						avatarFile = sourceFile;
						doTask(5);//上传头像
					}
				}).launch();
			}
		}else {
			// Other requests need returned data; without it nothing happens.
			if (data == null) {
				return;
			}
			MyWallet w;
			switch (requestCode) {
				// After the request-100 screen, a wallet with isFace 0 still needs its first face
				// capture, so permissions are checked again; otherwise the withdrawal is
				// submitted.
				case 100:
					if(myWallet.getIsFace()==0){
						if(!isFace){
							isFace = true;
						}
						judgePermission();
					}else{
						doTask(2);//提交提现
					}
					break;
				case 200:
					// Returning from the forgot-password screen (request 200) submits the
					// withdrawal directly.
					doTask(2);//提交提现
					break;
				case 300:
					w = (MyWallet)data.getSerializableExtra("SelectBankCard");
					String accountNo = w.getAccountNo();
					// Masks the chosen card as the first four digits, a star for each character
					// past eight, and the last four digits: "6222000012345678" becomes
					// "6222********5678".
					if (accountNo.length()>4) {
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append(accountNo.substring(0,4));
						for(int i = 0;i<accountNo.length()-8;i++){
							stringBuilder.append("*");
						}
						stringBuilder.append(accountNo.substring(accountNo.length()-4,accountNo.length()));
						bankCarNumberEt.setText(stringBuilder);
					}else{
						bankCarNumberEt.setText(accountNo);
					}
					bankCarNumberEt.setTag(w.getBankId());//初化银行卡显示
					break;
			}
		}
	}

	/**
	 * Ids 0–7 each make one request; any other id goes to the superclass. Each request reads state
	 * set by an earlier step: 1 uses moneyPassword, 2 uses the amount text and the bank tag, 4
	 * uses both files and accessToken, 5 uses avatarFile, and 6 uses avatarUrl.
	 */
	@Override
	public HttpResult doTask(int taskId, Object...args) throws Exception {
		switch (taskId) {
			case 0:
				return HttpService.getThePassWord();
			case 1:
				return HttpService.checkThePassWord(moneyPassword);
			case 2: //创建交易
				return HttpService.createPayTransactionAdo(Double.parseDouble(etTxt(withdrawDepositMoneyEt)),bankCarNumberEt.getTag().toString());
			case 3://百度AK，SK生成access token
				return HttpService.initAccessTokenWithAkSk(Config.apiKey, Config.secretKey);
			case 4:   // 人脸比对
				return HttpService.faceCompare(firstFile, secondFile,accessToken);
			case 5: // 上传头像
				return HttpService.uploadImg("avatar", avatarFile);
			case 6: // 修改头像
				return HttpService.modifyavatar(App.getUserId_2(), avatarUrl);
			case 7:// 重新拉取用户全量信息
				return HttpService.getFullInfo();
		}
		return super.doTask(taskId, args);
	}

	@Override
	public void taskDone(int taskId, HttpResult result) {
		if (result.isSuccess()) {
			if(taskId == 1){
				doTask(2);//提交提现
			}else if (taskId == 2) {
				toast("提现成功",2500);
				back("page_name", "BankWithdrawDepositT");
			} else if (3 == taskId) {
				// The payload may arrive as a JSONObject or as a String that AppUtil parses.
				JSONObject object;
				if (result.payload != null && result.payload instanceof JSONObject) {
					object = (JSONObject) result.payload;
				} else if (result.payload != null && result.payload instanceof String) {
					object = AppUtil.toJsonObject((String) result.payload);
				} else {
					object = null;
				}
				accessToken = object.optString("access_token");
				//执行人脸比对
				doTask(4);
			} else if (4 == taskId) {
				JSONObject content;
				if (result.payload != null && result.payload instanceof JSONObject) {
					content = (JSONObject) result.payload;
				} else if (result.payload != null && result.payload instanceof String) {
					content = AppUtil.toJsonObject((String) result.payload);
				} else {
					content = null;
				}
				String result2 = content.optString("result");
				// The "result" field is itself JSON text; a score of 85 opens the password popup,
				// while 79.9 shows the identity-check failure toast.
				double score = AppUtil.toJsonObject(result2).optDouble("score");
				ALog.e("score=" + score);
				//人脸比对结果
				if (score >= 80) {
					new PopEnterPassword(BankWithdrawDepositT.this,Double.parseDouble(withdrawDepositMoneyEt.getText().toString()),moneyCallBackListener).showAtLocation(findViewById(R.id.bank_withdraw_deposit_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					toast("身份校验失败");
				}
			} else if (5 == taskId) {
				// Drops the first 28 characters of the upload result and keeps the rest as
				// avatarUrl for task 6.
				avatarUrl = ((String) result.payload).substring(28);
				doTask(6);
			} else if (6 == taskId) {
				doTask(7);
			} else if (7 == taskId) {
				// Stores the refreshed user info and marks the refresh; if isFace is still false
				// the password popup is shown, otherwise the withdrawal is submitted directly.
				App.setUserInfo((String) result.payload);
				if(!isRefreshFace){
					isRefreshFace = true;
				}
				if(!isFace){
					new PopEnterPassword(BankWithdrawDepositT.this,Double.parseDouble(withdrawDepositMoneyEt.getText().toString()),moneyCallBackListener).showAtLocation(findViewById(R.id.bank_withdraw_deposit_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}else{
					doTask(2);//提交提现
				}

			}

		} else {
			// Each failure of task 1 with return code 120 adds to count; on the third, count
			// resets and the dialog offers password recovery (request 200). Earlier failures
			// reopen the password popup once the user confirms.
			if(taskId == 1&&result.returnCode == 120){
				count++;
				if (count >= 3) {
					count = 0;
					CustomNotDismissDialog.Builder notDismissDialogBuilder = new CustomNotDismissDialog.Builder(BankWithdrawDepositT.this);
					notDismissDialogBuilder.setMessage("你已经连续输入3次提现密码错误,是否找回密码");
					notDismissDialogBuilder.setTitle("温馨提示");
					notDismissDialogBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							open(ForgetWithdrawalPasswordT.class,200,"WithdrawalPasswordManagementT_forgetPassword", App.getCheckTheBankCardContent());
						}
					});
					notDismissDialogBuilder.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					notDismissDialogBuilder.createTitle().show();
				}else{
					CustomNotDismissDialog.Builder notDismissDialogBuilder = new CustomNotDismissDialog.Builder(BankWithdrawDepositT.this);
					notDismissDialogBuilder.setMessage("您输入提现密码不正确,请重新输入");
					notDismissDialogBuilder.setTitle("温馨提示");
					notDismissDialogBuilder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									new PopEnterPassword(BankWithdrawDepositT.this,Double.parseDouble(withdrawDepositMoneyEt.getText().toString()),moneyCallBackListener).showAtLocation(findViewById(R.id.bank_withdraw_deposit_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
								}
							});
					CustomNotDismissDialog dialog = notDismissDialogBuilder.createTitleAndContent();
					dialog.show();
				}
			}else if (taskId == 2) {
				// A failed submission shows a fixed message; every other failure shows the
				// server's returnMsg.
				toast("提现失败,请稍后重试");
			}else {
				toast(result.returnMsg);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rule as the back image and returns true so that the
		// default back handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(myWallet.getTag()!=10 && !isRefreshFace){
				goBack();
			}else{
				back("page_name", "BankWithdrawDepositT");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Page name that MobclickAgent records between onResume and onPause.
	 */
	private final String TAG = "银行卡提现页面";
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
