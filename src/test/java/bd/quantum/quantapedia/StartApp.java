package bd.quantum.quantapedia;

import android.view.ViewGroup;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import bd.quantum.quantapedia.activities.HomepageActivity;

/**
 * The README's start command, not a test: launches the app in Robolectric against the stand-in
 * server, waits for the first download and prints the text of each home entry.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        dalvik.system.CloseGuard.setEnabled(false);
        System.out.println("stand-in server at " + bd.quantum.quantapedia.scripts.WebGateway.URL_STR);
        HomepageActivity activity = startHome();
        ViewGroup list = activity.findViewById(R.id.homepage_linearLayout_list);
        for (int i = 1; i < list.getChildCount(); i++) { // 0 is the progress text
            List<String> words = new ArrayList<>();
            texts(list.getChildAt(i), words);
            System.out.println("home entry " + i + ": " + String.join(" | ", words));
        }
    }
}
