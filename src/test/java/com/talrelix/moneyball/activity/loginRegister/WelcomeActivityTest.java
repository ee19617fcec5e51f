/*
 * Opens the welcome screen, finds the view showing "用户协议" by its text and clicks it, then checks
 * that ContentActivity shows the terms title and loads the terms address only after 300 ms of
 * main-looper time.
 */
package com.talrelix.moneyball.activity.loginRegister;

import static com.talrelix.moneyball.TestSupport.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.ContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void theTermsPageOpensFromWelcome() throws Exception {
        ArrayList<View> links = new ArrayList<>();
        // findViewsWithText fills links with the views whose text contains "用户协议"; the first match
        // is the one clicked.
        Robolectric.setupActivity(WelcomeActivity.class).getWindow().getDecorView()
                .findViewsWithText(links, "用户协议", View.FIND_VIEWS_WITH_TEXT);
        links.get(0).performClick();
        ContentActivity page = startedActivity();
        assertEquals("用户协议 & 隐私条款", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.web_view);
        assertNull(shadowOf(web).getLastLoadedUrl()); // it loads once the page has slid up
        // Advances 300 ms of virtual time so the delayed load runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("http://app.example/contract/terms.html", shadowOf(web).getLastLoadedUrl());
    }
}
