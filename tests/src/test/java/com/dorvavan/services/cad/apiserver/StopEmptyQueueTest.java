package com.dorvavan.services.cad.apiserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * StopServer EMPTY_QUEUE, from the command port and from the console, ends every process.
 */
class StopEmptyQueueTest {

	@Test
	void fromTheCommandPort(@TempDir Path dir) throws Exception {
		ServerProcess server = new ServerProcess(dir);
		try {
			server.setPassword("admin", "secret");
			server.stop("admin", "secret", "EMPTY_QUEUE");
			assertTrue(server.ended(), "StopServer EMPTY_QUEUE left a process");
			assertEquals("", server.send("httpRequestPort", "GET / HTTP/1.0\r\n", InetAddress.getLoopbackAddress()));
		} finally {
			server.kill();
		}
	}

	@Test
	void fromTheConsole(@TempDir Path dir) throws Exception {
		ServerProcess server = new ServerProcess(dir);
		try {
			server.setPassword("admin", "secret");
			server.http("/StopServer.class?CHOIX=Stop+Server+EMPTY_QUEUE", "admin", "secret");
			assertTrue(server.ended(), "the console's Stop Server EMPTY_QUEUE left a process");
		} finally {
			server.kill();
		}
	}
}
