/*
 * A stand-in for the FlashAir card, a device that can't be had here. It answers command.cgi as
 * GPIOCon calls it: op=190 sets the bits of its five GPIO outputs that CTRL selects to DATA's
 * bits and answers OK. A request it can't read, or any other op, gets INVALID and changes nothing.
 * Start it with: java stubs/FlashAirCard.java PORT
 */

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FlashAirCard {
	private static int outputs = 0;

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String reply = "INVALID";
			// Through a proxy the request comes with the absolute URI; its path is the same.
			String query = exchange.getRequestURI().getRawQuery();
			if( exchange.getRequestURI().getPath().equals("/command.cgi") && query != null ){
				Map<String, String> params = new HashMap<>();
				for(String pair : query.split("&")){
					int eq = pair.indexOf('=');
					if( eq > 0 )
						params.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
				try{
					if( "190".equals(params.get("op")) ){
						int ctrl = Integer.decode(params.get("CTRL")) & 0x1F;
						int data = Integer.decode(params.get("DATA"));
						outputs = (outputs & ~ctrl) | (data & ctrl);
						reply = "OK";
					}
				} catch(NumberFormatException | NullPointerException e){
					// CTRL or DATA is missing or no number.
				}
			}
			String bits = String.format("%5s", Integer.toBinaryString(outputs)).replace(' ', '0');
			System.out.println(exchange.getRequestURI().getPath() + "?" + query + " -> " + reply + ", outputs " + bits);
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("FlashAir card stand-in on 127.0.0.1:" + args[0]);
	}
}
