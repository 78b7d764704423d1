/*
 * Describes one category of an edition: its name, an int colour, an id, and the index of its first
 * article in the edition's item list. The constructor passes name, colour and index through their
 * setters; the id is set only there and has no setter.
 */
package no.vg.pluss.model;

import java.io.Serializable;

public class IVYCategory implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColor(int color) {
        this.color = color;
    }

    private String categoryId;
    /**
     * An int colour value, for example android.graphics.Color.RED, as passed by
     * SingleArticlePoller.createFakeEdition.
     */
    private int color;
    private int firstArticleIndex;

    public IVYCategory(final String name, final int color, final int firstArticleIndex,
                       final String categoryId) {
        setName(name);
        setColor(color);
        setFirstArticleIndex(firstArticleIndex);
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getColor() {
        return color;
    }

    public int getFirstArticleIndex() {
        return firstArticleIndex;
    }

    /**
     * @param firstArticleIndex
     *          index of the first article in this category.
     */
    public void setFirstArticleIndex(final int firstArticleIndex) {
        this.firstArticleIndex = firstArticleIndex;
    }

}
