/*
 * Robolectric tests that drive the game activity's SDK bridge and check two outputs: the messages
 * it sends to Unity, read back per handler name with unity(), and the calls it makes on the SDK,
 * read back as text lines with sdkLog(). Most tests run launch() or launchAndLogin() first and
 * call settle() or idle() before asserting, so queued main-looper work runs first. Settings read
 * from UnityHost.setMeta are changed before launch(), because the SDK reads them while it starts.
 * Covered here are startup, login and account switching, role data and its analytics milestones,
 * payment, pre-registration purchases and the exit dialog.
 */
package com.melnovo.morning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.MFSdk;
import com.melnovo.morning.host.UnityHost;
import com.melnovo.morning.lib.sdk.SDKHelper;
import com.melnovo.morning.lib.utils.GameUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

public class SdkBridgeTest extends GameTestBase {

    /**
     * Keeps only the hex run after "openId=" and drops the rest of the login message, so
     * "result=true&openId=ab12&token=t" gives "ab12". When nothing matches, the whole input comes
     * back unchanged.
     */
    private static String openId(String loginArgs) {
        return loginArgs.replaceAll(".*openId=([0-9a-f]+).*", "$1");
    }

    @Test
    public void initReportsSuccessOnceAndRunsTheLoginAskedForBeforeIt() throws Exception {
        launch();
        // startInitSDK is called twice, and login is asked for before initSDK. The asserts below
        // expect a single status report and a single login, so the second start and the early
        // login must not add extra reports.
        activity.startInitSDK();
        activity.startInitSDK();
        activity.login("");
        // No login result may reach Unity before init, because the request must wait until initSDK
        // finishes.
        assertTrue(unity("HandleSdkLogin").isEmpty());
        settle();
        activity.initSDK();
        settle();

        assertEquals(List.of("status=1"), unity("HandleSendRequestAfterSDKInit"));
        List<String> logins = unity("HandleSdkLogin");
        assertEquals(1, logins.size());
        assertTrue(logins.get(0), logins.get(0).matches(".*result=true.*") && logins.get(0).contains("token=")
                && logins.get(0).contains("timestamp=") && logins.get(0).contains("loginData={\"uuid\""));
    }

    @Test
    public void initFailureReportsStatusZeroAndShowsTheSdkMessage() throws Exception {
        // A null app id makes init fail. The toast asserted below shows the SDK's own message word
        // for word.
        UnityHost.setMeta("MF_APPID", null);
        launch();
        activity.startInitSDK();
        settle();

        assertEquals(List.of("status=0"), unity("HandleSendRequestAfterSDKInit"));
        assertEquals("MF_APPID or MF_APPKEY is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginThenLocalCountryComesFromTheDevice() throws Exception {
        // The default Locale is global to the JVM, so it is put back to US at the end. If it were
        // left as TAIWAN, other tests would see it.
        Locale.setDefault(Locale.TAIWAN);
        launchAndLogin();
        // With no country set, the device locale is used: TAIWAN gives "zh_TW". Once
        // setLocalCountry("JP") is called, that value is returned instead.
        assertEquals("{\"localCountry\":\"zh_TW\"}", activity.CommonGetValueFromPlatform("getLocalCountry", ""));

        SDKHelper.setLocalCountry("JP");
        assertEquals("{\"localCountry\":\"JP\"}", activity.CommonGetValueFromPlatform("getLocalCountry", ""));
        Locale.setDefault(Locale.US);
    }

    @Test
    public void userCentreSwitchThenLogoutAndSwitchAccount() throws Exception {
        launchAndLogin();
        String firstId = openId(unity("HandleSdkLogin").get(0));

        // The user centre switches to a new account. This gives a second login whose openId
        // differs from the first and one logout for the old account.
        activity.openChannelCenter();
        settle();
        List<String> logins = unity("HandleSdkLogin");
        assertEquals(2, logins.size());
        assertNotEquals(firstId, openId(logins.get(1)));
        assertEquals("the switch to a new uuid logs the old account out", 1, unity("HandleSdkLogout").size());

        activity.callSdkEvent("{\"eventName\":\"logout\"}");
        settle();
        assertEquals(2, unity("HandleSdkLogout").size());

        // switchAccount reports switchType=0. This call and the "switchAccout" event, spelled here
        // as the event name expects, add two more logouts between them, bringing the count from 2
        // to 4.
        activity.switchAccount();
        settle();
        assertEquals(List.of("switchType=0"), unity("HandleSdkSwitchAccount"));
        activity.callSdkEvent("{\"eventName\":\"switchAccout\"}");
        settle();
        assertEquals(4, unity("HandleSdkLogout").size());
    }

    private void submit(String json) {
        activity.submitRoleData(json);
    }

    @Test
    public void roleDataGoesToTheSdkWithItsMilestones() throws Exception {
        launchAndLogin();
        // callType "2" gives updateUserInfo ending true. callType "1" gives enterGame and
        // updateUserInfo ending false.
        submit("{\"callType\":\"2\",\"serverID\":\"s3\",\"serverName\":\"S3\",\"roleName\":\"Ann\",\"roleID\":\"r9\"}");
        submit("{\"callType\":\"1\",\"serverID\":\"s3\",\"serverName\":\"S3\",\"roleName\":\"Ann\"}");
        submit("{\"callType\":\"tutorial\"}");
        // Only some values are milestones here. Role level 30 is one and 31 is not, month card 6
        // is one and 5 is not, and level 50 with an event_type gives no LogEvent. The exact list
        // below fixes both which events are sent and their order.
        submit("{\"callType\":\"roleLevelUp\",\"roleLevel\":\"30\"}");
        submit("{\"callType\":\"roleLevelUp\",\"roleLevel\":\"31\"}");
        submit("{\"callType\":\"mCardLevelUp\",\"expandData\":\"6\"}");
        submit("{\"callType\":\"mCardLevelUp\",\"expandData\":\"5\"}");
        submit("{\"callType\":\"rechargeDiamonds\",\"expandData\":\"680\"}");
        submit("{\"callType\":\"passFirstChapter\"}");
        submit("{\"callType\":\"roleLevelUp\",\"roleLevel\":\"50\",\"event_type\":\"x\"}");

        List<String> log = sdkLog();
        assertTrue(log.contains("updateUserInfo s3 S3 Ann true"));
        assertTrue(log.contains("enterGame"));
        assertTrue(log.contains("updateUserInfo s3 S3 Ann false"));
        assertTrue(log.contains("tutorialCompletionEvent"));
        assertEquals(List.of("LogEvent role_30", "LogEvent M6", "LogEvent Diamonds_680", "LogEvent chapter_1"),
                log.stream().filter(l -> l.startsWith("LogEvent")).toList());
        assertTrue("an empty object gives an empty bundle", GameUtil.parseJsonString2Bundle("{}").isEmpty());
    }

    @Test
    public void reviewLineSendsNoStatistics() throws Exception {
        // MF_ENV "4" is set and InitSDKEnv is run again before launch. The SDK is then put into
        // the verify_tw environment, and there the tutorial, milestone and recharge events must
        // send nothing.
        UnityHost.setMeta("MF_ENV", "4");
        SDKHelper.InitSDKEnv(RuntimeEnvironment.getApplication());
        launchAndLogin();
        submit("{\"callType\":\"tutorial\"}");
        submit("{\"callType\":\"roleLevelUp\",\"roleLevel\":\"30\"}");
        submit("{\"callType\":\"rechargeDiamonds\",\"expandData\":\"680\"}");

        assertTrue(sdkLog().contains("setEnv verify_tw"));
        assertFalse(sdkLog().contains("tutorialCompletionEvent"));
        assertTrue(sdkLog().stream().noneMatch(l -> l.startsWith("LogEvent")));
    }

    @Test
    public void payOpensThePayCentreWithTheFormattedPrice() throws Exception {
        launchAndLogin();
        // The amount is in cents and is shown with two decimals: 499 gives "4.99" and 50 gives
        // "0.50". Opening the pay centre must not call initiateExtInfo.
        activity.pay("{\"productID\":\"p1\",\"amount\":\"499\",\"custom\":\"c\",\"roleLevel\":\"12\",\"roleID\":\"r9\"}");
        activity.pay("{\"productID\":\"p2\",\"amount\":\"50\",\"custom\":\"d\",\"roleLevel\":\"3\"}");
        settle();

        assertTrue(sdkLog().contains("OpenPayCenter p1 4.99 12 c"));
        assertTrue(sdkLog().contains("OpenPayCenter p2 0.50 3 d"));
        assertTrue(sdkLog().stream().noneMatch(l -> l.startsWith("initiateExtInfo")));
    }

    private static Purchase purchase(String sku) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"orderId\":\"o1\"}", "sig");
    }

    @Test
    public void preRegistrationPurchaseNeedsLoginAndRoleData() throws Exception {
        launch();
        activity.startInitSDK();
        settle();
        // A pre-registration purchase delivered before login adds no initiateExtInfo line, and it
        // is not replayed later. The expected list below holds only the two deliveries made after
        // login.
        MFSdk.getInstance().deliverPurchase(purchase("com.hermes.sn.pre.gp"), 1);
        assertTrue(sdkLog().stream().noneMatch(l -> l.startsWith("initiateExtInfo")));

        activity.login("");
        settle();
        String uuid = openId(unity("HandleSdkLogin").get(0));
        // The pre-registration sku then gets an extra-info string built from the login uuid,
        // server s3 and role r9, together with the delivered quantity 1. An ordinary sku gets only
        // its quantity, 2, and Unity gets a single PreRegisterUser message.
        submit("{\"callType\":\"1\",\"serverID\":\"s3\",\"roleID\":\"r9\"}");
        MFSdk.getInstance().deliverPurchase(purchase("com.hermes.sn.pre.gp"), 1);
        MFSdk.getInstance().deliverPurchase(purchase("p1"), 2);

        assertEquals(List.of("initiateExtInfo com.hermes.sn.pre.gp subscribe_game,200," + uuid + ",s3,r9,morning 1", "initiateExtInfo p1 2"),
                sdkLog().stream().filter(l -> l.startsWith("initiateExtInfo")).toList());
        assertEquals(List.of("eventName=PreRegisterUser"), unity("HandlerCommonPlatformMessage"));
    }

    @Test
    public void exitDialogConfirmsExit() throws Exception {
        launch();
        activity.showExitDialog();
        AlertDialog dialog = latestAlert();
        assertTrue(dialog.isShowing());
        assertEquals("确定要退出游戏吗？", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        assertEquals("提示", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());

        // Confirming the dialog sends HandleExitApp with an empty payload.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(""), unity("HandleExitApp"));
    }
}
