package com.brarimex.incase;

import com.brarimex.incase.incase.HttpHandler;
import com.brarimex.incase.stubs.AccountServer;

import org.junit.After;
import org.junit.Before;

/** Runs the account server stand-in around each test, with the app pointed at it. */
public abstract class WithAccountServer {
    protected AccountServer server;

    @Before
    public void startAccountServer() throws Exception {
        server = AccountServer.start(0);
        System.setProperty(HttpHandler.SERVER_PROPERTY, "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopAccountServer() {
        server.stop();
        System.clearProperty(HttpHandler.SERVER_PROPERTY);
    }
}
