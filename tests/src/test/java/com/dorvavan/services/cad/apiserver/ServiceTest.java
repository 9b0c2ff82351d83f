package com.dorvavan.services.cad.apiserver;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * The functions of a service component, from the service port of the running server to the
 * payment server stand-in and back: both run for each test class.
 */
abstract class ServiceTest {

	@TempDir
	static Path dir;

	static ServerProcess server;
	static StubProcess stub;

	static final String TODAY = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);

	@BeforeAll
	static void start() throws Exception {
		server = new ServerProcess(dir);
		stub = new StubProcess(dir);
	}

	@AfterAll
	static void stop() throws Exception {
		stub.stop();
		server.stopNow();
	}

	static String service(String component, String function, String attributes) throws Exception {
		return server.send("servicePort", "<service component=\"" + component + "\" name=\"" + function + "\"><" + function + " "
				+ attributes + "/></service>", InetAddress.getLoopbackAddress());
	}

	static String attribute(String answer, String name) {
		Matcher m = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(answer);
		assertTrue(m.find(), name + " missing from " + answer);
		return m.group(1);
	}
}
