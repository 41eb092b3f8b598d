/*
 * Boots the app under Robolectric the way a launcher would. The splash activity is created and
 * taken to resumed, then the welcome screen it leads to is taken with next. For each of the two
 * screens, the visible, non-empty text is printed by walking its view tree depth first from the
 * window's decor view.
 */
package com.dordero.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordero.app.view.activities.SplashActivity;
import com.dordero.app.view.activities.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the stand-in server and the app's launcher under Robolectric,
 * printing what each screen shows (run with -Dtest=StartApp; not part of the test run).
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("[start] stand-in server at " + server.baseUrl());
        // setup() takes the splash through create, start, post-create, resume and visible, so
        // whatever it starts in those callbacks has already been requested before next(...) runs.
        print(Robolectric.buildActivity(SplashActivity.class).setup().get());
        print(next(WelcomeActivity.class));
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("[start] " + activity.getClass().getSimpleName() + " shows:" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // Only text views that are shown (the view and every ancestor visible) and hold at least
        // one character are printed, each in brackets; a label "Sign in" appends " [Sign in]".
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        // Recursion visits children in index order, so texts come out in layout tree order,
        // parents before their children.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
