// A small stand-in for the FunDapter library (com.weldato.fundapter), written for this project
// because no registry serves that library. It holds only what the app's code uses.
package com.weldato.fundapter;

import com.weldato.fundapter.extractors.StringExtractor;
import com.weldato.fundapter.interfaces.DynamicImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Says which view of a FunDapter row shows which value of the item. Fields are bound in the
 * order they were added.
 */
public class BindDictionary<T> {
    private final List<StringField<T>> stringFields = new ArrayList<>();
    private final List<ImageField<T>> imageFields = new ArrayList<>();

    /**
     * The view with viewId must be a TextView; it gets extractor's value as its text.
     */
    public void addStringField(int viewId, StringExtractor<T> extractor) {
        stringFields.add(new StringField<T>(viewId, extractor));
    }

    /**
     * The view with viewId must be an ImageView; loader gets urlExtractor's value and that view.
     */
    public void addDynamicImageField(int viewId, StringExtractor<T> urlExtractor, DynamicImageLoader loader) {
        imageFields.add(new ImageField<T>(viewId, urlExtractor, loader));
    }

    List<StringField<T>> getStringFields() {
        return stringFields;
    }

    List<ImageField<T>> getImageFields() {
        return imageFields;
    }

    static class StringField<T> {
        final int viewId;
        final StringExtractor<T> extractor;

        StringField(int viewId, StringExtractor<T> extractor) {
            this.viewId = viewId;
            this.extractor = extractor;
        }
    }

    static class ImageField<T> {
        final int viewId;
        final StringExtractor<T> urlExtractor;
        final DynamicImageLoader loader;

        ImageField(int viewId, StringExtractor<T> urlExtractor, DynamicImageLoader loader) {
            this.viewId = viewId;
            this.urlExtractor = urlExtractor;
            this.loader = loader;
        }
    }
}
