package com.cytetor.coworks;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.cytetor.coworks.ui.activities.LoginActivity;
import com.cytetor.coworks.ui.activities.SplashActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startWithoutSignInShowsSignInScreen() {
        start(SplashActivity.class);
        LoginActivity login = follow(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.email_sign_in_button).getVisibility());
    }
}
