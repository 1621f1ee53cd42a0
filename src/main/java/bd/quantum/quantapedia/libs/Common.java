/*
 * Static helpers: a network connectivity check, a sleep that swallows interruption, and
 * concatenation of several arrays into a new one.
 */
package bd.quantum.quantapedia.libs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;

public class Common {
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // False when there is no active network at all, and otherwise true only when that network
        // reports connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * An interrupt ends the sleep early and is swallowed, so the caller cannot tell a short sleep
     * from a full one.
     */
    public static void Sleep(long sl) {
        try {
            Thread.sleep(sl);
        } catch (InterruptedException s) {
        }
    }

    public static <T> T[] concatAll(T[] first, T[]... rest) {
        int totalLength = first.length;
        for (T[] array : rest) {
            totalLength += array.length;
        }
        // copyOf sizes the result to the total and fills it from first, then each rest array
        // follows in order, e.g. [a,b] + [c] + [d,e] gives [a,b,c,d,e].
        T[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (T[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * Same algorithm as concatAll, fixed to String arrays.
     */
    public static String[] concatStrings(String[] first, String[]... rest) {
        int totalLength = first.length;
        for (String[] array : rest) {
            totalLength += array.length;
        }
        String[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (String[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }
}
