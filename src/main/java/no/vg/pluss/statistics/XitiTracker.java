/*
 * Sends each tracking event through the com.at tagging library. Every method builds a fresh
 * ATParams, fills in the page, click, order or ad fields for that event, adds user and
 * subscription fields through addUserInfo, and sends it with xt_sendTag. initTracker initializes
 * the ATTag with the subdomain and site id and stores it in a static field; the tracking methods
 * do not read that field themselves.
 */
package no.vg.pluss.statistics;

import android.content.Context;

import com.at.ATParams;
import com.at.ATProductElement;
import com.at.ATTag;

import no.vg.pluss.services.ServiceFactory;

public class XitiTracker implements  Tracker{

    private static String SITEID = "YOUR_XITI_SITE_ID";
    private static String SUBDOMAIN = "logc189";
    private static final String FANTASTIC_MAGIC_NUMBER_WHICH_APPARENTLY_MEANS_NO_SUBSCRIPTION = "100";
    /**
     * Static, so every instance shares it and each initTracker call replaces it.
     */
    public static ATTag attag = null;
    private Context context;

    public XitiTracker(Context context){
    	this.context =context;
    }


    @Override
    public void initTracker() {
    	  attag = ATTag.init(context, SUBDOMAIN, SITEID);
		
	}
    
    /**
     * Add user info to xiti
     */
    private void addUserInfo(ATParams params){
		
		// Every branch sets both "an" and "ac", and only the first subscription is checked. With a
		// cached user whose first subscription has a product, "an" is the user id and "ac" is that
		// product's id as text. Otherwise both keys take the same fixed values used when no user
		// is cached, so the user id put first is replaced.
		if(ServiceFactory.getUserService().getCachedUser() != null){
			params.put("an",ServiceFactory.getUserService().getCachedUser().getUserId());
			if(ServiceFactory.getUserService().getCachedUser().getSubscriptions().size()!=0 &&
					ServiceFactory.getUserService().getCachedUser().getSubscriptions().get(0).getProduct()!=null){
				params.put("ac",""+ServiceFactory.getUserService().getCachedUser().getSubscriptions().get(0).getProduct().getXitiId());				
			}else{
				//no subscription product set
				params.put("an","-10");				
        	    params.put("ac",FANTASTIC_MAGIC_NUMBER_WHICH_APPARENTLY_MEANS_NO_SUBSCRIPTION);				
			}
		}else{
			//no cached user
			params.put("an","-10");
			params.put("ac",FANTASTIC_MAGIC_NUMBER_WHICH_APPARENTLY_MEANS_NO_SUBSCRIPTION);
		}
		
		
	}

    @Override
    public void trackClickBecomeSubscriberButtonInWelcomeScreen() {
    	ATParams params = new ATParams();
        params.xt_click("0", "Velkommen::Vil bli abonnent", ATParams.clicType.action);
        addUserInfo(params);
        params.xt_sendTag();	
        
	}

    @Override
    public void trackClickTryButtonInWelcomeScreen() {
    	ATParams params = new ATParams();
        params.xt_click("0", "Velkommen::Vil prove", ATParams.clicType.action);
        addUserInfo(params);
        params.xt_sendTag();	
        
	}

    @Override
    public void trackDidBuyFromPayWall(String name, float price, String currency, String channel, String orderId) {
    	ATParams params = new ATParams();
		
		// Cart id is the current time in whole seconds, e.g. "1700000000".
		String basketId = ""+(System.currentTimeMillis()/1000);
		
		ATProductElement productElement = new ATProductElement();
        // The price fills every price field, both here and in the order fields below, and the
        // quantity is always 1.
        productElement.xt_addProduct(name,"1",String.valueOf(price),String.valueOf(price),"0","0","0");  
        params.xt_addProduct(productElement); 
        params.setPage("Kvittering");
        params.setOrderId(orderId);
        params.setOrderPrice(String.valueOf(price));
        params.setOrderPriceWithoutTaxes(String.valueOf(price));
        params.setOrderPriceWithTaxes(String.valueOf(price));
        params.setCartId(basketId);
        params.setStatus("3");
        
		addUserInfo(params);
		
		params.xt_sendTag();
		
	}

    @Override
    public void trackReadArticleId(String articleId, int articleIndex, int pageIndex, String articleName, String categoryName, int pageCount) {
    	ATParams params = new ATParams();
  	    // The page name joins id, name, article index and page index with underscores; called from
  	    // ReadArticleTrackingHelper this gives, e.g., "42_Title_1_1".
  	    params.setPage(articleId+ "_" + articleName + "_" + articleIndex + "_" + pageIndex);
  	    params.setLevel2(categoryName);
  	    addUserInfo(params);
  	    params.xt_sendTag();			
        
	}

    @Override
    public void trackSectionCoverShowedForIndex(int index, String sectionId, String sectionName) {
    	ATParams params = new ATParams();
  	    params.setPage(sectionId + "_forside");
        params.setLevel2("forside");
        addUserInfo(params);
        params.xt_sendTag();
		
	}

    @Override
    public void trackShareArticleId(String articleId, String articleName, String categoryName) {		
		ATParams params = new ATParams();
  	    // The click label looks like "Deling::Sport::42_Title", and level 2 takes the article
  	    // name, not the category.
  	    params.xt_click("0", "Deling::"+categoryName+"::"+articleId+ "_" + articleName, ATParams.clicType.action);
		params.setLevel2(articleName);
		addUserInfo(params);
		params.xt_sendTag();
	}

    @Override
    public void trackShowEditionPicker() {
    	ATParams params = new ATParams();
        params.setPage("title_Utgavevelger");
        addUserInfo(params);		
        params.xt_sendTag();
	}

    @Override
    public void trackWillBuyFromPayWallProductId(String productId, String buttonNum, String articleId) {
		ATParams params = new ATParams();
		// The button number and article id go into the ad fields wrapped in brackets, e.g. "[2]",
		// while "tag" gets the button number as given.
		params.xt_ad(false,true,productId,null,null,"["+buttonNum+"]",null,null,null,"["+articleId+"]");
		params.put("tag", buttonNum);
		addUserInfo(params);
		params.xt_sendTag();		
	}
}
