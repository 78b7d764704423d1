package com.calnoria.webviewpager.model;

/**
 * Supplies pages by index, from 0 to pageCount() - 1.
 */
public interface ArticleViewPagerAdapter {

    ArticleViewPage getPage(int index);
    int pageCount();
}
