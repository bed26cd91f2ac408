/*
 * Drives the Account screen end to end against the stub server. Each test signs in through
 * AppTest.enter and opens the tab with openAccount, which sets the main field that every other
 * helper reads. It then works on the profile header, the edit-profile pager (page 0 is the
 * profile, page 1 the team) or the billing page (page 2). Each test checks both the views on
 * screen and the records the stub server stored. pickPhoto needs openEditProfile to have run
 * first, and the @After hook resets the Stripe tokenizer that the company-card test swaps in.
 */
package com.cytetor.coworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cytetor.coworks.ui.activities.MainActivity;
import com.cytetor.coworks.ui.activities.ReactNative.Settings.SettingsActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.stripe.android.Stripe;
import com.stripe.android.model.Token;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Account tab: profile header, editing profile and team with their photos, billing. */
public class AccountTest extends AppTest {
    /**
     * Set by openAccount; helpers such as openEditProfile, pickPhoto and billingMenu read it, so
     * they fail with a null activity if called before it.
     */
    private MainActivity main;

    /**
     * Runs after every test so a tokenizer installed by one test cannot leak into the next; with
     * none set, a valid card ends in the decline that the company-card test expects.
     */
    @After
    public void declineCardsAgain() {
        Stripe.setTokenizer(null);
    }

    /**
     * Reads the stub server's live data rather than the seed, so assertions see what the app
     * actually wrote; index 0 is the first record of that list.
     */
    private JsonObject record(String list, int index) {
        return server.data.getAsJsonArray(list).get(index).getAsJsonObject();
    }

    /** The Account tab, opened twice so the user's team (fetched on the first visit) is known. */
    private TabLayout openAccount(String email) {
        main = enter(email);
        main.getNavController().navigate(R.id.accountBaseFragment);
        // Gives the first visit time to fetch the user's team before leaving the tab.
        settle(300);
        // Leaving for another destination and coming back rebuilds the Account tab, now with the
        // team known, which decides whether the Billing tab appears.
        main.getNavController().navigate(R.id.directoryBaseFragment);
        main.getNavController().navigate(R.id.accountBaseFragment);
        settle(300);
        return main.findViewById(R.id.result_tabs);
    }

    private void openEditProfile() {
        // Fires the toolbar's edit item as a tap would; the asserted destination below makes sure
        // later page() calls address the edit-profile pager and not the account pager.
        main.getToolbar().getMenu().performIdentifierAction(R.id.edit_button, 0);
        settle(300);
        assertEquals(R.id.editProfileBaseFragment, main.getNavController().getCurrentDestination().getId());
    }

    /** Taps the photo, grants storage access when asked and picks an image file. */
    private void pickPhoto(View page) throws Exception {
        // The first tap finds no storage permission, so the app only requests it; the assertion
        // below checks that this was the request.
        page.findViewById(R.id.roundedImageView).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both permissions granted, the second tap opens the content picker for a result
        // instead of asking again.
        page.findViewById(R.id.roundedImageView).performClick();
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real temporary file with a few bytes gives the returned Uri something to read; the
        // upload then runs in the background, so callers wait for the toast.
        File image = File.createTempFile("photo", ".png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // Delivers the picked file back to the activity as if the user had chosen it in the
        // picker.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    @Test
    public void accountShowsTheProfileAndBillingOnlyForTheTeamsAdmin() {
        TabLayout tabs = openAccount("ana@example.com");
        // The team request for user 1 in community 1 is made on the first visit, which is why
        // openAccount visits twice.
        assertTrue(server.calls.contains("GET /api/v1/users/1/communities/1/team"));
        assertTrue(shows(main, "Ana Lopez"));
        assertTrue(shows(main, "Product Designer"));
        assertTrue(shows(main, "ana@example.com"));
        // The team's admin gets a third tab, Billing, after the two that every member sees.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Billing", tabs.getTabAt(2).getText().toString());
        assertEquals("Version 1.29.0", main.getToolbar().getMenu().findItem(R.id.version_text).getTitle().toString());

        main.logout();
        // Clears the activities launched by the first sign-in so the next enter follows fresh ones
        // instead of the stale MainActivity.
        started();
        // A member who is not the team's admin sees only two tabs.
        assertEquals(2, openAccount("cara@example.com").getTabCount());
    }

    @Test
    public void editedProfileIsStoredAndShownInTheHeader() {
        openAccount("ana@example.com");
        openEditProfile();
        View profile = page(main, 0);
        type(profile, R.id.edittext_firstname, "Anna");
        type(profile, R.id.edittext_title, "Lead Designer");
        profile.findViewById(R.id.fab).performClick();
        // Saving goes through the server, so the test waits for the success toast before reading
        // the stored record.
        waitFor(() -> "Successfully updated your profile.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Anna", record("users", 0).get("first_name").getAsString());
        assertEquals("Lead Designer", record("users", 0).get("title").getAsString());
        // After saving, the app returns to the Account destination, and the header then shows the
        // new name and title.
        settle(300);
        assertEquals(R.id.accountBaseFragment, main.getNavController().getCurrentDestination().getId());
        assertTrue(shows(main, "Anna Lopez"));
        assertTrue(shows(main, "Lead Designer"));
    }

    @Test
    public void profilePhotoIsPickedAndUploaded() throws Exception {
        openAccount("ana@example.com");
        openEditProfile();
        pickPhoto(page(main, 0));
        waitFor(() -> "Updated profile picture.".equals(ShadowToast.getTextOfLatestToast()));
        // The stub names uploaded user photos after the user id, so the stored URL tells which
        // record the upload reached.
        assertTrue(record("users", 0).getAsJsonObject("user_photo").get("file_url").getAsString().contains("/files/user_1_"));
    }

    @Test
    public void photosAskForStorageAgainAfterARefusal() {
        openAccount("ana@example.com");
        openEditProfile();
        // Makes the app treat storage as refused before, so each tap should show a reason toast as
        // well as ask again.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        for (int page = 0; page < 2; page++) {
            // Clears earlier toasts so the check below belongs to this page's tap only.
            ShadowToast.reset();
            page(main, page).findViewById(R.id.roundedImageView).performClick();
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
            assertEquals("Photos need access to your storage.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void teamEditsAreCheckedThenStored() {
        openAccount("ana@example.com");
        openEditProfile();
        View team = page(main, 1);
        // All three fields are invalid at once, and one submit must report each of them with its
        // own toast.
        type(team, R.id.edittext_teamname, "");
        type(team, R.id.edittext_website, "blueocean.example");
        type(team, R.id.edittext_email, "hello");
        team.findViewById(R.id.fab).performClick();
        assertTrue(ShadowToast.showedToast("Team name cannot be empty."));
        assertTrue(ShadowToast.showedToast("Team website is not a valid url. Make sure to include http:// or www"));
        assertTrue(ShadowToast.showedToast("Team email doesn't look valid."));
        // After letting the app run, no team update reached the server, so validation stops the
        // request.
        settle(200);
        assertFalse(server.calls.contains("PUT /api/v1/teams/1"));

        type(team, R.id.edittext_teamname, "Blue Ocean");
        // A website starting with www passes, which the error text names as one of the accepted
        // forms.
        type(team, R.id.edittext_website, "www.blueocean.example");
        type(team, R.id.edittext_email, "team@blueocean.example");
        team.findViewById(R.id.fab).performClick();
        waitFor(() -> "Team updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Blue Ocean", record("teams", 0).get("name").getAsString());
        assertEquals("team@blueocean.example", record("teams", 0).get("email").getAsString());
    }

    @Test
    public void teamPhotoIsPickedAndUploaded() throws Exception {
        openAccount("ana@example.com");
        openEditProfile();
        pickPhoto(page(main, 1));
        waitFor(() -> "Updated Team photo.".equals(ShadowToast.getTextOfLatestToast()));
        // Team photos are stored under a name built from the team id, just as user photos are.
        assertTrue(record("teams", 0).getAsJsonObject("team_photo").get("file_url").getAsString().contains("/files/team_1_"));
    }

    private RecyclerView billingMenu() {
        // Page 2 exists only for a team admin; calling this for another user fails at the page
        // lookup.
        View billing = page(main, 2);
        RecyclerView menu = billing.findViewById(R.id.billingMenuRV);
        // Waits for both menu rows, Company cards and Invoices, because they are filled in after
        // the page is shown.
        waitFor(() -> menu.getAdapter().getItemCount() == 2);
        return menu;
    }

    @Test
    public void invoicesShowWhatWasPaidAndWhatIsStillOwed() {
        openAccount("ana@example.com");
        RecyclerView menu = billingMenu();
        assertTrue(shows(row(menu, 0), "Company cards"));
        assertTrue(shows(row(menu, 1), "Invoices"));
        row(menu, 1).findViewById(R.id.menuItemRow).performClick();
        settle(200);
        assertEquals(R.id.invoicesFragment, main.getNavController().getCurrentDestination().getId());
        RecyclerView invoices = main.findViewById(R.id.list);
        // The stub holds two invoices for this team: one paid and one with money still owed.
        waitFor(() -> invoices.getAdapter().getItemCount() == 2);
        View paid = row(invoices, 0);
        assertEquals("Desk membership, ", ((TextView) paid.findViewById(R.id.description)).getText().toString());
        // A paid invoice shows its full amount, and the assertions pin the exact text format of
        // the amount, description and date.
        assertEquals("$125.0", ((TextView) paid.findViewById(R.id.amount)).getText().toString());
        assertEquals(" on Dec. 01, 2025", ((TextView) paid.findViewById(R.id.date)).getText().toString());
        assertEquals("Paid", ((TextView) paid.findViewById(R.id.status)).getText().toString());
        View unpaid = row(invoices, 1);
        // An unpaid invoice shows the amount still owed instead of the total, and its status is
        // drawn in red.
        assertEquals("$40.00 remaining", ((TextView) unpaid.findViewById(R.id.amount)).getText().toString());
        assertEquals(ContextCompat.getColor(main, R.color.md_red_600), ((TextView) unpaid.findViewById(R.id.status)).getCurrentTextColor());
        // Viewing an invoice opens its hosted page in the in-screen WebView, not in another
        // activity.
        unpaid.findViewById(R.id.viewInvoice).performClick();
        WebView viewer = main.findViewById(R.id.invoiceWebViewer);
        assertEquals(View.VISIBLE, viewer.getVisibility());
        assertEquals("https://example.org/invoices/in_2", shadowOf(viewer).getLastLoadedUrl());
    }

    @Test
    public void teamWithoutStripeCustomerCannotLoadInvoices() {
        openAccount("ben@example.com");
        // Drains the activities started during sign-in so they cannot confuse later lookups.
        started();
        row(billingMenu(), 1).findViewById(R.id.menuItemRow).performClick();
        settle(200);
        assertEquals("Looks like there was a problem loading billing. Please contact your manager.", ShadowToast.getTextOfLatestToast());
        // The app refuses before calling the server, because this user's team has no Stripe
        // customer.
        assertFalse(server.calls.contains("GET /api/v1/stripe/invoices"));
    }

    private void enterCard(SettingsActivity settings, String number, String expiry, String cvc) {
        // The widget's first three children are taken as the number, expiry and CVC fields in that
        // order; a change of layout breaks this helper.
        LinearLayout widget = settings.findViewById(R.id.card_multiline_widget);
        ((EditText) widget.getChildAt(0)).setText(number);
        ((EditText) widget.getChildAt(1)).setText(expiry);
        ((EditText) widget.getChildAt(2)).setText(cvc);
        click(settings, R.id.add_card_button);
    }

    @Test
    public void companyCardReplacesTheOldCardAndCanTurnOnAutoBilling() {
        openAccount("ana@example.com");
        row(billingMenu(), 0).findViewById(R.id.menuItemRow).performClick();
        // Tapping Company cards starts SettingsActivity with the PaymentSource route, and follow
        // shows it.
        SettingsActivity settings = follow(SettingsActivity.class);
        assertEquals("PaymentSource", settings.getIntent().getStringExtra("ROUTE"));
        waitFor(() -> settings.getNavController().getCurrentDestination().getId() == R.id.addCardFragment);
        settle(200);

        // A number that fails the card check is rejected on the device, and the add button stays
        // available for another try.
        enterCard(settings, "4242 4242 4242 4241", "12/40", "123");
        waitFor(() -> shows(settings, "Error with card!"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.add_card_button).getVisibility());

        // A well-formed card with no tokenizer set is declined, and the form stays on screen.
        enterCard(settings, "4242 4242 4242 4242", "12/40", "123");
        waitFor(() -> "Your card was declined.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.card_multiline_widget).getVisibility());

        // From here on, tokenizing succeeds, with a token id built from the tail of the card
        // number.
        Stripe.setTokenizer(card -> new Token("tok_" + card.getNumber().substring(12)));
        enterCard(settings, "4242 4242 4242 4242", "12/40", "123");
        waitFor(() -> "Card saved!".equals(ShadowToast.getTextOfLatestToast()));
        // The saved card replaces the customer's earlier card instead of being added next to it.
        String cards = record("stripe_customers", 0).getAsJsonObject("sources").toString();
        assertTrue(cards.contains("card_4242"));
        assertFalse(cards.contains("card_old"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(shows(dialog.getWindow().getDecorView(), "Enable auto-bill?"));
        // Accepting the auto-bill offer stores automatic charging on the customer, then the
        // settings screen closes itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shows(settings, "Enabled auto-billing!"));
        assertTrue(record("stripe_customers", 0).toString().contains("charge_automatically"));
        waitFor(settings::isFinishing);
    }
}
