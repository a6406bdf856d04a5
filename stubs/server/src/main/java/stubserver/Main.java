package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the publisher's servers mpp.publisher.example (content, account, orders) and
 * ta.publisher.example (statistics) and for the billing host shop.example, for local runs and
 * tests. One HTTP server on 127.0.0.1 answers all three, told apart by the Host header
 * (stubs/hosts maps the names to 127.0.0.1). Arguments: data folder (default stubs/server/data)
 * and port (default 80). State (users, sessions, orders, feedback, statistics) lives in memory.
 */
public class Main {
	final Content content;
	final Images images;
	final Accounts accounts;
	final Orders orders;
	final Billing billing;
	final Records records;

	Main(Data data) throws Exception {
		content = new Content(data);
		images = new Images(data);
		accounts = new Accounts(data);
		orders = new Orders(data, accounts);
		billing = new Billing(data, accounts, orders);
		records = new Records(accounts);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		File dir = new File(args.length > 0 ? args[0] : "stubs/server/data");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		Main main = new Main(new Data(dir));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		server.createContext("/", main::handle);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		System.out.println("stub server on 127.0.0.1:" + port + ", data " + dir.getAbsolutePath());
	}

	void handle(HttpExchange ex) {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			String path = ex.getRequestURI().getPath();
			System.out.println(ex.getRequestMethod() + " " + host + path);
			boolean done = false;
			if (host.equals("mpp.publisher.example")) {
				Map<String, String> p = Http.params(ex);
				done = content.handle(ex, path, p) || images.handle(ex, path, p) || accounts.handle(ex, path, p)
						|| orders.handle(ex, path, p) || records.handleFeedback(ex, path, p);
			} else if (host.equals("ta.publisher.example")) {
				done = records.handleStatistics(ex, path);
			} else if (host.equals("shop.example")) {
				done = billing.handle(ex, path, Http.params(ex));
			}
			if (!done) {
				Http.notFound(ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Http.text(ex, 500, "server error");
			} catch (IOException ignored) {
				// the answer was already under way
			}
		} finally {
			ex.close();
		}
	}
}
