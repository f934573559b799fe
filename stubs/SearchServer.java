// A stand-in for the retired search service that SimpleGoogleSearch calls: every line of the files
// under FOLDER that holds all the words of q is one result. Run:
// java -cp "target/dependency/*" stubs/SearchServer.java PORT FOLDER
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

public class SearchServer
{
	public static void main(String[] args) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/ajax/services/search/web", exchange -> {
			Map<String, String> params = new HashMap<>();
			for (String param : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] pair = param.split("=", 2);
				params.put(pair[0], URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
			}
			String[] words = params.get("q").toLowerCase().split("\\s+");
			List<String> found = new ArrayList<>();
			for (Path file : (Iterable<Path>) Files.walk(Path.of(args[1])).filter(Files::isRegularFile).sorted()::iterator) {
				new String(Files.readAllBytes(file), StandardCharsets.UTF_8).lines().filter(line -> {
					for (String word : words) {
						if (!line.toLowerCase().contains(word))
							return false;
					}
					return true;
				}).forEach(found::add);
			}
			JSONArray results = new JSONArray();
			for (int i = Integer.parseInt(params.get("start")); i < found.size() && results.length() < 8; i++) {
				results.put(new JSONObject().put("content", found.get(i)));
			}
			JSONObject cursor = new JSONObject().put("estimatedResultCount", String.valueOf(found.size()));
			byte[] body = new JSONObject().put("responseData", new JSONObject().put("results", results).put("cursor", cursor)).toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}
}
