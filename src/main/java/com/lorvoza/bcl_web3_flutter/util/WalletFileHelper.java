/*
 * Builds keystore paths by appending a file name to the wallet folder path, which always ends with
 * a separator, and deletes files by path.
 */
package com.lorvoza.bcl_web3_flutter.util;

import android.content.Context;

import java.io.File;

/**
 * Keystore files live in the app's own external files folder "wallet", which needs no permission.
 */
public class WalletFileHelper {

    public static String getExternalWalletFileDir(Context context) {
        return context.getExternalFilesDir("wallet").getAbsolutePath() + File.separator;
    }

    public static String getExternalWalletFile(Context context, String fileName) {
        return getExternalWalletFileDir(context) + fileName;
    }

    public static boolean deleteFile(String path) {
        // False when nothing was deleted, for example when the file is missing.
        return new File(path).delete();
    }
}
