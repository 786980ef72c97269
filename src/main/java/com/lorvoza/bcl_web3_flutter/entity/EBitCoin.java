/*
 * Mutable holder for one coin entry: a name, a contract address, a boxed id and a response string.
 * Each field has a plain getter and setter, with no checks or conversion.
 */
package com.lorvoza.bcl_web3_flutter.entity;

public class EBitCoin {
    private String coinName;
    private String contractAddress;
    /**
     * Boxed, so it is null until set; unboxing an unset id throws a NullPointerException.
     */
    private Integer id;
    private String responseValue;

    public String getCoinName() {
        return coinName;
    }

    public String getContractAddress() {
        return contractAddress;
    }

    public Integer getId() {
        return id;
    }

    public String getResponseValue() {
        return responseValue;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public void setContractAddress(String contractAddress) {
        this.contractAddress = contractAddress;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setResponseValue(String responseValue) {
        this.responseValue = responseValue;
    }
}
