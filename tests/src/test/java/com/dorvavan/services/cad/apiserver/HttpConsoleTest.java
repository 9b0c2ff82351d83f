/*
 * Starts one server, sets the console login through the password command, and fetches pages over
 * HTTP with that login. The page helper checks for a 200 text answer and the expected strings. It
 * also checks that the request left no command-port connection open. The login and password are
 * shared static state: the password-page test changes them and sets them back, so later pages and
 * the final stop through the console still log in. The server is killed afterwards in any case.
 */
package com.dorvavan.services.cad.apiserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every page of the HTTP console, with the credentials set by the password command.
 */
class HttpConsoleTest {

	@TempDir
	static Path dir;

	static ServerProcess server;

	static String login = "admin";
	static String password = "secret";

	@BeforeAll
	static void start() throws Exception {
		server = new ServerProcess(dir);
		server.setPassword(login, password);
	}

	@AfterAll
	static void stopFromTheConsole() throws Exception {
		try {
			page("/StopServer.class?CHOIX=Stop+Server+NOW");
			assertTrue(server.ended(), "the console's Stop Server NOW left a process");
		} finally {
			server.kill();
		}
	}

	/**
	 * Counting before and after the request means connections left by earlier requests do not fail
	 * this one.
	 */
	static void page(String path, String... expected) throws Exception {
		long open = commandConnections();
		String answer = server.http(path, login, password);
		assertTrue(answer.startsWith("HTTP/1.0 200 OK\nContent-Type: text/"), answer);
		for (String text : expected)
			assertTrue(answer.contains(text), text + " missing from " + answer);
		assertEquals(open, commandConnections(), path + " left a connection to the command port open");
	}

	/** The connections to the command port still open on the client's side. */
	static long commandConnections() throws Exception {
		// The port as four uppercase hex digits, as /proc/net/tcp writes it; port 9000 gives
		// :2328.
		String port = String.format(":%04X", server.port("commandPort"));
		long open = 0;
		for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"})
			try (var lines = Files.lines(Path.of(table))) {
				// Field 2 is the remote address and field 3 the state, 01 for established or 08
				// for close-wait. So this counts client sockets to the port that are not yet
				// closed on this side.
				open += lines.map(l -> l.trim().split("\\s+")).filter(f -> f[2].endsWith(port) && f[3].matches("01|08")).count();
			}
		return open;
	}

	@Test
	void homeAndStaticPagesNeedTheCredentials() throws Exception {
		page("/", "<a href=\"/GetStatut.class\">", "action=\"/ChangePassword.class\"");
		page("/index.htm", "<title>API server console</title>");
		// No credentials or a wrong password get 401, an unknown page 404, an unknown class 500,
		// and a path leaving the page folder 404.
		assertTrue(server.http("/", null, null).startsWith("HTTP/1.0 401 "));
		assertTrue(server.http("/", login, "wrong").startsWith("HTTP/1.0 401 "));
		assertTrue(server.http("/missing.htm", login, password).startsWith("HTTP/1.0 404 "));
		assertTrue(server.http("/Missing.class", login, password).startsWith("HTTP/1.0 500 "));
		assertTrue(server.http("/../config/password.conf", login, password).startsWith("HTTP/1.0 404 "));
	}

	@Test
	void statusPageShowsTheCounters() throws Exception {
		// Errors must be 0, and the last command's date must begin with 20.
		page("/GetStatut.class", "<td>Commands</td><td>", "<td>Errors</td><td>0</td>", "<td>Last command</td><td>20");
	}

	@Test
	void componentPagesListAndRefresh() throws Exception {
		page("/ListComponent.class", "<td>traces</td>", "getTraces (getTraces)", "changePassword",
				"com.dorvavan.services.cad.apiserver.components.command.status.StatusWrapper");
		page("/RegisterComponent.class", ServerProcess.components() + " composants ont");
	}

	@Test
	void traceSearchFormAndResults() throws Exception {
		page("/GetTraceInter.class", "ACTION=\"GetTrace.class\"", "<SELECT name=\"pattern\">", ">office</OPTION>");
		String today = ServerProcess.traceDate();
		page("/GetTrace.class?pattern=api&fromDate=" + today + "&toDate=" + today + "&fromTime=000000&toTime=235959",
				"IPServer : command server listening on port");
		page("/GetTrace.class?pattern=api&fromDate=" + today + "&toDate=" + today + "&fromTime=000000&toTime=000000",
				"Il n'y a pas de traces");
	}

	@Test
	void configurationPageShowsTheFile() throws Exception {
		page("/GetXmlConfig.class", "<commandPort>", "<alternateTrace id=\"office\"");
	}

	@Test
	void passwordPageReplacesTheCredentials() throws Exception {
		// pw?&2 is URL-encoded as pw%3F%262. Once the new password is set, the old credentials get
		// 401, so the static fields must follow each change.
		page("/ChangePassword.class?login=bob&password=pw%3F%262", "Changement effectu");
		assertTrue(server.http("/", login, password).startsWith("HTTP/1.0 401 "));
		String old = password;
		login = "bob";
		password = "pw?&2";
		page("/");
		page("/ChangePassword.class?login=admin&password=" + old);
		login = "admin";
		password = old;
		page("/");
	}

	@Test
	void stopPageOffersBothChoices() throws Exception {
		page("/StopServerInter.class", "value=\"Stop Server NOW\"", "value=\"Stop Server EMPTY_QUEUE\"");
	}
}
