// Stand-in for the Puma backend the app talks to at PumaPreferences' services and images host:
// the *.ashx services (status, login, sync, pushes, zip sync), the mapserver layer images
// (mapserv.fcgi) and, through FtpDrop, the FTP drop. Own code written from the app's calls
// (HttpUtils, HttpReq, puma/sync/tasks) and the JSON its models parse; answers are computed from
// the sample data in stubs/data (DatosMuestra) and from each request.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.ftplet.FtpException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStandIn {

    /** Form field holding the JSON of each push call. */
    private static final Map<String, String> CARGAS = new LinkedHashMap<>();
    static {
        CARGAS.put("pushpois", "array_pois");
        CARGAS.put("pushtracks", "array_tracks");
        CARGAS.put("pushattributes", "array_attributes");
        CARGAS.put("pushattributessd", "array_sheets");
        CARGAS.put("pushpomsmd", "array_monitoring_data");
        CARGAS.put("pushprecipitacion", "array_precipitacion");
        CARGAS.put("pushpoms", "array_poms");
    }
    private static final Pattern SESION = Pattern.compile("ASP\\.NET_SessionId=\"?([^\";]*)");

    private final DatosMuestra datos;
    private final FtpDrop ftp;
    private final HttpServer http;
    private final ExecutorService hilos = Executors.newCachedThreadPool();
    private final Map<String, List<Map<String, String>>> recibidos = new ConcurrentHashMap<>();
    private final Map<String, byte[]> zips = new ConcurrentHashMap<>();
    private final AtomicInteger zipsGenerados = new AtomicInteger();
    private final Map<String, String> ultimaSync = new ConcurrentHashMap<>();
    private volatile boolean allowTestSyncXp;
    private final Set<String> rechazados = ConcurrentHashMap.newKeySet();
    private final Set<String> fallidas = ConcurrentHashMap.newKeySet();
    private volatile String entradaDaniada;
    private volatile boolean zipsDaniados;

    private BackendStandIn(int httpPort, int ftpPort, File dataDir, File ftpRoot) throws IOException, FtpException {
        datos = new DatosMuestra(dataDir);
        allowTestSyncXp = datos.servicio.get("allowTestSyncXp").getAsBoolean();
        ftp = new FtpDrop(ftpPort, ftpRoot, datos.servicio.get("FtpUser").getAsString(), datos.servicio.get("FtpPassword").getAsString());
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/", this::atender);
        http.setExecutor(hilos);
        http.start();
    }

    /** Starts the HTTP services and the FTP drop; a port of 0 takes any free port. */
    public static BackendStandIn start(int httpPort, int ftpPort, File dataDir, File ftpRoot) throws IOException {
        try {
            return new BackendStandIn(httpPort, ftpPort, dataDir, ftpRoot);
        } catch (FtpException e) {
            throw new IOException(e);
        }
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getFtpPort() {
        return ftp.getPuerto();
    }

    /**
     * Form and query fields of every request received for a call, in arrival order. The call is
     * the last path segment in lower case without its extension, e.g. "pushpois",
     * "pushprecipitacion", "authenticate", "mapserv".
     */
    public List<Map<String, String>> getReceived(String call) {
        List<Map<String, String>> lista = recibidos.get(call);
        return lista == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<>(lista);
    }

    /** What service.ashx answers as allowTestSyncXp (zip sync when true, classic sync when false). */
    public void setAllowTestSyncXp(boolean allow) {
        allowTestSyncXp = allow;
    }

    /** Uuids the push calls leave out of "Successfull": pushes the backend refuses to take. */
    public void refuse(String... uuids) {
        Collections.addAll(rechazados, uuids);
    }

    /** Calls (e.g. "pushpomsmd") answered with an error (result 1) from now on. */
    public void fail(String... calls) {
        Collections.addAll(fallidas, calls);
    }

    /**
     * Makes synczip prepare damaged archives: with an entry name (e.g. "<loteUuid>_lote_data.json")
     * that entry of the data archive holds no JSON; with null the data archive is no tar.gz at all.
     */
    public void damageArchives(String entry) {
        entradaDaniada = entry;
        zipsDaniados = entry == null;
    }

    public void stop() {
        http.stop(0);
        hilos.shutdownNow();
        ftp.detener();
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 45482,
                args.length > 1 ? Integer.parseInt(args[1]) : 2121,
                new File(args.length > 2 ? args[2] : "stubs/data"),
                new File(args.length > 3 ? args[3] : "target/ftp-drop"));
        System.out.println("Backend stand-in: HTTP port " + s.getHttpPort() + ", FTP port " + s.getFtpPort());
    }

    // ---- HTTP ----

    private void atender(HttpExchange ex) throws IOException {
        try {
            String ruta = ex.getRequestURI().getPath();
            String llamada = ruta.substring(ruta.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
            String nombre = llamada.contains(".") ? llamada.substring(0, llamada.indexOf('.')) : llamada;
            Map<String, String> p = parametros(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            // The app labels its form bodies "Content-Encoding: gzip" although they are plain: not decoded.
            p.putAll(parametros(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset(ex)));
            recibidos.computeIfAbsent(nombre, k -> new CopyOnWriteArrayList<>()).add(p);

            String token = UUID.randomUUID().toString().replace("-", "");
            Matcher m = SESION.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
            String sesion = nombre.equals("authenticate") || !m.find() ? token : m.group(1);
            ex.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + sesion + "; path=/");

            if (nombre.equals("mapserv")) {
                // Unlike MapServer, which reads WMS parameter names in any case and draws the
                // requested BBOX in the requested SRS and FORMAT, this stub matches only the exact
                // keys WIDTH, HEIGHT and layers and ignores the rest. A request spelling them
                // otherwise gets a 256 by 256 image in the colour taken from a missing layer name,
                // and every answer is image/png whatever format was asked.
                enviar(ex, 200, "image/png", Archivos.png(entero(p.get("WIDTH"), 256), entero(p.get("HEIGHT"), 256),
                        Archivos.color(p.get("layers"))));
                return;
            }
            if (nombre.equals("syncdownzip")) {
                byte[] zip = zips.get(String.valueOf(p.get("zipname")));
                enviar(ex, zip == null ? 404 : 200, "application/octet-stream", zip == null ? new byte[0] : zip);
                return;
            }
            JsonObject respuesta = new JsonObject();
            try {
                JsonElement raw = responder(nombre, p, token);
                if (raw == null) {
                    enviar(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                respuesta.addProperty("result", 0);
                respuesta.addProperty("errorUi", "");
                JsonObject content = new JsonObject();
                content.add("raw", raw);
                respuesta.add("content", content);
            } catch (Rechazo r) {
                respuesta.addProperty("result", 1);
                respuesta.addProperty("errorUi", r.getMessage());
            }
            enviar(ex, 200, "application/json; charset=utf-8", respuesta.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            enviar(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** content.raw of each call; null for an unknown call. */
    private JsonElement responder(String nombre, Map<String, String> p, String token) throws Rechazo, IOException {
        if (fallidas.contains(nombre)) {
            throw new Rechazo("Error procesando " + nombre);
        }
        String login = String.valueOf(p.get("loginid")).toLowerCase(Locale.ROOT);
        switch (nombre) {
            case "service": {
                String ultima = ultimaSync.getOrDefault(login, datos.servicio.get("LastSyncDate").getAsString());
                JsonObject u = datos.usuario(login);
                JsonObject raw = new JsonObject();
                raw.add("WelcomeMessage", datos.servicio.get("WelcomeMessage"));
                raw.add("Context", datos.servicio.get("Context"));
                raw.add("Version", datos.servicio.get("Version"));
                raw.addProperty("LastSyncDate", ultima);
                raw.addProperty("NeedsSync", String.valueOf(u != null && datos.ultimaModificacion(u).compareTo(ultima) > 0));
                raw.addProperty("allowTestSyncXp", allowTestSyncXp);
                return raw;
            }
            case "authenticate":
                return datos.login(autenticado(p), token);
            case "needsync": {
                JsonObject raw = new JsonObject();
                raw.addProperty("needSync", datos.ultimaModificacion(autenticado(p)).compareTo(String.valueOf(p.get("lastsyncdatetime"))) > 0);
                return raw;
            }
            case "synclayertypes":
                usuario(p);
                return datos.tiposCapa.deepCopy();
            case "syncscheme": {
                JsonObject prod = productor(p, "productorid_filter");
                Map<String, String> lotesSyncTime = null;
                if (p.get("lotes_synctime") != null) {
                    lotesSyncTime = new LinkedHashMap<>();
                    for (JsonObject l : DatosMuestra.objetos(JsonParser.parseString(p.get("lotes_synctime")).getAsJsonObject(), "lotes_synctime")) {
                        lotesSyncTime.put(l.get("Uuid").getAsString(), l.get("SyncTime").getAsString());
                    }
                }
                JsonArray prods = new JsonArray();
                prods.add(DatosMuestra.esquema(prod, lista(p.get("campos_seleccionados"), true), lista(p.get("campanias_seleccionadas"), true),
                        lotesSyncTime, p.get("lastsyncdatetime"), "true".equals(p.get("is_sync_complete"))));
                ultimaSync.put(login, ahora());
                return conLista("Productores", prods);
            }
            case "synclotes":
            case "synclayers": {
                JsonArray lotes = new JsonArray();
                for (JsonObject campo : DatosMuestra.objetos(productor(p, "productorid"), "Campos")) {
                    if (!campo.get("Id").getAsString().equals(p.get("campoid"))) {
                        continue;
                    }
                    for (JsonObject lote : DatosMuestra.objetos(campo, "Lotes")) {
                        if (nombre.equals("synclayers")) {
                            lotes.add(DatosMuestra.loteCompleto(lote, null, null));
                        } else if (lote.get("Uuid").getAsString().equals(p.get("loteuuid"))) {
                            lotes.add(DatosMuestra.loteCompleto(lote, lista(p.get("capas_shape_seleccionadas"), false),
                                    lista(p.get("capas_raster_seleccionadas"), false)));
                        }
                    }
                }
                return conLista("Lotes", lotes);
            }
            case "pushpois":
            case "pushtracks":
            case "pushattributes":
            case "pushattributessd":
            case "pushpomsmd":
            case "pushprecipitacion":
            case "pushpoms": {
                usuario(p);
                JsonArray tomados = new JsonArray();
                List<JsonObject> items = items(p.get(CARGAS.get(nombre)));
                for (JsonObject item : items) {
                    if (!(item.has("Uuid") && rechazados.contains(item.get("Uuid").getAsString()))) {
                        tomar(nombre, item, tomados);
                        datos.guardar(nombre, item);
                    }
                }
                JsonObject ids = new JsonObject();
                ids.add("Successfull", tomados);
                JsonObject raw = mensaje("Recibidos", items.size());
                raw.add("SyncUuidLists", ids);
                return raw;
            }
            case "interpolate":
                usuario(p);
                return mensaje("Interpolados", items(p.get("array_poms")).size());
            case "pushlog":
                return mensaje("Registrados", 1);
            case "updatetoken":
                return mensaje("Registrados", p.get("tokenPush") == null ? 0 : 1);
            case "synczip":
                return "true".equals(p.get("NoGenerar")) ? mensaje("Generados", 0) : generarZips(usuario(p), login);
            default:
                return null;
        }
    }

    private JsonObject usuario(Map<String, String> p) throws Rechazo {
        JsonObject u = datos.usuario(p.get("loginid"));
        if (u == null) {
            throw new Rechazo("Usuario inexistente");
        }
        return u;
    }

    private JsonObject autenticado(Map<String, String> p) throws Rechazo {
        JsonObject u = datos.autenticar(p.get("loginid"), p.get("password"));
        if (u == null) {
            throw new Rechazo("Usuario o contrase\u00f1a incorrectos");
        }
        return u;
    }

    private JsonObject productor(Map<String, String> p, String campo) throws Rechazo {
        JsonObject prod = datos.productorDe(usuario(p), p.get(campo));
        if (prod == null) {
            throw new Rechazo("El productor no esta asociado al usuario");
        }
        return prod;
    }

    /** Builds the data and images tar.gz of the user's productores for syncdownzip.ashx. */
    private JsonObject generarZips(JsonObject u, String login) throws IOException {
        String base = login + "_" + zipsGenerados.incrementAndGet();
        Map<String, byte[]> archivosDatos = new LinkedHashMap<>();
        Map<String, byte[]> imagenes = new LinkedHashMap<>();
        JsonArray prods = new JsonArray();
        int lotes = 0;
        for (JsonObject prod : datos.productoresDe(u)) {
            prods.add(DatosMuestra.esquema(prod, null, null, null, null, true));
            for (JsonObject lote : DatosMuestra.lotesDe(prod)) {
                String uuid = lote.get("Uuid").getAsString();
                lotes++;
                archivosDatos.put(uuid + "_lote_data.json", DatosMuestra.loteCompleto(lote, null, null).toString().getBytes(StandardCharsets.UTF_8));
                imagenes.put(uuid + ".png", Archivos.png(200, 150, Archivos.color(uuid)));
                for (JsonObject capa : DatosMuestra.objetos(lote, "Layers")) {
                    int[] t = DatosMuestra.tamanio(capa);
                    imagenes.put(capa.get("Uuid").getAsString() + ".png", Archivos.png(t[0], t[1], Archivos.color(capa.get("Uuid").getAsString())));
                }
            }
        }
        archivosDatos.put(base + "_user_data.json", conLista("Productores", prods).toString().getBytes(StandardCharsets.UTF_8));
        if (entradaDaniada != null) {
            archivosDatos.put(entradaDaniada, "{roto".getBytes(StandardCharsets.UTF_8));
        }
        zips.put(base + "_data.tar.gz", zipsDaniados ? "no es un tar.gz".getBytes(StandardCharsets.UTF_8) : Archivos.tarGz(archivosDatos));
        zips.put(base + "_images.tar.gz", Archivos.tarGz(imagenes));
        ultimaSync.put(login, ahora());

        JsonObject raw = new JsonObject();
        raw.addProperty("dataZip", base + "_data.tar.gz");
        raw.addProperty("imagesZip", base + "_images.tar.gz");
        raw.addProperty("lotesCount", lotes);
        return raw;
    }

    /** Items of a push payload: a bare array, or the one list inside an object ({"pois_list":[...]}). */
    private static List<JsonObject> items(String carga) {
        List<JsonObject> items = new ArrayList<>();
        if (carga != null) {
            JsonElement e = JsonParser.parseString(carga);
            JsonArray arr = e.isJsonArray() ? e.getAsJsonArray() : e.getAsJsonObject().entrySet().iterator().next().getValue().getAsJsonArray();
            for (JsonElement item : arr) {
                items.add(item.getAsJsonObject());
            }
        }
        return items;
    }

    /** Adds the uuid(s) taken from one pushed item. */
    private static void tomar(String nombre, JsonObject item, JsonArray tomados) {
        switch (nombre) {
            case "pushattributessd":
                for (JsonObject a : DatosMuestra.objetos(item, "Atributos")) {
                    tomados.add(a.get("Uuid"));
                }
                break;
            case "pushpomsmd":
                List<JsonObject> monitoreos = DatosMuestra.objetos(item, "monitoreos");
                monitoreos.addAll(DatosMuestra.objetos(item, "estimaciones"));
                for (JsonObject mon : monitoreos) {
                    for (JsonObject d : DatosMuestra.objetos(mon, "data")) {
                        tomados.add(d.get("idMonitoring_data").getAsString());
                    }
                }
                break;
            case "pushprecipitacion": // sin uuid: se identifica por productor, campo y fecha
                tomados.add(item.get("IdProductor").getAsString() + "|" + item.get("IdCampo").getAsString() + "|" + item.get("Fecha").getAsString());
                break;
            default:
                tomados.add(item.get("Uuid"));
        }
    }

    private static JsonObject mensaje(String clave, int cantidad) {
        JsonObject msg = new JsonObject();
        msg.addProperty(clave, cantidad);
        JsonObject raw = new JsonObject();
        raw.add("Message", msg);
        return raw;
    }

    private static JsonObject conLista(String clave, JsonArray lista) {
        JsonObject o = new JsonObject();
        o.add(clave, lista);
        return o;
    }

    /** CSV to list; null when absent, and also when empty if empty means "all". */
    private static List<String> lista(String csv, boolean vacioEsTodo) {
        if (csv == null || (vacioEsTodo && csv.trim().isEmpty())) {
            return null;
        }
        List<String> l = new ArrayList<>();
        for (String s : csv.split(",")) {
            if (!s.trim().isEmpty()) {
                l.add(s.trim());
            }
        }
        return l;
    }

    static String ahora() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int entero(String s, int porDefecto) {
        return s == null ? porDefecto : Integer.parseInt(s.trim());
    }

    static Map<String, String> parametros(String texto, Charset cs) {
        Map<String, String> p = new LinkedHashMap<>();
        if (texto != null && !texto.isEmpty()) {
            for (String par : texto.split("&")) {
                int i = par.indexOf('=');
                if (i > 0) {
                    p.put(URLDecoder.decode(par.substring(0, i), cs), URLDecoder.decode(par.substring(i + 1), cs));
                }
            }
        }
        return p;
    }

    /** Charset of a form body: the one its Content-Type names, else ISO-8859-1 (UrlEncodedFormEntity's default). */
    private static Charset charset(HttpExchange ex) {
        Matcher m = Pattern.compile("charset=([\\w-]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.ISO_8859_1;
    }

    /**
     * Bodies go out uncompressed even when the request asks for gzip: the app's gzip wrapper
     * (HttpReq.GzipDecompressingEntity) opens a new GZIPInputStream on every getContent(), and
     * httpclient 4.5 calls getContent() again when it releases the response, so a gzipped answer
     * ends in "Attempted read from closed stream".
     */
    private static void enviar(HttpExchange ex, int status, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(status, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(cuerpo);
        }
    }

    /** A request the backend refuses: answered with result 1 and the text as errorUi. */
    private static class Rechazo extends Exception {
        private static final long serialVersionUID = 1L;

        Rechazo(String mensaje) {
            super(mensaje);
        }
    }
}
