/*
 * Holds one map layer's identifiers, descriptive strings, image blobs, timestamps, display
 * settings and a parsed LayerExtent. Instances are built from three sources: a Parcel, a server
 * JSON object and a local database Cursor. createListFromJson passes each array element to
 * createFromJson, which copies the fields and rewrites the url: it prefixes the images host from
 * PumaPreferences, appends the extent's BBOX, and replaces WIDTH and HEIGHT with a size that is
 * 1000 wide. createFromCursor reads the stored columns and parses the extent from the stored url
 * as it is. hasDifferentData reports whether any field in a fixed set differs between two
 * instances.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;
import android.os.Parcel;

import com.selnorio.android.puma.PumaPreferences;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Layer implements Serializable {

    private static final long serialVersionUID = 7617855816380381282L;

    /**
     * Rebuilds a layer by reading values from the Parcel in a fixed sequence. Parcel reads are
     * positional, so this sequence must match the one used when the Parcel was written, and adding
     * or moving a field here needs the same change on the writing side. extent, the satellite and
     * colouring strings, id_tipo_indice_capa and estimationElaborationDate are not read and keep
     * their defaults. layerOpacity and layerOrder come from the Parcel, not from the no-argument
     * constructor's defaults.
     */
    protected Layer(Parcel in) {
        this.id_productor = in.readInt();
        this.id_campo = in.readInt();
        this.id_lote = in.readInt();
        this.id_campania = in.readInt();
        this.id = in.readInt();

        this.uuid = in.readString();
        this.descripcion = in.readString();
        this.url = in.readString();
        this.tipo = in.readString();
        this.image = in.createByteArray();
        this.smallImage = in.createByteArray();

        this.syncTime = in.readString();
        this.createdDateTime = in.readString();
        this.updatedDateTime = in.readString();
        this.deletedDateTime = in.readString();
        this.htmlRefs = in.readString();

        this.ogrInfo = in.readString();
        this.lastSyncDateTime = in.readString();

        this.uuidLote = in.readString();

        this.id_tipo_capa = in.readInt();

        // Booleans travel as a byte, and any non-zero value reads as true.
        this.is_capa_raster = in.readByte() != 0;

        this.layerOpacity = in.readInt();
        this.layerOrder = in.readInt();
        this.isSelected = in.readByte() != 0;
    }

    public String getOgrInfo() {
        return ogrInfo;
    }

    public void setOgrInfo(String ogrInfo) {
        this.ogrInfo = ogrInfo;
    }

    public int getId_productor() {
        return id_productor;
    }

    public void setId_productor(int id_productor) {
        this.id_productor = id_productor;
    }

    public int getId_campo() {
        return id_campo;
    }

    public int getId_lote() {
        return id_lote;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }


    /**
     * Numeric ids stay 0 when a source does not supply them; id holds the IdLayer value from JSON
     * or the _id column from the database.
     */
    private int id_productor, id_campo, id_lote, id_campania, id;

    private String descripcion, url, tipo;

    /**
     * Null until parsed; it stays null when createFromJson fails to parse the extent, and after
     * the Parcel constructor, which does not read it.
     */
    private LayerExtent extent;

    /**
     * Filled only from the Parcel or from the image and small_image blob columns; createFromJson
     * leaves both null.
     */
    private byte[] image, smallImage;

    private String syncTime;

    private String createdDateTime;

    private String updatedDateTime;

    private String deletedDateTime;

    private String htmlRefs;

    private String ogrInfo;

    private String lastSyncDateTime;

    /**
     * Optional values, set only when present and non-null in JSON or when the matching column can
     * be read from a cursor.
     */
    private String satelliteDate, satelliteSensorType, colouringReference;

    private String uuid;

    private boolean isSelected;
    private String uuidLote;
    private int id_tipo_capa;

    private boolean is_capa_raster;

    /**
     * Display settings that createFromJson and createFromCursor never assign, so layers from those
     * factories keep the constructor values of 255 and 999 until a setter changes them.
     */
    private int layerOpacity;
    private int layerOrder;

    private int id_tipo_indice_capa;
    private String estimationElaborationDate;

    public LayerExtent getExtent() {
        return extent;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public int getId_campania() {
        return id_campania;
    }

    public void setId_campania(int id_campania) {
        this.id_campania = id_campania;
    }

    public byte[] getSmallImage() {
        return smallImage;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public String getUpdatedDateTime() {
        return updatedDateTime;
    }

    public String getDeletedDateTime() {
        return deletedDateTime;
    }

    public String getHtmlRefs() {
        return htmlRefs;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    public String getLastSyncDateTime() {
        return lastSyncDateTime;
    }

    public void setLastSyncDateTime(String lastSyncDateTime) {
        this.lastSyncDateTime = lastSyncDateTime;
    }

    public String getSatelliteDate() {
        return satelliteDate;
    }

    public String getSatelliteSensorType() {
        return satelliteSensorType;
    }

    public String getColouringReference() {
        return colouringReference;
    }

    public String getUuidLote() {
        return uuidLote;
    }

    /**
     * Used by both factories. Only opacity and order get non-zero starting values; every other
     * field keeps the Java default until a factory assigns it.
     */
    public Layer() {
        super();


        this.layerOpacity = 255;
        this.layerOrder = 999;

    }

    public int getId_tipo_capa() {
        return id_tipo_capa;
    }

    public boolean is_capa_raster() {
        return is_capa_raster;
    }

    public void setIs_capa_raster(boolean is_capa_raster) {
        this.is_capa_raster = is_capa_raster;
    }

    public int getLayerOpacity() {
        return layerOpacity;
    }

    public void setLayerOpacity(int layerOpacity) {
        this.layerOpacity = layerOpacity;
    }

    public int getLayerOrder() {
        return layerOrder;
    }

    public void setLayerOrder(int layerOrder) {
        this.layerOrder = layerOrder;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getId_tipo_indice_capa() {
        return id_tipo_indice_capa;
    }

    public String getEstimationElaborationDate() {
        return estimationElaborationDate;
    }

    /**
     * Returns true at the first compared field that differs, and false only when all of them
     * match; a null argument counts as different. Strings are compared first by presence and then
     * with equals, and ints with !=. ogrInfo, syncTime, lastSyncDateTime, colouringReference, both
     * images, the extent, the raster flag, opacity, order and selection are not compared, so a
     * change limited to them returns false.
     */
    public boolean hasDifferentData(Layer l) {

        if(l == null) {
            return true;
        }

        if(l.id_tipo_capa!= this.id_tipo_capa) {
            return true;
        }

        // This pair of checks, repeated for each string field, treats null against non-null as
        // different and two nulls as equal, and otherwise defers to equals.
        if(l.uuidLote!= null && this.uuidLote == null || l.uuidLote== null && this.uuidLote != null) {
            return true;
        }

        if(l.uuidLote!= null && this.uuidLote != null) {
            if (! l.uuidLote.equals(this.uuidLote)) {
                return true;
            }
        }


        if(l.htmlRefs != null && this.htmlRefs == null || l.htmlRefs == null && this.htmlRefs != null) {
            return true;
        }
        if(l.htmlRefs != null && this.htmlRefs != null) {
            if(! l.htmlRefs.equals(this.htmlRefs)) {
                return true;
            }
        }

        if(l.deletedDateTime!= null && this.deletedDateTime == null || l.deletedDateTime== null && this.deletedDateTime != null) {
            return true;
        }

        if(l.deletedDateTime!= null && this.deletedDateTime != null) {
            if(! l.deletedDateTime.equals(this.deletedDateTime)) {
                return true;
            }
        }


        if(l.updatedDateTime!= null && this.updatedDateTime == null || l.updatedDateTime== null && this.updatedDateTime != null) {
            return true;
        }

        if(l.updatedDateTime!= null && this.updatedDateTime != null) {
            if (!l.updatedDateTime.equals(this.updatedDateTime)) {
                return true;
            }
        }


        if(l.createdDateTime!= null && this.createdDateTime == null || l.createdDateTime== null && this.createdDateTime != null) {
            return true;
        }

        if(l.createdDateTime!= null && this.createdDateTime != null) {
            if (!l.createdDateTime.equals(this.createdDateTime)) {
                return true;
            }
        }


        if(l.tipo!= null && this.tipo == null || l.tipo == null && this.tipo != null) {
            return true;
        }

        if(l.tipo != null && this.tipo != null) {
            if (!l.tipo.equals(this.tipo)) {
                return true;
            }
        }

        if(l.url!= null && this.url == null || l.url== null && this.url != null) {
            return true;
        }

        if(l.url != null && this.url != null) {
            if (!l.url.equals(this.url)) {
                return true;
            }
        }


        if(l.descripcion!= null && this.descripcion == null || l.descripcion== null && this.descripcion != null) {
            return true;
        }

        if(l.descripcion != null && this.descripcion != null) {
            if (!l.descripcion.equals(this.descripcion)) {
                return true;
            }
        }


        if(l.uuid!= null && this.uuid == null || l.uuid== null && this.uuid != null) {
            return true;
        }

        if(l.uuid!= null && this.uuid != null) {
            if(!l.uuid.equals(this.uuid)) {
                return true;
            }
        }

        //Evaluate integers
        if(l.id!= this.id) {
            return true;
        }
        if(l.id_campania!= this.id_campania) {
            return true;
        }
        if(l.id_lote!= this.id_lote) {
            return true;
        }
        if(l.id_campo!= this.id_campo) {
            return true;
        }
        if(l.id_productor!= this.id_productor) {
            return true;
        }


        if(l.satelliteDate!= null && this.satelliteDate == null || l.satelliteDate== null && this.satelliteDate != null) {
            return true;
        }

        if(l.satelliteDate != null && this.satelliteDate != null) {
            if(!l.satelliteDate.equals(this.satelliteDate)) {
                return true;
            }
        }


        if(l.satelliteSensorType!= null && this.satelliteSensorType == null || l.satelliteSensorType== null && this.satelliteSensorType != null) {
            return true;
        }

        if(l.satelliteSensorType != null && this.satelliteSensorType != null) {
            if(!l.satelliteSensorType.equals(this.satelliteSensorType)) {
                return true;
            }
        }


        // Both the presence and the value of estimationElaborationDate are compared here.
        if(l.estimationElaborationDate!= null && this.estimationElaborationDate == null || l.estimationElaborationDate== null && this.estimationElaborationDate != null) {
            return true;
        }

        if(l.estimationElaborationDate != null && this.estimationElaborationDate != null) {
            if(!l.estimationElaborationDate.equals(this.estimationElaborationDate)) {
                return true;
            }
        }


        if(l.id_tipo_indice_capa != this.id_tipo_indice_capa) {
            return true;
        }


        // Reached only when every compared string and int matches, including fields that are null
        // on both sides.
        return false;

    }



    // ////////////////////////////////////////
    // Utilities for loading from database and from Cloud.

    /**
     * Creates a Layer from a JSONObject
     */

    private static Layer createFromJson(JSONObject json) throws JSONException {
        // Required keys are read with getString or getInt, which throw JSONException when the key
        // is missing; that ends the whole list build in createListFromJson. Optional keys are
        // guarded with has and isNull, and when absent their fields stay null or 0.
        Layer c = new Layer();

        c.uuid = json.getString("Uuid");
        c.id_productor = json.getInt("IdProductor");
        c.id_campo = json.getInt("IdCampo");
        c.id_lote = json.getInt("IdLote");
        c.id_campania = json.getInt("IdCampania");
        c.id = json.getInt("IdLayer");
        c.descripcion = json.getString("Nombre");
        c.url = json.getString("UrlMapServer");
        c.tipo = json.getString("DescripcionTipoCapa");
        c.ogrInfo = json.getString("OgrInfo");

        c.syncTime = json.getString("SyncTime");

        if(json.has("CreatedDateTime") && !json.isNull("CreatedDateTime")) {
            c.createdDateTime = json.getString("CreatedDateTime");
        }

        if(json.has("UpdatedDateTime") && !json.isNull("UpdatedDateTime")) {
            c.updatedDateTime = json.getString("UpdatedDateTime");
        }

        if(json.has("DeletedDateTime") && !json.isNull("DeletedDateTime")) {
            c.deletedDateTime = json.getString("DeletedDateTime");
        }

        if(json.has("HtmlRefs") && !json.isNull("HtmlRefs")) {
            c.htmlRefs = json.getString("HtmlRefs");
        }

        if(json.has("SatelliteDate") && !json.isNull("SatelliteDate")) {
            c.satelliteDate = json.getString("SatelliteDate");
        }

        if(json.has("ColouringReference") && !json.isNull("ColouringReference")) {
            c.colouringReference = json.getString("ColouringReference");
        }

        if(json.has("SatelliteSensorType") && !json.isNull("SatelliteSensorType")) {
            c.satelliteSensorType = json.getString("SatelliteSensorType");
        }

        // UuidLote and Tipo are required as well. The int Tipo fills id_tipo_capa, while
        // DescripcionTipoCapa above fills the tipo string.
        c.uuidLote = json.getString("UuidLote");

        c.id_tipo_capa = json.getInt("Tipo");

        // An explicit EsCapaRaster value takes precedence. Without that key the flag is inferred
        // from the tipo text, so a tipo of RASTER_X yields true, and any other or empty tipo
        // leaves it false.
        if(json.has("EsCapaRaster")) {
            c.is_capa_raster = json.getBoolean("EsCapaRaster");
        } else if (StringUtils.isNotEmpty(c.tipo) && c.tipo.startsWith("RASTER_")) {
            c.is_capa_raster = true;
        }

        //extent parse
        String urlForExtent = c.url + "";

        //To parse the layer extent, use the images host followed by the layer path.
        urlForExtent = PumaPreferences.getInstance().getServerHostImages() + "?" + urlForExtent;

        // On success the BBOX parameter is appended to the prefixed url and the extent is stored.
        // On any exception the stack trace is printed, extent stays null and no BBOX is added.
        try {
            // The raster flag must already be set here, because it decides whether parseFromUrl
            // looks for mapext= or Extent: first.
            LayerExtent extent = LayerExtent.parseFromUrl(c.is_capa_raster, c.id_tipo_capa, urlForExtent);
            String bboxStr = extent.ToBBoxString();
            urlForExtent += bboxStr;
            c.extent = extent;


        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Fallback size, used when the WIDTH and HEIGHT values cannot be read from the url.
        int finalWidth = 1000;
        int finalHeight = 750;

        try {
            //Scale the height to a fixed width of 1000, keeping the aspect ratio.

            int widthStartIndex = urlForExtent.indexOf("WIDTH=");
            // Each value ends at the next ampersand; the BBOX appended above supplies one when
            // WIDTH or HEIGHT was the last parameter. If a name or its closing ampersand is
            // missing, indexOf yields -1, substring throws, and the fallback size is kept.
            int widthEndIndex = urlForExtent.indexOf('&', widthStartIndex + 1);

            int heightStartIndex = urlForExtent.indexOf("HEIGHT=");
            int heightEndIndex = urlForExtent.indexOf('&', heightStartIndex + 1);

            String widthParam = urlForExtent.substring(widthStartIndex, widthEndIndex).replace("WIDTH=", "");
            String heightParam = urlForExtent.substring(heightStartIndex, heightEndIndex).replace("HEIGHT=", "");

            int screenWidth = Integer.parseInt(widthParam);
            // finalHeight takes the raw height before scaling. A zero width therefore makes the
            // division below throw, and this unscaled value is kept instead of 750.
            finalHeight = Integer.parseInt(heightParam);

            // Example: WIDTH=800 and HEIGHT=600 give 600 * 1000 / 800 = 750. Integer division
            // truncates, so WIDTH=768 and HEIGHT=1024 give 1333.
            finalHeight = finalHeight * 1000 / screenWidth;

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // The original parameters are renamed to DUMMYW= and DUMMYH= rather than removed, so the
        // only WIDTH and HEIGHT left are the pair appended at the end. For the first example
        // above, the url ends with &WIDTH=1000&HEIGHT=750.
        urlForExtent = urlForExtent.replace("WIDTH=", "DUMMYW=").replace("HEIGHT=", "DUMMYH=") + "&WIDTH=" + String.valueOf(finalWidth) + "&HEIGHT=" + String.valueOf(finalHeight);

        // The stored url is now the full request: the images host, the original path, the BBOX
        // when it was parsed, and the new size.
        c.url = urlForExtent;


        if(json.has("TipoIndiceVerde") && !json.isNull("TipoIndiceVerde")) {
            c.id_tipo_indice_capa = json.getInt("TipoIndiceVerde");
        }

        if(json.has("EstimationElaborationDate") && !json.isNull("EstimationElaborationDate")) {
            c.estimationElaborationDate = json.getString("EstimationElaborationDate");
        }

        return c;
    }

    /**
     * Creates a list of layers from an array  of JSONObjects
     */
    public static ArrayList<Layer> createListFromJson(JSONArray jsonArray)
            throws NumberFormatException, JSONException {
        // Elements are converted in array order; the first element that fails throws, and no
        // partial list is returned.
        ArrayList<Layer> result = new ArrayList<Layer>();
        for (int i = 0; i < jsonArray.length(); i++) {
            result.add(Layer.createFromJson(jsonArray.getJSONObject(i)));
        }
        return result;
    }

    /**
     * Reads columns by name, so the column order in the query does not matter. Unlike
     * createFromJson, this uses the url as stored and calls parseFromUrl outside any try, so a
     * null url or a url without a parsable extent makes this method throw.
     */
    public static Layer createFromCursor(Cursor c)  {
        Layer layer = new Layer();

        layer.uuid = c.getString(c.getColumnIndex("uuid"));
        layer.id_productor = c.getInt(c.getColumnIndex("id_productor"));
        layer.id_campo = c.getInt(c.getColumnIndex("id_campo"));
        layer.id_lote = c.getInt(c.getColumnIndex("id_lote"));
        layer.id = c.getInt(c.getColumnIndex("_id"));
        layer.id_campania = c.getInt(c.getColumnIndex("id_campania"));
        layer.descripcion = c.getString(c.getColumnIndex("descripcion"));
        layer.tipo = c.getString(c.getColumnIndex("tipo"));
        layer.url = c.getString(c.getColumnIndex("url"));
        layer.image = c.getBlob(c.getColumnIndex("image"));
        layer.smallImage = c.getBlob(c.getColumnIndex("small_image"));

        layer.syncTime = c.getString(c.getColumnIndex("synctime"));
        layer.createdDateTime = c.getString(c.getColumnIndex("createddatetime"));
        layer.updatedDateTime = c.getString(c.getColumnIndex("updateddatetime"));
        layer.deletedDateTime = c.getString(c.getColumnIndex("deleteddatetime"));

        layer.lastSyncDateTime = c.getString(c.getColumnIndex("lastsyncdatetime"));

        layer.htmlRefs = c.getString(c.getColumnIndex("htmlrefs"));

        layer.uuidLote = c.getString(c.getColumnIndex("uuidlote"));

        layer.id_tipo_capa = c.getInt(c.getColumnIndex("id_tipo_capa"));

        layer.ogrInfo = c.getString(c.getColumnIndex("ogrInfo"));

        boolean is_capa_raster;

        // Stored as an integer flag; any positive value means raster, and zero or a negative value
        // means not raster.
        int is_capa_raster_num = c.getInt(c.getColumnIndex("es_capa_raster"));
        if(is_capa_raster_num > 0) {
            is_capa_raster = true;
        } else {
            is_capa_raster = false;
        }

        layer.is_capa_raster = is_capa_raster;

        layer.extent = LayerExtent.parseFromUrl(is_capa_raster, layer.id_tipo_capa, layer.url);

        // Each of these optional columns is read in its own try with the failure ignored, so a
        // cursor without them still yields a layer, with those fields left null.
        try {
            layer.satelliteDate = c.getString(c.getColumnIndex("satellite_date"));
        } catch(Exception ex) { }

        try {
            layer.satelliteSensorType = c.getString(c.getColumnIndex("satellite_sensor_type"));
        } catch(Exception ex) { }

        try {
            layer.colouringReference = c.getString(c.getColumnIndex("colouring_reference"));
        } catch(Exception ex) { }

        // Both values share one try. If reading the index column fails, the date is not read
        // either, and both keep their defaults.
        try {
            layer.id_tipo_indice_capa = c.getInt(c.getColumnIndex("id_tipo_indice_capa_raster"));
            layer.estimationElaborationDate = c.getString(c.getColumnIndex("fecha_estimacion_elaboracion"));
        } catch(Exception ex) { }


        return layer;
    }

}
