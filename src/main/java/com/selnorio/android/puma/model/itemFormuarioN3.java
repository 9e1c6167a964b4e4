/*
 * Holds the fields of one item: an int id, a variable id and value id, the value text, a type
 * string, max and min ints, an order number, a parent id string, a uuid and a list of Dinamico
 * entries. The two constructors fill the same fields and differ only in whether the Dinamico list
 * is supplied. Each field also has a plain getter and setter, and toString prints every field on
 * one line.
 */
package com.selnorio.android.puma.model;

import java.util.ArrayList;
import java.util.List;

public class itemFormuarioN3 {

    /**
     * Neither constructor assigns uuid, so it stays null until setUuid is called.
     */
    private String uuid;
    private int idVariable;
    private int variable_value_id;
    private String valor;
    private String tipo;
    private int max;
    private int min;
    private int val_numeric_order;
    private String monitoring_data_values_parent_id;
    /**
     * Starts as an empty list, so an object built with the first constructor returns an empty list
     * rather than null; the second constructor and the setter store the caller's list itself, so
     * changes made through either reference are shared.
     */
    private List<Dinamico> listVariablesDinamicasMonitoreo = new ArrayList<>();

    private int id;

    /**
     * Leaves uuid null and the Dinamico list empty.
     */
    public itemFormuarioN3(int id, String valor, int idVariable, String tipo, int max, int min, int variable_value_id, String monitoring_data_values_parent_id, int val_numeric_order) {
        this.id = id;
        this.valor = valor;
        this.idVariable = idVariable;
        this.tipo = tipo;
        this.max = max;
        this.min = min;
        this.variable_value_id = variable_value_id;
        this.monitoring_data_values_parent_id = monitoring_data_values_parent_id;
        this.val_numeric_order = val_numeric_order;
    }

    /**
     * Keeps the given list by reference instead of copying it; passing null leaves the field null,
     * which toString then prints as null.
     */
    public itemFormuarioN3(int id, String valor, int idVariable, String tipo, int max, int min, int variable_value_id, String monitoring_data_values_parent_id, int val_numeric_order, List<Dinamico> listVariablesDinamicasMonitoreo) {
        this.id = id;
        this.valor = valor;
        this.idVariable = idVariable;
        this.tipo = tipo;
        this.max = max;
        this.min = min;
        this.variable_value_id = variable_value_id;
        this.monitoring_data_values_parent_id = monitoring_data_values_parent_id;
        this.val_numeric_order = val_numeric_order;
        this.listVariablesDinamicasMonitoreo = listVariablesDinamicasMonitoreo;
    }

    @Override
    public String toString() {
        // valor, tipo and val_numeric_order are wrapped in single quotes but uuid and the parent
        // id are not, so a null valor prints as valor='null' while a null uuid prints as
        // uuid=null; the Dinamico list is rendered by List.toString, which calls toString on each
        // element.
        return "itemFormuarioN3{" +
                "uuid=" + uuid +
                ", idVariable=" + idVariable +
                ", variable_value_id=" + variable_value_id +
                ", valor='" + valor + '\'' +
                ", tipo='" + tipo + '\'' +
                ", max=" + max +
                ", min=" + min +
                ", val_numeric_order='" + val_numeric_order + '\'' +
                ", monitoring_data_values_parent_id=" + monitoring_data_values_parent_id +
                ", listVariablesDinamicasMonitoreo=" + listVariablesDinamicasMonitoreo +
                '}';
    }

    /**
     * Returns the live list, so a caller that adds to it changes this item.
     */
    public List<Dinamico> getListVariablesDinamicasMonitoreo() {
        return listVariablesDinamicasMonitoreo;
    }

    public void setListVariablesDinamicasMonitoreo(List<Dinamico> listVariablesDinamicasMonitoreo) {
        this.listVariablesDinamicasMonitoreo = listVariablesDinamicasMonitoreo;
    }

    public int getVal_numeric_order() {
        return val_numeric_order;
    }

    public void setVal_numeric_order(int val_numeric_order) {
        this.val_numeric_order = val_numeric_order;
    }

    public int getVariable_value_id() {
        return variable_value_id;
    }

    public void setVariable_value_id(int variable_value_id) {
        this.variable_value_id = variable_value_id;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getIdVariable() {
        return idVariable;
    }

    public void setIdVariable(int idVariable) {
        this.idVariable = idVariable;
    }

    public String getMonitoring_data_values_parent_id() {
        return monitoring_data_values_parent_id;
    }

    public void setMonitoring_data_values_parent_id(String monitoring_data_values_parent_id) {
        this.monitoring_data_values_parent_id = monitoring_data_values_parent_id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }
}
