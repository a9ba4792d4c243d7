/*
 * Covers the tree screens against the portal: registering a tree with its before, planting and
 * after photos, and the progress list with opening and deleting. It also covers the schedule list
 * and each screen's empty, offline, refused and unreachable-server cases. Tests seed a participant
 * through PortalTest, launch the screen, wait for its portal reply and act on its views. They then
 * read the registration detail or the lists back with call to confirm what the portal stored. The
 * geocoder shadow applies only to the registration test, whose photo stamp needs an address.
 */
package com.lanridor.yosot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanridor.yosot.activity.ImageDetail;
import com.lanridor.yosot.activity.ProgressSheduleListActivity;
import com.lanridor.yosot.activity.RegisterImageActivity;
import com.lanridor.yosot.activity.RegisterTreeActivity;
import com.lanridor.yosot.activity.TreeProgressListActivity;
import com.lanridor.yosot.parser.GetRegisterResponseParser;
import com.lanridor.yosot.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import portal.PortalServer;

/** Registering a tree with its three photos, the progress list and the schedule. */
public class TreeJobsTest extends PortalTest {

    /**
     * The registration_dtl object from the portal's registration details for this login.
     */
    private static JsonObject detail(String loginId) throws Exception {
        return call(Constants.GET_REGISTER_DETAILS, "login_id", loginId).getAsJsonObject("data").getAsJsonObject("registration_dtl");
    }

    /** The geocoder's answer for the test's location. */
    @Implements(Geocoder.class)
    public static class PuneGeocoder {
        /**
         * Any coordinates give one fixed address, so the photo screen's address texts can be
         * predicted.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, "12 Road, Pune, Maharashtra 411001, India");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = PuneGeocoder.class)
    public void registersTreeWithThreeStampedPhotos() throws Exception {
        String loginId = participant("9000000001", false);
        prefs("PRN", "PRN-7");
        location(18.52, 73.85);
        RegisterTreeActivity screen = Robolectric.buildActivity(RegisterTreeActivity.class).setup().get();
        Spinner trees = screen.findViewById(R.id.spTree);
        // Five entries: the Select Tree prompt plus the trees loaded from the portal; position 4
        // brings up the other tree field.
        Host.waitUntil(() -> trees.getCount() == 5);
        assertEquals("Select Tree", trees.getItemAtPosition(0));

        // Join with no tree chosen is refused first; the next refusal is for a missing other tree
        // name, before any photo is checked.
        screen.findViewById(R.id.txtJoin).performClick();
        assertEquals("Please select tree", ShadowToast.getTextOfLatestToast());
        trees.setSelection(4);
        // A short idle lets the spinner's selection listener run.
        Host.idle(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtOtherTree).getVisibility());
        screen.findViewById(R.id.txtJoin).performClick();
        assertEquals("Enter tree name.", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.edtOtherTree)).setText("Tamarind");

        // Filenames returned by each photo screen, in the order before, planting, after.
        String[] names = new String[3];
        int[] photos = {R.id.imgBeforePhoto, R.id.imgPlantingPhoto, R.id.imgAfterPhoto};
        for (int i = 0; i < 3; i++) {
            screen.findViewById(photos[i]).performClick();
            Intent photoIntent = next(screen);
            RegisterImageActivity photo = Host.launch(photoIntent);
            // The geocoded line "12 Road, Pune, Maharashtra 411001, India" is shown as "12 Road
            // Pune " and " Maharashtra 411001".
            assertEquals("12 Road  Pune ", ((TextView) photo.findViewById(R.id.txtAddress)).getText().toString());
            assertEquals(" Maharashtra 411001", ((TextView) photo.findViewById(R.id.txtState)).getText().toString());
            assertEquals("PRN-7", ((TextView) photo.findViewById(R.id.txtPrn)).getText().toString());
            // A 400x300 picture goes through the camera and crop; uploaded then waits for the
            // stamped upload and returns its result.
            takePhoto(photo, 400, 300);
            Intent result = uploaded(photo);
            names[i] = result.getStringExtra("filename");
            // The result goes back to the register screen so it fills that photo slot.
            shadowOf(screen).receiveResult(photoIntent, RegisterImageActivity.RESULT_OK, result);
        }
        // Each file name's prefix names its kind of photo.
        assertTrue(names[0].startsWith("Before_") && names[1].startsWith("Current_") && names[2].startsWith("After_"));
        // The stamped picture is the photo area with its texts, as laid out on the screen.
        assertTrue(BitmapFactory.decodeFile(new File(PortalServer.UPLOADS.toFile(), names[0]).getPath()).getWidth() > 0);

        screen.findViewById(R.id.txtJoin).performClick();
        // Join now passes every check and posts the registration.
        waitForToast("Tree Registered successfully.");
        JsonObject detail = detail(loginId);
        assertEquals("Yes", detail.get("registration_done").getAsString());
        assertEquals("Tamarind", detail.get("other_tree").getAsString());
        assertEquals("18.52", detail.get("reg_latitude").getAsString());
        // The planting photo is the second upload, names[1], stored as a full uploads URL.
        assertEquals(portal.url() + "uploads/" + names[1], detail.get("photo_tree_planting").getAsString());
        assertEquals("Yes", detail.get("tree_photos_uploaded").getAsString());

        // Edit mode keeps the registered tree and locks it.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), RegisterTreeActivity.class).putExtra("isEdit", true)
                .putExtra("treeDetailObj", new Gson().fromJson(call(Constants.GET_REGISTER_DETAILS, "login_id", loginId),
                        GetRegisterResponseParser.class).data.registration_dtl);
        // Edit mode gets the detail record parsed with the app's own response parser, in the same
        // form the dashboard passes it.
        RegisterTreeActivity editScreen = Host.launch(edit);
        Spinner editTrees = editScreen.findViewById(R.id.spTree);
        Host.waitUntil(() -> editTrees.getCount() == 5);
        // The spinner is preset to the registered choice and is disabled.
        assertEquals("Other -  ", editTrees.getSelectedItem());
        assertFalse(editTrees.isEnabled());
    }

    @Test
    public void progressListShowsDeletesAndOpensPhotos() throws Exception {
        String loginId = participant("9000000002", true);
        // Progress entries need the schedule id from the registration detail.
        String scheduleId = detail(loginId).get("tree_progress_schedule_id").getAsString();
        // One progress entry with photo p1.jpg, so the list has exactly one row.
        call(Constants.ADDPROGRESS, "login_id", loginId, "tree_progress_schedule_id", scheduleId, "tree_photo", "p1.jpg");
        TreeProgressListActivity screen = Host.launch(new Intent(RuntimeEnvironment.getApplication(), TreeProgressListActivity.class).putExtra("treeName", "Neem"));
        RecyclerView list = screen.findViewById(R.id.rv_DailyReport);
        Host.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Neem", ((TextView) row.findViewById(R.id.txtTreeName)).getText().toString());
        // The date line starts with a Devanagari label; only the prefix is checked, not the date
        // itself.
        assertTrue(((TextView) row.findViewById(R.id.txtDate)).getText().toString().startsWith("दिनांक : "));

        row.performClick();
        Intent detail = next(screen);
        assertEquals(ImageDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(portal.url() + "uploads/p1.jpg", detail.getStringExtra("imagePath"));

        assertEquals(View.VISIBLE, row.findViewById(R.id.imgDelete).getVisibility());
        // Two delete dialogs are opened before either is answered, so the second can still be
        // confirmed after the server stops.
        row.findViewById(R.id.imgDelete).performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        row.findViewById(R.id.imgDelete).performClick();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the first dialog deletes the entry; the emptied list then shows lytText.
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Tree deleted successfully.");
        Host.waitUntil(() -> screen.findViewById(R.id.lytText).getVisibility() == View.VISIBLE);
        assertEquals(0, call(Constants.PROGRESS_LIST, "login_id", loginId).getAsJsonObject("data").getAsJsonArray("progress_list").size());
        // A later delete that can't reach the portal is not reported as done.
        portal.stop();
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Error while tree deleting.");
    }

    @Test
    public void scheduleHidesDatesOfPhotosNotDone() throws Exception {
        String loginId = participant("9000000003", true);
        String scheduleId = detail(loginId).get("tree_progress_schedule_id").getAsString();
        call(Constants.ADDPROGRESS, "login_id", loginId, "tree_progress_schedule_id", scheduleId, "tree_photo", "p1.jpg");
        ProgressSheduleListActivity screen = Robolectric.buildActivity(ProgressSheduleListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvSheduleList);
        // More than one child means the rows are laid out; only the first two are inspected.
        Host.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 1);
        assertEquals(12, list.getAdapter().getItemCount());
        // The first slot has the added progress, so it shows Yes and its done date; the second
        // keeps its date view's space but hides it (INVISIBLE, not GONE).
        assertEquals("Yes", ((TextView) list.getChildAt(0).findViewById(R.id.txtProgress)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.txtProgressDoneDate).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.txtProgressDoneDate).getVisibility());
    }

    @Test
    public void emptyListsShowTheirNoDataViews() throws Exception {
        // No tree, so both lists come back empty.
        participant("9000000004", false);
        ProgressSheduleListActivity schedule = Robolectric.buildActivity(ProgressSheduleListActivity.class).setup().get();
        Host.waitUntil(() -> schedule.findViewById(R.id.txtNoDataFound).getVisibility() == View.VISIBLE);
        TreeProgressListActivity progress = Robolectric.buildActivity(TreeProgressListActivity.class).setup().get();
        Host.waitUntil(() -> progress.findViewById(R.id.lytText).getVisibility() == View.VISIBLE);
    }

    @Test
    public void screensReportOfflineRefusedAndMissingReplies() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, each screen shows its toast during setup, so no wait is needed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(RegisterTreeActivity.class).setup();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(TreeProgressListActivity.class).setup();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        // Restores the network saved above for the rest of the test.
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // The portal refuses an unknown login id, and each screen shows its own message for that.
        prefs("login_id", "999");
        ProgressSheduleListActivity unknown = Robolectric.buildActivity(ProgressSheduleListActivity.class).setup().get();
        waitForToast("List not get.");
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.txtNoDataFound).getVisibility());
        Robolectric.buildActivity(TreeProgressListActivity.class).setup();
        waitForToast("Something went wrong");

        // With the server stopped, each screen shows its toast for a missing reply.
        portal.stop();
        Robolectric.buildActivity(ProgressSheduleListActivity.class).setup();
        waitForToast("Something Wrong.");
        Robolectric.buildActivity(TreeProgressListActivity.class).setup();
        waitForToast("NO data found.");
        // The two remaining screens show the same text, so the toast is reset to make the last
        // wait meaningful.
        ShadowToast.reset();
        Robolectric.buildActivity(RegisterTreeActivity.class).setup();
        waitForToast("NO data found.");
    }
}
