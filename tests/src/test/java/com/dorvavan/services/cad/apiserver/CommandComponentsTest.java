package com.dorvavan.services.cad.apiserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command components on the command port of a running server.
 */
class CommandComponentsTest {

	@TempDir
	static Path dir;

	static ServerProcess server;

	@BeforeAll
	static void start() throws Exception {
		server = new ServerProcess(dir);
	}

	@AfterAll
	static void stopNow() throws Exception {
		assertTrue(server.stopNow(), "StopServer NOW left a process");
	}

	@Test
	void passwordChangeWritesThePasswordFileThatStopChecks() throws Exception {
		server.setPassword("alice", "first");
		Path file = server.config.resolveSibling("password.conf");
		String first = Files.readString(file);
		server.setPassword("alice", "second");
		assertTrue(Files.readString(file).matches("[0-9a-f]+"));
		assertFalse(Files.readString(file).equals(first));

		server.stop("alice", "first", "NOW");
		server.stop("bob", "second", "NOW");
		Thread.sleep(500);
		assertTrue(server.command("<command component=\"status\" name=\"getStatus\"></command>").contains("<getStatus"),
				"a wrong login or password stopped the server");
		assertTrue(server.traces("api").contains("Bad login and password"));
	}

	@Test
	void registerFindsAndListsTheComponents() throws Exception {
		assertEquals("<response component=\"register\" name=\"refresh\"><refresh message=\"Mise à jour OK, " + ServerProcess.components()
				+ " composants ont été détectés.\" /></response>",
				server.command("<command component=\"register\" name=\"refresh\"></command>"));
		String list = server.command("<command component=\"register\" name=\"listComponents\"></command>");
		for (String item : new String[] {"<service name=\"change\" fonction=\"changePassword\" />",
				"<service name=\"refresh\" fonction=\"refresh\" />",
				"<service name=\"listComponents\" fonction=\"listComponents\" />",
				"<service name=\"getStatus\" fonction=\"getStatus\" />",
				"<service name=\"traceStatus\" fonction=\"traceStatus\" />",
				"<service name=\"getTraces\" fonction=\"getTraces\" />",
				"class=\"com.dorvavan.services.cad.apiserver.components.command.password.Password\""})
			assertTrue(list.contains(item), item + " missing from " + list);
	}

	@Test
	void statusReportsCountersAndWritesThemToTheTraces() throws Exception {
		server.command("<command component=\"register\" name=\"listComponents\"></command>");
		String status = server.command("<command component=\"status\" name=\"getStatus\"></command>");
		assertTrue(status.matches(".*commandCount=\"[1-9][0-9]*\".*<lastCommand Date=\"\\d{4}/\\d\\d/\\d\\d\" "
				+ "Time=\"\\d\\d:\\d\\d:\\d\\d\" Name=\"register / listComponents\" >.*"), status);

		server.command("<command component=\"status\" name=\"traceStatus\"></command>");
		Thread.sleep(500);
		assertTrue(server.traces("api").matches("(?s).*STATUS SERVEUR.*lastCommandName=\"status / getStatus\nnbService=\"0\nnbCommand=\"\\d+\n.*FIN STATUS.*"));
	}

	@Test
	void tracesAreReadByPrefixDateAndTime() throws Exception {
		server.command("<command component=\"status\" name=\"traceStatus\"></command>");
		Thread.sleep(500);
		String today = server.command("<command component=\"traces\" name=\"getTraces\"><getTraces pattern=\"api\"/></command>");
		assertTrue(today.contains("|(0)|IPServer : command server listening on port"), today);
		assertTrue(today.endsWith("\nEOT"));

		String date = ServerProcess.traceDate();
		String range = server.command("<command component=\"traces\" name=\"getTraces\"><getTraces pattern=\"api\" fromDate=\""
				+ date + "\" toDate=\"" + date + "\" fromTime=\"000000\" toTime=\"235959\"/></command>");
		assertTrue(range.contains("IPServer : command server listening on port"), range);
		String before = server.command("<command component=\"traces\" name=\"getTraces\"><getTraces pattern=\"api\" fromDate=\""
				+ date + "\" toDate=\"" + date + "\" fromTime=\"000000\" toTime=\"000000\"/></command>");
		assertEquals("EOT", before);
		String otherDay = server.command("<command component=\"traces\" name=\"getTraces\"><getTraces pattern=\"api\" date=\"19991231\"/></command>");
		assertEquals("EOT", otherDay);
	}

	@Test
	void accessListRegistrationAndValidationGuardTheDoor() throws Exception {
		String status = "<command component=\"status\" name=\"getStatus\"></command>";
		assertEquals("", server.send("commandPort", status, InetAddress.getByName("127.0.0.2")));
		assertTrue(server.send("commandPort", status, InetAddress.getByName("127.0.0.3")).contains("<getStatus"));
		assertEquals("<Error message=\"billing is not a registered component\"/>",
				server.command("<command component=\"billing\" name=\"pay\"></command>"));
		String undeclared = server.command("<command component=\"status\" name=\"getStatus\"><getStatus login=\"x\"/></command>");
		assertTrue(undeclared.matches("Invalid XML: URI=null Ligne = \\d+ : Attribute \"login\" must be declared .*"), undeclared);
	}

	@Test
	void rmiClientReachesTheWatchdogAndEnds() throws Exception {
		Process client = server.java("com.dorvavan.services.cad.apiserver.watchdog.RmiClient").start();
		assertTrue(client.waitFor(30, TimeUnit.SECONDS));
		String out = new String(client.getInputStream().readAllBytes());
		assertEquals(0, client.exitValue());
		assertFalse(out.contains("erreur client"), out);
	}
}
