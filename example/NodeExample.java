/*
 * Runs one JUnit test under Robolectric against a live node. It connects through Node, sends ether
 * from the funded account to a fresh key and reads that key's balance. It then sets up the
 * contract with Node.deployAnswering, makes contract calls through the wrapper and prints each
 * resulting transaction. main runs the test through JUnitCore so that it can start from exec:java.
 */
import com.lorvoza.bcl_web3_flutter.contract.PropertyManageServiceContractWrapper;
import com.lorvoza.bcl_web3_flutter.wallet.Web3jUtils;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.Keys;
import org.web3j.protocol.Web3j;

import host.Node;

/**
 * The web3 node jobs against the node at -Dweb3.node.url (ganache, see README): balance, a transfer,
 * the contract calls and a refused one. Runs under Robolectric, which the code's Android logging needs:
 *   mvn -q -Pexample test-compile exec:java -Dexec.mainClass=NodeExample -Dexec.classpathScope=test
 */
@RunWith(RobolectricTestRunner.class)
public class NodeExample {

    public static void main(String[] args) {
        // Each failure is printed with its stack trace, and the exit code is 0 only when every
        // test passed.
        Result result = new JUnitCore().run(NodeExample.class);
        result.getFailures().forEach(failure -> System.out.println("failed: " + failure.getTrace()));
        // Robolectric's main thread would keep exec:java waiting
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Web3j web3j = Node.connect();
        String sender = Node.FUNDED.getAddress();
        // A fresh random key, so the balance printed after the transfer comes from this transfer
        // alone.
        String receiver = Credentials.create(Keys.createEcKeyPair()).getAddress();
        System.out.println("node " + Node.URL + ", sender " + sender + " balance " + Web3jUtils.getBalance(web3j, sender));
        PropertyManageServiceContractWrapper wrapper = new PropertyManageServiceContractWrapper();
        // The nonce comes from the first wrapper, which is built before the contract address is
        // set, and is used only for the transfer.
        BigInteger nonce = wrapper.getNonce(web3j, Node.FUNDED);
        web3j.ethSendRawTransaction(Web3jUtils.signTransaction(nonce, BigInteger.valueOf(20_000_000_000L), BigInteger.valueOf(21_000),
                receiver, new BigInteger("1500000000000000000"), Node.FUNDED)).send();
        String balance = Web3jUtils.getBalance(web3j, receiver);
        System.out.println("sent 1.5 ether to " + receiver + ": balance " + balance + " wei = "
                + Web3jUtils.getWalletAmountParseFromWei(balance, 4) + " ether");

        String device = "0x00000000000000000000000000000000000000d1";
        String user = "0x00000000000000000000000000000000000000e2";
        // Node.deployAnswering's result becomes web3.contract.address, and the wrapper is built
        // again after it; the contract calls go through this second wrapper.
        System.setProperty("web3.contract.address", Node.deployAnswering(web3j, user));
        wrapper = new PropertyManageServiceContractWrapper();
        print(web3j, "allowed", wrapper.allowed(web3j, Node.FUNDED, null, device, true));
        print(web3j, "cancelRightToUse", wrapper.cancelRightToUse(web3j, Node.FUNDED, null, device, user));
        print(web3j, "reqRightToUse", wrapper.reqRightToUse(web3j, Node.FUNDED, null, device, user, 1603071159L, 1603074759L, "111".getBytes()));
        System.out.println("getAddressById lock12345 -> " + wrapper.getAddressById(web3j, "lock12345"));
        System.out.println("allowed from an unfunded sender -> " + wrapper.allowed(web3j, Credentials.create(Keys.createEcKeyPair()), null, device, true));
    }

    private static void print(Web3j web3j, String call, String hash) throws Exception {
        // getTransaction() gives an Optional, and get() throws NoSuchElementException when the
        // node knows no transaction with that hash.
        org.web3j.protocol.core.methods.response.Transaction tx = web3j.ethGetTransactionByHash(hash).send().getTransaction().get();
        System.out.println(call + " -> " + hash + "\n  from " + tx.getFrom() + " to " + tx.getTo() + " input " + tx.getInput());
    }
}
