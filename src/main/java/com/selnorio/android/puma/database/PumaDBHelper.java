/*
 * Reads the app's local database through one PumaDBAdapter and turns the Cursors it returns into
 * model objects: producers, campos, lotes, campaigns, layers, points of interest, monitoring
 * points, tracks and the V2 monitoring tree. Almost every method follows the same pattern: ask the
 * adapter for a cursor, walk it with moveToFirst, isAfterLast and moveToNext, build objects with
 * the models' createFromCursor factories, and close the cursor in a finally block. Loaders such as
 * fillData, buscarLote, buscarMonitoreosV2 and buscarVariables chain queries, feeding ids from
 * each parent row into the next query. The adapter is opened in the constructor and shared by
 * every method until close(). Most list lookups return null rather than an empty list when their
 * first query finds no rows.
 */
package com.selnorio.android.puma.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.selnorio.android.puma.model.Atributo;
import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.DataMonitoreo;
import com.selnorio.android.puma.model.GrupoInformacionRequerida;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.LayerType;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.MonitoreosV2;
import com.selnorio.android.puma.model.POMInfoReq;
import com.selnorio.android.puma.model.PointsMonitoreo;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.PuntoInteres;
import com.selnorio.android.puma.model.PuntoInteresExtended;
import com.selnorio.android.puma.model.PuntoMonitoreo;
import com.selnorio.android.puma.model.PuntoMonitoreoExtended;
import com.selnorio.android.puma.model.RequiredInfoPOITemplate;
import com.selnorio.android.puma.model.SelectMonitoreo;
import com.selnorio.android.puma.model.Sheets;
import com.selnorio.android.puma.model.TemplateCatDeMonitoreo;
import com.selnorio.android.puma.model.Track;
import com.selnorio.android.puma.model.TrackPoint;
import com.selnorio.android.puma.model.ValueMonitoreo;
import com.selnorio.android.puma.model.VariablesDinamicasMonitoreo;
import com.selnorio.android.puma.model.VariablesMonitoreo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Read-only query layer over PumaDBAdapter: every public lookup goes through the single mDbAdapter
 * created here, so all calls share one connection opened at construction.
 */
public class PumaDBHelper {

    /**
     * Set once by the constructor and used by every query method; the whole instance depends on
     * this one adapter staying open.
     */
    private PumaDBAdapter mDbAdapter = null;
    private Context mContext = null;

    /**
     * Log tag, used when getPomInfoReqCapturedImagesSize catches an exception.
     */
    private static final String TAG = "puma-dbhelper";

    /**
     * Opens the adapter immediately, so the helper can be queried as soon as it is built; the
     * caller owns the connection and must call close() when done.
     */
    public PumaDBHelper(Context mContext) {
        this.mContext = mContext;
        mDbAdapter = new PumaDBAdapter(mContext);
        mDbAdapter.open();
    }

    /**
     * Ends the connection opened in the constructor; query methods on this instance go through
     * that same adapter.
     */
    public void close() {
        if (mDbAdapter != null) {
            mDbAdapter.close();
        }
    }

    //CARGAR LOTES DEL CAMPO, EXCLUYENDO EL LOTE INDICADO
    public ArrayList<Lote> obtenerLotes(int id_productor, int id_campo, int id_lote_excluido) {
        // Returns the light lot rows of one producer and campo, minus the lot whose id equals
        // id_lote_excluido. For example, lots 3, 5 and 7 with id_lote_excluido 5 give [3, 7], and
        // an id no lot has keeps all three. The result is never null: no rows gives an empty list.
        Cursor mCursorLotes = null;
        ArrayList<Lote> toReturn = new ArrayList<Lote>();

        try {
            mCursorLotes = mDbAdapter.getLotesxProductorCampoLight(id_productor, id_campo);
            if (mCursorLotes != null) {
                mCursorLotes.moveToFirst();
            }

            if (mCursorLotes.getCount() > 0) {
                mCursorLotes.moveToFirst();
                while (!mCursorLotes.isAfterLast()) {
                    Lote oLote = Lote.createFromCursorLight(mCursorLotes);
                    // Clears the form-selection flag on every lot built here, so the caller's list
                    // always starts with nothing selected, whatever the row held.
                    oLote.setSelectedForm(false);
                    // The exclusion is applied after building the object, so the excluded lot is
                    // still read from the cursor but never added.
                    if (oLote.getId() != id_lote_excluido) {
                        toReturn.add(oLote);
                    }
                    mCursorLotes.moveToNext();
                }
            }
            mCursorLotes.close();
        } finally {
            // The finally block closes the cursor even if building a Lote throws partway through
            // the loop.
            if( mCursorLotes != null ){
                mCursorLotes.close();
                mCursorLotes = null;
            }
        }

        return toReturn;
    }

    /**
     * Fills the producers in listado in place. Each producer gets its campos, and when
     * loadMonitoreos is set each kept campo gets its lotes, each lot its campaigns, its layers
     * (only if it has campaigns) and, by the other flags, its POIs, POMs and tracks. Nothing is
     * returned; callers read the results back from the same Productor objects.
     */
    private void fillData(int userId, ArrayList<Productor> listado, int idCampoSelected, boolean loadMonitoreos, boolean loadPOIs, boolean loadPOMs, boolean loadTracks) {

        // Callers pass a list that is null when the user has no producers, so this early return is
        // the no-producer case rather than an error path.
        if (listado == null) {
            return;
        }

        // One variable is reused for every producer's campo cursor; each iteration closes its own
        // cursor, and the finally block only covers the last one assigned.
        Cursor mCursorCampos = null;

        try {

            // Each producer is handled on its own: its campo cursor is opened, fully read and
            // closed before the next producer starts.
            for (int i = 0; i < listado.size(); i++) {
                mCursorCampos = mDbAdapter.getCamposxProductor(listado.get(i).getId());

                if (mCursorCampos != null) {
                    mCursorCampos.moveToFirst();
                }

                if (mCursorCampos.getCount() > 0) {
                    ArrayList<Campo> listCampos = new ArrayList<Campo>();
                    mCursorCampos.moveToFirst();
                    while (!mCursorCampos.isAfterLast()) {
                        Campo oCampo = Campo.createFromCursor(mCursorCampos);

                        // A selection of 0 or less means no filter. With idCampoSelected 0 every
                        // campo is kept; with 12 only campo 12 is kept, and the others are neither
                        // loaded further nor added to listCampos.
                        if (idCampoSelected > 0 && oCampo.getId() != idCampoSelected) {
                            // campo no seleccionado, se omite
                        } else {

                            // Without loadMonitoreos the campo is added as read, with no lotes
                            // attached.
                            if (loadMonitoreos) {
                                // Uses the light lot query; full lot details such as templates are
                                // loaded only by buscarLote.
                                Cursor mCursorLotes = mDbAdapter.getLotesxProductorCampoLight(listado.get(i)
                                        .getId(), oCampo.getId());
                                if (mCursorLotes != null) {
                                    mCursorLotes.moveToFirst();
                                }

                                if (mCursorLotes.getCount() > 0) {
                                    ArrayList<Lote> listLotes = new ArrayList<Lote>();
                                    mCursorLotes.moveToFirst();
                                    while (!mCursorLotes.isAfterLast()) {
                                        Lote oLote = Lote.createFromCursorLight(mCursorLotes);

                                        // Campaigns must be loaded before the POI, POM and track
                                        // loaders below, because those choose between a
                                        // campaign-filtered and an unfiltered query by counting
                                        // these campaigns.
                                        Cursor mCurCampanias = mDbAdapter.getCampaniasxLote(listado.get(i).getId(),
                                                oCampo.getId(), oLote.getId());
                                        if (mCurCampanias != null) {
                                            mCurCampanias.moveToFirst();
                                        }

                                        if (mCurCampanias.getCount() > 0) {
                                            ArrayList<Campania> listCampanias = new ArrayList<Campania>();
                                            mCurCampanias.moveToFirst();
                                            while (!mCurCampanias.isAfterLast()) {
                                                listCampanias.add(Campania.createFromCursor(mCurCampanias));
                                                mCurCampanias.moveToNext();
                                            }
                                            // setCampanias runs only when rows exist, so a lot
                                            // without campaign rows keeps whatever campaign list
                                            // createFromCursorLight gave it.
                                            oLote.setCampanias(listCampanias);
                                        }
                                        mCurCampanias.close();

                                        // Layers are read only for lots with at least one
                                        // campaign; a lot with none gets no setLayers call.
                                        if (oLote.getCampanias() != null && oLote.getCampanias().size() > 0) {
                                            Cursor curLayersPerimetro = mDbAdapter.getLayersxProductorCampoLoteLight(listado.get(i).getId(),
                                                    oCampo.getId(), oLote.getId());
                                            if (curLayersPerimetro != null) {
                                                curLayersPerimetro.moveToFirst();
                                            }

                                            if (curLayersPerimetro.getCount() > 0) {
                                                ArrayList<Layer> listLayers = new ArrayList<>();
                                                curLayersPerimetro.moveToFirst();
                                                while (!curLayersPerimetro.isAfterLast()) {
                                                    listLayers.add(Layer.createFromCursor(curLayersPerimetro));
                                                    curLayersPerimetro.moveToNext();
                                                }
                                                oLote.setLayers(listLayers);
                                            }
                                            curLayersPerimetro.close();
                                        }

                                        // Each loader below reads oLote.getCampanias(), so they
                                        // must stay after the campaign load above.
                                        if (loadPOIs) {
                                            RellenarDatosPois(userId, oLote);
                                        }
                                        if (loadPOMs) {
                                            RellenarDatosPoms(userId, oLote);
                                        }
                                        if (loadTracks) {
                                            RellenarDatosTracks(userId, oLote);
                                        }

                                        // A lot is added even when it has no campaigns, layers or
                                        // points.
                                        listLotes.add(oLote);

                                        mCursorLotes.moveToNext();
                                    }
                                    // setLotes runs only when the lot cursor had rows; a campo
                                    // with no lots is still added, with its lot list left as
                                    // built.
                                    oCampo.setLotes(listLotes);
                                }
                                mCursorLotes.close();
                            }
                            // Every kept campo is added whether or not loadMonitoreos filled in
                            // its lots.
                            listCampos.add(oCampo);
                        }
                        mCursorCampos.moveToNext();
                    }
                    // setCampos runs only when the producer had campo rows; a producer with none
                    // keeps its campos value untouched.
                    listado.get(i).setCampos(listCampos);
                }
                // Closed per producer so that only one campo cursor is open at a time while the
                // loop moves on.
                mCursorCampos.close();
            }

        } finally {
            // Covers an exception thrown while the last campo cursor was being read.
            if( mCursorCampos != null ){
                mCursorCampos.close();
                mCursorCampos = null;
            }
        }
    }

    //CARGAR  POIS CON OPCION DE FILTRO PARA LAS FORMATS (version full WEIGHT)

    private void RellenarDatosPois(int id_usuario, Lote oLote) {
        // Loads the lot's undeleted POIs for this user into oLote.setPuntosDeInteres, using the
        // campaigns already set on the lot to pick the query.
        Cursor mCursorPois = null;
        // Exactly one campaign narrows the query to that campaign: campaigns [9] filter by 9. A
        // null list, an empty list or two or more campaigns, such as [9, 10], fall back to the
        // query across all campaigns.
        if (oLote.getCampanias() != null && oLote.getCampanias().size() == 1) {
            int idCamapaniaFilter = oLote.getCampanias().get(0).getId();
            mCursorPois = mDbAdapter.getAllPoisNotDeletedxCamp(id_usuario, oLote.getId_productor(), oLote.getId_campo(),
                    oLote.getId(), idCamapaniaFilter);
        } else {
            mCursorPois = mDbAdapter.getAllPoisNotDeleted(id_usuario, oLote.getId_productor(), oLote.getId_campo(),
                    oLote.getId());
        }

        if (mCursorPois != null) {
            mCursorPois.moveToFirst();
        }

        if (mCursorPois.getCount() > 0) {
            ArrayList<PuntoInteres> listPois = new ArrayList<PuntoInteres>();
            mCursorPois.moveToFirst();
            while (!mCursorPois.isAfterLast()) {
                listPois.add(PuntoInteres.createFromCursor(mCursorPois));
                mCursorPois.moveToNext();
            }
            // The POI list is replaced only when rows exist; with no rows the lot keeps whatever
            // POIs it already held.
            oLote.setPuntosDeInteres(listPois);
        }
        mCursorPois.close();
    }

    //CARGAR  POIS CON OPCION DE FILTRO PARA LAS FORMATS (version light WEIGHT)
    public void RellenarDatosPoisLightWeight(int id_usuario, Lote oLote) {
        // Same campaign rule and result as RellenarDatosPois, but through the adapter's
        // LightWeight queries; rows are still built with PuntoInteres.createFromCursor, so any
        // column those queries leave out is not set. Needs the lot's campaigns loaded first.
        Cursor mCursorPois = null;

        // One campaign means a campaign-filtered query; zero, null or several mean the query
        // across every campaign of the lot.
        if (oLote.getCampanias() != null && oLote.getCampanias().size() == 1) {
            int idCamapaniaFilter = oLote.getCampanias().get(0).getId();
            mCursorPois = mDbAdapter.getAllPoisNotDeletedxCampLightWeight(id_usuario, oLote.getId_productor(), oLote.getId_campo(),
                    oLote.getId(), idCamapaniaFilter);
        } else {
            mCursorPois = mDbAdapter.getAllPoisNotDeletedLightWeight(id_usuario, oLote.getId_productor(), oLote.getId_campo(),
                    oLote.getId());
        }

        if (mCursorPois != null) {
            mCursorPois.moveToFirst();
        }

        if (mCursorPois.getCount() > 0) {
            ArrayList<PuntoInteres> listPois = new ArrayList<PuntoInteres>();
            mCursorPois.moveToFirst();
            while (!mCursorPois.isAfterLast()) {
                listPois.add(PuntoInteres.createFromCursor(mCursorPois));
                mCursorPois.moveToNext();
            }
            oLote.setPuntosDeInteres(listPois);
        }

        mCursorPois.close();
    }

    /**
     * Loads the lot's undeleted monitoring points for this user into oLote.setPuntosDeMonitoreo,
     * using the lot's campaigns to choose the query; callers must load those campaigns first.
     */
    public void RellenarDatosPoms(int id_usuario, Lote oLote) {
        Cursor mCursorPoms = null;

        // Exactly one campaign filters by its id; null, empty or several campaigns use the
        // unfiltered query. For example, [4] filters by 4, and [4, 5] filters by neither.
        if (oLote.getCampanias() != null && oLote.getCampanias().size() == 1) {
            int idCampaniaFilter = oLote.getCampanias().get(0).getId();
            mCursorPoms = mDbAdapter.getAllPomsNotDeletedxCamp(id_usuario, oLote.getId_productor(), oLote.getId_campo(),
                    oLote.getId(), idCampaniaFilter);
        } else {
            mCursorPoms = mDbAdapter.getAllPomsNotDeleted(id_usuario, oLote.getId_productor(), oLote.getId_campo(), oLote.getId());
        }

        if (mCursorPoms != null) {
            mCursorPoms.moveToFirst();
        }
        if (mCursorPoms.getCount() > 0) {
            ArrayList<PuntoMonitoreo> listPoms = new ArrayList<PuntoMonitoreo>();
            mCursorPoms.moveToFirst();
            while (!mCursorPoms.isAfterLast()) {
                listPoms.add(PuntoMonitoreo.createFromCursor(mCursorPoms));
                mCursorPoms.moveToNext();
            }
            oLote.setPuntosDeMonitoreo(listPoms);
        }
        mCursorPoms.close();
    }

    /**
     * Loads track header rows for the lot into oLote.setTracks. Only the header rows are read
     * here; unlike buscarTracks, no TrackPoint rows are queried.
     */
    public void RellenarDatosTracks(int id_usuario, Lote oLote) {
        Cursor mCursorTracks = null;

        // The same single-campaign rule as the POI and POM loaders: one campaign narrows the
        // query, any other count leaves it unfiltered.
        if (oLote.getCampanias() != null && oLote.getCampanias().size() == 1) {
            int idCampaniaFilter = oLote.getCampanias().get(0).getId();
            mCursorTracks = mDbAdapter.getTrackCabxLotexCamp(id_usuario, oLote.getId_productor(), oLote.getId_campo(),
                    oLote.getId(), idCampaniaFilter);
        } else {
            mCursorTracks = mDbAdapter.getTrackCabxLote(id_usuario, oLote.getId_productor(), oLote.getId_campo(), oLote.getId());
        }

        if (mCursorTracks != null) {
            mCursorTracks.moveToFirst();
        }

        if (mCursorTracks.getCount() > 0) {
            ArrayList<Track> listTracks = new ArrayList<Track>();
            mCursorTracks.moveToFirst();
            while (!mCursorTracks.isAfterLast()) {
                listTracks.add(Track.createFromCursor(mCursorTracks));
                mCursorTracks.moveToNext();
            }
            // As in the other loaders, the list is set only when the cursor has rows.
            oLote.setTracks(listTracks);
        }
        mCursorTracks.close();
    }

    //CARGAR PRODUCTORES Y CAMPOS (version lite)
    public ArrayList<Productor> buscaSoloProductoresyCamposxUserId(int id_usuario) {
        // Returns the user's producers, each with its campos but no lots: fillData is called with
        // idCampoSelected 0, which keeps every campo, and with every load flag false. Returns null
        // when the user has no producers.
        Cursor mCursorProductores = null;
        ArrayList<Productor> toReturn = null;

        try {

            mCursorProductores = mDbAdapter.getProductoresxUserId(id_usuario);

            if (mCursorProductores != null) {
                mCursorProductores.moveToFirst();
            }

            // toReturn stays null when there are no rows, and fillData's null check then turns the
            // call into a no-op.
            if (mCursorProductores.getCount() > 0) {
                toReturn = new ArrayList<Productor>();
                mCursorProductores.moveToFirst();
                while (!mCursorProductores.isAfterLast()) {
                    toReturn.add(Productor.createFromCursor(mCursorProductores));
                    mCursorProductores.moveToNext();
                }
            }

        } finally {
            if (mCursorProductores != null) {
                mCursorProductores.close();
                mCursorProductores = null;
            }
        }

        //llenamos el array de monitoreos box
        fillData(id_usuario, toReturn, 0, false, false, false, false);

        // At this point every producer read above carries the campos found for it, or an untouched
        // campos value if it has none.
        return toReturn;

    }

    /**
     * Returns the producer with this id, or null when no row matches. If several rows come back
     * the last one wins, unlike buscarProductor, which keeps the first.
     */
    public Productor buscaProductor(int idProductor) {
        Cursor mCursorProductor = null;
        Productor oProductor = null;
        try {
            mCursorProductor = mDbAdapter.getProductor(idProductor);

            if (mCursorProductor != null) {
                mCursorProductor.moveToFirst();
            }

            if (mCursorProductor.getCount() > 0) {
                // This placeholder is always replaced in the loop below, since the loop runs at
                // least once when the count is positive.
                oProductor = new Productor();
                mCursorProductor.moveToFirst();
                while (!mCursorProductor.isAfterLast()) {
                    oProductor = Productor.createFromCursor(mCursorProductor);
                    mCursorProductor.moveToNext();
                }
            }
        } finally {
            if (mCursorProductor != null) {
                mCursorProductor.close();
                mCursorProductor = null;
            }
        }
        return oProductor;
    }

    //CARGAR PRODUCTORES Y CAMPOS CON FILTRADO POR USUARIO (version full con opcion para cargar monitoreos)
    public HashMap<String, List<Campo>> buscaProductoresyCampos(int id_usuario) {
        // Maps each of the user's producers, keyed by razon social, to its campos. A producer with
        // no campos maps to null, not an empty list, and the whole result is null when the user
        // has no producers.
        Cursor mCursorProductores = null;
        Cursor mCursorCampos = null;
        HashMap<String, List<Campo>> toReturn = null;

        try {

            mCursorProductores = mDbAdapter.getProductoresxUserId(id_usuario);

            if (mCursorProductores != null) {
                mCursorProductores.moveToFirst();
            }

            if (mCursorProductores.getCount() > 0) {
                toReturn = new HashMap<String, List<Campo>>();
                mCursorProductores.moveToFirst();
                while (!mCursorProductores.isAfterLast()) {
                    Productor mProd = Productor.createFromCursor(mCursorProductores);
                    // The campo cursor variable is reused per producer and closed after each read;
                    // the finally block only reaches the last one.
                    mCursorCampos = mDbAdapter.getCamposxProductor(mProd.getId());

                    if (mCursorCampos != null) {
                        mCursorCampos.moveToFirst();
                    }
                    // Stays null for a producer without campos, and that null is what goes into
                    // the map.
                    ArrayList<Campo> listCampos = null;
                    if (mCursorCampos.getCount() > 0) {
                        listCampos = new ArrayList<Campo>();
                        mCursorCampos.moveToFirst();
                        while (!mCursorCampos.isAfterLast()) {
                            listCampos.add(Campo.createFromCursor(mCursorCampos));
                            mCursorCampos.moveToNext();
                        }
                    }
                    mCursorCampos.close();
                    // Keys are names, not ids: two producers with the same razon social share one
                    // key, and the later put replaces the earlier producer's campos.
                    toReturn.put(mProd.getRazonSocial(), listCampos);
                    mCursorProductores.moveToNext();
                }
            }
        } finally {
            // Closes whichever campo cursor was last assigned, in case the loop was left by an
            // exception.
            if( mCursorCampos != null ){
                mCursorCampos.close();
                mCursorCampos = null;
            }
            if( mCursorProductores != null ){
                mCursorProductores.close();
                mCursorProductores = null;
            }
        }

        return toReturn;

    }

    /**
     * Builds campaigns by hand from five columns (_id, uuid, id_productor, nombre, anio) rather
     * than Campania.createFromCursor, so only those fields are set. The adapter query decides how
     * many rows come back and in what order. Returns null when there are none.
     */
    public ArrayList<Campania> obtenerUltimasDosCampaniasxLote(int id_productor, int id_campo, int id_lote) {
        Cursor mCursorCampanias = null;
        ArrayList<Campania> toReturn = null;

        try {

            mCursorCampanias = mDbAdapter.getLastTwoCampaniasxLote(id_productor, id_campo, id_lote);
            if (mCursorCampanias != null) {
                mCursorCampanias.moveToFirst();
            }

            if (mCursorCampanias.getCount() > 0) {
                toReturn = new ArrayList<Campania>();
                mCursorCampanias.moveToFirst();
                while (!mCursorCampanias.isAfterLast()) {
                    Campania oCamp = new Campania();
                    // getColumnIndex looks columns up by name, so these names must match the
                    // columns the adapter's query selects.
                    oCamp.setId(mCursorCampanias.getInt(mCursorCampanias.getColumnIndex("_id")));
                    oCamp.setUuid(mCursorCampanias.getString(mCursorCampanias.getColumnIndex("uuid")));
                    oCamp.setId_productor(mCursorCampanias.getInt(mCursorCampanias.getColumnIndex("id_productor")));
                    oCamp.setNombre(mCursorCampanias.getString(mCursorCampanias.getColumnIndex("nombre")));
                    oCamp.setAnio(mCursorCampanias.getInt(mCursorCampanias.getColumnIndex("anio")));

                    toReturn.add(oCamp);
                    mCursorCampanias.moveToNext();
                }
            }

        } finally {
            if( mCursorCampanias != null ){
                mCursorCampanias.close();
                mCursorCampanias = null;
            }
        }

        return toReturn;

    }

    /**
     * Every campaign of one producer, mapped with the same five columns as
     * obtenerUltimasDosCampaniasxLote; null when the producer has none.
     */
    public ArrayList<Campania> obtenerCampaniasPorProductor(int id_productor) {
        Cursor mCursorCampanias = null;
        ArrayList<Campania> toReturn = null;

        try {
            mCursorCampanias = mDbAdapter.getCampaniasPorProductor(id_productor);
            if (mCursorCampanias != null) {
                mCursorCampanias.moveToFirst();
            }

            if (mCursorCampanias.getCount() > 0) {
                toReturn = new ArrayList<Campania>();
                mCursorCampanias.moveToFirst();
                while (!mCursorCampanias.isAfterLast()) {
                    Campania oCamp = new Campania();
                    oCamp.setId(mCursorCampanias.getInt(mCursorCampanias.getColumnIndex("_id")));
                    oCamp.setUuid(mCursorCampanias.getString(mCursorCampanias.getColumnIndex("uuid")));
                    oCamp.setId_productor(mCursorCampanias.getInt(mCursorCampanias.getColumnIndex("id_productor")));
                    oCamp.setNombre(mCursorCampanias.getString(mCursorCampanias.getColumnIndex("nombre")));
                    oCamp.setAnio(mCursorCampanias.getInt(mCursorCampanias.getColumnIndex("anio")));

                    toReturn.add(oCamp);
                    mCursorCampanias.moveToNext();
                }
            }
        } finally {
            if( mCursorCampanias != null ){
                mCursorCampanias.close();
                mCursorCampanias = null;
            }
        }

        return toReturn;

    }

    /**
     * Reads the producer by idProductor alone; id_usuario only reaches fillData. When
     * loadMonitoreos is false the producers come back without campos. When it is true, fillData
     * keeps only idCampo (if positive) and loads lots plus whichever of POIs, POMs and tracks are
     * flagged.
     */
    public ArrayList<Productor> buscaProductorCampoxUserId(int id_usuario, int idProductor,
                                                           int idCampo, boolean loadMonitoreos, boolean loadPois, boolean loadPoms, boolean loadTracks,
                                                           boolean onlyLayers) {
        Cursor mCursorProductores = null;
        ArrayList<Productor> toReturn = null;

        try {

            // The list holds the rows returned for this one id; null when there are none.
            mCursorProductores = mDbAdapter.getProductor(idProductor);
            if (mCursorProductores != null) {
                mCursorProductores.moveToFirst();
            }

            if (mCursorProductores.getCount() > 0) {
                toReturn = new ArrayList<Productor>();
                mCursorProductores.moveToFirst();
                while (!mCursorProductores.isAfterLast()) {
                    toReturn.add(Productor.createFromCursor(mCursorProductores));
                    mCursorProductores.moveToNext();
                }
            }

        } finally {
            if(mCursorProductores != null){
                mCursorProductores.close();
                mCursorProductores = null;
            }
        }

        //llenamos el array de monitoreos box
        if (loadMonitoreos) {
            fillData(id_usuario, toReturn, idCampo, loadMonitoreos, loadPois, loadPoms, loadTracks);
        }

        return toReturn;

    }

    /**
     * All POIs from fechaInicio onward, with no producer, campo, lot or user filter in this call;
     * null when none match.
     */
    public ArrayList<PuntoInteres> buscarTodosPOIs(Date fechaInicio) {
        Cursor mCursorPois = null;
        ArrayList<PuntoInteres> toReturn = null;

        try {
            mCursorPois = mDbAdapter.getAllPoisFromDate(fechaInicio);
            if (mCursorPois != null) {
                mCursorPois.moveToFirst();
            }

            if (mCursorPois.getCount() > 0) {
                toReturn = new ArrayList<PuntoInteres>();
                mCursorPois.moveToFirst();
                while (!mCursorPois.isAfterLast()) {
                    toReturn.add(PuntoInteres.createFromCursor(mCursorPois));
                    mCursorPois.moveToNext();
                }
            }
        } finally {
            if( mCursorPois != null ){
                mCursorPois.close();
                mCursorPois = null;
            }
        }

        return toReturn;

    }

    //*** GET POIS LOCALES ***//
    public ArrayList<PuntoInteresExtended> buscarPoiLocalesxLote(int idProductor, int idCampo, int idLote, int idCampania) {
        // Extended POI rows of one lot and campaign, built with
        // PuntoInteresExtended.createFromCursor; null rather than empty when there are none.
        Cursor mCursorPois = null;
        ArrayList<PuntoInteresExtended> toReturn = null;

        try {
            mCursorPois = mDbAdapter.getAllPoisExtended(idProductor, idCampo, idLote, idCampania);
            if (mCursorPois != null) {
                mCursorPois.moveToFirst();
            }

            if (mCursorPois.getCount() > 0) {
                toReturn = new ArrayList<PuntoInteresExtended>();
                mCursorPois.moveToFirst();
                while (!mCursorPois.isAfterLast()) {
                    toReturn.add(PuntoInteresExtended.createFromCursor(mCursorPois));
                    mCursorPois.moveToNext();
                }
            }
        } finally {
            if( mCursorPois != null ){
                mCursorPois.close();
                mCursorPois = null;
            }
        }

        return toReturn;

    }

    /**
     * The same lot and campaign filter as buscarPoiLocalesxLote, through the adapter's LightWeight
     * query; the rows still go through the full PuntoInteresExtended factory. Null when empty.
     */
    public ArrayList<PuntoInteresExtended> buscarPoiLocalesxLoteLightweight(int idProductor, int idCampo, int idLote, int idCampania) {
        Cursor mCursorPois = null;
        ArrayList<PuntoInteresExtended> toReturn = null;

        try {
            mCursorPois = mDbAdapter.getAllPoisExtendedLightWeight(idProductor, idCampo, idLote, idCampania);
            if (mCursorPois != null) {
                mCursorPois.moveToFirst();
            }

            if (mCursorPois.getCount() > 0) {
                toReturn = new ArrayList<PuntoInteresExtended>();
                mCursorPois.moveToFirst();
                while (!mCursorPois.isAfterLast()) {
                    toReturn.add(PuntoInteresExtended.createFromCursor(mCursorPois));
                    mCursorPois.moveToNext();
                }
            }
        } finally {
            if( mCursorPois != null ){
                mCursorPois.close();
                mCursorPois = null;
            }
        }

        return toReturn;

    }

    /**
     * Extended POIs of the lot and campaign that the adapter's SinSincronizar query returns; null
     * when there are none.
     */
    public ArrayList<PuntoInteresExtended> buscarPoiLocalesxLoteSinSincronizar(int idProductor, int idCampo, int idLote, int idCampania) {
        Cursor mCursorPois = null;
        ArrayList<PuntoInteresExtended> toReturn = null;

        try {
            mCursorPois = mDbAdapter.getAllPoisExtendedSinSincronizar(idProductor, idCampo, idLote, idCampania);
            if (mCursorPois != null) {
                mCursorPois.moveToFirst();
            }

            if (mCursorPois.getCount() > 0) {
                toReturn = new ArrayList<PuntoInteresExtended>();
                mCursorPois.moveToFirst();
                while (!mCursorPois.isAfterLast()) {
                    toReturn.add(PuntoInteresExtended.createFromCursor(mCursorPois));
                    mCursorPois.moveToNext();
                }
            }
        } finally {
            if( mCursorPois != null ){
                mCursorPois.close();
                mCursorPois = null;
            }
        }

        return toReturn;

    }

    /**
     * The LightWeight form of buscarPoiLocalesxLoteSinSincronizar, with the same arguments and the
     * same null-on-empty result.
     */
    public ArrayList<PuntoInteresExtended> buscarPoiLocalesxLoteSinSincronizarLightWeight(int idProductor, int idCampo, int idLote, int idCampania) {
        Cursor mCursorPois = null;
        ArrayList<PuntoInteresExtended> toReturn = null;

        try {
            mCursorPois = mDbAdapter.getAllPoisExtendedSinSincronizarLightWeight(idProductor, idCampo, idLote, idCampania);
            if (mCursorPois != null) {
                mCursorPois.moveToFirst();
            }

            if (mCursorPois.getCount() > 0) {
                toReturn = new ArrayList<PuntoInteresExtended>();
                mCursorPois.moveToFirst();
                while (!mCursorPois.isAfterLast()) {
                    toReturn.add(PuntoInteresExtended.createFromCursor(mCursorPois));
                    mCursorPois.moveToNext();
                }
            }
        } finally {
            if( mCursorPois != null ){
                mCursorPois.close();
                mCursorPois = null;
            }
        }

        return toReturn;

    }

    /**
     * Returns the first row for this producer id, or null when there is none.
     */
    public Productor buscarProductor(int id_productor) {
        Cursor mCursorProductores = null;
        Productor oProductor = null;
        try {
            mCursorProductores = mDbAdapter.getProductor(id_productor);
            if (mCursorProductores != null) {
                mCursorProductores.moveToFirst();
            }

            if (mCursorProductores.getCount() > 0) {
                // The cursor was positioned by moveToFirst above, so the factory reads the first
                // row; any further rows are ignored.
                oProductor = Productor.createFromCursor(mCursorProductores);
            }
        } finally {
            if( mCursorProductores != null ){
                mCursorProductores.close();
                mCursorProductores = null;
            }
        }

        return oProductor;

    }

    /**
     * Returns the first row for this producer and campo pair, or null when no row matches.
     */
    public Campo buscarCampo(int id_productor, int id_campo) {
        Cursor mCursor = null;
        Campo oCampo = null;
        try {
            // The only lookup in this class that calls open() again before querying; every other
            // method relies on the open done in the constructor.
            mDbAdapter.open();
            mCursor = mDbAdapter.getCampo(id_productor, id_campo);
            if (mCursor != null) {
                mCursor.moveToFirst();
            }

            if (mCursor.getCount() > 0) {
                oCampo = Campo.createFromCursor(mCursor);
            }
        } finally {
            if( mCursor != null ){
                mCursor.close();
                mCursor = null;
            }
        }

        return oCampo;

    }

    /**
     * Builds a complete lot in order: the lot row, then its campaigns, then its monitoring
     * template (only if the row brought none), then, for each campaign, its attributes and sheets.
     * Returns null when no lot row exists. The per-campaign step needs the campaigns loaded first.
     */
    public Lote buscarLote(int idProductor, int idCampo, int idLote) {
        System.out.println("buscando lote " + idLote);

        Cursor mCursor = null;
        Lote oLote = null;
        try {
            // Uses the full Lote.createFromCursor, unlike the light row that fillData and
            // obtenerLotes read.
            mCursor = mDbAdapter.getLote(idProductor, idCampo, idLote);
            if (mCursor != null) {
                mCursor.moveToFirst();
            }

            if (mCursor.getCount() > 0) {
                oLote = Lote.createFromCursor(mCursor);
            }
            if (mCursor != null) {
                mCursor.close();
            }

            ArrayList<Campania> listCampanias = new ArrayList<Campania>();

            // When no lot row exists, the method returns here before any campaign query; the
            // finally block still runs for the cursor.
            if (oLote == null) {
                return null;
            }

            // The ids come from the lot object rather than the arguments, so the campaign query
            // uses the producer and campo stored on the lot row.
            mCursor = mDbAdapter.getCampaniasxLote(oLote.getId_productor(), oLote.getId_campo(), oLote.getId());
            if (mCursor != null) {
                mCursor.moveToFirst();
            }

            // setCampanias runs only when rows exist, so a lot without campaigns keeps the value
            // createFromCursor gave it and the per-campaign step below may find null.
            if (mCursor.getCount() > 0) {
                listCampanias = new ArrayList<Campania>();
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    listCampanias.add(Campania.createFromCursor(mCursor));
                    mCursor.moveToNext();
                }
                oLote.setCampanias(listCampanias);
            }
            if (mCursor != null) {
                mCursor.close();
            }

            if (oLote == null) {
                return null;
            }

            //CARGAMOS LA PLANTILLA DINAMICA
            if (oLote.getTemplateCatDeMonitoreo() == null) {
                // Queried only when the lot row produced no template, so an already set template
                // is never overwritten here.
                mCursor = mDbAdapter.getTemplateCatDeMonitoreoAll(oLote.getId_productor(),
                        oLote.getId_campo(), oLote.getId());
                if (mCursor != null) {
                    mCursor.moveToFirst();
                }

                // With no template rows the template stays null on the lot.
                if (mCursor.getCount() > 0) {
                    ArrayList<TemplateCatDeMonitoreo> listTemplate = new ArrayList<TemplateCatDeMonitoreo>();
                    mCursor.moveToFirst();
                    while (!mCursor.isAfterLast()) {
                        listTemplate.add(TemplateCatDeMonitoreo.createFromCursor(mCursor));
                        mCursor.moveToNext();
                    }
                    oLote.setTemplateCatDeMonitoreo(listTemplate);
                }
                if (mCursor != null) {
                    mCursor.close();
                }
            }

            // Skipped when the lot has no campaign list; otherwise each campaign gets its own
            // attribute and sheet queries.
            if (oLote.getCampanias() != null) {
                for (Campania c : oLote.getCampanias()) {
                    ArrayList<Atributo> listAtributos = new ArrayList<Atributo>();
                    // The campaign id goes second, before campo and lot, in both this query and
                    // the sheets query below.
                    mCursor = mDbAdapter.getAtributosxLote(oLote.getId_productor(), c.getId(),
                            oLote.getId_campo(), oLote.getId());
                    if (mCursor != null) {
                        mCursor.moveToFirst();
                    }

                    if (mCursor.getCount() > 0) {
                        mCursor.moveToFirst();
                        while (!mCursor.isAfterLast()) {
                            listAtributos.add(Atributo.createFromCursor(mCursor));
                            mCursor.moveToNext();
                        }
                        c.setAtributos(listAtributos);
                    }
                    if (mCursor != null) {
                        mCursor.close();
                    }

                    Cursor mCursorSheets = null;

                    // A separate cursor variable is used for sheets, so the outer finally block,
                    // which only closes mCursor, does not cover it.
                    mCursorSheets = mDbAdapter.getSheetsxLote(oLote.getId_productor(), c.getId(),
                            oLote.getId_campo(), oLote.getId());

                    if (mCursorSheets != null) {
                        mCursorSheets.moveToFirst();
                    }

                    if (mCursorSheets.getCount() > 0) {
                        ArrayList<Sheets> listSheets = new ArrayList<>();
                        mCursorSheets.moveToFirst();
                        while (!mCursorSheets.isAfterLast()) {
                            listSheets.add(Sheets.createFromCursor(mCursorSheets));
                            mCursorSheets.moveToNext();
                        }
                        System.out.println("buscando sheets " + listSheets.size());
                        c.setSheets(listSheets);
                    }

                    if (mCursorSheets != null) {
                        mCursorSheets.close();
                    }

                }
            }
        } finally {
            // Closes whichever of the chained cursors was last assigned to mCursor if a step threw
            // before its own close.
            if( mCursor != null ){
                mCursor.close();
                mCursor = null;
            }
        }

        return oLote;

    }

    /**
     * Only the lot row, with no campaigns, template, attributes or sheets; null when no row
     * matches.
     */
    public Lote buscarLoteLight(int idProductor, int idCampo, int idLote) {
        System.out.println("buscando lote " + idLote);

        Cursor mCursor = null;
        Lote oLote = null;
        try {
            mCursor = mDbAdapter.getLote(idProductor, idCampo, idLote);
            if (mCursor != null) {
                mCursor.moveToFirst();
            }

            if (mCursor.getCount() > 0) {
                oLote = Lote.createFromCursor(mCursor);
            }
            if (mCursor != null) {
                mCursor.close();
            }
        } finally {
            if( mCursor != null ){
                mCursor.close();
                mCursor = null;
            }
        }

        return oLote;

    }

    /**
     * Finds a data record by uuid, then loads its points using ids taken from that record. The
     * result is never null: when the uuid matches nothing, the empty DataMonitoreo created here is
     * returned, and the points query still runs with that object's ids.
     */
    public DataMonitoreo buscarDataMonitoreoV2(String uuidData) {
        Cursor mCursorDataMonitoreos = null;
        // Starts as an empty object rather than null, which is what lets the points query below
        // run even when no record is found.
        DataMonitoreo oData = new DataMonitoreo();
        try {
            mCursorDataMonitoreos = mDbAdapter.getDataMonitoreosV2(uuidData);

            if (mCursorDataMonitoreos != null) {
                mCursorDataMonitoreos.moveToFirst();
            }

            if (mCursorDataMonitoreos.getCount() > 0) {
                mCursorDataMonitoreos.moveToFirst();
                // If several rows share the uuid, each overwrites oData and the last one is kept.
                while (!mCursorDataMonitoreos.isAfterLast()) {
                    oData = DataMonitoreo.createFromCursor(mCursorDataMonitoreos);
                    mCursorDataMonitoreos.moveToNext();
                }
            }

            if (mCursorDataMonitoreos != null) {
                mCursorDataMonitoreos.close();
            }

            // Producer, campo, lot, category, monitoreo and data id all come from the record read
            // above, so this query must follow it.
            mCursorDataMonitoreos = mDbAdapter.getPointsMonitoreosV2(oData.getIdProductor(), oData.getIdCampo(), oData.getIdLote(), oData.getIdCategory(), oData.getIdMonitoreo(), oData.getIdMonitoring_data());

            if (mCursorDataMonitoreos != null) {
                mCursorDataMonitoreos.moveToFirst();
            }

            if (mCursorDataMonitoreos.getCount() > 0) {
                ArrayList<PointsMonitoreo> listPoints = new ArrayList<>();
                mCursorDataMonitoreos.moveToFirst();
                while (!mCursorDataMonitoreos.isAfterLast()) {
                    listPoints.add(PointsMonitoreo.createFromCursor(mCursorDataMonitoreos));
                    mCursorDataMonitoreos.moveToNext();
                }
                // setListPoints runs only when points exist; otherwise the record keeps whatever
                // point list its factory set.
                oData.setListPoints(listPoints);
            }
        } finally {
            if( mCursorDataMonitoreos != null ){
                mCursorDataMonitoreos.close();
                mCursorDataMonitoreos = null;
            }
        }

        return oData;
    }


    /**
     * Builds the directed-monitoring tree from the bottom up: directed points, then each point's
     * data record, then each record's monitoreo. Every MonitoreosV2 in the result wraps exactly
     * one DataMonitoreo, which wraps exactly one point. Points with no data row, and data with no
     * monitoreo row, are dropped. Never null.
     */
    public ArrayList<MonitoreosV2> buscarMonitoreosDirigidoV2(int productorId, int campoId, int loteId, int campaniaId, int conFormula) {
        Cursor mCursorPointMonitoreos = null;
        ArrayList<MonitoreosV2> arrayList = new ArrayList<>();

        ArrayList<PointsMonitoreo> listPoints = new ArrayList<>();
        ArrayList<DataMonitoreo> listData = new ArrayList<>();

        try {

            // conFormula is passed only to this point query; the data and monitoreo queries below
            // are not filtered by it.
            mCursorPointMonitoreos = mDbAdapter.getPointMonitoreosDirigidosV2(productorId, campoId, loteId, campaniaId, conFormula);

            if (mCursorPointMonitoreos != null) {
                mCursorPointMonitoreos.moveToFirst();
            }

            if (mCursorPointMonitoreos.getCount() > 0) {
                mCursorPointMonitoreos.moveToFirst();
                while (!mCursorPointMonitoreos.isAfterLast()) {
                    listPoints.add(PointsMonitoreo.createFromCursor(mCursorPointMonitoreos));
                    mCursorPointMonitoreos.moveToNext();
                }
            }

            if (mCursorPointMonitoreos != null) {
                mCursorPointMonitoreos.close();
            }

            // One data lookup per point: two points with the same data id produce two separate
            // DataMonitoreo objects, and later two separate MonitoreosV2 entries, rather than one
            // shared record.
            for (PointsMonitoreo oPoint : listPoints) {
                Cursor mCursorDataMonitoreos = null;
                try {
                    // Filters by the point's data id plus the producer, campo, lot and campaign
                    // arguments, in this order.
                    mCursorDataMonitoreos = mDbAdapter.getDataMonitoreosDirigidosV2(productorId, campoId, loteId, campaniaId, oPoint.getIdData());
                    if (mCursorDataMonitoreos != null) {
                        mCursorDataMonitoreos.moveToFirst();
                    }
                    if (mCursorDataMonitoreos.getCount() > 0) {
                        DataMonitoreo oData = new DataMonitoreo();
                        mCursorDataMonitoreos.moveToFirst();
                        // If the query returns several rows, the last one is kept.
                        while (!mCursorDataMonitoreos.isAfterLast()) {
                            oData = DataMonitoreo.createFromCursor(mCursorDataMonitoreos);
                            mCursorDataMonitoreos.moveToNext();
                        }
                        // The record is given a new single-point list, so each point ends up under
                        // its own copy of the data record.
                        ArrayList<PointsMonitoreo> list = new ArrayList<>();
                        list.add(oPoint);
                        oData.setListPoints(list);
                        listData.add(oData);
                    }
                } finally {
                    if (mCursorDataMonitoreos != null) {
                        mCursorDataMonitoreos.close();
                    }
                }
            }

            // One monitoreo lookup per data record built above, so the result has at most as many
            // entries as there were points.
            for (DataMonitoreo oData : listData) {
                Cursor mCursorMonitoreos = null;
                try {
                    // The argument order differs from the point and data queries above: campaniaId
                    // comes before campoId.
                    mCursorMonitoreos = mDbAdapter.getMonitoreosDirigidosV2(productorId, campaniaId, campoId, loteId, oData.getIdMonitoreo());
                    if (mCursorMonitoreos != null) {
                        mCursorMonitoreos.moveToFirst();
                    }
                    if (mCursorMonitoreos.getCount() > 0) {
                        MonitoreosV2 oMonit = new MonitoreosV2();
                        mCursorMonitoreos.moveToFirst();
                        while (!mCursorMonitoreos.isAfterLast()) {
                            oMonit = MonitoreosV2.createFromCursor(mCursorMonitoreos);
                            mCursorMonitoreos.moveToNext();
                        }
                        // Each monitoreo gets a one-element data list, keeping the
                        // one-point-per-entry shape throughout.
                        ArrayList<DataMonitoreo> list = new ArrayList<>();
                        list.add(oData);
                        oMonit.setListData(list);

                        arrayList.add(oMonit);
                    }
                } finally {
                    if (mCursorMonitoreos != null) {
                        mCursorMonitoreos.close();
                    }
                }

            }
            // Prints the number of directed points read, not the number of monitoreos returned.
            System.out.println("dataMonitoreos " + listPoints.size());

        } finally {
            if( mCursorPointMonitoreos != null ){
                mCursorPointMonitoreos.close();
                mCursorPointMonitoreos = null;
            }
        }
        return arrayList;
    }


    /**
     * Only the first stage of buscarMonitoreosDirigidoV2: the directed points themselves, with no
     * data or monitoreo lookups. Returns an empty list, not null, when there are none.
     */
    public ArrayList<PointsMonitoreo> buscarPointsDirigidoV2(int productorId, int campoId, int loteId, int campaniaId, int conFormula) {
        Cursor mCursorPointMonitoreos = null;
        ArrayList<PointsMonitoreo> listPoints = new ArrayList<>();

        try {

            mCursorPointMonitoreos = mDbAdapter.getPointMonitoreosDirigidosV2(productorId, campoId, loteId, campaniaId, conFormula);

            if (mCursorPointMonitoreos != null) {
                mCursorPointMonitoreos.moveToFirst();
            }

            if (mCursorPointMonitoreos.getCount() > 0) {
                mCursorPointMonitoreos.moveToFirst();
                while (!mCursorPointMonitoreos.isAfterLast()) {
                    listPoints.add(PointsMonitoreo.createFromCursor(mCursorPointMonitoreos));
                    mCursorPointMonitoreos.moveToNext();
                }
            }

        } finally {
            if( mCursorPointMonitoreos != null ){
                mCursorPointMonitoreos.close();
                mCursorPointMonitoreos = null;
            }
        }
        return listPoints;
    }

    /**
     * Three-level load: monitoreos matching the category and conFormula, then each one's data
     * records, then each record's points. Never null. Unlike buscarMonitoreosDirigidoV2, one
     * monitoreo here can hold several data records and one record several points.
     */
    public ArrayList<MonitoreosV2> buscarMonitoreosV2(int productorId, int campoId, int loteId, int campaniaId, int categoriaId, int conFormula) {
        Cursor mCursorMonitoreos = null;
        ArrayList<MonitoreosV2> arrayList = new ArrayList<>();
        try {
            // The campaign goes second here, before campo and lot.
            mCursorMonitoreos = mDbAdapter.getMonitoreosV2(productorId, campaniaId, campoId, loteId, categoriaId, conFormula);

            if (mCursorMonitoreos != null) {
                mCursorMonitoreos.moveToFirst();
            }

            if (mCursorMonitoreos.getCount() > 0) {
                mCursorMonitoreos.moveToFirst();
                while (!mCursorMonitoreos.isAfterLast()) {
                    arrayList.add(MonitoreosV2.createFromCursor(mCursorMonitoreos));
                    mCursorMonitoreos.moveToNext();
                }
            }

            if (mCursorMonitoreos != null) {
                mCursorMonitoreos.close();
            }

            //cargamos los datos
            for (MonitoreosV2 oMonit : arrayList) {
                // A fresh cursor per monitoreo, closed in its own finally block so one failure
                // does not leave earlier cursors open.
                Cursor mCursorDataMonitoreos = null;
                try {
                    // Zeros go in the third and fourth positions, so campoId and loteId do
                    // not narrow this data query.
                    mCursorDataMonitoreos = mDbAdapter.getDataMonitoreosV2(productorId, campaniaId, 0, 0, categoriaId, oMonit.getId());
                    if (mCursorDataMonitoreos != null) {
                        mCursorDataMonitoreos.moveToFirst();
                    }
                    if (mCursorDataMonitoreos.getCount() > 0) {
                        ArrayList<DataMonitoreo> listData = new ArrayList<>();
                        mCursorDataMonitoreos.moveToFirst();
                        while (!mCursorDataMonitoreos.isAfterLast()) {
                            listData.add(DataMonitoreo.createFromCursor(mCursorDataMonitoreos));
                            mCursorDataMonitoreos.moveToNext();
                        }
                        oMonit.setListData(listData);
                    }
                } finally {
                    if (mCursorDataMonitoreos != null) {
                        mCursorDataMonitoreos.close();
                    }
                }
            }


            //cargamos los puntos
            for (MonitoreosV2 oMonit : arrayList) {
                // Walks the data records attached above; the point query for each record is keyed
                // by the monitoreo id and the record's data id.
                for (DataMonitoreo oData : oMonit.getListData()) {
                    Cursor mCursorMonitoreos1 = null;
                    try {
                        // As with the data query, zeros take the campo and lot positions, and the
                        // campaign is not passed at all, so only producer, category, monitoreo and
                        // data id narrow the points.
                        mCursorMonitoreos1 = mDbAdapter.getPointsMonitoreosV2(productorId, 0, 0, categoriaId, oMonit.getId(), oData.getIdMonitoring_data());
                        if (mCursorMonitoreos1 != null) {
                            mCursorMonitoreos1.moveToFirst();
                        }
                        if (mCursorMonitoreos1.getCount() > 0) {
                            ArrayList<PointsMonitoreo> listPoints = new ArrayList<>();
                            mCursorMonitoreos1.moveToFirst();
                            while (!mCursorMonitoreos1.isAfterLast()) {
                                listPoints.add(PointsMonitoreo.createFromCursor(mCursorMonitoreos1));
                                mCursorMonitoreos1.moveToNext();
                            }
                            oData.setListPoints(listPoints);
                        }
                    } finally {
                        if (mCursorMonitoreos1 != null) {
                            mCursorMonitoreos1.close();
                        }
                    }
                }
            }
        } finally {
            if (mCursorMonitoreos != null) {
                mCursorMonitoreos.close();
            }
        }

        return arrayList;
    }

    /**
     * List only: the monitoreos of producer, campo, lot and campaign, with no data or points
     * attached. Empty list, not null, when none.
     */
    public ArrayList<MonitoreosV2> buscarMonitoreosV2(int productorId, int campoId, int loteId, int campaniaId) {
        Cursor mCursorMonitoreos = null;
        ArrayList<MonitoreosV2> arrayList = new ArrayList<>();

        try {

            // The campaign id is passed before the campo and lot ids.
            mCursorMonitoreos = mDbAdapter.getMonitoreosListV2(productorId, campaniaId, campoId, loteId);

            if (mCursorMonitoreos != null) {
                mCursorMonitoreos.moveToFirst();
            }

            if (mCursorMonitoreos.getCount() > 0) {
                mCursorMonitoreos.moveToFirst();
                while (!mCursorMonitoreos.isAfterLast()) {
                    arrayList.add(MonitoreosV2.createFromCursor(mCursorMonitoreos));
                    mCursorMonitoreos.moveToNext();
                }
            }

            if (mCursorMonitoreos != null) {
                mCursorMonitoreos.close();
            }
        } finally {
            if( mCursorMonitoreos != null ){
                mCursorMonitoreos.close();
                mCursorMonitoreos = null;
            }
        }

        return arrayList;
    }

    /**
     * Returns data records (the adapter's Creados query, last argument 0), each with its points
     * attached. Never null.
     */
    public ArrayList<DataMonitoreo> buscarMonitoreosV2Lista(int productorId, int campoId, int loteId, int campaniaId) {
        Cursor mCursorMonitoreos = null;
        ArrayList<DataMonitoreo> arrayList = new ArrayList<>();

        try {

            // Campaign before campo here as well; the trailing 0 is a fixed argument of this
            // query.
            mCursorMonitoreos = mDbAdapter.getDataMonitoreosV2Creados(productorId, campaniaId, campoId, loteId, 0);

            if (mCursorMonitoreos != null) {
                mCursorMonitoreos.moveToFirst();
            }

            if (mCursorMonitoreos.getCount() > 0) {
                mCursorMonitoreos.moveToFirst();
                while (!mCursorMonitoreos.isAfterLast()) {
                    arrayList.add(DataMonitoreo.createFromCursor(mCursorMonitoreos));
                    mCursorMonitoreos.moveToNext();
                }
            }

            if (mCursorMonitoreos != null) {
                mCursorMonitoreos.close();
            }

            //cargamos los puntos
            for (DataMonitoreo oData : arrayList) {
                Cursor mCursorMonitoreos1 = null;
                try {
                    // This overload also takes campaniaId, in fourth position after producer,
                    // campo and lot; category, monitoreo and data id come from the record itself.
                    mCursorMonitoreos1 = mDbAdapter.getPointsMonitoreosV2(productorId, campoId, loteId, campaniaId,
                            oData.getIdCategory(),
                            oData.getIdMonitoreo(),
                            oData.getIdMonitoring_data());
                    if (mCursorMonitoreos1 != null) {
                        mCursorMonitoreos1.moveToFirst();
                    }
                    if (mCursorMonitoreos1.getCount() > 0) {
                        ArrayList<PointsMonitoreo> listPoints = new ArrayList<>();
                        mCursorMonitoreos1.moveToFirst();
                        while (!mCursorMonitoreos1.isAfterLast()) {
                            listPoints.add(PointsMonitoreo.createFromCursor(mCursorMonitoreos1));
                            mCursorMonitoreos1.moveToNext();
                        }
                        oData.setListPoints(listPoints);
                    }
                } finally {
                    if (mCursorMonitoreos1 != null) {
                        mCursorMonitoreos1.close();
                    }
                }
            }


        } finally {
            if( mCursorMonitoreos != null ){
                mCursorMonitoreos.close();
                mCursorMonitoreos = null;
            }
        }

        return arrayList;
    }

    /**
     * Returns one monitoreo matching every id given, or null when none does; if several rows
     * match, the last one wins.
     */
    public MonitoreosV2 itemMonitoreosV2(int productorId, int campoId, int loteId, int campaniaId, int categoriaId, int idMonitoreo) {
        Cursor mCursorMonitoreos = null;
        MonitoreosV2 oMonit = null;

        try {

            // The order here is producer, campo, lot, campaign, unlike getMonitoreosV2 and
            // getMonitoreosListV2, which take the campaign second.
            mCursorMonitoreos = mDbAdapter.getMonitoreosItemV2(productorId, campoId, loteId, campaniaId, categoriaId, idMonitoreo);

            if (mCursorMonitoreos != null) {
                mCursorMonitoreos.moveToFirst();
            }

            if (mCursorMonitoreos.getCount() > 0) {
                mCursorMonitoreos.moveToFirst();
                // Each row replaces the previous one, so only the last row survives.
                while (!mCursorMonitoreos.isAfterLast()) {
                    oMonit = MonitoreosV2.createFromCursor(mCursorMonitoreos);
                    mCursorMonitoreos.moveToNext();
                }
            }

            if (mCursorMonitoreos != null) {
                mCursorMonitoreos.close();
            }
        } finally {
            if( mCursorMonitoreos != null ){
                mCursorMonitoreos.close();
                mCursorMonitoreos = null;
            }
        }

        return oMonit;
    }

    //GET VARIABLES
    public ArrayList<VariablesMonitoreo> buscarVariables(int idPunto, String idData, int idMonitoreo, int idProductor, int idCampania, int idCampo, int idLote, int idCategory) {

        // Loads the variables for one point of one data record. Each variable gets its select
        // options, each option its dynamic variables, and then, in a second pass, each variable
        // gets its values. The eight identifying arguments are passed unchanged to every query.
        // Returns an empty list, not null, when there are no variables.
        Cursor mCursorVariable = null;
        ArrayList<VariablesMonitoreo> listVar = new ArrayList<>();

        try {

            // The variable list is complete and its cursor closed before any option or value query
            // starts.
            mCursorVariable = mDbAdapter.getVariable(idPunto, idData, idMonitoreo, idProductor, idCampania, idCampo, idLote, idCategory);

            if (mCursorVariable != null) {
                mCursorVariable.moveToFirst();
            }

            if (mCursorVariable.getCount() > 0) {
                mCursorVariable.moveToFirst();
                while (!mCursorVariable.isAfterLast()) {
                    listVar.add(VariablesMonitoreo.createFromCursor(mCursorVariable));
                    mCursorVariable.moveToNext();
                }
            }

            if (mCursorVariable != null) {
                mCursorVariable.close();
            }
        } finally {
            if( mCursorVariable != null ){
                mCursorVariable.close();
                mCursorVariable = null;
            }
        }

        ArrayList<SelectMonitoreo> listSelects = new ArrayList<>();
        // Each variable gets its own option cursor, closed in its own finally block.
        for (VariablesMonitoreo oVar : listVar) {
            Cursor mCursorSelect = null;
            try {
                ArrayList<SelectMonitoreo> list = new ArrayList<>();

                // The same eight filters plus this variable's id select its options.
                mCursorSelect = mDbAdapter.getSelectV2(idPunto, idData, idMonitoreo, idProductor, idCampania, idCampo, idLote, idCategory, oVar.getId());

                if (mCursorSelect != null) {
                    mCursorSelect.moveToFirst();
                }

                if (mCursorSelect.getCount() > 0) {
                    mCursorSelect.moveToFirst();
                    while (!mCursorSelect.isAfterLast()) {
                        // Each option immediately gets its dynamic variables, so the option cursor
                        // stays open while the nested query runs.
                        SelectMonitoreo oSelMon = SelectMonitoreo.createFromCursor(mCursorSelect);

                        //levantamos las varaibles
                        Cursor curPOMInfoDinamicas = null;
                        try {
                            ArrayList<VariablesDinamicasMonitoreo> listPOMInfoDinamicas = new ArrayList<>();

                            // The option id goes first, followed by the same eight filters and the
                            // variable id.
                            curPOMInfoDinamicas = mDbAdapter.getVariablesDinamicas(oSelMon.getId(), idPunto, idData, idMonitoreo, idProductor, idCampania, idCampo, idLote, idCategory, oVar.getId());

                            if (curPOMInfoDinamicas != null) {
                                curPOMInfoDinamicas.moveToFirst();
                            }

                            System.out.println("pomInfoDinamicas ---------------------------");

                            if (curPOMInfoDinamicas.getCount() > 0) {
                                curPOMInfoDinamicas.moveToFirst();
                                while (!curPOMInfoDinamicas.isAfterLast()) {
                                    VariablesDinamicasMonitoreo pomInfoDinam = VariablesDinamicasMonitoreo.createFromCursor(curPOMInfoDinamicas);
                                    listPOMInfoDinamicas.add(pomInfoDinam);
                                    System.out.println("pomInfoDinamicas 1 " + oSelMon.getId());
                                    System.out.println("pomInfoDinamicas 2 " + pomInfoDinam.getIdSelect());
                                    System.out.println("pomInfoDinamicas 3 =====");
                                    curPOMInfoDinamicas.moveToNext();
                                }

                                    System.out.println("pomInfoDinamicas ---------------------------");

                                    // Set only when dynamic rows exist; an option without any
                                    // keeps whatever its factory set.
                                    oSelMon.setListVariablesDinamicasMonitoreo(listPOMInfoDinamicas);

                                }
                            } finally {
                                if( curPOMInfoDinamicas != null ){
                                    curPOMInfoDinamicas.close();
                                    curPOMInfoDinamicas = null;
                                }
                            }

                            list.add(oSelMon);
                            mCursorSelect.moveToNext();
                        }

                        listSelects.addAll(list);
                        // Only variables that have option rows get a list here; the others are
                        // left as built.
                        oVar.setListSelectMonitoreo(list);
                    }
                } finally {
                    if( mCursorSelect != null ){
                        mCursorSelect.close();
                        mCursorSelect = null;
                    }
                }
        }

        // Values are loaded in a separate pass after every variable's options are done, each with
        // its own cursor.
        for (VariablesMonitoreo oVar : listVar) {
            Cursor mCursorValue = null;
            try {
                ArrayList<ValueMonitoreo> listValues = new ArrayList<>();

                Log.d("DB", oVar.getName());
                Log.d("DB", oVar.getId() + "");
                // Values are looked up by the eight filters plus the variable id, just like the
                // options.
                mCursorValue = mDbAdapter.getValueV2(idPunto, idData, idMonitoreo, idProductor, idCampania, idCampo, idLote, idCategory, oVar.getId());

                if (mCursorValue != null) {
                    mCursorValue.moveToFirst();
                }

                if (mCursorValue.getCount() > 0) {
                    mCursorValue.moveToFirst();
                    while (!mCursorValue.isAfterLast()) {
                        ValueMonitoreo oValue = ValueMonitoreo.createFromCursor(mCursorValue);
                        Log.d("DB ", oValue.getId() + "");
                        Log.d("DB ", oValue.getValue() + "");
                        listValues.add(oValue);
                        mCursorValue.moveToNext();
                    }
                    // Again set only when rows exist, so a variable without values keeps its
                    // factory default.
                    oVar.setListValueMonitoreo(listValues);
                }
            } finally {
                if( mCursorValue != null ){
                    mCursorValue.close();
                    mCursorValue = null;
                }
            }
        }

        // The same objects built in the first query, now carrying options and values.
        return listVar;
    }

    //*** CARGAR CAPAS ***//
    public Layer buscarLayer(String uuid) {
        // Returns the layer with this uuid from the first row, or null when none exists.
        Cursor mCursorLayer = null;
        Layer oLayer = null;
        try {
            mCursorLayer = mDbAdapter.getLayer(uuid);

            if (mCursorLayer != null) {
                mCursorLayer.moveToFirst();
            }

            if (mCursorLayer.getCount() > 0) {
                oLayer = Layer.createFromCursor(mCursorLayer);
            }

        } finally {
            if( mCursorLayer != null ){
                mCursorLayer.close();
                mCursorLayer = null;
            }
        }

        return oLayer;

    }

    //*** CARGAR CAPAS ***//
    public Layer buscarLayerPerimetro(int productorId, int campoId, int loteId) {
        // Reads the perimeter layer query for a producer, campo and lot; only the first row is
        // used, so any further perimeter rows are ignored. Null when none.
        Cursor mCursorLayer = null;
        Layer oLayer = null;
        try {
            mCursorLayer = mDbAdapter.getLayersxProductorCampoLotePerimetro(productorId, campoId, loteId);

            if (mCursorLayer != null) {
                mCursorLayer.moveToFirst();
            }

            if (mCursorLayer.getCount() > 0) {
                // The cursor is already on the first row, which the factory reads.
                oLayer = Layer.createFromCursor(mCursorLayer);
            }
        } finally {
            if( mCursorLayer != null ){
                mCursorLayer.close();
                mCursorLayer = null;
            }
        }
        return oLayer;

    }

    /**
     * Tracks of one user, producer, campo, lot and campaign, each with its TrackPoint rows loaded
     * by the track's uuid. Returns null when no tracks match.
     */
    public ArrayList<Track> buscarTracks(int id_usuario, int id_productor, int id_campo, int id_lote, int id_campania) {
        Cursor mCursorTracks = null;
        ArrayList<Track> toReturn = null;

        try {
            // Only header rows here; the points are read in a second pass once this cursor is
            // closed.
            mCursorTracks = mDbAdapter.getAllTracksxCamp(id_usuario, id_productor,
                    id_campo, id_lote, id_campania);

            if (mCursorTracks != null) {
                mCursorTracks.moveToFirst();
            }

            if (mCursorTracks.getCount() > 0) {
                toReturn = new ArrayList<Track>();
                mCursorTracks.moveToFirst();
                while (!mCursorTracks.isAfterLast()) {
                    toReturn.add(Track.createFromCursor(mCursorTracks));
                    mCursorTracks.moveToNext();
                }
            }
        } finally {
            if( mCursorTracks != null ){
                mCursorTracks.close();
                mCursorTracks = null;
            }
        }

        // The point pass runs only when tracks were found; a null result skips it.
        if (toReturn != null) {
            try {
                for (Track oTrack : toReturn) {
                    // The same variable is reused for each track's point cursor; each is closed
                    // inside the loop, and the finally block covers the last one.
                    mCursorTracks = mDbAdapter.getTrackPoints(oTrack.getUuid());

                    if (mCursorTracks != null) {
                        mCursorTracks.moveToFirst();
                    }

                    if (mCursorTracks.getCount() > 0) {
                        ArrayList<TrackPoint> listPoints = new ArrayList<>();
                        mCursorTracks.moveToFirst();
                        while (!mCursorTracks.isAfterLast()) {
                            listPoints.add(TrackPoint.createFromCursor(mCursorTracks));
                            mCursorTracks.moveToNext();
                        }
                        // A track without point rows is returned with its points left as the
                        // factory set them.
                        oTrack.setPoints(listPoints);
                    }
                    mCursorTracks.close();
                }
            } finally {
                if( mCursorTracks != null ){
                    mCursorTracks.close();
                    mCursorTracks = null;
                }
            }
        }

        return toReturn;

    }

    public ArrayList<PuntoMonitoreoExtended> buscarPOMsLocalesxLoteExtended(int idProductor, int idCampo, int idLote, int idCampania) {
        // Extended monitoring points of one lot and campaign from the adapter's local query; null
        // when none.
        Cursor mCursorPoms = null;
        ArrayList<PuntoMonitoreoExtended> toReturn = null;

        try {

            mCursorPoms = mDbAdapter.getLocalPomsExtended(idProductor, idCampo, idLote, idCampania);

            if (mCursorPoms != null) {
                mCursorPoms.moveToFirst();
            }

            if (mCursorPoms.getCount() > 0) {
                toReturn = new ArrayList<PuntoMonitoreoExtended>();

                mCursorPoms.moveToFirst();
                while (!mCursorPoms.isAfterLast()) {
                    toReturn.add(PuntoMonitoreoExtended.createFromCursor(mCursorPoms));
                    mCursorPoms.moveToNext();
                }
            }
        } finally {
            if( mCursorPoms != null ){
                mCursorPoms.close();
                mCursorPoms = null;
            }
        }

        return toReturn;
    }

    //*** CARGA TODOS LOS POMS LOCALES X LOTE ***//
    public ArrayList<PuntoMonitoreoExtended> buscarPOMsLocalesxLote(int idProductor, int idCampo, int idLote, int idCampania) {
        // Every extended monitoring point of the lot and campaign; null rather than empty when
        // none. buscarPOMsLocalesxLote2 runs the same query but builds plain PuntoMonitoreo
        // objects.
        Cursor mCursorPoms = null;
        ArrayList<PuntoMonitoreoExtended> toReturn = null;

        try {

            mCursorPoms = mDbAdapter.getAllPomsExtended(idProductor, idCampo, idLote, idCampania);

            if (mCursorPoms != null) {
                mCursorPoms.moveToFirst();
            }

            if (mCursorPoms.getCount() > 0) {
                toReturn = new ArrayList<PuntoMonitoreoExtended>();
                mCursorPoms.moveToFirst();
                while (!mCursorPoms.isAfterLast()) {
                    toReturn.add(PuntoMonitoreoExtended.createFromCursor(mCursorPoms));
                    mCursorPoms.moveToNext();
                }
            }
        } finally {
            if( mCursorPoms != null ){
                mCursorPoms.close();
                mCursorPoms = null;
            }
        }

        return toReturn;

    }

    //*** CARGA POMS RELEVADOS X LOTE ***//
    public ArrayList<PuntoMonitoreoExtended> buscarPOMsRelevadosxLote(int idProductor, int idCampo, int idLote, int idCampania) {
        // Extended monitoring points of the lot and campaign returned by the adapter's relevated
        // query; null when none.
        Cursor mCursorPoms = null;
        ArrayList<PuntoMonitoreoExtended> toReturn = null;

        try {

            mCursorPoms = mDbAdapter.getRelevatedPomsExtended(idProductor, idCampo, idLote, idCampania);

            if (mCursorPoms != null) {
                mCursorPoms.moveToFirst();
            }

            if (mCursorPoms.getCount() > 0) {
                toReturn = new ArrayList<PuntoMonitoreoExtended>();
                mCursorPoms.moveToFirst();
                while (!mCursorPoms.isAfterLast()) {
                    toReturn.add(PuntoMonitoreoExtended.createFromCursor(mCursorPoms));
                    mCursorPoms.moveToNext();
                }
            }
        } finally {
            if( mCursorPoms != null ){
                mCursorPoms.close();
                mCursorPoms = null;
            }
        }

        return toReturn;

    }

    /**
     * Relevated history for one monitoring point, selected by pom_uuid within the lot and
     * campaign; null when none.
     */
    public ArrayList<PuntoMonitoreoExtended> buscarHistorialRelevadosxPOM(int idProductor, int idCampo, int idLote, int idCampania, String pom_uuid) {
        Cursor mCursorPoms = null;
        ArrayList<PuntoMonitoreoExtended> toReturn = null;

        try {

            // pom_uuid goes last, after the four location ids.
            mCursorPoms = mDbAdapter.getRelevatedxPomExtended(idProductor, idCampo, idLote, idCampania, pom_uuid);

            if (mCursorPoms != null) {
                mCursorPoms.moveToFirst();
            }

            if (mCursorPoms.getCount() > 0) {
                toReturn = new ArrayList<PuntoMonitoreoExtended>();
                mCursorPoms.moveToFirst();
                while (!mCursorPoms.isAfterLast()) {
                    toReturn.add(PuntoMonitoreoExtended.createFromCursor(mCursorPoms));
                    mCursorPoms.moveToNext();
                }
            }
        } finally {
            if( mCursorPoms != null ){
                mCursorPoms.close();
                mCursorPoms = null;
            }
        }

        return toReturn;

    }

    /**
     * All required-info rows whose parent is uuidParentPOM. Unlike most lookups here, the result
     * is never null: no rows gives an empty list.
     */
    public ArrayList<POMInfoReq> buscarPomInfoReqByUuidParent(final String uuidParentPOM) {
        Cursor mCursorPoms = null;

        try {

            mCursorPoms = mDbAdapter.getAllPomsInfoReqByParent(uuidParentPOM);

            if (mCursorPoms != null) {
                mCursorPoms.moveToFirst();
            }

            final ArrayList<POMInfoReq> toReturn = new ArrayList<POMInfoReq>();
            // On an empty cursor isAfterLast is already true, so the loop is skipped without a
            // count check.
            mCursorPoms.moveToFirst();
            while (!mCursorPoms.isAfterLast()) {
                toReturn.add(POMInfoReq.createFromCursor(mCursorPoms));
                mCursorPoms.moveToNext();
            }

            return toReturn;

        } finally {
            if( mCursorPoms != null ){
                mCursorPoms.close();
                mCursorPoms = null;
            }
        }

    }

    /**
     * The LightWeight form of buscarPomInfoReqByUuidParent: same parent filter, empty list rather
     * than null on no rows, rows still built with POMInfoReq.createFromCursor.
     */
    public ArrayList<POMInfoReq> buscarPomInfoReqByUuidParentLightWeight(final String uuidParentPOM) {
        Cursor mCursorPoms = null;

        try {

            mCursorPoms = mDbAdapter.getAllPomsInfoReqByParentLightWeight(uuidParentPOM);

            if (mCursorPoms != null) {
                mCursorPoms.moveToFirst();
            }

            final ArrayList<POMInfoReq> toReturn = new ArrayList<POMInfoReq>();
            mCursorPoms.moveToFirst();
            while (!mCursorPoms.isAfterLast()) {
                toReturn.add(POMInfoReq.createFromCursor(mCursorPoms));
                mCursorPoms.moveToNext();
            }

            return toReturn;

        } finally {
            if( mCursorPoms != null ){
                mCursorPoms.close();
                mCursorPoms = null;
            }
        }

    }

    /**
     * Returns the integer in the total column of the first row of the adapter's count query. Any
     * exception, such as reading a row that is not there, is logged and the method returns 0, so 0
     * means either a real total of zero or a failed read.
     */
    public int getPomInfoReqCapturedImagesSize(final String uuidParentPOM) {

        Cursor mCursorPoms = null;

        int toReturn = 0;
        try {
            mCursorPoms = mDbAdapter.getPomInfoReqCapturedImagesSize(uuidParentPOM);
            if (mCursorPoms != null) {
                mCursorPoms.moveToFirst();
            }

            // No count check precedes this read, so an empty cursor ends up in the catch block
            // below.
            toReturn = mCursorPoms.getInt(mCursorPoms.getColumnIndex("total"));

        } catch (Exception exec) {
            // The exception is logged and not rethrown, which keeps the default 0 as the result.
            Log.e(TAG, exec.getLocalizedMessage());
        } finally {
            if (mCursorPoms != null) {
                mCursorPoms.close();
            }
        }

        return toReturn;

    }

    /**
     * Returns the id_grupo_template strings from the grouping query, in row order. Null values are
     * skipped and repeats are kept, so rows [a, null, a] give [a, a]. The result is null when
     * there are no rows, but an empty list when every row held null.
     */
    public ArrayList<String> buscarTitulosAgrupacionPOMLocalesxLote(int idProductor, int idCampo, int idLote, int idCampania) {
        Cursor mCursorPoms = null;
        ArrayList<String> toReturn = null;

        try {

            mCursorPoms = mDbAdapter.getTitulosAgrupacionPoms(idProductor, idCampo, idLote, idCampania);

            if (mCursorPoms != null) {
                mCursorPoms.moveToFirst();
            }

            if (mCursorPoms.getCount() > 0) {
                toReturn = new ArrayList<String>();
                mCursorPoms.moveToFirst();
                while (!mCursorPoms.isAfterLast()) {
                    String uuid = mCursorPoms.getString(mCursorPoms.getColumnIndex("id_grupo_template"));
                    // getString returns null for a NULL column, so a row without a group adds
                    // nothing.
                    if (uuid != null) {
                        toReturn.add(uuid);
                    }
                    mCursorPoms.moveToNext();
                }
            }
        } finally {
            if( mCursorPoms != null ){
                mCursorPoms.close();
                mCursorPoms = null;
            }
        }

        return toReturn;

    }

    /**
     * Same query as buscarPOMsLocalesxLote, but each row is built as a plain PuntoMonitoreo, so
     * extended fields are not read. Null when none.
     */
    public ArrayList<PuntoMonitoreo> buscarPOMsLocalesxLote2(int idProductor, int idCampo, int idLote, int idCampania) {
        Cursor mCursorPoms = null;
        ArrayList<PuntoMonitoreo> toReturn = null;

        try {
            // The rows come from the extended query, so the PuntoMonitoreo factory reads only the
            // columns it knows.
            mCursorPoms = mDbAdapter.getAllPomsExtended(idProductor, idCampo, idLote, idCampania);

            if (mCursorPoms != null) {
                mCursorPoms.moveToFirst();
            }

            if (mCursorPoms.getCount() > 0) {
                toReturn = new ArrayList<PuntoMonitoreo>();
                mCursorPoms.moveToFirst();
                while (!mCursorPoms.isAfterLast()) {
                    toReturn.add(PuntoMonitoreo.createFromCursor(mCursorPoms));
                    mCursorPoms.moveToNext();
                }
            }
        } finally {
            if( mCursorPoms != null ){
                mCursorPoms.close();
                mCursorPoms = null;
            }
        }

        return toReturn;

    }

    /**
     * Every campo of one producer as plain Campo objects, with no lots; null when the producer has
     * none.
     */
    public ArrayList<Campo> buscarCamposxProductor(int id_productor) {

        Cursor mCursorCampos = null;
        ArrayList<Campo> toReturn = null;

        try {

            mCursorCampos = mDbAdapter.getCamposxProductor(id_productor);

            if (mCursorCampos != null) {
                mCursorCampos.moveToFirst();
            }

            if (mCursorCampos.getCount() > 0) {
                toReturn = new ArrayList<Campo>();
                mCursorCampos.moveToFirst();
                while (!mCursorCampos.isAfterLast()) {
                    Campo oCampo = Campo.createFromCursor(mCursorCampos);
                    toReturn.add(oCampo);

                    mCursorCampos.moveToNext();
                }
            }
        } finally {
            if( mCursorCampos != null ){
                mCursorCampos.close();
                mCursorCampos = null;
            }
        }

        return toReturn;
    }

    /**
     * Returns the layer type with this id from the first row, or null when none exists.
     */
    public LayerType buscarTipoCapa(int layerTypeId) {
        Cursor mCursorType = null;
        LayerType oLayerType = null;

        try {
            mCursorType = mDbAdapter.getLayerType(layerTypeId);

            if (mCursorType != null) {
                mCursorType.moveToFirst();
            }

            if (mCursorType.getCount() > 0) {
                oLayerType = LayerType.createFromCursor(mCursorType);
            }
        } finally {
            if( mCursorType != null ){
                mCursorType.close();
                mCursorType = null;
            }
        }

        return oLayerType;

    }

    /**
     * All required-information groups of one producer; null rather than an empty list when there
     * are none.
     */
    public ArrayList<GrupoInformacionRequerida> buscarGrupoInformacionRequeridaByProducer(int id_productor) {
        Cursor mCursorRequired = null;
        ArrayList<GrupoInformacionRequerida> toReturn = null;

        try {

            mCursorRequired = mDbAdapter.getGrupoInformacionRequeridaByProducer(id_productor);

            if (mCursorRequired != null) {
                mCursorRequired.moveToFirst();
            }

            if (mCursorRequired.getCount() > 0) {
                toReturn = new ArrayList<GrupoInformacionRequerida>();
                mCursorRequired.moveToFirst();
                while (!mCursorRequired.isAfterLast()) {
                    toReturn.add(GrupoInformacionRequerida.createFromCursor(mCursorRequired));
                    mCursorRequired.moveToNext();
                }
            }
        } finally {
            if( mCursorRequired != null ){
                mCursorRequired.close();
                mCursorRequired = null;
            }
        }

        return toReturn;

    }

    /**
     * Returns the monitoring point with this uuid from the first row, or null when none exists.
     */
    public PuntoMonitoreo buscarPom(String pomUUID) {
        Cursor mCursorPom = null;
        PuntoMonitoreo oPom = null;

        try {
            mCursorPom = mDbAdapter.getPom(pomUUID);

            if (mCursorPom != null) {
                mCursorPom.moveToFirst();
            }

            if (mCursorPom.getCount() > 0) {
                oPom = PuntoMonitoreo.createFromCursor(mCursorPom);
            }
        } finally {
            if( mCursorPom != null ){
                mCursorPom.close();
                mCursorPom = null;
            }
        }

        return oPom;

    }

    /**
     * POI templates of one required-information group, in the adapter's row order; null when the
     * group has none.
     */
    public ArrayList<RequiredInfoPOITemplate> buscarRequiredInfoPOITemplateByGrupo(int idGrupoInfReq) {
        Cursor mCursorRequiredPOI = null;
        ArrayList<RequiredInfoPOITemplate> toReturn = null;

        try {

            mCursorRequiredPOI = mDbAdapter.getRequiredInfoPOITemplateByGrupoInfReq(idGrupoInfReq);

            if (mCursorRequiredPOI != null) {
                mCursorRequiredPOI.moveToFirst();
            }

            if (mCursorRequiredPOI.getCount() > 0) {
                toReturn = new ArrayList<RequiredInfoPOITemplate>();
                mCursorRequiredPOI.moveToFirst();
                while (!mCursorRequiredPOI.isAfterLast()) {
                    toReturn.add(RequiredInfoPOITemplate.createFromCursor(mCursorRequiredPOI));
                    mCursorRequiredPOI.moveToNext();
                }
            }
        } finally {
            if( mCursorRequiredPOI != null ){
                mCursorRequiredPOI.close();
                mCursorRequiredPOI = null;
            }
        }

        return toReturn;

    }
}
