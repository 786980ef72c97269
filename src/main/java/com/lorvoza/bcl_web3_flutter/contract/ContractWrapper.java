/*
 * Holds what every contract wrapper shares: settings read once per instance at construction, a
 * blocking nonce query, a check that turns a node's error reply into an exception, and a scheduler
 * pairing for Observables.
 */
package com.lorvoza.bcl_web3_flutter.contract;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.math.BigInteger;

import org.web3j.crypto.Credentials;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.response.EthSendTransaction;

/**
 * Base of the contract wrappers: the contract address and gas settings, the sender's nonce, and the
 * check of a sent transaction. The settings come from the system properties web3.contract.address,
 * web3.gas.price and web3.gas.limit.
 */
public class ContractWrapper {

    /**
     * Null when the property is unset, because the address has no default.
     */
    protected String contractAddress = System.getProperty("web3.contract.address");
    /**
     * An unset property falls back to the default shown; a non-numeric value throws
     * NumberFormatException when the instance is built.
     */
    protected BigInteger gasPrice = new BigInteger(System.getProperty("web3.gas.price", "20000000000"));
    protected BigInteger gasLimit = new BigInteger(System.getProperty("web3.gas.limit", "300000"));

    public BigInteger getNonce(Web3j web3j, Credentials credentials) throws IOException {
        // PENDING counts transactions still waiting in the pool, so two sends in a row get
        // consecutive nonces.
        return web3j.ethGetTransactionCount(credentials.getAddress(), DefaultBlockParameterName.PENDING)
                .send().getTransactionCount();
    }

    /**
     * Throws when the node refused the transaction.
     */
    public void assertTransaction(EthSendTransaction transaction) {
        if (transaction.hasError()) {
            throw new IllegalStateException(transaction.getError().getMessage());
        }
    }

    public <T> Observable<T> applySchedulers(@NonNull Observable<T> observable) {
        // Subscription work runs on the IO pool, and results arrive on the Android main thread.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
