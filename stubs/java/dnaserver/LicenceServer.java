package dnaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SDK's server, which can't be had. Every request carries the app key, the SDK's
 * licence verification, so this is a licence server: it always refuses ({"body":{"result":2}}).
 * It listens on the loopback address only, keeps each request it received and prints its order
 * and body. Run: java -cp target/classes dnaserver.LicenceServer [port]
 */
public class LicenceServer {
	private static final Pattern ORDER = Pattern.compile("\"order\"\\s*:\\s*\"([^\"]*)\"");

	/** One POST as it arrived. */
	public static class Request {
		public final String path, sign, body;

		Request(String path, String sign, String body) {
			this.path = path;
			this.sign = sign;
			this.body = body;
		}
	}

	private final HttpServer server;
	private final List<Request> received = new ArrayList<Request>();

	/** Starts on 127.0.0.1 at the given port, or a free one for 0. */
	public LicenceServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/upload/data", this::handle);
		server.createContext("/query/data", this::handle);
		server.start();
	}

	/** The base address for HttpUtil's dna.server setting. */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public List<Request> received() {
		synchronized (received) {
			return new ArrayList<Request>(received);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		synchronized (received) {
			received.add(new Request(exchange.getRequestURI().getPath(),
					exchange.getRequestHeaders().getFirst("sign"), body));
		}
		Matcher order = ORDER.matcher(body);
		String orderName = order.find() ? order.group(1) : "";
		int bodyStart = body.indexOf("\"body\":");
		// the head holds the app key: only the order and the body are printed
		System.out.println("server got " + orderName + " "
				+ (bodyStart < 0 ? "" : body.substring(bodyStart, body.length() - 1)));
		byte[] answer = ("{\"head\":{\"order\":\"" + orderName + "\"},\"body\":{\"result\":2}}")
				.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(answer);
		}
	}

	public static void main(String[] args) throws IOException {
		LicenceServer server = new LicenceServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("licence server stand-in at " + server.address());
	}
}
