package com.lorvoza.bcl_web3_flutter.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Mutable wallet record holding its name, address, key material, keystore text, mnemonic words,
 * file name, signature and type. toMap turns it into a flat string map. That map contains some
 * fields directly, two fixed values, and the whole bean serialized to JSON.
 */
public class WalletBean implements Serializable {
    private String walletName;
    private String address;
    private String privateKey;
    private String publicKey;
    private String keyStore;
    private String mnemonics;
    private String fileName;
    private String sign;
    /**
     * Defaults to "master wallet" until setType replaces it.
     */
    private String type="master wallet";

    public String getAddress() {
        return address;
    }

    public String getFileName() {
        return fileName;
    }

    public String getKeyStore() {
        return keyStore;
    }

    public String getMnemonics() {
        return mnemonics;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getSign() {
        return sign;
    }

    public String getType() {
        return type;
    }

    public String getWalletName() {
        return walletName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setKeyStore(String keyStore) {
        this.keyStore = keyStore;
    }

    public void setMnemonics(String mnemonics) {
        this.mnemonics = mnemonics;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWalletName(String walletName) {
        this.walletName = walletName;
    }

    /**
     * Builds a new HashMap on each call, so changing the result does not touch the bean.
     */
    public Map<String, String> toMap() {
        Map<String, String> callbackWallet = new HashMap<>();
        callbackWallet.put("walletName", walletName);
        callbackWallet.put("address", address);
        callbackWallet.put("mnemonics", mnemonics);
        // Always "true", whatever the bean holds.
        callbackWallet.put("archived", "true");
        // Gson writes every non-null field of the bean, including privateKey, publicKey, keyStore
        // and mnemonics. Anything receiving this map therefore gets the key material as part of
        // walletJson.
        callbackWallet.put("walletJson", new Gson().toJson(this));
        // Always "0".
        callbackWallet.put("code", "0");
        return callbackWallet;
    }
}
