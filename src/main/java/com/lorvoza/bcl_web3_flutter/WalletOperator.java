/*
 * Manages locally stored Ethereum wallets for a host Activity. It creates, imports, recovers,
 * re-encrypts, renames and deletes keystore-backed wallets, exposes their keystore and private
 * key, and produces ABI encodings and message signatures. Most public methods first look up the
 * wallet in WalletStorage by address on the caller's thread. They then wrap the file or crypto
 * work in an Observable.create that applySchedulers runs on the IO scheduler, and report back on
 * the Android main thread through SuccessCallback, or ErrorCallback with code "1". Every storage
 * and file call uses the Activity held in mActivity, so setActivity must come before any
 * operation, and destroy clears it. When WalletStorage holds a non-empty owner ID, newly created
 * or imported wallets carry a signature binding that ID to the wallet address.
 */
package com.lorvoza.bcl_web3_flutter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import com.lorvoza.bcl_web3_flutter.callback.BaseApiCallback;
import com.lorvoza.bcl_web3_flutter.callback.ErrorCallback;
import com.lorvoza.bcl_web3_flutter.callback.SuccessCallback;
import com.lorvoza.bcl_web3_flutter.entity.WalletBean;
import com.lorvoza.bcl_web3_flutter.util.IOUtils;
import com.lorvoza.bcl_web3_flutter.util.L;
import com.lorvoza.bcl_web3_flutter.util.WalletFileHelper;
import com.lorvoza.bcl_web3_flutter.wallet.MyWallet;
import com.lorvoza.bcl_web3_flutter.wallet.WalletStorage;
import com.lorvoza.bcl_web3_flutter.wallet.Web3jUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.DynamicBytes;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.Bip39Wallet;
import org.web3j.crypto.CipherException;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Hash;
import org.web3j.crypto.MnemonicUtils;
import org.web3j.crypto.Sign;
import org.web3j.crypto.WalletFile;
import org.web3j.utils.Numeric;

/**
 * The type Wallet operator.
 */
public class WalletOperator {

    /**
     * Context passed to every WalletStorage and WalletFileHelper call. It is set by setActivity
     * and cleared by destroy, so operations started after destroy run with a null Activity.
     */
    @Nullable
    private Activity mActivity;

    /**
     * Instantiates a new Wallet operator.
     */
    WalletOperator() {

    }

    /**
     * Emits true only when the keystore parses, has an address, no stored wallet has that address,
     * and the password decrypts it. It emits false for an unreadable file or empty address, and an
     * error naming the reason otherwise. importWalletWithCheck uses it as the gate before
     * importWallet.
     */
    private Observable<Boolean> checkWalletCanImport(String keystore, String password) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // The stored list is read before parsing so the duplicate-address scan below can
                // run without another storage read.
                List<WalletBean> walletList = WalletStorage.getWalletList(mActivity);

                boolean can = false;
                String address;
                try {
                    WalletFile walletFile = Web3jUtils.getWalletFileFromKeyStore(keystore);
                    // A null parse result emits false rather than an error, so
                    // importWalletWithCheck answers with its generic cannot-import message instead
                    // of a format error.
                    if (walletFile == null) {
                        emitter.onNext(can);
                        emitter.onComplete();
                        return;
                    }

                    address = walletFile.getAddress();
                    L.e("import address:" + address);
                    if (TextUtils.isEmpty(address)) {
                        emitter.onNext(can);
                        emitter.onComplete();
                        return;
                    }
                    // Stored wallet addresses are compared with a 0x prefix, so a keystore address
                    // such as "ab12…" becomes "0xab12…" before the scan.
                    if (!address.contains("0x")) {
                        address = "0x" + address;
                    }
                    if (walletList != null && !walletList.isEmpty()) {
                        for (WalletBean walletModel : walletList) {
                            L.e("walletModel address:" + walletModel.getAddress());
                            // equalsIgnoreCase lets a lowercase keystore address match the same
                            // address stored in mixed or checksummed case.
                            if (address.equalsIgnoreCase(walletModel.getAddress())) {
                                emitter.onError(new Exception("wallet_already_exists"));
                                return;
                            }
                        }
                    }
                    // decrypting verifies the keystore password
                    ECKeyPair ecKeyPair = MyWallet.decrypt(password, walletFile);

                    // The Credentials object is discarded; reaching this line only shows that
                    // decryption produced a usable key pair before true is emitted.
                    Credentials.create(ecKeyPair);
                    can = true;
                    emitter.onNext(can);

                } catch (CipherException e) {
                    // A CipherException from decrypt is mapped to "pwd_error", which separates a
                    // wrong password from a malformed keystore.
                    e.printStackTrace();
                    emitter.onError(new Exception("pwd_error"));
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new Exception("wrong_keystore_format"));
                } catch (UnsatisfiedLinkError e) {
                    emitter.onError(new Exception(e.getLocalizedMessage()));
                }

                // Also reached after onError; an RxJava create emitter ignores onComplete once a
                // terminal event has been sent.
                emitter.onComplete();
            }
        });
    }


    /**
     * Builds the bytes that getSignature hands to Sign.signMessage: a fixed prefix followed by the
     * 32-byte Keccak-256 digest of message. web3j's Hash.sha3(String) reads its argument as hex,
     * so message must be hex text.
     */
    private byte[] hashAndAddPrefix(String message) throws UnsupportedEncodingException {
        String messageHash = Hash.sha3(message);
        L.e("test", "hashAndAddPrefix messageHash:" + messageHash);
        byte[] messageHashBytes = Numeric.hexStringToByteArray(messageHash);

        // The prefix is 0x19, the 24 characters "Ethereum Signed Message:", a newline and "32": 28
        // bytes in UTF-8.
        byte[] prefix = ("\u0019Ethereum Signed Message:\n" + 32).getBytes("UTF-8");

        // The buffer is always prefix length plus 32 (60 bytes here), because a Keccak-256 digest
        // is always 32 bytes long.
        byte[] result = new byte[prefix.length + 32];
        System.arraycopy(prefix, 0, result, 0, prefix.length);
        System.arraycopy(messageHashBytes, 0, result, prefix.length, messageHashBytes.length);

        return result;
    }


    /**
     * Rejects a name already used by another wallet, decrypts the keystore, writes a new keystore
     * under the new password in the wallet directory, and stores the result as a wallet that
     * becomes the current one. It is only reached after checkWalletCanImport has emitted true.
     */
    private void importWallet(String keystore, String keystorePassword, String walletName, String password, @NonNull final SuccessCallback successCallback, @NonNull final ErrorCallback errorCallback) {
        Observable<WalletBean> data = Observable.create(new ObservableOnSubscribe<WalletBean>() {
            @Override
            public void subscribe(ObservableEmitter<WalletBean> emitter) throws Exception {
                try {
                    WalletFile walletFile;
                    List<WalletBean> walletList = WalletStorage.getWalletList(mActivity);
                    //check
                    if (walletList != null) {
                        for (WalletBean walletModel : walletList) {
                            // Names are unique ignoring case, so "Main" is refused when "main"
                            // exists. The thrown exception is caught below and sent as onError.
                            if (walletName.equalsIgnoreCase(walletModel.getWalletName())) {
                                throw new IllegalArgumentException("new wallet can't use the same time with other wallet ");
                            }
                        }
                    }
                    walletFile = Web3jUtils.getWalletFileFromKeyStore(keystore);
                    // Decrypts again with the original keystore password; the key pair from the
                    // earlier check is not carried over.
                    ECKeyPair ecKeyPair = MyWallet.decrypt(keystorePassword, walletFile);

                    Credentials credentials = Credentials.create(ecKeyPair);
                    // The returned file name is what later loadWallet calls resolve through
                    // getExternalWalletFile, so it must be stored in the bean.
                    String fileName = Web3jUtils.createWalletWithNewPwd(WalletFileHelper.getExternalWalletFileDir(mActivity), credentials, password);
                    WalletBean walletModel = new WalletBean();
                    walletModel.setAddress(credentials.getAddress());
                    walletModel.setWalletName(walletName);
                    walletModel.setFileName(fileName);
                    // sign(Credentials) throws when no owner ID is set, so the signature is added
                    // only when one exists.
                    if (!TextUtils.isEmpty(WalletStorage.getWalletOwnerId()))
                        walletModel.setSign(sign(credentials));
                    // The private key is stored in decimal; loadPrivateKey instead returns hex
                    // with a 0x prefix.
                    walletModel.setPrivateKey(credentials.getEcKeyPair().getPrivateKey().toString());
                    walletModel.setType("main wallet");

                    emitter.onNext(walletModel);
                } catch (Exception e) {
                    emitter.onError(e);
                }

                emitter.onComplete();
            }
        });
        applySchedulers(data).subscribe(new BaseApiCallback<WalletBean>() {
            @Override
            protected void safeOnNext(WalletBean response) {
                // These storage writes run on the main thread after the IO work succeeds. The
                // imported wallet is both added and made current before the caller is told.
                WalletStorage.addWallet(mActivity, response);
                WalletStorage.saveCurrentWallet(mActivity, response);
                successCallback.onSuccess(response.toMap());
            }

            @Override
            public void onFailure(String errCode, String msg) {
                errorCallback.onError("1", msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * Restores a wallet from a mnemonic into a new keystore file under password, then reloads that
     * file to build the WalletBean. The returned Observable does nothing until subscribed and does
     * not use the two callbacks.
     */
    private Observable<WalletBean> recoverWallet(String mnemonic, String walletName, String password, @NonNull final SuccessCallback successCallback, @NonNull final ErrorCallback errorCallback) {

        return Observable.create(new ObservableOnSubscribe<WalletBean>() {
            @Override
            public void subscribe(ObservableEmitter<WalletBean> emitter) throws Exception {
                try {
                    String fileName = Web3jUtils.recoverWalletByMnemonic(WalletFileHelper.getExternalWalletFileDir(mActivity), mnemonic, password);
                    // Reloading the just-written file with the same password both yields the
                    // credentials and shows the file decrypts; a null result becomes an error.
                    Credentials credentials = Web3jUtils.loadWallet(WalletFileHelper.getExternalWalletFile(mActivity, fileName), password);
                    if (credentials != null) {
                        final WalletBean walletModel = new WalletBean();
                        walletModel.setAddress(credentials.getAddress());
                        walletModel.setWalletName(walletName);
                        walletModel.setFileName(fileName);
                        if (!TextUtils.isEmpty(WalletStorage.getWalletOwnerId()))
                            walletModel.setSign(sign(credentials));
                        walletModel.setPrivateKey(credentials.getEcKeyPair().getPrivateKey().toString());
                        walletModel.setType("main wallet");
                        emitter.onNext(walletModel);
                    } else {
                        emitter.onError(new NullPointerException("load wallet failed"));
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }
                emitter.onComplete();
            }
        });
    }


    /**
     * Apply schedulers.
     *
     * @param <T>        the type parameter
     * @param observable the observable
     * @return the observable with schedulers applied
     */
    public <T> Observable<T> applySchedulers(@NonNull Observable<T> observable) {
        // Moves subscription work to the IO scheduler and delivers results on the Android main
        // thread, so callbacks and the storage writes inside safeOnNext run on the UI thread.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Check wallet password.
     *
     * @param address         the address
     * @param password        the password
     * @param successCallback the success callback
     * @param errorCallback   the error callback
     */
    public void checkWalletPassword(@NonNull String address, @NonNull String password, @NonNull final SuccessCallback successCallback, @NonNull final ErrorCallback errorCallback) {
        // The lookup runs synchronously on the caller's thread; an unknown address fails at once,
        // without creating an Observable.
        final WalletBean walletBean = WalletStorage.findWalletByAddress(mActivity, address);
        if (walletBean == null) {
            errorCallback.onError("1", "当前地址钱包不存在：" + address);
            return;
        }
        Observable<Credentials> data = Observable.create(new ObservableOnSubscribe<Credentials>() {
            @Override
            public void subscribe(ObservableEmitter<Credentials> emitter) throws Exception {
                // A null return from loadWallet is treated as a wrong password and sent as
                // "pwd_error"; success carries only true, never the credentials.
                Credentials credentials = Web3jUtils.loadWallet(WalletFileHelper.getExternalWalletFile(mActivity, walletBean.getFileName()), password);
                if (credentials == null) {
                    emitter.onError(new IllegalArgumentException("pwd_error"));
                } else {
                    emitter.onNext(credentials);
                }
                emitter.onComplete();
            }
        });
        applySchedulers(data).subscribe(new BaseApiCallback<Credentials>() {
            @Override
            protected void safeOnNext(@NonNull Credentials response) {
                successCallback.onSuccess(true);
            }

            @Override
            public void onFailure(String errCode, String msg) {
                errorCallback.onError("1", msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Create mnemonic.
     *
     * @param successCallback the success callback
     * @param errorCallback   the error callback
     */
    public void createMnemonic(@NonNull final SuccessCallback successCallback, @NonNull final ErrorCallback errorCallback) {
        // Produces a fresh mnemonic without creating a wallet or touching storage.
        Observable<String> data = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    SecureRandom secureRandom = TestHelper.secureRandom();
                    // 16 bytes of entropy are 128 bits, which BIP-39 turns into a 12-word
                    // mnemonic.
                    byte[] initialEntropy = new byte[16];
                    secureRandom.nextBytes(initialEntropy);
                    String mnemonic = MnemonicUtils.generateMnemonic(initialEntropy);

                    if (!TextUtils.isEmpty(mnemonic)) {
                        emitter.onNext(mnemonic);
                    } else {
                        emitter.onError(new NullPointerException("mnemonic is null!"));
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }

                emitter.onComplete();
            }
        });
        // The same scheduling as applySchedulers, written inline.
        data.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseApiCallback<String>() {
            @Override
            protected void safeOnNext(String response) {
                successCallback.onSuccess(response);
            }

            @Override
            public void onFailure(String errCode, String msg) {
                errorCallback.onError("1", msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Create wallet.
     *
     * @param walletName      the wallet name
     * @param password        the password
     * @param successCallback the success callback
     * @param errorCallback   the error callback
     */
    public void createWallet(@NonNull String walletName, @NonNull final String password, @NonNull final SuccessCallback successCallback, @NonNull final ErrorCallback errorCallback) {
        // Creates a BIP-39 account file under password, reloads it to get credentials, and stores
        // the result as the current wallet, including its mnemonic.
        Observable<WalletBean> data = Observable.create(new ObservableOnSubscribe<WalletBean>() {
            @Override
            public void subscribe(ObservableEmitter<WalletBean> emitter) throws Exception {
                try {
                    Bip39Wallet bip39Wallet = Web3jUtils.createBip39Account(WalletFileHelper.getExternalWalletFileDir(mActivity), password);
                    if (bip39Wallet != null) {
                        final String walletFile = WalletFileHelper.getExternalWalletFile(mActivity, bip39Wallet.getFilename());
                        // Reloading the new file with the same password confirms it decrypts and
                        // supplies the address and key pair; a null result names the file in the
                        // error.
                        Credentials credentials = Web3jUtils.loadWallet(walletFile, password);

                        if (credentials != null) {
                            final WalletBean walletModel = new WalletBean();
                            walletModel.setAddress(credentials.getAddress());
                            walletModel.setWalletName(walletName);
                            if (!TextUtils.isEmpty(WalletStorage.getWalletOwnerId()))
                                walletModel.setSign(sign(credentials));
                            walletModel.setFileName(bip39Wallet.getFilename());
                            // Only this creation path stores a mnemonic in the bean; import and
                            // recovery leave it unset.
                            walletModel.setMnemonics(bip39Wallet.getMnemonic());
                            walletModel.setPrivateKey(credentials.getEcKeyPair().getPrivateKey().toString());
                            walletModel.setType("main wallet");
                            emitter.onNext(walletModel);
                        } else {
                            emitter.onError(new NullPointerException("load wallet failed：" + walletFile));
                        }
                    } else {
                        emitter.onError(new IllegalArgumentException("create_wallet_fail"));
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }

                emitter.onComplete();
            }
        });
        applySchedulers(data).subscribe(new BaseApiCallback<WalletBean>() {
            @Override
            protected void safeOnNext(WalletBean response) {
                WalletStorage.addWallet(mActivity, response);
                WalletStorage.saveCurrentWallet(mActivity, response);
                successCallback.onSuccess(response.toMap());
            }

            @Override
            public void onFailure(String errCode, String msg) {
                errorCallback.onError("1", msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * Builds a keystore from a fresh mnemonic and returns a text report of the directory,
     * mnemonic, decimal private key and file name. It does not add anything to WalletStorage, and
     * walletName is not used.
     */
    public void testCreateWallet(@NonNull String walletName, @NonNull final String password, @NonNull final SuccessCallback successCallback, @NonNull final ErrorCallback errorCallback) {
        Observable<String> data = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {

                    File walletFileDirectory = new File(WalletFileHelper.getExternalWalletFileDir(mActivity));
                    Log.e("web3", "createBip39Account walletFilePath0:" + WalletFileHelper.getExternalWalletFileDir(mActivity));
                    // The wallet directory is created first so generateWalletFile has a folder to
                    // write into.
                    IOUtils.createFolder(walletFileDirectory);

                    SecureRandom secureRandom = TestHelper.secureRandom();

                    byte[] initialEntropy = new byte[16];
                    secureRandom.nextBytes(initialEntropy);
                    String mnemonic = MnemonicUtils.generateMnemonic(initialEntropy);
                    // password also serves as the BIP-39 passphrase, so the same mnemonic with
                    // another password gives another seed and key.
                    byte[] seed = MnemonicUtils.generateSeed(mnemonic, password);

                    // The private key is the SHA-256 of the seed, a 32-byte value taken as the
                    // secret scalar.
                    ECKeyPair privateKey = ECKeyPair.create(Hash.sha256(seed));
                    String walletFile = TestHelper.generateWalletFile(password, privateKey, walletFileDirectory, false);

                    String testResult = "fileDir:" + WalletFileHelper.getExternalWalletFileDir(mActivity) + "\n" +
                            "mnemonic:" + mnemonic + "\n" +
                            "privateKey:" + privateKey.getPrivateKey().toString()  + "\n" +
                            "walletFile name:" + walletFile;

                    emitter.onNext(testResult);
                } catch (Exception e) {
                    emitter.onError(e);
                }

                emitter.onComplete();
            }
        });
        applySchedulers(data).subscribe(new BaseApiCallback<String>() {
            @Override
            protected void safeOnNext(String response) {
                successCallback.onSuccess(response);
            }

            @Override
            public void onFailure(String errCode, String msg) {
                errorCallback.onError("1", msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * Import wallet.
     *
     * @param keystore        the keystore
     * @param walletName      the wallet name
     * @param password        the password
     * @param successCallback the success callback
     * @param errorCallback   the error callback
     */
    public void importWalletWithCheck(@NonNull String keystore, String keystorePassword, String walletName, String password, @NonNull final SuccessCallback successCallback, @NonNull final ErrorCallback errorCallback) {
        // Runs checkWalletCanImport and, on true, starts importWallet. Import needs two
        // subscriptions, each decrypting the keystore once.
        checkWalletCanImport(keystore, keystorePassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseApiCallback<Boolean>() {
                    @Override
                    protected void safeOnNext(Boolean response) {
                        // false means the keystore was unreadable or had no address; duplicates
                        // and a wrong password arrive through onFailure instead.
                        if (response) {
                            // An empty name falls back to "no_name", and an empty new password
                            // falls back to the keystore's own password, so the re-encrypted file
                            // keeps the old password.
                            String name = TextUtils.isEmpty(walletName) ? "no_name" : walletName;
                            String newPassword = TextUtils.isEmpty(password) ? keystorePassword : password;
                            // Called on the main thread from safeOnNext; importWallet subscribes
                            // its own chain, which moves back to IO.
                            importWallet(keystore, keystorePassword, name, newPassword, successCallback, errorCallback);
                        } else {
                            errorCallback.onError("1", "该钱包无法导入");
                        }
                    }

                    @Override
                    public void onFailure(String errCode, String msg) {
                        errorCallback.onError("1", msg);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Load keystore.
     *
     * @param address         the address
     * @param successCallback the success callback
     * @param errorCallback   the error callback
     */
    public void loadKeystore(@NonNull String address, @NonNull final SuccessCallback successCallback, @NonNull final ErrorCallback errorCallback) {
        // Returns the raw keystore text of a stored wallet without needing its password.
        final WalletBean walletBean = WalletStorage.findWalletByAddress(mActivity, address);
        if (walletBean == null) {
            errorCallback.onError("1", "当前地址钱包不存在：" + address);
            return;
        }
        Observable<String> data = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String keystore = Web3jUtils.loadKeystoreContent(WalletFileHelper.getExternalWalletFile(mActivity, walletBean.getFileName()));
                // An empty or null read is reported as "no keystore found" rather than passed to
                // the caller.
                if (TextUtils.isEmpty(keystore)) {
                    emitter.onError(new IllegalArgumentException("no keystore found"));
                } else {
                    emitter.onNext(keystore);
                }
                emitter.onComplete();
            }
        });
        applySchedulers(data).subscribe(new BaseApiCallback<String>() {
            @Override
            protected void safeOnNext(@NonNull String response) {
                successCallback.onSuccess(response);
            }

            @Override
            public void onFailure(String errCode, String msg) {
                errorCallback.onError("1", msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * Load privateKey.
     *
     * @param address         the address
     * @param password        the password
     * @param successCallback the success callback
     * @param errorCallback   the error callback
     */
    public void loadPrivateKey(@NonNull String address, @NonNull String password, @NonNull final SuccessCallback successCallback, @NonNull final ErrorCallback errorCallback) {
        // Decrypts the wallet with password and returns its private key as 0x-prefixed hex.
        final WalletBean walletBean = WalletStorage.findWalletByAddress(mActivity, address);
        if (walletBean == null) {
            errorCallback.onError("1", "当前地址钱包不存在：" + address);
            return;
        }
        Observable<String> data = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                Credentials credentials = Web3jUtils.loadWallet(WalletFileHelper.getExternalWalletFile(mActivity, walletBean.getFileName()), password);
                if (credentials == null) {
                    emitter.onError(new IllegalArgumentException("pwd_error"));
                } else {
                    // toString(16) gives lowercase hex without leading zeros, so a key of 255
                    // becomes "0xff" and a key whose top nibble is zero has fewer than 64 digits.
                    emitter.onNext("0x" + credentials.getEcKeyPair().getPrivateKey().toString(16));
                }
                emitter.onComplete();
            }
        });
        applySchedulers(data).subscribe(new BaseApiCallback<String>() {
            @Override
            protected void safeOnNext(@NonNull String response) {
                successCallback.onSuccess(response);
            }

            @Override
            public void onFailure(String errCode, String msg) {
                errorCallback.onError("1", msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * Modify wallet name.
     *
     * @param address         the address
     * @param newWalletName   the new wallet name
     * @param successCallback the success callback
     * @param errorCallback   the error callback
     */
    public void modifyWalletName(@NonNull String address, @NonNull String newWalletName, @NonNull final SuccessCallback successCallback, @NonNull final ErrorCallback errorCallback) {
        // Renames synchronously on the caller's thread: no Observable, and no file is touched
        // because the keystore does not hold the name.
        final WalletBean walletBean = WalletStorage.findWalletByAddress(mActivity, address);
        if (walletBean == null) {
            errorCallback.onError("1", "当前地址钱包不存在：" + address);
            return;
        } else if (TextUtils.isEmpty(newWalletName)) {
            errorCallback.onError("1", "new wallet_name_empty：" + address);
            return;
        } else if (newWalletName.equals(walletBean.getWalletName())) {
            errorCallback.onError("1", "new wallet_name_exists：" + newWalletName);
            return;
        }

        walletBean.setWalletName(newWalletName);
        WalletStorage.updateWallet(mActivity, walletBean);
        // The current wallet is kept as a separate copy in storage, so it must be rewritten when
        // the renamed wallet is the current one.
        WalletBean currentWallet = WalletStorage.getCurrentWallet(mActivity);
        if (currentWallet != null && walletBean.getAddress().equalsIgnoreCase(currentWallet.getAddress())) {
            WalletStorage.saveCurrentWallet(mActivity, walletBean);
        }
        successCallback.onSuccess(true);
    }


    /**
     * Modify wallet password.
     *
     * @param address         the address
     * @param password        the password
     * @param newPassword     the new password
     * @param successCallback the success callback
     * @param errorCallback   the error callback
     */
    public void modifyWalletPassword(@NonNull String address, @NonNull String password, @NonNull String newPassword, @NonNull final SuccessCallback successCallback, @NonNull final ErrorCallback errorCallback) {
        // Checks for empty or identical passwords before any file work. It then decrypts with the
        // old password, writes a new keystore under the new one, and repoints the stored wallet at
        // it.
        final WalletBean walletBean = WalletStorage.findWalletByAddress(mActivity, address);
        if (walletBean == null) {
            errorCallback.onError("1", "当前地址钱包不存在：" + address);
            return;
        } else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(newPassword)) {
            errorCallback.onError("1", "密码为空：" );
            return;
        } else if (newPassword.equals(password)) {
            errorCallback.onError("1", "密码相同：" + password);
            return;
        }

        Observable<WalletBean> data = Observable.create(new ObservableOnSubscribe<WalletBean>() {
            @Override
            public void subscribe(ObservableEmitter<WalletBean> emitter) throws Exception {
                String oldWalletFile = WalletFileHelper.getExternalWalletFile(mActivity, walletBean.getFileName());
                // A null result means the old password did not decrypt the file.
                Credentials credentials = Web3jUtils.loadWallet(oldWalletFile, password);
                if (credentials == null) {
                    emitter.onError(new NullPointerException("密码错误"));
                } else {
                    // The new file is written before the old one is deleted. If creation returns
                    // no name, the old file and the stored bean stay unchanged.
                    String fileName = Web3jUtils.createWalletWithNewPwd(WalletFileHelper.getExternalWalletFileDir(mActivity), credentials, newPassword);
                    if (!TextUtils.isEmpty(fileName)) {
                        WalletFileHelper.deleteFile(oldWalletFile);
                        walletBean.setFileName(fileName);
                        WalletStorage.updateWallet(mActivity, walletBean);
                        // Refreshes the separate current-wallet copy so it points at the new file
                        // name.
                        WalletBean currentWallet = WalletStorage.getCurrentWallet(mActivity);
                        if (currentWallet != null && walletBean.getAddress().equalsIgnoreCase(currentWallet.getAddress())) {
                            WalletStorage.saveCurrentWallet(mActivity, walletBean);
                        }

                        emitter.onNext(walletBean);
                    } else {
                        emitter.onError(new NullPointerException("createWalletWithNewPwd fail"));
                    }

                }
            }
        });
        applySchedulers(data).subscribe(new BaseApiCallback<WalletBean>() {
            @Override
            protected void safeOnNext(@NonNull WalletBean response) {
                successCallback.onSuccess(true);
            }

            @Override
            public void onFailure(String errCode, String msg) {
                errorCallback.onError("1", msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * Delete wallet.
     *
     * @param address         the address
     * @param successCallback the success callback
     * @param errorCallback   the error callback
     */
    public void deleteWallet(@NonNull String address, @NonNull final SuccessCallback successCallback, @NonNull final ErrorCallback errorCallback) {
        // Removes the stored wallet entry. If it was the current wallet, the first remaining
        // wallet becomes current, or the current wallet is cleared when none remain.
        final WalletBean walletBean = WalletStorage.findWalletByAddress(mActivity, address);
        if (walletBean == null) {
            errorCallback.onError("1", "当前地址钱包不存在：" + address);
            return;
        }

        Observable<Boolean> data = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                WalletStorage.deleteWallet(mActivity, walletBean);
                WalletBean currentWallet = WalletStorage.getCurrentWallet(mActivity);
                if (currentWallet.getAddress().equals(walletBean.getAddress())) {
                    List<WalletBean> walletList = WalletStorage.getWalletList(mActivity);
                    if (walletList == null || walletList.size() == 0) {
                        // With no wallets left, null is saved so the current-wallet entry is
                        // cleared.
                        WalletStorage.saveCurrentWallet(mActivity, null);
                    } else {
                        WalletStorage.saveCurrentWallet(mActivity, walletList.get(0));
                    }

                }
                emitter.onNext(true);
            }
        });
        applySchedulers(data).subscribe(new BaseApiCallback<Boolean>() {
            @Override
            protected void safeOnNext(@NonNull Boolean response) {
                successCallback.onSuccess(true);
            }

            @Override
            public void onFailure(String errCode, String msg) {
                errorCallback.onError("1", msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * Sign.
     *
     * @param data            the data
     * @param credentials     the credentials
     * @param successCallback the success callback
     * @param errorCallback   the error callback
     */
    public void sign(@NonNull final String data, @NonNull Credentials credentials, @NonNull final SuccessCallback successCallback, @NonNull final ErrorCallback errorCallback) {
        // Signs data with the given credentials through getSignature, with the callback on the
        // main thread.
        applySchedulers(getSignature(data, credentials.getEcKeyPair())).subscribe(new BaseApiCallback<String>() {
            @Override
            protected void safeOnNext(@NonNull String response) {
                successCallback.onSuccess(response);
            }

            @Override
            public void onFailure(String errCode, String msg) {
                errorCallback.onError("1", msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Sign.
     *
     * @param data            the data
     * @param privateKey      the privateKey
     * @param successCallback the success callback
     * @param errorCallback   the error callback
     */
    public void signPrivateKey(@NonNull final String data, @NonNull String privateKey, @NonNull final SuccessCallback successCallback, @NonNull final ErrorCallback errorCallback) {
        // A 0x prefix is stripped because new BigInteger(s, 16) rejects it.
        if (privateKey != null && privateKey.startsWith("0x")) {
            privateKey = privateKey.substring(2);
        }
        Log.e("test", "signPrivateKey");
        // The key is parsed on the caller's thread before any Observable exists, so non-hex input
        // throws NumberFormatException to the caller instead of reaching errorCallback.
        applySchedulers(getSignature(data, ECKeyPair.create(new BigInteger(privateKey, 16)))).subscribe(new BaseApiCallback<String>() {
            @Override
            protected void safeOnNext(@NonNull String response) {
                successCallback.onSuccess(response);
            }

            @Override
            public void onFailure(String errCode, String msg) {
                errorCallback.onError("1", msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * Get current wallet.
     *
     * @param successCallback the success callback
     * @param errorCallback   the error callback
     */
    public void getCurrentWallet(@NonNull final SuccessCallback successCallback, @NonNull final ErrorCallback errorCallback) {
        // Synchronous: it answers from storage on the caller's thread and fails when no current
        // wallet is saved.
        WalletBean currentWallet = WalletStorage.getCurrentWallet(mActivity);
        if (currentWallet != null) {
            successCallback.onSuccess(currentWallet.toMap());
        } else {
            errorCallback.onError("1", "当前没有钱包");
        }
    }


    /**
     * Get signature data.
     *
     * @param data     the data
     * @param keyPair the keyPair
     * @return the signature observable
     */
    public Observable<String> getSignature(@NonNull final String data, @NonNull final ECKeyPair keyPair) {
        // The null check runs when the Observable is built, not on subscription, so a null data
        // throws to the caller.
        Web3jUtils.requireNonNull(data, "data is null");
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                try {

                    // Sign.signMessage hashes its input with Keccak-256 by default, so the signed
                    // digest is Keccak(prefix ‖ Keccak(data)), with data read as hex.
                    Sign.SignatureData signMessage = Sign.signMessage(hashAndAddPrefix(data), keyPair);

                    String r = Numeric.toHexString(signMessage.getR());
                    String s = Numeric.toHexString(signMessage.getS());
                    // v is masked to 0–255 and padded to two hex digits, so 27 becomes "1b".
                    String v = String.format("%02x", signMessage.getV() & 0xFF);
                    // toHexString adds "0x", which is cut from r and s. Each holds 32 bytes as 64
                    // hex digits, so the result is 64 + 64 + 2 = 130 hex characters with no
                    // prefix.
                    String signatureString = r.substring(2) + s.substring(2) + v;
                    L.e("test", "r:" + r);
                    L.e("test", "s:" + s);
                    L.e("test", "v:" + v);
                    L.e("test", "signatureString:" + signatureString);
                    emitter.onNext(signatureString);

                } catch (Exception e) {
                    emitter.onError(e);
                }

                emitter.onComplete();
            }
        });
    }


    /**
     * Signs the ABI values (bytes ownerId, address walletAddress) with the wallet's credentials
     * through Web3jUtils.sign. Creation, import and recovery call it only after confirming an
     * owner ID exists.
     */
    private String sign(Credentials credentials) {
        if (TextUtils.isEmpty(WalletStorage.getWalletOwnerId())) {
            throw new NullPointerException("owner id is null!");
        }

        List<Type> data2sign = new ArrayList<>();
        // The owner ID is read as hex, with or without 0x, and encoded as dynamic bytes.
        data2sign.add(new DynamicBytes(Numeric.hexStringToByteArray(WalletStorage.getWalletOwnerId())));
        data2sign.add(new Address(credentials.getAddress()));

        L.e("testSign", "uid:" + WalletStorage.getWalletOwnerId());
        L.e("testSign", "address:" + credentials.getAddress());
        return Web3jUtils.sign(data2sign, credentials);
    }


    /**
     * Turns a bare hex string into bytes, two characters per byte, after trimming, removing spaces
     * and upper-casing, so "0a ff" gives {0x0A, (byte) 0xFF}.
     */
    public byte[] hexStr2Bytes(String hexStr) {
        hexStr = hexStr.trim().replace(" ", "").toUpperCase(Locale.US);
        // Integer division drops a trailing odd character: "ABC" yields the single byte 0xAB.
        int byteLen = hexStr.length() / 2;
        byte[] bytes = new byte[byteLen];
        for (int i = 0; i < byteLen; i++) {
            int start = i * 2;
            int end = start + 1;
            // Each pair is parsed by Integer.decode with a 0x prefix. Input that already starts
            // with 0x becomes the pair "0X" and throws NumberFormatException.
            String sub = "0x" + hexStr.substring(start, end) + hexStr.substring(end, end + 1);
            bytes[i] = (byte) (Integer.decode(sub) & 0xFF);
        }

        return bytes;
    }


    /**
     * Encode address.
     *
     * @param address         the address
     * @param uid8            the uid 8
     * @param successCallback the success callback
     * @param errorCallback   the error callback
     */
    public void encodeAddress(@NonNull String address, @NonNull String uid8, @NonNull final SuccessCallback successCallback, @NonNull final ErrorCallback errorCallback) {
        // ABI-encodes (bytes uid8, address address) as hex for signing elsewhere. The
        // stored-wallet lookup only confirms the address belongs to a local wallet.
        WalletBean walletBean = WalletStorage.findWalletByAddress(mActivity, address);
        if (walletBean == null) {
            errorCallback.onError("1", "当前地址钱包不存在：" + address);
            return;
        }
        Observable<String> data = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    List<Type> data2sign = new ArrayList<>();
                    data2sign.add(new DynamicBytes(Numeric.hexStringToByteArray(uid8)));
                    data2sign.add(new Address(address));

                    // encodeConstructor encodes the parameters with no function selector. The head
                    // holds the bytes offset (0x40) and the padded address, followed by the bytes
                    // length and the bytes padded to 32.
                    String data2Sign = FunctionEncoder.encodeConstructor(data2sign);
                    L.e("test", "from:" + address);
                    L.e("test", "uid8:" + uid8);
                    L.e("test", "data2Sign:" + data2Sign);
                    emitter.onNext(data2Sign);
                    emitter.onComplete();
                } catch (Exception e) {
                    // Any encoding failure, such as non-hex uid8 or a malformed address, is
                    // rewrapped as IllegalArgumentException carrying the original message.
                    e.printStackTrace();
                    emitter.onError(new IllegalArgumentException(e.getLocalizedMessage()));
                }
            }
        });
        applySchedulers(data).subscribe(new BaseApiCallback<String>() {
            @Override
            protected void safeOnNext(@NonNull String response) {
                successCallback.onSuccess(response);
            }

            @Override
            public void onFailure(String errCode, String msg) {
                errorCallback.onError("1", msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * Encode transfer info.
     *
     * @param from            the from
     * @param to              the to
     * @param value           the value
     * @param accessToken     the accessToken
     * @param successCallback the success callback
     * @param errorCallback   the error callback
     */
    public void encodeTransferInfo(@NonNull String from, @NonNull String to, @NonNull String value, @NonNull String accessToken, @NonNull final SuccessCallback successCallback, @NonNull final ErrorCallback errorCallback) {
        // ABI-encodes (address from, address to, uint256 value, bytes accessToken) as hex for a
        // transfer; encodeAndSignTransfer builds the same encoding and signs it.
        WalletBean walletBean = WalletStorage.findWalletByAddress(mActivity, from);
        if (walletBean == null) {
            errorCallback.onError("1", "当前地址钱包不存在：" + from);
            return;
        }
        Observable<String> data = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    List<Type> data2sign = new ArrayList<>();
                    data2sign.add(new Address(from));
                    data2sign.add(new Address(to));
                    // value must be a decimal integer string: "1000" works, while "0x10" throws
                    // NumberFormatException and is reported as IllegalArgumentException.
                    data2sign.add(new Uint256(new BigInteger(value)));
                    // accessToken goes through hexStr2Bytes, so it must be bare hex without a 0x
                    // prefix.
                    data2sign.add(new DynamicBytes(hexStr2Bytes(accessToken)));

                    // The result has four 32-byte head words, with the last one the offset 0x80 of
                    // the bytes, followed by the length word and the padded token bytes.
                    String data2Sign = FunctionEncoder.encodeConstructor(data2sign);
                    L.e("test", "from:" + from);
                    L.e("test", "to:" + to);
                    L.e("test", "value:" + value);
                    L.e("test", "data2Sign:" + data2Sign);
                    emitter.onNext(data2Sign);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new IllegalArgumentException(e.getLocalizedMessage()));
                }
            }
        });
        applySchedulers(data).subscribe(new BaseApiCallback<String>() {
            @Override
            protected void safeOnNext(@NonNull String response) {
                successCallback.onSuccess(response);
            }

            @Override
            public void onFailure(String errCode, String msg) {
                errorCallback.onError("1", msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Encode and sign transfer info.
     *
     * @param from            the from
     * @param to              the to
     * @param value           the value
     * @param accessToken     the accessToken
     * @param password        the password
     * @param successCallback the success callback
     * @param errorCallback   the error callback
     */
    public void encodeAndSignTransfer(@NonNull String from, @NonNull String to, @NonNull String value, @NonNull String accessToken, @NonNull String password, @NonNull final SuccessCallback successCallback, @NonNull final ErrorCallback errorCallback) {
        // Decrypts the sender's wallet, builds the same encoding as encodeTransferInfo, and signs
        // it with getSignature, returning the 130-character hex signature.
        final WalletBean walletBean = WalletStorage.findWalletByAddress(mActivity, from);
        if (walletBean == null) {
            errorCallback.onError("1", "当前地址钱包不存在：" + from);
            return;
        }
        Observable<Credentials> data = Observable.create(new ObservableOnSubscribe<Credentials>() {
            @Override
            public void subscribe(ObservableEmitter<Credentials> emitter) throws Exception {
                // A null result from loadWallet means the password did not decrypt the sender's
                // keystore.
                Credentials credentials = Web3jUtils.loadWallet(WalletFileHelper.getExternalWalletFile(mActivity, walletBean.getFileName()), password);
                if (credentials == null) {
                    emitter.onError(new IllegalArgumentException("pwd_error"));
                } else {
                    emitter.onNext(credentials);
                }
                emitter.onComplete();
            }
        });
        // flatMap sits after observeOn, so apply and the inner getSignature Observable, which has
        // no scheduler of its own, run on the main thread once credentials arrive.
        applySchedulers(data).flatMap(new Function<Credentials, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(Credentials credentials) throws Exception {
                try {
                    List<Type> data2sign = new ArrayList<>();
                    data2sign.add(new Address(from));
                    data2sign.add(new Address(to));
                    data2sign.add(new Uint256(new BigInteger(value)));
                    data2sign.add(new DynamicBytes(hexStr2Bytes(accessToken)));

                    String data2Sign = FunctionEncoder.encodeConstructor(data2sign);
                    L.e("test", "from:" + from);
                    L.e("test", "to:" + to);
                    L.e("test", "value:" + value);
                    L.e("test", "data2Sign:" + data2Sign);
                    // The encoded hex string is the message itself; hashAndAddPrefix reads it as
                    // hex, so the signature covers the ABI bytes.
                    return getSignature(data2Sign, credentials.getEcKeyPair());

                } catch (Exception e) {
                    e.printStackTrace();
                    // Encoding errors become Observable.error so they flow down the same chain to
                    // onFailure instead of escaping flatMap.
                    return Observable.error(new IllegalArgumentException(e.getLocalizedMessage()));
                }
            }
        }).subscribe(new BaseApiCallback<String>() {
            @Override
            protected void safeOnNext(@NonNull String response) {
                successCallback.onSuccess(response);
            }

            @Override
            public void onFailure(String errCode, String msg) {
                errorCallback.onError("1", msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Set wallet ownerId.
     *
     * @param walletOwnerId   the walletOwnerId
     * @param successCallback the success callback
     */
    public void setWalletOwnerId(@NonNull String walletOwnerId, @Nullable final SuccessCallback successCallback) {
        // Stores the owner ID that later creations, imports and recoveries bind into each wallet's
        // signature; the callback is optional.
        WalletStorage.setWalletOwnerId(walletOwnerId);
        if (successCallback != null) {
            successCallback.onSuccess(true);
        }
    }

    /**
     * Sets activity.
     *
     * @param activity the activity
     */
    public void setActivity(@Nullable Activity activity) {
        // Must be called before any other operation, since every storage and file lookup passes
        // this Activity.
        mActivity = activity;
    }

    /**
     * Clears the Activity reference; a new setActivity is needed before further use.
     */
    void destroy() {
        mActivity = null;
    }

}
