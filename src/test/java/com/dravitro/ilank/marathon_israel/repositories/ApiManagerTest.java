/*
 * Robolectric tests that call ApiManager and CacheManager over HTTP, covering competitions,
 * account and token calls, comments and results, push registration and favourites, image upload
 * and download, and the image cache. Replies are delivered on the main looper, so await and
 * awaitMessage pass a callback or a Handler and then drive the looper through TestSupport.waitFor
 * until something arrives or ten seconds pass. NONE marks an empty box so a null answer can be
 * told apart from no answer. App singletons are cleared after each test.
 */
package com.dravitro.ilank.marathon_israel.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.android.volley.Request;
import com.dravitro.ilank.marathon_israel.MyApplication;
import com.dravitro.ilank.marathon_israel.TestSupport;
import com.dravitro.ilank.marathon_israel.models.BaseLine;
import com.dravitro.ilank.marathon_israel.models.Comment;
import com.dravitro.ilank.marathon_israel.models.HendlerResponse;
import com.dravitro.ilank.marathon_israel.models.IddImageVersion;
import com.dravitro.ilank.marathon_israel.models.LineInMain;
import com.dravitro.ilank.marathon_israel.models.ParticipantWithCompLine;
import com.dravitro.ilank.marathon_israel.models.Square;
import com.dravitro.ilank.marathon_israel.models.User;
import com.dravitro.ilank.marathon_israel.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApiManagerTest {
    private static final String RESULTS = "https://www.results-api.example";
    /**
     * A private object no callback can hand back, used only as the empty marker.
     */
    private static final Object NONE = new Object();

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /** Makes the call with a callback and waits for what reaches it. */
    @SuppressWarnings("unchecked")
    private static <T> T await(Consumer<Function<T, Void>> call) throws InterruptedException {
        // The one-element array lets the lambda store the answer; starting at NONE rather than
        // null lets a null result count as an answer.
        Object[] box = {NONE};
        call.accept(value -> {
            box[0] = value;
            return null;
        });
        assertTrue("no answer", TestSupport.waitFor(() -> box[0] != NONE));
        // The cast is unchecked: the caller's type argument decides T, so a wrong type only fails
        // as a ClassCastException where the caller uses the value.
        return (T) box[0];
    }

    /** Makes the call with a Handler and waits for the message it gets. */
    private static Message awaitMessage(Consumer<Handler> call) throws InterruptedException {
        Message[] box = new Message[1];
        call.accept(new Handler(Looper.getMainLooper(), message -> {
            // Message.obtain copies the message, because the looper recycles the original once the
            // callback returns.
            box[0] = Message.obtain(message);
            return true;
        }));
        assertTrue("no message", TestSupport.waitFor(() -> box[0] != null));
        return box[0];
    }

    private static String name(BaseLine line) {
        return ((LineInMain) line).name;
    }

    @Test
    public void competitions() throws Exception {
        // getSquares with null gives all squares, two here; with the argument 2 the first square
        // returned is Trail.
        assertEquals(2, ApiManagerTest.<Square[]>await(f -> ApiManager.getSquares(null, f)).length);
        assertEquals("Trail", ApiManagerTest.<Square[]>await(f -> ApiManager.getSquares(2, f))[0].name);

        // A name filter yields exactly one line; the call with argument 2 and no filters yields an
        // empty array rather than null.
        BaseLine[] byName = await(f -> ApiManager.getMAin("tel aviv", 1, "0", "0", f, 0));
        assertEquals("Tel Aviv Marathon", name(byName[0]));
        assertEquals(1, byName.length);
        BaseLine[] tri = await(f -> ApiManager.getMAin(null, 1, "triathlon", "2025", f, 2));
        assertEquals("Eilat Triathlon", name(tri[0]));
        assertEquals(0, ApiManagerTest.<BaseLine[]>await(f -> ApiManager.getMAin(null, 2, null, null, f, 0)).length);

        // The Handler form echoes the caller's arg1 (5 here) with the parsed lines as obj; an
        // unknown API still sends a message with its arg1 (6) but a null obj.
        Message main = awaitMessage(h -> ApiManager.performRequest(RESULTS + "/apis/getMainRest/?comp=102", h, 5, ApiManager.RequestType.main));
        assertEquals(5, main.arg1);
        assertEquals("Jerusalem Half", name(((BaseLine[]) main.obj)[0]));
        Message failed = awaitMessage(h -> ApiManager.performRequest(RESULTS + "/apis/noSuchApi/", h, 6, ApiManager.RequestType.main));
        assertEquals(6, failed.arg1);
        assertNull(failed.obj);
        // JSON that is not lines of that type reaches the caller as null.
        assertNull(ApiManagerTest.<BaseLine[]>await(f -> ApiManager.performRequest(RESULTS + "/apis/getAgudaTriRest/", Request.Method.GET, ApiManager.RequestType.selfieImg, f)));
        // A reply from a host that does not serve lines also reaches the callback as null.
        assertNull(ApiManagerTest.<BaseLine[]>await(f -> ApiManager.performRequest("https://www.push-host.example/push/pushRegister.php?token=push-token-dana", Request.Method.GET, ApiManager.RequestType.main, f)));

        // getParticipantWithCompLine wraps its result in HendlerResponse; code 0 comes with both
        // the participant and the competition line filled.
        Message participant = awaitMessage(h -> ApiManager.getParticipantWithCompLine(101, 12, h, 7));
        HendlerResponse response = (HendlerResponse) participant.obj;
        assertEquals(0, response.code);
        assertEquals("Dana", ((ParticipantWithCompLine) response.response).participant.Pname);
        assertEquals("Tel Aviv Marathon", ((ParticipantWithCompLine) response.response).compLine.name);
    }

    @Test
    public void account() throws Exception {
        // A wrong password reaches the error callback with an Exception, and the success callback
        // is never reached.
        assertTrue(ApiManagerTest.<Exception>await(f -> ApiManager.obtainToken("avi", "wrong", t -> null, f)) instanceof Exception);
        // This call is not awaited: it must not call back while later requests pump the looper, or
        // the AssertionError fails the test, so without a token it stays silent.
        ApiManager.updateIddImageVersion(v -> {
            throw new AssertionError("called without a token");
        });
        String token = await(f -> ApiManager.obtainToken("avi", "tri2026", f, e -> null));
        // The token must be on User before getUserData, which fills User: aguda reads 99 first and
        // 9 after updateUserDetails.
        User.factory().setToken(token);
        ApiManagerTest.<Void>await(f -> ApiManager.getUserData(f, e -> null));
        assertEquals(99, User.factory().getAguda());

        assertEquals("ok", ApiManagerTest.<String>await(f -> ApiManager.updateUserDetails(Collections.singletonMap("aguda", "9"), f, e -> null)));
        assertEquals("ok", ApiManagerTest.<String>await(f -> ApiManager.addSecondName(Collections.singletonMap("secondName", "Abraham"), f, e -> null)));
        ApiManagerTest.<Void>await(f -> ApiManager.getUserData(f, e -> null));
        assertEquals(9, User.factory().getAguda());
        // performCustomRequest sends the headers it is given; with the Authorization header the
        // raw JSON shows the added second name, and with null headers the error callback gets an
        // Exception.
        Map<String, String> headers = Collections.singletonMap("Authorization", "Token " + token);
        String data = await(f -> ApiManager.performCustomRequest(RESULTS + "/sysemRegistration/getUserData/", Request.Method.GET, null, headers, null, f, e -> null));
        assertTrue(data, data.contains("\"secondNames\":[\"Abraham\"]"));
        assertTrue(ApiManagerTest.<Exception>await(f -> ApiManager.performCustomRequest(RESULTS + "/sysemRegistration/getUserData/", Request.Method.GET, null, null, null, s -> null, f)) instanceof Exception);

        // The current version is read first since earlier runs may have raised it;
        // updateIddImageVersion answers the new version as a string, one above it, and a reread
        // confirms it.
        int before = ApiManagerTest.<IddImageVersion>await(f -> ApiManager.getIddImageVersionRest(null, null, f, e -> null)).version;
        assertEquals(String.valueOf(before + 1), await(ApiManager::updateIddImageVersion));
        assertEquals(before + 1, ApiManagerTest.<IddImageVersion>await(f -> ApiManager.getIddImageVersionRest(null, null, f, e -> null)).version);
        // Passing a competition and a number reads a separate version, 2 here.
        assertEquals(2, ApiManagerTest.<IddImageVersion>await(f -> ApiManager.getIddImageVersionRest(101, 12, f, e -> null)).version);
    }

    @Test
    public void commentsAndResults() throws Exception {
        Comment comment = new Comment();
        comment.comp = 101;
        comment.number = 345;
        comment.title = "Great run";
        comment.name = "Dana";
        comment.content = "Well done & see you in Jerusalem";
        // addComment takes no callback; waiting until comment.id is above zero shows the passed
        // object is updated in place when the reply arrives.
        ApiManager.addComment(comment);
        assertTrue(TestSupport.waitFor(() -> comment.id > 0));

        // insertResultRest answers true for a known participant and false for number 9999.
        assertTrue(await(f -> ApiManager.insertResultRest(101, 345, "3:05:12", f)));
        assertFalse(await(f -> ApiManager.insertResultRest(101, 9999, "3:05:12", f)));
    }

    /**
     * Checks the arg1 each push call reports back: 1 for register, 2 for update, 3 for adding and
     * 4 for deleting a favourite.
     */
    private static HendlerResponse reply(Message message, int arg1) {
        assertEquals(arg1, message.arg1);
        return (HendlerResponse) message.obj;
    }

    @Test
    public void push() throws Exception {
        // A token that is already registered answers code 1; a fresh random token registers with
        // code 0 and the response registered.
        assertEquals(1, reply(awaitMessage(h -> ApiManager.regiserToken(h, "push-token-dana")), 1).code);
        String token = UUID.randomUUID().toString();
        HendlerResponse registered = reply(awaitMessage(h -> ApiManager.regiserToken(h, token)), 1);
        assertEquals(0, registered.code);
        assertEquals("registered", registered.response);

        // Updating from a token that was never registered answers 999.
        assertEquals(999, reply(awaitMessage(h -> ApiManager.updateToken(h, "never-registered", token)), 2).code);
        String newToken = UUID.randomUUID().toString();
        assertEquals(0, reply(awaitMessage(h -> ApiManager.updateToken(h, token, newToken)), 2).code);

        // The token goes into the settings preferences before the favourite calls; commit writes
        // at once, so it is there when they run.
        MyApplication.factory().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("token", newToken).commit();
        assertEquals(0, reply(awaitMessage(h -> ApiManager.addFavorite(h, 101, 345)), 3).code);
        assertEquals(0, reply(awaitMessage(h -> ApiManager.deleteFavorite(h, 101, 345)), 4).code);
        // Deleting the same favourite a second time answers 999.
        assertEquals(999, reply(awaitMessage(h -> ApiManager.deleteFavorite(h, 101, 345)), 4).code);
    }

    private static Bitmap redSquare() {
        // 40 wide and 30 high, so the width and height checks below tell which side came back.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    @Test
    public void images() throws Exception {
        // uploadImageRest answers the URL Utils builds for 12, 3 and the square type, and
        // downloading that URL returns the 40-pixel-wide image.
        String url = Utils.getEventImage(12, 3, Utils.EventImageType.square);
        assertEquals(url, ApiManagerTest.<String>await(f -> ApiManager.uploadImageRest("12-3.jpeg", "square", redSquare(), f)));
        Bitmap downloaded = await(f -> ApiManager.downloadImage(url, f));
        assertEquals(40, downloaded.getWidth());
        // A missing image gives null rather than an exception.
        assertNull(ApiManagerTest.<Bitmap>await(f -> ApiManager.downloadImage("https://www.media-host.example/square/none.jpeg", f)));

        // uploadImage answers the stored file name, found again under uploads; posting to an
        // endpoint that is not an upload gives null.
        String name = await(f -> ApiManager.uploadImage("https://www.media-host.example/uploadImage.php", redSquare(), f));
        assertEquals(30, ApiManagerTest.<Bitmap>await(f -> ApiManager.downloadImage("https://www.media-host.example/uploads/" + name, f)).getHeight());
        assertNull(ApiManagerTest.<String>await(f -> ApiManager.uploadImage(RESULTS + "/apis/getAgudaTriRest/", redSquare(), f)));
    }

    @Test
    public void cache() throws Exception {
        ApiManagerTest.<String>await(f -> ApiManager.uploadImageRest("20-1.jpeg", "square", redSquare(), f));
        ImageView view = new ImageView(MyApplication.factory());
        // The first call fetches and draws asynchronously and writes 20-1.png to the cache; the
        // second draws from that file before the looper runs.
        CacheManager.setImageFromUrl(view, 20, 1);
        assertTrue(TestSupport.waitFor(() -> view.getDrawable() != null));
        assertEquals(40, CacheManager.readBitmap("20-1.png").getWidth());
        ImageView again = new ImageView(MyApplication.factory());
        CacheManager.setImageFromUrl(again, 20, 1);
        assertNotNull("shown from the cache at once", again.getDrawable());

        // With true, getImage saves the fetched bitmap under the given name in the external cache
        // dir.
        Bitmap fetched = await(f -> CacheManager.getImage("fetched.png", Utils.getEventImage(20, 1, Utils.EventImageType.square), true, f));
        assertEquals(30, fetched.getHeight());
        assertTrue(new File(MyApplication.factory().getExternalCacheDir(), "fetched.png").exists());

        CacheManager.writeBitmap(redSquare(), "31-2.png");
        assertEquals(Color.RED, CacheManager.readBitmap("31-2.png").getPixel(5, 5));
        String cached = new File(MyApplication.factory().getExternalCacheDir(), "31-2.png").getCanonicalPath();
        // Lists the process's open file descriptors through /proc/self/fd; none may point at the
        // file readBitmap just read.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals("the read closes its file", cached, fd.getCanonicalPath());
        }
        // Asserted outcomes: (30, 31, 2) gives the cached 31-2.png, (20, 31, 1) gives 20-1.png,
        // and a second argument of 0 gives null.
        assertEquals(Uri.fromFile(new File(MyApplication.factory().getExternalCacheDir(), "31-2.png")).getPath(), CacheManager.getBitMapPath(30, 31, 2).getPath());
        assertEquals("20-1.png", CacheManager.getBitMapPath(20, 31, 1).getLastPathSegment());
        assertNull(CacheManager.getBitMapPath(30, 0, 2));
        // Reading an absent file throws FileNotFoundException instead of returning null.
        try {
            CacheManager.readBitmap("missing.png");
            throw new AssertionError("no FileNotFoundException");
        } catch (FileNotFoundException expected) {
        }
    }
}
