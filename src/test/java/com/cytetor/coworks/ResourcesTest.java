/*
 * Exercises the resources area of MainActivity against the stub server: the category list with its
 * counts, the pinned row, a category's own list, each resource type's detail screen, form
 * submission, a campus switch, and screens left while a request is still running. Most tests start
 * in openResources, which signs in as ana, navigates to resourceCategories and waits for three
 * category rows. The position constants index into those rows and into the pinned row. Tests shape
 * replies by editing server.data or setting server.slow before they act. They check results
 * through navigation destination ids, toolbar titles, WebView shadows and toasts.
 */
package com.cytetor.coworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cytetor.coworks.ui.activities.MainActivity;
import com.cytetor.coworks.ui.activities.SwitcherActivity;
import com.cytetor.coworks.util.CoworksPreferences;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.synnapps.carouselview.CarouselView;

import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Resource categories and pinned resources, a category's list, each kind of resource, forms. */
public class ResourcesTest extends AppTest {
    /**
     * Row positions in the category list. Position 2, the third category, is read only for its
     * count label.
     */
    private static final int GETTING_STARTED = 0, HOUSE_RULES = 1;
    // Pinned: Welcome Tour (slides), Quiet Hours (text), Maintenance Request (form).
    private static final int TOUR = 0, QUIET = 1, FORM = 2;
    /**
     * Assigned by openResources or directly by a test. list and openPinned look views up through
     * it, so it must be set before either is called.
     */
    private MainActivity main;

    private void openResources() {
        main = enter("ana@example.com");
        openResourcesTab();
    }

    /**
     * Waits until the category adapter holds exactly three rows, so rows can be fetched by
     * position afterwards.
     */
    private void openResourcesTab() {
        main.getNavController().navigate(R.id.resourceCategories);
        settle(200);
        RecyclerView tags = main.findViewById(R.id.resourcesRecyclerView);
        waitFor(() -> tags.getAdapter().getItemCount() == 3);
    }

    /**
     * The same id can resolve to a different RecyclerView after navigation, because the list
     * fragment reuses resourcesRecyclerView. Callers therefore look the list up again after each
     * move.
     */
    private RecyclerView list(int id) {
        return main.findViewById(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void categoriesShowTheirCountsAndPinnedResourcesHaveATypeAndTheHeaderIsBranded() {
        // Adds a pinned resource under tag 1 with no type field. The pinned row still counts
        // three, so a pinned resource without a type stays out of it.
        JsonObject untyped = new JsonObject();
        untyped.addProperty("id", 9);
        untyped.addProperty("name", "Untyped");
        untyped.addProperty("pinned", true);
        untyped.add("tag_ids", new JsonArray());
        untyped.getAsJsonArray("tag_ids").add(1);
        server.data.getAsJsonArray("resources").add(untyped);
        main = enter("ana@example.com");
        // The header URL is set after sign-in and points at a file the test does not serve. The
        // test then expects the header ImageView to hold a GradientDrawable rather than a loaded
        // image.
        new CoworksPreferences().setResourceHeader("http://127.0.0.1:1/header.png");
        openResourcesTab();
        RecyclerView tags = list(R.id.resourcesRecyclerView);
        assertEquals("Getting Started", text(row(tags, GETTING_STARTED), R.id.pinned_name));
        assertEquals("3 resources", text(row(tags, GETTING_STARTED), R.id.resource_count_label));
        // A count of one uses the singular label: "1 resource", not "1 resources".
        assertEquals("1 resource", text(row(tags, 2), R.id.resource_count_label));
        RecyclerView pinned = list(R.id.pinned_resources);
        assertEquals(3, pinned.getAdapter().getItemCount());
        assertEquals("Maintenance Request", text(row(pinned, FORM), R.id.pinned_name));
        assertTrue(((ImageView) main.findViewById(R.id.header_constraint)).getDrawable() instanceof GradientDrawable);
    }

    @Test
    public void categoryOpensItsOwnListTitledWithItsName() {
        openResources();
        // Tapping House Rules opens resourcesListFragment, titled with the category name. Its list
        // shows only that category's two resources.
        tapRow(list(R.id.resourcesRecyclerView), HOUSE_RULES);
        settle(100);
        assertEquals(R.id.resourcesListFragment, main.getNavController().getCurrentDestination().getId());
        RecyclerView resources = list(R.id.resourcesRecyclerView);
        waitFor(() -> resources.getAdapter().getItemCount() == 2);
        assertEquals("House Rules", main.getToolbar().getTitle().toString());
        assertEquals("Quiet Hours", text(row(resources, 0), R.id.pinned_name));
        assertEquals("Fire Drill", text(row(resources, 1), R.id.pinned_name));
        // Tapping Fire Drill leaves the destination on the list. Tapping Quiet Hours opens the
        // text screen, whose WebView receives the body through loadDataWithBaseURL.
        tapRow(resources, 1);
        settle(100);
        assertEquals(R.id.resourcesListFragment, main.getNavController().getCurrentDestination().getId());
        tapRow(resources, 0);
        settle(100);
        assertEquals(R.id.resourcesDetailTextFragment, main.getNavController().getCurrentDestination().getId());
        assertTrue(shadowOf((WebView) main.findViewById(R.id.textContent)).getLastLoadDataWithBaseURL().data.contains("Phone calls in the pods"));
    }

    /**
     * Taps a pinned row and asserts the screen reached. The pinned list is read from the current
     * screen, so the caller must be on the categories screen.
     */
    private void openPinned(int position, int destination) {
        tapRow(list(R.id.pinned_resources), position);
        settle(100);
        assertEquals(destination, main.getNavController().getCurrentDestination().getId());
    }

    @Test
    public void eachKindOfResourceOpensItsScreen() {
        openResources();
        openPinned(TOUR, R.id.resourcesDetailImageFragment);
        CarouselView carousel = main.findViewById(R.id.carouselView);
        // The carousel is measured and laid out by hand at 1080x600 so its pages exist before
        // their captions are read.
        carousel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        carousel.layout(0, 0, 1080, 600);
        assertEquals("The front desk", text(main.getWindow().getDecorView(), R.id.resourcesContent));
        ((ViewPager) carousel.getChildAt(0)).setCurrentItem(1, false);
        assertEquals("The kitchen", text(main.getWindow().getDecorView(), R.id.resourcesContent));
        assertEquals("Welcome Tour", main.getToolbar().getTitle().toString());

        // Going up returns to the categories screen. The 300 ms settle lets it rebuild before the
        // next pinned row is tapped.
        main.getNavController().navigateUp();
        settle(300);
        openPinned(QUIET, R.id.resourcesDetailTextFragment);
        assertTrue(shadowOf((WebView) main.findViewById(R.id.textContent)).getLastLoadDataWithBaseURL().data.contains("Quiet hours"));

        main.getNavController().navigateUp();
        settle(300);
        tapRow(list(R.id.resourcesRecyclerView), GETTING_STARTED);
        settle(100);
        RecyclerView gettingStarted = list(R.id.resourcesRecyclerView);
        // Getting Started holds two resources here. The second opens webviewFragment with its URL
        // loaded.
        waitFor(() -> gettingStarted.getAdapter().getItemCount() == 2);
        tapRow(gettingStarted, 1);
        settle(100);
        assertEquals(R.id.webviewFragment, main.getNavController().getCurrentDestination().getId());
        assertEquals("https://example.org/wifi", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void formIsSentOnceAndARefusalIsReported() {
        openResources();
        openPinned(FORM, R.id.resourcesDetailFormFragment);
        assertTrue(shows(main, "Tell us what is broken."));
        assertEquals("Describe the problem", ((EditText) main.findViewById(R.id.resource_content_edittext)).getHint().toString());
        assertEquals("Send request", text(main.getWindow().getDecorView(), R.id.send_button));
        // The first send goes out with the field empty and must fail. The screen stays put and the
        // button returns to its label and stays clickable.
        click(main, R.id.send_button);
        waitFor(() -> "Failed to submit.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.id.resourcesDetailFormFragment, main.getNavController().getCurrentDestination().getId());
        assertEquals("Send request", text(main.getWindow().getDecorView(), R.id.send_button));
        assertTrue(main.findViewById(R.id.send_button).isClickable());
        type(main, R.id.resource_content_edittext, "The kitchen tap drips.");
        click(main, R.id.send_button);
        waitFor(() -> "Successfully submitted.".equals(ShadowToast.getTextOfLatestToast()));
        // A successful send is recorded in the stub's form_responses and brings the user back to
        // the categories screen.
        assertTrue(server.data.getAsJsonArray("form_responses").toString().contains("The kitchen tap drips."));
        settle(100);
        assertEquals(R.id.resourceCategories, main.getNavController().getCurrentDestination().getId());

        openPinned(FORM, R.id.resourcesDetailFormFragment);
        // The fourth resource in the stub data is retyped after the form screen has loaded, so the
        // same send now fails and the screen stays.
        server.data.getAsJsonArray("resources").get(3).getAsJsonObject().addProperty("type", "Website");
        click(main, R.id.send_button);
        waitFor(() -> "Failed to submit.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.id.resourcesDetailFormFragment, main.getNavController().getCurrentDestination().getId());
    }

    @Test
    public void pinnedRowFollowsACampusSwitch() {
        openResources();
        row(list(R.id.resourcesRecyclerView), 0);
        assertEquals(3, list(R.id.pinned_resources).getAdapter().getItemCount());
        SwitcherActivity switcher = start(SwitcherActivity.class);
        tapRow(switcher.findViewById(R.id.recycler_view), 1);
        // Picking the second campus in the switcher makes the app fetch campus 12's tags. The
        // already open main screen's pinned row then empties.
        waitFor(() -> server.calls.contains("GET /api/v1/campuses/12/resource_tags"));
        settle(300);
        assertEquals(0, list(R.id.pinned_resources).getAdapter().getItemCount());
    }

    /**
     * The test makes no assertions and passes as long as late replies reaching screens that are
     * already gone raise nothing. server.slow matches request lines of the form "METHOD path".
     */
    @Test
    public void screensLeftWhileLoadingDropTheirAnswers() {
        openResources();
        // The category's list request and any form POST are held back. The user leaves before the
        // reply, and the 1500 ms settle lets it arrive afterwards.
        server.slow = Pattern.compile("GET /api/v1/resource_tags/.*|POST /api/v1/resources/.*");
        tapRow(list(R.id.resourcesRecyclerView), HOUSE_RULES);
        settle(100);
        main.getNavController().navigateUp();
        settle(1500);

        server.slow = null;
        openPinned(FORM, R.id.resourcesDetailFormFragment);
        // Now campus 11's tag reload and the form POST are slowed. The user sends, goes up, then
        // moves to the directory, so both replies reach screens already left.
        server.slow = Pattern.compile("GET /api/v1/campuses/11/resource_tags|POST /api/v1/resources/.*");
        type(main, R.id.resource_content_edittext, "The kitchen tap drips.");
        click(main, R.id.send_button);
        main.getNavController().navigateUp();
        settle(100);
        main.getNavController().navigate(R.id.directoryBaseFragment);
        settle(1500);
    }
}
