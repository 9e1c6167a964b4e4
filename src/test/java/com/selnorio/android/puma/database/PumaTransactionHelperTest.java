/*
 * Checks that a lote parsed from the server's JSON survives a full store-and-read cycle through
 * the two database helpers. The test parses a productor, a campo and a nested lote, and writes
 * them all in one PumaTransactionHelper transaction. It commits and closes that helper, then opens
 * a PumaDBHelper and reads back the lote, its campaign, layer, point of interest and monitoring
 * point field by field. A second PumaTransactionHelper, opened only after the reader is closed,
 * reads the POI image back in chunks.
 */
package com.selnorio.android.puma.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.POMInfoReq;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.PuntoInteres;
import com.selnorio.android.puma.model.PuntoInteresExtended;
import com.selnorio.android.puma.model.PuntoMonitoreo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PumaTransactionHelperTest {

	/**
	 * Server-shaped lote with one layer, one point of interest, one campaign and one monitoring
	 * point holding one required-info item, and org.json accepts the single quotes. The ids chain
	 * across levels (productor 10, campo 20, lote 30, campaign 7) and are the keys every lookup
	 * below uses, so changing one means changing the matching calls and asserts.
	 */
	private static final String LOTE_JSON = "{'Id': 30, 'Uuid': 'lote-30', 'IdCampo': 20, 'IdProductor': 10,"
			+ " 'Nombre': 'Lote Norte', 'Leyenda': 'LN', 'SyncTime': '20240105103000', 'Superficie': '48.5',"
			+ " 'Layers': [{'Uuid': 'capa-1', 'IdProductor': 10, 'IdCampo': 20, 'IdLote': 30, 'IdCampania': 7,"
			+ "   'IdLayer': 501, 'Nombre': 'NDVI enero', 'DescripcionTipoCapa': 'RASTER_NDVI', 'Tipo': 1,"
			+ "   'UrlMapServer': 'map=/lotes/30.map&mapext=-58.5+-34.7+-58.4+-34.6&WIDTH=800&HEIGHT=600&FORMAT=png',"
			+ "   'OgrInfo': '', 'SyncTime': '2024-01-05 10:30:00', 'UuidLote': 'lote-30', 'SatelliteDate': '2024-01-02'}],"
			+ " 'PuntosDeInteres': [{'Uuid': 'poi-1', 'UserId': 5, 'IdProductor': 10, 'IdCampo': 20, 'IdLote': 30,"
			+ "   'IdCampania': 7, 'Titulo': 'Charco', 'Descripcion': 'Agua en la cabecera', 'FecAlta': '2024-01-03 09:15:00',"
			+ "   'Latitud': '-34.65', 'Longitud': '-58.45', 'Base64Image': 'AQID'}],"
			+ " 'Campanias': [{'Id': 7, 'Uuid': 'camp-7', 'IdProductor': 10, 'IdCampo': 20, 'IdLote': 30,"
			+ "   'Nombre': 'Soja 23/24', 'Anio': 2023}],"
			+ " 'PuntosDeMonitoreo': [{'Uuid': 'pom-1', 'CreatedBy': '5', 'IdProductor': '10', 'IdCampo': '20',"
			+ "   'IdLote': '30', 'IdCampania': '7', 'Titulo': '3', 'Descripcion': 'Punto 3', 'CreatedDateTime': '2024-01-04 08:00:00',"
			+ "   'Latitud': '-34.66', 'Longitud': '-58.46', 'IndTipo': 'D', 'TituloAgrupacion': 'Malezas',"
			+ "   'LatitudModificacion': '0', 'LongitudModificacion': '0', 'Origen': 'DIRIGIDO_PLATAFORMA',"
			+ "   'IdOriginalGrupoTemplate': '0', 'InformacionRequerida': [{'Uuid': 'ir-1', 'UuidParent': 'pom-1',"
			+ "     'Titulo': 'Especie', 'Tipo': 'D', 'ValorTexto': 'Yuyo colorado', 'ValorNumero': 0,"
			+ "     'Base64Image1': '', 'Base64Image2': '', 'Base64Image3': '', 'Image1Description': '',"
			+ "     'Image2Description': '', 'Image3Description': '', 'Order': 1}]}]}";

	@Test
	public void loteFromServerJsonIsStoredAndReadBack() throws Exception {
		// Robolectric gives each test its own application data, so the stored rows start from an
		// empty database.
		Context context = RuntimeEnvironment.getApplication();
		// The productor and campo are stored as well because the POI read back must carry their
		// names.
		Productor productor = Productor.createListFromJson(new JSONArray(
				"[{'Id': 10, 'Nombre': 'Estancia La Paz', 'SyncTime': '2024-01-05 10:30:00'}]")).get(0);
		Campo campo = Campo.createListFromJson(new JSONArray(
				"[{'Id': 20, 'Uuid': 'campo-20', 'IdProductor': 10, 'Nombre': 'Campo Sur', 'SyncTime': '2024-01-05 10:30:00'}]")).get(0);
		Lote lote = Lote.createFromJson(new JSONObject(LOTE_JSON));

		// Stored the way the synchronization stores a downloaded lote.
		PumaTransactionHelper transaction = new PumaTransactionHelper(context);
		// Commit and close come before the reader is opened, so the reads below see the committed
		// rows.
		transaction.beginTransaction();
		transaction.actualizarProductor(productor);
		transaction.actualizarCampo(campo);
		transaction.actualizarLote(lote);
		for (Campania campania : lote.getCampanias()) {
			transaction.actualizarCampania(campania);
			transaction.borrarAtributos(campania);
			transaction.actualizarAtributos(campania.getAtributos());
		}
		for (PuntoInteres poi : lote.getPuntosDeInteres()) {
			transaction.actualizarPoi(poi);
		}
		for (PuntoMonitoreo pom : lote.getPuntosDeMonitoreo()) {
			for (POMInfoReq req : pom.getInformacion_Requerida()) {
				transaction.actualizarPomInfoReq(req);
			}
			transaction.actualizarPom(pom);
		}
		for (Layer layer : lote.getLayers()) {
			transaction.actualizarLayerOnlyData(layer);
		}
		transaction.commit();
		transaction.close();

		PumaDBHelper helper = new PumaDBHelper(context);
		try {
			// The lookup keys are the productor, campo and lote ids, in that order.
			Lote leido = helper.buscarLote(10, 20, 30);
			assertEquals("lote-30", leido.getUuid());
			// The JSON Nombre comes back through getDescripcion.
			assertEquals("Lote Norte", leido.getDescripcion());
			assertEquals("LN", leido.getLeyenda());
			// The lote's SyncTime is kept as the compact text given, unlike the dashed form the
			// layer carries.
			assertEquals("20240105103000", leido.getSynctime());
			assertEquals("48.5", leido.getSuperficie());
			assertEquals(1, leido.getCampanias().size());
			Campania campania = leido.getCampanias().get(0);
			assertEquals(7, campania.getId());
			assertEquals("Soja 23/24", campania.getNombre());
			assertEquals(2023, campania.getAnio());
			assertEquals("camp-7", campania.getUuid());

			Layer original = lote.getLayers().get(0);
			Layer capa = helper.buscarLayer("capa-1");
			assertEquals("NDVI enero", capa.getDescripcion());
			// DescripcionTipoCapa is what getTipo returns, and the layer read back must report
			// itself as raster.
			assertEquals("RASTER_NDVI", capa.getTipo());
			assertTrue(capa.is_capa_raster());
			// Url and extent are compared with the parsed layer rather than with literals, so the
			// check is that storage keeps whatever Layer.createFromJson derived, not any
			// particular format.
			assertEquals(original.getUrl(), capa.getUrl());
			assertEquals(7, capa.getId_campania());
			assertEquals("lote-30", capa.getUuidLote());
			assertEquals("2024-01-02", capa.getSatelliteDate());
			assertEquals(original.getExtent().ToBBoxString(), capa.getExtent().ToBBoxString());

			// The last argument is the campaign id, and the POI was stored with IdCampania 7.
			ArrayList<PuntoInteresExtended> pois = helper.buscarPoiLocalesxLoteLightweight(10, 20, 30, 7);
			assertEquals(1, pois.size());
			PuntoInteresExtended poi = pois.get(0);
			assertEquals("poi-1", poi.getUuid());
			assertEquals(5, poi.getUserId());
			assertEquals("Charco", poi.getTitulo());
			assertEquals("Agua en la cabecera", poi.getDescripcion());
			assertEquals("2024-01-03 09:15:00", poi.getFecAlta());
			// A zero delta means the stored latitude text must give exactly the double of the JSON
			// string.
			assertEquals(-34.65, poi.getCoordenada().getLatitud(), 0);
			assertEquals(-58.45, poi.getCoordenada().getLongitud(), 0);
			// The JSON POI carries no state, yet it must read back as ORIGINAL_PLATAFORMA.
			assertEquals("ORIGINAL_PLATAFORMA", poi.getEstado());
			// These two names come from the productor and campo rows written above, not from the
			// POI JSON.
			assertEquals("Estancia La Paz", poi.getDescripcionProductor());
			assertEquals("Campo Sur", poi.getDescripcionCampo());

			PuntoMonitoreo pom = helper.buscarPom("pom-1");
			// Titulo stays the text '3', while the string '7' of IdCampania must read back as the
			// int 7.
			assertEquals("3", pom.getTitulo());
			assertEquals("Malezas", pom.getTituloAgrupacion());
			assertEquals("DIRIGIDO_PLATAFORMA", pom.getOrigenPunto());
			assertEquals(7, pom.getCampaniaId());
			assertEquals(-34.66, pom.getCoordenada().getLatitud(), 0);
			// Items are found by their UuidParent, which equals the monitoring point's Uuid.
			ArrayList<POMInfoReq> info = helper.buscarPomInfoReqByUuidParent("pom-1");
			assertEquals(1, info.size());
			// The item's Titulo is exposed as getTitle.
			assertEquals("Especie", info.get(0).getTitle());
			assertEquals("Yuyo colorado", info.get(0).getValorTexto());
		} finally {
			helper.close();
		}

		transaction = new PumaTransactionHelper(context);
		try {
			// The POI image stored from the JSON must read back, chunk by chunk, as exactly these
			// bytes.
			assertArrayEquals(new byte[] {1, 2, 3}, transaction.buscarPoiImageInChunks("poi-1"));
		} finally {
			transaction.close();
		}
	}
}
