package com.dorvavan.services.cad.apiserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StopEmptyQueueTest {

	@Test
	void stopEmptyQueueEndsEveryProcess(@TempDir Path dir) throws Exception {
		ServerProcess server = new ServerProcess(dir);
		try {
			server.setPassword("admin", "secret");
			server.stop("admin", "secret", "EMPTY_QUEUE");
			assertTrue(server.ended(), "StopServer EMPTY_QUEUE left a process");
			assertEquals("", server.send("httpRequestPort", "GET / HTTP/1.0", java.net.InetAddress.getLoopbackAddress()));
		} finally {
			server.kill();
		}
	}
}
