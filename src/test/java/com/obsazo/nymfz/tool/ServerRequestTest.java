/*
 * Tests of ServerRequest against the test server, using a listener that records each callback as
 * one line. The execute helper waits for the first callback. The tests cover an error reply with
 * its code, type and message, and a reply that is not JSON giving code -1 with JSONException. They
 * also cover an unreachable server calling onNetworkUnavailable, two executes with a changed
 * parameter making two requests, and cancel stopping all callbacks.
 */
package com.obsazo.nymfz.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obsazo.nymfz.AppTesting;
import com.obsazo.nymfz.data.GlobalValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class ServerRequestTest extends AppTesting {

    /** Writes down what the request answered, one line a call. */
    private static class Answers implements ServerRequest.OnRequestCompleteListener {
        /**
         * Each callback appends one line, so the list size is the number of callbacks received.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess(Object data) {
            calls.add("success " + data);
        }

        @Override
        public void onError(int code, String errorType, String errorMessage) {
            calls.add("error " + code + " " + errorType + " " + errorMessage);
        }

        @Override
        public void onNetworkUnavailable() {
            calls.add("unavailable");
        }
    }

    /**
     * Runs the request and returns once at least one callback has been recorded.
     */
    private static Answers execute(ServerRequest request) throws Exception {
        final Answers answers = new Answers();
        request.execute(answers);
        waitUntil(() -> !answers.calls.isEmpty());
        return answers;
    }

    @Test
    public void anErrorReplyGoesToOnErrorWithItsCodeTypeAndMessage() throws Exception {
        ServerRequest request = new ServerRequest("GET", "get_info");
        request.addParam("app_id", 8);
        // For app_id 8 the server answers code 1, type app_id and a message, which the listener
        // joins with spaces.
        assertEquals("error 1 app_id no content for app_id 8", execute(request).calls.get(0));
    }

    @Test
    public void anUnreadableReplyIsAnError() throws Exception {
        // The page/x reply is not JSON, so the request reports code -1 with a JSONException.
        assertTrue(execute(new ServerRequest("GET", "page/x")).calls.get(0).startsWith("error -1 JSONException"));
    }

    @Test
    public void aServerThatCannotBeReachedIsNetworkUnavailable() throws Exception {
        goOffline();
        assertEquals("unavailable", execute(new ServerRequest("GET", "get_info")).calls.get(0));
    }

    @Test
    public void twoExecutesWithOtherParametersAreTwoRequests() throws Exception {
        ServerRequest request = new ServerRequest("GET", "get_story");
        request.addParam("app_id", GlobalValue.ID);
        request.addParam("num", 3);
        final Answers answers = new Answers();
        request.execute(answers);
        // Changing num after the first execute sends a second request with num 4. The two replies
        // may arrive in either order, so the check is membership, not position.
        request.addParam("num", 4);
        request.execute(answers);
        waitUntil(() -> answers.calls.size() == 2);
        List<Integer> nums = new ArrayList<>();
        for (String call : answers.calls) {
            nums.add(new JSONObject(call.substring("success ".length())).getInt("num"));
        }
        assertTrue(nums.contains(3) && nums.contains(4));
    }

    @Test
    public void nothingIsCalledAfterCancel() throws Exception {
        ServerRequest canceled = new ServerRequest("GET", "get_info");
        canceled.addParam("app_id", GlobalValue.ID);
        Answers unheard = new Answers();
        canceled.execute(unheard);
        // cancel comes right after execute. A second request run to completion, plus 300 ms more,
        // gives the canceled one time to answer, yet its listener must still have no calls.
        canceled.cancel();
        ServerRequest later = new ServerRequest("GET", "get_info");
        later.addParam("app_id", GlobalValue.ID);
        execute(later);
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, unheard.calls.size());
    }
}
