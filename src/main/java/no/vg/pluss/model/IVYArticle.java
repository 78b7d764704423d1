/*
 * Holds one article as a serializable page for the view pager's ArticleViewPage interface, filled
 * through setters, for example by SingleArticlePoller's mapping. Most getters return stored
 * fields, while the context hash and the page count are fixed values. hasUserAccessToArticle
 * decides access from three things: the free flag, the logged-in user's subscriptions and the
 * article's list of access products.
 */
package no.vg.pluss.model;

import com.calnoria.webviewpager.model.ArticleViewPage;
import com.calnoria.webviewpager.model.ArticleViewPageError;

import java.io.Serializable;
import java.util.List;

import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.domain.user.Subscription;
import no.vg.pluss.services.domain.user.User;
import no.vg.pluss.services.utils.LogUtil;

public class IVYArticle implements ArticleViewPage, Serializable {

    private int articleIndex;
    /**
     * Null means no error. Any non-null value makes isErrorState return true.
     */
    private ArticleViewPageError articleError;

    private String name;
    private String javaScriptPage;
    private String id;
    private boolean isFree;

    /**
     * Product names that are compared with each subscription's family. While this is null, a
     * non-free article grants no access.
     */
    private List<String> accessProducts;
    /**
     * Starts false. SingleArticlePoller's mapping sets it to true.
     */
    private boolean isFullArticleDownload = false;

    public IVYArticle() {

    }

    public List<String> getAccessProducts() {
        return accessProducts;
    }

    @Override
    public String getArticleId() {
        return id;
    }

    @Override
    public int getArticleIndex() {
        return articleIndex;
    }

    private String category;

    public String getCategory() {
        return category;
    }

    @Override
    public String getContextHash() {
        // Every article returns the same constant, which matches the 'contextHash' literal placed
        // in the JavaScript that SingleArticlePoller.createJavaScript builds.
        return "contextHash";
    }

    @Override
    public ArticleViewPageError getErrorState() {
        return articleError;
    }

    private String excerpt;

    public String getExcerpt() {
        return excerpt;
    }

    @Override
    public String getJavaScriptPage() {
        return javaScriptPage;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getNumberOfPages() {
        // Each article is treated as exactly one page.
        return 1;
    }

    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Returns true when the article is free, or when a logged-in user has a subscription whose
     * family exactly equals one of the access products (String.equals, so case matters). Example:
     * products ["a", "b"] and a subscription with family "b" give true. A logged-out user, null
     * subscriptions or no match all reach the final false.
     */
    public boolean hasUserAccessToArticle() {
        // If this article is free, return true
        if(isFree()) {
            return true;
        }

        // If the article is not free, we will either grant or deny access based of the user
        // and his subscriptions
        if(ServiceFactory.getUserService().isLoggedIn()) {

            User user = ServiceFactory.getUserService().getCachedUser();
            if(user.getSubscriptions() != null) {
                LogUtil.error("Subs not null");
                for(Subscription sub : user.getSubscriptions()) {

                    String family = sub.getFamily();

                    // This check runs inside the subscription loop. With null access products, a
                    // user with at least one subscription is denied here, and a user with zero
                    // subscriptions falls through to the final false.
                    if(accessProducts == null) {
                        LogUtil.error("accessProducts is null");
                        return false;
                    }
                    for(String accessProduct : accessProducts) {
                        LogUtil.error("accessProduct this "+accessProduct);
                        if(accessProduct.equals(family)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }


    @Override
    public boolean isErrorState() {
        // Any non-null error counts as an error, whatever its kind.
        if(articleError != null) {
            return true;
        }

        return false;
    }

    public boolean isFree() {
        return isFree;
    }

    @Override
    public boolean isFullArticleDownload() {
        return isFullArticleDownload;
    }

    public void setAccessProducts(List<String> accessProducts) {
        this.accessProducts = accessProducts;
    }

    public void setArticleIndex(int articleIndex) {
        this.articleIndex = articleIndex;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public void setErrorState(ArticleViewPageError error) {
        articleError = error;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public void setFullArticleDownload(boolean isFullArticleDownload) {
        this.isFullArticleDownload = isFullArticleDownload;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJavaScriptPage(String javaScriptPage) {
        this.javaScriptPage = javaScriptPage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public String toString() {
        return "IVYArticle [" +
                ", category=" + category +
                ", name=" + name +
                ", shareUrl=" + shareUrl +
                ", excerpt=" + excerpt +
                "]";
    }
}
