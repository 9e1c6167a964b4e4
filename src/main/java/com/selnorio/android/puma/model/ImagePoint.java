/*
 * Describes a point placed on a layer image at a pixel position. It carries the user and
 * layer-image ids, a point type, a color, an image encoded as a base64 string, a title and a group
 * title, and a visibility flag. It can also link back to the monitoring point or point of interest
 * it stands for. The creation date and both links are set only through setters after construction.
 */
package com.selnorio.android.puma.model;

public class ImagePoint {
    private String uuid;
    private Layer layer;
    private int layerImageCampaniaId;
    private PixelPosition position;
    private int userId;
    private String pointType;
    private String color;
    private String base64Image;
    private String titulo;
    private String tituloAgrupacion;
    /**
     * The full constructor sets this to true, but the no-argument constructor leaves it false, so
     * such points start hidden.
     */
    private boolean visible;
    private String fechaAltaPunto;
    private PuntoMonitoreoExtended referenciaPuntoMonitoreo;
    private PuntoInteresExtended referenciaPuntoInteres;

    /**
     * Sets position to (0, 0) and a fresh Layer, so getPosition and getLayer return non-null
     * values before anything else is set.
     */
    public ImagePoint() {
        this.position = new PixelPosition(0, 0);
        this.layer = new Layer();
    }

    /**
     * Takes userId before position, which is a different order from the field declarations. The
     * creation date and both point references are left null.
     */
    public ImagePoint(String uuid,
                      Layer layer,
                      int layerImageCampaniaId,
                      int userId,
                      PixelPosition position,
                      String pointType,
                      String color,
                      String base64Image,
                      String titulo,
                      String tituloAgrupacion) {
        this.uuid = uuid;
        this.layer = layer;
        this.layerImageCampaniaId = layerImageCampaniaId;
        this.userId = userId;
        this.position = position;
        this.pointType = pointType;
        this.color = color;
        this.base64Image = base64Image;
        this.titulo = titulo;
        this.tituloAgrupacion = tituloAgrupacion;
        this.visible = true;
    }

    public PixelPosition getPosition() {
        return position;
    }

    public void setPosition(PixelPosition position) {
        this.position = position;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getLayerImageCampaniaId() {
        return layerImageCampaniaId;
    }

    public void setLayerImageCampaniaId(int layerImageCampaniaId) {
        this.layerImageCampaniaId = layerImageCampaniaId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Layer getLayer() {
        return layer;
    }

    public void setLayer(Layer layer) {
        this.layer = layer;
    }

    public String getPointType() {
        return pointType;
    }

    public void setPointType(String pointType) {
        this.pointType = pointType;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBase64Image() {
        return base64Image;
    }

    public void setBase64Image(String base64Image) {
        this.base64Image = base64Image;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getTituloAgrupacion() {
        return tituloAgrupacion;
    }

    public void setTituloAgrupacion(String tituloAgrupacion) {
        this.tituloAgrupacion = tituloAgrupacion;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getFechaAltaPunto() {
        return fechaAltaPunto;
    }

    public void setFechaAltaPunto(String fechaAltaPunto) {
        this.fechaAltaPunto = fechaAltaPunto;
    }

    /**
     * The accessor names say "Pom", while the field is referenciaPuntoMonitoreo.
     */
    public PuntoMonitoreoExtended getPomReference() {
        return referenciaPuntoMonitoreo;
    }

    public void setPomReference(PuntoMonitoreoExtended referenciaPuntoMonitoreo) {
        this.referenciaPuntoMonitoreo = referenciaPuntoMonitoreo;
    }

    /**
     * The accessor names say "Poi", while the field is referenciaPuntoInteres; either reference
     * may be null.
     */
    public PuntoInteresExtended getPoiReference() {
        return referenciaPuntoInteres;
    }

    public void setPoiReference(PuntoInteresExtended referenciaPuntoInteres) {
        this.referenciaPuntoInteres = referenciaPuntoInteres;
    }
}
