package com.calnoria.webviewpager.model;

import java.io.Serializable;

/**
 * Serializable so it can be stored in saved state.
 */
public class ArticleViewPageError implements Serializable {

    private String mainText;
    private String subText;
    private boolean showRefresh;

    public ArticleViewPageError(String mainText, String subText, boolean showRefresh){
        this.mainText = mainText;
        this.subText = subText;
        this.showRefresh = showRefresh;
    }

    /**
     * Leaves mainText and subText null; callers must handle null text.
     */
    public ArticleViewPageError(boolean showRefresh){
        this.showRefresh = showRefresh;
    }

    public String getMainText() {
        return mainText;
    }

    public String getSubText() {
        return subText;
    }

    public boolean isShowRefresh() {
        return showRefresh;
    }
}
