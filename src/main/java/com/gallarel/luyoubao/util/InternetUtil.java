package com.gallarel.luyoubao.util;

import android.content.Context;

import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * HTTP to the router and the app's servers, only over Wi-Fi (else NoneWifiErrorException).
 * Headers are sent as the caller gives them (router calls pass "Cookie" from
 * CommonUtil.getCookie); the client keeps no cookies of its own. A router answer of HTTP 401 or
 * 403 means the session is not logged in: NoneLoginException. Login stores the Set-Cookie
 * values ("name=value; name2=value2") as the cookie.
 */
public class InternetUtil {

	private static final String TAG = "InternetUtil";

	/**
	 * https through the platform's TLS socket factory and host name check. (The client's own
	 * SSLConnectionSocketFactory needs org.apache.http.conn.ssl classes that the platform holds in
	 * an older form.)
	 */
	private static final LayeredConnectionSocketFactory TLS = new LayeredConnectionSocketFactory() {
		@Override
		public Socket createSocket(HttpContext context) {
			// The socket starts unconnected; connectSocket adds TLS only once the TCP connection
			// is up.
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			// The connection manager may pass in a socket it got from createSocket; if it passes
			// none, one is made here.
			Socket sock = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				sock.bind(localAddress);
			}
			sock.connect(remoteAddress, connectTimeout);
			// Passing the host name, not the resolved address, makes the certificate check use the
			// name the caller asked for.
			return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// true: closing the TLS socket also closes the plain socket under it.
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			// The handshake must run first, because the session's certificate exists only after
			// it.
			ssl.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
				// Closing before the throw keeps a refused connection from staying open.
				ssl.close();
				throw new SSLPeerUnverifiedException("host name does not match the certificate: " + target);
			}
			return ssl;
		}
	};

	/**
	 * Only these two schemes are registered; a url with any other scheme has no socket factory and
	 * fails in execute.
	 */
	private static final Registry<ConnectionSocketFactory> SOCKET_FACTORIES = RegistryBuilder.<ConnectionSocketFactory>create()
			.register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", TLS).build();

	/**
	 * GET url (plus params as a query string, if any) and return the body.
	 */
	public static String doGet(Context context, String url, Map<String, String> headers, Map<String, String> params)
			throws IOException, NoneLoginException, NoneWifiErrorException {
		if (params != null && !params.isEmpty()) {
			// An existing query is extended with '&'. For example, "/a?x=1" with {y: "b c"}
			// becomes "/a?x=1&y=b+c".
			StringBuilder sb = new StringBuilder(url).append(url.indexOf('?') >= 0 ? '&' : '?');
			for (Map.Entry<String, String> e : params.entrySet()) {
				// A null value is sent as an empty one, e.g. "y=".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8")).append('&');
			}
			// This drops the '&' left after the last pair.
			url = sb.substring(0, sb.length() - 1);
		}
		return execute(context, new HttpGet(url), headers, true, false);
	}

	/** POST the JSON body and return the answer's body. */
	public static String doPost(Context context, String url, Map<String, String> headers, JSONObject body)
			throws IOException, NoneLoginException, NoneWifiErrorException {
		HttpPost post = new HttpPost(url);
		// A null body is sent as "{}".
		post.setEntity(new StringEntity(body == null ? "{}" : body.toString(), ContentType.APPLICATION_JSON));
		return execute(context, post, headers, true, false);
	}

	/** POST the login JSON, keep the session cookie the router sets, return the body. */
	public static String doMatrixLogin(Context context, String url, JSONObject body)
			throws IOException, NoneWifiErrorException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
		try {
			// session is false, so a 401 or 403 answer comes back as a body.
			return execute(context, post, null, false, true);
		} catch (NoneLoginException e) {
			// not thrown: the login answer is read whatever its status
			throw new IOException(e);
		}
	}

	/** POST the crash report (url-encoded form, as CommonUtil.formatUploadData writes it). */
	public static void doCrashPost(Context context, String url, String data)
			throws IOException, NoneWifiErrorException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new StringEntity(data, ContentType.APPLICATION_FORM_URLENCODED));
		try {
			execute(context, post, null, false, false);
		} catch (NoneLoginException e) {
			throw new IOException(e);
		}
	}

	/**
	 * session: the call needs the login session (401/403 throw NoneLoginException); login: keep
	 * the Set-Cookie of the answer.
	 */
	private static String execute(Context context, HttpRequestBase request, Map<String, String> headers,
			boolean session, boolean login)
			throws IOException, NoneLoginException, NoneWifiErrorException {
		// This is checked before any header or client is built, so no request goes out without
		// Wi-Fi.
		if (!CommonUtil.isWifiConnected(context)) {
			throw new NoneWifiErrorException();
		}
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				// Null or empty values are skipped, so a missing cookie sends no empty Cookie
				// header.
				if (e.getValue() != null && !e.getValue().isEmpty()) {
					request.addHeader(e.getKey(), e.getValue());
				}
			}
		}
		RequestConfig config = RequestConfig.custom().setConnectTimeout(CommonConsts.REQUEST_TIMEOUT)
				.setSocketTimeout(CommonConsts.SO_TIMEOUT).build();
		// Each call gets a new client with a single-connection manager. Nothing is pooled between
		// calls, and close in finally releases the connection.
		CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config)
				.setConnectionManager(new BasicHttpClientConnectionManager(SOCKET_FACTORIES))
				.disableCookieManagement().build();
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// The body is read completely before the client closes; it is null when the answer has
			// no entity.
			String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
			LogUtil.debug(TAG, String.format("%s %s -> %d", request.getMethod(), request.getURI(), status));
			// This check comes after the read and the log line, so a refused session still shows
			// its status in the log.
			if (session && (status == HttpStatus.SC_UNAUTHORIZED || status == HttpStatus.SC_FORBIDDEN)) {
				throw new NoneLoginException();
			}
			// The cookie is kept whatever the status, as long as the answer sets one.
			if (login) {
				keepCookie(context, response);
			}
			return body;
		} finally {
			client.close();
		}
	}

	/**
	 * Only the leading name=value of each Set-Cookie is kept; attributes after ';' are dropped.
	 * For example, "sid=ab; Path=/" and "t=1" give "sid=ab; t=1". With no Set-Cookie, the stored
	 * cookie stays as it was.
	 */
	private static void keepCookie(Context context, HttpResponse response) {
		StringBuilder cookie = new StringBuilder();
		for (Header header : response.getHeaders("Set-Cookie")) {
			String value = header.getValue();
			int end = value.indexOf(';');
			cookie.append(cookie.length() == 0 ? "" : "; ").append((end < 0 ? value : value.substring(0, end)).trim());
		}
		if (cookie.length() > 0) {
			CommonUtil.setCookie(context, cookie.toString());
		}
	}
}
