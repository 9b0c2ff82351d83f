package com.dorvavan.services.cad.apiserver;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.dorvavan.services.cad.common.util.CertifReader;
import com.dorvavan.services.cad.common.util.FrenchTimeZone;

import paymentserver.Certificates;

/**
 * The sample server of server/, started as its users start it (the watchdog, which launches
 * BootThread), with its own ports, access list and trace folder in a temporary folder.
 */
public class ServerProcess {

	public static final Path ROOT = Path.of("..").toAbsolutePath().normalize();
	public static final String JAVA = Path.of(System.getProperty("java.home"), "bin", "java").toString();
	public static final String COM_JAR = ROOT.resolve("002_com/target/com.jar").toString();
	/** Added to the sample's ports; -DportShift=N on the mvn command line changes it. */
	public static final int SHIFT = Integer.getInteger("portShift", 1000);

	public final Path dir;
	public final Path config;
	private final Process watchdog;
	private List<ProcessHandle> processes;

	public ServerProcess(Path dir) throws Exception {
		this.dir = dir;
		Path conf = Files.createDirectories(dir.resolve("config"));
		Files.createDirectories(dir.resolve("traces"));
		for (String name : new String[] {"apiserver.dtd", "accessList.xml", "accessList.dtd", "java.policy"})
			Files.copy(ROOT.resolve("server/config/" + name), conf.resolve(name));
		// and a range that ends in .0
		Files.writeString(conf.resolve("accessList.xml"), Files.readString(conf.resolve("accessList.xml"))
				.replace("</accessList>", "<acceptList from=\"127.0.1.250\" to=\"127.0.2.0\"/></accessList>"));
		String xml = Files.readString(ROOT.resolve("server/config/apiserver.xml"));
		Matcher pathfiles = Pattern.compile("<pathfile id=\"\\w+\" path=\"server/([^\"]*)\"/>").matcher(xml);
		while (pathfiles.find())
			xml = xml.replace(pathfiles.group(), pathfiles.group().replace("server/" + pathfiles.group(1), pathfile(pathfiles.group(1))));
		xml = xml.replace("server/config/", conf + "/")
				.replace("server/traces", dir.resolve("traces").toString())
				.replace(">server/", ">" + ROOT + "/server/")
				.replace("\"server/", "\"" + ROOT + "/server/");
		Matcher ports = Pattern.compile("<(\\w+Port)>(\\d+)<").matcher(xml);
		xml = ports.replaceAll(m -> "<" + m.group(1) + ">" + (Integer.parseInt(m.group(2)) + SHIFT) + "<")
				.replace("localhost:7090", "localhost:" + StubProcess.PORT);
		config = Files.writeString(conf.resolve("apiserver.xml"), xml);
		watchdog = java("com.dorvavan.services.cad.apiserver.watchdog.ProcessWatchdog")
				.redirectOutput(dir.resolve("watchdog.log").toFile()).start();
		long end = System.currentTimeMillis() + 30000;
		while (!command("<command component=\"status\" name=\"getStatus\"></command>").contains("<getStatus")) {
			assertTrue(System.currentTimeMillis() < end && watchdog.isAlive(), "the server did not start");
			Thread.sleep(300);
		}
		processes = watchdog.descendants().collect(Collectors.toList());
		processes.add(watchdog.toHandle());
	}

	/**
	 * A copy of a component's sample pathfile whose certificates are issued anew by the payment
	 * server stand-in, naming the sample's URL on the tests' stand-in; other paths point into the
	 * project's server/.
	 */
	private String pathfile(String sample) throws Exception {
		Path copy = Files.createDirectories(dir.resolve(sample).getParent()).resolve(Path.of(sample).getFileName());
		StringBuilder text = new StringBuilder();
		for (String line : Files.readAllLines(ROOT.resolve("server").resolve(sample))) {
			if (line.startsWith("F_CERTIFICATE!server/")) {
				Path base = Path.of(line.substring("F_CERTIFICATE!server/".length(), line.length() - 1));
				String prefix = base.getFileName() + ".";
				try (var files = Files.list(ROOT.resolve("server").resolve(base).getParent())) {
					for (Path certificate : files.filter(f -> f.getFileName().toString().startsWith(prefix)).collect(Collectors.toList()))
						Certificates.issue(dir.resolve(base).resolveSibling(certificate.getFileName()),
								new CertifReader(certificate.toString()).readLine("", 29).replace("http://localhost:7090", StubProcess.URL));
				}
				line = "F_CERTIFICATE!" + dir.resolve(base) + "!";
			}
			text.append(line.replace("!server/", "!" + ROOT + "/server/")).append('\n');
		}
		return Files.writeString(copy, text).toString();
	}

	/** Today's date (yyyyMMdd) in the zone that the traces are written in. */
	public static String traceDate() {
		FrenchTimeZone.set();
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		TimeZone.setDefault(null);
		return today;
	}

	/** How many component jars the build put in server/components. */
	public static long components() throws IOException {
		long count = 0;
		for (String type : new String[] {"command", "service"})
			try (var jars = Files.list(ROOT.resolve("server/components").resolve(type))) {
				count += jars.filter(f -> f.toString().endsWith(".jar")).count();
			}
		return count;
	}

	/** A java command with the server's class path and configuration, in the server's folder. */
	public ProcessBuilder java(String mainClass) {
		return new ProcessBuilder(JAVA,
				"-cp", COM_JAR, "-Dconfigfile=" + config,
				"-Djava.security.policy=" + config.resolveSibling("java.policy"), mainClass)
				.directory(dir.toFile()).redirectErrorStream(true);
	}

	public int port(String name) throws IOException {
		Matcher m = Pattern.compile("<" + name + ">(\\d+)<").matcher(Files.readString(config));
		m.find();
		return Integer.parseInt(m.group(1));
	}

	/** Sends one line to the command port and returns all that comes back. */
	public String command(String line) throws IOException {
		return send("commandPort", line, InetAddress.getLoopbackAddress());
	}

	public String send(String portName, String line, InetAddress from) throws IOException {
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port(portName), from, 0)) {
			socket.setSoTimeout(20000);
			new PrintWriter(socket.getOutputStream(), true).println(line);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			return in.lines().collect(Collectors.joining("\n"));
		} catch (java.net.SocketException e) {
			return "";
		}
	}

	/** A GET on the HTTP console with Basic credentials (none when login is null): the whole answer. */
	public String http(String path, String login, String password) throws IOException {
		String auth = login == null ? "" : "Authorization: Basic "
				+ Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8)) + "\r\n";
		return send("httpRequestPort", "GET " + path + " HTTP/1.0\r\n" + auth, InetAddress.getLoopbackAddress());
	}

	public String traces(String prefix) throws IOException {
		StringBuilder all = new StringBuilder();
		try (var files = Files.list(dir.resolve("traces"))) {
			for (Path file : files.filter(f -> f.getFileName().toString().startsWith(prefix + ".")).sorted()
					.collect(Collectors.toList()))
				all.append(Files.readString(file, StandardCharsets.ISO_8859_1));
		}
		return all.toString();
	}

	/** Waits for the watchdog and BootThread to end by themselves. */
	public boolean ended() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			if (processes.stream().noneMatch(ProcessHandle::isAlive))
				return true;
			Thread.sleep(200);
		}
		return false;
	}

	/** Ends whatever is left, when a test failed before the server stopped. */
	public void kill() throws InterruptedException {
		processes.forEach(ProcessHandle::destroyForcibly);
		watchdog.waitFor(10, TimeUnit.SECONDS);
	}

	/** Ends the server's processes whose command line holds the given text. */
	public void kill(String command) {
		processes.stream().filter(p -> p.info().commandLine().orElse("").contains(command)).forEach(ProcessHandle::destroyForcibly);
	}

	/** Stops (SIGSTOP) those processes: they still take connections, as the system does it, but never answer. */
	public void pause(String command) throws Exception {
		for (ProcessHandle p : processes)
			if (p.info().commandLine().orElse("").contains(command))
				new ProcessBuilder("kill", "-STOP", String.valueOf(p.pid())).start().waitFor();
	}

	public String setPassword(String login, String password) throws IOException {
		return command("<command component=\"password\" name=\"change\"><change login=\"" + login
				+ "\" password=\"" + password + "\"/></command>");
	}

	/** StopServer NOW with a login and password set for it; true when every process ended. */
	public boolean stopNow() throws Exception {
		try {
			setPassword("admin", "secret");
			stop("admin", "secret", "NOW");
			return ended();
		} finally {
			kill();
		}
	}

	public String stop(String login, String password, String how) throws IOException {
		return command("<command login=\"" + login + "\" password=\"" + password + "\" name=\"StopServer " + how + "\"></command>");
	}
}
