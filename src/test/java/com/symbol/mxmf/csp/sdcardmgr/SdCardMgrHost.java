/*
 * Acts as the device and the framework around the CSP service on Robolectric, both for the tests
 * and as a runnable example. boot maps the bind intents of the framework, the add-on manager and
 * secure storage to binders in this process, mounts external storage and broadcasts
 * BOOT_COMPLETED. It then starts the service that the receiver asked for, and binds a second
 * instance of it the way the framework does. Requests then go through processXML or
 * onBinderThread, which run each call on a new thread while the test thread drains the main
 * looper. The services must be set before boot, but caller is read again on every call.
 */
package com.symbol.mxmf.csp.sdcardmgr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.symbol.common.xml.DsdDocument;
import com.symbol.common.xml.DsdXmlUtil;
import com.symbol.mxmf.IMxFramework;
import com.symbol.mxmf.MxFrameworkService;
import com.symbol.mxmf.MxFrameworkStub;
import com.symbol.services.addon.AddonServiceManager;
import com.symbol.services.addon.AddonServiceManagerStub;
import com.symbol.services.storage.SecureStorageController;
import com.symbol.services.storage.SecureStorageStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The host example: does the device's and the Mx framework's part around the app, on Robolectric.
 * Run it with {@code mvn -q test -Dtest=SdCardMgrHost -Drequest=src/test/requests/usage.xml}. The
 * tests join the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class SdCardMgrHost {
    /**
     * The framework's package: it is the package of its bind component and the default caller
     * name.
     */
    static final String FRAMEWORK = "com.symbol.mxmf";
    /**
     * The uid that all calls come from; onBinderThread gives it the current caller's name before
     * each call.
     */
    static final int FRAMEWORK_UID = 10042;

    /**
     * Records every registration the CSP sends, in the order it arrives.
     */
    final MxFrameworkService framework = new MxFrameworkService();
    /** The device's services; a test sets one to null to leave it unbound, or puts another in. */
    AddonServiceManagerStub addonManager = new AddonServiceManager();
    SecureStorageStub secureStorage = new SecureStorageController();
    /** The name of the uid that calls the CSP. */
    String caller = FRAMEWORK;
    /** The service that the boot started, and the CSP as the framework binds it. */
    MxSdCardMgrCSPService started;
    IMxFramework csp;

    /**
     * As the device: maps the bind intents to the services, mounts the card, sends BOOT_COMPLETED
     * and creates and starts the service that the receiver asked for. Then, as the framework,
     * binds the CSP into csp.
     */
    void boot() {
        // A new process: no service connection is left from an earlier one.
        MxSdCardMgrCSPService.addonManager = null;
        // Static fields outlive a service instance. Without clearing them, a binder from an
        // earlier boot would stay in place, and a test that leaves a service unbound could still
        // reach it.
        MxSdCardMgrCSPService.secureStorage = null;
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication device = shadowOf(app);
        // An explicit component intent, which map uses as it is.
        map(device, new Intent().setComponent(new ComponentName(FRAMEWORK, FRAMEWORK + ".MxFrameworkService")), framework);
        // Action-and-package intents have no component, so map builds one from them; a null binder
        // leaves the intent unmapped, and the bind never connects.
        map(device, new Intent("com.symbol.osx.proxyframework.IMxAddonServiceManager")
                .setPackage("com.symbol.osx.proxyframework"), addonManager);
        map(device, new Intent("com.symbol.osx.securestorage.SecureStorageController")
                .setPackage("com.symbol.osx.securestorage"), secureStorage);
        // Mounted is the starting state that the wipe checks rely on; a test may change it after
        // boot.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The directory that the DSD is copied into has to exist before the service writes there.
        new File("/data/local/tmp").mkdirs();

        // Idling delivers the broadcast, and the boot receiver is expected to ask for the service
        // start.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1; requireNonNull
        // fails the boot at once if the receiver started nothing.
        started = Robolectric.buildService(MxSdCardMgrCSPService.class,
                Objects.requireNonNull(device.getNextStartedService(), "the boot started no service")).create().startCommand(0, 1).get();
        // Idling again runs the work that the start posted to the main looper before the framework
        // binds.
        shadowOf(Looper.getMainLooper()).idle();

        Intent bind = new Intent(app, MxSdCardMgrCSPService.class);
        // A second instance, separate from started, so binding never goes through the start path;
        // asInterface gives null if onBind returns a binder that is not an IMxFramework.
        csp = MxFrameworkStub.asInterface(Robolectric.buildService(MxSdCardMgrCSPService.class, bind).create().get().onBind(bind));
    }

    private static void map(ShadowApplication device, Intent intent, IBinder binder) {
        if (binder != null) {
            // For an intent with action A and package P but no component, the component becomes
            // (P, A), with the action used as the class name.
            ComponentName component = intent.getComponent() != null ? intent.getComponent()
                    : new ComponentName(intent.getPackage(), intent.getAction());
            device.setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        }
    }

    String processXML(String request) throws Exception {
        return onBinderThread(() -> csp.processXML(request));
    }

    /**
     * As the framework: makes the call from the caller's uid on a thread of its own, while this
     * thread runs the main looper that delivers the CSP's service connections.
     */
    String onBinderThread(Callable<String> call) throws Exception {
        // Set on every call, so a caller changed by a test after boot still takes effect.
        ShadowBinder.setCallingUid(FRAMEWORK_UID);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setNameForUid(FRAMEWORK_UID, caller);
        FutureTask<String> reply = new FutureTask<>(call);
        // The loop idles the main looper and sleeps 5 ms until the call ends; an exception thrown
        // by the call comes back from get wrapped in an ExecutionException.
        new Thread(reply).start();
        while (!reply.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return reply.get();
    }

    @Test
    public void run() throws Exception {
        boot();
        // Prints each registration and whether the DSD file it names exists on disk.
        for (String registration : framework.registrations) {
            System.out.println("The Mx framework received the registration:\n" + registration);
            String dsdFile = DsdXmlUtil.getParm(new DsdDocument(registration), "DsdFile");
            System.out.println("SdCardMgr.dsd " + (new File(dsdFile).isFile() ? "stands at " : "is missing from ") + dsdFile);
        }
        // System.getProperty gives null when -Drequest is missing, and Paths.get then throws, so
        // the run needs that property.
        String request = new String(Files.readAllBytes(Paths.get(System.getProperty("request"))), StandardCharsets.UTF_8);
        System.out.println("Request:\n" + request.trim() + "\nReply:\n" + processXML(request));
    }
}
