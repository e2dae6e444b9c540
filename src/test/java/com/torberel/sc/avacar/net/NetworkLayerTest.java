/*
 * Tests the network layer with the app's own Retrofit client. The first test reads the client's
 * private retrofit field, rebuilds it with a local MockWebServer as its base URL, makes two calls
 * and checks the headers each request carried. The second test feeds an error code to
 * ResponseErrorHandler and checks that the token is cleared and LoginActivity is started.
 */
package com.torberel.sc.avacar.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.resp.RespLastPark;
import com.torberel.sc.avacar.ui.user.login.LoginActivity;
import com.torberel.sc.avacar.util.LogoutHandler;
import com.torberel.sc.avacar.util.SessionStore;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import retrofit2.Retrofit;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class NetworkLayerTest {

    @Test
    public void requestsCarryTheSessionHeadersAndTheRefreshTokenOnlyOnTheRefreshCall() throws Exception {
        // These session values are the ones the headers are later compared with: the access token
        // on the park call, the refresh token on the refresh call.
        SessionStore.setDeviceId("device-1");
        SessionStore.setUserId("user-1");
        SessionStore.setToken("access-1");
        SessionStore.setRefreshToken("refresh-1");
        try (MockWebServer server = new MockWebServer()) {
            // on a free port: the app's client (its interceptors, converter and call adapter) with
            // this server as its base
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            // retrofit is private in RetrofitClient, so reflection reaches it; newBuilder() keeps
            // its whole setup and replaces only the base URL.
            Field retrofit = RetrofitClient.class.getDeclaredField("retrofit");
            retrofit.setAccessible(true);
            // MockWebServer answers in the order the responses were enqueued, so the first body
            // serves getLastPark and the second serves refreshToken; the calls below must stay in
            // that order.
            server.enqueue(new MockResponse().setBody(
                    "{\"success\":true,\"data\":{\"lat\":\"31.2\",\"lon\":\"121.5\",\"stopTime\":\"1700000000000\"}}"));
            server.enqueue(new MockResponse().setBody("{\"success\":true}"));
            ServiceApi api = ((Retrofit) retrofit.get(RetrofitClient.getInstance())).newBuilder()
                    .baseUrl(server.url("/")).build().create(ServiceApi.class);

            // blockingFirst waits for the first item of each call, so both requests have reached
            // the server before takeRequest runs.
            RespLastPark park = api.getLastPark().blockingFirst();
            api.refreshToken().blockingFirst();

            assertTrue(park.isSuccess());
            assertEquals("121.5", park.getData().getLon());
            // takeRequest hands requests back in arrival order and waits at most one second; on a
            // timeout it returns null and the header reads below throw.
            RecordedRequest parkRequest = server.takeRequest(1, TimeUnit.SECONDS);
            assertEquals("device-1", parkRequest.getHeader("deviceId"));
            assertEquals("user-1", parkRequest.getHeader("userId"));
            assertEquals("access-1", parkRequest.getHeader("Authorization"));
            RecordedRequest refresh = server.takeRequest(1, TimeUnit.SECONDS);
            assertTrue(refresh.getPath().endsWith("api/v1/avacar-user/users/refreshToken"));
            assertEquals("refresh-1", refresh.getHeader("Authorization"));
        }
    }

    @Test
    public void code10303ClearsTheSessionAndReturnsToLogin() {
        // loggingOut is a static shared across tests; it is set false so this test starts with no
        // logout in progress.
        LogoutHandler.loggingOut = false;
        SessionStore.setToken("access-1");

        ResponseErrorHandler.handleErrorCode("10303");
        // Idling the main looper for two seconds runs the work posted to it within that time, so
        // the logout and the activity start are done before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // A cleared token is expected to read back as the empty string, not null.
        assertEquals("", SessionStore.getToken());
        Intent next = shadowOf(MyApplication.instance).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
