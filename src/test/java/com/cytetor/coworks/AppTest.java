package com.cytetor.coworks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cytetor.coworks.data.core.BaseApplication;
import com.cytetor.coworks.ui.activities.LoginActivity;
import com.cytetor.coworks.ui.activities.MainActivity;
import com.cytetor.coworks.ui.activities.SplashActivity;
import com.cytetor.coworks.ui.activities.SwitcherActivity;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub servers, which start once and are reset to the
 * data file before each test. Activities started by the app are followed the way a user sees them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The password of every member in the data file. */
    protected static final String PASSWORD = "harbor2026";
    protected static StubServer server;
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = new StubServer(0, System.getProperty("stub.data", "stubs/server/seed.json")).start();
            System.setProperty("coworks.api.url", server.coworksUrl());
            System.setProperty("kisi.api.url", server.kisiUrl());
        }
    }

    /** What the app threw on the main thread outside a test's own call: a crash on a device. */
    private final List<Throwable> crashes = new ArrayList<>();

    @Before
    public void resetServer() throws IOException {
        server.reset();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void noCrash() {
        ShadowLooper.idleMainLooper();
        if (!crashes.isEmpty()) {
            throw new AssertionError("the app crashed", crashes.get(0));
        }
    }

    protected BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /** Lets main-thread work and network answers run until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets main-thread work and network answers run for the given time. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Starts an activity the way the system does for the given intent, and lets it settle. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            // An activity that finishes while it is created is never started, as on a device.
            controller.start().postCreate(null).resume().visible();
        }
        shown.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    /** Activities the app started and the test has not looked at yet, oldest first. */
    private final List<Intent> pending = new ArrayList<>();

    private void collectStarted() {
        List<Intent> newest = new ArrayList<>();
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            newest.add(0, next);
        }
        pending.addAll(newest);
    }

    /** Waits until the app starts an activity of the given type, then shows it. */
    protected <T extends Activity> T follow(Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            collectStarted();
            for (Intent intent : pending) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    pending.remove(intent);
                    return true;
                }
            }
            return false;
        });
        return start(type, found[0]);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** True when a shown view of the window (a Snackbar included) holds the text. */
    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    protected static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The activities the app started since the last look, by class name (or action). */
    protected List<String> started() {
        shadowOf(Looper.getMainLooper()).idle();
        collectStarted();
        List<String> names = new ArrayList<>();
        for (Intent intent : pending) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        pending.clear();
        return names;
    }

    /** The view of a list's row, laying the list out tall enough to hold it. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The fragment of the screen a MainActivity shows. */
    protected static androidx.fragment.app.Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The fragment of a screen's ViewPager2 page, after moving the pager to it. */
    protected static androidx.fragment.app.Fragment pageFragment(MainActivity main, int position) {
        androidx.fragment.app.Fragment host = screen(main);
        ((androidx.viewpager2.widget.ViewPager2) host.requireView().findViewById(R.id.viewpager)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return host.getChildFragmentManager().findFragmentByTag("f" + position);
    }

    protected static View page(MainActivity main, int position) {
        return pageFragment(main, position).requireView();
    }

    /** Drags a list up by a finger, as a user does at its end to see more. */
    protected static void drag(RecyclerView list) {
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 900, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_MOVE, 50, 100, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, 50, 100, 0));
    }

    /** Pulls a list down to refresh it. */
    protected static void pullToRefresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = layout.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Taps the row of a list at the position. */
    protected static void tapRow(RecyclerView list, int position) {
        row(list, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in from the app's start and takes the first community and campus offered. */
    protected MainActivity enter(String email) {
        return enter(email, 0, 0);
    }

    /** Signs in from the app's start and picks the community and campus at these rows. */
    protected MainActivity enter(String email, int communityRow, int campusRow) {
        signIn(email, PASSWORD);
        MainActivity main = follow(MainActivity.class);
        SwitcherActivity switcher = follow(SwitcherActivity.class);
        if (shows(switcher, "Your Communities")) {
            tapRow(switcher.findViewById(R.id.recycler_view), communityRow);
        }
        tapRow(switcher.findViewById(R.id.recycler_view), campusRow);
        return main;
    }

    /** Starts the app again from its launcher activity, as after closing it. */
    protected SplashActivity restart(Uri link) {
        started();
        for (ActivityController<?> controller : shown) {
            if (controller.get().isDestroyed()) {
                continue;
            }
            if (controller.get().getWindow().getDecorView().isAttachedToWindow()) {
                controller.pause().stop();
            }
            controller.destroy();
        }
        shown.clear();
        Intent launch = new Intent(app(), SplashActivity.class).setData(link);
        return start(SplashActivity.class, launch);
    }

    /** Destroys a shown activity, as when the user leaves it or the device is turned. */
    protected void close(Activity activity) {
        for (ActivityController<?> controller : shown) {
            if (controller.get() == activity && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Signs in from the app's start: the splash screen, then the sign-in form. */
    protected LoginActivity signIn(String email, String password) {
        start(SplashActivity.class);
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        click(login, R.id.email_sign_in_button);
        return login;
    }
}
