package com.dorvavan.services.cad.apiserver;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AlertTest {

	@Test
	void pollingAlertsThePaymentServerWhenTheServerStopsAnswering(@TempDir Path dir) throws Exception {
		ServerProcess server = new ServerProcess(dir);
		StubProcess stub = new StubProcess(dir);
		try {
			server.kill("BootThread");
			long end = System.currentTimeMillis() + 40000;
			while (!stub.output().contains("alert: Server dead or echo port not responding")) {
				assertTrue(System.currentTimeMillis() < end, "no alert reached the stand-in: " + stub.output());
				Thread.sleep(500);
			}
		} finally {
			server.kill();
			stub.stop();
		}
	}
}
