/*
 * Keeps one open PumaDBAdapter and turns its cursors into model objects, and its insert and update
 * calls into upserts that throw SQLException when a write reports failure. Most readers follow one
 * pattern: query the adapter, walk the cursor from the first row to the last through the model's
 * createFromCursor, and close the cursor in a finally block. Several readers then run one more
 * query per row to attach children, such as track points, required info with images, campaigns
 * with attributes, or monitoring points with their variables and values. Writers either check that
 * a row exists and then insert or update, or try an update and insert when it returns false; a
 * false update or a zero insert result counts as failure. Callers can group writes between
 * beginTransaction and endTransaction with commit or rollback, and must call close to release the
 * adapter.
 */
package com.selnorio.android.puma.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.format.DateFormat;
import android.util.Log;

import com.selnorio.android.puma.model.Ambiente;
import com.selnorio.android.puma.model.Atributo;
import com.selnorio.android.puma.model.AtributoTemplateSheets;
import com.selnorio.android.puma.model.Atributos_values;
import com.selnorio.android.puma.model.CacheDisk;
import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.DataMonitoreo;
import com.selnorio.android.puma.model.EstimacionRindeTemplate;
import com.selnorio.android.puma.model.GrupoInformacionRequerida;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.LayerType;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.LoteSync;
import com.selnorio.android.puma.model.MonitoreosV2;
import com.selnorio.android.puma.model.POMInfoReq;
import com.selnorio.android.puma.model.POMInfoReqSelectOption;
import com.selnorio.android.puma.model.POMInfoReqVinculatedSelectOption;
import com.selnorio.android.puma.model.PointsMonitoreo;
import com.selnorio.android.puma.model.Precipitacion;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.PuntoInteres;
import com.selnorio.android.puma.model.PuntoMonitoreo;
import com.selnorio.android.puma.model.PuntoMonitoreoExtended;
import com.selnorio.android.puma.model.RequiredInfoPOITemplate;
import com.selnorio.android.puma.model.SelectMonitoreo;
import com.selnorio.android.puma.model.Sheets;
import com.selnorio.android.puma.model.TemplateCatDeMonitoreo;
import com.selnorio.android.puma.model.TemplateSheets;
import com.selnorio.android.puma.model.Track;
import com.selnorio.android.puma.model.TrackPoint;
import com.selnorio.android.puma.model.ValueMonitoreo;
import com.selnorio.android.puma.model.VariablesDinamicasMonitoreo;
import com.selnorio.android.puma.model.VariablesMonitoreo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class PumaTransactionHelper {

	/**
	 * Log tag that actualizarTrack uses when it logs an exception it has swallowed;
	 * buscarPoiImageInChunks writes the same text as a literal instead of using this constant.
	 */
	private static final String TAG = "puma-transdb";

	private Context mContext = null;
	/**
	 * The single adapter that every method here works through, except buscarTipoCapas, which opens
	 * a second one for its own query. It is opened in the constructor and released only by
	 * close(), so one instance keeps the database open for its whole life.
	 */
	private PumaDBAdapter mDbAdapter = null;

	/**
	 * Opens the adapter right away, so an instance can run queries as soon as it is built, and
	 * keeps it open until close() is called.
	 */
	public PumaTransactionHelper( Context context ) {

		this.mContext = context;
		mDbAdapter = new PumaDBAdapter( this.mContext );
		mDbAdapter.open();

	}
	
	/**
	 * These four calls only pass through to the adapter. Most write methods below report failure
	 * by throwing SQLException, so a caller that places several writes between beginTransaction
	 * and endTransaction can commit after the last one succeeds, or roll back when one of them
	 * throws and leaves earlier rows half written.
	 */
	public void beginTransaction(){
		mDbAdapter.beginTransaction();
	}
	
	public void endTransaction(){
		mDbAdapter.endTransaction();
	}
	
	public void commit(){
		mDbAdapter.commit();
	}
	
	public void rollback(){
		mDbAdapter.rollback();
	}

	/*
	 * lightweight methods
	 * 
	 */

	public ArrayList<PuntoInteres> buscarPoiLocalesSinSincronizarLightWeight( int idProductor ) {

		// Builds one PuntoInteres per row of the adapter's sync query for this producer. The list
		// is created only after the row count is checked, so a producer with nothing to sync gets
		// null, not an empty list, and callers must test for null before iterating.
		Cursor cursor = null;
		ArrayList<PuntoInteres> poisNotSync = null;
		try {
			cursor = mDbAdapter.getAllPoisForSyncLightWeight( idProductor );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				poisNotSync = new ArrayList<PuntoInteres>();
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					poisNotSync.add( PuntoInteres.createFromCursor( cursor ) );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return poisNotSync;
	}

	/**
	 * Builds one PuntoMonitoreoExtended per row that the adapter returns for the producer, field,
	 * lot and template. The list is created only when rows exist, so no matches give null.
	 */
	public ArrayList<PuntoMonitoreoExtended> buscarPOMsRelevadosxLote( int idProductor,
																	   int idCampo,
																	   int idLote,
																	   int idTemplate ) {

		Cursor cursor = null;
		ArrayList<PuntoMonitoreoExtended> pomsNotSync = null;
		try {
			cursor = mDbAdapter.getRelevatedPomsExtended( idProductor, idCampo, idLote, idTemplate );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				pomsNotSync = new ArrayList<PuntoMonitoreoExtended>();
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					pomsNotSync.add( PuntoMonitoreoExtended.createFromCursor( cursor ) );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return pomsNotSync;
	}

	public ArrayList<RequiredInfoPOITemplate> buscarRequiredInfoPOITemplateByGrupo( int idGrupo ) {

		// Required-info templates linked to a group, one object per row; null when the group has
		// none.
		Cursor cursor = null;
		ArrayList<RequiredInfoPOITemplate> datosRequeridos = null;
		try {
			cursor = mDbAdapter.getRequiredInfoPOITemplateByGrupoInfReq( idGrupo );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				datosRequeridos = new ArrayList<RequiredInfoPOITemplate>();
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					datosRequeridos.add( RequiredInfoPOITemplate.createFromCursor( cursor ) );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return datosRequeridos;
	}

	public ArrayList<POMInfoReq> buscarPomInfoReqByUuidParentLightWeight( String uuidPadre ) {

		// Unlike most readers in this class, this one creates the list before it walks the cursor
		// and never checks the count first, so a parent with no required info gives an empty list
		// instead of null.
		Cursor cursor = null;
		ArrayList<POMInfoReq> infoRequeridas = null;
		try {
			cursor = mDbAdapter.getAllPomsInfoReqByParentLightWeight( uuidPadre );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			infoRequeridas = new ArrayList<POMInfoReq>();
			cursor.moveToFirst();
			while ( !cursor.isAfterLast() ) {
				infoRequeridas.add( POMInfoReq.createFromCursor( cursor ) );
				cursor.moveToNext();
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return infoRequeridas;
	}

	public ArrayList<PuntoMonitoreoExtended> buscarPOMsLocalesxLoteExtended( int idProductor,
																			 int idCampo,
																			 int idLote,
																			 int idTemplate ){

		// Same shape as buscarPOMsRelevadosxLote, but it reads the adapter's local points query;
		// null when nothing matches.
		Cursor cursor = null;
		ArrayList<PuntoMonitoreoExtended> poms = null;
		try {
			cursor = mDbAdapter.getLocalPomsExtended( idProductor, idCampo, idLote, idTemplate );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				poms = new ArrayList<PuntoMonitoreoExtended>();
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					PuntoMonitoreoExtended punto = PuntoMonitoreoExtended.createFromCursor( cursor );
					poms.add( punto );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return poms;
	}

	/*
	 * Buscar Tracks sin sincronizar
	 */

	public ArrayList<Track> buscarTracksLocalesSinSincronizar( int idProductor ) {

		// Works in two passes. First every track row is read and the track cursor is closed. Then
		// each track gets its own points query, so only one cursor is open at any moment. The
		// result is null when the producer has no tracks to sync.
		Cursor cursor = null;
		Cursor cursor2 = null;
		ArrayList<Track> tracks = null;
		try {
			cursor = mDbAdapter.getAllTracksForSync( idProductor );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				tracks = new ArrayList<Track>();
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					Track track = Track.createFromCursor( cursor );
					tracks.add( track );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		// A track whose points query returns no rows keeps whatever points value
		// Track.createFromCursor gave it, because setPoints is called only with a list that has at
		// least one point.
		if ( tracks != null ) {
			for ( Track t: tracks ) {
				try {
					cursor2 = mDbAdapter.getTrackPoints( t.getUuid() );
					if ( cursor2 != null ) {
						cursor2.moveToFirst();
					}
					if ( cursor2.getCount() > 0 ) {
						ArrayList<TrackPoint> points = new ArrayList<TrackPoint>();
						cursor2.moveToFirst();
						while ( !cursor2.isAfterLast() ) {
							points.add( TrackPoint.createFromCursor( cursor2 ) );
							cursor2.moveToNext();
						}
						t.setPoints( points );
					}
				}
				finally {
					if ( cursor2 != null ) {
						cursor2.close();
						cursor2 = null;
					}
				}
			}
		}
		return tracks;

	}

	/*
	 * buscar POMs con infReqd
	 */

	public ArrayList<PuntoMonitoreo> buscarPomsSinSincronizarLightWeight( int idProductor ) {

		// For each point to sync, the required-info rows come from the lightweight query, and the
		// three image columns are then read one by one in chunks. The result is null when the
		// producer has no points. A point with no required info is still added, but
		// setInformacion_Requerida is not called for it.
		Cursor cursor = null;
		Cursor cursor2 = null;
		ArrayList<PuntoMonitoreo> poms = null;
		try {
			cursor = mDbAdapter.getAllPomsForSync( idProductor );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				poms = new ArrayList<PuntoMonitoreo>();
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					ArrayList<POMInfoReq> poisInf = new ArrayList<POMInfoReq>();
					PuntoMonitoreo punto = PuntoMonitoreo.createFromCursor( cursor );
					// cursor2 is reused for every point, so the cursor of the previous point is
					// closed before the next query. The finally block closes only the last one.
					if ( cursor2 != null ) {
						cursor2.close();
					}
					cursor2 = mDbAdapter.getAllPomsInfoReqByParentLightWeight( punto.getUuid() );
					if ( cursor2 != null ) {
						cursor2.moveToFirst();
					}
					if ( cursor2.getCount() > 0 ) {
						cursor2.moveToFirst();
						while ( !cursor2.isAfterLast() ) {
							POMInfoReq pInfR = POMInfoReq.createFromCursor( cursor2 );
							// Each of the image, image2 and image3 columns of pom_info_req is
							// fetched by the item's uuid and set only when it holds at least one
							// byte. A null or empty result leaves that image as createFromCursor
							// set it.
							byte[] imageInChunks = mDbAdapter.getImageInChunks( pInfR.getUuid(), "image", "pom_info_req" );
							if ( imageInChunks != null && imageInChunks.length > 0 ) {
								pInfR.setImage( imageInChunks );
							}
							imageInChunks = mDbAdapter.getImageInChunks( pInfR.getUuid(), "image2", "pom_info_req" );
							if ( imageInChunks != null && imageInChunks.length > 0 ) {
								pInfR.setImage2( imageInChunks );
							}
							imageInChunks = mDbAdapter.getImageInChunks( pInfR.getUuid(), "image3", "pom_info_req" );
							if ( imageInChunks != null && imageInChunks.length > 0 ) {
								pInfR.setImage3( imageInChunks );
							}
							poisInf.add( pInfR );
							cursor2.moveToNext();
						}
						punto.setInformacion_Requerida( poisInf );
					}

					poms.add( punto );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
			if ( cursor2 != null ) {
				cursor2.close();
				cursor2 = null;
			}
		}

		return poms;
	}

	/*
	 * buscar POMs con infReqd
	 */

	public ArrayList<PuntoMonitoreo> buscarPomsSinSincronizar( int idProductor ) {

		// Same walk as the lightweight variant above, but it reads through
		// getAllPomsInfoReqByParent and loads no images separately, so each item holds only what
		// that query returns. The result is null when there are no points.
		Cursor cursor = null;
		Cursor cursor2 = null;
		ArrayList<PuntoMonitoreo> poms = null;
		try {
			cursor = mDbAdapter.getAllPomsForSync( idProductor );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				poms = new ArrayList<PuntoMonitoreo>();
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					ArrayList<POMInfoReq> poisInf = new ArrayList<POMInfoReq>();
					PuntoMonitoreo punto = PuntoMonitoreo.createFromCursor( cursor );
					if ( cursor2 != null ) {
						cursor2.close();
					}
					cursor2 = mDbAdapter.getAllPomsInfoReqByParent( punto.getUuid() );
					if ( cursor2 != null ) {
						cursor2.moveToFirst();
					}
					if ( cursor2.getCount() > 0 ) {
						cursor2.moveToFirst();
						while ( !cursor2.isAfterLast() ) {
							POMInfoReq poi = POMInfoReq.createFromCursor( cursor2 );
							poisInf.add( poi );
							cursor2.moveToNext();
						}
						punto.setInformacion_Requerida( poisInf );
					}

					poms.add( punto );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
			if ( cursor2 != null ) {
				cursor2.close();
				cursor2 = null;
			}
		}

		return poms;
	}

	/*
	 * actualizarProductor
	 */

	public void actualizarProductoresAsociadosUsuario( int idUsuario, List<Productor> productores ) {

		// A null list or a user id of 0 leaves the stored relations as they are. An empty list
		// passes both checks, so it deletes every relation of the user and inserts none.
		if ( productores == null )  return ;
		if ( idUsuario == 0 ) return;
		// Relations are replaced, not merged: all rows for the user are deleted, then one row is
		// inserted for each producer in list order. A producer that appears twice in the list
		// causes two insert calls.
		mDbAdapter.deleteAllDataForIdUserProducer( idUsuario );
		for ( Productor p: productores ) {
			mDbAdapter.insertUserProducerRelation( idUsuario, p.getId() );
		}

	}

	/**
	 * Upsert by producer id: inserts when existeProductor finds no row, and updates otherwise. A
	 * zero insert result or a false update throws SQLException, so a caller only ever receives
	 * true.
	 */
	public boolean actualizarProductor( Productor productor ) {

		boolean bResult = false;
		if ( !existeProductor( productor.getId() ) ) {
			bResult = ( mDbAdapter.insertProductor( productor ) != 0 );
		}
		else {
			bResult = mDbAdapter.updateProductor( productor );
		}
		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO EL PRODUCTOR" );
		}
		return bResult;
	}

	/**
	 * True when the lookup for this id returns at least one row. The cursor is closed in the
	 * finally block on both the normal and the exception path.
	 */
	private boolean existeProductor( int idProductor ) {

		boolean bResult = false;
		Cursor cursor = null;
		try {
			cursor = mDbAdapter.getProductor( idProductor );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}

			bResult = ( cursor.getCount() > 0 );

		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return bResult;

	}

	/**
	 * Reads only the first row of the lookup; null when the producer is not stored.
	 */
	public Productor buscarProductor( int idProductor ) {

		Cursor cursor = null;
		Productor productor = null;
		try {
			cursor = mDbAdapter.getProductor( idProductor );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				productor = Productor.createFromCursor( cursor );
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}


		}

		return productor;
	}

	/**
	 * Returns the template-sheet attribute for these keys with its allowed values attached, or
	 * null when none is stored. Which values get attached depends on whether the attribute depends
	 * on another attribute; nombre is used only in that dependent case.
	 */
	public AtributoTemplateSheets buscarAtributoTemplateSheet( int idProductor, int idCampania, int idCampo, int idLote, int idSheets,int idCultivo,String nombre) {

		Cursor cursor = null;
		AtributoTemplateSheets atributoTemplateSheets = null;
		try {
			cursor = mDbAdapter.getAtributoTemplateSheets( idProductor, idCampania, idCampo, idSheets, idLote,idCultivo);
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				atributoTemplateSheets = AtributoTemplateSheets.createFromCursor( cursor );
				// An attribute with no dependency (dependant id 0) gets every stored value for the
				// sheet and crop while the first cursor is still open.
				if(atributoTemplateSheets.getAttribute_dependant_id()==0){
					atributoTemplateSheets.setAtributosValues( buscarAtributosValueTemplateSheets( idProductor, idCampania, idCampo, idSheets, idLote, idCultivo ) );
				}

			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}

		}
		// For a dependent attribute, the first cursor is closed, and then the saved row of the
		// attribute it depends on is looked up by dependant id and nombre. If that row exists,
		// only values tied to its chosen value id are attached; if not, no values are attached.
		// For example, with dependant id 12 and a saved row holding value id 40, the list comes
		// from the overload that takes 40 as its last argument.
		if(atributoTemplateSheets!=null && atributoTemplateSheets.getAttribute_dependant_id() != 0) {
			Atributo atributoHijo = null;
			try {
				cursor = mDbAdapter.getAtributoxVarios( idProductor, idCampania, idCampo,atributoTemplateSheets.getAttribute_dependant_id(), nombre,idLote,idSheets );
				if ( cursor != null ) {
					cursor.moveToFirst();
				}
				if ( cursor.getCount() > 0 ) {
					atributoHijo = Atributo.createFromCursor( cursor );

				}
			}
			finally {
				if ( cursor != null ) {
					cursor.close();
					cursor = null;
				}

			}
			if(atributoHijo!=null) {
				atributoTemplateSheets.setAtributosValues(buscarAtributosValueTemplateSheets( idProductor, idCampania, idCampo, idSheets, idLote, idCultivo, atributoHijo.getId_Attributes_value() ));

			}
		}
		return atributoTemplateSheets;
	}

	public ArrayList<AtributoTemplateSheets> buscarAtributoHijoTemplateSheet( int idProductor, int idCampania, int idCampo, int idLote, int idSheets, int idAtributoPadre ,String nombre) {

		// Lists the child template-sheet attributes of a parent attribute, one per row. The list
		// is created before the query, so no children give an empty list, never null.
		Cursor cursor = null;
		ArrayList<AtributoTemplateSheets> atributosTemplateSheets = new ArrayList<AtributoTemplateSheets>();
		try {
			cursor = mDbAdapter.getAtributoHijosTemplateSheets( idProductor, idCampania, idCampo, idSheets, idLote, idAtributoPadre );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					AtributoTemplateSheets atributoTemplateSheets = AtributoTemplateSheets.createFromCursor( cursor );
					atributosTemplateSheets.add( atributoTemplateSheets );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}

		}

		return atributosTemplateSheets;
	}

	public ArrayList<Atributos_values> buscarAtributosValueTemplateSheets( int idProductor, int idCampania, int idCampo, int idLote, int idSheets, int idCultivo) {

		// Allowed values for an attribute sheet, one Atributos_values per row. The list is created
		// first, so an empty list means none are stored.
		Cursor cursor = null;
		ArrayList<Atributos_values> atributosTemplateSheets = new ArrayList<Atributos_values>();
		try {
			cursor = mDbAdapter.buscarAtributosValueTemplateSheets( idProductor, idCampania, idCampo,idLote, idSheets,idCultivo );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					Atributos_values atributo = Atributos_values.createFromCursor( cursor );
					atributosTemplateSheets.add( atributo );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}

		}

		return atributosTemplateSheets;
	}

	public ArrayList<Atributos_values> buscarAtributosValueTemplateSheets( int idProductor, int idCampania, int idCampo, int idLote, int idSheets, int idCultivo, int idAtributo) {

		// Same as the overload above, with idAtributo passed on to the adapter's matching
		// overload. buscarAtributoTemplateSheet uses it to narrow the values to the ones tied to a
		// parent's chosen value.
		Cursor cursor = null;
		ArrayList<Atributos_values> atributosTemplateSheets = new ArrayList<Atributos_values>();
		try {
			cursor = mDbAdapter.buscarAtributosValueTemplateSheets( idProductor, idCampania, idCampo,idLote, idSheets,idCultivo ,idAtributo);
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					Atributos_values atributo = Atributos_values.createFromCursor( cursor );
					atributosTemplateSheets.add( atributo );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}

		}

		return atributosTemplateSheets;
	}

	/*
	 * actualizarCampo
	 */

	public boolean actualizarCampo( Campo campo ) {
		// Update-first upsert: when updateCampo returns false, the field is inserted instead, and
		// it throws only when both fail. Any false update leads to an insert attempt, whatever the
		// cause.
		boolean bResult = mDbAdapter.updateCampo( campo );
		if ( !bResult ) {
			bResult = ( mDbAdapter.insertCampo( campo ) != 0 );
		}
		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO EL CAMPO" );
		}
		return bResult;
	}

	public Campo buscarCampo( int idProductor, int idCampo ) {

		// First row of the lookup by producer and field, or null when it is missing.
		Cursor cursor = null;
		Campo campo = null;
		try {
			cursor = mDbAdapter.getCampo( idProductor, idCampo );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				campo = Campo.createFromCursor( cursor );
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}


		}

		return campo;
	}

	public ArrayList<Campo> buscarCampoPorProductor( int idProductor ) {

		// All fields of a producer, one Campo per row; null, not an empty list, when the producer
		// has none.
		Cursor cursor = null;
		ArrayList<Campo> campos = null;
		try {
			cursor = mDbAdapter.getCamposxProductor( idProductor );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				campos = new ArrayList<Campo>();
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					Campo campo = Campo.createFromCursor( cursor );
					campos.add( campo );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}

		}

		return campos;
	}

	/*
	 * actualizarTipoCapa
	 */

	public boolean actualizarTipoCapa( LayerType tipoCapa ) {
		// Same update-then-insert upsert as actualizarCampo, applied to a layer type, and it
		// throws when both writes fail.
		boolean bResult = mDbAdapter.updateTipoCapa( tipoCapa );
		if ( !bResult ) {
			bResult = ( mDbAdapter.insertTipoCapa( tipoCapa ) != 0 );
		}
		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO EL TIPO DE CAPA" );
		}
		return bResult;
	}

	public ArrayList<LayerType> buscarTipoCapas(){

		// Opens and closes a second adapter for this query instead of reading through mDbAdapter;
		// the outer finally closes it even when the read throws. The list starts empty, so no rows
		// give an empty list, and rows whose id is 2 are skipped while reading.
		Cursor cursor = null;
		ArrayList<LayerType> tipoCapas = new ArrayList<LayerType>();
		PumaDBAdapter mDbAdapter2 = null;
		try {
			mDbAdapter2 = new PumaDBAdapter( mContext );
			mDbAdapter2.open();
			try {
				cursor = mDbAdapter2.getLayerTypes();
				if ( cursor != null ) {
					cursor.moveToFirst();
				}
				if ( cursor.getCount() > 0 ) {
					tipoCapas = new ArrayList<LayerType>();
					cursor.moveToFirst();
					while ( !cursor.isAfterLast() ) {
						LayerType tipoLayer = LayerType.createFromCursor( cursor );

						// Excluimos el tipo de capa 2
						if( tipoLayer.getId() != 2 ){
							tipoCapas.add( tipoLayer );
						}

						cursor.moveToNext();
					}
				}
			} finally {
				if ( cursor != null ) {
					cursor.close();
					cursor = null;
				}
			}

		} finally {
			if ( mDbAdapter2 != null ) {
				mDbAdapter2.close();
				mDbAdapter2 = null;
			}
		}

		return tipoCapas;
	}

	/*
	 * actualizarLote
	 */

	public boolean actualizarLote( Lote lote ) {
		// Existence-checked upsert keyed by producer, field and lot id. It throws SQLException
		// when the insert or update it chose fails.
		boolean bResult = false;
		if ( !existeLote( lote.getId_productor(), lote.getId_campo(), lote.getId() ) ) {
			bResult = ( mDbAdapter.insertLote( lote ) != 0 );
		}
		else {
			bResult = mDbAdapter.updateLote( lote );
		}
		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO EL LOTE" );
		}
		return bResult;
	}

	private boolean existeLote( int idProductor, int idCampo, int idLote ) {

		// True when at least one lot row matches all three ids; the cursor is closed in the
		// finally block even on the early return.
		Cursor cursor = null;
		try {
			cursor = mDbAdapter.getLote( idProductor, idCampo, idLote );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}

			return ( cursor.getCount() > 0 );
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}
	}
	
	public Lote buscarLoteLight(int idProductor, int idCampo, int idLote){
		// Reads only the lot row, without campaigns or attributes, so it runs a single query;
		// buscarLote builds the full tree.
		Cursor cursor = null;
		Lote lote = null;
		try {
			cursor = mDbAdapter.getLote(idProductor, idCampo, idLote);
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				lote = Lote.createFromCursor( cursor );
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}
		return lote;
	}

	public Lote buscarLote( int idProductor, int idCampo, int idLote ) {

		// Builds a lot with its campaigns and the attributes of each campaign in three query
		// stages, and closes each stage's cursor before the next stage starts. The result is null
		// when the lot is not stored. A lot with no campaigns is returned without a call to
		// setCampanias.
		Cursor cursor = null;
		Lote lote = null;
		Cursor cursor2 = null;
		Cursor cursor3 = null;
		try {
			cursor = mDbAdapter.getLote( idProductor, idCampo, idLote );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				lote = Lote.createFromCursor( cursor );
			}

			// Returning here still runs the outer finally block, so the lot cursor is closed.
			if ( lote == null ) return null;

			try {
				cursor2 = mDbAdapter.getCampaniasxLote( lote.getId_productor(), lote.getId_campo(), lote.getId() );
				if ( cursor2 != null ) {
					cursor2.moveToFirst();
				}
				ArrayList<Campania> campanias2 = null;
				if ( cursor2.getCount() > 0 ) {
					campanias2 = new ArrayList<Campania>();
					cursor2.moveToFirst();
					while ( !cursor2.isAfterLast() ) {
						Campania campania = Campania.createFromCursor( cursor2 );
						campanias2.add( campania );
						cursor2.moveToNext();
					}
					//Agregamos las Campanias al Lote.
					lote.setCampanias( campanias2 );
				}

			}
			finally {
				if ( cursor2 != null ) {
					cursor2.close();
					cursor2 = null;
				}

			}

			if ( lote == null ) return null;


			// Poblamos la lista de campanias con sus atributos.
			try {

				// cursor3 is reused for every campaign: the previous one is closed before each new
				// query, and the finally block closes the last. Campaigns are changed in place
				// through the list the lot already holds, and a campaign with no attributes gets
				// no setAtributos call.
				if ( lote.getCampanias() != null ) {
					Iterator<Campania> it = lote.getCampanias().iterator();
					while ( it.hasNext() ) {
						Campania campania = it.next();
						if ( cursor3 != null ) {
							cursor3.close();
						}
						cursor3 = mDbAdapter.getAtributosxLote( lote.getId_productor(), campania.getId(), lote.getId_campo(), lote.getId() );
						if ( cursor3 != null ) {
							cursor3.moveToFirst();
						}
						ArrayList<Atributo> atributos = null;
						if ( cursor3.getCount() > 0 ) {
							atributos = new ArrayList<Atributo>();
							cursor3.moveToFirst();
							while ( !cursor3.isAfterLast() ) {
								Atributo atributo = Atributo.createFromCursor( cursor3 );
								atributos.add( atributo );
								cursor3.moveToNext();
							}
							//Agregamos los atributos a la campaña que le corresponde.
							campania.setAtributos( atributos );
						}
					}
				}
			}
			finally {
				if ( cursor3 != null ) {
					cursor3.close();
					cursor3 = null;
				}

			}

		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}

		}

		return lote;
	}

	/*
	 * buscarLayers
	 */

	public List<String> buscarLayersUuidsXCampoLote( int idProductor, int idCampo, int idLote ){

		// Collects only the uuid column of the lot's layers. A null cursor and a cursor with zero
		// rows both give null.
		Cursor cursor = null;
		List<String> listLayers = null;
		try {
			cursor = mDbAdapter.getLayersxProductorCampoLote( idProductor, idCampo, idLote );
			if ( cursor != null && cursor.getCount() > 0 ) {

				listLayers = new ArrayList<String>();
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					listLayers.add( cursor.getString( cursor.getColumnIndex( "uuid" ) ) );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}

		}

		return listLayers;
	}

	public List<Layer> buscarLayersXCampoLote( int idProductor, int idCampo, int idLote ) {

		// Full Layer objects from the same query as buscarLayersUuidsXCampoLote; null when there
		// are none.
		Cursor cursor = null;
		List<Layer> listLayers = null;
		try {
			cursor = mDbAdapter.getLayersxProductorCampoLote( idProductor, idCampo, idLote );
			if ( cursor != null && cursor.getCount() > 0 ) {

				listLayers = new ArrayList<Layer>();
				cursor.moveToFirst();
				Layer layer = null;
				while ( !cursor.isAfterLast() ) {
					layer = Layer.createFromCursor( cursor );
					listLayers.add( layer );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}

		}

		return listLayers;
	}
	
	public List<Layer> buscarLayersXCampoLoteCampanias( int idProductor, int idCampo, int idLote , String tipoCapa) {

		// Same as buscarLayersXCampoLote, but it reads through the adapter query that also takes a
		// layer-type string; null when nothing matches.
		Cursor cursor = null;
		List<Layer> listLayers = null;
		try {
			cursor = mDbAdapter.getLayersxProductorCampoLoteCampanias( idProductor, idCampo, idLote, tipoCapa);
			if ( cursor != null && cursor.getCount() > 0 ) {

				listLayers = new ArrayList<Layer>();
				cursor.moveToFirst();
				Layer layer = null;
				while ( !cursor.isAfterLast() ) {
					layer = Layer.createFromCursor( cursor );
					listLayers.add( layer );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}

		}

		return listLayers;
	}

	public List<Layer> buscarAllLayers() {

		// Every stored layer as a Layer, or null when the table is empty.
		Cursor cursor = null;
		List<Layer> listLayers = null;
		try {
			cursor = mDbAdapter.getAllLayers();
			if ( cursor != null && cursor.getCount() > 0 ) {
				listLayers = new ArrayList<Layer>();
				cursor.moveToFirst();
				Layer layer = null;
				while ( !cursor.isAfterLast() ) {
					layer = Layer.createFromCursor( cursor );
					listLayers.add( layer );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return listLayers;
	}

	public List<Layer> getAllLayersWithBadWidth() {

		// Layers returned by the adapter's bad-width query, one Layer per row; null when there are
		// none.
		Cursor cursor = null;
		List<Layer> listLayers = null;
		try {
			cursor = mDbAdapter.getAllLayersWithBadWidth();
			if ( cursor != null && cursor.getCount() > 0 ) {
				listLayers = new ArrayList<Layer>();
				cursor.moveToFirst();
				Layer layer = null;
				while ( !cursor.isAfterLast() ) {
					layer = Layer.createFromCursor( cursor );
					listLayers.add( layer );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return listLayers;
	}

	public List<String> buscarUuidsLotesXCampoProductor( int idProductor, int idCampo ) {

		// Uuids of a field's lots, read from the uuid column; null when the field has no lots.
		Cursor cursor = null;
		List<String> listLotes = null;
		try {
			cursor = mDbAdapter.getLotesxProductorCampo( idProductor, idCampo );
			if ( cursor != null && cursor.getCount() > 0 ) {
				listLotes = new ArrayList<String>();
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					listLotes.add( cursor.getString( cursor.getColumnIndex( "uuid" ) ) );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return listLotes;
	}
	
	public List<Lote> buscarLotesXCampoProductor( int idProductor, int idCampo ) {

		// Same lot query as above, building full Lote objects instead of uuids; null when there
		// are none.
		Cursor cursor = null;
		List<Lote> listLotes = null;
		try {
			cursor = mDbAdapter.getLotesxProductorCampo( idProductor, idCampo );
			if ( cursor != null && cursor.getCount() > 0 ) {
				listLotes = new ArrayList<Lote>();
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					listLotes.add( Lote.createFromCursor( cursor) );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return listLotes;
	}

	public Layer buscarLayer( String uuid ) {

		// First layer row for the uuid, or null when no row matches.
		Cursor cursor = null;
		Layer layer = null;
		try {
			cursor = mDbAdapter.getLayer( uuid );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				layer = Layer.createFromCursor( cursor );
			}

		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return layer;
	}

	/*
	 * getLotesToSync: fecha de ultima sincronizacion de cada lote del productor
	 */
	public List<LoteSync> getLotesToSync( String filtroCapas, String filtroCampanias, Productor productor ) {

		// Returns one LoteSync per lot of the producer, each holding the lot's uuid and the
		// timestamp to send as its last sync point. The list starts empty, and any exception is
		// printed and swallowed, so a failure partway through returns only the lots handled up to
		// that point.
		ArrayList<LoteSync> lotesSync = new ArrayList<LoteSync>();
		Cursor cursor = null;
		try {
			cursor = mDbAdapter.getLotesToSync( productor );
			if ( cursor != null && cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					int idProductor = cursor.getInt( cursor.getColumnIndex( "id_productor" ) );
					int idCampo = cursor.getInt( cursor.getColumnIndex( "id_campo" ) );
					int idLote = cursor.getInt( cursor.getColumnIndex( "_id" ) );
					String syncTimeLote = cursor.getString( cursor.getColumnIndex( "synctime" ) );
					LoteSync loteSync = new LoteSync();
					loteSync.setUuid( cursor.getString( cursor.getColumnIndex( "uuid" ) ) );

					Cursor cursor2 = null;
					try {
						// When the adapter's min-last-sync query for the lot's layers, filtered by
						// filtroCapas and filtroCampanias, returns a row, its value is used. If
						// that value is null or empty, the fixed default timestamp is used.
						cursor2 = mDbAdapter.getMinLastSyncDateSelectedLayers( idProductor, idCampo, idLote, filtroCapas, filtroCampanias );
						if ( cursor2 != null && cursor2.getCount() > 0 ) {
							cursor2.moveToFirst();
							String lastSync = cursor2.getString( cursor2.getColumnIndex( "lastsyncdatetime" ) );
							if ( StringUtils.isNotEmpty( lastSync ) ) {
								loteSync.setSyncTime( lastSync );
							}
							else {
								loteSync.setSyncTime( "2015-01-01 00:00:00" );
							}
						}
						else {
							// Sin capas: se usa el synctime del lote (yyyyMMddHHmmss)
							try {
								// With no layer row, the lot's own synctime is used. Its first 14
								// characters are parsed as yyyyMMddHHmmss and rewritten in the
								// dashed and colon form yyyy-MM-dd HH:mm:ss that the other branch
								// uses. A null synctime, one shorter than 14 characters or one
								// that cannot be parsed all end in the catch and get the default
								// timestamp.
								Date date = new SimpleDateFormat( "yyyyMMddHHmmss" ).parse( syncTimeLote.substring( 0, 14 ) );
								loteSync.setSyncTime( new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( date ) );
							}
							catch ( Exception e ) {
								loteSync.setSyncTime( "2015-01-01 00:00:00" );
								e.printStackTrace();
							}
						}
						lotesSync.add( loteSync );
					}
					finally {
						if ( cursor2 != null ) {
							cursor2.close();
							cursor2 = null;
						}
					}
					cursor.moveToNext();
				}
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return lotesSync;
	}

	public void actualizarLayerOnlyData( Layer layer ) {
		// Update-then-insert upsert of the layer row. It returns nothing and throws SQLException
		// only when both writes fail.
		boolean bResult = mDbAdapter.updateLayer( layer );
		if ( !bResult ) {
			bResult = ( mDbAdapter.insertLayer( layer ) != 0 );
		}
		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO EL LAYER" );
		}
	}

	public void borrarAtributos( Campania campania ) {
		// Deletes the campaign's attributes using the producer, field, lot and campaign ids from
		// the campaign. The adapter's result is not checked.
		mDbAdapter.deleteCampaignAtributes( campania.getId_productor(), campania.getId_campo(), campania.getId_lote(), campania.getId() );
	}

	public void borrarAmbientes( Campania campania ) {
		// Deletes the campaign's environments using the same four ids as borrarAtributos, without
		// checking the result.
		mDbAdapter.deleteCampaignAmbiente( campania.getId_productor(), campania.getId_campo(), campania.getId_lote(), campania.getId() );
	}

	public boolean actualizarCampania( Campania campania ) {
		// Update-then-insert upsert that passes the campaign's fields one by one. Both calls get
		// the same seven values in the same order, and it throws when both fail.
		boolean bResult = mDbAdapter.updateCampania( campania.getId(),
				campania.getId_productor(),
				campania.getId_campo(),
				campania.getId_lote(),
				campania.getNombre(),
				campania.getAnio(),
				campania.getUuid() );
		if ( !bResult ) {
			bResult = ( mDbAdapter.insertCampania( campania.getId(),
					campania.getId_productor(),
					campania.getId_campo(),
					campania.getId_lote(),
					campania.getNombre(),
					campania.getAnio(),
					campania.getUuid() ) != 0 );
		}
		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO LA CAMPANA" );
		}
		return bResult;
	}

	public void actualizarAtributos( List<Atributo> atributos ) {
		// One upsert per attribute through actualizarAtributo, in list order. The first failure
		// throws, and the attributes after it are not written.
		for ( Atributo atributo: atributos ) {
			actualizarAtributo( atributo );
		}
	}

	/*
	 * Inserta los atributos en bloques de 25, empezando desde el indice inicio
	 */
	public void actualizarAtributos( int cantidad, List<Atributo> atributos, int inicio ) {
		try {
			// Blocks are written from the back to the front. A call with more than 25 items first
			// recurses for everything past its first 25, then inserts its own 25. For cantidad 60
			// and inicio 0, the calls are (60,0), (35,25) and (10,50): rows 50 to 59 go in first,
			// then 25 to 49, then 0 to 24. Each extra 25 items adds one level of recursion.
			if ( cantidad > 25 ) {
				cantidad -= 25;
				actualizarAtributos( cantidad, atributos, inicio + 25 );
				cantidad = 25;
			}
			// Each call has its own try block. An exception is printed and rethrown, so the
			// blocks handled by the calling levels do not run.
			for ( int i = 0; i < cantidad; i++ ) {
				// 35 values per row, in the order the 35 placeholders expect. The array size, the
				// indexes and the placeholder string must keep the same count, or the insert gets
				// the wrong columns.
				Object[] valores = new Object[35];
				StringBuilder sql = new StringBuilder();
				Atributo atributo = atributos.get( i + inicio );
				valores[0] = atributo.getUuid();
				valores[1] = atributo.getId_productor();
				valores[2] = atributo.getId_campania();
				valores[3] = atributo.getId_campo();
				valores[4] = atributo.getId_lote();
				valores[5] = atributo.getId_capa_ambiente();
				valores[6] = atributo.getId_tipo_ambiente();
				valores[7] = atributo.getId_atributo();
				valores[8] = atributo.getId_cultivo();
				valores[9] = atributo.getValorNumero();
				valores[10] = atributo.getValorFecha();
				valores[11] = atributo.getValorTexto();
				valores[12] = atributo.getCreatedBy();
				valores[13] = atributo.getUpdatedBy();
				valores[14] = atributo.getDeletedBy();
				// Null created and updated timestamps are stored as empty strings. A null deleted
				// timestamp at index 17 is passed on as null.
				if ( atributo.getCreatedDateTime() == null ) {
					valores[15] = "";
				}
				else {
					valores[15] = atributo.getCreatedDateTime();
				}
				if ( atributo.getUpdatedDateTime() == null ) {
					valores[16] = "";
				}
				else {
					valores[16] = atributo.getUpdatedDateTime();
				}
				valores[17] = atributo.getDeletedDateTime();
				valores[18] = atributo.isAgregadoManualmente();
				valores[19] = atributo.getNombreAtributo();
				valores[20] = atributo.getLeyenda();
				valores[21] = atributo.isMostrarVisualizador();
				valores[22] = atributo.getIdTipoAtributo();
				valores[23] = atributo.getIdListaSeleccion();
				valores[24] = atributo.getIdTipoCalculo();
				valores[25] = atributo.getIdCategoriaAtributo();
				valores[26] = atributo.isCreadoDesdeTemplate();
				valores[27] = atributo.getEstado();
				valores[28] = atributo.getSyncTime();
				valores[29] = atributo.getOrden();
				valores[30] = atributo.getFormula();
				valores[31] = atributo.getIdSheets();
				valores[32] = atributo.getId();
				valores[33] = atributo.getId_Attributes_value();
				valores[34] = atributo.getEstado_datos();
				System.out.println( "TIME-TO-PROCESS-ATTR ATTR " + atributo.getValorNumero() );
				// The builder holds the placeholder group for one row only, so each attribute
				// makes its own insert call.
				StringBuilder placeholders = sql.append( "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" );
				mDbAdapter.insertAtributos( placeholders, valores );
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
			throw new SQLException( "NO SE ACTUALIZARON LOS ATRIBUTOS", e );
		}
	}

	public ArrayList<Atributo> obtenerAtributoAmbientes( int idProductor, int idCampania, int idCampo, int idLote, int idSheets,
														 Atributo atributo, AtributoTemplateSheets atributoTemplateSheets,
														 ArrayList<Atributo> atributosACopiar ) {

		// Builds the attribute copies to save for every environment that a new value should reach,
		// starting from atributo. fechaActual stamps only the empty child attributes added for
		// type 4.
		String fechaActual = DateFormat.format( "yyyy-MM-dd HH:mm:ss", new Date() ).toString();
		ArrayList<Atributo> atributosAmbiente = new ArrayList<Atributo>();
		ArrayList<Ambiente> ambientes = new ArrayList<Ambiente>();
		// Starts from every environment stored for the campaign and lot that has atributo's
		// environment type; each one becomes a target unless the dependent branch below rebuilds
		// the list.
		Cursor cursor = mDbAdapter.getAmbiente( idProductor, idCampania, idCampo, idLote, atributo.getId_tipo_ambiente() );
		if ( cursor != null ) {
			cursor.moveToFirst();
		}
		if ( cursor.getCount() > 0 ) {
			cursor.moveToFirst();
			while ( !cursor.isAfterLast() ) {
				ambientes.add( Ambiente.createFromCursor( cursor ) );
				cursor.moveToNext();
			}
		}
		if ( cursor != null ) {
			cursor.close();
		}

		// Con atributo dependiente, solo los ambientes con el mismo valor de texto
		if ( atributoTemplateSheets.getAttribute_dependant_id() != 0 ) {
			// For a dependent attribute, the targets are rebuilt. The dependent attribute's rows
			// in the sheet are split into the row for atributo's own environment and the rows for
			// all other environments.
			ArrayList<Atributo> otrosAmbientes = new ArrayList<Atributo>();
			Cursor cursor2 = mDbAdapter.getAtributosxLoteySheet( idProductor, idCampania, idCampo, idLote, idSheets,
					atributoTemplateSheets.getAttribute_dependant_id() );
			if ( cursor2 != null ) {
				cursor2.moveToFirst();
			}
			Atributo atributoActual = null;
			if ( cursor2.getCount() > 0 ) {
				cursor2.moveToFirst();
				while ( !cursor2.isAfterLast() ) {
					Atributo atributoDependiente = Atributo.createFromCursor( cursor2 );
					// Environment ids are compared as strings through toString, so a match depends
					// on both sides giving the same text.
					if ( !atributoDependiente.getId_tipo_ambiente().toString().equals( atributo.getId_tipo_ambiente() ) ) {
						otrosAmbientes.add( atributoDependiente );
					}
					else {
						atributoActual = atributoDependiente;
					}
					cursor2.moveToNext();
				}
			}
			if ( cursor2 != null ) {
				cursor2.close();
			}
			// Only the other environments whose dependent text value equals the current
			// environment's value are kept. For example, if the current row holds "A" and three
			// others hold "A", "B" and null, only the first becomes a target; when there is no
			// current row, the list ends up empty.
			ambientes.clear();
			for ( Atributo otro: otrosAmbientes ) {
				if ( atributoActual != null && otro.getValorTexto() != null && otro.getValorTexto().equals( atributoActual.getValorTexto() ) ) {
					Ambiente ambiente = new Ambiente();
					ambiente.setId_tipo_ambiente( otro.getId_tipo_ambiente() );
					ambientes.add( ambiente );
				}
			}
		}

		// One copy of atributo per target environment. The copies differ only in their environment
		// id, and each is marked "guardar".
		if ( ambientes.size() > 0 ) {
			for ( Ambiente ambiente: ambientes ) {
				Atributo nuevo = new Atributo();
				nuevo.setAgregadoManualmente( atributo.isAgregadoManualmente() );
				nuevo.setCreadoDesdeTemplate( atributo.isCreadoDesdeTemplate() );
				nuevo.setIdSheets( atributo.getIdSheets() );
				nuevo.setNombreAtributo( atributo.getNombreAtributo() );
				nuevo.setLeyenda( atributo.getLeyenda() );
				nuevo.setId_atributo( atributo.getId_atributo() );
				nuevo.setFormula( atributo.getFormula() );
				nuevo.setOrden( atributo.getOrden() );
				nuevo.setId_productor( atributo.getId_productor() );
				nuevo.setId_campania( atributo.getId_campania() );
				nuevo.setId_campo( atributo.getId_campo() );
				nuevo.setId_lote( atributo.getId_lote() );
				nuevo.setId_cultivo( atributo.getId_cultivo() );
				nuevo.setId_tipo_ambiente( ambiente.getId_tipo_ambiente() );
				nuevo.setId_capa_ambiente( atributo.getId_capa_ambiente() );
				nuevo.setIdTipoAtributo( atributo.getIdTipoAtributo() );
				nuevo.setValorNumero( atributo.getValorNumero() );
				nuevo.setValorFecha( atributo.getValorFecha() );
				nuevo.setValorTexto( atributo.getValorTexto() );
				nuevo.setCreatedBy( atributo.getCreatedBy() );
				nuevo.setUpdatedBy( atributo.getUpdatedBy() );
				nuevo.setDeletedBy( atributo.getDeletedBy() );
				nuevo.setCreatedDateTime( atributo.getCreatedDateTime() );
				nuevo.setUpdatedDateTime( atributo.getCreatedDateTime() );
				nuevo.setMostrarVisualizador( atributo.isMostrarVisualizador() );
				nuevo.setIdListaSeleccion( atributo.getIdListaSeleccion() );
				nuevo.setIdTipoCalculo( atributo.getIdTipoCalculo() );
				nuevo.setIdCategoriaAtributo( atributo.getIdCategoriaAtributo() );
				nuevo.setEstado( atributo.getEstado() );
				nuevo.setSyncTime( atributo.getSyncTime() );
				nuevo.setId_Attributes_value( atributo.getId_Attributes_value() );
				nuevo.setEstado_datos( "guardar" );
				atributosAmbiente.add( nuevo );
			}
		}

		// Se descartan los ambientes que ya tienen el atributo guardado
		Cursor cursor3 = mDbAdapter.getAtributosxLoteySheet( idProductor, idCampania, idCampo, idLote, idSheets,
				atributo.getNombreAtributo(), atributo.getId_tipo_ambiente() );
		if ( cursor3 != null ) {
			cursor3.moveToFirst();
		}
		// Drops copies for environments that already hold this attribute. A stored row blocks a
		// copy when its name and environment id match and its estado_datos is set to something
		// other than "limpiar", so a row marked "limpiar" does not block a new copy.
		if ( cursor3.getCount() > 0 ) {
			cursor3.moveToFirst();
			while ( !cursor3.isAfterLast() ) {
				Atributo existente = Atributo.createFromCursor( cursor3 );
				for ( Atributo nuevo: atributosAmbiente ) {
					if ( nuevo.getNombreAtributo().toString().equals( existente.getNombreAtributo() )
							&& nuevo.getId_tipo_ambiente().toString().equals( existente.getId_tipo_ambiente() )
							&& existente.getEstado_datos() != null
							&& !existente.getEstado_datos().toString().equals( "limpiar" ) ) {
						// The break runs right after the removal, so the for-each ends before it
						// touches the list again. Each stored row removes at most one copy.
						atributosAmbiente.remove( nuevo );
						break;
					}
				}
				cursor3.moveToNext();
			}
		}
		if ( cursor3 != null ) {
			cursor3.close();
		}

		// Extra attributes to carry along are copied to every remaining target. base is a
		// snapshot, so the copies added here are not walked again. With 2 attributes to copy and 3
		// targets, 6 copies are added, each marked "guardar". Nothing is copied when the
		// environment list is empty, even if atributosACopiar is not.
		if ( atributosACopiar.size() > 0 && ambientes.size() > 0 ) {
			ArrayList<Atributo> base = new ArrayList<Atributo>();
			base.addAll( atributosAmbiente );
			for ( Atributo origen: atributosACopiar ) {
				for ( Atributo destino: base ) {
					Atributo copia = new Atributo();
					copia.setAgregadoManualmente( origen.isAgregadoManualmente() );
					copia.setCreadoDesdeTemplate( origen.isCreadoDesdeTemplate() );
					copia.setIdSheets( origen.getIdSheets() );
					copia.setNombreAtributo( origen.getNombreAtributo() );
					copia.setLeyenda( origen.getLeyenda() );
					copia.setId_atributo( origen.getId_atributo() );
					copia.setFormula( origen.getFormula() );
					copia.setOrden( origen.getOrden() );
					copia.setId_productor( origen.getId_productor() );
					copia.setId_campania( origen.getId_campania() );
					copia.setId_campo( origen.getId_campo() );
					copia.setId_lote( origen.getId_lote() );
					copia.setId_cultivo( origen.getId_cultivo() );
					copia.setId_tipo_ambiente( destino.getId_tipo_ambiente() );
					copia.setId_capa_ambiente( origen.getId_capa_ambiente() );
					copia.setIdTipoAtributo( origen.getIdTipoAtributo() );
					copia.setValorNumero( origen.getValorNumero() );
					copia.setValorFecha( origen.getValorFecha() );
					copia.setValorTexto( origen.getValorTexto() );
					copia.setCreatedBy( origen.getCreatedBy() );
					copia.setUpdatedBy( origen.getUpdatedBy() );
					copia.setDeletedBy( origen.getDeletedBy() );
					copia.setCreatedDateTime( origen.getCreatedDateTime() );
					copia.setUpdatedDateTime( origen.getCreatedDateTime() );
					copia.setMostrarVisualizador( origen.isMostrarVisualizador() );
					copia.setIdListaSeleccion( origen.getIdListaSeleccion() );
					copia.setIdTipoCalculo( origen.getIdTipoCalculo() );
					copia.setIdCategoriaAtributo( origen.getIdCategoriaAtributo() );
					copia.setEstado( origen.getEstado() );
					copia.setSyncTime( origen.getSyncTime() );
					copia.setId_Attributes_value( origen.getId_Attributes_value() );
					copia.setEstado_datos( "guardar" );
					atributosAmbiente.add( copia );
				}
			}
		}

		// Para atributos de tipo 4 se agregan sus atributos hijos vacios
		if ( atributo.getIdTipoAtributo() == 4 ) {
			// For type 4, every entry so far, including the copies made above, gets its child
			// template attributes as empty entries: number 0.0, no date or text, value id 0, both
			// timestamps set to fechaActual, and estado_datos "limpiar". base is a snapshot again,
			// so the new children get no children of their own.
			ArrayList<Atributo> base = new ArrayList<Atributo>();
			base.addAll( atributosAmbiente );
			for ( Atributo padre: base ) {
				for ( AtributoTemplateSheets hijoSheet: buscarAtributoHijoTemplateSheet( idProductor, idCampania, idCampo, idSheets, idLote,
						padre.getId_atributo(), padre.getId_tipo_ambiente() ) ) {
					Atributo hijo = new Atributo();
					hijo.setAgregadoManualmente( atributo.isAgregadoManualmente() );
					hijo.setCreadoDesdeTemplate( atributo.isCreadoDesdeTemplate() );
					hijo.setIdSheets( hijoSheet.getIdSheets() );
					hijo.setNombreAtributo( hijoSheet.getName() );
					hijo.setLeyenda( hijoSheet.getName() );
					hijo.setId_atributo( hijoSheet.getId_atributo() );
					hijo.setFormula( hijoSheet.getFormula() );
					hijo.setOrden( hijoSheet.getOrder() );
					hijo.setId_productor( padre.getId_productor() );
					hijo.setId_campania( padre.getId_campania() );
					hijo.setId_campo( padre.getId_campo() );
					hijo.setId_lote( padre.getId_lote() );
					hijo.setId_cultivo( padre.getId_cultivo() );
					hijo.setId_tipo_ambiente( padre.getId_tipo_ambiente() );
					hijo.setId_capa_ambiente( padre.getId_capa_ambiente() );
					hijo.setIdTipoAtributo( padre.getIdTipoAtributo() );
					hijo.setValorNumero( 0.0 );
					hijo.setValorFecha( null );
					hijo.setValorTexto( null );
					hijo.setCreatedBy( padre.getCreatedBy() );
					hijo.setUpdatedBy( padre.getUpdatedBy() );
					hijo.setDeletedBy( padre.getDeletedBy() );
					hijo.setCreatedDateTime( fechaActual );
					hijo.setUpdatedDateTime( fechaActual );
					hijo.setMostrarVisualizador( padre.isMostrarVisualizador() );
					hijo.setIdListaSeleccion( padre.getIdListaSeleccion() );
					hijo.setIdTipoCalculo( padre.getIdTipoCalculo() );
					hijo.setIdCategoriaAtributo( padre.getIdCategoriaAtributo() );
					hijo.setEstado( padre.getEstado() );
					hijo.setSyncTime( padre.getSyncTime() );
					hijo.setId_Attributes_value( 0 );
					hijo.setEstado_datos( "limpiar" );
					atributosAmbiente.add( hijo );
				}
			}
		}
		return atributosAmbiente;
	}

	public void actualizarAtributo( Atributo atributo ) {
		// Update-then-insert upsert for one attribute. It throws SQLException when both writes
		// fail.
		boolean bResult = mDbAdapter.updateAtributo( atributo );
		if ( !bResult ) {
			bResult = ( mDbAdapter.insertAtributo( atributo ) != 0 );
		}
		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO EL ATRIBUTO" );
		}
	}

	public void actualizarAtributoHijo( Atributo atributo, int idAtributoPadre ) {
		// Updates a child attribute under the given parent id. The adapter's result is not
		// checked, so nothing is thrown from here.
		mDbAdapter.updateAtributoHijoV2( atributo, idAtributoPadre );
	}

	public void actualizarAtributoV2( Atributo atributo ) {
		// Same upsert as actualizarAtributo, except the update goes through updateAtributoV2; the
		// insert used when that update returns false is the same insertAtributo.
		boolean bResult = mDbAdapter.updateAtributoV2( atributo );
		if ( !bResult ) {
			bResult = ( mDbAdapter.insertAtributo( atributo ) != 0 );
		}
		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO EL ATRIBUTO" );
		}
	}

	public void limpiarAtributoV2( Atributo atributo ) {
		// Clears the attribute through the adapter and throws when the adapter returns false.
		if ( !mDbAdapter.limpiarAtributoV2( atributo ) ) {
			throw new SQLException( "NO SE ELIMINO EL ATRIBUTO" );
		}
	}

	public void removerAtributoHijoV2( Atributo atributo, int idAtributoPadre ) {
		// Same clearing call, using the overload that also takes the parent id; it throws on a
		// false result.
		if ( !mDbAdapter.limpiarAtributoV2( atributo, idAtributoPadre ) ) {
			throw new SQLException( "NO SE ELIMINO EL ATRIBUTO" );
		}
	}

	public void borrarSheets( Campania campania ) {
		// Deletes the campaign's sheets by its four ids without checking the result.
		mDbAdapter.deleteCampaignSheets( campania.getId_productor(), campania.getId_campo(), campania.getId_lote(), campania.getId() );
	}

	public void insertarSheets( List<Sheets> sheets ) {
		// One sheet insert and its attribute blocks per sheet, in list order. The first failure
		// throws and stops the sheets that follow.
		for ( Sheets sheet: sheets ) {
			actualizarSheet( sheet );
		}
	}

	/**
	 * sheet.getAtributos() must not be null, because its size is read to start the block insert.
	 */
	public void actualizarSheet( Sheets sheet ) {
		// The sheet row is inserted first, and a zero result throws. Its attributes then go in
		// blocks of 25, and a failure there throws as well.
		if ( mDbAdapter.insertSheet( sheet ) == 0 ) {
			throw new SQLException( "NO SE ACTUALIZO EL SHEET" );
		}
		actualizarAtributos( sheet.getAtributos().size(), sheet.getAtributos(), 0 );
	}

	public void borrarTemplateSheets( Campania campania ) {
		// Deletes the campaign's template sheets by its four ids without checking the result.
		mDbAdapter.deleteCampaignTemplateSheets( campania.getId_productor(), campania.getId_campo(), campania.getId_lote(), campania.getId() );
	}

	public void insertarTemplateSheets( List<TemplateSheets> templateSheets ) {
		// Writes each template sheet with its attributes and their values through
		// actualizarTemplateSheets. The first failure stops the rest.
		for ( TemplateSheets templateSheet: templateSheets ) {
			actualizarTemplateSheets( templateSheet );
		}
	}

	public void insertarAmbientes( List<Ambiente> ambientes ) {
		// Plain insert of each environment. The first zero result throws, and the remaining
		// environments are not written.
		for ( Ambiente ambiente: ambientes ) {
			actualizarAmbiente( ambiente );
		}
	}

	public void actualizarAmbiente( Ambiente ambiente ) {
		// Plain insert with no existence check. A zero result throws SQLException.
		if ( mDbAdapter.insertAmbiente( ambiente ) == 0 ) {
			throw new SQLException( "NO SE ACTUALIZO EL AMBIENTE" );
		}
	}

	public void actualizarTemplateSheets( TemplateSheets templateSheet ) {
		// Inserts the template sheet row, then its attribute rows, then their allowed values.
		// templateSheet.getAtributos() must not be null.
		if ( mDbAdapter.insertTemplateSheets( templateSheet ) == 0 ) {
			throw new SQLException( "NO SE ACTUALIZO EL TemplateSheets" );
		}
		actualizarAtributosTemplateSheets( templateSheet.getAtributos().size(), templateSheet.getAtributos(), 0, templateSheet );
	}

	public void actualizarAtributosTemplateSheets( int cantidad, List<AtributoTemplateSheets> atributos, int inicio,
												   TemplateSheets templateSheet ) {
		// Rows are read from index 0 to cantidad - 1 of atributos. Each row makes one insert with
		// twelve values that match the twelve placeholders.
		try {
			for ( int i = 0; i < cantidad; i++ ) {
				Object[] valores = new Object[12];
				StringBuilder sql = new StringBuilder();
				AtributoTemplateSheets atributo = atributos.get( i );
				valores[0] = atributo.getIdSheets();
				valores[1] = atributo.getId_productor();
				valores[2] = atributo.getId_campania();
				valores[3] = atributo.getId_campo();
				valores[4] = atributo.getId_lote();
				valores[5] = atributo.getId_atributo();
				valores[6] = atributo.getType();
				valores[7] = atributo.getName();
				valores[8] = atributo.getCustom_name();
				valores[9] = atributo.getOrder();
				valores[10] = atributo.getFormula();
				valores[11] = atributo.getAttribute_dependant_id();
				StringBuilder placeholders = sql.append( "(?,?,?,?,?,?,?,?,?,?,?,?)" );
				mDbAdapter.insertAtributosTemplateSheets( placeholders, valores );
				Log.d( "INSERT", "" + atributo.getId_atributo() );
				Log.d( "INSERT", "" + atributo.getName() );
			}
			// After all attribute rows, the allowed values of every attribute of the template
			// sheet are inserted. An exception in any row skips the rest, values included, and is
			// printed and rethrown.
			actualizarAtributosValuesTemplateSheets( templateSheet.getAtributos() );
		}
		catch ( Exception e ) {
			e.printStackTrace();
			throw new SQLException( "NO SE ACTUALIZARON LOS ATRIBUTOS DEL TemplateSheets", e );
		}
	}

	public void actualizarAtributosValuesTemplateSheets( List<AtributoTemplateSheets> atributos ) {
		// Each attribute's value list must be non-null. Empty lists are skipped, and the others
		// are inserted row by row.
		for ( AtributoTemplateSheets atributo: atributos ) {
			if ( atributo.getAtributosValues().size() != 0 ) {
				actualizarAtributosValues( atributo.getAtributosValues() );
			}
		}
	}

	public void actualizarAtributosValues( List<Atributos_values> atributosValues ) {
		try {
			for ( int i = 0; i < atributosValues.size(); i++ ) {
				// Nine values, one per placeholder. Any failure stops the remaining rows and is
				// printed and rethrown.
				Object[] valores = new Object[9];
				StringBuilder sql = new StringBuilder();
				Atributos_values atributoValue = atributosValues.get( i );
				valores[0] = atributoValue.getIdSheets();
				valores[1] = atributoValue.getId_productor();
				valores[2] = atributoValue.getId_campania();
				valores[3] = atributoValue.getId_campo();
				valores[4] = atributoValue.getId_lote();
				valores[5] = atributoValue.getId_Atributo_value();
				valores[6] = atributoValue.getValue();
				valores[7] = atributoValue.getId_Atributo();
				valores[8] = atributoValue.getAttribute_value_dependant_id();
				StringBuilder placeholders = sql.append( "(?,?,?,?,?,?,?,?,?)" );
				mDbAdapter.insertAtributosValueTemplateSheets( placeholders, valores );
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
			throw new SQLException( "NO SE ACTUALIZARON LOS VALORES DE ATRIBUTOS", e );
		}
	}

	public CacheDisk buscarCacheDisk( String compositeId ) {

		// First cache row for the composite id, or null when it is missing.
		Cursor cursor = null;
		CacheDisk cacheDisk = null;
		try {
			cursor = mDbAdapter.getCacheDiskByCompositeId( compositeId );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				cacheDisk = CacheDisk.createFromCursor( cursor );
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return cacheDisk;
	}

	/**
	 * Reads the image column of the poi table in chunks for the uuid. Any exception is logged and
	 * swallowed, so a null result can mean a failed read or whatever the adapter returned.
	 */
	public byte[] buscarPoiImageInChunks(String uuidOfPoiParent){
		byte[] imageInChunks = null;
		try {
			imageInChunks = mDbAdapter.getImageInChunks( uuidOfPoiParent, "image", "poi" );
		} catch (Exception e) {
			Log.d("puma-transdb", "Error getting poi image in chunks");
			e.printStackTrace();
		}
		
		return imageInChunks;
	}

	public PuntoInteres buscarPoiLightWeight( String uuidPoi ) {

		// First row of the lightweight POI lookup, or null when no row matches.
		Cursor cursor = null;
		PuntoInteres poi = null;
		try {
			cursor = mDbAdapter.getPoiLightWeight( uuidPoi );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				poi = PuntoInteres.createFromCursor( cursor );
			}

		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return poi;
	}

	private boolean existePoi( String uuidPoi ) {

		// True when the lightweight lookup finds at least one POI with this uuid. actualizarPoi
		// uses it to choose between insert and update.
		Cursor cursor = null;
		try {
			cursor = mDbAdapter.getPoiLightWeight( uuidPoi );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}

			return ( cursor.getCount() > 0 );
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

	}

	public boolean actualizarPoi( PuntoInteres poi ) throws SQLException {

		// Existence-checked upsert by uuid. It throws SQLException when the write it chose fails.
		boolean bResult = false;
		if ( !existePoi( poi.getUuid() ) ) {
			bResult = ( mDbAdapter.insertPoi( poi ) != 0 );
		}
		else {
			bResult = mDbAdapter.updatePoi( poi );
		}
		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO EL PuntoInteres" );
		}
		return bResult;
	}

	public boolean eliminarPoi( String uuid ) {
		// Marks the POI as deleted on the device by setting its status to ELIMINADO_DISPOSITIVO;
		// the row stays in the table. It throws when the adapter returns false.
		boolean bResult = mDbAdapter.updatePoiStatusOK( uuid, "ELIMINADO_DISPOSITIVO" );
		if ( !bResult ) {
			throw new SQLException( "NO SE ELIMINO EL MONITOREO R\u00c1PIDO" );
		}
		return bResult;
	}

	/*
	 * buscarPomInfoReqLightWeight
	 */

	public POMInfoReq buscarPomInfoReqLightWeight( String uuid ) {

		// First row of the lightweight required-info lookup, or null when no row matches.
		Cursor cursor = null;
		POMInfoReq poi = null;
		try {
			cursor = mDbAdapter.getPomInfoReqLightWeight( uuid );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				poi = POMInfoReq.createFromCursor( cursor );
			}

		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return poi;
	}

	private boolean existePomInfoReq( String uuidPoiInfoReq ) {

		// True when a required-info row with this uuid exists; actualizarPomInfoReq uses it to
		// choose between insert and update.
		Cursor cursor = null;
		try {
			cursor = mDbAdapter.getPomInfoReqLightWeight( uuidPoiInfoReq );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}

			return ( cursor.getCount() > 0 );
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

	}

	public ArrayList<POMInfoReqSelectOption> buscarPomInfoReqSelOptionsByInfoReq( int idInfoReq ){

		// Select options of a required-info item. The list is created before the loop and the
		// count is not checked, so no options give an empty list.
		Cursor cursor = null;
		ArrayList<POMInfoReqSelectOption> poisSelVals = null;
		try {
			cursor = mDbAdapter.getAllInfoReqSelOptionsByInfoReq( idInfoReq );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			poisSelVals = new ArrayList<POMInfoReqSelectOption>();
			cursor.moveToFirst();
			while ( !cursor.isAfterLast() ) {
				POMInfoReqSelectOption piOpt = POMInfoReqSelectOption.createFromCursor( cursor );
				poisSelVals.add( piOpt );
				cursor.moveToNext();
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return poisSelVals;
	}

	public ArrayList<POMInfoReqVinculatedSelectOption> buscarPomInfoReqVinculatedSelOptionsByChildren( int idChildren ){

		// Linked select options for a child item. Like the reader above, it gives an empty list
		// when there are none.
		Cursor cursor = null;
		ArrayList<POMInfoReqVinculatedSelectOption> poisSelVals = null;
		try {
			cursor = mDbAdapter.getPomInfoReqVinculatedSelOptionByChildren( idChildren );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			poisSelVals = new ArrayList<POMInfoReqVinculatedSelectOption>();
			cursor.moveToFirst();
			while ( !cursor.isAfterLast() ) {
				POMInfoReqVinculatedSelectOption piOpt = POMInfoReqVinculatedSelectOption.createFromCursor( cursor );
				poisSelVals.add( piOpt );
				cursor.moveToNext();
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return poisSelVals;
	}

	public ArrayList<POMInfoReqVinculatedSelectOption> buscarAllPomInfoReqVinculatedSelOptions(){

		// Every linked select option in the table, or an empty list when there are none.
		Cursor cursor = null;
		ArrayList<POMInfoReqVinculatedSelectOption> poisSelVals = null;
		try {
			cursor = mDbAdapter.getAllPomInfoReqVinculatedSelOption();
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			poisSelVals = new ArrayList<POMInfoReqVinculatedSelectOption>();
			cursor.moveToFirst();
			while ( !cursor.isAfterLast() ) {
				POMInfoReqVinculatedSelectOption piOpt = POMInfoReqVinculatedSelectOption.createFromCursor( cursor );
				poisSelVals.add( piOpt );
				cursor.moveToNext();
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return poisSelVals;

	}

	public ArrayList<POMInfoReq> buscarPomInfoReqByUuidParent( String uuidPadre ) {

		// Full-query counterpart of buscarPomInfoReqByUuidParentLightWeight. A parent with no rows
		// gives an empty list.
		Cursor cursor = null;
		ArrayList<POMInfoReq> poisInf = null;
		try {
			cursor = mDbAdapter.getAllPomsInfoReqByParent( uuidPadre );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			poisInf = new ArrayList<POMInfoReq>();
			cursor.moveToFirst();
			while ( !cursor.isAfterLast() ) {
				POMInfoReq pInfR = POMInfoReq.createFromCursor( cursor );
				poisInf.add( pInfR );
				cursor.moveToNext();
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return poisInf;
	}

	public boolean actualizarPomInfoReq( POMInfoReq pomInfoReq ) throws SQLException {

		// Existence-checked upsert of a required-info item by uuid. It throws when the write it
		// chose fails, which also ends the loop of the caller in actualizarPom.
		boolean bResult = false;
		if ( !existePomInfoReq( pomInfoReq.getUuid() ) ) {
			bResult = ( mDbAdapter.insertPomInfoReq( pomInfoReq ) != 0 );
		}
		else {
			bResult = mDbAdapter.updatePomInfoReq( pomInfoReq );
		}
		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO la info requerida del POM" );
		}
		return bResult;
	}

	public boolean actualizarPomInfoReqSelOption( POMInfoReqSelectOption poiInfoOpt ) throws SQLException {

		// Plain insert with no existence check. A zero result throws.
		boolean bResult = ( mDbAdapter.insertPomInfoReqSelOption( poiInfoOpt ) != 0 );
		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO el valor de info requerida del POM" );
		}
		return bResult;
	}

	public boolean actualizarPomInfoReqVinculatedSelOption( POMInfoReqVinculatedSelectOption poiVinculatedInfoOpt ) throws SQLException {

		// Plain insert of a linked select option. A zero result throws.
		boolean bResult = ( mDbAdapter.insertPomInfoReqVinculatedSelOption( poiVinculatedInfoOpt ) != 0 );
		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO el valor de info requerida del POM" );
		}
		return bResult;
	}

	public boolean deleteInfoReqSelOptionsValues( int idInfReq ){

		// Returns the adapter's result without throwing, so the caller decides what a false result
		// means.
		return mDbAdapter.deletePomInfoReqSelOptions( idInfReq );
	}

	public boolean deleteInfoReqByUuidPadre( String uuidPadre ) {
		// Deletes every required-info row under the parent uuid and returns the adapter's result
		// unchanged.
		return mDbAdapter.deletePomInfoReqByUuidPadre( uuidPadre );
	}

	/*
	 * actualizarTrack
	 */

	public boolean actualizarTrack( Track track, ArrayList<TrackPoint> data ) {

		// Upserts the track by uuid, then inserts every point. Every exception, including the
		// SQLException below, is logged and swallowed, so this method never throws. It returns
		// false when the track row was not written, and also when a failing point stops the
		// remaining points.
		boolean bResult = false;
		try {

			if ( !existeTrack( track.getUuid() ) ) {
				bResult = ( mDbAdapter.insertTrack( track ) != 0 );
			}
			else {
				bResult = mDbAdapter.updateTrack( track );
			}
			if ( !bResult ) {
				throw new SQLException( "NO SE ACTUALIZO EL TRACK" );
			}

			for ( TrackPoint tp: data ) {
				mDbAdapter.insertTrackPoint( tp );
			}

		}
		catch ( Exception e ) {
			bResult = false;
			Log.e( TAG, e.getLocalizedMessage() );
			e.printStackTrace();
		}

		return bResult;
	}

	private boolean existeTrack( String uuid ) {

		// True when the track lookup by uuid finds at least one row.
		Cursor cursor = null;
		try {
			cursor = mDbAdapter.getTrack( uuid );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}

			return ( cursor.getCount() > 0 );
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

	}


	public Track buscarTrack( String uuid ) {

		// Reads the track, then its points with a second cursor that is closed in its own finally
		// before the outer one. The result is null when the track is missing, and points are
		// attached only when at least one exists.
		Cursor cursor = null;
		Track track = null;
		Cursor cursor2 = null;
		try {
			cursor = mDbAdapter.getTrack( uuid );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				track = Track.createFromCursor( cursor );

				try {
					cursor2 = mDbAdapter.getTrackPoints( track.getUuid() );
					if ( cursor2 != null ) {
						cursor2.moveToFirst();
					}
					if ( cursor2.getCount() > 0 ) {
						ArrayList<TrackPoint> trackPointList = new ArrayList<TrackPoint>();
						cursor2.moveToFirst();
						while ( !cursor2.isAfterLast() ) {
							trackPointList.add( TrackPoint.createFromCursor( cursor2 ) );
							cursor2.moveToNext();
						}
						track.setPoints( trackPointList );
					}

				}
				finally {
					if ( cursor2 != null ) {
						cursor2.close();
						cursor2 = null;
					}

				}
			}

		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return track;
	}

	public boolean eliminarTrack( String uuid ){
		// Deletes the track's data through the adapter and returns the adapter's result unchanged.
		return mDbAdapter.deleteAllDataByTrack( uuid );
	}

	public void close() {
		// Closes the shared adapter. The field is not cleared, so any later call still reaches the
		// closed adapter.
		if ( mDbAdapter != null ) {
			mDbAdapter.close();
		}
	}

	public Atributo buscarAtributo( String uuid ) {

		// First attribute row for the uuid, or null when no row matches.
		Cursor cursor = null;
		Atributo attribute = null;
		try {
			cursor = mDbAdapter.getAtributoxUuid( uuid );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				attribute = Atributo.createFromCursor( cursor );

			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}

		}

		return attribute;
	}

	public Atributo buscarAtributoSheet( int idProductor, int idCampania, int idCampo, int idLote, String nombreAtributo,int idCultivo,int idSheets ) {

		// First attribute row that matches the producer, campaign, field, lot, name, crop and
		// sheet, or null.
		Cursor cursor = null;
		Atributo attribute = null;
		try {
			cursor = mDbAdapter.getAtributoxVarios( idProductor, idCampania, idCampo, idLote, nombreAtributo ,idCultivo,idSheets);
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				attribute = Atributo.createFromCursor( cursor );

			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}

		}

		return attribute;
	}

	/*
	 * marcarTrackSincronizado
	 */
	public void marcarTrackSincronizado(String uuidTrack){
		// Sets the track's state to YA_SINCRONIZADO. The POI and POM markers below write the same
		// state string.
		mDbAdapter.updateTrackState( uuidTrack, "YA_SINCRONIZADO" );
	}

	/*
	 * marcarPoiSincronizado
	 */
	public void marcarPoiSincronizado(String uuidPuntoInteres){
		mDbAdapter.updatePoiState( uuidPuntoInteres, "YA_SINCRONIZADO" );
	}

	/*
	 * marcarPomSincronizado
	 */
	public void marcarPomSincronizado(String uuidPom){
		mDbAdapter.updatePomState( uuidPom, "YA_SINCRONIZADO" );
	}

	/*
	 * buscarAtributosSinSincronizar
	 */
	public ArrayList<Atributo> buscarAtributosSinSincronizar(){

		// All attributes the adapter returns for sync, across every producer; null when there are
		// none.
		Cursor cursor = null;
		ArrayList<Atributo> atributosNoSinc = null;
		try {
			cursor = mDbAdapter.getAllAtributesForSync();
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				atributosNoSinc = new ArrayList<Atributo>();
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					atributosNoSinc.add( Atributo.createFromCursor( cursor ) );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}

		}


		return atributosNoSinc;
	}

	public ArrayList<Atributo> buscarAtributosSinSincronizarV2(int idProductor,int idCampania,int idCampo,int idLote,int idSheets){

		// Attributes still to sync for one sheet, keyed by producer, campaign, field, lot and
		// sheet. The list is created first, so none give an empty list, and
		// buscarSheetsSinSincronizar depends on that to skip a sheet.
		Cursor cursor = null;
		ArrayList<Atributo> atributosNoSinc = new ArrayList<Atributo>();
		try {
			cursor = mDbAdapter.getAllAtributesForSyncV2(idProductor,idCampania,idCampo,idLote,idSheets);
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {

				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					Atributo attribute = Atributo.createFromCursor( cursor );
					atributosNoSinc.add( attribute );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}

		}


		return atributosNoSinc;
	}

	public ArrayList<Sheets> buscarSheetsSinSincronizar(){

		// Walks every stored sheet and keeps only the sheets with at least one attribute to sync,
		// attaching that list to each. The result is null when there are no sheet rows at all, and
		// an empty list when sheets exist but none has pending attributes. One extra query runs
		// per sheet while the sheet cursor stays open.
		Cursor cursor = null;
		ArrayList<Sheets> atributosNoSinc = null;
		try {
			cursor = mDbAdapter.getAllSheets();
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				atributosNoSinc = new ArrayList<Sheets>();
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					Sheets sheet = Sheets.createFromCursor( cursor );
					ArrayList<Atributo> atributos = buscarAtributosSinSincronizarV2( sheet.getId_productor(), sheet.getId_campania(), sheet.getId_campo(), sheet.getId_lote(),sheet.getIdSheets() );
					if(atributos.size()!=0){
						sheet.setAtributos( atributos );
						atributosNoSinc.add( sheet );
					}

					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}

		}


		return atributosNoSinc;
	}

	/*
	 * marcarAtributoSincronizado
	 */
	public void marcarAtributoSincronizado(String uuidAtributo){
		// Marks the attribute, found by uuid, as matching the platform again with
		// ORIGINAL_PLATAFORMA.
		mDbAdapter.updateAtributoState( uuidAtributo, "ORIGINAL_PLATAFORMA" );
	}

	/*
	 * marcarAtributoAReSincronizar
	 */
	public void marcarAtributoAReSincronizar(String uuidAtributo){
		// Flags the attribute, found by uuid, for another upload with UPDATE_EN_DISPOSITIVO.
		mDbAdapter.updateAtributoState( uuidAtributo, "UPDATE_EN_DISPOSITIVO" );
	}

	public void marcarAtributoSincronizadoV2(Atributo attribute){
		// The V2 state change passes the whole attribute to the adapter instead of a uuid.
		mDbAdapter.updateAtributoStateV2( attribute, "ORIGINAL_PLATAFORMA" );
	}

	/*
	 * marcarAtributoAReSincronizarV2
	 */
	public void marcarAtributoAReSincronizarV2(Atributo attribute){

		// The JSON dump is printed before the state change. A JSONException there is printed and
		// does not stop the update.
		try {
			System.out.println("hijo "+attribute.toJSONV2());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mDbAdapter.updateAtributoStateV2( attribute, "UPDATE_EN_DISPOSITIVO" );
	}

	/*
	 * actualizarLayerImage	
	 */

	public boolean actualizarLayerImage( Layer layer ) throws IOException {

		// Writes the layer image keyed by producer, field, lot, layer id, raster flag and
		// campaign. It throws SQLException when the adapter returns false.
		boolean bResult = mDbAdapter.updateLayerImage( layer.getId_productor(),
				layer.getId_campo(),
				layer.getId_lote(),
				layer.getId(),
				layer.is_capa_raster(),
				layer.getId_campania(),
				layer.getImage()
		);

		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO EL LAYER" );
		}

		return bResult;
	}

	public boolean actualizarLayerImageByUuid( Layer layer ) throws IOException {

		// Same image write, keyed only by the layer uuid, and it throws on a false result.
		boolean bResult = mDbAdapter.updateLayerImageByUuid(
				layer.getUuid(),
				layer.getImage() );

		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO EL LAYER" );
		}

		return bResult;
	}

	public boolean actualizarLayerImageByUuid( Layer layer, int IdAtributoValue ) throws IOException {

		// Image write keyed by uuid that also passes an attribute value id to the adapter; it
		// throws on a false result.
		boolean bResult = mDbAdapter.updateLayerImageByUuid(
				layer.getUuid(),
				layer.getImage(),
				IdAtributoValue);

		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO EL LAYER" );
		}

		return bResult;
	}



	public boolean eliminarCapaEnDesuso( String uuidCapa ){
		// Deletes the layer by uuid and returns the adapter's result without throwing.
		return mDbAdapter.deleteLayer( uuidCapa );
	}

	/*
	 * buscarPom
	 */
	public PuntoMonitoreo buscarPom( String uuidPom ) {

		// First point row for the uuid, or null when no row matches.
		Cursor cursor = null;
		PuntoMonitoreo pom = null;
		try {
			cursor = mDbAdapter.getPom( uuidPom );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				pom = PuntoMonitoreo.createFromCursor( cursor );
			}

		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return pom;
	}

	private boolean existePom( String uuidPuntoMonitoreo ) {
		// True when a point with this uuid exists; actualizarPom and actualizarSyncPom use it to
		// choose between insert and update.
		Cursor cursor = null;
		try {
			cursor = mDbAdapter.getPom( uuidPuntoMonitoreo );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}

			return ( cursor.getCount() > 0 );
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}
	}

	private boolean existeCatMonitoreo( TemplateCatDeMonitoreo templateCatDeMonitoreo ) {
		// Existence check for a template category keyed by category, producer, field and lot. The
		// campaign is not part of this key.
		Cursor cursor = null;
		try {
			cursor = mDbAdapter.getTemplateCatDeMonitoreo( templateCatDeMonitoreo.getIdCategory(),
					templateCatDeMonitoreo.getIdProductor(),
					templateCatDeMonitoreo.getIdCampo(),
					templateCatDeMonitoreo.getIdLote() );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}

			return ( cursor.getCount() > 0 );
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

	}

	private boolean existeMonitoreo( MonitoreosV2 monitoreosV2 ) {
		// True when at least one monitoring row matches the id, producer, field, lot and campaign.
		Cursor cursor = null;
		boolean result = false;
		try {
			cursor = mDbAdapter.getMonitoreosV2Campania( monitoreosV2.getId(),
					monitoreosV2.getIdProductor(),
					monitoreosV2.getIdCampo(),
					monitoreosV2.getIdLote(),
					monitoreosV2.getIdCampania() );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				result =  true;
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					MonitoreosV2.createFromCursor( cursor );
					cursor.moveToNext();
				}
			}

			return result;

		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

	}

	/*
	 * buscarPomsDirigidosXPlantilla
	 */

	public ArrayList<PuntoMonitoreo> buscarPomsDirigidosXPlantilla( int idTemplate ){

		// Points that the adapter's by-group query returns for the template id; null when there
		// are none.
		Cursor cursor = null;
		ArrayList<PuntoMonitoreo> poms = null;
		try {
			cursor = mDbAdapter.getAllPomsInfoReqByGroupId( idTemplate );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {

				poms = new ArrayList<PuntoMonitoreo>();
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					PuntoMonitoreo p = PuntoMonitoreo.createFromCursor( cursor );
					poms.add( p );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return poms;
	}

	public ArrayList<PuntoMonitoreo> buscarPomsRelevadosXPlantilla( int idTemplate ){

		// Points that the adapter's surveyed-by-group query returns for the template id; null when
		// there are none.
		Cursor cursor = null;
		ArrayList<PuntoMonitoreo> poms = null;
		try {
			cursor = mDbAdapter.getAllPomsRelevadosInfoReqByGroupId( idTemplate );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {

				poms = new ArrayList<PuntoMonitoreo>();
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					PuntoMonitoreo p = PuntoMonitoreo.createFromCursor( cursor );
					poms.add( p );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return poms;
	}

	public void borrarTemplateCatDeMonitoreoAll(int idProductor,int idCampo,int idLote ) {
		// Deletes the template categories of a producer's lot without checking the result.
		mDbAdapter.deleteTemplateCatDeMonitoreo(idProductor,idCampo,idLote);
	}

	public void borrarTemplateMonitoreoAll(int idProductor, int idMonitoreo ){
		// Deletes a producer's monitoring templates by monitoring id without checking the result.
		mDbAdapter.deleteTemplateDeMonitoreo(idProductor,idMonitoreo);
	}

	public boolean actualizarPom( PuntoMonitoreo pomSC ) throws SQLException {

		// Upserts the point by uuid, then upserts each of its required-info items; the list must
		// not be null. Each item upsert throws on failure, so when the final check is reached the
		// counter equals the list size. The throw there therefore happens whenever the point row
		// itself was not written, and any item rows written before it stay unless the caller rolls
		// back.
		boolean bResult = false;
		// actualiza los puntos de monitoreo
		boolean existe = existePom( pomSC.getUuid() );

		if ( !existe ) {
			bResult = ( mDbAdapter.insertPom( pomSC ) != 0 );
		}
		else {
			bResult = mDbAdapter.updatePom( pomSC );
		}

		long resInsertInfR = 0;
		// actualiza las informaciones requeridas de los puntos de monitoreo
		for ( POMInfoReq pomInfReq: pomSC.getInformacion_Requerida() ) {
			actualizarPomInfoReq( pomInfReq );
			resInsertInfR++;

		}

		if ( !bResult && ( resInsertInfR == pomSC.getInformacion_Requerida().size() ) ) {
			throw new SQLException( "NO SE ACTUALIZO EL Punto Monitoreo" );
		}

		return bResult;
	}

	public boolean insertarMonitoreos( MonitoreosV2 monitoreosV2, String fecha ) throws SQLException {

		// Inserts or updates a monitoring, passing fecha to whichever call runs. It throws when
		// that write fails.
		boolean bResult = false;
		// actualiza los monitoreos
		boolean existe = existeMonitoreo( monitoreosV2 );

		if ( !existe  ) {
			bResult = ( mDbAdapter.insertMonitoreos( monitoreosV2,fecha ) != 0 );
		}
		else {

			bResult = mDbAdapter.updateMonitoreos( monitoreosV2,fecha );

		}

		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO MonitoreoV2" );
		}

		return bResult;
	}

	public void borrarDataMonitores( DataMonitoreo data_monitoreo, String fecha ){
		// Deletes the monitoring data that match data_monitoreo and fecha. No result is checked.
		mDbAdapter.deleteDataMonitores( data_monitoreo, fecha );
	}

	public boolean insertarDataMonitoreos( DataMonitoreo data_monitoreo ) throws SQLException {

		// The plain inserts that follow, for monitoring data, points, variables, selects, dynamic
		// variables and values, share one rule: a zero result throws SQLException. The overloads
		// that take fecha only pass it on to the adapter.
		boolean bResult = ( mDbAdapter.insertDataMonitoreos( data_monitoreo ) != 0 );

		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO DataMonitoreos" );
		}

		return bResult;
	}
	
	public boolean insertarDataMonitoreos( DataMonitoreo data_monitoreo, String fecha ) throws SQLException {

		boolean bResult = ( mDbAdapter.insertDataMonitoreos( data_monitoreo, fecha ) != 0 );

		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO DataMonitoreos" );
		}

		return bResult;
	}
	
	public boolean updateDataMonitoreos( String fecha, int idProductor, int idCampo, int idLote, int idCampania, int idCategory, int idMonitoreo, String uuid, String uuid2 ) throws SQLException {

		// Update of monitoring data keyed by the given ids and both uuids. A false result throws.
		boolean bResult = mDbAdapter.updateDataMonitoreos( fecha, idProductor, idCampo, idLote, idCampania, idCategory, idMonitoreo, uuid, uuid2 );

		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO DataMonitoreos" );
		}

		return bResult;
	}

	public boolean insertarPoints( PointsMonitoreo pointsMonitoreo ) throws SQLException {

		boolean bResult = ( mDbAdapter.insertPoints( pointsMonitoreo ) != 0 );

		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO Points" );
		}

		return bResult;
	}
	
	public boolean insertarPoints( PointsMonitoreo pointsMonitoreo, String fecha ) throws SQLException {

		boolean bResult = ( mDbAdapter.insertPoints( pointsMonitoreo, fecha ) != 0 );

		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO Points" );
		}

		return bResult;
	}

	public boolean insertarVariables( VariablesMonitoreo variablesMonitoreo ) throws SQLException {

		boolean bResult = ( mDbAdapter.insertVariables( variablesMonitoreo ) != 0 );

		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO Variables" );
		}

		return bResult;
	}
	
	public boolean insertarVariables( VariablesMonitoreo variablesMonitoreo, String fecha ) throws SQLException {

		boolean bResult = ( mDbAdapter.insertVariables( variablesMonitoreo, fecha ) != 0 );

		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO Variables" );
		}

		return bResult;
	}

	public boolean insertarSelect( SelectMonitoreo selectMonitoreo ) throws SQLException {

		boolean bResult = ( mDbAdapter.insertSelect( selectMonitoreo ) != 0 );

		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO Select" );
		}

		return bResult;
	}

	public boolean insertarSelect( SelectMonitoreo selectMonitoreo, String fecha ) throws SQLException {

		boolean bResult = ( mDbAdapter.insertSelect( selectMonitoreo, fecha ) != 0 );

		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO Select" );
		}

		return bResult;
	}

	public boolean insertarVariablesDinamicasMonitoreo( VariablesDinamicasMonitoreo variablesDinamicasMonitoreo ) throws SQLException {

		boolean bResult = ( mDbAdapter.insertVariableDinamicas( variablesDinamicasMonitoreo ) != 0 );

		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO VariablesDinamicas" );
		}

		return bResult;
	}

	public boolean insertarVariablesDinamicasMonitoreo( VariablesDinamicasMonitoreo variablesDinamicasMonitoreo, String fecha ) throws SQLException {

		boolean bResult = ( mDbAdapter.insertVariableDinamicas( variablesDinamicasMonitoreo, fecha ) != 0 );

		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO VariablesDinamicas" );
		}

		return bResult;
	}

	public boolean insertarValue( ValueMonitoreo valueMonitoreo ) throws SQLException {

		boolean bResult = ( mDbAdapter.insertValue( valueMonitoreo ) != 0 );

		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO Value" );
		}

		return bResult;
	}

	public boolean eliminarValue( int idPunto, String idData, int idMonitoreo, int idProductor, int idCampania, int idCampo, int idLote, int idCategory ) throws SQLException {

		// Returns true whatever the delete did, because the adapter's result is not read.
		boolean bResult = true;

		mDbAdapter.deleteValues( idPunto, idData, idMonitoreo, idProductor, idCampania, idCampo, idLote, idCategory );

		return bResult;
	}

	public boolean insertarTemplateCatDeMonitoreo( TemplateCatDeMonitoreo templateCatDeMonitoreo, String fecha ) throws SQLException {

		// Existence-checked upsert of a template category, keyed as in existeCatMonitoreo, with
		// fecha passed to either write. It throws on failure.
		boolean bResult = false;
		boolean existeTemplateCat = existeCatMonitoreo( templateCatDeMonitoreo );

		if ( !existeTemplateCat ) {
			bResult = ( mDbAdapter.insertTemplateCatDeMonitoreo( templateCatDeMonitoreo,fecha ) != 0 );
		}
		else {
			bResult = mDbAdapter.updateTemplateCatDeMonitoreo( templateCatDeMonitoreo, fecha );
		}
		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO TemplateCatDeMonitoreo" );
		}

		return bResult;
	}

	public boolean actualizarSyncPom( PuntoMonitoreo pomSC ) throws SQLException {

		// Same steps as actualizarPom: the point upsert, then each required-info upsert, and a
		// throw when the point row was not written.
		boolean bResult = false;
		// actualiza los puntos de monitoreo
		boolean existe = existePom( pomSC.getUuid() );

		if ( !existe ) {
			bResult = ( mDbAdapter.insertPom( pomSC ) != 0 );
		}
		else {
			bResult = mDbAdapter.updatePom( pomSC );
		}

		long resInsertInfR = 0;
		// actualiza las informaciones requeridas de los puntos de monitoreo
		for ( POMInfoReq pomInfReq: pomSC.getInformacion_Requerida() ) {
			actualizarPomInfoReq( pomInfReq );
			resInsertInfR++;
		}

		if ( !bResult && ( resInsertInfR == pomSC.getInformacion_Requerida().size() ) ) {
			throw new SQLException( "NO SE ACTUALIZO EL Punto Monitoreo" );
		}

		return bResult;
	}

	public GrupoInformacionRequerida buscarGrupoInformacionRequerida( int idGrupo ) {

		// First group row for the id, or null when it is missing.
		Cursor cursor = null;
		GrupoInformacionRequerida grupo = null;
		try {
			cursor = mDbAdapter.getGrupoInformacionRequeridaById( idGrupo );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				grupo = GrupoInformacionRequerida.createFromCursor( cursor );
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return grupo;
	}

	private boolean existeGrupoInformacionRequerida( int idGrupo ) {

		// True when the group lookup by id returns at least one row.
		Cursor cursor = null;
		try {
			cursor = mDbAdapter.getGrupoInformacionRequeridaById( idGrupo );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}

			return ( cursor.getCount() > 0 );
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}
	}

	public void actualizarGrupoInformacionRequerida( GrupoInformacionRequerida grupo ) {

		// Existence-checked upsert by group id. It throws on failure and returns nothing.
		boolean bResult = false;
		if ( !existeGrupoInformacionRequerida( grupo.getId() ) ) {
			bResult = ( mDbAdapter.insertGrupoInformacionRequerida( grupo ) != 0 );
		}
		else {
			bResult = mDbAdapter.updateGrupoInformacionRequerida( grupo );
		}
		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO EL GRUPO INFORMACION REQUERIDA" );
		}
	}

	public RequiredInfoPOITemplate buscarRequiredInfoPOITemplate( int idTemplate ) {

		// First template row for the id, or null when it is missing.
		Cursor cursor = null;
		RequiredInfoPOITemplate template = null;
		try {
			cursor = mDbAdapter.getRequiredInfoPOITemplateById( idTemplate );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				template = RequiredInfoPOITemplate.createFromCursor( cursor );
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return template;
	}

	private boolean existeRequiredInfoPOITemplate( int idTemplate ) {

		// True when the template lookup by id returns at least one row.
		Cursor cursor = null;
		try {
			cursor = mDbAdapter.getRequiredInfoPOITemplateById( idTemplate );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}

			return ( cursor.getCount() > 0 );
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}
	}

	public boolean actualizarRequiredInfoPOITemplate( RequiredInfoPOITemplate template ) {

		// Existence-checked upsert by template id. It throws on failure.
		boolean bResult = false;
		if ( !existeRequiredInfoPOITemplate( template.getId() ) ) {
			bResult = ( mDbAdapter.insertRequiredInfoPOITemplate( template ) != 0 );
		}
		else {
			bResult = mDbAdapter.updateRequiredInfoPOITemplate( template );
		}
		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO INFORMACION REQUERIDA TEMPLATE" );
		}
		return bResult;
	}

	public boolean eliminarAsociacionPOITemplateConGrupo( int idGrupo ) {
		// Removes the template links of the group. asociarRequiredInfoPOITemplateConGrupo inserts
		// them one by one, so a full refresh is a delete followed by one insert per link.
		return mDbAdapter.deleteAsociacionPOITemplateConGrupo( idGrupo );
	}

	public boolean asociarRequiredInfoPOITemplateConGrupo( int idTemplate, int idGrupo, boolean obligatorio, int orden ) {

		// Inserts one link between a template and a group, with its mandatory flag and order. A
		// zero result throws.
		boolean bResult = ( mDbAdapter.insertAsociacionRequiredInfoPOITemplateConGrupo( idTemplate, idGrupo, obligatorio, orden ) != 0 );
		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO INFORMACION REQUERIDA TEMPLATE" );
		}
		return bResult;
	}

	public EstimacionRindeTemplate buscarEstimacionRindeTemplate( int idTemplate ) {

		// First yield template row for the id, or null when it is missing.
		Cursor cursor = null;
		EstimacionRindeTemplate template = null;
		try {
			cursor = mDbAdapter.getEstimacionRindeTemplate( idTemplate );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				template = EstimacionRindeTemplate.createFromCursor( cursor );
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return template;
	}

	private boolean existeEstimacionRindeTemplate( int idTemplate ) {

		// True when the yield template lookup by id returns at least one row.
		Cursor cursor = null;
		try {
			cursor = mDbAdapter.getEstimacionRindeTemplate( idTemplate );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}

			return ( cursor.getCount() > 0 );
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}
	}

	public boolean deleteInfoReqVinculatedSelOptions( RequiredInfoPOITemplate template, List<Integer> ids ) {
		// Passes the template and the id list straight to the adapter and returns its result.
		return mDbAdapter.deleteInfoReqVinculatedSelOptions( template, ids );
	}

	public boolean actualizarEstimacionRindeTemplate( EstimacionRindeTemplate template ) {

		// Existence-checked upsert of a yield template by id. It throws on failure.
		boolean bResult = false;
		if ( !existeEstimacionRindeTemplate( template.getId() ) ) {
			bResult = ( mDbAdapter.insertEstimacionRindeTemplate( template ) != 0 );
		}
		else {
			bResult = mDbAdapter.updateEstimacionRindeTemplate( template );
		}
		if ( !bResult ) {
			throw new SQLException( "NO SE ACTUALIZO ESTIMACION RINDE TEMPLATE" );
		}
		return bResult;
	}

	public boolean eliminarAsociacionGrupoInformacionRequeridaPorProductor( int idProductor ) {
		// Deletes the producer's group links and returns the adapter's result without throwing.
		return mDbAdapter.deleteAsociacionGrupoInformacionRequeridaPorProductor( idProductor );
	}

	public ArrayList<Integer> buscarGrupoInformacionRequeridaPorProductor( int idProductor ) {

		// Group ids linked to the producer, read from the id column; null when there are none.
		Cursor cursor = null;
		ArrayList<Integer> grupos = null;
		try {
			cursor = mDbAdapter.getGrupoInformacionRequeridaByProducer( idProductor );
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				grupos = new ArrayList<Integer>();
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					grupos.add( Integer.valueOf( cursor.getInt( cursor.getColumnIndex( "id" ) ) ) );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

		return grupos;
	}

	public void insertarAsociacionGrupoInformacionRequeridaPorProductor( int idProductor, int idGrupo ) {
		// Inserts one link between a producer and a group. A zero result throws.
		if ( mDbAdapter.insertAsociacionGrupoInformacionRequeridaPorProductor( idProductor, idGrupo ) == 0 ) {
			throw new SQLException( "NO SE INSERTO GRUPO INFORMACION REQUERIDA" );
		}
	}

	public void insertarPrecipitacion( Precipitacion precipitacion ) {
		// Plain insert of a rainfall record. A zero result throws SQLException.
		if ( mDbAdapter.insertPrecipitacion( precipitacion ) == 0 ) {
			throw new SQLException( "NO SE INSERTO GRUPO INFORMACION REQUERIDA" );
		}
	}

	public void updatePrecipitacion( Precipitacion precipitacion ) {
		// Updates a rainfall record and throws when the adapter returns false.
		if ( !mDbAdapter.updatePrecipitacion( precipitacion ) ) {
			throw new SQLException( "NO SE INSERTO GRUPO INFORMACION REQUERIDA" );
		}
	}

	public void eliminarPrecipitacion( Precipitacion precipitacion ) {
		// Deletes one rainfall record and throws when the adapter returns false.
		if ( !mDbAdapter.deletePrecipitacion( precipitacion ) ) {
			throw new SQLException( "NO SE ELIMINO PRECIPITACION" );
		}
	}

	public void marcarPrecipitacionesSincronizado() {
		// Marks the stored rainfall records as synced through a single adapter call and throws
		// when it returns false.
		if ( !mDbAdapter.updatePrecipitacionSincronizar() ) {
			throw new SQLException( "NO SE INSERTO GRUPO INFORMACION REQUERIDA" );
		}
	}

	public boolean eliminarPrecipitaciones() {
		// Deletes every rainfall record and returns the adapter's result without throwing.
		return mDbAdapter.deletePrecipitacionAll();
	}

	/*
	 * buscarMonitoreosSinSincronizar
	 */
	public ArrayList<TemplateCatDeMonitoreo> buscarMonitoreosSinSincronizar(){

		// Builds the upload tree of template categories, each holding monitorings with their data,
		// points, variables and values, in five stages over one reused cursor. The result starts
		// empty and stays empty when there is no data to sync.
		ArrayList<TemplateCatDeMonitoreo> templateList = new  ArrayList<TemplateCatDeMonitoreo>();

		Cursor cursor = null;
		ArrayList<DataMonitoreo> DataMonitoreosNoSinc = new ArrayList<DataMonitoreo>();
		ArrayList<MonitoreosV2> monitoreosNoSincFormula = new ArrayList<MonitoreosV2>();
		ArrayList<MonitoreosV2> monitoreosNoSincNoFormula = new ArrayList<MonitoreosV2>();

		ArrayList<String> listPlantillaSave = new  ArrayList<String>();
		ArrayList<String> listMonitoreoFaltanteNoFormula = new  ArrayList<String>();
		ArrayList<String> listMonitoreoFaltanteFormula = new  ArrayList<String>();

		String key;

		try {
			// Stage 1: every monitoring data row to sync is read into DataMonitoreosNoSinc before
			// any other query runs.
			cursor = mDbAdapter.getDataMonitoreosV2Sincronizar();
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					DataMonitoreo data = DataMonitoreo.createFromCursor( cursor );
					DataMonitoreosNoSinc.add( data );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}

		}

		// Stage 2: each data row gets its points. A data row with no points gets no setListPoints
		// call.
		for(DataMonitoreo data : DataMonitoreosNoSinc){
			try {
				cursor = mDbAdapter.getPointsMonitoreosV2(data.getIdProductor(), data.getIdCampo(), data.getIdLote(),data.getIdCampania(),data.getIdCategory(),data.getIdMonitoreo(),data.getIdMonitoring_data());
				if ( cursor != null ) {
					cursor.moveToFirst();
				}

				if ( cursor.getCount() > 0 ) {
					ArrayList<PointsMonitoreo> points = new ArrayList<PointsMonitoreo>();
					cursor.moveToFirst();
					while ( !cursor.isAfterLast() ) {
						points.add(PointsMonitoreo.createFromCursor(cursor));
						cursor.moveToNext();
					}
					data.setListPoints( points );
				}

				// The cursor is closed here and then checked again in the finally block. Setting
				// it to null after the first close keeps the second close from running.
				if ( cursor != null ) {
					cursor.close();
					cursor = null;
				}
			} finally {
				if ( cursor != null ) {
					cursor.close();
					cursor = null;
				}
			}
		}

		//Recuperar VariablesMonitoreo
		for(DataMonitoreo data_monitoreo : DataMonitoreosNoSinc){
			// Stage 3: every point gets its variables, and every variable gets its values, with
			// one query per point and one per variable. getListPoints() is iterated directly, so
			// it must be non-null for each data row.
			for(PointsMonitoreo pmonitoreo : data_monitoreo.getListPoints()){
				try {
					ArrayList<VariablesMonitoreo> v_monitoreo = new ArrayList<VariablesMonitoreo>();
					cursor = mDbAdapter.getVariable(pmonitoreo.getId(),pmonitoreo.getIdData(),pmonitoreo.getIdMonitoreo(),pmonitoreo.getIdProductor(),pmonitoreo.getIdCampania(),pmonitoreo.getIdCampo(),pmonitoreo.getIdLote(),pmonitoreo.getIdCategory());
					if ( cursor != null ) {
						cursor.moveToFirst();
					}

					if ( cursor.getCount() > 0 ) {
						cursor.moveToFirst();
						while ( !cursor.isAfterLast() ) {
							VariablesMonitoreo vmonitoreo = VariablesMonitoreo.createFromCursor(cursor);
							v_monitoreo.add(vmonitoreo);
							cursor.moveToNext();
						}
					}

					if ( cursor != null ) {
						cursor.close();
						cursor = null;
					}

					// The variables cursor is already closed here, so using the same variable for
					// the value queries never leaves two cursors open.
					for(VariablesMonitoreo variables : v_monitoreo){
						try {
							ArrayList<ValueMonitoreo> listV_monitoreo = new ArrayList<ValueMonitoreo>();
							cursor = mDbAdapter.getValueV2(variables.getIdPunto(),variables.getIdData(),variables.getIdMonitoreo(),variables.getIdProductor(),variables.getIdCampania(),variables.getIdCampo(),variables.getIdLote(),variables.getIdCategory(),variables.getId());
							if ( cursor != null ) {
								cursor.moveToFirst();
							}

							if ( cursor.getCount() > 0 ) {
								cursor.moveToFirst();
								while ( !cursor.isAfterLast() ) {
									ValueMonitoreo vmonitoreo = ValueMonitoreo.createFromCursor(cursor);
									listV_monitoreo.add(vmonitoreo);
									cursor.moveToNext();
								}
								variables.setListValueMonitoreo(listV_monitoreo);
							}

							if ( cursor != null ) {
								cursor.close();
								cursor = null;
							}

						} finally {
							if ( cursor != null ) {
								cursor.close();
								cursor = null;
							}

						}
					}

					pmonitoreo.setListVariables(v_monitoreo);


					if ( cursor != null ) {
						cursor.close();
						cursor = null;
					}
				} finally {
					if ( cursor != null ) {
						cursor.close();
						cursor = null;
					}

				}
			}
		}

		// Stage 4: each data row is matched to its monitoring and grouped under the key
		// idMonitoreo-productor-campania-campo-lote. For ids 7, 3, 2, 5 and 9 the key is
		// "7-3-2-5-9".
		for(DataMonitoreo data : DataMonitoreosNoSinc){
			MonitoreosV2 monitoreoItem = new MonitoreosV2();
			try {
				cursor = mDbAdapter.getMonitoreoV2(data.getIdMonitoreo(), data.getIdProductor(),data.getIdCampania(), data.getIdCampo(), data.getIdLote(), data.getIdCategory() );
				if ( cursor != null ) {
					cursor.moveToFirst();
				}

				if ( cursor.getCount() > 0 ) {
					cursor.moveToFirst();
					while ( !cursor.isAfterLast() ) {
						// When several rows match, the last one read wins. When none match, the
						// new MonitoreosV2 created above is used.
						monitoreoItem = MonitoreosV2.createFromCursor( cursor );
						cursor.moveToNext();
					}
				}

				if ( cursor != null ) {
					cursor.close();
					cursor = null;
				}
			} finally {
				if ( cursor != null ) {
					cursor.close();
					cursor = null;
				}

			}

			key = data.getIdMonitoreo()+"-"+data.getIdProductor()+"-"+data.getIdCampania()+"-"+data.getIdCampo()+"-"+data.getIdLote();
			// Monitorings whose formula prints as "null" go to the no-formula list, and the rest
			// go to the formula list. Each key list runs parallel to its monitoring list, so index
			// i of one points to item i of the other. A repeated key calls setData on the existing
			// item instead of adding a new one.
			if(monitoreoItem.getFormula().toString().equals("null")) {
				int index = listMonitoreoFaltanteNoFormula.indexOf(key);
				if(index==-1) {
					monitoreoItem.setData( data );
					monitoreosNoSincNoFormula.add(monitoreoItem);
					listMonitoreoFaltanteNoFormula.add(key);
				}else{
					monitoreosNoSincNoFormula.get(index).setData(data);
				}
			}else{
				int index = listMonitoreoFaltanteFormula.indexOf(key);
				if(index==-1) {
					monitoreoItem.setData( data );
					monitoreosNoSincFormula.add(monitoreoItem);
					listMonitoreoFaltanteFormula.add(key);
				}else{
					monitoreosNoSincFormula.get(index).setData(data);
				}
			}

		}


		// Stage 5: monitorings are grouped under their template category, keyed by category,
		// producer, campaign, field and lot. listPlantillaSave stays index-aligned with
		// templateList because both get an entry together.
		for(MonitoreosV2 monitoreo : monitoreosNoSincNoFormula){
			TemplateCatDeMonitoreo templateCatDeMonitoreo = new TemplateCatDeMonitoreo();
			try {

				cursor = mDbAdapter.getTemplateCatDeMonitoreo(monitoreo.getIdCategory(),monitoreo.getIdProductor(),monitoreo.getIdCampo(),monitoreo.getIdLote());
				if ( cursor != null ) {
					cursor.moveToFirst();
				}
				if ( cursor.getCount() > 0 ) {
					cursor.moveToFirst();
					while ( !cursor.isAfterLast() ) {
						templateCatDeMonitoreo = TemplateCatDeMonitoreo.createFromCursor( cursor );
						cursor.moveToNext();
					}
				}

				if ( cursor != null ) {
					cursor.close();
					cursor = null;
				}

			} finally {
				if ( cursor != null ) {
					cursor.close();
					cursor = null;
				}
			}

			key = monitoreo.getIdCategory()+"-"+monitoreo.getIdProductor()+"-"+monitoreo.getIdCampania()+"-"+monitoreo.getIdCampo()+"-"+monitoreo.getIdLote();

			int index = listPlantillaSave.indexOf(key);
			if(index==-1) {
				templateCatDeMonitoreo.setMonitoreos(monitoreo);
				templateList.add(templateCatDeMonitoreo);
				listPlantillaSave.add(key);
			}else{
				templateList.get(index).setMonitoreos(monitoreo);
			}
		}


		// Formula monitorings share listPlantillaSave with the loop above. A category that already
		// received plain monitorings therefore gets setEstimacion on the same object instead of a
		// second entry.
		for(MonitoreosV2 monitoreo : monitoreosNoSincFormula){
			TemplateCatDeMonitoreo templateCatDeMonitoreo = new TemplateCatDeMonitoreo();
			try {

				cursor = mDbAdapter.getTemplateCatDeMonitoreo(monitoreo.getIdCategory(),monitoreo.getIdProductor(),monitoreo.getIdCampo(),monitoreo.getIdLote());
				if ( cursor != null ) {
					cursor.moveToFirst();
				}
				if ( cursor.getCount() > 0 ) {
					cursor.moveToFirst();
					while ( !cursor.isAfterLast() ) {
						templateCatDeMonitoreo = TemplateCatDeMonitoreo.createFromCursor( cursor );
						cursor.moveToNext();
					}
				}

				if ( cursor != null ) {
					cursor.close();
					cursor = null;
				}

			} finally {
				if ( cursor != null ) {
					cursor.close();
					cursor = null;
				}
			}

			key = monitoreo.getIdCategory()+"-"+monitoreo.getIdProductor()+"-"+monitoreo.getIdCampania()+"-"+monitoreo.getIdCampo()+"-"+monitoreo.getIdLote();

			int index = listPlantillaSave.indexOf(key);
			if(index==-1) {
				templateCatDeMonitoreo.setEstimacion(monitoreo);
				templateList.add(templateCatDeMonitoreo);
				listPlantillaSave.add(key);
			}else{
				templateList.get(index).setEstimacion(monitoreo);
			}
		}

		return templateList;
	}



	/*
	 * buscarPrecipitacionesSinSincronizar
	 */
	public ArrayList<Precipitacion> buscarPrecipitacionesSinSincronizar() {

		// Rainfall records from the adapter's local query, one per row; null when there are none.
		Cursor cursor = null;
		ArrayList<Precipitacion> precipitacionesNoSinc = null;
		try {
			cursor = mDbAdapter.getPrecipitacionLocal();
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				precipitacionesNoSinc = new ArrayList<Precipitacion>();
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					precipitacionesNoSinc.add( Precipitacion.createFromCursor( cursor ) );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}

		}


		return precipitacionesNoSinc;
	}

	/*
	 * buscarPrecipitaciones
	 */
	public ArrayList<Precipitacion> buscarPrecipitaciones( int idProductor, int idCampo) {

		// Builds each record from named columns, with the producer and field taken from the
		// parameters and not from the row. The list starts empty, so no rows give an empty list.
		Cursor cursor = null;
		ArrayList<Precipitacion> precipitacionesNoSinc = new ArrayList<Precipitacion>();
		try {
			cursor = mDbAdapter.getPrecipitacion(idProductor,idCampo);
			if ( cursor != null ) {
				cursor.moveToFirst();
			}
			if ( cursor.getCount() > 0 ) {
				precipitacionesNoSinc = new ArrayList<Precipitacion>();
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					Precipitacion pr = new Precipitacion();
					pr.setIdProductor( idProductor );
					pr.setIdCampo( idCampo );
					pr.setFecha( cursor.getString(cursor.getColumnIndex("fecha")) );
					pr.setPrecipitacionValor( cursor.getString(cursor.getColumnIndex("precipitacion_valor")) );
					pr.setSincronizar( cursor.getString(cursor.getColumnIndex("sincronizar")) );
					pr.setUuid( cursor.getString(cursor.getColumnIndex("uuid")) );

					precipitacionesNoSinc.add( pr );
					cursor.moveToNext();
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}

		}


		return precipitacionesNoSinc;
	}



	/*
	 * eliminar campos en desuso, usando productorId y campo uuid
	 */
	public boolean eliminarCamposEnDesUso( int idProductor, String uuidCampo ){

		// Deletes the producer's field by uuid and returns the adapter's result without throwing.
		boolean bResult = mDbAdapter.deleteCampoBySyncNotUsed( idProductor, uuidCampo );

		return bResult;
	}

	public boolean eliminarLotesEnDesuso( int idProductor, int idCampo, int idLote ){

		// Deletes a lot by its three ids and returns the adapter's result without throwing.
		boolean bResult = mDbAdapter.deleteLote( idProductor, idCampo, idLote );

		return bResult;
	}

	public boolean eliminarLotesEnDesuso( int idProductor, int idCampo, String uuidLote ) {

		// Deletes a lot by producer, field and lot uuid and returns the adapter's result without
		// throwing.
		boolean bResult = mDbAdapter.deleteLote( idProductor, idCampo, uuidLote );

		return bResult;
	}

	public boolean eliminarCapasDeLoteEnDesuso( String uuidLote ) {

		// Deletes every layer of the lot by its uuid and returns the adapter's result without
		// throwing.
		boolean bResult = mDbAdapter.deleteLayerByUuidLote( uuidLote );

		return bResult;
	}



}
