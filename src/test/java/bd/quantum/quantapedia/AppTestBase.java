package bd.quantum.quantapedia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import bd.quantum.quantapedia.activities.HomepageActivity;
import bd.quantum.quantapedia.core.CollectionCache;
import bd.quantum.quantapedia.core.QuantaPediaCache;
import bd.quantum.quantapedia.libs.Analytics;
import bd.quantum.quantapedia.libs.QuantumPreference;

/**
 * Each test gets a new app data folder from Robolectric; the app's process-wide singletons are
 * dropped here so that none of them keeps the previous test's databases.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void newProcess() throws Exception {
        clear(QuantaPediaCache.class, "instance");
        clear(CollectionCache.class, "instance");
        clear(Analytics.class, "instance");
        clear(QuantumPreference.class, "instance");
        clear(org.galrerio.gui.KeyValuePair.class, "instance");
        clear(EventBus.class, "defaultInstance");
        clear(bd.quantum.quantapedia.core.ImageCache.class, "instance");
        clear(org.galrerio.gui.img.ImageCache.class, "instance");
        StandIn.start();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Starts the home screen as the launcher does and waits until its download is done. */
    public static HomepageActivity startHome(Intent intent) {
        HomepageActivity activity = Robolectric.buildActivity(HomepageActivity.class, intent).setup().get();
        View progress = activity.findViewById(R.id.homepage_textView_progress);
        waitFor(() -> progress.getVisibility() == View.GONE);
        return activity;
    }

    public static HomepageActivity startHome() {
        return startHome(null);
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the AsyncTasks started so far have run, serial tasks running one at a time. */
    public static void waitForSerialTasks() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
    }

    /** The texts of all visible TextViews under the view, in layout order. */
    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }
}
