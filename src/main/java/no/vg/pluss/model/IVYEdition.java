/*
 * Groups an ordered list of articles with their categories and a free flag. The positions given to
 * getItem and getUrlForIndex index into that list, and setFree and setIsFree both write the same
 * flag.
 */
package no.vg.pluss.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IVYEdition implements Serializable {

    private ArrayList<IVYCategory> categories;
    /**
     * The constructor and setItems store the caller's list as given. getItemsCount and the lookups
     * by position fail while it is null.
     */
    private List<IVYArticle> items;

    private boolean isFree;

    public IVYEdition(List<IVYArticle> items) {
        this.items = items;
    }

    public ArrayList<IVYCategory> getCategories() {
        return categories;
    }

    public IVYArticle getItem(int position) {
        // A position outside 0..size-1 throws IndexOutOfBoundsException from List.get.
        return items.get(position);
    }

    public List<IVYArticle> getItems() {
        return items;
    }

    public int getItemsCount() {
        return getItems().size();
    }

    public String getUrlForIndex(int position) {
        // Returns the article's JavaScript page string, for example the renderPage call that
        // SingleArticlePoller builds.
        return getItems().get(position).getJavaScriptPage();
    }

    public boolean isFree() {
        return isFree;
    }

    public void setCategories(ArrayList<IVYCategory> categories) {
        this.categories = categories;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public void setIsFree(boolean isFree) {
        this.isFree = isFree;

    }

    public void setItems(List<IVYArticle> items) {
        this.items = items;
    }



}
