/*
 * Starts one server for the whole class and drives its command port with XML commands, plus its
 * watchdog over RMI and its trace files. Every test shares that server, so counters, traces and
 * the password file carry over from one test to the next. Tests that ask it to stop give wrong
 * credentials or none, then require status to answer; only the AfterAll stop must end it and leave
 * no process.
 */
package com.dorvavan.services.cad.apiserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.rmi.Naming;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorvavan.services.cad.apiserver.watchdog.RmiInterface;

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
		// Two passwords for the same login must leave different file contents made only of
		// lowercase hex digits.
		server.setPassword("alice", "first");
		Path file = server.config.resolveSibling("password.conf");
		String first = Files.readString(file);
		server.setPassword("alice", "second");
		assertTrue(Files.readString(file).matches("[0-9a-f]+"));
		assertFalse(Files.readString(file).equals(first));

		// Neither the old password nor another login may stop the server; the pause gives a
		// wrongful stop time to act before status is asked.
		server.stop("alice", "first", "NOW");
		server.stop("bob", "second", "NOW");
		Thread.sleep(500);
		assertTrue(server.command("<command component=\"status\" name=\"getStatus\"></command>").contains("<getStatus"),
				"a wrong login or password stopped the server");
		assertTrue(server.traces("api").contains("Bad login and password"));

		// A directory in place of the file makes storing fail with an Error; removing it
		// afterwards leaves no password file for later tests.
		Files.delete(file);
		Files.createDirectory(file);
		assertTrue(server.setPassword("alice", "third").startsWith("<Error message=\"Cannot store the password"));
		Files.delete(file);
	}

	@Test
	void errorOutputOfTheServerNeverBlocksIt() throws Exception {
		// each stop checked without a password file prints a stack trace
		Files.deleteIfExists(server.config.resolveSibling("password.conf"));
		// 150 stack traces would fill a pipe buffer if nobody read the server's error stream, so
		// status must still answer after them.
		for (int i = 0; i < 150; i++)
			server.stop("x", "y", "NOW");
		assertTrue(server.command("<command component=\"status\" name=\"getStatus\"></command>").contains("<getStatus"));
	}

	@Test
	void registerFindsAndListsTheComponents() throws Exception {
		// refresh answers, in French, the number of components that ServerProcess.components()
		// expects.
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
		// listComponents is sent first so that getStatus reports it as the last command; getStatus
		// is not yet the last command when it answers.
		server.command("<command component=\"register\" name=\"listComponents\"></command>");
		String status = server.command("<command component=\"status\" name=\"getStatus\"></command>");
		assertTrue(status.matches(".*commandCount=\"[1-9][0-9]*\".*<lastCommand Date=\"\\d{4}/\\d\\d/\\d\\d\" "
				+ "Time=\"\\d\\d:\\d\\d:\\d\\d\" Name=\"register / listComponents\" >.*"), status);

		// traceStatus writes the counters to the api trace. There the last command is now the
		// getStatus above, and nbService is 0 because this server gets no service calls.
		server.command("<command component=\"status\" name=\"traceStatus\"></command>");
		Thread.sleep(500);
		assertTrue(server.traces("api").matches("(?s).*STATUS SERVEUR.*lastCommandName=\"status / getStatus\nnbService=\"0\nnbCommand=\"\\d+\n.*FIN STATUS.*"));
	}

	@Test
	void tracesAreReadByPrefixDateAndTime() throws Exception {
		// Today's date in the eight-digit form used by fromDate, toDate and the trace file names.
		String date = ServerProcess.traceDate();
		String diag = server.command("<command component=\"traces\" name=\"getTraces\"><getTraces pattern=\"diag\" fromDate=\""
				+ date + "\" toDate=\"" + date + "\"/></command>");
		server.command("<command component=\"status\" name=\"traceStatus\"></command>");
		Thread.sleep(500);
		assertEquals("EOT", diag);
		// A 'Traces : ' line in the api trace would mean the read for a pattern without a file
		// failed.
		assertFalse(server.traces("api").contains("Traces : "), "reading no trace file failed");
		// Without dates, today's file is read; lines keep their |(0)| field and the answer ends
		// with a line EOT.
		String today = server.command("<command component=\"traces\" name=\"getTraces\"><getTraces pattern=\"api\"/></command>");
		assertTrue(today.contains("|(0)|IPServer : command server listening on port"), today);
		assertTrue(today.endsWith("\nEOT"));

		String range = server.command("<command component=\"traces\" name=\"getTraces\"><getTraces pattern=\"api\" fromDate=\""
				+ date + "\" toDate=\"" + date + "\" fromTime=\"000000\" toTime=\"235959\"/></command>");
		assertTrue(range.contains("IPServer : command server listening on port"), range);
		// A range from 000000 to 000000 ends before any of today's lines, leaving only EOT.
		String before = server.command("<command component=\"traces\" name=\"getTraces\"><getTraces pattern=\"api\" fromDate=\""
				+ date + "\" toDate=\"" + date + "\" fromTime=\"000000\" toTime=\"000000\"/></command>");
		assertEquals("EOT", before);
		// from a day without traces, after an older trace file
		Path old = Files.writeString(server.dir.resolve("traces/api.19990101"), "");
		Files.setLastModifiedTime(old, FileTime.fromMillis(0));
		assertTrue(server.command("<command component=\"traces\" name=\"getTraces\"><getTraces pattern=\"api\" fromDate=\"20000101\" toDate=\""
				+ date + "\"/></command>").contains("IPServer : command server listening on port"));
		String otherDay = server.command("<command component=\"traces\" name=\"getTraces\"><getTraces pattern=\"api\" date=\"19991231\"/></command>");
		assertEquals("EOT", otherDay);
	}

	@Test
	void accessListRegistrationAndValidationGuardTheDoor() throws Exception {
		String status = "<command component=\"status\" name=\"getStatus\"></command>";
		assertEquals("", server.send("commandPort", status, InetAddress.getByName("127.0.0.2")));
		assertTrue(server.send("commandPort", status, InetAddress.getByName("127.0.0.3")).contains("<getStatus"));
		assertTrue(server.send("commandPort", status, InetAddress.getByName("127.0.1.255")).contains("<getStatus"));
		assertEquals("", server.send("commandPort", status, InetAddress.getByName("127.0.2.1")));
		assertEquals("<Error message=\"billing is not a registered component\"/>",
				server.command("<command component=\"billing\" name=\"pay\"></command>"));
		// Commands are validated before they run: an undeclared login attribute yields Invalid XML
		// with the line number.
		String undeclared = server.command("<command component=\"status\" name=\"getStatus\"><getStatus login=\"x\"/></command>");
		assertTrue(undeclared.matches("Invalid XML: URI=null Ligne = \\d+ : Attribute \"login\" must be declared .*"), undeclared);
	}

	@Test
	void debugTracesSentToTheWatchdogKeepTheirLevel() throws Exception {
		RmiInterface watchdog = (RmiInterface) Naming.lookup("rmi://localhost:" + server.port("survPort") + "/ServeurRMI");
		// Both debug forms, by name and by number, must be dropped from the office trace while the
		// warning is kept; the pause lets the trace be written.
		watchdog.rmiDebug("office", "debug", "hidden");
		watchdog.rmiDebug("office", 1, "hidden");
		watchdog.rmiWarning("office", "warning", "shown");
		Thread.sleep(500);
		assertTrue(server.traces("office").contains("shown"));
		assertFalse(server.traces("office").contains("hidden"), "a debug trace passed level 3");
	}

	@Test
	void rmiClientReachesTheWatchdogAndEnds() throws Exception {
		// RmiClient runs as its own process; its output is read only after it ends, and it must
		// exit 0 without printing 'erreur client'.
		Process client = server.java("com.dorvavan.services.cad.apiserver.watchdog.RmiClient").start();
		assertTrue(client.waitFor(30, TimeUnit.SECONDS));
		String out = new String(client.getInputStream().readAllBytes());
		assertEquals(0, client.exitValue());
		assertFalse(out.contains("erreur client"), out);
	}
}
