/*
 * Covers the page's jump calls, the update check and download, push registration, runtime
 * permissions, the remaining page functions and lifecycle forwarding, each after a launch of the
 * Egret activity. The update tests publish releases on the local update server and wait for the
 * check's answer through AppUpdate log lines. They then drive the dialog, DownloadManager and the
 * download-complete broadcast by hand. Meta-data keys are removed before launch to reach the
 * disabled paths, and private HeytapPushManager fields are read by reflection.
 */
package com.dalvilix.wd.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.dalvilix.cloudconfig.oppo.PermissionCallback;
import com.dalvilix.stubs.UpdateServer;
import com.dalvilix.wd.SdkManager;
import com.heytap.msp.push.HeytapPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Jumps, app update, push, permissions, other functions and lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest extends EgretTestBase {

    /**
     * Both storage permissions, granted to the application when a test needs them from the start.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Matches log lines of any tag by prefix.
     */
    private boolean logged(String prefix) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith(prefix));
    }

    private static long answers() {
        // Each handled update answer leaves one AppUpdate log line starting
        // onPostExecute---result; the count tells a new answer apart from earlier ones in the same
        // test.
        return ShadowLog.getLogsForTag("AppUpdate").stream().filter(l -> l.msg.startsWith("onPostExecute---result")).count();
    }

    /** Launches and waits until the update check's answer has been handled. */
    private void launchAndCheckUpdate() throws Exception {
        long before = answers();
        launch();
        // Polls up to 1000 times at 10 ms apart, idling the main looper each time so that the
        // answer posted there can run. On timeout it simply returns, and the later asserts fail
        // instead.
        for (int i = 0; i < 1000 && answers() == before; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private static Object pushState(String name) throws Exception {
        // Reads a static field, so get takes null.
        Field f = HeytapPushManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void jumpsStartTheirPagesAndRejectOtherTypes() {
        launch();
        call("jump", "2");
        // Jump type 2 starts its page from the activity; an unknown type, 9, throws from the page
        // call itself.
        assertEquals("https://app.cdo.oppomobile.com/home/game/simple", shadowOf(game).getNextStartedActivity().getDataString());
        assertThrows(IllegalArgumentException.class, () -> page.callPageInterface("jump", "9"));
        call("jump2Market", "");
        // The market jump is started from the application context, so it is read from the
        // application's shadow.
        assertEquals("market://details?id=com.dalvilix.wd", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** Publishes a newer release, then launches: the update check shows its dialog. */
    private void launchWithNewerRelease() throws Exception {
        // Release with version code 2, name 1.1 and three bytes of APK content.
        server.publish(new UpdateServer.Release("com.dalvilix.wd", 2, "1.1", "wd-1.1.apk", new byte[]{1, 2, 3}));
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // Robolectric puts the public directories and the storage root in different folders; a device does not
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        launchAndCheckUpdate();
    }

    /** Taps the update dialog's button and completes the download; returns what starts then. */
    private Intent tapUpdateAndCompleteDownload() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request must be enqueued, which also makes the id search below end.
        assertEquals(1, shadowOf(dm).getRequestCount());
        long id = 0;
        while (shadowOf(dm).getRequest(id) == null) id++;
        // Clears earlier starts, so the return value is only what the broadcast starts, or null.
        shadowOf(game).clearNextStartedActivities();
        // Sends the completion broadcast by hand with the found id; only a registered receiver
        // reacts to it.
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void storageGrantAtThePromptLeadsToDialogDownloadAndInstallThroughFileProvider() throws Exception {
        launchWithNewerRelease();
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // Answers the prompt as granted for both permissions that were asked.
        game.onRequestPermissionsResult(1001, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent install = tapUpdateAndCompleteDownload();
        // The install Intent carries the APK MIME type and a content URI under the app's
        // FileProvider authority.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.dalvilix.wd.FileProvider", install.getData().getAuthority());
    }

    @Test
    public void storageDenialAtThePromptLeavesNoReceiverAndNoInstall() throws Exception {
        launchWithNewerRelease();
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        // With storage denied, the helper still finds one enqueued download, but no receiver is
        // registered, so nothing is started.
        game.onRequestPermissionsResult(1001, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
        assertNull(tapUpdateAndCompleteDownload());
    }

    @Test
    public void noDialogForStateZeroSameVersionOrFailedAnswer() throws Exception {
        // Three checks in a row: with nothing published, with a release of version code 1 and name
        // 1.0, and with a newer release whose state is 0. None of them shows a dialog, and each
        // launch makes one request, three in all.
        launchAndCheckUpdate();
        UpdateServer.Release same = new UpdateServer.Release("com.dalvilix.wd", 1, "1.0", "wd-1.0.apk", new byte[]{1});
        server.publish(same);
        launchAndCheckUpdate();
        UpdateServer.Release off = new UpdateServer.Release("com.dalvilix.wd", 3, "1.2", "wd-1.2.apk", new byte[]{1});
        off.state = 0;
        server.publish(off);
        launchAndCheckUpdate();
        assertEquals(3, server.getRequests().size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downloadReceiverOnlyAfterStoragePermission() {
        launch();
        // A first launch without storage asks for a storage permission and registers no download
        // receiver; after both are granted, a second launch registers it.
        assertTrue(shadowOf(game).getLastRequestedPermission().requestedPermissions[0].contains("EXTERNAL_STORAGE"));
        assertFalse(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
        shadowOf(app).grantPermissions(STORAGE);
        launch();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void pushRegistersCreatesChannelsFollowsLifecycle() throws Exception {
        launch();
        assertTrue(logged("Push注册成功---registerId:"));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("pld_game_msg"));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("pld_game_download"));
        // Pause and resume set HeytapPushManager's private paused flag, and destroy through
        // SdkManager clears registerId.
        controller.pause();
        assertEquals(true, pushState("paused"));
        controller.resume();
        assertEquals(false, pushState("paused"));
        SdkManager.getInstance().onDestroy(game);
        idle();
        assertNull(pushState("registerId"));
    }

    @Test
    public void missingPushKeysDisablePush() throws Exception {
        // Removing only oppo_push_appKey turns push off: there is no registration log and no game
        // message channel.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("oppo_push_appKey");
        launch();
        assertFalse(logged("Push注册成功"));
        assertNull(app.getSystemService(NotificationManager.class).getNotificationChannel("pld_game_msg"));
    }

    @Test
    public void getPermissionsRequestsTheListAndReportsTheResult() {
        shadowOf(app).grantPermissions(STORAGE);
        launch();
        final List<String> denied = new ArrayList<>();
        SdkManager.getInstance().getPermissions(game, new PermissionCallback() {
            @Override
            public void onResult(boolean allGranted, List<String> d) {
                        denied.addAll(d);
            }
        });
        // With storage already granted, the first permission asked is READ_PHONE_STATE.
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // A new int array holds only 0, which is PERMISSION_GRANTED, so only the first entry is
        // denied and the callback must report just that one.
        int[] results = new int[asked.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        game.onRequestPermissionsResult(1001, asked, results);
        assertEquals(java.util.Collections.singletonList(Manifest.permission.READ_PHONE_STATE), denied);
    }

    @Test
    public void channelToastEventsCustomerServiceAndNetwork() {
        launch();
        call("getChannel", "");
        assertTrue(sent().contains("channel oppo"));
        call("showToast", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // level-5 splits into the event name and value, logged as level:5.
        call("tdEvent", "level-5");
        assertTrue(logged("tdEvent---本渠道不支持---level:5"));
        game.showCustomerService();
        assertEquals("客服本渠道不支持", ShadowToast.getTextOfLatestToast());
        // With no active network, giving the window focus makes the activity show the
        // network-unavailable toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        game.onWindowFocusChanged(true);
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifecycleReachesTheSdkAndDestroyFreesEveryAd() throws Exception {
        launch();
        // Steps the activity through pause, stop, restart, start, resume and a new Intent; the
        // loop below checks that each step left its BaseSdk log line.
        controller.pause().stop().restart().start().resume().newIntent(new Intent());
        game.onActivityResult(7, 0, null);
        for (String step : new String[]{"onStop", "onRestart", "onStart", "onNewIntent", "onActivityResult---requestCode:7"}) {
            assertTrue(step, ShadowLog.getLogsForTag("BaseSdk").stream().anyMatch(l -> l.msg.startsWith(step)));
        }
        // One init for each ad kind, so that the ad maps hold entries before destroy.
        String[][] inits = {{"initBanner", "1-p-1"}, {"initNativeBanner", "2-p-1"}, {"initInterstitialAd", "3-p-3"},
                {"initInterstitialAd2", "4-p-4"}, {"initNativeInterstitialAd", "5-p-5"}, {"initNativeInterstitialAd2", "6-p-6"},
                {"initRewardVideo", "7-p-7"}, {"initMultipleNativeInterstitialAd", "8_9-p-8"}};
        for (String[] i : inits) call(i[0], i[1]);
        assertFalse(allAdsFreed());
        // onDestroy must empty every instance Map field of the SDK singleton.
        SdkManager.getInstance().onDestroy(game);
        assertTrue(allAdsFreed());
    }
}
