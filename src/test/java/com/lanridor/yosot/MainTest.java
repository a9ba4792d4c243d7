/*
 * Drives the dashboard, the photo screen and the info menu under Robolectric, against the portal
 * that PortalTest starts before each test. Each test first seeds a participant through direct
 * portal calls and prefs. It then builds or launches a screen, waits for its background replies
 * with Host.waitUntil and clicks its views. Finally it checks the intents the screen starts (read
 * with next), the toasts it shows and what the portal holds afterwards. The cases cover a
 * participant without a tree, one with a tree and a progress photo due, and a photo screen that
 * refuses to upload without a location.
 */
package com.lanridor.yosot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lanridor.yosot.activity.ImageActivity;
import com.lanridor.yosot.activity.ImageDetail;
import com.lanridor.yosot.activity.MainActivity;
import com.lanridor.yosot.activity.RegisterTreeActivity;
import com.lanridor.yosot.activity.WebActivity;
import com.lanridor.yosot.object.RegisterlatLongObject;
import com.lanridor.yosot.utils.Constants;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** The dashboard, its actions and info pages, and the progress photo upload. */
public class MainTest extends PortalTest {

    /**
     * Reads a view's current text by id; the cast throws ClassCastException if the id is not a
     * TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardBeforeAndAfterTheTreeIsRegistered() throws Exception {
        // false means no tree yet, so the dashboard should offer registration and hide both
        // progress buttons.
        String loginId = participant("9200000001", false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Button tree = main.findViewById(R.id.btnTree);
        // The label is set only once the dashboard's reply arrives, so waiting for any text keeps
        // the asserts from reading an empty button.
        Host.waitUntil(() -> tree.getText().length() > 0);
        assertEquals("Register tree", tree.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.btnProgressList).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnUploadProgress).getVisibility());
        tree.performClick();
        // next consumes one started intent at a time, so each click is checked against the intent
        // it produced.
        Intent register = next(main);
        assertEquals(RegisterTreeActivity.class.getName(), register.getComponent().getClassName());
        assertFalse(register.getBooleanExtra("isEdit", false));

        // The tree is registered directly on the portal; pausing and resuming the dashboard makes
        // it load again and show the tree.
        call(Constants.register_update, "login_id", loginId, "tree_id", "1", "photo_tree_planting", "planting.jpg", "is_edit", "No");
        controller.pause().resume();
        Host.waitUntil(() -> tree.getText().toString().equals("Edit tree"));
        assertEquals("Neem", text(main, R.id.txtTreeName));
        assertEquals("Azadirachta indica", text(main, R.id.txtBotanicalName));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnUploadProgress).getVisibility());
        // The PRN given at registration in participant ends up in the app's prefs once the
        // dashboard has loaded.
        assertEquals("PRN-7", pref("PRN"));
        tree.performClick();
        Intent edit = next(main);
        assertTrue(edit.getBooleanExtra("isEdit", false));
        // In edit mode the whole tree record travels as a Serializable extra, not just its id.
        assertEquals("Neem", ((RegisterlatLongObject) edit.getSerializableExtra("treeDetailObj")).tree_name);
        main.findViewById(R.id.btnProgressList).performClick();
        assertEquals("Neem", next(main).getStringExtra("treeName"));
        main.findViewById(R.id.imgTreePhoto).performClick();
        Intent photo = next(main);
        assertEquals(ImageDetail.class.getName(), photo.getComponent().getClassName());
        // The photo path is the portal URL plus uploads/ plus the file name given at registration,
        // e.g. url + "uploads/planting.jpg".
        assertEquals(portal.url() + "uploads/planting.jpg", photo.getStringExtra("imagePath"));
        assertTrue(photo.getBooleanExtra("fromDashboard", false));
    }

    @Test
    public void progressPhotoIsCroppedStampedUploadedAndPosted() throws Exception {
        // true registers a tree at 18.52, 73.85, so a progress upload is due and its button shows.
        String loginId = participant("9200000002", true);
        // The device fix is slightly off the registered point: the photo screen gets the
        // registered latitude, while the current one is written to prefs.
        location(18.53, 73.86);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View upload = main.findViewById(R.id.btnUploadProgress);
        Host.waitUntil(() -> upload.getVisibility() == View.VISIBLE);
        upload.performClick();
        Intent imageIntent = next(main);
        assertEquals("18.52", imageIntent.getStringExtra("regLatitude"));
        assertEquals("18.53", pref("currentlat"));

        ImageActivity image = Host.launch(imageIntent);
        // A 400x400 camera picture comes back from the crop screen as 200 wide and 400 high.
        Bitmap cropped = BitmapFactory.decodeFile(takePhoto(image, 400, 400).getPath());
        assertEquals(200, cropped.getWidth());
        assertEquals(400, cropped.getHeight());
        Intent result = uploaded(image);
        assertTrue(result.getBooleanExtra("isupload", false));
        // Returns the photo screen's result to the dashboard, which then posts the progress entry
        // and shows the success toast.
        shadowOf(main).receiveResult(imageIntent, Activity.RESULT_OK, result);
        waitForToast("Progress uploaded successfully.");

        // The first progress entry's photo must be the uploaded file under the portal's uploads
        // URL.
        JsonObject progress = call(Constants.PROGRESS_LIST, "login_id", loginId).getAsJsonObject("data")
                .getAsJsonArray("progress_list").get(0).getAsJsonObject();
        assertEquals(portal.url() + "uploads/" + result.getStringExtra("filename"), progress.get("tree_photo").getAsString());
        // The first schedule slot is now marked done.
        assertEquals("Yes", call(Constants.get_progress_upload_schedule_list, "login_id", loginId).getAsJsonObject("data")
                .getAsJsonArray("schedule_list").get(0).getAsJsonObject().get("progress_done").getAsString());
        // Nothing more is due, so the upload is no longer offered.
        Host.waitUntil(() -> upload.getVisibility() == View.GONE);
    }

    @Test
    public void infoPageOpensInWebActivity() throws Exception {
        participant("9200000003", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the tree label ensures the dashboard has loaded before its menu is used.
        Host.waitUntil(() -> text(main, R.id.btnTree).length() > 0);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuFaq, 0);
        Intent web = next(main);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The page URL is WEB_PAGE with the page name appended, e.g. WEB_PAGE + "faq".
        assertEquals(Constants.WEB_PAGE + "faq", web.getStringExtra("webUrl"));
        assertEquals("FAQ", web.getStringExtra("activityName"));
    }

    @Test
    public void noCurrentOrRegisteredLocationUploadsNothing() throws Exception {
        // The participant has a tree, but the stored current location is zeroed, which the screen
        // treats as no location.
        participant("9200000004", true);
        prefs("currentlat", "0.0");
        prefs("currentlong", "0.0");
        // Files in the uploads folder before any attempt; compared at the end to show that none of
        // the three attempts uploaded anything.
        int uploads = PortalServer.UPLOADS.toFile().list().length;
        // The photo screen is launched directly with the extras the dashboard passes: the
        // registered coordinates, an id and a date.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("regLatitude", "18.52").putExtra("reglongitude", "73.85").putExtra("Id", 2).putExtra("Dates", "12-12-2026");
        ImageActivity image = Host.launch(intent);
        takePhoto(image, 400, 400);
        waitForToast("Location not available please turn on gps.");
        // After refusing, the screen stays open and does not leave its progress dialog showing.
        assertFalse(image.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // No location stored at all gives the same message.
        prefs("currentlat", "");
        // Clears the earlier toast so the wait below cannot pass on the previous identical
        // message.
        ShadowToast.reset();
        takePhoto(Host.launch(intent), 400, 400);
        waitForToast("Location not available please turn on gps.");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A location, but no registered one to measure from: the screen stays usable.
        prefs("currentlat", "18.53");
        prefs("currentlong", "73.86");
        // A copy of the intent without regLatitude, so there is no registered point to measure
        // from.
        Intent unregistered = new Intent(intent);
        unregistered.removeExtra("regLatitude");
        image = Host.launch(unregistered);
        takePhoto(image, 400, 400);
        Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(image.isFinishing());
        // The folder count is unchanged across all three attempts.
        assertEquals(uploads, PortalServer.UPLOADS.toFile().list().length);
    }
}
