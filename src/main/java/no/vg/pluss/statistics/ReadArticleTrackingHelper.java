/*
 * Reports an article as read only after it has stayed current for three seconds, by posting a
 * delayed task to a Handler and cancelling that task whenever another article arrives.
 */
package no.vg.pluss.statistics;

import android.os.Handler;

import no.vg.pluss.model.IVYArticle;

public class ReadArticleTrackingHelper {

    private static final int ARTICLE_READ_DELAY = 3000;
    private String categoryId;
    private IVYArticle currentArticle;
    private Handler handler = new Handler();
    private int lastUploadedArticleIndex = -1;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Skips an article whose index matches the last one reported, so reopening it reports
            // nothing; index, page index and page count are always sent as 1.
            if(lastUploadedArticleIndex != currentArticle.getArticleIndex()){
                CommonTracker.getInstance().trackReadArticleId(currentArticle.getArticleId(), 1, 1, currentArticle.getName(), categoryId, 1);
                lastUploadedArticleIndex = currentArticle.getArticleIndex();
            }
        }
    };

    public ReadArticleTrackingHelper(){
    }

    public void cancel(){
        handler.removeCallbacks(runnable);
    }

    public void trackArticleRead(IVYArticle article, String categoryId){
        this.currentArticle = article;
        this.categoryId = categoryId;

        // Calling with article A at 0 ms and article B at 1000 ms reports only B, at 4000 ms.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, ARTICLE_READ_DELAY);
    }
}
