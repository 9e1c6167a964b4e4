// Stand-in for the Puma backend's database: reads the sample data (users, productores with their
// campos, lotes, layers, campaigns, points and monitoring templates, layer types, service info)
// from JSON files and builds the JSON the app parses, filtered by user, productor, campo, lote,
// selected layer types and campaigns.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class DatosMuestra {

    final JsonObject servicio;
    final JsonArray tiposCapa;
    private final JsonArray usuarios;
    private final JsonArray productores;

    DatosMuestra(File dir) throws IOException {
        servicio = leer(dir, "service.json").getAsJsonObject();
        usuarios = leer(dir, "users.json").getAsJsonArray();
        tiposCapa = leer(dir, "layertypes.json").getAsJsonArray();
        productores = leer(dir, "productores.json").getAsJsonArray();
        for (JsonElement p : productores) {
            completarIds(p.getAsJsonObject());
        }
    }

    private static JsonElement leer(File dir, String nombre) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dir, nombre).toPath()), StandardCharsets.UTF_8));
    }

    /** The data file nests children in their parents; the ids of the parents are copied down here. */
    private static void completarIds(JsonObject p) {
        JsonElement idProductor = p.get("Id");
        for (JsonObject precip : objetos(p, "Precipitaciones")) {
            poner(precip, "IdProductor", idProductor);
        }
        for (JsonObject campo : objetos(p, "Campos")) {
            poner(campo, "IdProductor", idProductor);
            JsonElement idCampo = campo.get("Id");
            for (JsonObject lote : objetos(campo, "Lotes")) {
                JsonElement idLote = lote.get("Id");
                poner(lote, "IdProductor", idProductor);
                poner(lote, "IdCampo", idCampo);
                for (JsonObject capa : objetos(lote, "Layers")) {
                    poner(capa, "IdProductor", idProductor);
                    poner(capa, "IdCampo", idCampo);
                    poner(capa, "IdLote", idLote);
                    poner(capa, "UuidLote", lote.get("Uuid"));
                }
                for (String clave : Arrays.asList("Campanias", "PuntosDeInteres", "PuntosDeMonitoreo")) {
                    for (JsonObject o : objetos(lote, clave)) {
                        poner(o, "IdProductor", idProductor);
                        poner(o, "IdCampo", idCampo);
                        poner(o, "IdLote", idLote);
                    }
                }
                for (JsonObject campania : objetos(lote, "Campanias")) {
                    List<JsonObject> atributos = objetos(campania, "Atributos");
                    for (JsonObject hoja : objetos(campania, "Sheets")) {
                        atributos.addAll(objetos(hoja, "Atributos"));
                    }
                    for (JsonObject atributo : atributos) {
                        poner(atributo, "IdProductor", idProductor);
                        poner(atributo, "IdCampo", idCampo);
                        poner(atributo, "IdLote", idLote);
                        poner(atributo, "IdCampania", campania.get("Id"));
                    }
                }
                for (String clave : Arrays.asList("TemplateCatDeMonitoreo", "CategoriasDeMonitoreo")) {
                    for (JsonObject categoria : objetos(lote, clave)) {
                        List<JsonObject> monitoreos = objetos(categoria, "monitoreos");
                        monitoreos.addAll(objetos(categoria, "estimaciones"));
                        for (JsonObject m : monitoreos) {
                            poner(m, "id_productor", idProductor);
                            poner(m, "id_campo", idCampo);
                            poner(m, "id_lote", idLote);
                        }
                    }
                }
            }
        }
    }

    private static void poner(JsonObject o, String clave, JsonElement valor) {
        if (!o.has(clave)) {
            o.add(clave, valor.deepCopy());
        }
    }

    static List<JsonObject> objetos(JsonObject o, String clave) {
        List<JsonObject> lista = new ArrayList<>();
        if (o.has(clave) && o.get(clave).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(clave)) {
                lista.add(e.getAsJsonObject());
            }
        }
        return lista;
    }

    // ---- usuarios ----

    JsonObject usuario(String loginId) {
        for (JsonElement u : usuarios) {
            if (u.getAsJsonObject().get("LoginId").getAsString().equalsIgnoreCase(String.valueOf(loginId))) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** The app sends the SHA-1 of the password in hex, without leading zeros (SHAGenerator). */
    JsonObject autenticar(String loginId, String password) {
        JsonObject u = usuario(loginId);
        if (u == null || password == null) {
            return null;
        }
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(u.get("Password").getAsString().getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, sha1).equals(new BigInteger(password, 16)) ? u : null;
        } catch (NumberFormatException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    List<JsonObject> productoresDe(JsonObject usuario) {
        List<JsonObject> lista = new ArrayList<>();
        if (usuario != null) {
            for (JsonElement id : usuario.getAsJsonArray("Productores")) {
                JsonObject p = productor(id.getAsString());
                if (p != null) {
                    lista.add(p);
                }
            }
        }
        return lista;
    }

    private JsonObject productor(String id) {
        for (JsonElement p : productores) {
            if (p.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject productorDe(JsonObject usuario, String idProductor) {
        for (JsonObject p : productoresDe(usuario)) {
            if (p.get("Id").getAsString().equals(idProductor)) {
                return p;
            }
        }
        return null;
    }

    static List<JsonObject> lotesDe(JsonObject productor) {
        List<JsonObject> lotes = new ArrayList<>();
        for (JsonObject campo : objetos(productor, "Campos")) {
            lotes.addAll(objetos(campo, "Lotes"));
        }
        return lotes;
    }

    /** Newest UpdatedDateTime of the user's lotes and layers ("yyyy-MM-dd HH:mm:ss" sorts as text). */
    String ultimaModificacion(JsonObject usuario) {
        String ultima = "";
        for (JsonObject p : productoresDe(usuario)) {
            for (JsonObject lote : lotesDe(p)) {
                List<JsonObject> fechados = objetos(lote, "Layers");
                fechados.add(lote);
                for (JsonObject o : fechados) {
                    if (o.has("UpdatedDateTime") && o.get("UpdatedDateTime").getAsString().compareTo(ultima) > 0) {
                        ultima = o.get("UpdatedDateTime").getAsString();
                    }
                }
            }
        }
        return ultima;
    }

    // ---- JSON de respuesta ----

    /** Copy of the object's plain values, without its lists. */
    static JsonObject cabecera(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getValue().isJsonArray()) {
                c.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return c;
    }

    /** What authenticate.ashx answers in content.raw (the keys LoginModel parses). */
    JsonObject login(JsonObject usuario, String authToken) {
        JsonArray prods = new JsonArray();
        JsonArray campanias = new JsonArray();
        List<String> vistas = new ArrayList<>();
        for (JsonObject p : productoresDe(usuario)) {
            JsonObject prod = cabecera(p);
            JsonArray campos = new JsonArray();
            for (JsonObject campo : objetos(p, "Campos")) {
                campos.add(cabecera(campo));
                for (JsonObject lote : objetos(campo, "Lotes")) {
                    for (JsonObject c : objetos(lote, "Campanias")) {
                        String clave = p.get("Id").getAsString() + "|" + c.get("Id").getAsString();
                        if (!vistas.contains(clave)) {
                            vistas.add(clave);
                            campanias.add(cabecera(c));
                        }
                    }
                }
            }
            prod.add("Campos", campos);
            prods.add(prod);
        }
        JsonObject datosUsuario = new JsonObject();
        datosUsuario.add("Productores", prods);
        datosUsuario.add("Campanias", campanias);

        JsonObject raw = new JsonObject();
        raw.add("LoginId", usuario.get("LoginId"));
        raw.add("UserId", usuario.get("UserId"));
        raw.add("UserName", usuario.get("UserName"));
        raw.add("LastName", usuario.get("LastName"));
        raw.addProperty("AuthToken", authToken);
        raw.add("Usuario", datosUsuario);
        return raw;
    }

    /**
     * Productor as syncscheme.ashx and the zip's user data give it: campos with lote headers and
     * UuidLotes, monitoring templates and rain records. Null filters keep everything.
     */
    static JsonObject esquema(JsonObject p, List<String> campos, List<String> campanias, Map<String, String> lotesSyncTime,
                              String ultimaSync, boolean completa) {
        JsonObject prod = cabecera(p);
        prod.add("MonitoreosAsociados", p.get("MonitoreosAsociados").deepCopy());
        prod.add("Precipitaciones", p.get("Precipitaciones").deepCopy());
        JsonArray arrCampos = new JsonArray();
        for (JsonObject campo : objetos(p, "Campos")) {
            if (campos != null && !campos.contains(campo.get("Uuid").getAsString())) {
                continue;
            }
            JsonObject c = cabecera(campo);
            JsonArray lotes = new JsonArray();
            JsonArray uuids = new JsonArray();
            for (JsonObject lote : objetos(campo, "Lotes")) {
                uuids.add(lote.get("Uuid"));
                if (campanias != null && !tieneCampania(lote, campanias)) {
                    continue;
                }
                JsonObject l = cabecera(lote);
                String uuid = lote.get("Uuid").getAsString();
                boolean cambio = lotesSyncTime == null || !lote.get("SyncTime").getAsString().equals(lotesSyncTime.get(uuid))
                        || lote.get("UpdatedDateTime").getAsString().compareTo(String.valueOf(ultimaSync)) > 0;
                l.addProperty("NeedSyncFromDevice", completa || cambio);
                lotes.add(l);
            }
            c.add("Lotes", lotes);
            c.add("UuidLotes", uuids);
            arrCampos.add(c);
        }
        prod.add("Campos", arrCampos);
        return prod;
    }

    private static boolean tieneCampania(JsonObject lote, List<String> campanias) {
        for (JsonObject c : objetos(lote, "Campanias")) {
            if (campanias.contains(c.get("Id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whole lote with UuidLayers; layers are kept by type: shape layers by Tipo in capasShape,
     * raster layers by Tipo in capasRaster, "0" meaning all. Null lists keep every layer.
     */
    static JsonObject loteCompleto(JsonObject lote, List<String> capasShape, List<String> capasRaster) {
        JsonObject l = lote.deepCopy();
        JsonArray capas = new JsonArray();
        JsonArray uuids = new JsonArray();
        for (JsonObject capa : objetos(lote, "Layers")) {
            uuids.add(capa.get("Uuid"));
            List<String> pedidas = capa.get("EsCapaRaster").getAsBoolean() ? capasRaster : capasShape;
            if (pedidas == null || pedidas.contains("0") || pedidas.contains(capa.get("Tipo").getAsString())) {
                capas.add(capa.deepCopy());
            }
        }
        l.add("Layers", capas);
        l.add("UuidLayers", uuids);
        l.addProperty("NeedSyncFromDevice", false);
        return l;
    }

    /** Size the app asks the mapserver for: WIDTH 1000 and the height scaled from the layer's own WIDTH/HEIGHT. */
    static int[] tamanio(JsonObject capa) {
        Map<String, String> p = BackendStandIn.parametros(capa.get("UrlMapServer").getAsString(), StandardCharsets.UTF_8);
        return new int[]{1000, Integer.parseInt(p.get("HEIGHT")) * 1000 / Integer.parseInt(p.get("WIDTH"))};
    }
}
