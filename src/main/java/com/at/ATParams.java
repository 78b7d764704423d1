/*
 * Collects the parameters of one tracking hit in an ordered string map and renders them as a URL
 * query fragment. Typed setters write fixed keys from KEY, often converting enum values or
 * replacing decimal commas, and bundle methods such as xt_ad, xt_click and xt_rm set several keys
 * in one call. toString joins the non-empty entries in insertion order, URL-encoded, then appends
 * each product from arrProduct with a 1-based index. xt_rm can start a per-instance Timer that
 * rewrites the media keys and sends the tag again at a fixed rate until a Pause or Stop call
 * cancels it. Writes and rendering are synchronized because that timer thread shares the map.
 */
package com.at;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ATParams extends LinkedHashMap<String, String> 
{
	/**
	 * Values the setNetwork overloads write under KEY.CN.
	 */
	public static class Network {
		public final static String GSM = "gsm";
		public final static String WIFI = "wifi";
		public final static String OFF_LINE = "offline";
	}
	/**
	 * Query parameter names and fixed values. The fields are public static and not final, so each
	 * setter uses whatever value a field holds when it runs.
	 */
	public final static class KEY {
		public static String
			CN		= "cn",
			APVR	= "apvr",
			IDCLIENT= "idclient",
			LNG		 = "lng",
			MDL		 = "mdl",
			OS		 = "os",
			S2		= "s2",
			S		= "s",		//site
			P		= "p",		//page
			PID		= "pid",	//page identifiant
			PC		= "pchap",	//page chapitre
			PD		= "pidt",	//page fenetre
			NA		= "na",		//in-ap / out-ap
			HL		= "hl",
			XTO		= "xto",	//timestamp
			X		= "x",
			F		= "f",		//formulaire
			MC		= "mc",		//mot cle external search engine
			NP     	= "np",     //Position naturelle google
			CLIC	= "clic",	//action
			TYPE	= "type",	//ATI/ATC et ce qui passe avec
			ATI		= "ati",	//send hit
			ATC		= "atc",	//send cookie
			PUB		= "pub",	//id pub
			PLYR	= "plyr",    	// Identifiant de type de player
			A		= "a",        	// Action tag : play/pause/stop/move/refresh
			R		= "rfsh",      	// Auto Refresh tag ->interval en seconde
			M1		= "m1",        	// Le media tag
			M3		= "m3", 		// Quality media tag par defaut
			M4		= "m4",         // Stream media tag
			M5		= "m5",        	// Source media tag
			M6		= "m6",        	// Media stream type
			M7		= "m7",        	// Taille en Mo
			M8		= "m8",        	// Audio extension tag
			IDC		= "idcart", 	// id panier
			CMD		= "cmd", 	// commande
			ROIMT	= "roimt",	// montant du panier sans les frais de port et taxes
			MTHT	= "mtht",	//Montant de la transaction HT
			MTTTC	= "mtttc",	//Montant de la transaction TTC
			FP		= "fp",		//Frais de port
			FPHT	= "fpht",	//Frais de port HT
			TAX		= "tax",	//Taxes
			MP		= "mp",		//Mode de paiement
			DL		= "dl",		//Mode de livraison
			ST		= "st",		//Statut de commande
			NEWCUS	= "newcus", //nouveau client
			PCD		= "pcd",	//code promotionnel
			PDT		= "pdt",	//Produit identifiant
			QTE		= "qte",	//Quantite 
			MT		= "mt",		//Montant TTC
			DSC		= "dsc",	//Remise
			DSCHT	= "dscht",	//Remise HT
			PCODE	= "pcode",	//code produit
			INT		= "INT",	//internal
			CLICTYPE_N = "N",
			CLICTYPE_T = "T",
			CLICTYPE_S = "S",
			CLICTYPE_A = "A",
			MEDIATYPE_AUDIO = "audio",
			MEDIATYPE_VIDEO = "video",
			MEDIATYPE_ANIMATION = "animation",
			MEDIASOURCE_INT = "int",
			MEDIASOURCE_EXT = "ext",
			ID_COMMANDC 	= "ID_COMMANDC",
			PRODUCT_NAME	= "PRODUCT_NAME",
			QUANTITY 		= "QUANTITY",
			PRICE			= "PRICE",
			PRICE_TAXES		= "PRICE_TAXES",
			TAXES			= "TAXES",
			DS				= "DS",
			DSCC			= "DSCC",
			DISCOUNT_CODE	= "DISCOUNT_CODE",
			O				= "o",
			LATITUDE		= "gy",
			LONGITUDE    	= "gx",
			MFMD 			= "mfmd",
			STC 			= "stc",
			AN 				= "an",
			AT 				= "at",
			AC 				= "ac",
			RES 			= "r",
			PTY				= "ptype";
	}
	
	public static final String LOG_TAG = "ATParams";
	/**
	 * Shared by the refresh tasks xt_rm schedules. It is null before the first Play and again
	 * after Pause or Stop has cancelled it.
	 */
	private Timer m_oTimer = null;
	/**
	 * Click kinds, each mapped through its int code to a one-letter value for KEY.CLIC. For
	 * example, exitPage has code 2 and renders as "S".
	 */
	public enum clicType {
		navigation(0), download(1), exitPage(2), action(3);
		private int value;
		clicType(int value) {this.value = value;}
		public int getIntValue() {return value;}
		public String getStrValue() {
			switch(value) {
				case 0: return KEY.CLICTYPE_N;
				case 1: return KEY.CLICTYPE_T;
				case 2: return KEY.CLICTYPE_S;
				case 3: return KEY.CLICTYPE_A;
			}
			// Unreachable for the four declared constants, which use codes 0 to 3.
			return "";
		}
	}
	
	// Media actions
    public enum mediaAction {
        Play,
        Pause,
        Stop,
        Forward,
        Backward,
        Share,
        Email, 
	    Favor,
	    DownloadAct,
	    Move,
	    Info,
	    Perso,
	    Refresh
    }
    
    // Media quality
    public enum mediaQuality { 
    	/**
    	 * getValue returns the code as a decimal string, so quality44khz gives "2".
    	 */
    	quality22khz(1), quality44khz(2), quality32khz(3), quality70khz(4); 
        private int value; 
        mediaQuality(int value) { this.value = value; } 
        public String getValue() { return String.valueOf(value); }   } 
    
    // Media stream bitrate
    public enum mediaStream { 
    	/**
    	 * The codes are not in bitrate order: mediaStream22kpbs is 8 and mediaStream1000kpbs is
    	 * 13. Only the code is sent.
    	 */
    	mediaStream64kpbs(1), mediaStream128kpbs(2), mediaStream160kpbs(3), mediaStream192kpbs(4), mediaStream224kpbs(5), mediaStream256kpbs(6), mediaStream320kpbs(7), mediaStream22kpbs(8), mediaStream96kpbs(9), mediaStream112kpbs(10),mediaStream300kpbs(11),mediaStream500kpbs(12),mediaStream1000kpbs(13);
        private int value; 
        mediaStream(int value) { this.value = value; } 
        public String getValue() { return String.valueOf(value); } }
    	
    // Media file extension
    public enum mediaExtension { 
    	mp3(1), wma(2), wav(3), aiff(4), aac(5), mpeg(6), flv(7), swf(8), mp4(9), avi(10),mkv(11),wmv(12),mp3G(13),rm(14),rmvb(15),mov(16),ogg(17);
        private int value; 
        mediaExtension(int value) { this.value = value; } 
        public String getValue() { return String.valueOf(value); } 
        }
    
    // Media source (internal or external)
    public enum mediaSource { 
    	/**
    	 * getValue sends "int" or "ext", not the numeric code.
    	 */
    	sourceInt(0), sourceExt(1); 
        private int value; 
        mediaSource(int value) { this.value = value; } 
        public String getValue() {
                switch(value) {
                        case 0: return KEY.MEDIASOURCE_INT;
                        case 1: return KEY.MEDIASOURCE_EXT;
                }
                return "";
        }
    } 
    
    // Define Type (clip or live)
    public enum mediaSourceType {
    	/**
    	 * setMediaStreamType sends the constant name as it is, "clip" or "live".
    	 */
    	clip,
    	live
    }
    
	/**
	 * Unlike the other media values, this one is written to KEY.TYPE, the same key setType uses,
	 * so whichever call runs later wins.
	 */
	public enum mediaType {
	    mediaTypeAudio(0), mediaTypeVideo(1), mediaTypeAnimation(2);
	    private int value;
	    mediaType(int value) {this.value = value;}
	    public int getIntValue() {return value;}
	    
	    public String getStrValue() {
	    	switch(value) {
	    		case 0: return KEY.MEDIATYPE_AUDIO;
	    		case 1: return KEY.MEDIATYPE_VIDEO;
	    		case 2: return KEY.MEDIATYPE_ANIMATION;
	    	}
	    	return "";
	    }
	}
	
	/**
	 * Returns "" for null and for any non-String. Every xt_ad parameter is a String, so in
	 * practice only null maps to "" and no "null" text enters the ad string.
	 */
	private String isNull(Object obj){
		if (obj == null  || !(obj instanceof String)){
			return "";
		}else {
			return obj.toString();
		}
	}
	
	/**
	 * Builds one ad string. Internal ads give "INT-campaign-objectId||publisherId". Other ads give
	 * "pub-" followed by seven dash-joined fields, so campaign "c1" with every other field null
	 * gives "pub-c1------". The type is then set to "AT" and the page to "", and toString omits
	 * that empty page.
	 */
	public void xt_ad(
			boolean bATI,//send hit or cookie
			boolean bAdIsInternal,
			String szCampagne,
			String szFormat,
			String szPosition,
			String szObjectId,
			String szLevel2,
			String szOF,
			String szCampagne2,
			String szPublisherId//idsite_idniveau
		){
		StringBuilder oSB = new StringBuilder();
		if (bAdIsInternal){
			oSB.append(KEY.INT).append('-').append(isNull(szCampagne));
			oSB.append('-');oSB.append(isNull(szObjectId));
			oSB.append('|');oSB.append('|');
			oSB.append(isNull(szPublisherId));
		}
		else
		{
			oSB.append(KEY.PUB);
			oSB.append('-');oSB.append(isNull(szCampagne));
			oSB.append('-');oSB.append(isNull(szFormat));
			oSB.append('-');oSB.append(isNull(szPosition));
			oSB.append('-');oSB.append(isNull(szObjectId));
			oSB.append('-');oSB.append(isNull(szLevel2));
			oSB.append('-');oSB.append(isNull(szOF));
			oSB.append('-');oSB.append(isNull(szCampagne2));
		}
		// Each call writes only one of ati or atc. A value left under the other key by an earlier
		// call stays in the map.
		if (bATI) put(KEY.ATI, oSB.toString());
		else put(KEY.ATC, oSB.toString());

		setType("AT");
		setPage("");
	}
	
	public void setCartId(String szCartId) { put(KEY.IDC, szCartId);	}
	public void setClic(clicType eType) { put(KEY.CLIC, eType.getStrValue()); }
	/**
	 * The index is appended to the key, so index "3" writes x3. setCustomForm and
	 * setCustomOrderCritera do the same with f and o.
	 */
	public void setCustomCritera(String szIndex, String szValue) {
			put(KEY.X + szIndex, szValue);
	}
	public void setCustomForm(String szIndex, String szValue)		{ put(KEY.F + szIndex, szValue);	}
	public void setCustomOrderCritera(String szIndex, String szValue) { put(KEY.O + szIndex, szValue); }
	public void setCustomTree(String szValue)						{ put(KEY.PTY, szValue);	}
	public void setDelivery(String szValue)							{ put(KEY.DL, szValue);	}
	/**
	 * Comma decimals are rewritten, so "4,50" is stored as "4.50". A null argument throws
	 * NullPointerException from replace.
	 */
	public void setDiscountWithTaxes(String szValue, String szValueHT){ 
		put(KEY.DSC, szValue.replace(',', '.'));	
		put(KEY.DSCHT, szValueHT.replace(',', '.')); 
	}
	public void setLevel2(String szLevel2) 							{ put(KEY.S2, szLevel2);	}
	/**
	 * Double.toString gives plain decimals such as "48.85", but magnitudes below 0.001 come out in
	 * exponent form such as "1.0E-4".
	 */
	public void setLocation(double latitude, double longitude) {
		put(KEY.LATITUDE, Double.toString(latitude));	
		put(KEY.LONGITUDE, Double.toString(longitude));	
	}
	public void setMediaAction(mediaAction eAction){put(KEY.A,eAction.toString().toLowerCase());}
	public void setMediaDuration(String szValue) 					{ put(KEY.M1, szValue);	}
	public void setMediaExtension(mediaExtension eValue){
		put(KEY.M8, eValue.getValue());	
	}
	public void setMediaPlayerIdentity(String szValue) 				{ put(KEY.PLYR, szValue);	}
	public void setMediaQuality(mediaQuality eQuality)				{ put(KEY.M3, eQuality.getValue());	}
	public void setMediaRefresh(String szValue){ put(KEY.R, szValue); }
	public void setMediaSize(String szValue){put(KEY.M7, szValue);}	
	public void setMediaStream(mediaStream eValue){put(KEY.M4, eValue.getValue());}
	public void setMediaStreamType(mediaSourceType eValue){put(KEY.M6,eValue.toString());}
	public void setMediaType(mediaType eType){put(KEY.TYPE, eType.getStrValue());}
	public void setMediasource(mediaSource eValue){put(KEY.M5, eValue.getValue());}
	public void setNetwork(String szValue) { put(KEY.CN, szValue); }
	/**
	 * Any other status, including null, leaves KEY.CN unchanged.
	 */
	public void setNetwork(ATReachability.NetworkStatus status) {
		try {
			if(status == ATReachability.NetworkStatus.ReachableViaWiFi) {
				setNetwork(Network.WIFI);
			} else if(status == ATReachability.NetworkStatus.ReachableViaWWAN) {
				setNetwork(Network.GSM);
			} else if(status == ATReachability.NetworkStatus.NotReachable) {
				setNetwork(Network.OFF_LINE);
			}
		} catch(Throwable t) {
			Log.d(LOG_TAG, "Unable to get wifi state");
		}
	}
	/**
	 * OfflineModeAlways takes priority over the reachability status, so a device on Wi-Fi is still
	 * reported as offline.
	 */
	public void setNetwork(ATTag.OfflineMode offlineMode, ATReachability.NetworkStatus status) {
		try {
			if(offlineMode == ATTag.OfflineMode.OfflineModeAlways) {
				setNetwork(Network.OFF_LINE);
			} else if(status == ATReachability.NetworkStatus.ReachableViaWiFi) {
				setNetwork(Network.WIFI);
			} else if(status == ATReachability.NetworkStatus.ReachableViaWWAN) {
				setNetwork(Network.GSM);
			} else if(status == ATReachability.NetworkStatus.NotReachable) {
				setNetwork(Network.OFF_LINE);
			}
		} catch(Throwable t) {
			Log.d(LOG_TAG, "Unable to get wifi state");
		}
	}
	public void setNewCustomer(boolean bValue)						{ put(KEY.NEWCUS, bValue ? "1" : "0"); }
	public void setOrderId(String szCmdId)							{ put(KEY.CMD, szCmdId); }
	public void setOrderPrice(String szValue) 						{ put(KEY.ROIMT, szValue.replace(',', '.'));}
	public void setOrderPriceWithTaxes(String szValue) 				{ put(KEY.MTTTC, szValue.replace(',', '.'));}
	public void setOrderPriceWithoutTaxes(String szValue) 			{ put(KEY.MTHT, szValue.replace(',', '.'));}
	public void setPage(String szValue)                             { put(KEY.P, szValue);	}
	public void setPageID(String szId, String szChapter, String szIdType){
		put(KEY.PID, szId);	
		put(KEY.PC, szChapter);
		put(KEY.PD, szIdType);
	}
	public void setPaymentMethod(String szValue) 					{put(KEY.MP, szValue); }	
	public void setPromotionCode(String szValue)					{ put(KEY.PCD, szValue);	}
	public void setSearchEngineKeywords(String szKeywords,String szResult) { 
		put(KEY.MC, szKeywords);
		put(KEY.NP, szResult);
	}
	/**
	 * The arguments come HT first, but the TTC value goes to fp and the HT value to fpht.
	 */
	public void setShippingCostWithoutTaxe(String szValueHT, String szValueTTC) {
		put(KEY.FP, szValueTTC.replace(',', '.'));	
		put(KEY.FPHT, szValueHT.replace(',', '.'));	
	}
	public void setStatus(String szValue)							{ put(KEY.ST, szValue); }
	public void setTaxes(String szValue)							{ put(KEY.TAX, szValue.replace(',', '.'));	}
	public void setType(String szValue)                             { put(KEY.TYPE, szValue); }
	/**
	 * bValue chooses the key for szValue: an when true, at when false. Both branches also set ac.
	 * A null bValue throws NullPointerException on unboxing.
	 */
	public void setVisitorIdentified(Boolean bValue, String szValue, String szCategory) {
		if (bValue)		{
			put(KEY.AN, szValue);	
		}
		else			{
			put(KEY.AT, szValue);			
		}
		put(KEY.AC, szCategory);	
	}
	
	// sends this tag as a page
	public void xt_sendTag(){ATTag.tagPage(this);}
	
	/**
	 * arrProduct starts empty. xt_addProduct fills it, and toString appends each entry after the
	 * map values.
	 */
	public ATParams() {
		super();
		arrProduct = new ArrayList<ATProductElement>();
	}
	
	public String init(){
		return null;
	}
	
	public ArrayList<ATProductElement> arrProduct;
	
	protected int countProducts() {
			return 0;
	}
	
	public synchronized boolean hasLevel2() {
			return containsKey(KEY.S2);
	}
	
	/**
	 * Writes the page with a direct put rather than through setPage; the stored result is the
	 * same.
	 */
	public void xt_click(String szLevel2, String szPage, clicType clicType){
		setLevel2(szLevel2);
		put(KEY.P, szPage);
		setClic(clicType);
	}
	
	/**
	 * Sets every media key from the arguments, then manages auto-refresh from rfhs and the action.
	 * A Play with a numeric rfhs schedules a repeating task, and Pause or Stop cancel the shared
	 * timer. This method only sets keys; the caller must send the tag.
	 */
	public synchronized void xt_rm(	mediaType type,		String level2,				String plyr,
							String page, 		mediaAction act,			String rfhs,
							String m1,			mediaQuality m3,			mediaStream m4,
							mediaSource m5,		boolean m6,		        	String m7,
							mediaExtension m8){
				setMediaType(type); setLevel2(level2); setMediaPlayerIdentity(plyr); 
				setPage(page);
				setMediaAction(act);
				setMediaSize(m7); 
				setMediaRefresh(rfhs);
				setMediaDuration(m1);
				setMediaQuality(m3);
				setMediaStream(m4);
				setMediasource(m5);
				setMediaStreamType(m6 ? mediaSourceType.live : mediaSourceType.clip);
				setMediaExtension(m8);
	
				// refresh interval in milliseconds, at least 5 seconds
				double dfMSAutoRefresh;
				try{	
					// "3" gives 3, which is under the minimum, so the interval becomes 5000 ms.
					// "10" gives 10000 ms, and negative values also become 5000. A non-integer
					// such as "2.5", or null, throws and leaves 0, which skips the whole timer
					// block, so a Pause or Stop with such an rfhs cancels nothing.
					dfMSAutoRefresh = Math.floor(Integer.parseInt(rfhs));
					if(dfMSAutoRefresh<5){
						dfMSAutoRefresh=5000;
					}else{
						dfMSAutoRefresh=1000*dfMSAutoRefresh;
					}
				}catch(Throwable t){
					dfMSAutoRefresh = 0;
				}	
				if(dfMSAutoRefresh != 0){
					// The task calls xt_rm again with the Refresh action. Refresh is neither Play,
					// Pause nor Stop, so that call neither creates, schedules nor cancels anything; it
					// only rewrites the parameters and sends the tag.
					mediaAction localAction  = ATParams.mediaAction.Refresh;
					
					TimerTask task =  new TimerTask() {
					  public void run() {
						  
						xt_rm(
								  	type,		level2,				plyr,
									page, 		localAction,				rfhs,
									m1,			m3,			m4,
									m5,		m6,		        	m7,	
									m8
									);
						xt_sendTag();
				      }
				    };
				    // One Timer is shared by all refresh tasks of this instance. It is created
				    // lazily because a cancelled Timer cannot schedule again; a refresh that runs
				    // after Pause or Stop must not create one.
				    if (m_oTimer == null && act != ATParams.mediaAction.Refresh)
				    	m_oTimer = new Timer();
				    
				    if(act == ATParams.mediaAction.Play ){
				    	// The first run comes one interval after this call. Each Play adds another
				    	// task to the same timer, so two Play calls without a Pause or Stop
				    	// between them refresh twice per interval.
				    	m_oTimer.scheduleAtFixedRate(task, (long) dfMSAutoRefresh , (long) dfMSAutoRefresh);
				    	
				    }else if (act == ATParams.mediaAction.Pause || act == ATParams.mediaAction.Stop){
				    	// stops all scheduled refresh tasks
				    	m_oTimer.cancel();
				    	// Clearing the field lets the next Play reach the lazy creation above.
				    	m_oTimer = null;
				    }			
				}
		}
	
	public void xt_addProduct(ATProductElement oParams){
		arrProduct.add(oParams);
	}
	
	/**
	 * Writes are synchronized, as the auto-refresh timer thread writes the map too.
	 */
	@Override
	public synchronized String put(String key, String value) {
		return super.put(key, value);
	}

	// url params
	public synchronized String toString() {						
		final StringBuilder oSb = new StringBuilder();

		// Iterates in first-insertion order; overwriting a key keeps its original position. Null
		// and empty values are dropped, and values are form-encoded, so p="" with s2="a b" yields
		// only "&s2=a+b".
		for (Map.Entry<String, String> entry : this.entrySet()) {
			final String szKey = entry.getKey();
			final String szValue = entry.getValue();
			if(szValue != null && szValue.length() > 0) {
				oSb.append("&").append(szKey).append("=").append(URLEncoder.encode(szValue));
			}
		}
		
		// Products follow the map entries and are numbered from 1, so the first product's keys end
		// in 1.
		if (arrProduct != null)	{
			int jLength = arrProduct.size(); 
			for(int i = 0;i< jLength;i++) {
				oSb.append(arrProduct.get(i).toString(i+1));
			}
		}
		
		return oSb.toString();
	}
}
