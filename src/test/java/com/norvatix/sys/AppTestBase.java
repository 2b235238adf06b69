/*
 * Prepares each Robolectric test through setUpApp. The stub server is started on the first call
 * and kept in statics for later tests. setUpApp also publishes the server's API URL as a system
 * property, rebinds xUtils to this test's application, mounts external storage with ample free
 * space and sets wifi as the active network. tearDownApp closes the DBConfig database and destroys
 * the image loader after each test. setNetwork and waitFor are helpers the subclasses call.
 */
package com.norvatix.sys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvatix.sys.db.DBConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.xutils.x;

import stubserver.LocalServer;

/**
 * Shared setup: the local server from stubs/ (started once), xUtils bound to this test's
 * application, plenty of free storage and a wifi network.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static LocalServer server;
    protected static File serverFiles;
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        // The statics outlive a single test, so only the first test creates the served folder and
        // the server; later tests reuse them and the same URL.
        if (server == null) {
            serverFiles = Files.createTempDirectory("served").toFile();
            server = new LocalServer(new File(System.getProperty("stubs.dir", "stubs"), "projects.json"), serverFiles).start();
            System.setProperty("norvatix.api.url", server.getApiUrl());
        }
        // Resets the per-piece delay because a test may slow the server down (DownloadTest sets 40
        // ms) and the server is shared.
        server.setPieceDelayMillis(0);
        app = RuntimeEnvironment.getApplication();
        // x.Ext keeps the first application in a static, which outlives one test.
        Field field = x.Ext.class.getDeclaredField("app");
        field.setAccessible(true);
        field.set(null, app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1 << 20 = 1048576 total, free and available blocks, so storage checks pass
        // unless a test registers smaller numbers.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDownApp() throws Exception {
        // Closes the database the test opened through DBConfig, so the next test opens its own
        // connection.
        x.getDb(DBConfig.getDaoConfig()).close();
        ImageLoader.getInstance().destroy();
    }

    protected void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type stands for no network at all, with a null active NetworkInfo; any other
        // type becomes a connected network of that type.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The ten-second deadline is checked only after the condition has returned false, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks that background work posted to the main looper, then sleeps briefly
            // so the other threads can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs whatever was posted just as the condition came true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
