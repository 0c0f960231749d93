/*
 * ContentServer: a plain stand-in for the newspaper's content servers (config, sections, feeds,
 * articles, print edition, photo store, masses, push, GRID, paywall and stats services), for this
 * project's build and tests. It is not part of the app; it serves the sample documents in
 * stubs/server/docs on 127.0.0.1 so that every URL the app fetches has an answer, and builds the
 * share service's and the photo-store search's replies from the request (below).
 *
 * Start: java server.ContentServer [port] [docsDir]   (defaults 8089 and stubs/server/docs, the
 * docs dir taken relative to the working directory, i.e. the project root), or from a test with
 * ContentServer.start(8089, new File("stubs/server/docs")) ... stop().
 *
 * Rules (GET, POST and HEAD alike; each request is logged to stdout as "METHOD path -> status"):
 *  - The URL path is the file path under docs: /secciones/618/portada.json -> docs/secciones/618/portada.json.
 *    The query string is ignored for the lookup, so URL templates whose [placeholders] sit in the
 *    query (ad catalog, discover list, stats hits, push and paywall calls) all hit one document.
 *    A POST body is ignored too, except by the two services below. No file -> 404.
 *  - A path with no such file is also tried with ".json" appended, so an extension-less service
 *    URL such as ws/videolocal/9001/470 can be stored as 470.json.
 *  - x.gz is answered with the gzip of the plain document x (or x.json); only the plain document
 *    is stored. The app gunzips every ".gz" URL itself, so no Content-Encoding header is sent.
 *  - Two services answer from the request (query or form-encoded POST body), as the real ones do:
 *    share/ws.xml (url_wsshare, grshare's share service) builds titulo, texto, urlDominio and
 *    urlcompartir from the posted SHARE_TITLE, SHARE_CONTENT (else SHARE_RESUME), SHARE_APPURL and
 *    SHARE_SHORT (else SHARE_URL, else the brand's SHARE_URLMARCA for content without a URL of
 *    its own), under the element of the network asked in "red" (email -> correo; hangouts and
 *    generic -> default). fototienda/busqueda.xml (url_fototienda, the photo-store search) filters
 *    the one catalogue docs/fototienda/catalogo.txt (items dated back from the day asked) by every
 *    word of "search" (in event, people or caption, case and accents aside), the range
 *    fechaIni..fechaFin (yyyyMMdd) and the editions in idCategoria when posted, and answers page
 *    "page" (from 0) of "size" of the matches with their total (totalRows 0 and no items when
 *    nothing matches).
 *  - /imagetransformer?img=URL&maxwidth=..: serves the local document at URL's path unresized
 *    (the app asks this service for resized copies of every image).
 *  - Content-Type comes from the extension (json, xml, html/aspx, jpg, png, mp3, mp4, pdf, gz);
 *    a file without extension is sent as JSON or XML after its first character.
 *
 * Config: R.string.url_config (and url_config_debug) = http://127.0.0.1:8089/config.json (the
 * config parser reads JSON); R.string.url_wsgrid = http://127.0.0.1:8089/grid/wsgr.xml;
 * R.string.idgrupo = 470 (same as the config's idgrupo). Every other URL comes from config.json
 * and points back here. Documents (sections 618 Sierra Madre and 597 San Pedro, ids the left menu has icons for):
 *  config.json, secciones.json, secciones/{618,597}/{portada,videos}[_checksum].json and
 *  herramientas.json (tools menu), anuncios/ (adconfig, catalogo, banner and intersticial pages),
 *  estilos.xml, impresa/control.json (print groups) and impresa/20240614/*.json (page lists),
 *  ws/{nota,galeria,video}/<id>.json (article service, url_ws_noticias = /ws/[tipowss].json; also
 *  ws/articulo/<id>/470.json for id deep links and ws/videolocal/9001/470.json; gallery 3021 at
 *  ws/fotogaleria/3021.json and video 5031, both on no front page, for push notifications: galleries
 *  by id as fotogaleria/<id>, videos by id through url_busq_vidbyid = /ws/video/[id].json), tv/ (program
 *  feed, discover list, newsletter), lomasvisto/, opinion/, fototienda/ (lomasreciente.json,
 *  catalogo.txt), misas/iglesias<section>.json, share/, push/ (pn_rd registro.xml,
 *  pn_oac alertas.xml, pn_cpa periodo.xml, pn_can noticias.xml), grid/wsgr.xml, cierre/
 *  (esquema, experiencia, wsacceso, escape, registro_compra, paywall pages), stats/is2 and is3,
 *  web/ pages, WSAds/api/ad/reforma/android/<id>.json (YouTube embed config), img/, audio/,
 *  video/, impresa/pdf/.
 * The access-validation, escape, purchase-registration and experience documents always refuse:
 * app closed, status 0, no token, no ticket, no valid check value, every experience item (0,0).
 * cierre/experiencia_reglas.xml (open, closed, mixed and metered items) is fetched only by CierreRulesTest.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class ContentServer {

	public static final int DEFAULT_PORT = 8089;
	public static final String DEFAULT_DOCS = "stubs/server/docs";

	/** Every request served, as "METHOD uri" plus " body" when one was posted, for the tests to read. */
	public static final java.util.List<String> REQUESTS = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

	private final HttpServer server;
	private final ExecutorService executor;
	private final File docs;

	private ContentServer(int port, File docs) throws IOException {
		this.docs = docs;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	public static ContentServer start(int port, File docs) throws IOException {
		ContentServer cs = new ContentServer(port, docs);
		cs.server.start();
		System.out.println("ContentServer on http://127.0.0.1:" + cs.getPort() + "/ serving " + docs.getAbsolutePath());
		return cs;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File docs = new File(args.length > 1 ? args[1] : DEFAULT_DOCS);
		start(port, docs);
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		String params = uri.getRawQuery() == null ? "" : uri.getRawQuery();
		byte[] body = readAll(ex.getRequestBody());
		if (body.length > 0) {
			params += "&" + new String(body, StandardCharsets.UTF_8);
		}
		REQUESTS.add(ex.getRequestMethod() + " " + uri + (body.length > 0 ? " " + new String(body, StandardCharsets.UTF_8) : ""));

		if ("/imagetransformer".equals(path)) {
			String img = param(params, "img");
			path = img == null ? path : URI.create(img).getPath();
		}

		if ("/share/ws.xml".equals(path) || "/fototienda/busqueda.xml".equals(path)) {
			System.out.println(ex.getRequestMethod() + " " + uri + " -> 200");
			send(ex, 200, "text/xml; charset=utf-8", path.startsWith("/share") ? compartir(params)
					: busqueda(params, "http://" + ex.getRequestHeaders().getFirst("Host")));
			return;
		}

		boolean gzip = path.endsWith(".gz");
		File file = gzip ? find(path.substring(0, path.length() - 3)) : find(path);

		int status = file == null ? 404 : 200;
		System.out.println(ex.getRequestMethod() + " " + uri + " -> " + status);
		if (file == null) {
			byte[] msg = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
			send(ex, 404, "text/plain; charset=utf-8", msg);
			return;
		}

		byte[] data = Files.readAllBytes(file.toPath());
		if (gzip) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
				gz.write(data);
			}
			send(ex, 200, "application/x-gzip", bos.toByteArray());
		} else {
			send(ex, 200, contentType(file.getName(), data), data);
		}
	}

	/** The share service's reply: the posted article for the network asked. */
	private static byte[] compartir(String params) {
		String red = param(params, "red");
		String tag = "email".equals(red) ? "correo" : Arrays.asList("facebook", "twitter", "whatsapp").contains(red) ? red : "default";
		String texto = param(params, "SHARE_CONTENT");
		String url = param(params, "SHARE_SHORT");
		url = url == null || url.isEmpty() ? param(params, "SHARE_URL") : url;
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<compartir><" + tag + "><titulo>" + esc(param(params, "SHARE_TITLE"))
				+ "</titulo><texto>" + esc(texto == null || texto.isEmpty() ? param(params, "SHARE_RESUME") : texto)
				+ "</texto><urlDominio>" + esc(param(params, "SHARE_APPURL")) + "</urlDominio><urlcompartir>"
				+ esc(url == null || url.isEmpty() ? param(params, "SHARE_URLMARCA") : url) + "</urlcompartir></" + tag + "></compartir>\n")
				.getBytes(StandardCharsets.UTF_8);
	}

	/** The photo-store search's reply: the asked page of the catalogue's matches, dated back from today. */
	private byte[] busqueda(String params, String host) throws IOException {
		String[] palabras = plano(param(params, "search")).trim().split("\\s+");
		String ini = param(params, "fechaIni");
		String fin = param(params, "fechaFin");
		String ediciones = param(params, "idCategoria");
		List<String> items = new ArrayList<>();
		for (String line : Files.readAllLines(new File(docs, "fototienda/catalogo.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (line.startsWith("#") || f.length < 10) {
				continue;
			}
			LocalDate fecha = LocalDate.now().minusDays(Integer.parseInt(f[0]));
			String dia = fecha.format(DateTimeFormatter.BASIC_ISO_DATE);
			String texto = plano(f[4] + " " + f[6] + " " + f[7]);
			boolean ok = (ini == null || ini.isEmpty() || dia.compareTo(ini) >= 0) && (fin == null || fin.isEmpty() || dia.compareTo(fin) <= 0)
					&& (ediciones == null || ediciones.isEmpty() || Arrays.asList(ediciones.split(",")).contains(f[1]));
			for (String palabra : palabras) {
				ok &= texto.contains(palabra);
			}
			if (ok) {
				items.add(" <r><Fecha>" + fecha.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "</Fecha><PathPreview>" + f[2]
						+ "</PathPreview><Seccion>" + f[3] + "</Seccion><Evento>" + f[4] + "</Evento><Fotografo>" + f[5]
						+ "</Fotografo><Personajes>" + f[6] + "</Personajes><Captions>" + f[7] + "</Captions><Folio>" + f[8]
						+ "</Folio><OrdenElemento>" + f[9] + "</OrdenElemento><UrlTeaser></UrlTeaser><urlc>" + host + "/fototienda/" + f[8] + "</urlc></r>\n");
			}
		}
		int page = numero(param(params, "page"), 0);
		int size = Math.max(1, numero(param(params, "size"), 10));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<NewDataSet>\n");
		sb.append(" <Paginacion><Field>totalRows</Field><Value>").append(items.size()).append("</Value></Paginacion>\n");
		sb.append(" <Paginacion><Field>Page</Field><Value>").append(page).append("</Value></Paginacion>\n");
		sb.append(" <Paginacion><Field>Max Page</Field><Value>").append((items.size() + size - 1) / size).append("</Value></Paginacion>\n");
		for (String r : items.subList(Math.min(page * size, items.size()), Math.min((page + 1) * size, items.size()))) {
			sb.append(r);
		}
		return sb.append("</NewDataSet>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Lower case without accents, for matching the search text. */
	private static String plano(String s) {
		return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	private static int numero(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The document for a URL path: the file itself, else path + ".json". */
	private File find(String path) {
		if (path.contains("..")) {
			return null;
		}
		File f = new File(docs, path);
		if (!f.isFile() && !path.endsWith(".json")) {
			f = new File(docs, path + ".json");
		}
		return f.isFile() ? f : null;
	}

	private static String param(String params, String name) {
		for (String pair : params.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && name.equals(pair.substring(0, eq))) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static String contentType(String name, byte[] data) {
		String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
		switch (ext) {
			case "json": return "application/json; charset=utf-8";
			case "xml": return "text/xml; charset=utf-8";
			case "html":
			case "aspx": return "text/html; charset=utf-8";
			case "jpg": return "image/jpeg";
			case "png": return "image/png";
			case "mp3": return "audio/mpeg";
			case "mp4": return "video/mp4";
			case "pdf": return "application/pdf";
			default:
				if (data.length > 0 && (data[0] == '{' || data[0] == '[')) return "application/json; charset=utf-8";
				if (data.length > 0 && data[0] == '<') return "text/xml; charset=utf-8";
				return "text/plain; charset=utf-8";
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) {
			if (!head) {
				os.write(data);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) >= 0; ) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
