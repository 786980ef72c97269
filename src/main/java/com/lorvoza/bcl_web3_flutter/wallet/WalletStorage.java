/*
 * Keeps a user's wallet data in Android shared preferences through SharePreUtil: the wallet list,
 * the current wallet, a balance for each address and a maximum wallet count. The preference file
 * is chosen by the static owner id, so setWalletOwnerId should be called before the other methods
 * for them to act on that owner's file. Changing the id later switches every method to a different
 * file. The list is stored as one Gson JSON string. Each add, update or delete reads the whole
 * list, edits it in memory and writes the whole list back.
 */
package com.lorvoza.bcl_web3_flutter.wallet;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.lorvoza.bcl_web3_flutter.entity.ValueBean;
import com.lorvoza.bcl_web3_flutter.entity.WalletBean;
import com.lorvoza.bcl_web3_flutter.util.SharePreUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WalletStorage {
    private static String TAG = "WalletStorage";

    private static final int DEFAUL_MAX_WALLET_COUNT = 4;

    /**
     * Static and shared by all callers; it selects the preference file used by every read and
     * write below.
     */
    private static String sWalletOwnerId;

    public static void setWalletOwnerId(String ownerId) {
        sWalletOwnerId = ownerId;
    }

    public static String getWalletOwnerId() {
        return sWalletOwnerId;
    }

    /**
     * 返回每个用户的偏好设置文件
     *
     * @return Returns sp preference name.
     */
    private static String getWalletStorageName() {
        // A null or empty owner id uses the base file name, so data saved before an id is set
        // lands in a file shared by no particular owner. With owner id "42" the name becomes
        // "sp-bclwallet42".
        if (TextUtils.isEmpty(sWalletOwnerId)) {
            return "sp-bclwallet";
        }
        return "sp-bclwallet" + sWalletOwnerId;
    }


    /**
     * Appends without checking for an existing address or the maximum count, so adding the same
     * wallet twice stores two entries. When nothing is stored yet, the list starts empty.
     */
    public static void addWallet(Context context, @NonNull WalletBean wallet) {
        List<WalletBean> wallets = getWalletList(context);
        if (wallets == null) {
            wallets = new ArrayList<>();
        }
        wallets.add(wallet);
        saveAllWallets(context, wallets);
    }

    /**
     * Replaces the whole JSON value under "myWallets"; other keys in the same file, such as the
     * current wallet and balances, are left as they are.
     */
    public static void saveAllWallets(Context context, List<WalletBean> wallets) {
        String json = new Gson().toJson(wallets);
        SharePreUtil.putString(getWalletStorageName(), context, "myWallets", json);
    }

    public static void setMaxWalletCount(Context context, int walletCount) {
        SharePreUtil.putInt(getWalletStorageName(), context, "wallet_count", walletCount);
    }

    /**
     * A stored count of zero or less falls back to the default of 4.
     */
    public static int getMaxWalletCount(Context context) {
        int count = SharePreUtil.getInt(getWalletStorageName(), context, "wallet_count");
        if (count > 0) {
            return count;
        }
        return DEFAUL_MAX_WALLET_COUNT;
    }

    public static void saveCurrentWallet(Context context, WalletBean currentWallet) {
        // Stored as its own object, separate from the list, so updateWallet or deleteWallet does
        // not change this saved copy.
        SharePreUtil.putObject(getWalletStorageName(), context, "currentWallet", WalletBean.class, currentWallet);
    }

    public static WalletBean getCurrentWallet(Context context) {
        return SharePreUtil.getObject(getWalletStorageName(), context, "currentWallet", WalletBean.class);
    }

    /**
     * Addresses are compared ignoring case; if either one is null or empty the result is false,
     * even when both are empty.
     */
    public static boolean isSameWallet(String addressA, String addressB) {
        if (TextUtils.isEmpty(addressA) || TextUtils.isEmpty(addressB)) {
            return false;
        }
        return addressA.equalsIgnoreCase(addressB);
    }

    public static void saveWalletBalance(Context context, @NonNull WalletBean wallet, @NonNull ValueBean balance) {
        // The balance is keyed by the raw address string in the same file as the wallet data, so
        // the same address written in different letter case gets separate entries.
        SharePreUtil.putObject(getWalletStorageName(), context, wallet.getAddress(), ValueBean.class, balance);
    }

    public static ValueBean getWalletBalance(Context context, @NonNull WalletBean wallet) {
        return SharePreUtil.getObject(getWalletStorageName(), context, wallet.getAddress(), ValueBean.class);
    }

    // 同步方式更新钱包
    // 返回更新是否成功
    public static boolean updateWallet(Context context, @NonNull WalletBean newWallet) {
        // Addresses are matched here with case-sensitive equals, unlike findWalletByAddress. The
        // old entry is removed and the new one is appended at the end, so [A, B, C] updated with
        // B' becomes [A, C, B']. If no address matches, newWallet is simply added and the result
        // is still true.
        List<WalletBean> myWalletList = WalletStorage.getWalletList(context);
        if (myWalletList == null) {
            Log.e("walletStorage", "更新失败，未找到存储的钱包列表");
            return false;
        }

        // 在列表中，删除指定的钱包
        int myWalletSize = myWalletList.size();
        for(int i = 0; i < myWalletSize; i++) {
            WalletBean wallet = myWalletList.get(i);
            if (wallet.getAddress().equals(newWallet.getAddress())) {
                // Breaking right after the removal matters because the loop bound was cached
                // before the list shrank. Carrying on would shift the indexes and could read past
                // the end.
                myWalletList.remove(wallet);
                break;
            }
        }
        myWalletList.add(newWallet);

        // 保存更新后的钱包列表
        WalletStorage.saveAllWallets(context, myWalletList);

        return true;
    }

    // 同步方式删除钱包
    // 返回删除是否成功
    public static boolean deleteWallet(Context context, @NonNull WalletBean walletToDelete) {
        // Returns false when no list is stored or no entry matches exactly (case-sensitive). Only
        // the first matching entry is removed.
        List<WalletBean> myWalletList = WalletStorage.getWalletList(context);
        if (myWalletList == null) {
            Log.e(TAG, "删除失败，未找到存储的钱包列表");
            return false;
        }
        // 在列表中，删除指定的钱包
        int myWalletSize = myWalletList.size();
        WalletBean walletToRemove = null;
        for(int i = 0; i < myWalletSize; i++) {
            WalletBean wallet = myWalletList.get(i);
            if (wallet.getAddress().equals(walletToDelete.getAddress())) {
                walletToRemove = wallet;
                break;
            }
        }

        if (walletToRemove == null) {
            Log.e(TAG, "删除失败，未找到目标钱包");
            return false;
        }
        myWalletList.remove(walletToRemove);

        // 保存更新后的钱包列表
        WalletStorage.saveAllWallets(context, myWalletList);

        return true;
    }

    /**
     * Each call parses a fresh list from JSON, so edits to the returned list are not kept until
     * saveAllWallets is called. When no JSON is stored, Gson returns null, which is why callers
     * check for null.
     */
    public static List<WalletBean> getWalletList(Context context) {
        String json = SharePreUtil.getString(getWalletStorageName(), context, "myWallets");
        Type type = new TypeToken<List<WalletBean>>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    public static WalletBean findWalletByAddress(Context context, @NonNull String address) {
        // Matches ignoring case and returns the first hit; it returns null for an empty address, a
        // missing list or no match.
        if (TextUtils.isEmpty(address)) return null;

        List<WalletBean> myWalletList = WalletStorage.getWalletList(context);
        if (myWalletList != null) {
            for(WalletBean wallet : myWalletList) {
                if (address.equalsIgnoreCase(wallet.getAddress())) {
                    return wallet;
                }
            }
        }
        return null;
    }
}
