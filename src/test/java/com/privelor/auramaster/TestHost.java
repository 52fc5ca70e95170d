package com.privelor.auramaster;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.homejobs.HomeHost;
import com.privelor.auramaster.ui.Activity.SIP.LinphoneService;
import com.privelor.auramaster.ui.Activity.SIP.linphone.LinphoneUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** What the tests share: waits that let the app's worker threads and main looper run as on a phone. */
public final class TestHost {
    private TestHost() {
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** A fresh process for Linphone: no service instance and no core cached by LinphoneUtils (statics that tests leave). */
    public static void freshLinphone() throws ReflectiveOperationException {
        for (Field f : new Field[]{LinphoneService.class.getDeclaredField("instance"), LinphoneUtils.class.getDeclaredField("sLinphoneUtils")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Lets the app's worker threads post their callbacks, then runs them on the main looper. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** The next service of this type that the app asked to start (earlier ones are passed over). */
    public static Intent nextStartedService(Class<?> type) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    /** The app's default preferences file. */
    public static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    /**
     * A fresh process for the next test: the screens of earlier tests stay registered with the process-wide
     * LocalBroadcastManager (a static that outlives each test's application), and their queued work is dropped.
     */
    public static void freshProcess() throws ReflectiveOperationException {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        HomeHost.JobQueue.queued.clear();
    }

    /**
     * The view as a user finds it: scrolled into its window (as its scroll container does), then shown, with a
     * size and a visible part within the window; a test fails here where a user could not reach the view.
     */
    public static <V extends View> V seen(V view) {
        View window = view.getRootView();
        // Robolectric's window can drop a layout that was asked for as a spinner dialog closed: a view stays marked
        // while its parent (or the window) is not, so a later request stops at it. A phone lays it out at its next
        // frame, so each such request is handed on to the parent, and a shown view still without a size has its
        // chain laid out again.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isLayoutRequested() && v.getParent() != null && !v.getParent().isLayoutRequested()) v.getParent().requestLayout();
        }
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 10 && view.isShown() && (view.getWidth() == 0 || view.getHeight() == 0); i++) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) v.forceLayout();
            if (window.getParent() != null) window.getParent().requestLayout();
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        String name = view.getResources() == null || view.getId() <= 0xffffff ? view.toString()
                : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        Rect visible = new Rect();
        assertTrue(name + " is outside its window", view.getGlobalVisibleRect(visible)
                && visible.intersect(0, 0, window.getWidth(), window.getHeight()));
        return view;
    }

    /** A tap on a view that the user sees. */
    public static boolean tap(View view) {
        return seen(view).performClick();
    }

    /** A long press on a view that the user sees. */
    public static boolean longTap(View view) {
        return seen(view).performLongClick();
    }

    /** Text typed into a field that the user sees. */
    public static void type(TextView field, CharSequence text) {
        seen(field).setText(text);
    }

    /** A list's row at this position, scrolled into view as a user scrolls to it, and seen. */
    public static View item(AdapterView<?> list, int position) {
        seen(list).setSelection(position);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return seen(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** A tap on a list's row that the user sees. */
    public static boolean tapItem(AdapterView<?> list, int position) {
        return list.performItemClick(item(list, position), position, list.getItemIdAtPosition(position));
    }

    /** A recycler list's row at this position, scrolled into view as a user scrolls to it, and seen. */
    public static View row(RecyclerView list, int position) {
        try { // as a user waits for the list to fill
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        seen(list).scrollToPosition(position);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("row " + position + " is not in the list", holder != null);
        return seen(holder.itemView);
    }
}
