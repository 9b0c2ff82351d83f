/*
 * Pauses or kills the server's BootThread, then checks the stub's output every 500 ms until the
 * matching alert shows or the deadline passes. Both processes are stopped whatever the outcome.
 */
package com.dorvavan.services.cad.apiserver;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class AlertTest {

	@ParameterizedTest
	@ValueSource(booleans = {false, true})
	void pollingAlertsThePaymentServerWhenTheServerStopsAnswering(boolean hangs, @TempDir Path dir) throws Exception {
		ServerProcess server = new ServerProcess(dir);
		StubProcess stub = new StubProcess(dir);
		try {
			if (hangs)
				server.pause("BootThread");
			else
				server.kill("BootThread");
			// a poll that gets no answer ends after the polling timer, 60 s
			long end = System.currentTimeMillis() + (hangs ? 120000 : 40000);
			// A paused thread leaves the poll to run into a read timeout, while a killed one gives
			// the dead-server alert.
			while (!stub.output().contains(hangs ? "alert: Read timed out" : "alert: Server dead or echo port not responding")) {
				assertTrue(System.currentTimeMillis() < end, "no alert reached the stand-in: " + stub.output());
				Thread.sleep(500);
			}
		} finally {
			server.kill();
			stub.stop();
		}
	}
}
