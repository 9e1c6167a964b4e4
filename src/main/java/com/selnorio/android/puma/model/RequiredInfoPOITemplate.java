/*
 * Holds the definition of one required information field of a template and builds it either from a
 * JSON object or from a database cursor row. createListFromJson maps each element of a JSON array
 * through createFromJson, which reads mandatory keys directly and reads optional keys only when
 * they are present and non-null, so absent optional values keep their field defaults.
 * createFromCursor fills the same scalar fields from the columns of one row. The link list is then
 * used by getParentsVinculatedSelOption and hasParentVinculatedSelOption, which both match each
 * link's child id against this field's id.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequiredInfoPOITemplate implements java.io.Serializable {

    private int id;
    private String description;
    private String type;
    private boolean isGlobal;
    private boolean isUsedInFormulas;
    private int order;
    /**
     * Stays null unless a SelectOptionValues array is parsed or the setter is called, so callers
     * must handle null.
     */
    private List<POMInfoReqSelectOption> selectOptionValues;
    /**
     * Links between fields: entries whose child id equals id mark this field as dependent. When
     * this is null, both lookup methods behave as if there were no links.
     */
    private List<POMInfoReqVinculatedSelectOption> vinculatedSelectOptions;
    private boolean isPorcentualValue;
    private int minValue;

    private float maxValue;
    /**
     * Starts as an empty string, so the JSON path reports an empty unit rather than null when no
     * usable Unit value is applied.
     */
    private String unit ="";

    public boolean isAllowMultipleCaptures() {
        return allowMultipleCaptures;
    }

    public void setAllowMultipleCaptures(boolean allowMultipleCaptures) {
        this.allowMultipleCaptures = allowMultipleCaptures;
    }

    private boolean allowMultipleCaptures;


    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isGlobal() {
        return isGlobal;
    }

    public void setIsGlobal(boolean isGlobal) {
        this.isGlobal = isGlobal;
    }

    public boolean isUsedInFormulas() {
        return isUsedInFormulas;
    }

    public int getOrder() { return order; }

    public void setOrder(int order) { this.order = order; }


    public void setIsUsedInFormulas(boolean isUsedInFormulas) {
        this.isUsedInFormulas = isUsedInFormulas;
    }

    public List<POMInfoReqSelectOption> getSelectOptionValues() {
        return selectOptionValues;
    }

    public void setSelectOptionValues(List<POMInfoReqSelectOption> selectOptionValues) {
        this.selectOptionValues = selectOptionValues;
    }

    public List<POMInfoReqVinculatedSelectOption> getVinculatedSelectOptions() {
        return vinculatedSelectOptions;
    }

    public void setVinculatedSelectOptions(
            List<POMInfoReqVinculatedSelectOption> vinculatedSelectOptions) {
        this.vinculatedSelectOptions = vinculatedSelectOptions;
    }

    public boolean isPorcentualValue() {
        return isPorcentualValue;
    }

    public void setIsPorcentualValue(boolean isPorcentualValue) {
        this.isPorcentualValue = isPorcentualValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Collects the distinct parent ids of every link whose child id equals this field's id, in
     * first-seen order. For id 5 and links (child 5, parent 2), (child 5, parent 3), (child 5,
     * parent 2), the result is [2, 3]. With no links it returns an empty list, never null.
     */
    public List<Integer> getParentsVinculatedSelOption() {
        List<Integer> parentsIds = new ArrayList<Integer>();
        if (vinculatedSelectOptions != null) {
            for (POMInfoReqVinculatedSelectOption vinculatedOption
                    : vinculatedSelectOptions) {
                if (vinculatedOption.getIdRequiredInfoChildren() == id) {
                    if (!parentsIds.contains(vinculatedOption.getIdRequiredInfoParent())) {
                        parentsIds.add(vinculatedOption.getIdRequiredInfoParent());
                    }
                }
            }
        }

        return parentsIds;
    }

    /**
     * Returns true as soon as one link names this field as its child, so it is true exactly when
     * getParentsVinculatedSelOption would return a non-empty list.
     */
    public boolean hasParentVinculatedSelOption() {
        if (vinculatedSelectOptions == null) {
            return false;
        }
        for (POMInfoReqVinculatedSelectOption vinculatedOption : vinculatedSelectOptions) {
            if (vinculatedOption.getIdRequiredInfoChildren() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * The mandatory keys Id, Description, Type, IsGlobal and IsUsedInFormulas throw JSONException
     * when missing, which aborts the whole object. Each option list is parsed in its own catch
     * block, so a bad list only leaves that field null.
     */
    private static RequiredInfoPOITemplate createFromJson(JSONObject jsonPOMRequeridInfo)
            throws JSONException {
        RequiredInfoPOITemplate reqInfo = new RequiredInfoPOITemplate();
        JSONArray jsonSelectOptions;
        JSONArray jsonVinculatedSelectOptions;

        // Id is read as text and then parsed, so both 12 and "12" give 12, because getString
        // converts numbers to text. A non-numeric value throws NumberFormatException to the
        // caller.
        reqInfo.setId(Integer.parseInt(jsonPOMRequeridInfo.getString("Id")));
        reqInfo.setDescription(jsonPOMRequeridInfo.getString(
                "Description"));
        reqInfo.setType(jsonPOMRequeridInfo.getString("Type"));
        reqInfo.setIsGlobal(jsonPOMRequeridInfo.getBoolean("IsGlobal"));
        reqInfo.setIsUsedInFormulas(jsonPOMRequeridInfo.getBoolean(
                "IsUsedInFormulas"));
        // Each optional key is applied only when it is present and non-null; otherwise the field
        // keeps its default of 0 or false.
        if(jsonPOMRequeridInfo.has("Order") && !jsonPOMRequeridInfo.isNull("Order")){
            reqInfo.setOrder(jsonPOMRequeridInfo.getInt("Order"));
        }

        if (jsonPOMRequeridInfo.has("IsPorcentualValue")
                && !jsonPOMRequeridInfo.isNull("IsPorcentualValue")) {
            reqInfo.setIsPorcentualValue(jsonPOMRequeridInfo.getBoolean(
                    "IsPorcentualValue"));
        }
        if (jsonPOMRequeridInfo.has("MinValue")
                && !jsonPOMRequeridInfo.isNull("MinValue")) {
            // getInt truncates a fractional value, so 2.7 becomes 2.
            reqInfo.setMinValue(jsonPOMRequeridInfo.getInt("MinValue"));
        }
        if (jsonPOMRequeridInfo.has("MaxValue")
                && !jsonPOMRequeridInfo.isNull("MaxValue")) {
            // MaxValue is read as a double and stored in the float field, so its fraction is kept.
            reqInfo.setMaxValue((float) jsonPOMRequeridInfo.getDouble("MaxValue"));
        }


        // Walks the keys without using them
        Iterator<String> iter = jsonPOMRequeridInfo.keys();
        while (iter.hasNext()) {
            iter.next();
        }


        // Unit is read in its own try block: a missing key makes getString throw, and the
        // exception is logged while unit stays unchanged instead of the template failing.
        try {
            String unit = jsonPOMRequeridInfo.getString("Unit");
            // The isNull check stops a JSON null from replacing the current unit.
            if (!jsonPOMRequeridInfo.isNull("Unit")) {
                reqInfo.unit = unit;
            }
            Log.d("puma unit", reqInfo.unit);

        } catch (Exception ex) {
            Log.e("puma unit", ex.getLocalizedMessage());
        }



        if (jsonPOMRequeridInfo.has("AllowMultipleCaptures")
                && !jsonPOMRequeridInfo.isNull("AllowMultipleCaptures")) {
            reqInfo.setAllowMultipleCaptures(jsonPOMRequeridInfo.getBoolean(
                    "AllowMultipleCaptures"));
        }


        try {
            // The instanceof test skips the key when it holds anything other than an array, such
            // as null, and the list then stays null.
            if (jsonPOMRequeridInfo.has("SelectOptionValues")
                    && jsonPOMRequeridInfo.get("SelectOptionValues") instanceof JSONArray) {
                jsonSelectOptions = jsonPOMRequeridInfo.getJSONArray("SelectOptionValues");

                reqInfo.setSelectOptionValues(
                        POMInfoReqSelectOption.createListFromJson(jsonSelectOptions));
            }
        } catch (Exception ex) {
            Log.e("puma", ex.getLocalizedMessage());
        }

        try {
            if (jsonPOMRequeridInfo.has("VinculatedSelectOptions")
                    && jsonPOMRequeridInfo.get(
                        "VinculatedSelectOptions") instanceof JSONArray) {
                jsonVinculatedSelectOptions = jsonPOMRequeridInfo.getJSONArray(
                        "VinculatedSelectOptions");

                // Any exception from the nested parser is logged and the link list stays null,
                // which the parent lookups treat as having no links.
                reqInfo.setVinculatedSelectOptions(
                        POMInfoReqVinculatedSelectOption.createListFromJson(
                                jsonVinculatedSelectOptions));
            }
        } catch (Exception ex) {
            Log.e("puma", ex.getLocalizedMessage());
        }


        return reqInfo;
    }

    /**
     * Builds one template per array element, in array order. An exception from any element
     * propagates, and no list is returned.
     */
    public static ArrayList<RequiredInfoPOITemplate> createListFromJson(
            JSONArray jsonPOMRequeridInfoArray)
            throws NumberFormatException, JSONException {
        ArrayList<RequiredInfoPOITemplate> reqInfoList = new ArrayList<RequiredInfoPOITemplate>();

        for (int i = 0; i < jsonPOMRequeridInfoArray.length(); i++) {
            reqInfoList.add(createFromJson(jsonPOMRequeridInfoArray.getJSONObject(i)));
        }

        return reqInfoList;
    }


    /**
     * Reads only the row at the cursor's current position, which the caller must set. The option
     * list and the link list are not read here and stay null.
     */
    public static RequiredInfoPOITemplate createFromCursor(Cursor cursor) {
        RequiredInfoPOITemplate reqInfo = new RequiredInfoPOITemplate();
        reqInfo.id = cursor.getInt(cursor.getColumnIndex("id"));

        reqInfo.description = cursor.getString(cursor.getColumnIndex(
                "descripcion"));
        reqInfo.unit = cursor.getString(cursor.getColumnIndex(
                "unidad"));

        reqInfo.type = cursor.getString(cursor.getColumnIndex(
                "tipo_informacion"));
        // Integer columns serve as booleans: any non-zero value, for example 2, gives true, and 0
        // gives false.
        reqInfo.isGlobal = cursor.getInt(cursor.getColumnIndex(
                "es_general")) == 0 ? false : true;
        reqInfo.isUsedInFormulas = cursor.getInt(cursor.getColumnIndex(
                "utilizado_en_formulas")) == 0 ? false : true;

        // Reading the order column is wrapped, so any exception leaves order at 0 instead of
        // failing the row.
        try {

            if (!cursor.isNull(cursor.getColumnIndex("orden_en_plantilla"))) {
                reqInfo.order = cursor.getInt(cursor.getColumnIndex(
                        "orden_en_plantilla"));
            }

        }
        catch (Exception e) {

        }

        reqInfo.isPorcentualValue = cursor.getInt(cursor.getColumnIndex(
                "es_valor_porcentual")) == 0 ? false : true;
        if (!cursor.isNull(cursor.getColumnIndex("valor_minimo_permitido"))) {
            reqInfo.minValue = cursor.getInt(cursor.getColumnIndex(
                    "valor_minimo_permitido"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("valor_maximo_permitido"))) {
            // The maximum is read as a float, so a fractional stored value keeps its fraction.
            reqInfo.maxValue = cursor.getFloat(cursor.getColumnIndex(
                    "valor_maximo_permitido"));
        }
        // Re-reads unit only when the column is non-null; for a NULL column, the value from the
        // earlier read stands.
        if (!cursor.isNull(cursor.getColumnIndex("unidad"))) {
            reqInfo.unit = cursor.getString(cursor.getColumnIndex(
                    "unidad"));
        }

        reqInfo.allowMultipleCaptures =
                cursor.getInt(cursor.getColumnIndex(
                        "permite_captura_multiple")) == 0
                        ? false : true;

        return reqInfo;
    }
}
