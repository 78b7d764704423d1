/*
 * Declares the analytics events the app reports, from the welcome screen buttons through article
 * reads and shares to paywall purchases. CommonTracker forwards each one to every registered
 * implementation, and initTracker is where a backend sets itself up, as XitiTracker does with its
 * ATTag.
 */
package no.vg.pluss.statistics;

public interface Tracker {

    public void initTracker();

    public void trackClickBecomeSubscriberButtonInWelcomeScreen();

    public void trackClickTryButtonInWelcomeScreen();

    public void trackDidBuyFromPayWall(String name, float price, String currency, String channel, String orderId);

    public void trackReadArticleId(String articleId, int articleIndex, int pageIndex, String articleName, String categoryName, int pageCount);

    public void trackSectionCoverShowedForIndex(int index, String sectionId, String sectionName);

    public void trackShareArticleId(String articleId, String articleName, String categoryName);

    public void trackShowEditionPicker();

    public void trackWillBuyFromPayWallProductId(String productId, String buttonNum, String articleId);

}
