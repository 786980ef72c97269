/*
 * Unlocks a keystore with web3j and returns the key pair it holds.
 */
package com.lorvoza.bcl_web3_flutter.wallet;

import org.web3j.crypto.CipherException;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Wallet;
import org.web3j.crypto.WalletFile;

public class MyWallet {

    /**
     * Throws CipherException when the password does not open the keystore.
     */
    public static ECKeyPair decrypt(String password, WalletFile walletFile) throws CipherException {
        return Wallet.decrypt(password, walletFile);
    }
}
