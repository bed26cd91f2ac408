/*
 * Tests the Kisi door-unlock screen reached through a dynamic shortcut, the hand-off of the
 * Firebase push token, push notifications, and analytics events and crash logs that carry the
 * signed-in context. Analytics and Crashlytics output is read back from ShadowLog through log and
 * event, so assertions compare the text those services logged. Push tests drive
 * MyFirebaseMessageService directly: they build it with Robolectric and pass intents with the
 * messaging-event or new-token action, the intents that FirebaseMessagingService handles.
 */
package com.cytetor.coworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.EditText;

import com.cytetor.coworks.ui.activities.KisiActivity;
import com.cytetor.coworks.ui.activities.MainActivity;
import com.cytetor.coworks.util.CoworksPreferences;
import com.cytetor.coworks.util.services.MyFirebaseMessageService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Door unlock through Kisi, push token and messages, analytics and crash reports. */
public class ServicesTest extends AppTest {

    /**
     * Joins every message logged under the tag, one per line, and returns an empty string when
     * there are none.
     */
    private String log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    /** The analytics event of that name, as the analytics stand-in recorded it. */
    private String event(String name) {
        // Matching on the name plus a space keeps "login" from matching an event such as
        // "login_failed". The first match wins. An empty string means no such event, which the
        // wait for the form event relies on.
        return log("FirebaseAnalytics").lines().filter(line -> line.startsWith(name + " ")).findFirst().orElse("");
    }

    /**
     * Signing in registers dynamic shortcuts. The first one is the Kisi shortcut, and its intent
     * starts KisiActivity with the LOCATION_SHORTCUT action.
     */
    private KisiActivity openShortcut() {
        MainActivity main = enter("ana@example.com");
        List<ShortcutInfo> shortcuts = main.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals("Unlock with Kisi!", shortcuts.get(0).getLongLabel().toString());
        return start(KisiActivity.class, shortcuts.get(0).getIntent());
    }

    @Test
    public void kisiSignInShowsThePlacesAndUnlocksTheLastPlacesLock() {
        KisiActivity kisi = openShortcut();
        assertEquals("LOCATION_SHORTCUT", kisi.getIntent().getAction());
        // A wrong password must show the sign-in error. The correct one lists two places and
        // unlocks the first lock.
        type(kisi, R.id.kisi_email, "ana@example.com");
        type(kisi, R.id.kisi_password, "wrong");
        click(kisi, R.id.kisi_sign_in_button);
        waitFor(() -> shows(kisi, "Couldn't sign in to Kisi."));

        type(kisi, R.id.kisi_password, "kisi2026");
        click(kisi, R.id.kisi_sign_in_button);
        waitFor(() -> shows(kisi, "Harbor Downtown"));
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) kisi.findViewById(R.id.kisi_places)).getAdapter().getItemCount());
        click(kisi, R.id.kisi_unlock_button);
        waitFor(() -> shows(kisi, "Front Door unlocked."));

        // The last place is set to id 8, and the second lock is removed from the stub. A fresh
        // KisiActivity built from the same intent then opens on Harbor Uptown and reports that it
        // has no lock.
        kisi.kisiPreferences.setLastPlace(8);
        server.data.getAsJsonObject("kisi").getAsJsonArray("locks").remove(1);
        KisiActivity again = start(KisiActivity.class, kisi.getIntent());
        waitFor(() -> shows(again, "Harbor Uptown"));
        click(again, R.id.kisi_unlock_button);
        waitFor(() -> shows(again, "There is no lock at this place."));
    }

    @Test
    public void pushTokenIsStoredAndSentThenANewOneIsKept() {
        enter("ana@example.com");
        // A one-element array lets the listener lambda hand the token out, since a lambda cannot
        // assign a local variable.
        String[] token = new String[1];
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(t -> token[0] = t);
        settle(100);
        JsonObject ana = server.data.getAsJsonArray("users").get(0).getAsJsonObject();
        // The token reaches the server asynchronously, so the test waits for ana's record to gain
        // device_id before comparing it.
        waitFor(() -> ana.has("device_id"));
        assertEquals(token[0], ana.get("device_id").getAsString());
        assertEquals(token[0], new CoworksPreferences().getCurrentFirebaseIdToken());

        // FirebaseMessagingService passes an ACTION_NEW_TOKEN intent's "token" extra to
        // onNewToken. startCommand runs that handling, and the renewed token then replaces the
        // stored one.
        Intent newToken = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fcm-renewed");
        Robolectric.buildService(MyFirebaseMessageService.class, newToken).create().startCommand(0, 1);
        assertEquals("fcm-renewed", new CoworksPreferences().getCurrentFirebaseIdToken());
    }

    /**
     * Gives the intent the messaging-event action, so extras under gcm.notification.* keys become
     * the message's notification title and body.
     */
    private void deliver(Intent message) {
        Robolectric.buildService(MyFirebaseMessageService.class, message.setAction(FirebaseMessagingService.ACTION_MESSAGING_EVENT))
                .create().startCommand(0, 1);
    }

    @Test
    public void pushMessageShowsOneNotificationAtATime() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(new Intent().putExtra("from", "coworks").putExtra("gcm.notification.title", "Title only"));
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Title only", shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TITLE));

        // Two event messages follow the title-only one. The manager still holds a single
        // notification with id 1, now showing the newest message, so each message replaces the
        // last.
        deliver(new Intent().putExtra("from", "coworks").putExtra("event_id", "1")
                .putExtra("gcm.notification.title", "Design Meetup").putExtra("gcm.notification.body", "Starts in an hour"));
        deliver(new Intent().putExtra("from", "coworks").putExtra("event_id", "2")
                .putExtra("gcm.notification.title", "Founders Breakfast").putExtra("gcm.notification.body", "Coffee is ready"));
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("coworks_announcements_channel", shown.getChannelId());
        assertEquals("Founders Breakfast", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Coffee is ready", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void analyticsAndCrashReportsCarryTheCurrentContext() {
        // Adds a sixth event for community 1. Its end_time uses milliseconds and a +0000 offset
        // while its start_time ends in Z. Binding its row makes the app record an exception.
        JsonObject broken = new JsonObject();
        broken.addProperty("id", 99);
        broken.addProperty("community_id", 1);
        broken.addProperty("name", "Broken Time");
        broken.addProperty("start_time", "2100-01-01T10:00:00Z");
        broken.addProperty("end_time", "2100-01-01T11:00:00.000+0000");
        broken.add("attendee_ids", new com.google.gson.JsonArray());
        server.data.getAsJsonArray("events").add(broken);

        MainActivity main = enter("cara@example.com");
        assertTrue(event("login").contains("email=cara@example.com"));
        assertTrue(log("FirebaseCrashlytics").contains("user id 3"));
        androidx.recyclerview.widget.RecyclerView events = main.findViewById(R.id.event_recycler_view);
        waitFor(() -> events.getAdapter().getItemCount() == 6);
        // Binding row 5, the added event, is what triggers the recorded exception seen in the
        // crash log.
        row(events, 5);
        assertTrue(log("FirebaseCrashlytics").contains("recorded exception"));

        main.getNavController().navigate(R.id.resourceCategories);
        settle(300);
        androidx.recyclerview.widget.RecyclerView pinned = main.findViewById(R.id.pinned_resources);
        waitFor(() -> pinned.getAdapter().getItemCount() == 3);
        // Pinned row 2 is the form. The success event it logs must carry cara's user id 3 and her
        // campus and community ids.
        tapRow(pinned, 2);
        settle(100);
        type(main, R.id.resource_content_edittext, "The hall light is out.");
        click(main, R.id.send_button);
        waitFor(() -> !event("resource_form_submission_success").isEmpty());
        String event = event("resource_form_submission_success");
        assertTrue(event.contains("user_id=3"));
        assertTrue(event.contains("campus_id=11"));
        assertTrue(event.contains("community_id=1"));
    }
}
