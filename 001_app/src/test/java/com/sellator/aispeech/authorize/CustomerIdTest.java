package com.sellator.aispeech.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Environment;


import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import aidl.RemoteService;
import testing.Local;

@RunWith(RobolectricTestRunner.class)
public class CustomerIdTest {
    private static final ComponentName CUSTOMER =
            new ComponentName("com.sharjie.customer", "com.sharjie.customer.MainService");
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Local.reset(CustomerController.class);
    }

    private void installCustomerApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.sharjie.customer";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** getCustomerId blocks while it binds, so it runs off the main thread, which delivers the binding. */
    private String fetch() throws Exception {
        ExecutorService ex = Executors.newSingleThreadExecutor();
        try {
            Future<String> id = ex.submit(() -> CustomerController.getInstance(app).getCustomerId());
            Local.waitFor("customer id", id::isDone);
            return id.get();
        } finally {
            ex.shutdown();
        }
    }

    /** The customer app's service answers (a stand-in binder), and that customer's presets are saved. */
    @Test
    public void customerIdComesFromTheCustomerService() throws Exception {
        installCustomerApp();
        shadowOf(app).setComponentNameAndServiceForBindService(CUSTOMER, new RemoteService.Stub() {
            @Override
            public String getCustomerId() {
                return "080209";
            }
        });
        assertEquals("080209", fetch());
        assertFalse(new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName()).load(app, "muteRecording", true));
    }

    /** No customer app: the id file, if it holds 5+ digits. Service unreachable: the stored userId from the 4th failure on. */
    @Test
    public void fallsBackToTheFileThenToTheStoredUserId() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/xjchannel");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "080131".getBytes());
        assertEquals("080131", fetch());

        Local.reset(CustomerController.class);
        Files.write(file.toPath(), "0801".getBytes());
        assertEquals("", fetch());

        Local.reset(CustomerController.class);
        installCustomerApp();
        shadowOf(app).declareComponentUnbindable(CUSTOMER);
        new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName()).save(app, "userId", "080555");
        for (int i = 1; i <= 3; i++) {
            assertEquals(null, fetch());
        }
        assertEquals("080555", fetch());
    }
}
