/*
 * Sends analytics through the shared analyticsAgent on GoldenBallApplication. sendEvent tracks
 * eventLabel as the event name with a one-entry payload mapping eventId to that label.
 * reportSession logs in with the stored token and the agent's current user info.
 */
package unnamed;

import com.talrelix.moneyball.GoldenBallApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class StatReporter {

    public static void sendEvent(String eventId, String eventLabel) {
        JSONObject params = new JSONObject();
        try {
            params.put(eventId, eventLabel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoldenBallApplication.analyticsAgent.track(eventLabel, params);
    }


    public static void reportSession() {
        GoldenBallApplication.analyticsAgent.setUserInfo(GoldenBallApplication.analyticsAgent.getUserInfo());
        GoldenBallApplication.analyticsAgent.login(SessionPrefs.getToken(), GoldenBallApplication.analyticsAgent.getUserInfo());
    }

}
