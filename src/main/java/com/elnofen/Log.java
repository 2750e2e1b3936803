/*
 * Static console logging that runs only when Library.LOGGING is set. i can also forward messages
 * as breadcrumbs to the game, h prints plain messages, and n adds Java and native heap sizes.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;

public class Log {
    public static void i(String tag, String message) {
        i(tag, message, false);
    }

    public static void i(String tag, String message, Boolean breadcrumb) {
        if (Library.LOGGING) {
            System.out.println("App-I/" + tag + " : " + message);
        }

        // Each null check runs before the next call, so a breadcrumb is silently skipped while
        // there is no screen manager or game.
        if (ScreenManager.getInstance() != null &&
                breadcrumb &&
                ScreenManager.getInstance().getGame() != null &&
                Library.ERROR_REPORTING) {
            ScreenManager.getInstance().getGame().recordBreadcrumb(tag + ": " + message);
        }
    }

    public static void h(String message) {
        if (Library.LOGGING)
            System.out.println("App-H: " + message);
    }

    public static void n(String tag, String msg) {
        if (Library.LOGGING) {
            // Heap bytes times 0.000001, rounded, give decimal megabytes; for example, 52,400,000
            // bytes prints as 52.
            long java = Math.round(0.000001f * Gdx.app.getJavaHeap());
            long mem = Math.round(0.000001f * Gdx.app.getNativeHeap());

            String mb = "(" + java + "mb-" + mem + "mb)";
            System.out.println("App-N/" + tag + " " + mb + ": " + msg);
        }
    }

}
