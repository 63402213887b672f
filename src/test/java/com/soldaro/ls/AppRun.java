/*
 * Drives the app end to end under Robolectric and does the system's task handling itself: it keeps
 * its own back stack of activity controllers, starts what the app asks for, pops finished
 * activities and hands their results back. settle is the loop that nearly every action ends in; it
 * idles the main looper and sleeps real time so network work can finish, while step makes at most
 * one stack change per call. Static helpers call the Backend over HTTP, create accounts and read
 * texts from view trees, so tests can set up data and check it.
 */
package com.soldaro.ls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaro.ls.wy.activity.StartActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soldaro.ls.wy.activity.R;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would: starts the backend stand-in, launches activities, lets the main
 * looper and the network settle, follows the activities the app starts and hands results back.
 */
public class AppRun {
    /**
     * Started once, when the class loads, and shared by every test; if it fails to start, class
     * initialisation fails and no test using AppRun can run.
     */
    public static final Backend BACKEND = start();
    /**
     * Bottom of the stack first. origins runs parallel to it: each index holds the request that
     * started that activity, or null for one started by launch.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> origins = new ArrayList<>();
    /**
     * Intents the app sent with no component or to another package; they are recorded here and
     * never started.
     */
    public final List<Intent> external = new ArrayList<>();

    private static Backend start() {
        try {
            return Backend.startShared();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app as the launcher intent does and runs it to the screen it reaches. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
        start(intent, null);
        return settle();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent, ShadowActivity.IntentForResult origin) {
        try {
            // The class comes from the intent's explicit component, so the intent must name one.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                // The covered screen is paused and stopped first, as the system does before a new
                // screen appears.
                stack.get(stack.size() - 1).pause().stop();
            }
            // setup runs the new activity through create, start and resume and makes it visible.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            origins.add(origin);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Idles until nothing is pending for a while, following started and finished activities. */
    public Activity settle() {
        // Counts consecutive rounds in which step found nothing to do.
        int quiet = 0;
        // Ends after 10 quiet rounds in a row or 600 rounds in all. Each quiet round also sleeps
        // 40 ms of real time, so a settle that ends by going quiet lasts at least about 400 ms of
        // wall time and lets background threads post their results to the looper.
        for (int i = 0; i < 600 && quiet < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (step()) {
                quiet = 0;
            } else {
                quiet++;
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        return top();
    }

    private boolean step() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            // Pending starts are searched from the top of the stack down.
            // getNextStartedActivityForResult removes the intent it returns, so each start is
            // handled once, and only one is handled per step.
            ShadowActivity.IntentForResult next = shadowOf(stack.get(i).get()).getNextStartedActivityForResult();
            if (next != null) {
                deliver(next);
                return true;
            }
        }
        // Only the top activity is checked for finishing; a finishing activity lower down is
        // popped only once it is on top.
        if (!stack.isEmpty() && top().isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            ShadowActivity.IntentForResult origin = origins.remove(origins.size() - 1);
            Activity child = done.get();
            // The child is destroyed before the parent comes back; its result code and intent are
            // still read from the child's shadow afterwards.
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> parent = stack.get(stack.size() - 1);
                parent.restart();
                // A result is sent back only for starts that asked for one, since a plain
                // startActivity records requestCode -1. It arrives after restart and before
                // resume, the same order in which the system calls onActivityResult.
                if (origin != null && origin.requestCode >= 0) {
                    shadowOf(parent.get()).receiveResult(origin.intent, shadowOf(child).getResultCode(),
                            shadowOf(child).getResultIntent());
                }
                parent.resume();
            }
            return true;
        }
        return false;
    }

    /** Starts an activity, or hands the intent to the running one as its launch mode says. */
    private void deliver(ShadowActivity.IntentForResult next) {
        // Intents with no component or for another package are only recorded in external.
        if (next.intent.getComponent() == null
                || !next.intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            external.add(next.intent);
            return;
        }
        int mode;
        try {
            mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(next.intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Ends as the highest stack index that holds the target class, so a class that appears
        // more than once resolves to the copy nearest the top.
        int existing = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass().getName().equals(next.intent.getComponent().getClassName())) {
                existing = i;
            }
        }
        // singleTask reuses an instance anywhere in the stack, singleTop only the one on top.
        // Example: with stack A, B, C and a singleTask intent for A, C and B are popped, then A is
        // restarted, given the intent and resumed.
        boolean reuse = existing >= 0 && (mode == ActivityInfo.LAUNCH_SINGLE_TASK
                || (mode == ActivityInfo.LAUNCH_SINGLE_TOP && existing == stack.size() - 1));
        // FLAG_ACTIVITY_CLEAR_TOP without reuse pops the existing instance too and then starts a
        // fresh one: with stack A, B, C and a standard-mode A, all three are destroyed before the
        // new A starts.
        boolean clear = existing >= 0 && (next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        if (!reuse && !clear) {
            start(next.intent, next);
            return;
        }
        boolean popped = false;
        // When reusing, pops down to existing plus one entry; when only clearing, pops down to
        // existing entries.
        while (stack.size() > existing + (reuse ? 1 : 0)) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            origins.remove(origins.size() - 1);
            popped = true;
        }
        // A reused instance that was covered must be restarted before it receives the intent; one
        // that is already on top only gets newIntent.
        if (reuse && popped) {
            stack.get(existing).restart().newIntent(next.intent).resume();
        } else if (reuse) {
            stack.get(existing).newIntent(next.intent);
        } else {
            start(next.intent, next);
        }
    }

    /** Launches the app and, on a first run, enters it from the guide. */
    public Activity main() {
        Activity screen = launch();
        // On later launches entry is absent and the reached screen is returned as it is.
        if (screen.findViewById(R.id.entry) != null) {
            screen.findViewById(R.id.entry).performClick();
            screen = settle();
        }
        return screen;
    }

    /** Clicks the shown view with this text, in the top screen or its open dialog. */
    public Activity click(String text) {
        // Settling first lets the screen finish loading before its views are searched.
        settle();
        View view = find(text);
        if (view == null) {
            throw new AssertionError("no view shows " + text + " in " + texts(top().getWindow().getDecorView()));
        }
        // Climbs from the matching text to the nearest ancestor that reacts to a click. Reaching a
        // row whose parent is an AdapterView clicks it through performItemClick with its position,
        // which is how the list's item listener fires.
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return settle();
            }
            view = (View) view.getParent();
        }
        view.performClick();
        return settle();
    }

    /** Recreates the top screen, as a rotation does, from its saved state. */
    public Activity recreate() {
        stack.get(stack.size() - 1).recreate();
        return settle();
    }

    /** Leaves the top screen as the back key would. */
    public Activity back() {
        // finish only marks the activity; settle then pops it through step and resumes the one
        // below, passing back any result.
        top().finish();
        return settle();
    }

    public Activity click(int id) {
        return click(top().findViewById(id));
    }

    public Activity click(View view) {
        // The view is clicked in its current state, with no settle beforehand.
        view.performClick();
        return settle();
    }

    /** Scrolls a list to its end, as a user would to load more, and returns its item count. */
    public int scrollToEnd(com.soldaro.ls.dzhtt.view.MyListView list) {
        // getCount includes header and footer views, so count minus 2 selects the last item when
        // the list has one footer.
        list.setSelection(list.getCount() - 2);
        // Measuring and laying out at the current size applies the selection before the idle state
        // is reported.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Reports the idle scroll state directly, as the list would at the end of a user scroll;
        // settle then waits for any load this starts.
        list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        // Items without headers and footers: with one of each around 12 items, the adapter's 14
        // gives 12.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Sets the text directly, with no key events or change of focus.
     */
    public void type(int id, String text) {
        ((TextView) top().findViewById(id)).setText(text);
    }

    public View find(String text) {
        // Searches the latest popup, then the latest dialog, then the top screen. A popup or
        // dialog counts only while it is showing, because the latest one may belong to an earlier
        // screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View found = popup != null && popup.isShowing() ? find(popup.getContentView(), text) : null;
        found = found == null && dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : found;
        return found != null ? found : find(top().getWindow().getDecorView(), text);
    }

    /** The first shown view of a type in the top screen, on the current page of every pager. */
    public <T extends View> T shown(Class<T> type) {
        return type.cast(find(top().getWindow().getDecorView(), type));
    }

    /**
     * text is either a String matched exactly against a TextView's whole text or a Class matched
     * by type; a view that is not visible hides its whole subtree.
     */
    private static View find(View view, Object text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (text instanceof Class ? ((Class<?>) text).isInstance(view)
                : view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are tried last to first, so where siblings overlap, the one drawn on top
            // wins.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View child = ((ViewGroup) view).getChildAt(i);
                // Pager pages lie side by side, one pager width apart, so only the child whose
                // left edge equals currentItem times the width is searched: with width 1080 and
                // item 2, the child at 2160.
                if (view instanceof android.support.v4.view.ViewPager && child.getLeft()
                        != ((android.support.v4.view.ViewPager) view).getCurrentItem() * view.getWidth()) {
                    continue;
                }
                View found = find(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public List<String> texts() {
        return texts(top().getWindow().getDecorView());
    }

    /** A GET to the backend stand-in, for a test's own setup and checks. */
    public static JSONObject api(String pathAndQuery) {
        try {
            // The base address comes from the urlTop system property; any I/O or HTTP error
            // surfaces as IllegalStateException.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("urlTop") + pathAndQuery).openConnection();
            try (InputStream in = c.getInputStream()) {
                return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encode(String s) {
        try {
            // Form encoding in UTF-8: a space becomes a plus sign and every non-ASCII byte becomes
            // a percent escape.
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(b)) > 0;) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Seeded from the clock, so separate runs usually start from different counters.
     */
    private static int phones = (int) (System.nanoTime() % 100000);

    /** A phone number that no account has yet. */
    public static String newPhone() {
        // 7919 shares no factor with 10^8, so distinct counters below 10^8 give distinct 8-digit
        // suffixes. Example: counter 12 gives 95028, padded to 00095028, so the phone is
        // 13900095028.
        return "139" + String.format("%08d", (phones++ * 7919L) % 100000000L);
    }

    /** Registers an account at the stand-in (password 123456) and returns its phone. */
    public static String account() {
        String phone = newPhone();
        // Requesting the SMS makes the Backend record a code, which lastCode reads back to
        // complete the sign-up in the second call.
        api("login/sendSms?phone=" + phone);
        api("points/addPointsByAction?type=3&action=1&phoneType=1&loginType=5&loginName=" + phone
                + "&password=123456&machineCode=setup&vcode=" + BACKEND.lastCode(phone));
        return phone;
    }

    /** Logs in with phone and password on the login screen, from the personal tab. */
    public Activity login(String phone) {
        click(R.id.wode);
        click("登录");
        type(R.id.user, phone);
        type(R.id.pwd, "123456");
        click(R.id.login);
        return top();
    }

    /** Texts of the shown views, top to bottom, and of the open dialog. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Texts are gathered depth first in child order; empty texts are skipped and, unlike in
        // find, off-screen pager pages are included.
        collect(view, out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        // Measures and lays out the tree at the full display size before drawing, so the image
        // covers the whole display.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so a quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
