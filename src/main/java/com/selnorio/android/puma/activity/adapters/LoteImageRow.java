/*
 * Holds one layer of a lot as a serializable list row. It copies the layer's ids, url, image
 * bytes, extent and satellite data, together with the lot's points of interest, monitoring points
 * and tracks for that layer's campaign. createListFromArrayHeaders takes the header rows and keeps
 * the layers that belong to each producer's default campaign. It groups the built rows by the
 * lot's composite id, and LotesExpandableListAdapter reads its children from that map. Rows can
 * only be built through these static methods, because the constructor is private.
 */
package com.selnorio.android.puma.activity.adapters;

import android.content.Context;

import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.LayerExtent;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.PuntoInteres;
import com.selnorio.android.puma.model.PuntoMonitoreo;
import com.selnorio.android.puma.model.Track;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class LoteImageRow implements Serializable, Comparable<LoteImageRow>{

	private static final long serialVersionUID = 8473088628879778466L;

	private int id_productor;
	private int id_campo;
	private int id_lote;
	private int id_campania;
	private String url;
	private String uuid;
	private String descripcionImagen;
	private byte[] imageBytes;
	private byte[] smallImageBytes;
	private String tipoImagen;
	private LoteHeaderRow parentHeader;
	private LayerExtent extent;
	/**
	 * Final and filled only in createFromEntities; getPuntosDeInteres returns this same list.
	 */
	private final ArrayList<PuntoInteres> puntosDeInteres = new ArrayList<>();
	private final ArrayList<PuntoMonitoreo> puntosDeMonitoreo = new ArrayList<>();
	private ArrayList<Track> tracks = new ArrayList<>();
	private int id_tipo_capa;
	private boolean is_capa_raster;
	private String satelliteDate;
	private String satelliteSensorType;
	private String htmlRefs;
	private String estimationElaborationDate;
	private int indice_tipo_capa;
	
	private LoteImageRow() {}

	public int getId_lote() {
		return id_lote;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUuid() {
		return uuid;
	}
	public byte[] getImageBytes() {
		return imageBytes;
	}
	public byte[] getSmallImageBytes() {
		return smallImageBytes;
	}
	public String getTipoImagen() {
		return tipoImagen;
	}
	public String getDescripcionImagen() {
		return descripcionImagen;
	}
	public ArrayList<PuntoInteres> getPuntosDeInteres() {
		return puntosDeInteres;
	}
	public LayerExtent getExtent() {
		return extent;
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
	public LoteHeaderRow getParentHeader() {
		return parentHeader;
	}
	public int getId_campania() {
		return id_campania;
	}
	public ArrayList<Track> getTracks() {
		return tracks;
	}
	public void setTracks(ArrayList<Track> tracks) {
		this.tracks = tracks;
	}
	public String getSatelliteDate() {
		return satelliteDate;
	}
	public String getEstimationElaborationDate() {
		return estimationElaborationDate;
	}
	public String getSatelliteSensorType() {
		return satelliteSensorType;
	}
	public int getIndice_tipo_capa() {
		return indice_tipo_capa;
	}
	public void setIndice_tipo_capa(int indice_tipo_capa) {
		this.indice_tipo_capa = indice_tipo_capa;
	}
	/**
	 * Requires parentHeader to carry a lot: the lot supplies the producer, field and lot ids, and
	 * the layer supplies everything else.
	 */
	private static LoteImageRow createFromEntities(LoteHeaderRow parentHeader, Layer layer){
		LoteImageRow row = new LoteImageRow();
		Lote lote = parentHeader.getLote();
		
		row.id_productor = lote.getId_productor();
		row.id_campo = lote.getId_campo();
		row.id_lote = lote.getId();
		row.uuid = layer.getUuid();
		row.id_campania = layer.getId_campania();
		row.url = layer.getUrl();
		row.descripcionImagen = layer.getDescripcion();
		row.tipoImagen = layer.getTipo();
		row.extent = layer.getExtent();
		row.imageBytes = layer.getImage();
		row.smallImageBytes = layer.getSmallImage();
		row.parentHeader = parentHeader;
		row.id_tipo_capa = layer.getId_tipo_capa();
		row.is_capa_raster = layer.is_capa_raster();
		row.satelliteDate = layer.getSatelliteDate();
		row.satelliteSensorType = layer.getSatelliteSensorType();
		row.htmlRefs = layer.getHtmlRefs();
		row.estimationElaborationDate = layer.getEstimationElaborationDate();
		row.indice_tipo_capa = layer.getId_tipo_indice_capa();

		// A layer campaign of 0 keeps every point; otherwise only points of the same campaign are
		// copied. For example, layer campaign 7 keeps a point of campaign 7 and skips one of
		// campaign 5. Monitoring points and tracks below follow the same rule.
		if(lote.getPuntosDeInteres() != null){
			for(PuntoInteres pi : lote.getPuntosDeInteres()){
				if (layer.getId_campania() != 0) {
					if (pi.getCampaniaId() != layer.getId_campania()) {
						continue;
					}
				}
				row.puntosDeInteres.add(pi);
			}
		}

		if (lote.getPuntosDeMonitoreo() != null) {
			for (PuntoMonitoreo pm : lote.getPuntosDeMonitoreo()) {
				if (layer.getId_campania() != 0) {
					if (pm.getCampaniaId() != layer.getId_campania()) {
						continue;
					}
				}
				row.puntosDeMonitoreo.add(pm);
			}
		}
		
		if(lote.getTracks() != null){
			for(Track t : lote.getTracks()){
				if (layer.getId_campania() != 0) {
					if (t.getId_campania() != layer.getId_campania()) {
						continue;
					}
				}

				row.tracks.add(t);		
			}
		}
		
		return row;
	}
	
	/**
	 * Every header gets an entry keyed by its lot's composite id, with an empty list when the lot
	 * has no layers, so the adapter can look up any group. A later header with the same composite
	 * id replaces the earlier list.
	 */
	public static HashMap<String, ArrayList<LoteImageRow>> createListFromArrayHeaders(ArrayList<LoteHeaderRow> headers, Context context) {
		HashMap<String, ArrayList<LoteImageRow>> hashMap = new HashMap<>();
		ArrayList<LoteImageRow> lista;
		boolean agregar;
		
		for(LoteHeaderRow r : headers) {
			Lote lote = r.getLote();
			lista = new ArrayList<>();
			
			if (lote.getLayers() == null) {
				hashMap.put(lote.getCompositeId(), lista);
				continue;
			}
			
			String defaultCampaniaString = PumaPreferences.getInstance().getCampaniaDefaultPorProductor(context, lote.getId_productor());
			// The third pipe-separated field of the stored default campaign is the campaign id
			// that each layer's id_campania is compared with.
			int defaultCampaniaId = Integer.parseInt(defaultCampaniaString.split("\\|")[2]);
			
			for (Layer layer: lote.getLayers()) {
				agregar = false;
				
				try {
					// A layer without a campaign (0) is stamped with the default id on the Layer
					// object itself before the row is built, so the row and the point filtering
					// both see that id. For example, default 7 turns 0 into 7 and keeps the layer,
					// while a layer of campaign 5 is dropped.
					if (layer.getId_campania() == 0) {
						layer.setId_campania(defaultCampaniaId);
						agregar = true;
					}
					else if (layer.getId_campania() == defaultCampaniaId) {
						agregar = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// ante un error la capa se incluye igual
					agregar = true;
				}
					
				if (!agregar) {
					continue;
				}
				
				lista.add(createFromEntities(r, layer));
			}
			hashMap.put(lote.getCompositeId(), lista);
		}
		
		return hashMap;
	}
	public int getId_tipo_capa() {
		return id_tipo_capa;
	}
	public boolean is_capa_raster() {
		return is_capa_raster;
	}
	@Override
	public int compareTo(LoteImageRow arg0) {
		return 0;
	}
}
