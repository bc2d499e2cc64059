/*
 * Gives each test class one StubServer shared by all its tests, started before the first test and
 * stopped after the last.
 */
package com.cyraren.baobao;

import com.cyraren.baobao.stubs.StubServer;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * The stand-in server of a test class. It starts in @BeforeClass because MainApp asks for its config while the
 * application is created, before @Before runs.
 */
public abstract class AppTestBase {
	/**
	 * Static because JUnit's class-level hooks are static; subclasses reach the stub through it.
	 */
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}
}
