/*
 * Declares an empty public class with no fields or methods.
 */
package com.selnorio.android.utils.wizardpager.wizard.ui;

public class POMInfoReqMultipleValuesListAdapter  {
}
