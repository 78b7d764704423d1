/*
 * Fans each tracking event out to every Tracker registered with it, so callers report an event
 * once through the shared instance and each backend receives it. Trackers are kept in a list in
 * the order they were added, and each forwarded call visits them in that order. initTracker here
 * only forwards to the trackers registered at the time it is called, so a tracker added afterwards
 * is not reached by that call.
 */
package no.vg.pluss.statistics;

import java.util.ArrayList;

public class CommonTracker implements Tracker{

    /**
     * Created on the first getInstance call and kept from then on; the constructor is protected,
     * so other code gets the object through getInstance or a subclass.
     */
    private static CommonTracker instance = null;

    private ArrayList<Tracker> trackers;
    
    protected CommonTracker(){
        trackers = new ArrayList<Tracker>();
    }

    public static CommonTracker getInstance() {
        if(instance == null) {
            instance = new CommonTracker();
        }
        return instance;
    }
    
    public void addTracker(Tracker tracker){
        // contains compares with equals, so adding the same tracker twice keeps a single entry and
        // each event reaches it once.
        if(!trackers.contains(tracker))
            trackers.add(tracker);
    }
    
    public void clearTrackers(){
        trackers.clear();
    }
    
    @Override
    public void initTracker() {
        for(Tracker t : trackers){
            t.initTracker();
        }
    }

    public void removeTracker(Tracker tracker){
        // Removes the first equal entry; removing a tracker that was never added changes nothing.
        trackers.remove(tracker);
    }

    @Override
    public void trackClickBecomeSubscriberButtonInWelcomeScreen(){
        for(Tracker t : trackers){
            t.trackClickBecomeSubscriberButtonInWelcomeScreen();
        }
    }

    @Override
    public void trackClickTryButtonInWelcomeScreen(){
        for(Tracker t : trackers){
            t.trackClickTryButtonInWelcomeScreen();
        }
    }

    @Override
    public void trackDidBuyFromPayWall(String name, float price, String currency, String channel, String orderId){
        for(Tracker t : trackers){
            t.trackDidBuyFromPayWall(name, price, currency, channel, orderId);
        }
    }

    @Override
    public void trackReadArticleId(String articleId, int articleIndex, int pageIndex, String articleName, String categoryName, int pageCount){
        for(Tracker t : trackers){
            t.trackReadArticleId(articleId, articleIndex, pageIndex, articleName, categoryName, pageCount);
        }
    }

    @Override
    public void trackSectionCoverShowedForIndex(int index, String sectionId, String sectionName){
        for(Tracker t : trackers){
            t.trackSectionCoverShowedForIndex(index, sectionId, sectionName);
        }
    }

    @Override
    public void trackShareArticleId(String articleId, String articleName, String categoryName){
        for(Tracker t : trackers){
            t.trackShareArticleId(articleId, articleName, categoryName);
        }
    }

    @Override
    public void trackShowEditionPicker(){
        for(Tracker t : trackers){
            t.trackShowEditionPicker();
        }
    }

    @Override
    public void trackWillBuyFromPayWallProductId(String productId, String buttonNum, String articleId){
        for(Tracker t : trackers){
            t.trackWillBuyFromPayWallProductId(productId, buttonNum, articleId);
        }
    }
}
