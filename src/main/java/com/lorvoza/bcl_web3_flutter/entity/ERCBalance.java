package com.lorvoza.bcl_web3_flutter.entity;

import java.math.BigDecimal;

/**
 * Mutable holder for a token balance. The raw balance and the realBalance are kept in two separate
 * fields, and nothing here derives one from the other or from decimal. Whoever fills the object
 * must keep them consistent.
 */
public class ERCBalance {

    private String coinName;
    private String contractAddress;
    private BigDecimal balance;
    /**
     * Boxed and null until set, so unboxing getDecimal() for an unset object throws a
     * NullPointerException.
     */
    private Integer decimal;
    private BigDecimal realBalance;

    public BigDecimal getBalance() {
        return balance;
    }

    public String getCoinName() {
        return coinName;
    }

    public String getContractAddress() {
        return contractAddress;
    }

    public Integer getDecimal() {
        return decimal;
    }

    public BigDecimal getRealBalance() {
        return realBalance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public void setContractAddress(String contractAddress) {
        this.contractAddress = contractAddress;
    }

    public void setDecimal(Integer decimal) {
        this.decimal = decimal;
    }

    public void setRealBalance(BigDecimal realBalance) {
        this.realBalance = realBalance;
    }

    @Override
    public String toString() {
        return "ERCBalance{" +
                "coinName='" + coinName + '\'' +
                ", contractAddress='" + contractAddress + '\'' +
                ", balance=" + balance +
                ", decimal=" + decimal +
                ", realBalance=" + realBalance +
                '}';
    }
}
