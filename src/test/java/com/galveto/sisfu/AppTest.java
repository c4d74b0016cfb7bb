package com.galveto.sisfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import backend.SisfuBackend;

import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.NMainActivity;
import com.galveto.sisfu.newui.NSplashActivity;
import com.galveto.sisfu.newui.PagingLoginActivity;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.fragments.BaseFragment;
import com.galveto.sisfu.newui.db.MatDBTables;
import com.galveto.sisfu.newui.objects.ActivityTail;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.utility.AppControl;
import com.galveto.sisfu.newui.utility.AppParameters;
import com.galveto.sisfu.newui.utility.OpenTokConfig;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.File;
import java.io.FileOutputStream;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's job tests: one backend replacement for the run, a clean app state for each
 * test, and helpers that let the app's own background work and screens run.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    /**
     * Initialising this field calls TestBackend.get() before any test runs, so the
     * sisfu.backend.url property is set before the app reads it.
     */
    protected static final SisfuBackend backend = TestBackend.get();
    /**
     * Body that upload() sends as the photo.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    /**
     * Never reset between tests, so unique() keeps counting across the whole run.
     */
    private static int counter;

    /** The app keeps its session in static fields; each test starts as a fresh process would. */
    @Before
    public void resetAppState() throws Exception {
        // With sInstance null, the next MatDB.getInstance opens the database again for this test's
        // application, not the previous one's.
        setStatic(MatDB.class, "sInstance", null);
        // NUserData's constructor isn't public; reflection builds the empty session a new process
        // would start with.
        Constructor<NUserData> c = NUserData.class.getDeclaredConstructor();
        c.setAccessible(true);
        setStatic(NUserData.class, "ourInstance", c.newInstance());
        Field tail = ActivityTail.class.getDeclaredField("activityTail");
        tail.setAccessible(true);
        ((List<?>) tail.get(null)).clear();
        AppControl.ActiveActivity = null;
        AppControl.Token = "";
        AppControl.PushToken = "";
        AppControl.CurrentLanguage = "";
        AppControl.CustomizedErrors.clear();
        AppParameters.PushFromUserID = null;
        AppParameters.defaultCountryCode = null;
        AppParameters.PushId = 0;
        AppParameters.PushControl.clear();
        OpenTokConfig.whoCall = OpenTokConfig.WhoCall.none;
        OpenTokConfig.fromPush = false;
        // The call state must be empty, or a new call screen would pick up the previous test's
        // session and key.
        OpenTokConfig.SESSION_ID = OpenTokConfig.TOKEN = OpenTokConfig.CALL_KEY = OpenTokConfig.stratus = "";
        OpenTokConfig.otherUserId = OpenTokConfig.otherUsername = OpenTokConfig.otherUserPhoto = "";
        // These hold the last shown screen or fragment; a stale one would make assertShown and the
        // app's own lookups see the previous test's screens.
        BaseFragment.instance = null;
        BaseActivity.instance = null;
        NMainActivity.instance = null;
        PagingLoginActivity.instance = null;
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Runs the main looper while the app's background requests finish, until the condition holds;
     * the app's clock follows the real one meanwhile.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The condition gets 20000 ms of real time; the check after the deadline still runs once,
        // so a late success is not reported as a timeout.
        long start = System.currentTimeMillis(), last = start, end = start + 20000;
        while (true) {
            long now = System.currentTimeMillis();
            // Advances the looper by exactly the real time spent since the last pass, so app
            // timers fire at real pace. Idling before the check lets the condition see work posted
            // by finished requests.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the app to start the given screen and brings it up as the system would. */
    protected static <T extends Activity> T next(Class<T> cls) {
        // Fails with ClassCastException if the started screen is not of type cls.
        return cls.cast(nextOf(cls));
    }

    /** Waits for the app to start one of the given screens and brings it up. */
    @SuppressWarnings("unchecked")
    protected static Activity nextOf(Class<?>... screens) {
        // A one-element array because the lambda can't assign a local variable; it holds the
        // matching intent.
        final Intent[] started = new Intent[1];
        waitFor("a start of " + java.util.Arrays.toString(screens), () -> {
            Intent i;
            // getNextStartedActivity consumes intents, so starts of other screens seen while
            // waiting are dropped for good.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                for (Class<?> cls : screens) {
                    if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                        started[0] = i;
                        return true;
                    }
                }
            }
            return false;
        });
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            // setup() runs create, start and resume, as the system does when it shows a started
            // screen.
            return Robolectric.buildActivity(cls, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the app from its launcher screen. */
    protected static NSplashActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    protected static NSplashActivity launch(Intent intent) {
        // The intent needs an explicit component so that getIntent() in the splash screen matches
        // what the launcher would deliver.
        intent.setClassName(RuntimeEnvironment.getApplication(), NSplashActivity.class.getName());
        return Robolectric.buildActivity(NSplashActivity.class, intent).setup().get();
    }

    /** A name no other test of the run uses. */
    protected static synchronized String unique(String prefix) {
        // Synchronized so that concurrent callers can't lose a counter increment.
        return prefix + System.nanoTime() % 100000 + (++counter);
    }

    /** Answers the screen's gallery pick with a small PNG, then its crop request with the cropper's result. */
    protected static void pickAndCrop(Activity screen) throws Exception {
        // The pick must be answered first; the crop request is started only from the pick's
        // result.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(screen.getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked file is passed as a file: URI, as a gallery app would return it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // setup() runs the cropper on the crop intent; it sets its own result without any user
        // action.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
    }

    /** Uploads a photo to the member's "album", or as its profile "photo", as another device of the member would. */
    protected static JSONObject upload(String token, String to) throws Exception {
        // The parameters go in the query string because the body is the raw PNG.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port()
                + "/profile/upload/" + to + "/?platform=android&platformid=test&version=1&token=" + token).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(PNG);
        }
        // getInputStream throws IOException on an HTTP error status, so a failed upload fails the
        // test.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A request to the backend in the app's format, as another member's device would send it. */
    protected static JSONObject post(String path, String body) {
        // Checked exceptions are wrapped so that post can be called inside waitFor conditions.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // The body is sent as is, so callers must escape values that contain '&' or '='.
                out.write((body + "&platform=android&platformid=test&version=1").getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers a new member through the backend and returns its verify reply (with its token). */
    protected static JSONObject newMember(String name) throws Exception {
        String email = unique(name) + "@example.com";
        post("/register/email", "email=" + email);
        // Verifies with the code the backend recorded for this email, so no mail is involved.
        JSONObject reply = post("/verify/email", "email=" + email + "&code=" + backend.lastCode(email));
        String token = reply.getJSONObject("user").getJSONObject("auth").getString("token");
        post("/profile/update/info", "user_name=" + name + "&gender=1&interest_gender=3&birthdate=1990-01-01&token=" + token);
        return reply;
    }

    /** The token of a member's sign-in or verify reply. */
    protected static String token(JSONObject reply) {
        // A missing token gives "", but a reply without "user" or "auth" throws
        // NullPointerException.
        return reply.optJSONObject("user").optJSONObject("auth").optString("token");
    }

    /** The member id of a sign-in or verify reply. */
    protected static String id(JSONObject reply) {
        return reply.optJSONObject("user").optJSONObject("info").optString("id");
    }

    /** Stores a signed-in member in the local DB the way sign-in does, so the app starts signed in. */
    protected static void storeSignedIn(JSONObject reply) throws Exception {
        JSONObject user = reply.getJSONObject("user");
        ContentValues cv = new ContentValues();
        // getString and getInt throw on a missing field, so an incomplete reply fails here and
        // never stores a partial user.
        cv.put(MatDBTables.FieldUser.user_id.toString(), user.getJSONObject("info").getString("id"));
        cv.put(MatDBTables.FieldUser.nick_name.toString(), user.getJSONObject("info").getString("user_name"));
        cv.put(MatDBTables.FieldUser.gender.toString(), user.getJSONObject("info").getInt("gender"));
        cv.put(MatDBTables.FieldUser.token.toString(), user.getJSONObject("auth").getString("token"));
        MatDB.getInstance(RuntimeEnvironment.getApplication()).insertTable(MatDBTables.TAG_TABLE_USER, cv);
    }

    protected static void assertShown(Class<? extends Activity> cls) {
        // BaseActivity.instance is the screen the app itself tracks as shown, not merely the last
        // one built.
        assertNotNull(BaseActivity.instance);
        assertEquals(cls, BaseActivity.instance.getClass());
    }
}
