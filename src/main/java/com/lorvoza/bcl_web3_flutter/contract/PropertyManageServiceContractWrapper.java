/*
 * Sends calls to a smart contract through web3j and reads one value back from it. The write
 * methods `allowed`, `cancelRightToUse` and `reqRightToUse` share the same path. Each ABI-encodes
 * a Function that has no outputs, and signs a raw transaction with the caller's credentials, the
 * inherited gasPrice and gasLimit, and contractAddress. It then broadcasts the transaction, passes
 * the response to assertTransaction and hands back the transaction hash. The Observable variants
 * run these blocking calls inside an RxJava source that goes through applySchedulers.
 * `getAddressById` is a read-only eth_call against the latest block.
 */
package com.lorvoza.bcl_web3_flutter.contract;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.internal.functions.ObjectHelper;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.FunctionReturnDecoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Bool;
import org.web3j.abi.datatypes.DynamicBytes;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.Utf8String;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.request.Transaction;
import org.web3j.protocol.core.methods.response.EthCall;
import org.web3j.protocol.core.methods.response.EthSendTransaction;
import org.web3j.utils.Numeric;

public class PropertyManageServiceContractWrapper extends ContractWrapper {

    private final String TAG = "PropertyContractWrapper";

    /**
    @notice Allows address instead of devices
    @param _device - customer device address.
    @param _flag - Value is all right. e.g "true"
     */
    public String allowed(Web3j web3j, Credentials credentials, BigInteger nonce, String _device, boolean _flag) {
        // Stays null if any step below throws, so a failed call returns null instead of
        // propagating the exception.
        String tx = null;
        try {
            // The output list is empty because a sent transaction yields only a hash, not a
            // decoded return value.
            Function function = new Function("allowed",
                    Arrays.asList(new Address(_device), new Bool(_flag)),
                    Collections.emptyList());

            String encodedFunction = FunctionEncoder.encode(function);
            // A null nonce is fetched through getNonce. A caller sending several transactions in a
            // row can pass its own increasing nonces instead.
            String txTemp = Numeric.toHexString(TransactionEncoder.signMessage(
                    RawTransaction.createTransaction((nonce == null ?
                            getNonce(web3j, credentials) : nonce), gasPrice, gasLimit, contractAddress, encodedFunction),
                    credentials));
            // send() blocks the calling thread until the node answers.
            EthSendTransaction transaction = web3j.ethSendRawTransaction(txTemp).send();
            // The response is checked before its hash is read. Anything assertTransaction throws
            // lands in the catch below and makes the method return null.
            assertTransaction(transaction);
            tx = transaction.getTransactionHash();
            Log.i(TAG,"allowed Successed! tx="+ tx);
        } catch (Exception e) {
            Log.e(TAG,"allowed Failed!" + e);
        }
        return tx;
    }

    /**
     * @notice Cancel the 'owner' of the facility and 'user' who granted the right to use.
     * @param _device - customer device address.
     * @param _user - The address of the user granted the right to use.
     */
    public String cancelRightToUse(Web3j web3j, Credentials credentials, BigInteger nonce, String _device, String _user) throws IOException {

        // Unlike `allowed`, this method catches nothing. IOException and any other exception from
        // encoding, signing or sending reach the caller.
        Function function = new Function("cancelRightToUse",
                Arrays.asList(new Address(_device), new Address(_user)),
                Collections.emptyList());

        String encodedFunction = FunctionEncoder.encode(function);
        String txTemp = Numeric.toHexString(TransactionEncoder.signMessage(
                RawTransaction.createTransaction((nonce == null ?
                        getNonce(web3j, credentials): nonce), gasPrice, gasLimit, contractAddress, encodedFunction),
                credentials));
        EthSendTransaction transaction = web3j.ethSendRawTransaction(txTemp).send();
        assertTransaction(transaction);

        return transaction.getTransactionHash();
    }

    public Observable<String> cancelRightToUseObservable(@NonNull Web3j web3j, @NonNull Credentials credentials, BigInteger nonce, String _device, String _user) {
        // These checks run when the Observable is built, so a null fails at once instead of
        // through onError after subscription.
        ObjectHelper.requireNonNull(credentials, "credentials is null");
        ObjectHelper.requireNonNull(web3j, "web3j is null");
        return applySchedulers(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                try {
                    String tx = cancelRightToUse(web3j, credentials, nonce, _device, _user);
                    // A null or empty hash is reported through onError rather than being emitted
                    // as a value.
                    if (TextUtils.isEmpty(tx)) {
                        emitter.onError(new Throwable("cancelRightToUse hash is null"));
                    } else {
                        Log.i(TAG, "cancelRightToUse Successed! tx=" + tx);
                        emitter.onNext(tx);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "cancelRightToUse Failed!" + e);
                    emitter.onError(e);
                }
                // This also runs after onError. In RxJava's create emitter a second terminal
                // signal is ignored, so subscribers see only one.
                emitter.onComplete();
            }
        }));
    }

    /**
     * @notice Get a device address by initial ID.
     * @param _deviceId - ID initially issued when the device was registered. e.g "lock12345"
     */
    public String getAddressById(Web3j web3j, String _deviceId) {
        // Stays null when the call fails or decodes to no result.
        String address = null;
        try {
            Log.i(TAG,"getAddressById Start...");
            // One input string and one expected Address output; the decoder below uses the output
            // type list.
            Function function = new Function("getAddressById",
                    Arrays.asList(new Utf8String(_deviceId)),
                    Arrays.asList(new TypeReference<Address>() {}));
            String encodedFunction = FunctionEncoder.encode(function);
            Log.i(">>>ContractAddress = {}", contractAddress);
            // A null sender is passed because eth_call only reads state and is not signed.
            // sendAsync().get() still blocks until the result arrives.
            EthCall ethCall = web3j.ethCall(
                    Transaction.createEthCallTransaction(null, contractAddress, encodedFunction),
                    DefaultBlockParameterName.LATEST).sendAsync().get();

            String value = ethCall.getValue();
            // An empty call result decodes to an empty list, which takes the else branch and
            // leaves address null.
            List<Type> results = FunctionReturnDecoder.decode(value, function.getOutputParameters());

            if (results != null && results.size() > 0) {
                address = ((Address) results.get(0)).getValue();
                Log.i(TAG, "getAddressById Successed! address="+ address);
            } else {
                Log.i(TAG, "getAddressById Failed! address="+ "empty");
            }
        } catch (Exception e) {
            Log.e(TAG, "getAddressById Failed! message"+ e);
        }
        return address;
    }



    /**
     * @notice request specify _user("owner") to device to specify _device("lock Device") the right to use
     * @param _device - customer device address.
     * @param _user - facility owner address.
     * @param _from - start date time of use (UnixTime). e.g "1603071159"
     * @param _to - end date time of use (UnixTime). e.g "1603071159"
     * @param _key - password for the user e.g "111"
     */
    public String reqRightToUse(Web3j web3j, Credentials credentials, BigInteger nonce, String _device, String _user, long _from, long _to, byte[] _key) throws IOException {

        // `_from` and `_to` are widened from long to 256-bit unsigned ints. `_key` is sent as
        // dynamic bytes, so its length is encoded along with its content.
        Function function = new Function("reqRightToUse",
                Arrays.asList(new Address(_device), new Address(_user), new Uint256(_from), new Uint256(_to), new DynamicBytes(_key)),
                Collections.emptyList());
        String encodedFunction = FunctionEncoder.encode(function);
        String txTemp = Numeric.toHexString(TransactionEncoder.signMessage(
                RawTransaction.createTransaction((nonce == null ?
                        getNonce(web3j, credentials) : nonce), gasPrice, gasLimit, contractAddress, encodedFunction),
                credentials));
        EthSendTransaction transaction = web3j.ethSendRawTransaction(txTemp).send();
        assertTransaction(transaction);

        return transaction.getTransactionHash();
    }

    /**
     * Same pattern as cancelRightToUseObservable: it checks for nulls when built, errors on an
     * empty hash, and completes after a single emission.
     */
    public Observable<String> reqRightToUseObservable(@NonNull Web3j web3j, @NonNull Credentials credentials, BigInteger nonce, String _device, String _user, long _from, long _to, byte[] _key) {
        ObjectHelper.requireNonNull(credentials, "credentials is null");
        ObjectHelper.requireNonNull(web3j, "web3j is null");
        return applySchedulers(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                try {
                    String tx = reqRightToUse(web3j, credentials, nonce, _device, _user, _from, _to, _key);
                    if (TextUtils.isEmpty(tx)) {
                        emitter.onError(new Throwable("reqRightToUse hash is null"));
                    } else {
                        Log.i(TAG, "reqRightToUse Successed! tx=" + tx);
                        emitter.onNext(tx);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "reqRightToUse Failed!" + e);
                    emitter.onError(e);
                }
                emitter.onComplete();
            }
        }));
    }
}
