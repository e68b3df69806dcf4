package com.velvabex.gametools;

import com.velvabex.gametools.host.GameHost;
import com.velvabex.gametools.storage.GTStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric has created the app's Application (QuickApplication); each test adds the host. The
 * SDK's store outlives a test within one JVM, so consent and ticket are dropped as on a new install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected GameHost host;

    @Before
    public void startHost() throws Exception {
        host = new GameHost();
        GTStorage.remove("PRIVACY_POLICY");
        GTStorage.remove("VELVABEX_USER_TICKET");
    }

    @After
    public void stopHost() {
        host.stop();
    }
}
