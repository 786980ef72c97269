/*
 * Wraps web3j for wallet work: it creates, imports and recovers encrypted keystore files, loads
 * them into Credentials, signs messages and ether transfers, reads balances and converts raw
 * amounts to decimals. Keystore-producing methods write into a directory and return the generated
 * file name. loadWallet then takes a full file path and turns it back into Credentials, which the
 * signing methods use. Most methods catch their exceptions and return null or an empty value.
 * importWalletByKeyStore is the exception and throws. The static UNIT divisor is shared state:
 * setWalletUnitForParse changes how every later amount conversion divides.
 */
package com.lorvoza.bcl_web3_flutter.wallet;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.ObjectHelper;

import com.lorvoza.bcl_web3_flutter.util.IOUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Type;
import org.web3j.crypto.Bip39Wallet;
import org.web3j.crypto.CipherException;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.crypto.MnemonicUtils;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.Sign;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.crypto.Wallet;
import org.web3j.crypto.WalletFile;
import org.web3j.crypto.WalletUtils;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.response.EthGetBalance;
import org.web3j.utils.Numeric;

public class Web3jUtils {

    private static final String TAG = "Web3jUtils";

    /**
     * The divisor that turns the smallest unit into a whole unit. It starts at 10^18 and is
     * replaced, for every caller, by setWalletUnitForParse.
     */
    private static BigDecimal UNIT = BigDecimal.TEN.pow(18);

    public static BigDecimal getWalletParseUnit() {
        return UNIT;
    }

    public static void setWalletUnitForParse(int decimals) {
        // Zero or negative decimals are ignored and the previous unit is kept. With decimals 6,
        // for example, "2500000" later parses to 2.5.
        if (decimals > 0) {
            UNIT = BigDecimal.TEN.pow(decimals);
        }
    }

    private static <T> Observable<T> applySchedulers(Observable<T> observable) {
        // The work runs on an IO thread and results are delivered on the Android main thread, so
        // subscriber callbacks may update the UI directly.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static byte[] hashAndAddPrefix(String content) throws UnsupportedEncodingException {
        // Hash.sha3 gives the Keccak-256 digest as hex; converted to bytes, it is always 32 long.
        String contentHash = Hash.sha3(content);
        Log.e("test", "hashAndAddPrefix messageHash:" + contentHash);
        // The fixed header says the signed content is 32 bytes long, which matches the digest
        // appended after it.
        String prex = "\31Ethereum Signed Message:\n32";
        byte[] headerBytes = prex.getBytes("UTF-8");
        byte[] contentHashBytes = Numeric.hexStringToByteArray(contentHash);
        // The buffer is the header followed by the 32-byte digest. The header is 28 ASCII bytes,
        // so the result is 60 bytes.
        byte[] outBytes = new byte[32 + headerBytes.length];
        System.arraycopy(headerBytes, 0, outBytes, 0, headerBytes.length);
        System.arraycopy(contentHashBytes, 0, outBytes, headerBytes.length, contentHashBytes.length);
        return outBytes;
    }

    public static Observable<String> getSignature(@NonNull final String data, @NonNull final ECKeyPair keyPair) {
        requireNonNull(data, "data is null");
        return applySchedulers(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                try {
                    // Sign.signMessage without a hash flag hashes the prefixed bytes again with
                    // Keccak-256 before signing.
                    Sign.SignatureData signData = Sign.signMessage(hashAndAddPrefix(data), keyPair);
                    String r = Numeric.toHexString(signData.getR());
                    String s = Numeric.toHexString(signData.getS());
                    String v = String.format("%02x", signData.getV() & 0xFF);
                    // Numeric.toHexString adds a "0x" prefix, which is stripped from r and s. Each
                    // is 32 bytes, or 64 hex digits, and v is two digits, so the signature is 130
                    // hex characters with no prefix.
                    String signatureString = r.substring(2) + s.substring(2) + v;
                    Log.e("test", "r:" + r);
                    Log.e("test", "s:" + s);
                    Log.e("test", "v:" + v);
                    Log.e("test", "signatureString:" + signatureString);
                    emitter.onNext(signatureString);
                } catch (Exception ex) {
                    emitter.onError(ex);
                }
                // Any failure while signing goes to onError.
                emitter.onComplete();
            }
        }));

    }

    /**
     * Computes the same r, s, v hex signature as getSignature, but synchronously on the caller's
     * thread. It returns null if hashing or signing throws.
     */
    public static String getSignatureRaw(@NonNull String data, @NonNull ECKeyPair keyPair) {
        requireNonNull(data, "data is null");
        String signatureString = null;
        try {
            Sign.SignatureData signData = Sign.signMessage(hashAndAddPrefix(data), keyPair);
            String r = Numeric.toHexString(signData.getR());
            String s = Numeric.toHexString(signData.getS());
            String v = String.format("%02x", signData.getV() & 0xFF);
            signatureString = r.substring(2) + s.substring(2) + v;
            Log.e("testSign", "r:" + r);
            Log.e("testSign", "s:" + s);
            Log.e("testSign", "v:" + v);
            Log.e("testSign", "signatureString:" + signatureString);
            return signatureString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signatureString;
    }

    public static String sign(List<Type> message, Credentials credentials) {
        // encodeConstructor ABI-encodes the values as hex with no function selector; that hex
        // string is what gets signed.
        String data2Sign = FunctionEncoder.encodeConstructor(message);
        Log.e("testSign", "data2Sign:" + data2Sign);
        return getSignatureRaw(data2Sign, credentials.getEcKeyPair());
    }

    /**
     * Unknown JSON fields are ignored when parsing; any parse failure gives null.
     */
    public static WalletFile getWalletFileFromKeyStore(String keystoreContent) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            return objectMapper.readValue(keystoreContent, WalletFile.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypting with the password throws CipherException when the password is wrong. The key is
     * then re-encrypted with the same password into a new file in the walletFilePath directory,
     * and the new file name is returned. Unlike most methods here, failures propagate to the
     * caller.
     */
    public static String importWalletByKeyStore(String keystoreContent, String pwd, String walletFilePath) throws IOException, CipherException {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        WalletFile walletFile = objectMapper.readValue(keystoreContent, WalletFile.class);
        ECKeyPair keypair = Wallet.decrypt(pwd, walletFile);
        File destDirFile = new File(walletFilePath);
        return WalletUtils.generateWalletFile(
                pwd,
                keypair,
                destDirFile,
                false);
    }

    /**
     * The directory is created if missing. A new random key pair is encrypted with light scrypt
     * settings, since the last argument is false. The result is the new file name, or "" if any
     * step fails.
     */
    public static String generateWallet(String walletPath, String password) {
        String filename = "";
        try {
            File walletFileFO = new File(walletPath);
            if (!walletFileFO.exists()) {
                walletFileFO.mkdirs();
            }
            ECKeyPair ecKeyPair = Keys.createEcKeyPair();
            filename = WalletUtils.generateWalletFile(password, ecKeyPair, walletFileFO, false);
            Log.i(TAG, "fileName:\n" + filename + "\n" +
                    "PublicKey:\n" + Numeric.encodeQuantity(ecKeyPair.getPublicKey()));
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (CipherException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * source is the full path of a keystore file. The result is null when reading or decrypting
     * fails, and the log line is written either way.
     */
    public static Credentials loadCredentials(String pwd, String source) {
        Credentials credentials = null;
        try {
            credentials = WalletUtils.loadCredentials(pwd, source);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CipherException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "Credentials loaded");
        return credentials;
    }

    /**
     * Builds a plain ether transfer with no contract data and signs it with the credentials. The
     * result is the 0x-prefixed hex of the signed, RLP-encoded transaction.
     */
    public static String signTransaction(BigInteger nonce, BigInteger gasPrice, BigInteger gasLimit, String to,
                                         BigInteger value, Credentials credentials) {
        RawTransaction rawTransaction = RawTransaction.createEtherTransaction(nonce, gasPrice, gasLimit, to, value);
        byte[] signedMessage = TransactionEncoder.signMessage(rawTransaction, credentials);
        return Numeric.toHexString(signedMessage);
    }

    /**
     * Blank strings count as missing: "  " throws NullPointerException just as null does.
     */
    public static String requireNonNull(String string, String error) {
        if (string == null || string.trim().length() == 0)
            throw new NullPointerException(error);
        return string;
    }

    /**
     * web3j generates a new mnemonic, derives the key from it and the password, and writes the
     * encrypted keystore into the directory. The returned Bip39Wallet holds the file name and the
     * mnemonic; it is null if anything fails.
     */
    public static Bip39Wallet createBip39Account(@NonNull final String walletFilePath, @NonNull String password) {
        requireNonNull(walletFilePath, "walletFilePath is null");
        requireNonNull(password, "password is null");
        Bip39Wallet walletInfo = null;
        try {
            Log.e("web3", "createBip39Account walletFilePath0:" + walletFilePath);
            File destDirFile = new File(walletFilePath);
            IOUtils.createFolder(destDirFile);
            walletInfo = WalletUtils.generateBip39Wallet(
                    password,
                    destDirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return walletInfo;
    }

    /**
     * The string must split on single spaces into exactly 12 tokens, each one in the web3j
     * mnemonic word list. A double space produces an empty token, which fails the lookup.
     */
    public static boolean mnemonicWordsValid(String mnenomicWords) {
        if (mnenomicWords == null || mnenomicWords.length() == 0) {
            return false;
        }
        String[] words = mnenomicWords.split(" ");
        List<String> allWords = MnemonicUtils.getWords();
        if (words == null || words.length != 12) return false;
        if (allWords == null || allWords.size() <= 0) return false;

        // 转成map，方便判断词是否合法
        HashMap<String,String> wordMap = new HashMap<>();
        int allWordsCount = allWords.size();
        for(int i = 0; i < allWordsCount; i++) {
            String word = allWords.get(i);
            wordMap.put(word, "1");
        }
        int wordsCount = words.length;
        for(int i = 0; i < wordsCount; i++) {
            String word = words[i];
            if (!wordMap.containsKey(word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The password also acts as the mnemonic passphrase when the seed is derived, so the same
     * words with another password give a different address. The result is null on failure.
     */
    public static Credentials loadBip39Credentials(String mnemonic, String password) {
        requireNonNull(password, "password is null");
        requireNonNull(mnemonic, "mnemonic is null");
        Credentials credentials = null;
        try {
            credentials = WalletUtils.loadBip39Credentials(password, mnemonic);
            // load wallet use credentials
            String address = credentials.getAddress();
            BigInteger publicKey = credentials.getEcKeyPair().getPublicKey();

            Log.e("web3", "address=" + address);
            Log.e("web3", "public key=" + publicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return credentials;
    }

    /**
     * Re-encrypts the existing key under the given password as a new file in the directory; the
     * old file is left alone. The new file name is returned, or null on failure.
     */
    public static String createWalletWithNewPwd(@NonNull final String walletFilePath, @NonNull final Credentials newCredentials, @NonNull String password) {
        requireNonNull(walletFilePath, "walletFilePath is null");
        ObjectHelper.requireNonNull(newCredentials, "credentials is null");
        requireNonNull(password, "password is null");
        String fileName = null;
        try {
            Log.e("web3", "createWalletWithNewPwd walletFilePath0:" + walletFilePath);
            File destDirFile = new File(walletFilePath);
            IOUtils.createFolder(destDirFile);
            fileName = WalletUtils.generateWalletFile(
                    password,
                    newCredentials.getEcKeyPair(),
                    destDirFile,
                    false);

            Log.e("web3", "createWalletWithNewPwd fileName:" + fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileName;
    }

    public static String recoverWalletByMnemonic(@NonNull final String walletFilePath, @NonNull String mnemonic, @NonNull String password) {
        requireNonNull(walletFilePath, "walletFilePath is null");
        requireNonNull(mnemonic, "mnemonic is null");
        requireNonNull(password, "password is null");
        String fileName = null;
        try {
            // If the mnemonic cannot be loaded, credentials is null and the next call throws. The
            // catch below then turns that into a null file name.
            Credentials credentials = loadBip39Credentials(mnemonic, password);
            Log.e("web3", "recoverWalletByMnemonic walletFilePath0:" + walletFilePath);
            File destDirFile = new File(walletFilePath);
            IOUtils.createFolder(destDirFile);
            fileName = WalletUtils.generateWalletFile(
                    password,
                    credentials.getEcKeyPair(),
                    destDirFile,
                    false);

            Log.e("web3", "recoverWalletByMnemonic fileName:" + fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileName;
    }

    /**
     * Here the path is a file, not a directory; a missing file or a read error gives null.
     */
    public static String loadKeystoreContent(@NonNull final String walletFilePath) {
        requireNonNull(walletFilePath, "walletFilePath is null");
        String keystoreContent = null;
        try {
            File file = new File(walletFilePath);
            if (file.exists()) {
                keystoreContent = IOUtils.toString(new FileInputStream(file));
            }

            Log.e("web3", "loadKeystoreContent loaded=" + (keystoreContent != null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return keystoreContent;
    }

    public static Credentials loadWallet(@NonNull String walletFilePath, @NonNull String password) {
        requireNonNull(walletFilePath, "walletFilePath is null");
        requireNonNull(password, "password is null");
        Credentials credentials = null;
        try {
            // walletFilePath must be the full keystore file path, for example a directory joined
            // with a name returned by one of the generating methods.
            credentials = WalletUtils.loadCredentials(
                    password,
                    walletFilePath);
            String address = credentials.getAddress();
            BigInteger publicKey = credentials.getEcKeyPair().getPublicKey();
            Log.e("web3", "loadWallet address=" + address);
            Log.e("web3", "loadWallet public key=" + publicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return credentials;
    }

    /**
     * Blocks the calling thread until the node answers. The result is the latest-block balance in
     * the smallest unit as a decimal string, or null if the request is interrupted or fails. That
     * string is the input getWalletAmountParseFromWei expects.
     */
    public static String getBalance(Web3j web3j, String account_address) {
        EthGetBalance ethGetBalance = null;

        try {
            ethGetBalance = web3j.ethGetBalance(
                    account_address,
                    DefaultBlockParameterName.LATEST
            ).sendAsync().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        if (ethGetBalance == null) {
            return null;
        }
        BigInteger wei = ethGetBalance.getBalance();
        return wei.toString();
    }

    /**
     * Empty, null or unparsable input yields zero rather than an error.
     */
    public static BigDecimal getWalletAmountParseFromWei(String weiAmountStr, int scale) {
        BigDecimal value;
        if (!TextUtils.isEmpty(weiAmountStr)) {
            try {
                // The division is exact (the unit is a power of ten). For example,
                // "1500000000000000000" with the default unit gives 1.5, and scale 4 gives 1.5000.
                BigDecimal amont = new BigDecimal(weiAmountStr);
                value = amont.divide(getWalletParseUnit());
                // When scale is 0 or less, the exact quotient is kept without rounding.
                if (scale > 0) {
                    value = value.setScale(scale, BigDecimal.ROUND_HALF_UP);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                value = new BigDecimal(0);
            }
        } else {
            value = new BigDecimal(0);
        }
        return value;
    }
}
