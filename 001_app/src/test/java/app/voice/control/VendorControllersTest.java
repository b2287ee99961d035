package app.voice.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.dazzle.system.service.aidl.DataInfo;
import com.sellator.aispeech.analyze.general.GeneralController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testing.Local;

@RunWith(RobolectricTestRunner.class)
public class VendorControllersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stand-in for a peer system app's service: records each call as "code:first int argument",
     * a callback registration (code registerCode) as "code:cb" and a DataInfo call as
     * "code:value"; checkData answers yes, exchangeData echoes.
     */
    static class Host extends Binder {
        final String descriptor;
        final int registerCode;
        final List<String> calls = new ArrayList<>();
        boolean accepts = true;

        Host(String descriptor, int registerCode) {
            this.descriptor = descriptor;
            this.registerCode = registerCode;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(descriptor);
            if (code == registerCode) {
                calls.add(code + (data.readStrongBinder() != null ? ":cb" : ":null"));
            } else if (descriptor.startsWith("com.dazzle")) {
                DataInfo info = data.readInt() != 0 ? DataInfo.CREATOR.createFromParcel(data) : null;
                calls.add(code + ":" + (info == null ? null : info.value));
                reply.writeNoException();
                if (code == 2) {
                    reply.writeInt(accepts ? 1 : 0);
                } else if (code == 1) {
                    reply.writeInt(1);
                    info.writeToParcel(reply, 0);
                }
                return true;
            } else {
                calls.add(code + ":" + (data.dataAvail() >= 4 ? data.readInt() : ""));
            }
            reply.writeNoException();
            return true;
        }
    }

    private Host bind(String action, String pkg, String descriptor, int registerCode) {
        Host host = new Host(descriptor, registerCode);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage(pkg), new ComponentName(pkg, pkg + ".Service"), host);
        return host;
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void systemCommandsReachEachVendorsService() throws Exception {
        Host ada = bind("com.ada.action.adasystemui", "com.ada.adasystemui", "app.systemui.VoiceService", 21);
        VoiceController.getInstance(app).connectService();
        Host absen = bind("com.absen.systemui.SERVICE", "com.absen.systemui", "app.systemui.ipc.AbsenSystemUi", 1);
        AbsenVoiceController.getInstance(app).bindRemoteService();
        Host dazzle = bind("com.dazzle.system.service.aidl.IDataManagerService", "com.dazzle.system.service",
                "com.dazzle.system.service.aidl.IDataManagerService", 3);
        DazzleSystemService.getInstance(app).start();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ada.calls.contains("21:cb") && absen.calls.contains("1:cb") && dazzle.calls.contains("3:cb"));
        assertTrue(VoiceController.getInstance(app).processCommand("打开蓝牙"));
        assertTrue(ada.calls.contains("10:1"));                // setBluetooth(true)
        assertTrue(AbsenVoiceController.getInstance(app).processCommand("音量调到50"));
        assertTrue(absen.calls.contains("10:50"));             // getBrightness(50): the volume
        assertTrue(DazzleSystemService.getInstance(app).processCommand("切换到HDMI1"));
        assertTrue(dazzle.calls.contains("2:切换到HDMI1") && dazzle.calls.contains("1:切换到HDMI1"));

        install("nova.priv.terminal.screen");   // Nova's service from SDK 35 on, reached through GeneralController
        Local.reset(GeneralController.class);
        GeneralController.getInstance(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(GeneralController.getInstance(app).executeTopTask("切换到HDMI1"));
        Intent nova = Local.nextService(i -> "nova.intent.action.XIA_JIE_VOICE".equals(i.getAction()));
        assertEquals("Nova.MediaController.TV.SetSource", nova.getStringExtra("KEY_COMMAND"));
        assertTrue(nova.getStringExtra("KEY_PARAM").contains("INPUT_HDMI_1"));
    }
}
