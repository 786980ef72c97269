/*
 * Connects the node tests to a local Ethereum JSON-RPC node and gives them a funded sender.
 * Transactions are signed on this side with the fixed FUNDED credentials and sent raw, so the node
 * needs no unlocked account. deployAnswering builds on send to put a tiny fixed-answer contract on
 * the chain and report where it landed.
 */
package host;

import java.io.IOException;
import java.math.BigInteger;

import org.web3j.crypto.Credentials;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.response.EthSendTransaction;
import org.web3j.protocol.http.HttpService;
import org.web3j.utils.Numeric;

/**
 * The Ethereum node of the node jobs: ganache on this machine (.ci/run and the README start it with
 * --wallet.deterministic), at the URL of the setting web3.node.url.
 */
public class Node {
    /**
     * Falls back to the local default port when the system property is not set.
     */
    public static final String URL = System.getProperty("web3.node.url", "http://127.0.0.1:8545");
    /** The first account that ganache --wallet.deterministic funds. */
    public static final Credentials FUNDED = Credentials.create("0x4b68843b8f0ddb962547b1458b41c776675272fbfc23b25ac655d5811cf76dad");

    /** A Web3j for the node; fails when the node does not answer. */
    public static Web3j connect() throws IOException {
        // Building the client opens no connection; the version request below is the first real
        // round trip and serves as a reachability probe.
        Web3j web3j = Web3j.build(new HttpService(URL));
        try {
            web3j.web3ClientVersion().send();
        } catch (IOException e) {
            // Rethrows with the URL and a start hint, keeping the original failure as the cause.
            throw new IOException("no Ethereum node at " + URL + " (start ganache, see README)", e);
        }
        return web3j;
    }

    /** Signs and sends a legacy transaction from FUNDED and answers its hash. */
    public static String send(Web3j web3j, RawTransaction transaction) throws IOException {
        // The overload without a chain id produces a legacy signature over the encoded
        // transaction; the signed bytes go out as one hex string.
        EthSendTransaction sent = web3j.ethSendRawTransaction(Numeric.toHexString(TransactionEncoder.signMessage(transaction, FUNDED))).send();
        // A JSON-RPC error, such as a bad nonce or too little gas, arrives as a normal response,
        // so it is checked here and turned into an IOException.
        if (sent.hasError()) {
            throw new IOException(sent.getError().getMessage());
        }
        return sent.getTransactionHash();
    }

    /** Deploys a contract that answers every call with the given address, and answers its address. */
    public static String deployAnswering(Web3j web3j, String address) throws IOException {
        // init: copy the 29-byte runtime to memory and return it; runtime: PUSH20 address, MSTORE at 0, RETURN 32 bytes
        String code = "601d80600b6000396000f3" + "73" + Numeric.cleanHexPrefix(address) + "60005260206000f3";
        // The code above is 11 init bytes, hence offset 0x0b, followed by 29 runtime bytes (0x1d =
        // one PUSH20 + 20 address bytes + 8), so the address must be exactly 20 bytes. The nonce
        // is read at PENDING so that transactions already sent but not yet mined are counted.
        BigInteger nonce = web3j.ethGetTransactionCount(FUNDED.getAddress(), DefaultBlockParameterName.PENDING).send().getTransactionCount();
        // Gas price 20,000,000,000 wei, gas limit 100,000, which must cover contract creation plus
        // storing the 29-byte runtime, and no value sent.
        String hash = send(web3j, RawTransaction.createContractTransaction(nonce, BigInteger.valueOf(20_000_000_000L), BigInteger.valueOf(100_000), BigInteger.ZERO, code));
        // Reads the receipt right away; get() throws if the node has not mined the transaction
        // yet, so this needs a node that mines on arrival.
        return web3j.ethGetTransactionReceipt(hash).send().getTransactionReceipt().get().getContractAddress();
    }
}
