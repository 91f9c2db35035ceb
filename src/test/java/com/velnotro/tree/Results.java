/*
 * Collects what one SDK call answers, under any of the SDK's callback interfaces, and lets a test
 * block until the answer arrives. Every callback goes through record, which stores a kind label
 * and the answer object. await and runMainUntil then pump Robolectric's main looper until that
 * happens or ten seconds pass.
 */
package com.velnotro.tree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.LoginInfo;
import com.velnotro.response.NameValue;
import com.velnotro.response.StringResponse;
import com.velnotro.response.TextResponse;

import java.util.function.BooleanSupplier;

/**
 * Records what an SDK call answers, under any of its callback types, and runs the main looper
 * until something arrives.
 */
public class Results implements ResponseCallbacks.LoginResultCallback, ResponseCallbacks.RequestListener,
        ResponseCallbacks.StringResultCallback, ResponseCallbacks.TextResultCallback, ResponseCallbacks.NameValueCallback {
    /** "success", "failure", or the callback's type for onResult. */
    public String kind;
    /**
     * The object handed to the last callback; response() casts it, so it only works when that
     * object is an ApiResponse.
     */
    public Object value;

    /**
     * The condition is checked before each pass, so one that is already true returns without
     * idling. Each pass runs everything queued on the main looper, then sleeps 5 ms so background
     * request threads can post their answers. Timing out or being interrupted raises an
     * AssertionError that fails the test.
     */
    public static void runMainUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Returns this so a call can chain, as in created.await().value. Once kind is set, later
     * awaits return at once, and a second callback overwrites the first.
     */
    public Results await() {
        runMainUntil(() -> kind != null);
        return this;
    }

    public ApiResponse response() {
        return (ApiResponse) value;
    }

    /**
     * Both fields are set on every callback, so kind and value always come from the same call.
     */
    private void record(String kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Java picks the overload from the static type of the answer, and kind names that type, which
     * lets a test tell onResult(ApiResponse) apart from failure(ApiResponse).
     */
    public void onResult(ApiResponse response) { record("ApiResponse", response); }
    public void onResult(LoginInfo loginInfo) { record("LoginInfo", loginInfo); }
    public void onResult(StringResponse response) { record("StringResponse", response); }
    public void onResult(TextResponse response) { record("TextResponse", response); }
    public void onResult(NameValue data) { record("NameValue", data); }
    public void failure(ApiResponse response) { record("failure", response); }
    public void success(ApiResponse response) { record("success", response); }
}
