/*
 * Before each subclass test, starts a new ShopServer in the static server field and points
 * FinalData.url at it; after the test, stops that server.
 */
package com.garlanix.taozhubao;

import com.garlanix.taozhubao.crop.FinalData;
import com.garlanix.taozhubao.stub.ShopServer;

import org.junit.After;
import org.junit.Before;

/** Tests that run the app against the shop server stand-in: a fresh server each test, FinalData.url at it. */
public abstract class ServerTestBase {
	static ShopServer server;

	@Before
	public void startServer() {
		server = ShopServer.start();
		FinalData.url = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
