package com.dorvavan.services.cad.apiserver;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tests of a service component: the running server and the payment server stand-in, each
 * test class with its own folder.
 */
abstract class ServiceTestBase {

	@TempDir
	static Path dir;

	static ServerProcess server;
	static StubProcess stub;

	static final String MERCHANT = "merchant_country=\"fr\" merchant_id=\"000000000005555\" currency_code=\"978\" ";
	static final String CARD = "card_number=\"4970101234567893\" card_validity=\"203012\" cvv_flag=\"1\" cvv_key=\"123\" ";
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

	/**
	 * Runs an example as its users do, from the folder of the pathfile it opens (a copy of
	 * server/FOLDER/PATHFILE beside the test server's pathfile), with the given component jars;
	 * what it prints.
	 */
	static String example(String folder, String pathfile, String mainClass, String... jars) throws Exception {
		Files.copy(ServerProcess.ROOT.resolve("server").resolve(folder).resolve(pathfile), dir.resolve(folder).resolve(pathfile));
		StringBuilder classPath = new StringBuilder(ServerProcess.COM_JAR);
		for (String jar : jars)
			classPath.append(':').append(ServerProcess.ROOT.resolve("server/components/service").resolve(jar));
		Process example = new ProcessBuilder(ServerProcess.JAVA, "-cp",
				classPath.toString(), mainClass).directory(dir.resolve(folder).toFile()).redirectErrorStream(true).start();
		assertTrue(example.waitFor(30, TimeUnit.SECONDS));
		return new String(example.getInputStream().readAllBytes());
	}
}
