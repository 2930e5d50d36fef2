/*
 * Robolectric tests for the named events passed to callSdkEvent and for the share paths, checked
 * through the activities started, the dialogs shown, the Unity messages and the SDK log. They
 * cover the store page, the web page, unknown events, the rating prompt that stops once rated,
 * turning store prices into product info, the rewarded-ad pool and image or link sharing. The
 * tests share the activity set up by the base class, and each asserts only after idle() or
 * settle() has run the queued work. The price and ad tests set up the fake SDK before the event
 * that uses it.
 */
package com.melnovo.morning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.dropbox.mfsdk.MFSdk;
import com.facebook.CallbackManager;
import com.melnovo.morning.lib.sdk.share.FaceBookShare;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

public class SdkEventsTest extends GameTestBase {

    private Intent nextActivity() {
        // Each call pops the next activity started, so a null result means nothing more was
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void storePageWebViewAndUnknownEvents() throws Exception {
        launchAndLogin();
        activity.callSdkEvent("{\"eventName\":\"gotoGooglePlayStore\"}");
        idle();
        // The store event opens a market URI built from the package id.
        assertEquals("market://details?id=com.hermes.gp.sn", nextActivity().getDataString());

        activity.callSdkEvent("{\"eventName\":\"openFunWebView\",\"url\":\"https://fun.example/page\"}");
        Intent view = nextActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://fun.example/page", view.getDataString());

        // An unknown event, openFeedback and antiCheating must start no activity. openFeedback is
        // only recorded in the SDK log.
        activity.callSdkEvent("{\"eventName\":\"noSuchEvent\"}");
        activity.callSdkEvent("{\"eventName\":\"openFeedback\"}");
        activity.callSdkEvent("{\"eventName\":\"antiCheating\"}");
        settle();
        assertNull(nextActivity());
        assertTrue(sdkLog().contains("openFeedback"));
    }

    @Test
    public void evaluationDialogShowsUntilRated() throws Exception {
        launchAndLogin();
        String event = "{\"eventName\":\"openEvaluation\",\"notice\":\"Rate us\",\"content\":\"Enjoying?\",\"buttonText\":\"5 stars\"}";
        activity.callSdkEvent(event);
        idle();
        AlertDialog first = latestAlert();
        assertEquals("Rate us", shadowOf(first).getTitle().toString());
        assertEquals("Enjoying?", shadowOf(first).getMessage().toString());
        // Cancelling is not a rating, so the same event shows a new dialog. The second dialog's
        // positive button takes its label from buttonText.
        first.cancel();
        idle();

        activity.callSdkEvent(event);
        idle();
        AlertDialog second = latestAlert();
        assertTrue("a cancelled rating asks again", second != first && second.isShowing());
        assertEquals("5 stars", second.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // reset clears the latest dialog, so the null check below proves that no new dialog was
        // shown after the rating was given.
        ShadowDialog.reset();
        activity.callSdkEvent(event);
        idle();
        assertNull("rated once, never asked again", ShadowDialog.getLatestDialog());
    }

    @Test
    public void rechargeListPricesBecomeProductInfo() throws Exception {
        launchAndLogin();
        activity.callSdkEvent("{\"eventName\":\"UpdateRechargeIdList\",\"rechargeList\":{\"p1\":1,\"p2\":2}}");
        settle();
        // If the store has no prices for the ids, the product info stays an empty string.
        assertEquals("no prices in the store", "", activity.CommonGetValueFromPlatform("getProductInfo", ""));

        MFSdk.getInstance().putSkuPrice("p1", "US$0.99");
        MFSdk.getInstance().putSkuPrice("p2", "US$4.99");
        // An empty recharge list sends no price query, so the prices added just above are not
        // picked up yet.
        activity.callSdkEvent("{\"eventName\":\"UpdateRechargeIdList\",\"rechargeList\":{}}");
        settle();
        assertEquals("an empty list asks nothing", "", activity.CommonGetValueFromPlatform("getProductInfo", ""));

        activity.callSdkEvent("{\"eventName\":\"UpdateRechargeIdList\",\"rechargeList\":{\"p1\":1,\"p2\":2}}");
        settle();
        // "US$4.99" is split into the symbol "US$" under "currenySmbol" and the number "0.99" or
        // "4.99" under productInfo. The unsplit price is kept under orgproductInfo.
        JSONObject info = new JSONObject(activity.CommonGetValueFromPlatform("getProductInfo", ""));
        assertEquals("US$", info.getString("currenySmbol"));
        JSONObject prices = new JSONObject(info.getString("productInfo"));
        assertEquals("0.99", prices.getString("p1"));
        assertEquals("4.99", prices.getString("p2"));
        assertEquals("US$4.99", new JSONObject(info.getString("orgproductInfo")).getString("p2"));
    }

    @Test
    public void rewardedAdPoolFillsAndShowsAnAd() throws Exception {
        launch();
        // Before init the pool is empty, so Unity is told that no ad is ready.
        activity.CommonGetValueFromPlatform("getBHaveAdToShow", "");
        settle();
        assertEquals(List.of("eventName=GetAdState&getBHaveAdToShow=false"), unity("HandlerCommonPlatformMessage"));

        activity.startInitSDK();
        // Running 21 seconds of main-looper time lets delayed ad loads finish. The private static
        // pool is then read by reflection and must hold 3 ads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        List<?> pool = (List<?>) getStatic(Class.forName("com.melnovo.morning.lib.sdk.extend.PoolRewardedAd"), "listRewardedAd");
        assertEquals(3, pool.size());
        activity.CommonGetValueFromPlatform("getBHaveAdToShow", "");
        idle();
        assertEquals("eventName=GetAdState&getBHaveAdToShow=true", unity("HandlerCommonPlatformMessage").get(1));

        activity.callSdkEvent("{\"eventName\":\"ShowAdVideo\",\"refId\":\"ShowAdVideoEvent_03\"}");
        idle();
        List<String> messages = unity("HandlerCommonPlatformMessage");
        assertTrue(messages.get(2), messages.get(2).startsWith("eventName=ShowAdVideo"));
        assertTrue(sdkLog().contains("LogEvent ad_face"));
        // Showing an ad logs "ad_face". The pool is back at 3 because the watched ad was taken out
        // and a new one was loaded.
        assertEquals("the watched ad left the pool and a new one loaded", 3, pool.size());
    }

    private String writeImage() throws Exception {
        // This writes a real 8x8 PNG, because image decoding is set to reject invalid data in the
        // share tests.
        File image = new File(activity.getFilesDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image.getAbsolutePath();
    }

    @Test
    public void shareToFacebookAndLine() throws Exception {
        launchAndLogin();
        MediaStoreProvider.register();
        // With invalid image data not allowed, a path to a missing file fails to decode, so the
        // share fails as it would on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        String image = writeImage();
        activity.share(3, "app", "title", image, "");
        settle();
        activity.share(4, "app", "title", image, "");
        settle();
        assertEquals(List.of("eventName=ShareSuccess", "eventName=ShareSuccess"), unity("HandlerCommonPlatformMessage"));

        // Sharing a missing image with type 3 or 4, and sharing with type 1, adds no message, so
        // the count stays at 2. The type 4 failure is logged under the tag "Morning".
        activity.share(3, "app", "title", new File(activity.getFilesDir(), "none.png").getPath(), "");
        activity.share(4, "app", "title", new File(activity.getFilesDir(), "none.png").getPath(), "");
        activity.share(1, "app", "title", image, "");
        settle();
        assertEquals(2, unity("HandlerCommonPlatformMessage").size());
        assertTrue("a missing image fails the Line share", ShadowLog.getLogsForTag("Morning").stream().anyMatch(item -> item.msg.startsWith("Line share failure")));
    }

    @Test
    public void faceBookShareReportsSuccess() throws Exception {
        launch();
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        FaceBookShare share = FaceBookShare.getInstance();
        // The share object is set up with an app id and a callback manager before any share is
        // made.
        share.initShareApp(activity, "fb-app");
        share.registerCallBak(CallbackManager.Factory.create());

        // A missing image sends no ShareSuccess. A real image and a link each send one.
        share.shareImgAndText("friend", new File(activity.getFilesDir(), "none.png").getPath(), "desc");
        idle();
        assertTrue(unity("HandlerCommonPlatformMessage").isEmpty());

        share.shareImgAndText("friend", writeImage(), "desc");
        share.shareLinkContent("friend", "https://game.example/");
        idle();
        assertEquals(List.of("eventName=ShareSuccess", "eventName=ShareSuccess"), unity("HandlerCommonPlatformMessage"));
    }
}
