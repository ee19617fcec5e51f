// Stand-in for the analytics SDK behind GoldenBallApplication.analyticsAgent: records events and timings in memory.
package analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsAgent {

    /** The recorded events: {"event": label, "duration": ms (timings only), "props": {...} (tracked events only)}. */
    public final List<JSONObject> events = new ArrayList<>();
    private final Map<String, Long> started = new HashMap<>();
    private JSONObject userInfo = new JSONObject();
    private String token;

    public synchronized void startTiming(String label) {
        started.put(label, System.currentTimeMillis());
    }

    /** Ends the timing started under {@code label}; with none started it records a plain event. */
    public synchronized void endTiming(String label) {
        Long start = started.remove(label);
        record(label, start == null ? null : System.currentTimeMillis() - start, null);
    }

    public synchronized void track(String label, JSONObject props) {
        record(label, null, props);
    }

    public void onPageStart(String page) {
        startTiming(page);
    }

    public void onPageEnd(String page) {
        endTiming(page);
    }

    public synchronized JSONObject getUserInfo() {
        return userInfo;
    }

    public synchronized void setUserInfo(JSONObject userInfo) {
        this.userInfo = userInfo;
    }

    public synchronized void login(String token, JSONObject userInfo) {
        this.token = token;
        this.userInfo = userInfo;
    }

    private void record(String label, Long duration, JSONObject props) {
        try {
            events.add(new JSONObject().put("event", label).putOpt("duration", duration).putOpt("props", props));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
