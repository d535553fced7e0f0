package com.sp.here.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp.here.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付密码面板：提现金额、6 位密码格和数字小键盘。输满 6 位后回调 OnPasswordInputFinish。
 */
public class PasswordMoneyView extends LinearLayout {

    private OnPasswordInputFinish passwordInputFinish;
    private TextView[] tvList;// 6 个密码格
    private int currentIndex = -1;// 已输入的最后一位
    private ArrayList<Map<String, String>> valueList;
    private VirtualKeyboardView virtualKeyboardView;
    private TextView textViewCancel;
    private TextView textViewMoney;

    public PasswordMoneyView(Context context) {
        this(context, null);
    }

    public PasswordMoneyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = View.inflate(context, R.layout.layout_popup_password, this);

        textViewCancel = (TextView) view.findViewById(R.id.popup_password_cancel_tv);
        textViewMoney = (TextView) view.findViewById(R.id.popup_password_money_tv);
        virtualKeyboardView = (VirtualKeyboardView) view.findViewById(R.id.popup_password_keyboard);

        tvList = new TextView[6];
        tvList[0] = (TextView) view.findViewById(R.id.popup_password_pass1_tv);
        tvList[1] = (TextView) view.findViewById(R.id.popup_password_pass2_tv);
        tvList[2] = (TextView) view.findViewById(R.id.popup_password_pass3_tv);
        tvList[3] = (TextView) view.findViewById(R.id.popup_password_pass4_tv);
        tvList[4] = (TextView) view.findViewById(R.id.popup_password_pass5_tv);
        tvList[5] = (TextView) view.findViewById(R.id.popup_password_pass6_tv);

        initValueList();
        GridView gridView = virtualKeyboardView.getGridView();
        gridView.setAdapter(new KeyBoardAdapter(context, valueList));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 11 && position != 9) {
                    // 数字键
                    if (currentIndex < 5) {
                        currentIndex++;
                        tvList[currentIndex].setText(valueList.get(position).get("name"));
                        if (currentIndex == 5) {
                            inputFinish();
                        }
                    }
                } else if (position == 11) {
                    // 删除键
                    if (currentIndex >= 0) {
                        tvList[currentIndex].setText("");
                        currentIndex--;
                    }
                }
            }
        });
    }

    /**
     * 1-9、空白、0、删除
     */
    private void initValueList() {
        valueList = new ArrayList<Map<String, String>>();
        for (int i = 1; i < 13; i++) {
            Map<String, String> map = new HashMap<String, String>();
            if (i < 10) {
                map.put("name", String.valueOf(i));
            } else if (i == 11) {
                map.put("name", String.valueOf(0));
            } else {
                map.put("name", "");
            }
            valueList.add(map);
        }
    }

    private void inputFinish() {
        StringBuilder password = new StringBuilder();
        for (TextView tv : tvList) {
            password.append(tv.getText().toString().trim());
        }
        passwordInputFinish.inputFinish(password.toString());
    }

    public void setOnFinishInput(OnPasswordInputFinish pass) {
        this.passwordInputFinish = pass;
    }

    public TextView getTextViewCancel() {
        return textViewCancel;
    }

    public VirtualKeyboardView getVirtualKeyboardView() {
        return virtualKeyboardView;
    }

    /**
     * 显示提现金额，如 ¥100.00
     */
    public void setTextViewMoney(double money) {
        textViewMoney.setText(String.format("¥%.2f", money));
    }
}
