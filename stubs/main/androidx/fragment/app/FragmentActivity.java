// Stand-in for androidx.fragment.app.FragmentActivity (served as an AAR only): called members only.
// The real one hands permission results on to the fragment that asked; here the asker passes a
// callback, which gets the answer once.
package androidx.fragment.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class FragmentActivity extends Activity {
    private final Map<Integer, PermissionsResultCallback> permissionCallbacks = new HashMap<>();

    /** Stand-in only: what a fragment's requestPermissions/onRequestPermissionsResult pair does. */
    public interface PermissionsResultCallback {
        void onRequestPermissionsResult(String[] permissions, int[] grantResults);
    }

    public void requestPermissions(String[] permissions, int requestCode, PermissionsResultCallback callback) {
        permissionCallbacks.put(requestCode, callback);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsResultCallback callback = permissionCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onRequestPermissionsResult(permissions, grantResults);
        }
    }
}
