package com.vellefen.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellefen.plus.ui.activity.SplashActivity;
import com.vellefen.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program in its host: this starts the stand-in server, Robolectric creates WApplication (which
 * fetches the control JSON from it), this launches SplashActivity, lets it route, follows it to the
 * screen it opens and prints what that screen shows.
 * Run by the README's start command; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    /** Before Robolectric creates WApplication for the test. */
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void start() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        Activity screen = next == null ? splash.get()
                : Robolectric.buildActivity(activityClass(next), next).setup().get();
        // the screen loads what it shows from the server meanwhile
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        print(screen.getWindow().getDecorView(), "");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The shown views, one a line, with their text.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                // an id made at run time has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
