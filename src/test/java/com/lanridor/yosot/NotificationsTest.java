/*
 * Follows a Firebase message into a posted notification, and from that notification into the
 * notifications screen. It also checks the screen's list and its empty and failed states. The two
 * receive cases differ only in message shape: a data payload, or a notification payload built from
 * raw gcm.n keys. The list cases seed the portal and the prefs through the PortalTest helpers.
 */
package com.lanridor.yosot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanridor.yosot.activity.MainActivity;
import com.lanridor.yosot.activity.NotificationsActivity;
import com.lanridor.yosot.fcm.FirebaseCloudMessagingService;
import com.lanridor.yosot.utils.Constants;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push messages become notifications that open the notifications screen, which lists the portal's. */
public class NotificationsTest extends PortalTest {

    /** Hands the message to the app's messaging service, as Firebase would. */
    private static void receive(RemoteMessage message, String title, String text) {
        // setupService creates the service and runs its onCreate; the message is then delivered
        // directly, with no Firebase connection.
        Robolectric.setupService(FirebaseCloudMessagingService.class).onMessageReceived(message);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Reads the first notification the manager holds, which is the only one this test posts.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent saved inside the PendingIntent shows where a tap leads and that it carries
        // the from-notification flag.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationsActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("isFromNotification", false));
    }

    @Test
    public void dataMessagePostsNotification() {
        // A data-only message: the title and text come from the contentTitle and message keys.
        receive(new RemoteMessage.Builder("yosot@fcm").addData("contentTitle", "Reminder").addData("message", "Upload your photo").build(),
                "Reminder", "Upload your photo");
    }

    @Test
    public void notificationMessagePostsNotification() {
        Bundle message = new Bundle();
        // With gcm.n.e set to 1 the bundle counts as a notification message, so its gcm.n.title
        // and gcm.n.body become the notification's title and body.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Welcome");
        message.putString("gcm.n.body", "Thank you for planting");
        receive(new RemoteMessage(message), "Welcome", "Thank you for planting");
    }

    @Test
    public void listsPortalNotificationsAndBackOpensMain() throws Exception {
        // With a tree registered, the portal lists two notifications for this login, checked by
        // title below.
        participant("9300000001", true);
        NotificationsActivity screen = Host.launch(new Intent(RuntimeEnvironment.getApplication(), NotificationsActivity.class)
                .putExtra("isFromNotification", true));
        RecyclerView list = screen.findViewById(R.id.rvNotification);
        // Rows appear only after the reply, so the wait needs both the adapter and two laid-out
        // children.
        Host.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("Tree registered", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Registration", ((TextView) list.getChildAt(1).findViewById(R.id.txtTitle)).getText().toString());
        // Back from a screen opened by a notification starts the dashboard.
        screen.findViewById(R.id.iv_back).performClick();
        assertEquals(MainActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void emptyListAndFailedReplyShowNoData() throws Exception {
        // Login only, with no registration, so this id has no notifications on the portal.
        prefs("login_id", call(Constants.LOGIN, "mobile_no", "9300000002").getAsJsonObject("data").get("login_id").getAsString());
        NotificationsActivity empty = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        Host.waitUntil(() -> empty.findViewById(R.id.txtNoDataFound).getVisibility() == View.VISIBLE);
        // An id the portal does not know makes the reply fail, and the screen shows the same
        // no-data view.
        prefs("login_id", "999");
        NotificationsActivity failed = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        Host.waitUntil(() -> failed.findViewById(R.id.txtNoDataFound).getVisibility() == View.VISIBLE);
    }
}
