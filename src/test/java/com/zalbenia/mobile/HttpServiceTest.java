/*
 * Before each test, starts a com.sun.net.httpserver server on a free loopback port, with one
 * context for each behaviour: setting cookies, echoing the request, a 404 with an Exception
 * header, a body of no fixed length and a deflated body. The server stops after each test. The
 * tests drive HttpService, RequestParams and JsonUtility against it: cookies carried between
 * calls, UTF-8 form encoding, whole-body reads, NetworkException messages, and JSON mapped onto
 * Bean's private fields.
 */
package com.zalbenia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalbenia.mobile.exception.JsonSeriallizeException;
import com.zalbenia.mobile.exception.NetworkException;
import com.zalbenia.mobile.net.RequestParams;
import com.zalbenia.mobile.net.cookie.Cookie;
import com.zalbenia.mobile.service.HttpService;
import com.zalbenia.mobile.utilss.json.JsonUtility;
import com.zalbenia.mobile.utilss.reflection.ReflectionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

/** The library against a small local server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

	/**
	 * Target for JsonUtility. The JSON used gives status as a string, up_username as a number and
	 * an unknown key "extra", and omits desc so that its initialiser must survive.
	 */
	public static class Bean {
		private int status;
		private long uid;
		private String up_username;
		private boolean flag;
		private String desc = "unset";
	}

	private HttpServer server;
	private String base;

	private static void reply(HttpExchange exchange, int code, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// A length of -1 tells HttpServer that no body follows, which the empty 404 needs; a
		// positive length sends a fixed-length body.
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which base then reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/set", ex -> {
			ex.getResponseHeaders().add("Set-Cookie", "sid=abc123; Path=/");
			ex.getResponseHeaders().add("Set-Cookie", "lang=zh; Domain=example.test");
			reply(ex, 200, "ok");
		});
		server.createContext("/echo", ex -> reply(ex, 200, ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery()
				+ " " + ex.getRequestHeaders().getFirst("Cookie") + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		server.createContext("/gone", ex -> {
			ex.getResponseHeaders().add("Exception", "no+such+page");
			reply(ex, 404, "");
		});
		server.createContext("/chunked", ex -> {
			// A length of 0 selects chunked encoding, so the client gets no Content-Length and
			// must read to the end of the stream.
			ex.sendResponseHeaders(200, 0);
			try (OutputStream out = ex.getResponseBody()) {
				out.write("line one\nline two".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/deflate", ex -> {
			ex.getResponseHeaders().add("Content-Encoding", "deflate");
			ex.sendResponseHeaders(200, 0);
			try (OutputStream out = new DeflaterOutputStream(ex.getResponseBody())) {
				out.write("{\"status\":1}".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void cookieSetByOneAnswerIsSentWithTheNextRequestAndListed() throws Exception {
		HttpService service = new HttpService();
		service.httpPost(base + "/set", new RequestParams());
		RequestParams params = new RequestParams();
		params.put("a", "1");
		// On GET the params go into the query and the body is empty, so the echo ends in a space.
		// Both cookies set by /set come back in that order, including the one whose Domain is
		// example.test.
		assertEquals("GET a=1 sid=abc123; lang=zh ", service.httpGet(base + "/echo", params));
		// A new HttpService still sends both cookies, so the cookie store is not tied to one
		// instance. On POST the params travel in the body and the query is null.
		assertEquals("POST null sid=abc123; lang=zh a=1", new HttpService().httpPost(base + "/echo", params));
		java.util.Iterator<?> cookies = service.getCookie().iterator();
		Cookie sid = (Cookie) cookies.next();
		// The sid cookie had no Domain attribute, so it takes the request's host.
		assertEquals("sid abc123 127.0.0.1", sid.getName() + " " + sid.getValue() + " " + sid.getDomain());
		assertEquals("example.test", ((Cookie) cookies.next()).getDomain());
	}

	@Test
	public void paramsAreFormEncodedAsUtf8WithNullsEmpty() {
		RequestParams params = new RequestParams();
		params.put("title", "双线三区");
		params.put("mac", null);
		params.put("q", "a b&c");
		// A null value becomes empty, a space becomes + and & is escaped as %26.
		assertEquals("title=%E5%8F%8C%E7%BA%BF%E4%B8%89%E5%8C%BA&mac=&q=a+b%26c", params.toSimpleString());
	}

	@Test
	public void bodiesOfUnknownLengthAndDeflatedOnesAreReadWhole() throws Exception {
		assertEquals("line one\nline two", new HttpService().httpPost(base + "/chunked", new RequestParams()));
		assertEquals("{\"status\":1}", new HttpService().httpPost(base + "/deflate", new RequestParams()));
	}

	@Test
	public void errorStatesThrow() throws Exception {
		try {
			new HttpService().httpPost(base + "/gone", new RequestParams());
			fail();
		} catch (NetworkException e) {
			// The 404 has an empty body, and the message carries the unknown-error text.
			assertTrue(e.getMessage(), e.getMessage().contains("未知错误"));
		}
		int closedPort;
		// Binding and closing a socket yields a port that nothing listens on, so the connection is
		// refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		try {
			new HttpService().httpGet("http://127.0.0.1:" + closedPort + "/", new RequestParams());
			fail();
		} catch (NetworkException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("客户端调用服务的方法出错"));
		}
	}

	@Test
	public void jsonBecomesAnObjectOfExactlyThatClass() {
		// Both a discovered type and a plain Class are accepted. A string "1" fills an int, a long
		// beyond int range is kept, 0 becomes the string "0", and the unknown key is ignored.
		Bean bean = (Bean) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(Bean.class),
				"{\"status\":\"1\",\"uid\":12345678901,\"up_username\":0,\"flag\":true,\"extra\":\"x\"}");
		assertEquals(1, bean.status);
		assertEquals(12345678901L, bean.uid);
		assertEquals("0", bean.up_username);
		assertTrue(bean.flag);
		assertEquals("unset", bean.desc);
		// Null JSON gives null. Text that is not JSON, and a number field that cannot be parsed,
		// both throw JsonSeriallizeException.
		assertNull(JsonUtility.createStrongObjectFromJSON(Bean.class, null));
		try {
			JsonUtility.createStrongObjectFromJSON(Bean.class, "app_id不存在！");
			fail();
		} catch (JsonSeriallizeException expected) {
		}
		try {
			JsonUtility.createStrongObjectFromJSON(Bean.class, "{\"status\":\"abc\"}");
			fail();
		} catch (JsonSeriallizeException expected) {
		}
	}
}
