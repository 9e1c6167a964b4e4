/*
 * Declares an empty package-private serializable type with no members.
 */
package com.selnorio.android.puma.activity.adapters;

import java.io.Serializable;

class LoteImageRowFixedLayers implements Serializable {}
