/*
 * Holds the values shown in one row of a multiple-value list: two selected values, a percentage
 * with its maximum, a unit and a type. It only stores fields set through its setters, with no
 * checks between them.
 */
package com.selnorio.android.puma.model;

public class POMInfoReqMultipleValueListItem {

	private String selectValue;
	private String selectValueDos;
	/**
	 * The flag does not change what the other fields hold; readers decide whether to use the
	 * percentage pair.
	 */
	private boolean isValorPorcentual;
	private float porcentualValue;
	private float maxPorcentualValue;
	/**
	 * unit and tipo start as empty strings rather than null, but the setters accept null.
	 */
	private String unit = "";
	private String tipo = "";

	public POMInfoReqMultipleValueListItem() {

	}

	public String getSelectValue() {
		return selectValue;
	}

	public void setSelectValue(String selectValue) {
		this.selectValue = selectValue;
	}

	public String getSelectValueDos() {
		return selectValueDos;
	}

	public void setSelectValueDos(String selectValueDos) {
		this.selectValueDos = selectValueDos;
	}

	public float getPorcentualValue() {
		return porcentualValue;
	}

	public void setPorcentualValue(float porcentualValue) {
		this.porcentualValue = porcentualValue;
	}

	public float getMaxPorcentualValue() {
		return maxPorcentualValue;
	}

	public void setMaxPorcentualValue(float maxPorcentualValue) {
		this.maxPorcentualValue = maxPorcentualValue;
	}

	public boolean isValorPorcentual() {
		return isValorPorcentual;
	}

	public void setIsValorPorcentual(boolean isValorPorcentual) {
		this.isValorPorcentual = isValorPorcentual;
	}

	public String getUnit() {
		return unit;
	}

	public String getTipo() {
		return tipo;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
