package com.dorvavan.services.cad.apiserver;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The payment server stand-in of stubs/, as its README command starts it, on the tests' port;
 * it reads the certificates of a server folder prepared by ServerProcess, and first those of its
 * own folder "stub" of that folder.
 */
public class StubProcess {

	public static final int PORT = 7090 + ServerProcess.SHIFT;
	public static final String URL = "http://localhost:" + PORT;

	public final Path own;
	private final Path log;
	private final Process process;

	public StubProcess(Path dir) throws Exception {
		own = Files.createDirectories(dir.resolve("stub"));
		log = dir.resolve("stub.log");
		List<String> command = new ArrayList<>(List.of(ServerProcess.JAVA,
				"-jar", ServerProcess.ROOT.resolve("stubs/target/stubs.jar").toString(), "serve", String.valueOf(PORT), own.toString()));
		try (var folders = Files.list(dir)) {
			command.addAll(folders.filter(f -> Files.isDirectory(f) && !f.equals(own)).map(Path::toString).collect(Collectors.toList()));
		}
		process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		long end = System.currentTimeMillis() + 20000;
		while (!output().contains("listening")) {
			assertTrue(System.currentTimeMillis() < end && process.isAlive(), "the stand-in did not start");
			Thread.sleep(200);
		}
	}

	public String output() throws IOException {
		return Files.exists(log) ? Files.readString(log) : "";
	}

	public void stop() {
		process.destroy();
	}
}
