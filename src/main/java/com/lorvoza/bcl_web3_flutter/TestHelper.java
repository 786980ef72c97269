/*
 * Helpers around web3j keystore files, sharing one lenient Jackson ObjectMapper.
 * generateWalletFile encrypts a key pair into a timestamped JSON file in a given directory. It
 * returns a text report with the file path and the wallet's JSON as written by both Jackson and
 * Gson. loadWallet decrypts a file and returns either the address or the text of the exception, so
 * it never throws.
 */
package com.lorvoza.bcl_web3_flutter;

import android.util.Log;

import com.google.gson.Gson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.web3j.crypto.CipherException;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.LinuxSecureRandom;
import org.web3j.crypto.Wallet;
import org.web3j.crypto.WalletFile;
import org.web3j.crypto.WalletUtils;

public class TestHelper {
    /**
     * Reads JSON leniently, allowing unquoted field names and ignoring unknown properties. Writing
     * an object with no properties does not fail.
     */
    private static final ObjectMapper objectMapper;
    private static final SecureRandom secureRandom;
    private static final SecureRandom SECURE_RANDOM;
    /**
     * Caches the runtime check: -1 means not yet checked, 0 means not Android and 1 means Android.
     */
    private static int isAndroid;

    static {
        objectMapper = new ObjectMapper();

        objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

        if(isAndroidRuntime()) {
            new LinuxSecureRandom();
        }

        secureRandom = secureRandom();
        SECURE_RANDOM = new SecureRandom();
        // Setting -1 makes the next isAndroidRuntime call read the system property.
        isAndroid = -1;
    }

    /**
     * When useFullScrypt is true, web3j's standard, heavier scrypt settings are used; otherwise
     * its light, cheaper ones. Write failures and encryption errors propagate to the caller.
     */
    public static String generateWalletFile(
            String password, ECKeyPair ecKeyPair, File destinationDirectory, boolean useFullScrypt)
            throws IOException, CipherException {

        WalletFile walletFile;
        if (useFullScrypt) {
            walletFile = Wallet.createStandard(password, ecKeyPair);
        } else {
            walletFile = Wallet.createLight(password, ecKeyPair);
        }

        String fileName = getWalletFileName(walletFile);
        File destination = new File(destinationDirectory, fileName);

        // The file is written first, then the same object is turned into strings twice, so the
        // report shows the Jackson and Gson versions side by side.
        objectMapper.writeValue(destination, walletFile);
        String content = objectMapper.writeValueAsString(walletFile);
        Gson gson = new Gson();
        String gsonFile = gson.toJson(walletFile);
        return "\n" +
                "----walletFile destination:"+destination +"\n"+
                "----content:"+content+"\n"+
                "----gsonFile"+gsonFile;
    }

    /**
     * The name is the literal "UTC--", then the date, "T", the time with hyphens in place of
     * colons and a dot before the milliseconds, then "Z--", the address and ".json". A single S
     * prints milliseconds without zero padding.
     */
    private static String getWalletFileName(WalletFile walletFile) {
        SimpleDateFormat format =
                new SimpleDateFormat("'UTC--'yyyy-MM-dd'T'HH-mm-ss.S'Z--'");
        // UTC is set so the time matches the Z suffix whatever the device time zone is.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        return format.format(new Date()) + walletFile.getAddress() + ".json";
    }

    /**
     * The property is read once and then cached. A null runtime name counts as not Android, and
     * only the exact value "Android Runtime" counts as Android.
     */
    static boolean isAndroidRuntime() {
        if(isAndroid == -1) {
            String javaRuntimeName = System.getProperty("java.runtime.name");
            isAndroid = javaRuntimeName == null?0:(javaRuntimeName.equals("Android Runtime")?1:0);
        }

        return isAndroid == 1;
    }

    /**
     * Any failure, such as a wrong password or an unreadable file, returns e.toString() instead of
     * throwing. Success returns a string starting with "loadWallet address=". The address and
     * public key are logged at error level.
     */
    public static String loadWallet(String path, String password) {
        try {
            Credentials credentials = WalletUtils.loadCredentials(
                    password,
                    path
            );
            String address = credentials.getAddress();
            BigInteger publicKey = credentials.getEcKeyPair().getPublicKey();
            Log.e("web3",  "loadWallet address=" + address);
            Log.e("web3",  "loadWallet public key=" + publicKey);
            return "loadWallet address=" + address;

        } catch (Exception e) {
            e.printStackTrace();
            return  e.toString();
        }

    }

    /**
     * Returns the one shared SECURE_RANDOM instance; it does not create a new one.
     */
    static SecureRandom secureRandom() {
        return SECURE_RANDOM;
    }

    /**
     * Uses the same pattern and UTC zone as getWalletFileName, but for the time given.
     * getWalletFileName builds its own formatter instead of calling this.
     */
    static String timestamp(Date now) {
        SimpleDateFormat format = new SimpleDateFormat("'UTC--'yyyy-MM-dd'T'HH-mm-ss.S'Z--'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(now);
    }
}
