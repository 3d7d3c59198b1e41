package com.valtavio.consumer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.installations.FirebaseInstallations;
import com.valtavio.consumer.features.authentication.SessionManager;
import com.valtavio.consumer.features.authentication.views.LoginActivity;
import com.valtavio.consumer.features.location.LocationRepository;
import com.valtavio.consumer.features.merchants.models.MerchantsRepository;
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton;
import com.valtavio.consumer.stub.StubBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests and the start command share: the stub backend the app is pointed at, waiting for
 * the app's background work, following the screens it opens, and reading what a screen shows.
 */
public final class Screens {
    /** The seeded member signIn() signs in (seed.json). */
    public static final String MEMBER_EMAIL = "alex.morgan@example.com";

    private static StubBackend backend;

    /** The screens that the running test's app has created and not yet destroyed, with their state (TestApp). */
    static final Map<Activity, Lifecycle.State> OPEN = new LinkedHashMap<>();

    private Screens() {
    }

    /** Starts the stub backend once per class loader on a free port and points the app at it. */
    public static synchronized StubBackend backend() throws Exception {
        if (backend == null) {
            backend = StubBackend.start(0);
            System.setProperty("valtavio.backend", backend.baseUrl());
        }
        return backend;
    }

    /**
     * Runs the main looper until the condition holds, and returns as soon as it does; network calls
     * run on Rx's own threads. The limit is a minute or more of real time (Robolectric's clock is
     * not), so that a slow, shared machine still gets there.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the activity to start another one and starts that one in its place. */
    public static Activity next(Activity from) throws Exception {
        return nextController(from).get();
    }

    /**
     * Starts the activity the given one started and keeps its controller, so that a finished
     * screen can be destroyed as on a device, which clears its view model's results.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> nextController(Activity from) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        return (ActivityController<Activity>) Robolectric.buildActivity(type, started).setup();
    }

    /** As nextController(Activity); the given screen goes to the background. */
    public static ActivityController<Activity> nextController(ActivityController<Activity> from) throws Exception {
        ActivityController<Activity> started = nextController(from.get());
        from.pause().stop();
        return started;
    }

    /** The shown dialog holding this text (other screens' dialogs may show too). */
    public static AlertDialog dialog(String text) throws Exception {
        AlertDialog[] found = new AlertDialog[1];
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) found[0] = (AlertDialog) dialog;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The error the text input layout shows, or null. */
    public static String error(Activity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    /** Opens a link as the system would: the one activity whose intent filter takes it. */
    public static Activity open(Uri link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        if (handlers.size() != 1) {
            throw new AssertionError(handlers.size() + " activities take " + link);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(handlers.get(0).activityInfo.name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Signs the seeded member in through the login screen, as after a fresh start (no one signed
     * in yet), and returns the screen the login opens (the dashboard).
     */
    public static Activity signIn() throws Exception {
        return signIn(MEMBER_EMAIL);
    }

    /** Signs in the seeded member with this email, as signIn() does. */
    public static Activity signIn(String email) throws Exception {
        backend().bindDevice(FirebaseInstallations.getInstance().getId().getResult(), email);
        freshStart();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), false)).setup();
        Activity login = controller.get();
        ((EditText) login.findViewById(R.id.login_edittext_email)).setText(email);
        ((EditText) login.findViewById(R.id.edittext)).setText("Passw0rd!");
        ((LoadingButton) login.findViewById(R.id.loadingbutton)).getButton().performClick();
        Activity reached = next(login);
        // The login screen finished itself; gone as on a device, it no longer answers a later login.
        controller.pause().stop().destroy();
        return reached;
    }

    /**
     * As each test's process ends (TestApp.onTerminate): its background work runs to its end, with
     * its answers on the main thread, then its screens close, while that test's looper still holds
     * their windows' work.
     */
    public static void endProcess() throws InterruptedException {
        settle();
        // The screens end with the process, and no longer answer what later tests' repositories hold.
        for (Map.Entry<Activity, Lifecycle.State> open : new ArrayList<>(OPEN.entrySet())) {
            Activity activity = open.getKey();
            // A controller for the created screen, as the one that started it (of() would attach it again).
            @SuppressWarnings("unchecked")
            ActivityController<Activity> controller = ReflectionHelpers.callConstructor(ActivityController.class,
                    ClassParameter.from(Activity.class, activity), ClassParameter.from(Intent.class, activity.getIntent()));
            Lifecycle.State state = open.getValue();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop();
            controller.destroy();
        }
        OPEN.clear();
    }

    /** What a new process finds, before the app's onCreate (TestApp): no member signed in and the stub backend holds its seed again. */
    public static void newProcess() throws Exception {
        freshStart();
        backend().reset();
    }

    /** Steps of a test that may throw. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps and returns what reached the main thread's uncaught-exception handler meanwhile, where it would end the app. */
    public static List<Throwable> crashesDuring(Steps steps) throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            steps.run();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        return crashes;
    }

    /** Waits until the app's background work has run to its end, with its answers on the main thread. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 2400 && working(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whether one of Rx's threads, where the app's requests run, or of Glide's, where images load,
     * runs a task rather than waits for one. Image URLs are https and the stub is http, so each
     * image waits out Glide's timeout, and a later load (a notification's icon) queues behind them.
     */
    private static boolean working() {
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> (thread.getKey().getName().startsWith("Rx")
                || thread.getKey().getName().startsWith("glide-source")) && Arrays.stream(thread.getValue()).noneMatch(frame -> frame.getMethodName().equals("getTask")));
    }

    /**
     * As a new process starts: no member signed in and none's data kept. The session and the
     * repositories' caches outlive a test in this class loader, so a member left signed in by an
     * earlier test is signed out first.
     */
    public static void freshStart() {
        if (SessionManager.ourInstance != null) {
            SessionManager.ourInstance = null;
            SessionManager.getInstance().logout();
        }
        SessionManager.ourInstance = null;
        // Merchants found nearby are no member's data, so logout keeps them; a new process has none.
        MerchantsRepository.inStoreMerchantsLiveData = null;
        // Nor the device location found before.
        LocationRepository.INSTANCE.setLocationLiveData(null);
    }

    /** Clicks the shown text view with this text, or the nearest clickable view holding it (a list row). */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of this type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
