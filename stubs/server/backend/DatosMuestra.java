// Stand-in for the Puma backend's database: reads the sample data (users, productores with their
// campos, lotes, layers, campaigns, points and monitoring templates, layer types, service info)
// from JSON files and builds the JSON the app parses, filtered by user, productor, campo, lote,
// selected layer types and campaigns.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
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

    // ---- lo recibido ----

    /**
     * Keeps a pushed item in the data, in the shape the downloads serve, so that the next download
     * carries it: POIs and the directed V1 points replace theirs by Uuid (a point deleted on the
     * device is dropped), attributes and sheet attributes take the pushed values, rain records replace the
     * campo's record of that date, monitoring data replaces its own (data made on the device gets
     * the next id of its monitoreo). Tracks are not downloaded, so not kept.
     */
    synchronized void guardar(String llamada, JsonObject item) {
        switch (llamada) {
            case "pushpois":
                guardarPunto(lote(item.get("IdLote")), "PuntosDeInteres", item, item);
                break;
            case "pushpoms": {
                // the downloads carry the platform's (directed) points, which the app files as such:
                // a point made on the device stays the device's own
                JsonObject lote = lote(item.get("LoteId"));
                if (lote == null || buscar(lista(lote, "PuntosDeMonitoreo"), "Uuid", item.get("Uuid").getAsString()) == null) {
                    break;
                }
                JsonObject pom = item.deepCopy();
                renombrar(pom, "UserId", "CreatedBy", "ProductorId", "IdProductor", "CampoId", "IdCampo", "LoteId", "IdLote",
                        "CampaniaId", "IdCampania", "FecAlta", "CreatedDateTime", "IdGrupoTemplate", "IdOriginalGrupoTemplate");
                completar(pom, "Titulo", "Descripcion", "TituloAgrupacion", "LatitudModificacion", "LongitudModificacion", "Origen", "IndTipo");
                for (JsonObject info : objetos(pom, "InformacionRequerida")) {
                    completar(info, "ValorTexto", "Base64Image1", "Base64Image2", "Base64Image3",
                            "Image1Description", "Image2Description", "Image3Description");
                }
                guardarPunto(lote, "PuntosDeMonitoreo", item, pom);
                break;
            }
            case "pushattributes": {
                JsonObject campania = campania(item);
                if (campania != null) {
                    guardarAtributo(lista(campania, "Atributos"), item);
                }
                break;
            }
            case "pushattributessd": {
                JsonObject campania = campania(item);
                if (campania == null) {
                    break;
                }
                for (JsonObject hoja : objetos(campania, "Sheets")) {
                    if (hoja.get("idSheets").getAsString().equals(item.get("idSheets").getAsString())) {
                        JsonArray atributos = lista(hoja, "Atributos");
                        for (JsonObject a : objetos(item, "Atributos")) {
                            if (buscar(atributos, "Uuid", a.get("Uuid").getAsString()) == null) {
                                JsonObject nuevo = nuevoDePlantilla(campania, hoja, a);
                                if (nuevo != null) {
                                    atributos.add(nuevo);
                                }
                            }
                            guardarAtributo(atributos, a);
                        }
                    }
                }
                break;
            }
            case "pushprecipitacion": {
                JsonObject p = productor(item.get("IdProductor").getAsString());
                if (p != null) {
                    JsonArray lluvias = lista(p, "Precipitaciones");
                    quitar(lluvias, item, "IdCampo", "Fecha");
                    lluvias.add(item.deepCopy());
                }
                break;
            }
            case "pushpomsmd":
                for (String clave : Arrays.asList("monitoreos", "estimaciones")) {
                    for (JsonObject mon : objetos(item, clave)) {
                        guardarMonitoreo(item, clave, mon);
                    }
                }
                break;
            default:
        }
    }

    private void guardarPunto(JsonObject lote, String clave, JsonObject item, JsonObject punto) {
        if (lote != null) {
            JsonArray puntos = lista(lote, clave);
            quitar(puntos, item, "Uuid");
            if (!"ELIMINADO_DISPOSITIVO".equals(texto(item, "Estado"))) {
                puntos.add(punto);
            }
        }
    }

    /** The attribute of the same Uuid takes the pushed values. */
    private static void guardarAtributo(JsonArray lista, JsonObject item) {
        JsonObject a = buscar(lista, "Uuid", item.get("Uuid").getAsString());
        if (a != null) {
            for (String clave : Arrays.asList("Uuid", "IdTipoAmbiente", "IdCapaAmbiente", "UpdatedBy", "Id", "Id_Attributes_value",
                    "ValorFecha", "ValorTexto", "ValorNumero")) {
                if (item.has(clave)) {
                    // the app sends an empty value as ""
                    a.add(clave, "".equals(texto(item, clave)) ? JsonNull.INSTANCE : item.get(clave).deepCopy());
                }
            }
        }
    }

    /** A sheet attribute the device made from the sheet's template, as the downloads give one. */
    private static JsonObject nuevoDePlantilla(JsonObject campania, JsonObject hoja, JsonObject item) {
        for (JsonObject plantilla : objetos(campania, "TemplateSheets")) {
            if (!plantilla.get("idSheets").equals(hoja.get("idSheets"))) {
                continue;
            }
            for (JsonObject t : objetos(plantilla, "Atributos")) {
                if (t.get("id_atributo").getAsString().equals(item.get("IdAtributo").getAsString())) {
                    JsonObject a = item.deepCopy();
                    renombrar(a, "ProductorId", "IdProductor", "CampoId", "IdCampo", "LoteId", "IdLote", "CampaniaId", "IdCampania");
                    a.remove("idSheets");
                    a.add("IdTipoAmbiente", item.has("IdTipoAmbiente") ? item.get("IdTipoAmbiente") : JsonNull.INSTANCE);
                    a.add("CreatedBy", item.get("UpdatedBy"));
                    a.addProperty("AgregadoManualmente", false);
                    a.add("NombreAtributo", t.get("name"));
                    a.add("Leyenda", t.get("name"));
                    a.addProperty("MostrarEnVisualizador", true);
                    a.addProperty("IdListaSeleccion", 0);
                    a.addProperty("IdTipoCalculo", t.get("formula").getAsString().isEmpty() ? 0 : 1);
                    a.add("IdAtributoCategoria", hoja.get("idSheets_categories"));
                    a.addProperty("CreadoDesdeTemplate", true);
                    a.addProperty("SyncTime", BackendStandIn.ahora());
                    a.add("Orden", t.get("order"));
                    return a;
                }
            }
        }
        return null;
    }

    /** Monitoring data of one pushed monitoreo into its lote's category and monitoreo. */
    private void guardarMonitoreo(JsonObject categoriaEnviada, String clave, JsonObject mon) {
        JsonObject lote = lote(mon.get("id_lote"));
        if (lote == null) {
            return;
        }
        JsonArray categorias = lista(lote, "CategoriasDeMonitoreo");
        JsonObject categoria = buscar(categorias, "idCategory", categoriaEnviada.get("idCategory").getAsString());
        if (categoria == null) {
            categoria = new JsonObject();
            categoria.add("idCategory", categoriaEnviada.get("idCategory"));
            categoria.add("nameCategory", categoriaEnviada.get("nameCategory"));
            categoria.add("estimaciones", new JsonArray());
            categoria.add("monitoreos", new JsonArray());
            categorias.add(categoria);
        }
        // the monitoreo is known by its id, in whichever of the two lists the device filed it
        JsonObject m = buscar(lista(categoria, "monitoreos"), "id", mon.get("id").getAsString());
        if (m == null) {
            m = buscar(lista(categoria, "estimaciones"), "id", mon.get("id").getAsString());
        }
        if (m == null) {
            m = mon.deepCopy();
            m.add("data", new JsonArray());
            lista(categoria, clave).add(m);
        }
        JsonArray datas = lista(m, "data");
        for (JsonObject d : objetos(mon, "data")) {
            JsonObject dato = d.deepCopy();
            if (dato.get("idMonitoring_data").getAsLong() == 0) {
                long ultimo = 0;
                for (JsonObject otro : objetos(m, "data")) {
                    ultimo = Math.max(ultimo, otro.get("idMonitoring_data").getAsLong());
                }
                dato.addProperty("idMonitoring_data", String.valueOf(ultimo + 1));
            }
            for (JsonObject punto : objetos(dato, "points")) {
                for (JsonObject variable : objetos(punto, "variables")) {
                    // the device does not send the variable's category: it is the one pushed
                    poner(variable, "categoria_id", categoriaEnviada.get("idCategory"));
                }
            }
            quitar(datas, dato, "idMonitoring_data");
            datas.add(dato);
        }
    }

    private JsonObject lote(JsonElement id) {
        for (JsonElement p : productores) {
            for (JsonObject l : lotesDe(p.getAsJsonObject())) {
                if (id != null && l.get("Id").getAsString().equals(id.getAsString())) {
                    return l;
                }
            }
        }
        return null;
    }

    private JsonObject campania(JsonObject item) {
        JsonObject lote = lote(item.has("LoteId") ? item.get("LoteId") : item.get("IdLote"));
        String id = (item.has("CampaniaId") ? item.get("CampaniaId") : item.get("IdCampania")).getAsString();
        return lote == null ? null : buscar(lista(lote, "Campanias"), "Id", id);
    }

    /** The object's list under the key, made empty when absent. */
    private static JsonArray lista(JsonObject o, String clave) {
        if (!(o.has(clave) && o.get(clave).isJsonArray())) {
            o.add(clave, new JsonArray());
        }
        return o.getAsJsonArray(clave);
    }

    private static JsonObject buscar(JsonArray lista, String clave, String valor) {
        for (JsonElement e : lista) {
            if (valor.equals(texto(e.getAsJsonObject(), clave))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Removes the elements that equal the item in all the keys. */
    private static void quitar(JsonArray lista, JsonObject item, String... claves) {
        for (int i = lista.size() - 1; i >= 0; i--) {
            boolean igual = true;
            for (String clave : claves) {
                igual &= String.valueOf(texto(item, clave)).equals(texto(lista.get(i).getAsJsonObject(), clave));
            }
            if (igual) {
                lista.remove(i);
            }
        }
    }

    private static String texto(JsonObject o, String clave) {
        return o.has(clave) && !o.get(clave).isJsonNull() && o.get(clave).isJsonPrimitive() ? o.get(clave).getAsString() : null;
    }

    /** Pushed key -> downloaded key, in pairs. */
    private static void renombrar(JsonObject o, String... pares) {
        for (int i = 0; i < pares.length; i += 2) {
            if (o.has(pares[i])) {
                o.add(pares[i + 1], o.remove(pares[i]));
            }
        }
    }

    /** Keys the app leaves out for a null value and the download requires: given as "". */
    private static void completar(JsonObject o, String... claves) {
        for (String clave : claves) {
            if (!o.has(clave) || o.get(clave).isJsonNull()) {
                o.addProperty(clave, "");
            }
        }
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
