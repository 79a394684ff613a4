/*
 * Runs pushclient end to end against SandboxGateway, a local TLS server started on a daemon thread
 * with the sandbox key store. System.out is swapped for one shared buffer that holds both the
 * client's output and the gateway's per-notification "hex-token payload" lines. run clears the
 * buffer before each call. sent then polls it for a token's line, and fields reduces that line's
 * JSON to alert, sound and badge.
 */
package com.client;

import static org.junit.Assert.*;

import gateway.SandboxGateway;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import javapns.data.PayLoad;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class pushclientTest {
	static final String CERT = "stubs/sandbox.p12", PASSWORD = "sandbox";
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeClass
	public static void startGateway() throws Exception {
		// This must come before the gateway starts so that its printf output lands in the buffer.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		Thread gateway = new Thread(() -> {
			try {
				SandboxGateway.main(new String[] { CERT, PASSWORD });
			} catch (Exception e) {
			}
		});
		gateway.setDaemon(true);
		gateway.start();
		// Gives the server time to bind first. Errors in the gateway are swallowed, so a failed
		// start only shows as null from sent.
		Thread.sleep(2000);
	}

	@Test
	public void pushesOne() throws Exception {
		run(CERT, PASSWORD, "iphone", token('a'), "hello", "default", "3");
		assertEquals("hello,default,3", fields(sent(token('a'))));
		assertNotNull(sent("closed"));
	}

	@Test
	public void pushesCsvRows() throws Exception {
		run(CERT, PASSWORD, "iphone", csv(token('b') + ",first,default,1", token('c') + ",second,bell,2"));
		assertEquals("first,default,1", fields(sent(token('b'))));
		assertEquals("second,bell,2", fields(sent(token('c'))));
	}

	@Test
	public void printsUsage() throws Exception {
		assertTrue(run(CERT, PASSWORD, "iphone").startsWith("example:"));
		assertTrue(run(CERT, PASSWORD, "iphone", token('d')).startsWith("example:"));
		assertNull(sent(token('d')));
	}

	@Test
	public void readCsvStopsAtBadRow() throws Exception {
		// Rows t1, t2 and t1 again leave two keys, with the later t1 row winning. The badge "x" on
		// t3 ends reading, so t4 is never added.
		Map<String, PayLoad> map = pushclient.readCsv(csv("t1,a,s,1", "t2,b,s,2", "t1,c,s,3", "t3,d,s,x", "t4,e,s,4"));
		assertEquals(2, map.size());
		assertEquals("c,s,3", fields(map.get("t1").toString()));
	}

	@Test
	public void failedPushSendsNothing() throws Exception {
		run(CERT, PASSWORD, "iphone", token('e'), "hi", "s", "x");
		assertNull(sent(token('e')));
		// A wrong key store password should print the client's exception text and send nothing.
		assertTrue(run(CERT, "wrong", "iphone", token('f'), "hi", "s", "1").contains("消息推送异常"));
		assertNull(sent(token('f')));
	}

	static String run(String... args) throws Exception {
		out.reset();
		pushclient.main(args);
		return out.toString("UTF-8");
	}

	static String token(char c) {
		// 64 copies of c match the gateway's zero-padded hex output for a 32-byte token.
		return new String(new char[64]).replace('\0', c);
	}

	static String csv(String... rows) throws Exception {
		File file = File.createTempFile("rows", ".csv");
		file.deleteOnExit();
		Files.write(file.toPath(), Arrays.asList(rows));
		return file.getPath();
	}

	static String sent(String token) throws Exception {
		// Polls up to 50 times at 100 ms each, about 5 seconds, because the gateway prints from
		// its own thread.
		for (int i = 0; i < 50; i++, Thread.sleep(100)) {
			for (String line : out.toString("UTF-8").split("\n")) {
				if (line.startsWith(token + " ")) {
					return line.substring(token.length() + 1);
				}
			}
		}
		return null;
	}

	static String fields(String payload) throws Exception {
		JSONObject aps = new JSONObject(payload).getJSONObject("aps");
		return aps.get("alert") + "," + aps.get("sound") + "," + aps.get("badge");
	}
}
