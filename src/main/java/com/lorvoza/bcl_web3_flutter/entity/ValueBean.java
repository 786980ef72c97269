package com.lorvoza.bcl_web3_flutter.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable, mutable view of one token or coin: address, amounts, balances, decimal settings,
 * descriptive text and an attached exchange rate. Nothing here converts between its related
 * fields. The three decimal fields and the two balances are independent, so callers must fill the
 * ones they read.
 */
public class ValueBean implements Serializable {

    private String address;
    /**
     * Held as text, unlike balance and realBalance, which are BigDecimal.
     */
    private String amount;
    private BigDecimal balance;
    /**
     * One of three decimal fields: a string here, a boxed Integer in decimalValue and a primitive
     * int in decimals.
     */
    private String decimal;
    private Integer decimalValue;
    /**
     * No setter assigns this field, so it stays 0 unless it is written by reflection, for example
     * by a deserializer.
     */
    private int decimals;
    private String desc;
    private String name;
    private String network;
    private BigDecimal realBalance;
    private String responseValue;
    private String symbol;
    private String unit;
    private String url;
    /**
     * A public field with no accessor. ExchangeRate is itself Serializable, so serializing this
     * bean also carries the rate object.
     */
    public ExchangeRate exchagerate;





    public String getAddress() {
        return address;
    }

    public String getAmount() {
        return amount;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public String getDecimal() {
        return decimal;
    }

    public Integer getDecimalValue() {
        return decimalValue;
    }

    public int getDecimals() {
        return decimals;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public String getNetwork() {
        return network;
    }

    public BigDecimal getRealBalance() {
        return realBalance;
    }

    public String getResponseValue() {
        return responseValue;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getUnit() {
        return unit;
    }

    public String getUrl() {
        return url;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setDecimal(String decimal) {
        this.decimal = decimal;
    }

    public void setDecimalValue(Integer decimalValue) {
        this.decimalValue = decimalValue;
    }


    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setRealBalance(BigDecimal realBalance) {
        this.realBalance = realBalance;
    }

    public void setResponseValue(String responseValue) {
        this.responseValue = responseValue;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
