package com.welronor.xegg;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;

import com.welronor.xegg.main.MainActivity;
import com.welronor.xegg.main.view.BackgroundView;
import com.welronor.xegg.welcome.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part of running the app under Robolectric: launches the manifest's launcher,
 * taps, follows started activities, gives main/view/BackgroundView a surface that draws into a
 * bitmap, and moves the clock.
 */
public class Host {
    /** Each raw sound plays for this long. */
    public static final int SOUND_MS = 300;

    /** Long enough for a frame, so a new window is laid out. */
    public static final int FRAME_MS = 50;

    /** The surface bitmap of the last attached BackgroundView. */
    public static Bitmap surface = null;

    /**
     * A different application from the last launch means a new test.
     */
    private static Application application = null;

    /** The activity the last launch started. */
    private static ActivityController<? extends Activity> launched = null;

    /** Every media player the app created since launch, in order. */
    public static final List<ShadowMediaPlayer> players = new ArrayList<>();

    public static WelcomeActivity launch() {
        // A new process: no music left from an earlier launch. In a new test (a new application),
        // also no message that the last test's background work posted after it ended.
        AsyncTask.setDefaultExecutor(BACKGROUND);
        // The last test's tasks finish first, so none posts into the queue after it is reset
        // below.
        awaitBackground();
        Application app = RuntimeEnvironment.getApplication();
        if (app != application) {
            application = app;
            ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        }
        Utility.backgroundAudioStop();
        surface = null;
        // This is cleared before the welcome screen is built, so counts start from this launch.
        players.clear();
        // Frames come as the clock moves, as on a device, instead of running animations at once.
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Each raw sound plays for SOUND_MS; the looping music is long, so no run reaches its loop.
        DataSource music = DataSource.toDataSource("android.resource://com.welronor.xegg/" + R.raw.background_n15);
        // 3,600,000 ms is an hour, far longer than any run.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource ->
                new ShadowMediaPlayer.MediaInfo(dataSource.equals(music) ? 3_600_000 : SOUND_MS, 0));
        // An installed app is signed; Robolectric's package has no certificate until the host gives one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        launched = controller;
        WelcomeActivity welcome = controller.get();
        idle(FRAME_MS);
        return welcome;
    }

    /** Taps play and follows the activity it starts, as the host would. */
    public static ActivityController<MainActivity> play(WelcomeActivity welcome) {
        tap(welcome.findViewById(R.id.play));
        // This waits out play's 300 ms sound with 100 ms to spare, so the game activity has been
        // started.
        idle(SOUND_MS + 100);
        return start(shadowOf(welcome).getNextStartedActivity());
    }

    /**
     * Builds and shows the activity an intent names. The activity that started it and finished
     * goes as on a device: paused before the new one starts, stopped and destroyed after.
     */
    public static ActivityController<MainActivity> start(Intent intent) {
        ActivityController<? extends Activity> previous = launched;
        // Only a finishing activity is paused, stopped and destroyed. One that stays is left as it
        // is.
        boolean finishing = previous != null && previous.get().isFinishing();
        // Pausing before the new activity starts and stopping after it keeps Utility's
        // started-activity count above zero throughout.
        if (finishing) previous.pause();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        if (finishing) previous.stop().destroy();
        launched = main;
        idle(FRAME_MS);
        return main;
    }

    /** Gives the board its surface and lets the opening animation run. */
    public static void open(MainActivity main) {
        attachSurface(main);
        // Tests count hint timing from this point, which is 300 ms after the opening ends.
        idle(1000 + SOUND_MS);
    }

    /**
     * Gives main/view/BackgroundView a surface as a real one would: its own holder draws into a
     * bitmap, and the callbacks it registered are called.
     */
    public static void attachSurface(Activity main) {
        BackgroundView view = main.findViewById(R.id.background);
        surface = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        ShadowSurfaceView shadow = shadowOf(view);
        BitmapHolder holder = new BitmapHolder(surface);
        // The view registered its callbacks on the shadow's own holder, so they are copied over
        // for the new holder to call.
        for (SurfaceHolder.Callback callback : shadow.getFakeSurfaceHolder().getCallbacks()) {
            holder.addCallback(callback);
        }
        // The holder is swapped in by Robolectric's private field name, so renaming that field
        // breaks this.
        ReflectionHelpers.setField(shadow, "fakeSurfaceHolder", holder);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Created comes before changed, the order a real surface gives.
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
    }

    /**
     * Moves the clock frame by frame. The app's background work (AsyncTask) runs on real threads,
     * so each frame waits for it to finish, as it would on a device fast enough for the game.
     */
    public static void idle(long ms) {
        // Steps are at most 16 ms, about one 60 Hz frame. For example, 50 ms runs as 16, 16, 16
        // and 2.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
            awaitBackground();
        }
    }

    private static void awaitBackground() {
        // Waiting gives up after 10 s of real time, so a stuck task cannot hang the run. The frame
        // then goes on with it still pending.
        long until = System.currentTimeMillis() + 10_000;
        while (pending.get() > 0 && System.currentTimeMillis() < until) {
            Thread.yield();
        }
    }

    /** AsyncTask's own serial executor, counting the tasks not yet done. */
    private static final AtomicInteger pending = new AtomicInteger();
    /**
     * The count rises before the task is handed on, so awaitBackground also sees tasks that are
     * queued but not yet run.
     */
    private static final Executor BACKGROUND = task -> {
        pending.incrementAndGet();
        // AsyncTask's serial executor keeps tasks running one at a time, in order.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                task.run();
            } finally {
                pending.decrementAndGet();
            }
        });
    };

    /** A finger down and up at the centre of the view. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        touch((Activity) view.getContext(), MotionEvent.ACTION_DOWN, x, y);
        touch((Activity) view.getContext(), MotionEvent.ACTION_UP, x, y);
    }

    /** One touch event at screen point (x, y), handed to the activity's window as a finger would. */
    public static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The screen as a person sees it: the window rendered as a device renders it, drawn over the
     * surface. Like a device's SurfaceView, the window has no background where the surface shows.
     */
    public static Bitmap screenshot(Activity activity) {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        View view = activity.findViewById(R.id.background);
        boolean withSurface = surface != null && view instanceof BackgroundView;
        Drawable background = decor.getBackground();
        // With no window background, the surface drawn underneath shows through, as on a device.
        if (withSurface) decor.setBackground(null);
        Bitmap copy = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // -1 means no result yet. The callback is posted to the main looper, so idle() below
        // delivers it.
        int[] result = {-1};
        PixelCopy.request(window, copy, r -> result[0] = r, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        // The background is restored before the result is checked, so a failed copy still leaves
        // the window as it was.
        decor.setBackground(background);
        if (result[0] != PixelCopy.SUCCESS) throw new IllegalStateException("PixelCopy: " + result[0]);
        if (!withSurface) return copy;

        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The surface goes first at the view's place in the window, and the window is drawn over
        // it.
        canvas.drawBitmap(surface, at[0], at[1], null);
        canvas.drawBitmap(copy, 0, 0, null);
        return screen;
    }

    /** The holder ShadowSurfaceView hands out, with a canvas that draws into a bitmap. */
    private static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        private final Bitmap mBitmap;

        BitmapHolder(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        /**
         * Each lock gives a new canvas on the same bitmap, so all drawing lands in Host.surface.
         * The dirty rectangle is ignored.
         */
        @Override public Canvas lockCanvas() { return new Canvas(mBitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { return new Canvas(mBitmap); }
    }
}
