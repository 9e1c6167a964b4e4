package com.selnorio.android;

import android.content.Context;
import android.preference.PreferenceManager;

import com.selnorio.android.puma.PumaPreferences;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import backend.BackendStandIn;

/**
 * Test rule: starts the backend stand-in (stubs/server) on free local ports and points the app's
 * server setting at it, as a user would in the stored preferences.
 */
public class StandIn extends ExternalResource {

    public BackendStandIn backend;
    public File ftpRoot;

    @Override
    protected void before() throws Throwable {
        ftpRoot = Files.createTempDirectory("ftp-drop").toFile();
        backend = BackendStandIn.start(0, 0, new File("stubs/data"), ftpRoot);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("serverHost", "localhost").putInt("serverPort", backend.getHttpPort())
                .putString("ftpServer", "localhost").putInt("ftpPort", backend.getFtpPort()).commit();
        PumaPreferences.getInstance().refresh(context);
    }

    @Override
    protected void after() {
        backend.stop();
    }
}
