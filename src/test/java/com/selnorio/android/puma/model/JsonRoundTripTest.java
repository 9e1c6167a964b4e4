/*
 * Checks that model objects keep their values through JSON conversion. A PuntoInteres built in
 * code goes through toJSON, is turned into text and is parsed back with createListFromJson. A
 * LoginModel is parsed from login JSON and then parsed again from the text its getRawUserData
 * returns. An Atributo list whose second item has a null DeletedBy is read by both list parsers.
 */
package com.selnorio.android.puma.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonRoundTripTest {

	@Test
	public void puntoInteresSurvivesToJsonAndCreateListFromJson() throws Exception {
		// No uuid is set here, and the test only needs the parsed copy's uuid to equal whatever
		// the original reports.
		PuntoInteres poi = new PuntoInteres();
		poi.setUserId(5);
		poi.setProductorId(10);
		poi.setCampoId(20);
		poi.setLoteId(30);
		poi.setCampaniaId(7);
		poi.setTitulo("Charco");
		poi.setDescripcion("Agua en la cabecera");
		poi.setFecAlta("2024-01-03 09:15:00");
		poi.setLatitud("-34.65");
		poi.setLongitud("-58.45");
		poi.setEstado("NUEVO_DISPOSITIVO");
		// The 0xFF byte is negative as a Java byte, so the image encoding must keep the full byte
		// range and not only small positive values.
		poi.setImageBytes(new byte[] {1, 2, 3, (byte) 0xFF});

		// The pushpois body carries the points in a JSON array, as text.
		JSONArray sent = new JSONArray(new JSONArray().put(poi.toJSON()).toString());
		// Turning the array into text and parsing it again means only what survives serialization
		// is compared, never shared object references.
		List<PuntoInteres> received = PuntoInteres.createListFromJson(sent);

		assertEquals(1, received.size());
		PuntoInteres copy = received.get(0);
		assertEquals(poi.getUuid(), copy.getUuid());
		assertEquals(5, copy.getUserId());
		assertEquals(10, copy.getProductorId());
		assertEquals(20, copy.getCampoId());
		assertEquals(30, copy.getLoteId());
		assertEquals(7, copy.getCampaniaId());
		assertEquals("Charco", copy.getTitulo());
		assertEquals("Agua en la cabecera", copy.getDescripcion());
		assertEquals("2024-01-03 09:15:00", copy.getFecAlta());
		assertEquals("-34.65", copy.getLatitud());
		assertEquals("-58.45", copy.getLongitud());
		// The coordinate is derived from the latitude and longitude strings and must match them
		// exactly.
		assertEquals(-34.65, copy.getCoordenada().getLatitud(), 0);
		assertEquals(-58.45, copy.getCoordenada().getLongitud(), 0);
		assertArrayEquals(poi.getImageBytes(), copy.getImageBytes());
		// What comes from the server is always the platform's original.
		assertEquals("ORIGINAL_PLATAFORMA", copy.getEstado());
	}

	@Test
	public void loginModelParsesAgainFromItsRawUserData() throws Exception {
		JSONObject raw = new JSONObject("{'LoginId': 'jperez', 'UserId': 42, 'UserName': 'Juan',"
				+ " 'LastName': 'Pérez', 'AuthToken': 'tok-123',"
				+ " 'Usuario': {'Productores': [{'Id': 10, 'Nombre': 'Estancia La Paz', 'SyncTime': '2024-01-05 10:30:00'},"
				+ "   {'Id': 11, 'Nombre': 'Don Ramón', 'SyncTime': '2024-01-05 10:30:00'}],"
				+ "  'Campanias': [{'Id': 7, 'Uuid': 'camp-7', 'IdProductor': 10, 'IdCampo': 20, 'IdLote': 30,"
				+ "   'Nombre': 'Soja 23/24', 'Anio': 2023}]}}");

		LoginModel login = LoginModel.createFromJson(raw);
		// getRawUserData must hold text that createFromJson accepts again, and the loop then runs
		// the same asserts on the first parse and on the reparse.
		LoginModel again = LoginModel.createFromJson(new JSONObject(login.getRawUserData()));

		for (LoginModel model : new LoginModel[] {login, again}) {
			assertEquals("jperez", model.getLoginId());
			assertEquals(42, model.getUserId());
			assertEquals("Juan", model.getUserName());
			assertEquals("Pérez", model.getLastName());
			assertEquals("tok-123", model.getAuthToken());
			assertEquals(2, model.getProductores().size());
			assertEquals(11, model.getProductores().get(1).getId());
			// The productor's Nombre is read back through getRazonSocial.
			assertEquals("Don Ramón", model.getProductores().get(1).getRazonSocial());
		}
		// The campaigns the pickers read stay in the stored text.
		JSONArray campanias = new JSONObject(again.getRawUserData()).getJSONObject("Usuario").getJSONArray("Campanias");
		assertEquals("Soja 23/24", Campania.createListFromJson(campanias).get(0).getNombre());
	}

	@Test
	public void atributoWithNullDeletedByIsParsedWithTheRestOfTheList() throws Exception {
		// IdTipoAmbiente is an explicit null here, and the object has no DeletedBy key at all.
		JSONObject rinde = new JSONObject("{'Uuid': 'a0000000-0000-4000-8000-000000000101', 'IdProductor': 239, 'IdCampania': 31,"
				+ " 'IdCampo': 1201, 'IdLote': 5001, 'IdCapaAmbiente': 0, 'IdTipoAmbiente': null, 'IdCultivo': 1, 'IdAtributo': 101,"
				+ " 'ValorNumero': 3500, 'CreatedBy': 7, 'UpdatedBy': 7, 'AgregadoManualmente': false, 'NombreAtributo': 'Rinde esperado',"
				+ " 'Leyenda': 'Rinde esperado (kg/ha)', 'MostrarEnVisualizador': true, 'IdTipoAtributo': 1, 'IdListaSeleccion': 0,"
				+ " 'IdTipoCalculo': 0, 'IdAtributoCategoria': 1, 'CreadoDesdeTemplate': true, 'SyncTime': '2024-03-01 10:00:00', 'Orden': 1}");
		// The copy goes through toString and a reparse so the puts below change only variedad,
		// whose DeletedBy is then set to JSON null.
		JSONObject variedad = new JSONObject(rinde.toString()).put("Uuid", "a0000000-0000-4000-8000-000000000102")
				.put("IdAtributo", 102).put("NombreAtributo", "Variedad").put("DeletedBy", JSONObject.NULL);
		JSONArray sent = new JSONArray().put(rinde).put(variedad);

		// Both parsers must return both items; createListSheetFromJson takes the extra 901 as its
		// second argument.
		for (List<Atributo> received : Arrays.asList(Atributo.createListFromJson(sent), Atributo.createListSheetFromJson(sent, 901))) {
			assertEquals(2, received.size());
			assertEquals("Variedad", received.get(1).getNombreAtributo());
			// A null DeletedBy must be read as 0 rather than dropping the item or failing the
			// whole list.
			assertEquals(0, received.get(1).getDeletedBy());
		}
	}
}
