/*
 * Drives DownloadActivity under Robolectric and checks what a user sees: the start screen and its
 * storage request, the two ad requests as the ad stubs log them, installing and deleting the two
 * packs, and the two launch buttons. Each test builds a fresh activity with start, acts through
 * click, and reads the results from Robolectric shadows: toasts, dialogs, started intents and log
 * lines. Folders a test creates are recorded in made and removed after every test, so a later
 * install test cannot find them left over.
 */
package com.ixsario.modfurnituremcpe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private static final String LAUNCHER = "net.zhuoweizhang.mcpelauncher";
    /**
     * Must equal the toast text exactly, character for character, because assertEquals compares it
     * whole.
     */
    private static final String NOT_FOUND = "Block Launcer Not Found go to Google Play and download FREE";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Topmost folders this test created, so cleanup removes only those and leaves folders that
     * already existed alone.
     */
    private final List<File> made = new ArrayList<>();

    /**
     * The grant has to come before setup, because at creation the activity asks for storage only
     * when it lacks the permission. The grant stays on the application for the rest of the test.
     */
    private DownloadActivity start(boolean storageGranted) {
        if (storageGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(DownloadActivity.class).setup().get();
    }

    private void click(DownloadActivity activity, int id) {
        View button = activity.findViewById(id);
        button.performClick();
        // The activity animates the clicked button; idling afterwards runs whatever the click
        // posted to the main looper before the test checks the results.
        assertTrue(button.getAnimation() instanceof TranslateAnimation);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game's folder named by the string folderId, made as the game would have it, and a file in it. */
    private File gameFile(DownloadActivity activity, int folderId, int nameId) throws IOException {
        File folder = new File(activity.getString(folderId));
        File top = folder;
        // Climbs to the highest folder on the path that does not exist yet. For /a/b/c where only
        // /a exists, top moves from c to b and stops at /a/b.
        while (!top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        // Recorded only when the folder was missing; an existing game folder is never queued for
        // deletion.
        if (!folder.exists()) {
            made.add(top);
        }
        // Creates every missing folder but not the file, which is only named here.
        Files.createDirectories(folder.toPath());
        return new File(folder, activity.getString(nameId));
    }

    @After
    public void removeWhatWasMade() throws IOException {
        // A folder may already be gone, and Files.walk would throw on a missing path.
        for (File top : made) {
            if (!top.exists()) {
                continue;
            }
            try (Stream<Path> paths = Files.walk(top.toPath())) {
                // Reverse order puts every child before its parent, so each folder is already
                // empty when it is deleted.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * Registers pkg.Main with the filter so that resolution and launch-intent lookups for pkg find
     * it; opensStorePageUntilInstalled expects exactly this component.
     */
    private static void addActivity(String pkg, IntentFilter filter) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(main);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void startShowsBannerAndButtonsAndAsksForStorageOnlyWhenNotGranted() {
        DownloadActivity activity = start(false);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        for (int id : new int[]{R.id.download, R.id.launchbl, R.id.launchblpro, R.id.delete_btn}) {
            assertFalse(((Button) activity.findViewById(id)).getText().toString().isEmpty());
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Granted at start, so the new activity must make no request at all.
        assertNull(shadowOf(start(true)).getLastRequestedPermission());
    }

    @Test
    public void bothAdRequestsAreRatedGAndTheFailedInterstitialIsSkipped() {
        DownloadActivity activity = start(true);
        List<ShadowLog.LogItem> requests = ShadowLog.getLogsForTag("Ads");
        // Banner first, then the interstitial, each logged by the stubs under the tag Ads. The
        // interstitial's line carries its ad unit id.
        assertEquals(2, requests.size());
        assertTrue(requests.get(0).msg.startsWith("No ad server: banner "));
        assertTrue(requests.get(1).msg.startsWith("No ad server: " + activity.getString(R.string.interstitial) + " "));
        for (ShadowLog.LogItem request : requests) {
            // The stubs print the Bundle stored under the AdMobAdapter key; a request without
            // those extras would print null here.
            assertTrue(request.msg.endsWith("extras Bundle[{max_ad_content_rating=G}]"));
        }
        // The stub reports the failure by posting to the main looper, so this passes only if that
        // post has run by the time setup returns.
        assertTrue(activity.skipAd);
    }

    @Test
    public void installCopiesBothPacksAndCongratulates() throws IOException {
        DownloadActivity activity = start(true);
        File behavior = gameFile(activity, R.string.bPath, R.string.behavior);
        File resource = gameFile(activity, R.string.rPath, R.string.resource_name);

        click(activity, R.id.download);

        // Each installed file must match the asset named by the same string resource, byte for
        // byte.
        assertArrayEquals(activity.getAssets().open(activity.getString(R.string.behavior)).readAllBytes(),
                Files.readAllBytes(behavior.toPath()));
        assertArrayEquals(activity.getAssets().open(activity.getString(R.string.resource_name)).readAllBytes(),
                Files.readAllBytes(resource.toPath()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Congratulations",
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Addon install successfully",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button closes the dialog and shows the same text as a toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("Addon install successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installWithoutTheGameFoldersToastsError() {
        // Relies on the folders named by bPath and rPath not existing on the machine running the
        // tests.
        click(start(true), R.id.download);
        assertEquals("Addon install with ERROR!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Not installed: the toast and the market:// page; installed: its launch intent. */
    private void opensStorePageUntilInstalled(int button, String pkg) {
        DownloadActivity activity = start(true);
        click(activity, button);
        assertEquals(NOT_FOUND, ShadowToast.getTextOfLatestToast());
        // Without checkActivities, Robolectric records the market intent even though no store app
        // is installed. getNextStartedActivity also consumes it, so the next check sees only the
        // launch.
        assertEquals(Uri.parse("market://details?id=" + pkg), shadowOf(activity).getNextStartedActivity().getData());

        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        addActivity(pkg, launcher);
        click(activity, button);
        assertEquals(new ComponentName(pkg, pkg + ".Main"), shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void launchOpensTheLauncherAtOnceSinceTheAdFailed() {
        opensStorePageUntilInstalled(R.id.launchbl, LAUNCHER);
    }

    @Test
    public void launchFallsBackToTheHttpStorePageWhenNothingHandlesMarket() {
        DownloadActivity activity = start(true);
        // From here on, startActivity throws when nothing resolves the intent, so the market link
        // fails and the http fallback is taken.
        shadowOf(app).checkActivities(true);
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit starts match only filters with CATEGORY_DEFAULT, so the browser needs it to be
        // found.
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addDataScheme("http");
        addActivity("browser", browser);

        click(activity, R.id.launchbl);
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=" + LAUNCHER),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void launchProOpensTheProLauncher() {
        opensStorePageUntilInstalled(R.id.launchblpro, LAUNCHER + ".pro");
    }

    @Test
    public void deleteRemovesThePacksWhenEitherIsThere() throws IOException {
        DownloadActivity activity = start(true);
        File behavior = gameFile(activity, R.string.bPath, R.string.behavior);
        File resource = gameFile(activity, R.string.rPath, R.string.resource_name);
        click(activity, R.id.download);

        click(activity, R.id.delete_btn);
        assertFalse(behavior.exists() || resource.exists());
        assertEquals("Addon successfully deleted", ShadowToast.getTextOfLatestToast());

        // With neither pack present, the activity reports that nothing was there.
        click(activity, R.id.delete_btn);
        assertEquals("Addon Already deleted", ShadowToast.getTextOfLatestToast());

        // Files.write would fail if delete had removed the folder itself, so this also shows that
        // the folders remain.
        Files.write(resource.toPath(), new byte[]{1});
        click(activity, R.id.delete_btn);
        assertFalse(resource.exists());
        assertEquals("Addon successfully deleted", ShadowToast.getTextOfLatestToast());
    }
}
