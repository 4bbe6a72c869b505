package com.dranelor.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dranelor.base.threading.AsyncTask;
import com.dranelor.base.threading.AsyncTaskListener;
import com.ralrilio.android.TestSupport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

	private HttpServer server;
	private String base;
	/**
	 * Counts the requests the server answered, so a test can show that no request went out.
	 * Volatile because the server thread writes it and the test thread reads it.
	 */
	private volatile int hits;
	/**
	 * The request whose state the handler samples when the request arrives.
	 */
	private volatile Request current;
	private volatile RequestState seen;

	/** Echoes method, query, content type and body as JSON; /array, /text, /big, /cookie/V and /status/N answer as named. */
	@Before
	public void startEcho() throws IOException {
		// Port 0 lets the system pick a free port, which base then reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.16", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				hits++;
				// Sampled while the request is in flight, so the test can expect RUNNING here.
				seen = current == null ? null : current.getState();
				String path = ex.getRequestURI().getPath();
				ByteArrayOutputStream in = new ByteArrayOutputStream();
				// The request body is read fully before replying, so POST and PUT bodies can be
				// echoed.
				ex.getRequestBody().transferTo(in);
				// The status is taken from the text after the 8 characters of "/status/", so
				// "/status/304" gives 304; every other path gives 200.
				int status = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
				String body = "status " + status;
				try {
					if (path.startsWith("/cookie/")) {
						String value = path.substring(8);
						// "/cookie/2" sets s=2. An empty value adds an expiry date in the past,
						// which tells the client to drop the cookie.
						ex.getResponseHeaders().add("Set-Cookie", "s=" + value + "; path=/"
								+ (value.isEmpty() ? "; expires=Thu, 01-Jan-1970 00:00:10 GMT" : ""));
					} else if (path.equals("/big")) {
						status = 500;
						// A body of 100000 'x' characters with status 500, used to show that an
						// error body is read whole.
						body = new String(new char[100000]).replace('\0', 'x');
					} else if (path.equals("/array")) {
						body = "[1,2]";
					} else if (path.equals("/text")) {
						body = "plain";
					} else if (status == 200) {
						// The echo is built only for status 200 on the other paths. String.valueOf
						// turns a missing query or content type into "null".
						body = new JSONObject().put("method", ex.getRequestMethod())
								.put("query", String.valueOf(ex.getRequestURI().getRawQuery()))
								.put("type", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")))
								.put("body", in.toString("UTF-8")).toString();
					}
				} catch (Exception e) {
					// JSONObject.put can throw JSONException, which handle cannot declare, so it
					// is wrapped.
					throw new IOException(e);
				}
				byte[] out = body.getBytes("UTF-8");
				// 304 and 204 responses must have no body; -1 tells HttpServer that none follows.
				boolean noBody = status == 304 || status == 204;
				ex.sendResponseHeaders(status, noBody ? -1 : out.length);
				if (!noBody) {
					ex.getResponseBody().write(out);
				}
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.16:" + server.getAddress().getPort();
	}

	@After
	public void stopEcho() {
		// Stops at once without waiting for exchanges to finish.
		server.stop(0);
	}

	/** An AsyncTask runs a JSON GET off the main thread and reports started, then ended with the outcome. */
	@Test
	public void asyncTaskReportsRequestOutcomeOnMainThread() throws Exception {
		final List<String> events = new ArrayList<String>();
		AsyncTaskListener listener = new AsyncTaskListener() {
			public void onTaskStarted(AsyncTask task) {
				// Records the state and whether the callback runs on the main looper.
				events.add("started " + task.getRequest().getState() + " " + (Looper.myLooper() == Looper.getMainLooper()));
			}

			public void onTaskProgressUpdated(AsyncTask task, int progress) {
				events.add("progress");
			}

			public void onTaskEnded(AsyncTask task) {
				events.add("ended " + task.getRequest().getState() + " " + (Looper.myLooper() == Looper.getMainLooper()));
			}
		};
		JSONRequest request = new JSONRequest(base + "/echo", RequestType.GET);
		// "été 2" must arrive as UTF-8 percent-encoding with '+' for the space: é becomes %C3%A9.
		request.getValueToPost().add(new BasicNameValuePair("q", "été 2"));
		current = request;
		AsyncTask task = new AsyncTask(request);
		task.setAsyncTaskListener(listener);
		task.execute();
		// Binding and then closing a ServerSocket gives a port with nothing listening, so the
		// connection fails.
		ServerSocket closed = new ServerSocket(0, 1, server.getAddress().getAddress());
		closed.close();
		AsyncTask failing = new AsyncTask(new JSONRequest("http://127.0.0.16:" + closed.getLocalPort() + "/", RequestType.GET));
		failing.setAsyncTaskListener(listener);
		// failing starts only after the first task's two events, which keeps the order of the
		// events fixed.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return events.size() == 2;
			}
		});
		failing.execute();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return events.size() == 4;
			}
		});
		// started is reported before the request runs (NOT_LAUNCHED), and both callbacks arrive on
		// the main thread.
		assertEquals(Arrays.asList("started NOT_LAUNCHED true", "ended FINISHED_NORMALY true",
				"started NOT_LAUNCHED true", "ended FINISHED_BY_ERROR true"), events);
		assertEquals(RequestState.RUNNING, seen);
		assertEquals("GET", request.getResponseObject().getString("method"));
		assertEquals("q=%C3%A9t%C3%A9+2", request.getResponseObject().getString("query"));
		// An object body leaves the array result null.
		assertNull(request.getResponseArray());
	}

	/** A JSON body gives the array or the object; a body that is neither leaves both null, the state staying normal. */
	@Test
	public void jsonBodyGivesArrayObjectOrNeither() throws Exception {
		JSONRequest array = new JSONRequest(base + "/array", RequestType.GET);
		array.start();
		assertEquals(2, array.getResponseArray().length());
		assertNull(array.getResponseObject());
		JSONRequest text = new JSONRequest(base + "/text", RequestType.GET);
		text.start();
		// A body that is not JSON is still a normal finish; only the parsed results stay null.
		assertEquals(RequestState.FINISHED_NORMALY, text.getState());
		assertNull(text.getResponseArray());
		assertNull(text.getResponseObject());
		// array had an array result before this loop. Each body here (empty, a number, a string, a
		// truncated object) must clear both results, not leave the old one.
		for (String body : new String[] { "", "42", "\"s\"", "{\"a\":" }) {
			array.computeResponse(new ByteArrayInputStream(body.getBytes("UTF-8")));
			assertNull(body, array.getResponseArray());
			assertNull(body, array.getResponseObject());
		}
	}

	/** GET puts the values in the query, POST and PUT send a form body or the raw buffer; parameters are not sent. */
	@Test
	public void methodsSendValuesInQueryOrBody() throws Exception {
		// The & inside "é&c" must become %26 so that it is not read as a separator.
		List<BasicNameValuePair> values = Arrays.asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "é&c"));
		JSONObject got = echo(RequestType.GET, values, null);
		assertEquals("a=1&b=%C3%A9%26c", got.getString("query"));
		assertEquals("", got.getString("body"));
		// With no values there is no query at all, so the raw query is null and is echoed as
		// "null".
		assertEquals("null", echo(RequestType.GET, new ArrayList<BasicNameValuePair>(), null).getString("query"));
		// GET ignores the buffer and still sends the values in the query.
		assertEquals("a=1&b=%C3%A9%26c", echo(RequestType.GET, values, "raw".getBytes()).getString("query"));
		for (RequestType type : new RequestType[] { RequestType.POST, RequestType.PUT }) {
			got = echo(type, values, null);
			assertEquals(type.name(), got.getString("method"));
			assertEquals("a=1&b=%C3%A9%26c", got.getString("body"));
			// startsWith allows a charset parameter after the media type.
			assertTrue(got.getString("type").startsWith("application/x-www-form-urlencoded"));
			assertEquals("null", got.getString("query"));
			// When a buffer is set, it replaces the form body.
			assertEquals("<raw/>", echo(type, values, "<raw/>".getBytes()).getString("body"));
		}
		JSONRequest withParams = new JSONRequest(base + "/echo", RequestType.GET);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("x", "1");
		withParams.setParameters(params);
		withParams.start();
		// Parameters set with setParameters do not appear in the query.
		assertEquals("null", withParams.getResponseObject().getString("query"));
		int before = hits;
		JSONRequest noValues = new JSONRequest(base + "/echo", RequestType.POST);
		noValues.setValueToPost(null);
		noValues.start();
		assertEquals(RequestState.FINISHED_BY_ERROR, noValues.getState());
		// A POST with null values ends in error before any connection is made: hits does not
		// change.
		assertEquals(before, hits);
	}

	/** 2xx parses the body (state already set), 304 reads nothing, other statuses and failures end in error; the body is read whole. */
	@Test
	public void stateFollowsStatusAndFailures() throws Exception {
		// 201 counts as success; computeResponse runs once, and the state is already
		// FINISHED_NORMALY while it runs.
		Probe created = probe("/status/201");
		assertEquals(RequestState.FINISHED_NORMALY, created.getState());
		assertEquals(1, created.computed);
		assertEquals(RequestState.FINISHED_NORMALY, created.during);
		Probe notModified = probe("/status/304");
		// 304 has its own state, and the body is not parsed.
		assertEquals(RequestState.FINISHED_NORMALY_NOT_MODIFIED, notModified.getState());
		assertEquals(0, notModified.computed);
		Probe error = probe("/status/500");
		assertEquals(RequestState.FINISHED_BY_ERROR, error.getState());
		assertEquals(0, error.computed);
		// On a 500 the body is kept in getBody instead of being parsed.
		assertEquals("status 500", error.getBody());
		assertEquals(new String(new char[100000]).replace('\0', 'x'), probe("/big").getBody());
		assertNull(probe("/status/204").getBody());
		Probe throwing = new Probe(base + "/text");
		// An exception thrown by computeResponse ends the request in error.
		throwing.fail = true;
		throwing.start();
		assertEquals(RequestState.FINISHED_BY_ERROR, throwing.getState());
		ServerSocket closed = new ServerSocket(0, 1, server.getAddress().getAddress());
		closed.close();
		Probe unreachable = new Probe("http://127.0.0.16:" + closed.getLocalPort() + "/");
		assertEquals(RequestState.NOT_LAUNCHED, unreachable.getState());
		unreachable.start();
		assertEquals(RequestState.FINISHED_BY_ERROR, unreachable.getState());
		// An unreachable host leaves no body.
		assertNull(unreachable.getBody());
	}

	/** A cookie set again replaces the stored one, and an expired one removes it. */
	@Test
	public void cookieStoreKeepsLatestValue() {
		HttpCookieStore store = new HttpCookieStore();
		// One store is shared by both probes; the second cookie has the same name and path, so it
		// replaces the first.
		for (String path : new String[] { "/cookie/1", "/cookie/2" }) {
			Probe probe = new Probe(base + path);
			probe.setCookieStore(store);
			probe.start();
		}
		assertEquals(1, store.getCookies().size());
		assertEquals("2", store.getCookies().get(0).getValue());
		// The empty value makes the server send a past expiry, which empties the store.
		Probe expiring = new Probe(base + "/cookie/");
		expiring.setCookieStore(store);
		expiring.start();
		assertEquals(0, store.getCookies().size());
	}

	/**
	 * The values are copied into an ArrayList because Arrays.asList has a fixed size. The state is
	 * asserted before the parsed object is returned.
	 */
	private JSONObject echo(RequestType type, List<BasicNameValuePair> values, byte[] buffer) {
		JSONRequest request = new JSONRequest(base + "/echo", type);
		request.setValueToPost(new ArrayList<BasicNameValuePair>(values));
		request.setBufferToPost(buffer);
		request.start();
		assertEquals(RequestState.FINISHED_NORMALY, request.getState());
		return request.getResponseObject();
	}

	/**
	 * start runs synchronously, so the Probe is finished when it is returned.
	 */
	private Probe probe(String path) {
		Probe probe = new Probe(base + path);
		probe.start();
		return probe;
	}

	/**
	 * A plain GET Request that only instruments computeResponse: it counts the calls, keeps the
	 * state seen during parsing, and throws when fail is set.
	 */
	static class Probe extends Request {
		int computed;
		boolean fail;
		RequestState during;

		Probe(String url) {
			super(url, RequestType.GET);
		}

		@Override
		protected void computeResponse(InputStream responseStream) {
			computed++;
			during = getState();
			if (fail) {
				throw new IllegalStateException("parse");
			}
		}
	}
}
