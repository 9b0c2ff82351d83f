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

	interface Stop {
		void send(ServerProcess server) throws Exception;
	}

	/** Sets a login and a password with an ampersand, stops with them, then every process is gone and no port answers. */
	static void endsEveryProcess(Path dir, Stop stop) throws Exception {
		ServerProcess server = new ServerProcess(dir);
		try {
			server.setPassword("admin", "se&amp;cret");
			stop.send(server);
			assertTrue(server.ended(), "StopServer EMPTY_QUEUE left a process");
			assertEquals("", server.send("httpRequestPort", "GET / HTTP/1.0\r\n", InetAddress.getLoopbackAddress()));
		} finally {
			server.kill();
		}
	}

	@Test
	void fromTheCommandPort(@TempDir Path dir) throws Exception {
		endsEveryProcess(dir, server -> server.stop("admin", "se&amp;cret", "EMPTY_QUEUE"));
	}

	@Test
	void fromTheConsole(@TempDir Path dir) throws Exception {
		endsEveryProcess(dir, server -> server.http("/StopServer.class?CHOIX=Stop+Server+EMPTY_QUEUE", "admin", "se&cret"));
	}
}
