package com.talrelix.moneyball.activity.my;

import static com.talrelix.moneyball.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateInterestActivityTest {

    @Test
    public void showsTheServersInterests() throws Exception {
        TestSupport.startServer();
        TestSupport.login("13800000005", "123456");
        final UpdateInterestActivity activity = Robolectric.setupActivity(UpdateInterestActivity.class);
        final TextView first = (TextView) activity.findViewById(R.id.tv_interest0);
        waitUntil(() -> first.getText().length() > 0);
        assertEquals("英超", first.getText().toString());
    }
}
