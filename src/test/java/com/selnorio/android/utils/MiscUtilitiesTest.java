/*
 * Checks that MiscUtilities.eval computes formulas of the kind the yield wizard builds and throws
 * a RuntimeException on malformed ones. It also checks that YieldEstimationCalculatedData puts a
 * negative variable in place as the base of a power.
 */
package com.selnorio.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.selnorio.android.puma.model.YieldEstimationCalculatedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiscUtilitiesTest {

	@Test
	public void evalComputesFormulasWithPrecedence() {
		// A yield formula once the wizard has put the captured values in place of "[16]" and "[17]".
		assertEquals(2.4, MiscUtilities.eval(" 3 * 8.0 /10"), 1e-12);
		assertEquals(1612.5, MiscUtilities.eval("( 25.0 + 1.0E1 ) * 50 - 137.5"), 1e-12);

		assertEquals(14, MiscUtilities.eval("2+3*4"), 0);
		assertEquals(20, MiscUtilities.eval("(2+3)*4"), 0);
		assertEquals(2, MiscUtilities.eval("8/2/2"), 0);
		assertEquals(-1, MiscUtilities.eval("2-3"), 0);
		assertEquals(-9, MiscUtilities.eval("-(4+5)"), 0);
		assertEquals(6, MiscUtilities.eval("3*-2*-1"), 0);
		assertEquals(0.00005, MiscUtilities.eval("5.0E-5"), 1e-18);
	}

	@Test
	public void evalRejectsABadFormula() {
		// Each string is malformed in its own way: an unreplaced placeholder, a dangling operator,
		// an unclosed parenthesis, two numbers with no operator, empty input and a doubled
		// operator.
		for (String bad : new String[] {"3*[16]", "2+", "(1+2", "1 2", "", "4//2"}) {
			try {
				MiscUtilities.eval(bad);
				fail("no error for \"" + bad + "\"");
			} catch (RuntimeException expected) {
			}
		}
	}

	@Test
	public void aNegativeValueIsTheBaseOfAPowerInAYieldFormula() {
		YieldEstimationCalculatedData formula = new YieldEstimationCalculatedData();
		formula.setExpression("[x]^2");
		formula.AddVariableValue("x", -2.0);
		// (-2)^2 is 4, whereas reading the substitution as -(2^2) would give -4.
		assertEquals(4, formula.calcular(), 0);
	}
}
