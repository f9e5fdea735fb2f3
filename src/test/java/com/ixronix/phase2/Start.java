/*
 * Builds SplashActivity under Robolectric and takes the intent it starts. It then builds that
 * target activity through to resume and prints its visible view tree to standard output. classOf
 * turns the component's class name into an Activity class. print walks the decor view recursively,
 * printing each visible text view, button or field and adding indentation below any printed view.
 */
package com.ixronix.phase2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixronix.phase2.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for a run by hand (not a test): launches SplashActivity as the launcher does and
 * prints the screen that opens, with its visible texts and controls. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This is null if the splash screen starts nothing, and the next line then fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // setup takes the activity through create, start and resume, so the printed texts are the
        // ones the screen shows once open.
        Activity screen = Robolectric.buildActivity(classOf(next.getComponent().getClassName()), next).setup().get();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        print(screen.getWindow().getDecorView(), "");
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> classOf(String name) {
        try {
            // The cast is unchecked; a missing class is rethrown as IllegalStateException.
            return (Class<Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        // isShown is false if the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // EditText and Button both extend TextView, so they must be tested before TextView or they
        // would print as text.
        String kind = view instanceof EditText ? "field" : view instanceof Button ? "button"
                : view instanceof TextView ? "text" : null;
        if (kind != null) {
            // A field prints its hint, then its current text in brackets, for example "field:
            // Driver No []" when empty; a missing hint prints as null.
            CharSequence text = view instanceof EditText ? ((EditText) view).getHint() + " [" + ((TextView) view).getText() + "]"
                    : ((TextView) view).getText();
            System.out.println(indent + kind + ": " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), kind == null ? indent : indent + "  ");
            }
        }
    }
}
