/*
 * Requests external storage permissions at runtime on Android M and later, one per call: write
 * first, and read only once write is already granted.
 */
package bd.quantum.quantapedia.libs;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public class Permission {
    /**
     * The two request codes let the Activity's permission result callback tell the two requests
     * apart.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS_READ = 123;
    private static final int REQUEST_CODE_ASK_PERMISSIONS_WRITE = 124;

    public static void check_permission(Activity a) {
        // Below M, permissions are granted at install, so nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(a, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(a, "Write to External Storage : Permission Denied", Toast.LENGTH_SHORT).show();
                a.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS_WRITE);
            } else if (ContextCompat.checkSelfPermission(a, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(a, "Write to External Storage : Permission Denied", Toast.LENGTH_SHORT).show();
                a.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS_READ);
            }
        }

    }
}
