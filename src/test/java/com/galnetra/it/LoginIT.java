/*
 * Drives the login form of the running application through postLogin and checks the page that
 * comes back. The administrator reaches the main page, a wrong password returns the form with a
 * message, and an empty ID returns the form without one.
 */
package com.galnetra.it;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginIT extends ItSupport {

    @Test
    public void adminReachesMainPageWithMenuAndTrialLabel() throws Exception {
        // Each test starts from a fresh WebClient, so no cookie from an earlier test takes part.
        String page = postLogin(new WebClient(), "admin", "admin", "");
        assertTrue(page, page.contains("ようこそ"));
        assertTrue(page.contains("【お試し版】"));
        assertTrue(page.contains("ControlUser?own=list&amp;fnc=01"));
        assertTrue(page.contains("ControlProject?own=list&amp;fnc=11"));
        assertTrue(page.contains("Logout"));
        assertTrue(page.contains("システム管理者"));
    }

    @Test
    public void wrongPasswordComesBackToLoginWithMessage() throws Exception {
        String page = postLogin(new WebClient(), "admin", "wrong", "");
        assertTrue(page, page.contains("認証出来ませんでした"));
        assertTrue(page.contains("name=\"login_idname\""));
        assertFalse(page.contains("ようこそ"));
    }

    @Test
    public void emptyIdShowsLoginPageAgain() throws Exception {
        String page = postLogin(new WebClient(), "", "", "");
        assertTrue(page, page.contains("name=\"login_idname\""));
        assertFalse(page.contains("認証出来ませんでした"));
        assertFalse(page.contains("ようこそ"));
    }
}
