package com.lorvoza.bcl_web3_flutter.entity;

import java.math.BigInteger;

/**
 * Mutable record of a finished transaction, filled through setters and printed by toString. Values
 * are stored as given, with no parsing or checks.
 */
public class TransactionResult {
    private String transactionHash;//hash
    private BigInteger gasUsed;//手续费
    private String from;//交易源方
    /**
     * The destination address, with the same string form as the source address.
     */
    private String to;
    private BigInteger num;//块号
    /**
     * Kept as a String rather than a number or boolean, so callers compare whatever text was set.
     */
    private String status;
    /**
     * Left null when the transaction did not create a contract, unless the code filling it sets
     * something else.
     */
    private String contractAddress;//合约地址

    public String getContractAddress() {
        return contractAddress;
    }

    public String getFrom() {
        return from;
    }

    public BigInteger getGasUsed() {
        return gasUsed;
    }

    public BigInteger getNum() {
        return num;
    }

    public String getStatus() {
        return status;
    }

    public String getTo() {
        return to;
    }

    public String getTransactionHash() {
        return transactionHash;
    }

    public void setContractAddress(String contractAddress) {
        this.contractAddress = contractAddress;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setGasUsed(BigInteger gasUsed) {
        this.gasUsed = gasUsed;
    }

    public void setNum(BigInteger num) {
        this.num = num;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTransactionHash(String transactionHash) {
        this.transactionHash = transactionHash;
    }

    @Override
    public String toString() {
        return "TransactionResult{" +
                "transactionHash='" + transactionHash + '\'' +
                ", gasUsed=" + gasUsed +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", num=" + num +
                ", status='" + status + '\'' +
                ", contractAddress='" + contractAddress + '\'' +
                '}';
    }
}
