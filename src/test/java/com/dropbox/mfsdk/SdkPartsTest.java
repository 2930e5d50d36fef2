/*
 * Robolectric tests for the SDK's response listeners, its media loader and its duration
 * formatting. The listener tests feed canned bodies through onSucceed and onFailed into a
 * Recorder, then check which callback ran with which code and message. Several cases cover MD5
 * signature checks on the login payload. Others cover the shared progress dialog in
 * MF.mProgressDialog, which the @After hook clears. The media test serves fake MediaStore rows
 * through MediaStoreProvider and checks filtering, order, media types and URIs.
 */
package com.dropbox.mfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.entry.LoginInfo;
import com.dropbox.mfsdk.entry.MediaItem;
import com.dropbox.mfsdk.loader.MediaLoader;
import com.dropbox.mfsdk.response.ApiResponseListener;
import com.dropbox.mfsdk.response.BaseResponse;
import com.dropbox.mfsdk.response.DialogResponseListener;
import com.dropbox.mfsdk.response.SimpleResponseListener;
import com.dropbox.mfsdk.utils.DurationUtils;
import com.melnovo.morning.MediaStoreProvider;
import com.yanzhenjie.nohttp.rest.OnResponseListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkPartsTest {

    /** Records what a listener hands to its callback. */
    static class Recorder extends BaseResponse<LoginInfo> {
        /**
         * Each callback appends one line, made of its name plus the code and message where given,
         * so tests can assert the exact sequence of calls.
         */
        final List<String> calls = new ArrayList<String>();
        /**
         * The last payload passed to onSuccess or onVpnDisable.
         */
        LoginInfo data;

        @Override
        public void onSuccess(LoginInfo data) {
            this.data = data;
            calls.add("onSuccess");
        }

        @Override
        public void onFailed(int code, String msg) {
            calls.add("onFailed " + code + " " + msg);
        }

        @Override
        public void onVpnDisable(int code, LoginInfo data, String msg) {
            this.data = data;
            calls.add("onVpnDisable " + code + " " + msg);
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps a digest with its top bit set positive. %032x restores any leading zeros
        // that BigInteger drops, giving 32 lowercase hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** A LoginInfo signed over its other fields, sorted by key. */
    private static String signedLogin() throws Exception {
        // The signature covers the other fields as key=value pairs in key order, joined by &, with
        // signature itself left out. The JSON below lists the fields in a different order, so a
        // pass shows that the check orders keys itself.
        String signature = md5("app_id=a1&new=1&token=t1&username=ann");
        return "{\"token\":\"t1\",\"username\":\"ann\",\"new\":1,\"app_id\":\"a1\",\"signature\":\"" + signature + "\"}";
    }

    private static void succeed(OnResponseListener<String> listener, int what, String body) {
        // The lambda supplies the response whose body is the given text, and what is passed
        // through as the request id.
        listener.onSucceed(what, () -> body);
    }

    @After
    public void clearDialog() {
        // The dialog field is static, so clearing it keeps one test's dialog out of the next test.
        MF.mProgressDialog = null;
    }

    @Test
    public void apiListenerDeliversSignedDataAndHandlesTheDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MF.mProgressDialog = new Dialog(activity);
        Recorder recorder = new Recorder();
        ApiResponseListener listener = new ApiResponseListener(recorder);

        // onStart shows the shared dialog and onFinish hides it. The body in between is a success
        // envelope wrapping the signed login.
        listener.onStart(1);
        assertTrue(MF.mProgressDialog.isShowing());
        succeed(listener, 1, "{\"status\":\"success\",\"messageCode\":0,\"data\":" + signedLogin() + "}");
        listener.onFinish(1);

        assertEquals(List.of("onSuccess"), recorder.calls);
        // The JSON key "new" arrives in the field new_.
        assertEquals(1, recorder.data.new_);
        assertEquals("ann", recorder.data.username);
        assertFalse(MF.mProgressDialog.isShowing());
    }

    @Test
    public void apiListenerFailures() throws Exception {
        Recorder recorder = new Recorder();
        ApiResponseListener listener = new ApiResponseListener(recorder);
        // Changing the token after signing makes the stored signature mismatch, which is reported
        // as -11.
        String tampered = signedLogin().replace("\"t1\"", "\"t2\"");
        succeed(listener, 1, "{\"status\":\"success\",\"messageCode\":0,\"data\":" + tampered + "}");
        // Data carrying no signature at all is also reported as signature error -11.
        succeed(listener, 1, "{\"status\":\"success\",\"messageCode\":0,\"data\":{\"token\":\"t1\",\"new\":1}}");
        // A fail status passes the server's messageCode and message straight to onFailed.
        succeed(listener, 1, "{\"status\":\"fail\",\"messageCode\":30001,\"message\":\"bad token\"}");
        // messageCode 20200 goes to onVpnDisable instead, together with the parsed data, so
        // recorder.data.token becomes t9.
        succeed(listener, 6, "{\"status\":\"fail\",\"messageCode\":20200,\"message\":\"vpn\",\"data\":{\"token\":\"t9\",\"new\":1}}");
        // A body that is not JSON maps to code -99. Only the code prefix is asserted, not the
        // message text.
        succeed(listener, 1, "not json");
        // A transport failure reports the request id 3 as the code and the response text as the
        // message.
        listener.onFailed(3, () -> "timeout");

        assertEquals("onFailed -11 signature error", recorder.calls.get(0));
        assertEquals("onFailed -11 signature error", recorder.calls.get(1));
        assertEquals("onFailed 30001 bad token", recorder.calls.get(2));
        assertEquals("onVpnDisable 20200 vpn", recorder.calls.get(3));
        assertEquals("t9", recorder.data.token);
        assertTrue(recorder.calls.get(4), recorder.calls.get(4).startsWith("onFailed -99 "));
        assertEquals("onFailed 3 timeout", recorder.calls.get(5));
    }

    @Test
    public void simpleAndDialogListenersCheckTheWholeBody() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MF.mProgressDialog = new Dialog(activity);
        Recorder recorder = new Recorder();
        SimpleResponseListener simple = new SimpleResponseListener(recorder);
        // SimpleResponseListener takes the bare signed login with no status envelope. After start
        // and success, the shared dialog is not showing.
        simple.onStart(1);
        succeed(simple, 1, signedLogin());
        assertFalse(MF.mProgressDialog.isShowing());

        MF.mProgressDialog.show();
        DialogResponseListener dialog = new DialogResponseListener(recorder);
        // Replacing ann with bob after signing breaks the signature, which gives -11. The dialog
        // shown just before must also be closed once the failure that follows is handled.
        succeed(dialog, 2, signedLogin().replace("ann", "bob"));
        dialog.onFailed(4, () -> "server down");

        assertEquals(List.of("onSuccess", "onFailed -11 signature error", "onFailed 4 server down"), recorder.calls);
        assertFalse(MF.mProgressDialog.isShowing());
    }

    @Test
    public void mediaLoaderListsImagesAndVideosNewestFirst() {
        MatrixCursor images = new MatrixCursor(new String[]{"_id", "_size", "_data", "date_modified"});
        images.addRow(new Object[]{1, 100, "/sdcard/a.jpg", 1000});
        images.addRow(new Object[]{2, 0, "/sdcard/empty.jpg", 4000});
        images.addRow(new Object[]{3, 10, "/sdcard/c.jpg", 3000});
        MatrixCursor videos = new MatrixCursor(new String[]{"_id", "_size", "_data", "date_modified", "duration"});
        videos.addRow(new Object[]{7, 500, "/sdcard/v.mp4", 2000, 75000});
        // register installs the provider under the media authority, so the loader's queries reach
        // the cursors put in rows.
        MediaStoreProvider store = MediaStoreProvider.register();
        store.rows.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images);
        store.rows.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos);

        List<MediaItem> items = new MediaLoader(Robolectric.buildActivity(Activity.class).get()).loadInBackground();

        // The zero-size image is dropped. What remains is ordered newest first by date_modified:
        // image 3 (3000), video 7 (2000), image 1 (1000).
        assertEquals(3, items.size());
        assertEquals(3, items.get(0).getId());
        assertEquals(7, items.get(1).getId());
        assertEquals(1, items.get(2).getId());
        // 1 and 3 are the MediaStore file media types for image and video.
        assertEquals(List.of(1, 3, 1), List.of(items.get(0).getMediaType(), items.get(1).getMediaType(), items.get(2).getMediaType()));
        // Each item's URI is its kind's collection URI with the id appended.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/7", items.get(1).getUri().toString());
        assertEquals("7", items.get(1).getUri().getLastPathSegment());
    }

    @Test
    public void durationsFormatAsMinutesOrHours() {
        // Input is in seconds. Under an hour the format is mm:ss, so 75 gives 01:15. From an hour
        // up it is h:mm:ss, so 3725 = 1 h 2 min 5 s gives 1:02:05.
        assertEquals("01:15", DurationUtils.formatDuration(75));
        assertEquals("59:59", DurationUtils.formatDuration(3599));
        assertEquals("1:02:05", DurationUtils.formatDuration(3725));
    }
}
