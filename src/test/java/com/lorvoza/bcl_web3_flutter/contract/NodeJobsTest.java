/*
 * Runs the contract wrapper and Web3jUtils against a live node reached through Node. Each test
 * deploys a fresh contract that answers USER and puts its address in the web3.contract.address
 * property before building the wrapper. Sent transactions are read back from the node to check
 * their sender, target and ABI input. Nonces taken before and after show whether anything was
 * sent.
 */
package com.lorvoza.bcl_web3_flutter.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorvoza.bcl_web3_flutter.wallet.Web3jUtils;

import io.reactivex.Observable;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.methods.response.Transaction;
import org.web3j.protocol.http.HttpService;
import org.web3j.utils.Numeric;

import host.FlutterHost;
import host.Node;

/** The node jobs against the ganache node that .ci/run starts; they fail when it is not there. */
@RunWith(RobolectricTestRunner.class)
public class NodeJobsTest {
    private static final String DEVICE = "0x00000000000000000000000000000000000000d1";
    private static final String USER = "0x00000000000000000000000000000000000000e2";
    private Web3j web3j;
    private String contract;
    private PropertyManageServiceContractWrapper wrapper;

    @Before
    public void connect() throws Exception {
        web3j = Node.connect();
        contract = Node.deployAnswering(web3j, USER);
        System.setProperty("web3.contract.address", contract);
        wrapper = new PropertyManageServiceContractWrapper();
    }

    private static String word(String hex) {
        // Strips 0x and left-pads with zeros to 64 hex digits, one ABI word.
        return String.format("%64s", Numeric.cleanHexPrefix(hex)).replace(' ', '0');
    }

    private static String selector(String signature) {
        // The first ten characters are 0x followed by the 4-byte function selector.
        return Hash.sha3String(signature).substring(0, 10);
    }

    /** The node holds the transaction from the funded sender to the contract with this input. */
    private void assertSent(String hash, String input) throws Exception {
        Transaction transaction = web3j.ethGetTransactionByHash(hash).send().getTransaction().get();
        assertEquals(Node.FUNDED.getAddress(), transaction.getFrom());
        assertEquals(contract, transaction.getTo());
        assertEquals(input, transaction.getInput());
    }

    @Test
    public void balanceOfAFundedAccountChangesAfterATransfer() throws Exception {
        // ganache funds each deterministic account with 1000 ether
        assertEquals("1000000000000000000000", Web3jUtils.getBalance(web3j, "0x1df62f291b2e969fb0849d99d9ce41e2f137006e"));
        String receiver = Credentials.create(Keys.createEcKeyPair()).getAddress();
        assertEquals("0", Web3jUtils.getBalance(web3j, receiver));
        BigInteger nonce = wrapper.getNonce(web3j, Node.FUNDED);
        // Uses a gas price of 20 gwei and a limit of 21000 for a plain transfer of 1234 wei. Once
        // the node accepts it, the nonce rises by exactly one.
        String signed = Web3jUtils.signTransaction(nonce, BigInteger.valueOf(20_000_000_000L), BigInteger.valueOf(21_000), receiver, BigInteger.valueOf(1234), Node.FUNDED);
        assertTrue(!web3j.ethSendRawTransaction(signed).send().hasError());
        assertEquals("1234", Web3jUtils.getBalance(web3j, receiver));
        assertEquals(nonce.add(BigInteger.ONE), wrapper.getNonce(web3j, Node.FUNDED));
        // no node answers at a closed port of this machine
        int closed;
        // Binding port 0 takes a free port, which closes again when the try block ends. getBalance
        // against that port answers null rather than throwing.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertNull(Web3jUtils.getBalance(Web3j.build(new HttpService("http://127.0.0.1:" + closed)), receiver));
    }

    @Test
    public void contractCallsSendTheirEncodedTransactions() throws Exception {
        // The bool true is encoded as the word 1.
        assertSent(wrapper.allowed(web3j, Node.FUNDED, null, DEVICE, true),
                selector("allowed(address,bool)") + word(DEVICE) + word("1"));
        assertSent(wrapper.cancelRightToUse(web3j, Node.FUNDED, null, DEVICE, USER),
                selector("cancelRightToUse(address,address)") + word(DEVICE) + word(USER));
        // The bytes argument follows five head words, so its offset is 0xa0. Then come the length
        // 2 and 1122 padded to 32 bytes.
        assertSent(wrapper.reqRightToUse(web3j, Node.FUNDED, null, DEVICE, USER, 1603071159L, 1603074759L, new byte[] {0x11, 0x22}),
                selector("reqRightToUse(address,address,uint256,uint256,bytes)") + word(DEVICE) + word(USER)
                        + word(Long.toHexString(1603071159L)) + word(Long.toHexString(1603074759L)) + word("a0") + word("2") + "1122" + "0".repeat(60));
        assertEquals(USER, wrapper.getAddressById(web3j, "lock12345"));
    }

    @Test
    public void observablesSendOnlyWhenSubscribed() throws Exception {
        BigInteger nonce = wrapper.getNonce(web3j, Node.FUNDED);
        // Building the observables sends nothing, so the nonce is unchanged after 200 ms. cancel
        // passes a null nonce while request is given nonce + 1, and cancel is subscribed first;
        // afterwards the nonce has risen by two.
        Observable<String> cancel = wrapper.cancelRightToUseObservable(web3j, Node.FUNDED, null, DEVICE, USER);
        Observable<String> request = wrapper.reqRightToUseObservable(web3j, Node.FUNDED, nonce.add(BigInteger.ONE), DEVICE, USER, 1L, 2L, new byte[0]);
        Thread.sleep(200);
        assertEquals(nonce, wrapper.getNonce(web3j, Node.FUNDED));
        for (Observable<String> observable : java.util.Arrays.asList(cancel, request)) {
            AtomicReference<String> hash = new AtomicReference<>();
            observable.subscribe(hash::set);
            // pumpUntil loops until the subscriber holds a hash, for at most 10 seconds. The host
            // is built with no activity and serves only for this loop.
            assertTrue(new FlutterHost(null).pumpUntil(() -> hash.get() != null, 10000));
            assertEquals(contract, web3j.ethGetTransactionByHash(hash.get()).send().getTransaction().get().getTo());
        }
        assertEquals(nonce.add(BigInteger.valueOf(2)), wrapper.getNonce(web3j, Node.FUNDED));
    }

    @Test
    public void aRefusedTransactionThrowsAndAllowedAnswersNull() throws Exception {
        Credentials unfunded = Credentials.create(Keys.createEcKeyPair());
        // For an unfunded sender, allowed answers null. cancelRightToUse throws
        // IllegalStateException mentioning insufficient funds. The observable reports its error
        // through onError.
        assertNull(wrapper.allowed(web3j, unfunded, null, DEVICE, false));
        try {
            wrapper.cancelRightToUse(web3j, unfunded, null, DEVICE, USER);
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("insufficient funds"));
        }
        AtomicReference<Throwable> error = new AtomicReference<>();
        wrapper.reqRightToUseObservable(web3j, unfunded, null, DEVICE, USER, 1L, 2L, new byte[0]).subscribe(hash -> { }, error::set);
        assertTrue(new FlutterHost(null).pumpUntil(() -> error.get() != null, 10000));
    }
}
