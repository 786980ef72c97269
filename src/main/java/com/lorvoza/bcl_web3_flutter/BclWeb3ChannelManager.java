/*
 * Connects Flutter to the wallet code through two channels on one messenger. Calls on the method
 * channel are sent by name to a WalletOperator, with success and error callbacks that reply
 * through MethodChannel.Result. Listening on the event channel creates or imports a wallet, and
 * the outcome goes to the EventSink. The activity is set and cleared separately and passed on to
 * the operator; "sign" also uses it directly to find the wallet file. destroy detaches both
 * handlers and releases the operator, so it must be the last call made on the manager.
 */
package com.lorvoza.bcl_web3_flutter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import com.lorvoza.bcl_web3_flutter.callback.ActivityRegistry;
import com.lorvoza.bcl_web3_flutter.callback.PermissionRegistry;
import com.lorvoza.bcl_web3_flutter.entity.WalletBean;
import com.lorvoza.bcl_web3_flutter.util.WalletFileHelper;
import com.lorvoza.bcl_web3_flutter.wallet.WalletStorage;
import com.lorvoza.bcl_web3_flutter.wallet.Web3jUtils;

import java.util.Map;

import org.web3j.crypto.Credentials;

public class BclWeb3ChannelManager implements MethodChannel.MethodCallHandler {

  private MethodChannel methodChannel;
  private EventChannel walletEventChannel;
  /**
   * Shared by both channels for the manager's lifetime. destroy sets it to null.
   */
  private WalletOperator walletOperator = new WalletOperator();

  /**
   * Non-null only between startListeningToActivity and stopListeningToActivity.
   */
  @Nullable
  private Activity mActivity;

  @Nullable
  private ActivityRegistry activityRegistry;

  @Nullable
  private PermissionRegistry permissionRegistry;


  /**
   * Both channels are registered when the manager is built. The channel names must match the ones
   * used on the Dart side.
   */
  BclWeb3ChannelManager(Context context, BinaryMessenger messenger) {
    this.methodChannel = new MethodChannel(messenger, "bcl_web3_flutter");
    this.methodChannel.setMethodCallHandler(this);
    this.walletEventChannel = new EventChannel(messenger, "bcl_web3_flutter/event/wallet");
    this.walletEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        Log.e("onListen", "o class:" + arguments.getClass().getSimpleName());
        // Arguments that are not a Map, or a type other than "1" or "0", leave the stream open
        // with nothing sent.
        if (arguments instanceof Map) {
          Map message = (Map) arguments;
          String type = (String) message.get("type");
          String keystore = (String) message.get("keystore");
          String password = (String) message.get("password");
          String walletName = (String) message.get("name");
          String uid = (String) message.get("uid");
          String newPassword = (String) message.get("newPassword");
          Log.e("onListen", "type:" + type);
          // The owner is set before create or import runs, and without a callback, so nothing is
          // sent to the sink for it.
          if (!TextUtils.isEmpty(uid)) {
            walletOperator.setWalletOwnerId(uid, null);
          }
          // "1" imports a wallet from a keystore, "0" creates a new one
          if ("1".equalsIgnoreCase(type)) {
            // Import needs both keystore and password. The name and newPassword are passed on as
            // they are and may be null.
            if (!TextUtils.isEmpty(keystore) && !TextUtils.isEmpty(password)) {
              // Results and errors go to the same sink; the stream itself is never ended here.
              walletOperator.importWalletWithCheck(keystore, password, walletName, newPassword, eventSink::success, (code, msg) -> eventSink.error(code, msg, null));
              return;
            } else {
              eventSink.error("1", "要导入钱包，请先确保keystore/password不为空!!!", null);
              return;
            }

          } else if ("0".equalsIgnoreCase(type)) {
            // Creating a wallet needs both a name and a password.
            if (!TextUtils.isEmpty(walletName) && !TextUtils.isEmpty(password)) {
              walletOperator.createWallet(walletName, password, eventSink::success, (code, msg) -> eventSink.error(code, msg, null));
              return;
            } else {
              eventSink.error("1", "要创建钱包，请先输入钱包名和密码!!!", null);
              return;
            }
          }
        }
      }

      @Override
      public void onCancel(Object arguments) {
        Log.e("test","scanChannel onCancel");
      }
    });
  }

  /**
   * The null checks let this run more than once. Afterwards the operator is gone, so method calls
   * and activity changes must not reach this manager again.
   */
  public void destroy() {
    if (null != methodChannel) {
      methodChannel.setMethodCallHandler(null);
    }
    methodChannel = null;
    if (null != walletEventChannel) {
      walletEventChannel.setStreamHandler(null);
    }
    walletEventChannel = null;
    if (null != walletOperator) {
      walletOperator.destroy();
    }
    walletOperator = null;
  }

  @Override
  public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
    switch (methodCall.method) {
      case "createMnemonic":
        walletOperator.createMnemonic(result::success, (code, message) -> result.error(code, message, null));
        break;
      // Both method names share one handler, so "getLastCreatedWallet" returns the current wallet.
      case "getCurrentWallet":
      case "getLastCreatedWallet":
        walletOperator.getCurrentWallet(result::success, (code, message) -> result.error(code, message, null));
        break;
      case "loadKeystore":
        String keystoreParam_address = methodCall.argument("walletAddress");
        walletOperator.loadKeystore(keystoreParam_address, result::success, (code, message) -> result.error(code, message, null));
        break;
      case "loadPrivateKey":
        String privateKeyParam_address = methodCall.argument("walletAddress");
        String privateKeyParam_password = methodCall.argument("password");
        walletOperator.loadPrivateKey(privateKeyParam_address, privateKeyParam_password, result::success, (code, message) -> result.error(code, message, null));
        break;
      case "modifyWalletName":
        String modifyWalletName_address = methodCall.argument("walletAddress");
        String modifyWalletName_name = methodCall.argument("newName");
        walletOperator.modifyWalletName(modifyWalletName_address, modifyWalletName_name, result::success, (code, message) -> result.error(code, message, null));
        break;
      case "modifyWalletPassword":
        String modifyWalletPassword_address = methodCall.argument("walletAddress");
        String modifyWalletPassword_password = methodCall.argument("password");
        String modifyWalletPassword_newPassword = methodCall.argument("newPassword");
        walletOperator.modifyWalletPassword(modifyWalletPassword_address, modifyWalletPassword_password, modifyWalletPassword_newPassword, result::success, (code, message) -> result.error(code, message, null));
        break;
      case "checkWalletPassword":
        String checkWalletPassword_address = methodCall.argument("walletAddress");
        String checkWalletPassword_password = methodCall.argument("password");
        walletOperator.checkWalletPassword(checkWalletPassword_address, checkWalletPassword_password, result::success, (code, message) -> result.error(code, message, null));
        break;
      case "deleteWallet":
        String deleteWallet_address = methodCall.argument("walletAddress");
        walletOperator.deleteWallet(deleteWallet_address, result::success, (code, message) -> result.error(code, message, null));
        break;
      case "setupUid":
        // Here the whole argument is read as a single string, not a map. Only a success callback
        // is given, so no error reply can come from this path.
        String uid = methodCall.arguments();
        walletOperator.setWalletOwnerId(uid, result::success);
        break;

      case "encodeAddress":
        String encodeAddress_address = methodCall.argument("address");
        String encodeAddress_uid = methodCall.argument("uid");
        walletOperator.encodeAddress(encodeAddress_address, encodeAddress_uid, result::success, (code, message) -> result.error(code, message, null));
        break;

      case "encodeTransfer":
        // The amount stays a String, exactly as Flutter sent it.
        String encode_address = methodCall.argument("address");
        String receiverAddress = methodCall.argument("receiverAddress");
        String amount = methodCall.argument("amount");
        String accessToken = methodCall.argument("accessToken");
        walletOperator.encodeTransferInfo(encode_address, receiverAddress, amount, accessToken, result::success, (code, message) -> result.error(code, message, null));
        break;
      case "encodeAndSignTransfer":
        String encodeAndSign_address = methodCall.argument("address");
        String encodeAndSign_receiverAddress = methodCall.argument("receiverAddress");
        String encodeAndSign_amount = methodCall.argument("amount");
        String encodeAndSign_accessToken = methodCall.argument("accessToken");
        String encodeAndSign_password = methodCall.argument("password");
        walletOperator.encodeAndSignTransfer(encodeAndSign_address, encodeAndSign_receiverAddress, encodeAndSign_amount, encodeAndSign_accessToken, encodeAndSign_password, result::success,
                (code, message) -> result.error(code, message, null));
        break;

      case "signPrivateKey":
        String inputEncoded = methodCall.argument("inputEncoded");
        String privateKey = methodCall.argument("privateKey");
        walletOperator.signPrivateKey(inputEncoded, privateKey,result::success,
                (code, message) -> result.error(code, message, null));
        break;
      // Needs mActivity, which startListeningToActivity sets. Any exception while finding or
      // loading the wallet is printed and answered as error 1.
      case "sign":
        try {
          String data2Sign = methodCall.argument("data2Sign");
          String address = methodCall.argument("address");
          String pwd = methodCall.argument("pwd");

          WalletBean walletBean = WalletStorage.findWalletByAddress(mActivity, address);
          String dirPath = WalletFileHelper.getExternalWalletFileDir(mActivity);
          System.out.println("钱包dirPath:" + dirPath );
          // The directory and file name are joined by plain string concatenation, so the separator
          // must come from one of them.
          String filePath = dirPath + walletBean.getFileName();
          System.out.println("钱包Path:" + filePath);
          Credentials credentials = Web3jUtils.loadWallet(filePath, pwd);
          walletOperator.sign(data2Sign, credentials,result::success,
                  (code, message) -> result.error(code, message, null));
        } catch (Exception e) {
          e.printStackTrace();
          result.error("1", e.getMessage(), null);
        }
        break;
      // "createSeed" falls through to default and gets the same not-implemented reply as any
      // unknown method.
      case "createSeed":
      default:
        result.notImplemented();
        break;
    }
  }

  /**
   * Runs on activity attach and again on reattach after a configuration change, each time
   * replacing the stored activity.
   */
  public void startListeningToActivity(Activity ctx, ActivityRegistry activityRegistry, PermissionRegistry permissionRegistry) {
    this.mActivity = ctx;
    this.activityRegistry = activityRegistry;
    this.permissionRegistry = permissionRegistry;
    walletOperator.setActivity(this.mActivity);
  }

  /**
   * While detached, the activity is null for both the operator and "sign".
   */
  public void stopListeningToActivity() {
    Log.d("test", "stopListeningToActivity");
    this.mActivity = null;
    this.activityRegistry = null;
    this.permissionRegistry = null;
    walletOperator.setActivity(null);
  }
}
