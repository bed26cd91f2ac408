/*
 * Drives LoginActivity from the app's start through signIn and checks what each outcome leaves
 * behind. A good sign-in stores the token in coworks_preferences, fills
 * BaseApplication.currentUser and opens MainActivity. Bad input is refused locally before any
 * request, and server refusals show their reason and keep the form. Tests cover cancel during the
 * call, a reply that arrives after the screen has closed, and password reset, both sent and
 * failing. server.slow and server.failing, matched against "METHOD path" lines, shape the stub's
 * replies.
 */
package com.cytetor.coworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.cytetor.coworks.data.core.BaseApplication;
import com.cytetor.coworks.ui.activities.LoginActivity;
import com.cytetor.coworks.ui.activities.MainActivity;

import org.junit.Test;

/** Sign in and password reset, from the app's start. */
public class SignInTest extends AppTest {

    /**
     * Reads the raw stored value from mode 0, which is MODE_PRIVATE. It returns null when nothing
     * is stored under the key.
     */
    private String storedToken() {
        return app().getSharedPreferences("coworks_preferences", 0).getString(BaseApplication.TOKEN_STRING, null);
    }

    @Test
    public void signInStoresTokenAndUserThenOpensMain() {
        signIn("cara@example.com", PASSWORD);
        follow(MainActivity.class);
        // The stored token is JSON whose uid field holds the email the user signed in with.
        assertTrue(storedToken().contains("\"uid\":\"cara@example.com\""));
        assertEquals("Cara", BaseApplication.currentUser.getFirstName());
        assertTrue(server.calls.contains("POST /api/v1/auth/sign_in"));
    }

    @Test
    public void formChecksRefuseBadInputBeforeAnyCall() {
        // An empty email must fail with "required". A malformed email and a six-character password
        // fail next, each with its own error.
        LoginActivity login = signIn("", PASSWORD);
        assertEquals("This field is required", ((EditText) login.findViewById(R.id.email)).getError().toString());
        type(login, R.id.email, "cara.example.com");
        click(login, R.id.email_sign_in_button);
        assertEquals("This email address is invalid", ((EditText) login.findViewById(R.id.email)).getError().toString());
        type(login, R.id.email, "cara@example.com");
        type(login, R.id.password, "abcdef");
        click(login, R.id.email_sign_in_button);
        assertEquals("This password is too short", ((EditText) login.findViewById(R.id.password)).getError().toString());
        started();
        // No sign-in request reached the server, so every check above ran on the device.
        assertFalse(server.calls.contains("POST /api/v1/auth/sign_in"));
    }

    @Test
    public void refusedSignInsExplainWhy() {
        LoginActivity login = signIn("cara@example.com", "wrong-password");
        waitFor(() -> shows(login, "Wrong username or password!"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());

        // Dan's credentials are accepted, but the server answer leads to the account-problem
        // message and no main screen.
        type(login, R.id.email, "dan@example.com");
        type(login, R.id.password, PASSWORD);
        click(login, R.id.email_sign_in_button);
        waitFor(() -> shows(login, "There is a problem with your account"));
        assertFalse(started().contains(MainActivity.class.getName()));
    }

    @Test
    public void cancelDuringTheCallRestoresTheForm() {
        LoginActivity login = signIn("cara@example.com", PASSWORD);
        // The cancel button shows only while the call runs. After cancel, the form returns, the
        // button hides, and main is never started.
        assertEquals(View.VISIBLE, login.findViewById(R.id.cancelButton).getVisibility());
        click(login, R.id.cancelButton);
        settle(500);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.cancelButton).getVisibility());
        assertFalse(started().contains(MainActivity.class.getName()));
    }

    @Test
    public void resetPasswordSendsInstructionsAndReturnsToSignIn() {
        LoginActivity login = signIn("", "");
        type(login, R.id.email, "ben@example.com");
        // The forgot link switches to reset_form and copies the typed email into email_2.
        click(login, R.id.forgot_pass_link);
        assertEquals(View.VISIBLE, login.findViewById(R.id.reset_form).getVisibility());
        assertEquals("ben@example.com", ((EditText) login.findViewById(R.id.email_2)).getText().toString());
        click(login, R.id.reset_email_button);
        waitFor(() -> shows(login, "Password instructions sent!"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertTrue(server.data.getAsJsonArray("password_resets").toString().contains("ben@example.com"));
    }

    @Test
    public void signInAnsweredAfterTheScreenIsGoneOpensNothing() {
        // The sign-in reply is held back so the screen closes first. The 1500 ms settle lets the
        // late reply arrive, and it must open nothing.
        server.slow = java.util.regex.Pattern.compile("POST /api/v1/auth/sign_in");
        close(signIn("cara@example.com", PASSWORD));
        settle(1500);
        assertFalse(started().contains(MainActivity.class.getName()));
    }

    @Test
    public void failedResetKeepsTheResetFormAlone() {
        // The reset POST fails. The error message shows, and the reset form stays in place of the
        // sign-in form.
        server.failing = java.util.regex.Pattern.compile("POST /api/v1/auth/password");
        LoginActivity login = signIn("", "");
        type(login, R.id.email, "ben@example.com");
        click(login, R.id.forgot_pass_link);
        click(login, R.id.reset_email_button);
        waitFor(() -> shows(login, "Trouble reaching Coworks Servers!"));
        settle(300);
        assertEquals(View.VISIBLE, login.findViewById(R.id.reset_form).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.login_form).getVisibility());
    }
}
