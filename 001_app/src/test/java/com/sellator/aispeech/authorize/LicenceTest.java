package com.sellator.aispeech.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.third.JupiterController;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import app.authorize.AuthorizeManager;
import testing.Local;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    private Application app;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Local.reset(AuthorizeController.class, AuthorizeManager.class, CustomerController.class, JupiterController.class);
        server = Local.startServer();
    }

    @After
    public void tearDown() {
        Local.stopServer(server);
    }

    /** No licence data: refused; the licence server (stand-in) refuses too, and the status turns failed. */
    @Test
    public void licenceIsRefusedWithoutLicenceData() throws Exception {
        assertTrue(SystemUtils.needAuthorize(app));
        AuthorizeController controller = AuthorizeController.getInstance(app);
        assertFalse(controller.checkAuthorize());

        AuthorizeManager.getInstance(app).init();
        Local.waitFor("verdict", () -> controller.getAuthorizeStatus() != AuthorizeController.AUTH_STATUS_UNKNOWN);
        assertEquals(AuthorizeController.AUTH_STATUS_FAILED, controller.getAuthorizeStatus());
        assertFalse(controller.checkAuthorize());
        assertFalse(new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName()).load(app, "authorizeResult", true));
    }

    /** The licensed state, set here in test code, passes; a third-party refusal still refuses it. */
    @Test
    public void licensedStatePassesUnlessTheThirdPartyRefuses() {
        AuthorizeController controller = AuthorizeController.getInstance(app);
        controller.getModelInfo().level = 10;
        controller.setAuthorizeResult(true);
        assertTrue(controller.checkAuthorize());
        controller.setThirdAuthorize(false);
        assertFalse(controller.checkAuthorize());
    }
}
