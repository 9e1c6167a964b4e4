package com.selnorio.android.utils;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecimalDigitsInputFilterTest {
	private EditText field;

	@Before
	public void setUp() {
		// As the monitoring forms set it up: 9 digits before the point, 2 after.
		field = new EditText(RuntimeEnvironment.getApplication());
		field.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9, 2)});
	}

	@Test
	public void keepsNineDigitsBeforeAndTwoAfterThePoint() {
		field.append("123456789");
		field.append("0");
		assertEquals("123456789", field.getText().toString());

		field.append(".12");
		field.append("3");
		assertEquals("123456789.12", field.getText().toString());
	}

	@Test
	public void rejectsWhatIsNotANumber() {
		field.append("1.5");
		field.append(".");
		field.append("a");
		assertEquals("1.5", field.getText().toString());

		// setText goes through the filter too: a value with three decimals is refused whole.
		field.setText("12.345");
		assertEquals("", field.getText().toString());
	}
}
