/*
 * Starts the app in Robolectric with native graphics and reports its main screen. The WebView is
 * told its page loaded, then the toolbar title, the visible drawer menu tree and the visible texts
 * under R.id.content are printed. Last, the whole window is drawn into a bitmap and saved as
 * target/screen.png; printMenu and printTexts only read views and print.
 */
package com.selvivex.tcappandroid;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README (mvn -B test -Dtest=StartApp), not part of the test run: starts the app
 * against the backend stand-in, prints what MainActivity shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in at " + backend.baseUrl());
        ActivityController<MainActivity> app = startApp();
        assertNotNull("the app did not get past the splash screen", app);
        MainActivity main = app.get();
        // The WebView is a renderer that does not run here: report its page as loaded, as the device would
        View page = main.findViewById(R.id.fragment_webview);
        // findViewById gives null when the current screen has no such WebView, and then the URL
        // print and the load report are skipped.
        if (page != null) {
            System.out.println("Page: " + ((WebView) page).getUrl());
            // 100 is the top of WebChromeClient's 0 to 100 progress scale; WebPagesTest shows this
            // value makes the content container visible.
            shadowOf((WebView) page).getWebChromeClient().onProgressChanged((WebView) page, 100);
        }
        // The condition is always false, so this call can only end at its 1500 ms limit.
        runUntil(() -> false, 1500);

        System.out.println("Toolbar: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Drawer:");
        printMenu(((NavigationView) main.findViewById(R.id.nav_view)).getMenu(), "  ");
        System.out.println("On screen:");
        printTexts(main.findViewById(R.id.content), "  ");

        View root = main.getWindow().getDecorView();
        // A window that was never laid out has width or height 0, and createBitmap then throws
        // IllegalArgumentException before any file is written.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    /**
     * Prints each visible item, marks checked ones, and recurses into its submenu two spaces
     * deeper; a hidden item's submenu is skipped with it.
     */
    private static void printMenu(Menu menu, String indent) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                System.out.println(indent + item.getTitle() + (item.isChecked() ? "  [selected]" : ""));
                if (item.hasSubMenu()) {
                    printMenu(item.getSubMenu(), indent + "  ");
                }
            }
        }
    }

    /**
     * Prints one line per visible view that carries text: a TextView's non-empty text, else the
     * content description. Only a view with neither has its children searched, at the same indent.
     * A view that is not VISIBLE hides its whole subtree, and the children of a described view are
     * never reached.
     */
    private static void printTexts(View view, String indent) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + view.getContentDescription());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
