/*
 * Exercises the wallet plugin end to end through a FlutterHost. Plain calls go over the method
 * channel, while wallet creation and import go through a listen on the wallet event channel, and
 * each is awaited as one new reply line. Replies are checked as text, JSON maps or string values.
 * Signatures are checked by recovering the signer's address with web3j. setupUid selects the owner
 * whose wallets later calls see, as the switching between 01 and 02 shows.
 */
package com.lorvoza.bcl_web3_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorvoza.bcl_web3_flutter.util.WalletFileHelper;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.crypto.MnemonicUtils;
import org.web3j.crypto.Sign;
import org.web3j.crypto.WalletUtils;
import org.web3j.utils.Numeric;

import host.FlutterHost;

@RunWith(RobolectricTestRunner.class)
public class WalletPluginTest {
    private static final String M = "bcl_web3_flutter";
    /**
     * The event channel name, which listen also strips from the front of each reply line.
     */
    private static final String E = "bcl_web3_flutter/event/wallet";
    private Activity activity;
    private FlutterHost host;
    private File dir;

    @Before
    public void attach() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new FlutterHost(activity);
        host.attach(new BclWeb3FlutterPlugin());
        // Keystore files are counted and named in this directory, to check that create, import and
        // password changes each leave exactly one file.
        dir = new File(WalletFileHelper.getExternalWalletFileDir(activity));
    }

    /** Sends a method call and answers its reply line without the "CHANNEL METHOD -> " part. */
    private String call(String method, Object arguments) {
        // The reply is the first line added after the call, read once host.lines reaches count + 1
        // or after 30 seconds. On a timeout, the method name is the assertion message.
        int count = host.lines.size();
        host.method(M, method, arguments);
        assertTrue(method, host.awaitLines(count + 1, 30000));
        String line = host.lines.get(count);
        return line.substring(line.indexOf(" -> ") + 4);
    }

    private String listen(Object... keyValues) {
        int count = host.lines.size();
        host.listen(E, args(keyValues));
        assertTrue(host.awaitLines(count + 1, 30000));
        // Event lines start with the channel name and a space, so E.length() + 1 characters are
        // cut off.
        return host.lines.get(count).substring(E.length() + 1);
    }

    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Reads alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(String line) {
        // Parsing starts at the first brace, which skips any prefix such as success before the
        // JSON.
        return (Map<String, Object>) FlutterHost.parse(line.substring(line.indexOf('{')));
    }

    /** The value of a "success JSON" reply. */
    private static String value(String reply) {
        // Drops the eight characters of "success " and parses the rest, so success "abc" gives
        // abc.
        return (String) FlutterHost.parse(reply.substring(8));
    }

    private static String word(String hex) {
        // Left-pads a hex string with zeros to 64 digits, one 32-byte ABI word; for example,
        // word("2") is 63 zeros followed by 2.
        return String.format("%64s", hex).replace(' ', '0');
    }

    /** The personal-sign signature must recover the signer's address. */
    private static String signer(String hexData, String signature) throws Exception {
        byte[] sig = Numeric.hexStringToByteArray(signature);
        // The 60-byte message is the 28-byte prefix, ending in the length 32, followed by the
        // 32-byte Keccak-256 hash of the data. In the signature, r is bytes 0 to 31, s is bytes 32
        // to 63 and v is byte 64.
        byte[] message = new byte[60];
        byte[] prefix = "\u0019Ethereum Signed Message:\n32".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(prefix, 0, message, 0, 28);
        System.arraycopy(Hash.sha3(Numeric.hexStringToByteArray(hexData)), 0, message, 28, 32);
        BigInteger key = Sign.signedMessageToKey(message, new Sign.SignatureData(sig[64],
                Arrays.copyOfRange(sig, 0, 32), Arrays.copyOfRange(sig, 32, 64)));
        return "0x" + Keys.getAddress(key);
    }

    @Test
    public void createsAWalletAndWorksOnIt() throws Exception {
        assertEquals("success true", call("setupUid", "0a0b"));
        String[] words = value(call("createMnemonic", null)).split(" ");
        assertEquals(12, words.length);
        assertTrue(MnemonicUtils.getWords().containsAll(Arrays.asList(words)));
        assertEquals("error 1 当前没有钱包", call("getCurrentWallet", null));

        Map<String, Object> wallet = map(listen("type", "0", "name", "a", "password", "pw1"));
        String address = (String) wallet.get("address");
        // the password is also the BIP39 passphrase of the mnemonic that comes back
        assertEquals(WalletUtils.loadBip39Credentials("pw1", (String) wallet.get("mnemonics")).getAddress(), address);
        assertEquals("a", wallet.get("walletName"));
        Map<String, Object> json = map((String) wallet.get("walletJson"));
        // This is the ABI encoding of (address, bytes) for uid 0a0b. It holds the offset 0x40 past
        // two head words, the address word, the length 2, then the bytes padded to 32 with 60
        // zeros.
        String encoded = "0000000000000000000000000000000000000000000000000000000000000040" + word(address.substring(2))
                + word("2") + "0a0b" + "0".repeat(60);
        assertEquals(address, signer(encoded, (String) json.get("sign")));
        assertEquals(1, dir.list().length);
        assertEquals(address, map(call("getLastCreatedWallet", null)).get("address"));

        // An upper-cased address with a lower-case 0x still finds the keystore. The keystore's own
        // address field has no 0x prefix.
        assertEquals(address.substring(2), map(value(call("loadKeystore", args("walletAddress", address.toUpperCase().replace("0X", "0x"))))).get("address"));
        String key = value(call("loadPrivateKey", args("walletAddress", address, "password", "pw1")));
        assertEquals(address, org.web3j.crypto.Credentials.create(key).getAddress());
        assertEquals("error 1 pwd_error", call("loadPrivateKey", args("walletAddress", address, "password", "x")));
        assertEquals("success true", call("checkWalletPassword", args("walletAddress", address, "password", "pw1")));
        assertEquals("error 1 pwd_error", call("checkWalletPassword", args("walletAddress", address, "password", "x")));

        assertEquals("success \"" + encoded + "\"", call("encodeAddress", args("address", address, "uid", "0a0b")));
        String receiver = "0x00000000000000000000000000000000000000ff";
        // This is the ABI encoding of (address, address, uint256, bytes). The amount 1000 is
        // 0x3e8, the bytes start at 0x80 after four head words, and the token abcd has length 2.
        String transfer = word(address.substring(2)) + word("ff") + word("3e8") + word("80") + word("2") + "abcd" + "0".repeat(60);
        Map<String, Object> transferArgs = args("address", address, "receiverAddress", receiver, "amount", "1000", "accessToken", "abcd");
        assertEquals("success \"" + transfer + "\"", call("encodeTransfer", transferArgs));
        transferArgs.put("password", "pw1");
        String signature = value(call("encodeAndSignTransfer", transferArgs));
        // 130 hex digits are 65 bytes, holding r, s and v.
        assertEquals(130, signature.length());
        assertEquals(address, signer(transfer, signature));
        // Signing by private key, by address and password, and through encodeAndSignTransfer all
        // yield the same signature for the same encoding.
        assertEquals("success \"" + signature + "\"", call("signPrivateKey", args("inputEncoded", transfer, "privateKey", key)));
        assertEquals("success \"" + signature + "\"", call("sign", args("data2Sign", transfer, "address", address, "pwd", "pw1")));
        transferArgs.put("password", "x");
        assertEquals("error 1 pwd_error", call("encodeAndSignTransfer", transferArgs));

        assertEquals("success true", call("modifyWalletName", args("walletAddress", address, "newName", "b")));
        assertEquals("error 1 new wallet_name_exists：b", call("modifyWalletName", args("walletAddress", address, "newName", "b")));
        assertEquals("b", map(call("getCurrentWallet", null)).get("walletName"));
        // After the password change, the directory still holds exactly one file, but under a
        // different name.
        String oldFile = dir.list()[0];
        assertEquals("error 1 密码错误", call("modifyWalletPassword", args("walletAddress", address, "password", "x", "newPassword", "pw2")));
        assertEquals("success true", call("modifyWalletPassword", args("walletAddress", address, "password", "pw1", "newPassword", "pw2")));
        assertEquals(1, dir.list().length);
        assertFalse(oldFile.equals(dir.list()[0]));
        assertEquals("success true", call("checkWalletPassword", args("walletAddress", address, "password", "pw2")));

        assertEquals("success true", call("deleteWallet", args("walletAddress", address)));
        assertEquals("error 1 当前没有钱包", call("getCurrentWallet", null));
        for (String method : new String[] {"loadKeystore", "deleteWallet", "encodeAddress"}) {
            assertEquals("error 1 当前地址钱包不存在：" + address, call(method, args("walletAddress", address, "address", address)));
        }
    }

    @Test
    public void importsKeystoresPerOwner() throws Exception {
        // The keystore is made by web3j under the password old and read as text. Its file is then
        // deleted, so the only file left afterwards is the one the import writes.
        String file = WalletUtils.generateWalletFile("old", Keys.createEcKeyPair(), dir, false);
        String keystore = new String(java.nio.file.Files.readAllBytes(new File(dir, file).toPath()), StandardCharsets.UTF_8);
        String address = "0x" + map(keystore).get("address");
        assertTrue(new File(dir, file).delete());

        assertEquals("success true", call("setupUid", "01"));
        assertEquals("error 1 pwd_error", listen("type", "1", "keystore", keystore, "password", "x"));
        assertEquals("error 1 该钱包无法导入", listen("type", "1", "keystore", "not json", "password", "old"));
        // The import re-encrypts the wallet under newPassword, which is why the later check passes
        // with new.
        Map<String, Object> wallet = map(listen("type", "1", "keystore", keystore, "password", "old", "name", "imp", "newPassword", "new"));
        assertEquals(address, wallet.get("address"));
        assertEquals("imp", wallet.get("walletName"));
        assertEquals(1, dir.list().length);
        assertEquals("success true", call("checkWalletPassword", args("walletAddress", address, "password", "new")));
        assertEquals("error 1 wallet_already_exists", listen("type", "1", "keystore", keystore, "password", "old"));

        // a second owner sees none of the first owner's wallets, and may take the same name
        assertEquals("success true", call("setupUid", "02"));
        assertEquals("error 1 当前没有钱包", call("getCurrentWallet", null));
        assertEquals("error 1 当前地址钱包不存在：" + address, call("loadKeystore", args("walletAddress", address)));
        Map<String, Object> other = map(listen("type", "0", "name", "imp", "password", "p"));
        // The keystore already imported for owner 01 cannot be imported for owner 02 under the
        // name imp.
        assertEquals("error 1 new wallet can't use the same time with other wallet ",
                listen("type", "1", "keystore", keystore, "password", "old", "name", "imp"));
        assertEquals("success true", call("setupUid", "01"));
        assertEquals(address, map(call("getCurrentWallet", null)).get("address"));
        assertEquals("error 1 当前地址钱包不存在：" + other.get("address"), call("loadKeystore", args("walletAddress", other.get("address"))));
    }

    @Test
    public void missingInputsAndUnknownMethods() {
        assertEquals("error 1 要创建钱包，请先输入钱包名和密码!!!", listen("type", "0", "name", "a"));
        assertEquals("error 1 要导入钱包，请先确保keystore/password不为空!!!", listen("type", "1", "password", "a"));
        // Signing for an address with no wallet gives an error reply, and only its prefix is
        // checked.
        assertTrue(call("sign", args("data2Sign", "abcd", "address", "0x00000000000000000000000000000000000000ee", "pwd", "p")).startsWith("error 1 "));
        assertEquals("notImplemented", call("createSeed", null));
    }
}
