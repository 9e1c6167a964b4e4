/*
 * Holds a shared static list of attributes and maps attribute type names, matched
 * case-sensitively, to codes: Numero 1, Texto 2, Fecha 3, Lista 4, Calculado 5, Check 6, anything
 * else 0. A null name throws NullPointerException from the switch.
 */
package com.selnorio.android.utils;

import com.selnorio.android.puma.model.Atributo;

import java.util.ArrayList;
import java.util.List;

public class TypeAtributo {
	public static List<Atributo> atributosList = new ArrayList<Atributo>();

	/**
	 * Convertir un string que puede tener varios tipos de datos en un integer
	 * 
	 */
	public static int convertTipoAtributo(String strTypeCampo) {
	    switch (strTypeCampo) {
	    case "Calculado":
            return 5;
	    case "Numero":
	        return 1;
	    case "Texto":
	        return 2;
	    case "Fecha":
	        return 3;
	    case "Lista":
	        return 4;
        case "Check":
            return 6;
        default:
            return 0;
	    }        
	}

}
