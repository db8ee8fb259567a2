// A small stand-in for the FunDapter library (com.weldato.fundapter), written for this project
// because no registry serves that library. It holds only what the app's code uses.
package com.weldato.fundapter.extractors;

/**
 * Gives the text (or, for an image field, the URL) that one row shows for an item.
 */
public interface StringExtractor<T> {

    String getStringValue(T item, int position);
}
