package com.lorvoza.bcl_qr_flutter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the result object of one pending scan between startScan and onActivityResult. Only one
 * scan can be pending; a second startScan replaces the stored result.
 */
public class ActivityHelper implements PluginRegistry.ActivityResultListener {
    MethodChannel.Result result;

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("test","requestCode"+requestCode+" resultCode:"+resultCode);
        Log.e("test","data"+data);
        if (requestCode == Constants.RequestCode.REQ_QRCODE) {
            // A cancelled scan and a missing intent both report error code "11".
            if (resultCode == Activity.RESULT_OK&&data!=null) {
                String result = data.getStringExtra("result");

                Map<String, Object> map = new HashMap<>();
                // Codes and the back flag are sent as strings, not numbers or booleans.
                map.put("code", "0");
                map.put("qrString", result);
                map.put("back", "false");

                this.result.success(map);

            } else {
                this.result.error("11", "fail~", null);
            }
            // Cleared after each answer so a finished scan's result object is not kept.
            this.result = null;
            return true;
        }
        return false;
    }

    public void startScan(@NonNull Activity activity, @NonNull MethodChannel.Result result) {
        this.result = result;
        Intent intent = new Intent(activity, QRScannerActivity.class);
        activity.startActivityForResult(intent, Constants.RequestCode.REQ_QRCODE);
    }
}
