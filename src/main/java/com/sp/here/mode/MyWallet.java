/*
 * Serializable account record with account number, balance, bank name and id, a tag, an int isFace
 * and a bank password. Eight constructors each set a different subset and leave the other fields
 * null or zero. Every field has a getter and a setter.
 */
package com.sp.here.mode;

import java.io.Serializable;

/**
 * 我的钱包
 * */
public class MyWallet implements Serializable {
    private String accountNo;
    private double money;
    private int tag;
    private String bankName;
    private String bankId;
    private int isFace;

    public int getTag() {
        return tag;
    }

    /**
     * bankPassword is declared further down and can be set only through setBankPassword, since no
     * constructor takes it.
     */
    public String getBankPassword() {
        return bankPassword;
    }

    public void setBankPassword(String bankPassword) {
        this.bankPassword = bankPassword;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    private String bankPassword;

    public MyWallet() {
    }

    public MyWallet(int tag) {
        this.tag = tag;
    }

    /**
     * Overloads differ only by parameter types, so new MyWallet("x", 2.0) selects the accountNo
     * and money form, while new MyWallet(1, 2.0) selects tag and money.
     */
    public MyWallet(String bankId, String accountNo) {
        this.bankId = bankId;
        this.accountNo = accountNo;
    }

    public MyWallet(String bankId, String accountNo, String bankName, double money, int isFace) {
        this.bankId = bankId;
        this.accountNo = accountNo;
        this.bankName = bankName;
        this.money = money;
        this.isFace = isFace;
    }

    public MyWallet(String bankId, String accountNo, String bankName) {
        this.bankId = bankId;
        this.accountNo = accountNo;
        this.bankName = bankName;
    }

    public MyWallet(int tag, String accountNo) {
        this.tag = tag;
        this.accountNo = accountNo;
    }

    public MyWallet(String accountNo, double money) {
        this.accountNo = accountNo;
        this.money = money;
    }

    public MyWallet(int tag, double money) {
        this.tag = tag;
        this.money = money;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public int getIsFace() {
        return isFace;
    }

    public void setIsFace(int isFace) {
        this.isFace = isFace;
    }
}
