package com.at;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class ATTag {

    public enum OfflineMode {
        /**
         * The library never uses the offline feature.
         */
        OfflineModeNever,
        /**
         * The library uses offline when the network is not available.
         */
        OfflineModeRequired,
        /**
         * The library always uses offline. Use this option if you want to test offline.
         */
        OfflineModeAlways
    }

    private final ScheduledThreadPoolExecutor mAsyncLoader = new ScheduledThreadPoolExecutor(1);
    /**
     * Tasks are inserted at index 0 but popped from the end, so despite the Stack type they run
     * first-in first-out.
     */
    private final Stack<ATTagOperation> mThingsToLoad = new Stack<ATTagOperation>();
    /**
     * Each add() schedules exactly one run of this, and each run consumes at most one task, so
     * tasks and runs stay paired. An empty stack, for example after stop(), makes a run a no-op.
     */
    private final Runnable mPopStackRunnable = new Runnable() {
        @Override
        public void run() {
            ATTagOperation task = null;
            synchronized (mThingsToLoad) {
                if (!mThingsToLoad.empty()) {
                    task = mThingsToLoad.pop();
                }
            }

            if (task != null) {
                runSendOrSaveHits(task);
            }
        }
    };

    public static final String LOG_TAG = "ATXITI";

    private static final String VTAG = "1.1.011";

    private static final String BASE_AT_URL = "/hit.xitif";

    private static ATTag INSTANCE = null;

    private static boolean OPEN_DEBUG_URL = false;

    private ATDbHelper dbHelper;

    private String logdomain;

    private String protocolUrl = "http";

    private ATReachability mReachability;

    public OfflineMode offlinemode;

    /**
     * stores additional user/device/time information (like model, so version etc)
     */
    private ATPhoneInformation phoneInfo;

    private String siteId;

    private String subdomain;

    private String subsiteId;

    SimpleDateFormat localTimePattern = new SimpleDateFormat("HH'x'mm'x'ss");

    /**
     * @param context - Context
     * @param subdomain=A
     *            string of literal characters you defined in the instructions
     *            while creating the Xiti site in your XiTi account. You can
     *            also view it in the preferences of the interface (Name/ID
     *            Site/ Domain). Before the sub-domain collection, the account
     *            is collected: ClientAccount.xiti.com
     * @param siteId=A
     *            numerical string that represents the identifier (ID Site) of
     *            the collection site. This number is included in the first
     *            XiTiTag tag after p=.
     * @param subiteId=Optionnel
     *            - The additional classification - Used for categories,
     *            channels, modules, and so on.
     */
    private ATTag(Context context, String subdomain, String siteId, String subiteId, OfflineMode uiOfflineMode) {
        this.subdomain = subdomain;
        this.siteId = siteId;
        this.subsiteId = subiteId;
        this.offlinemode = uiOfflineMode;
        this.logdomain = ".xiti.com";
        initDatabase(context);
        mReachability = new ATReachability(context);
        phoneInfo = new ATPhoneInformation(context);
    }

    private void add(ATTagOperation task) {
        try {
            synchronized (mThingsToLoad) {
                // Insertion at the bottom keeps the oldest pending task at the top, where the
                // runnable pops it.
                mThingsToLoad.add(0, task);
            }
            // The executor has one thread, so hits are sent or saved strictly one after another.
            // Execute throws once the executor has been shut down by stop(), and that exception is
            // swallowed here.
            mAsyncLoader.execute(mPopStackRunnable);
        } catch (Exception ignore) {
        }
    }

    /**
     * Safely adds the timestamp to the request url.
     */
    public static void addTimestampUnix(StringBuilder outURL, long timestamp) {
        // The value is split into whole seconds and a fractional part taken from the double's digits
        // in plain notation. For example 1500123456789 ms gives "1500123456" followed by ".789" (or
        // whatever digits the double prints). A whole-second value prints "0.0" and appends ".0".
        double timestampDouble = ((double) timestamp / 1000);
        long timestampSec = (long) timestampDouble;
        outURL.append(timestampSec);
        // Dropping the first character removes the leading "0" of "0.xxx", so only the dot and the
        // fraction digits are appended.
        String timestampMilisStr = BigDecimal.valueOf(timestampDouble - timestampSec).toPlainString();
        if (timestampMilisStr.length() > 1)
            outURL.append(timestampMilisStr.substring(1));
    }

    private String buildUrl(ATParams params) {
        final StringBuilder outGoingURL = new StringBuilder(protocolUrl);
        outGoingURL.append("://").append(subdomain).append(logdomain)
                .append(BASE_AT_URL).append("?s=").append(siteId).append("&vtag=").append(VTAG);
        if (params != null) {
            outGoingURL.append(params.toString());
            // The configured subsite is appended as S2 only when the params do not already carry a
            // level 2. This avoids two S2 values in one URL.
            if (!params.hasLevel2() && !TextUtils.isEmpty(subsiteId))
                outGoingURL.append('&').append(ATParams.KEY.S2).append('=').append(URLEncoder.encode(subsiteId));
        } else if (!TextUtils.isEmpty(subsiteId)) {
            outGoingURL.append('&').append(ATParams.KEY.S2).append('=').append(URLEncoder.encode(subsiteId));
        }
        // The URL is built from phoneInfo's string form, which is appended after the params and
        // before the timestamp keys.
        outGoingURL.append(phoneInfo);
        outGoingURL.append('&').append(ATParams.KEY.NA).append('=');
        // NA carries the send time in seconds with a fractional part. HL carries the device's
        // local clock time.
        addTimestampUnix(outGoingURL, System.currentTimeMillis());
        // local time of the device
        String heure = localTimePattern.format(new Date());
        outGoingURL.append('&').append(ATParams.KEY.HL).append('=').append(URLEncoder.encode(heure));
        return outGoingURL.toString();

    }

    private void deleteSingleHitsFromDatabase(int id) {
        dbHelper.deleteUrl(id);
    }

    private boolean doRequest(String urlString) {
        boolean isSuccess = false;
        HttpGet httpGet = new HttpGet(urlString);
        try {
            // Any non-null response counts as success, whatever its status code. The hit is then
            // not saved for retry, and a stored hit is deleted.
            HttpResponse response = ATHttpManager.getHttpManager().execute(httpGet);
            if (response == null) {
                outputLog("AT.RequestNoResponse(" + urlString + ")", 1);
            } else {
                outputLog("AT.RequestSent " + response.getStatusLine().getStatusCode() + " url(" + urlString + ")", 1);
                isSuccess = true;
            }
        } catch (ClientProtocolException cpe) {
            outputLog("ClientProtocolException AT.doRequest(" + urlString + ") !", cpe);
        } catch (IOException ioe) {
            outputLog("IOException AT.doRequest(" + urlString + ") !", ioe);
        } finally {
            // The request is aborted in every case, so the connection is released even after an
            // exception.
            httpGet.abort();
        }

        return isSuccess;
    }

    /**
     * Init is to be called in the {@link android.app.Activity#onCreate(android.os.Bundle)} method of the first
     * {@link android.app.Activity} called in the FLOW. The {@link ATTag#sendNow()} or
     * {@link ATTag#tagPage(ATParams)} cannot be called before this init method is called.
     *
     * @param context          - Context
     * @param subdomainResId   - String resource id containing A string of literal characters you defined in the instructions
     *                         while creating the Xiti site in your XiTi account. You can
     *                         also view it in the preferences of the interface (Name/ID
     *                         Site/ Domain). Before the sub-domain collection, the account
     *                         is collected: ClientAccount.xiti.com
     * @param siteIdResId      - String resource id containing A numerical string that represents the identifier (ID Site) of
     *                         the collection site. This number is included in the first
     *                         XiTiTag tag after p=.
     * @param subsiteIdResId   is an optional String resource id containing the additional classification:
     *                         Used for categories, channels, modules, and so on.
     * @param uiOfflineMode    - this mode lets the tagPage calls either occur in real-time, or to fallback to the offline mode whenever the network is not available, or to save hits directly into the database.
     * @return {@link ATTag} object instance
     */
    public static ATTag init(Context context, int subdomainResId, int siteIdResId, int subsiteIdResId, OfflineMode uiOfflineMode) {
        final String subdomain = context.getResources().getString(subdomainResId);
        final String siteId = context.getResources().getString(siteIdResId);
        final String subsiteId = context.getResources().getString(subsiteIdResId);
        return init(context, subdomain, siteId, subsiteId, uiOfflineMode);
    }

    /**
     * Init is to be called in the {@link android.app.Activity#onCreate(android.os.Bundle)} method of the first
     * {@link android.app.Activity} called in the FLOW. The {@link ATTag#sendNow()} or
     * {@link ATTag#tagPage(ATParams)} cannot be called before this init method is called.
     *
     * @param context        - Context
     * @param subdomainResId - String resource id containing A string of literal characters you defined in the instructions
     *                       while creating the Xiti site in your XiTi account. You can
     *                       also view it in the preferences of the interface (Name/ID
     *                       Site/ Domain). Before the sub-domain collection, the account
     *                       is collected: ClientAccount.xiti.com
     * @param siteIdResId    - String resource id containing A numerical string that represents the identifier (ID Site) of
     *                       the collection site. This number is included in the first
     *                       XiTiTag tag after p=.
     * @param uiOfflineMode  - this mode lets the tagPage calls either occur in real-time, or to fallback to the offline mode whenever the network is not available, or to save hits directly into the database.
     * @return {@link ATTag} object instance
     */
    public static ATTag init(Context context, int subdomainResId, int siteIdResId, OfflineMode uiOfflineMode) {
        final String subdomain = context.getResources().getString(subdomainResId);
        final String siteId = context.getResources().getString(siteIdResId);
        return init(context, subdomain, siteId, null, uiOfflineMode);
    }

    /**
     * Init is to be called in the {@link android.app.Activity#onCreate(android.os.Bundle)} method of the first
     * {@link android.app.Activity} called in the FLOW. The {@link ATTag#sendNow()} or
     * {@link ATTag#tagPage(ATParams)} cannot be called before this init method is called.
     *
     * @param context          - Context
     * @param subdomainResId   - String resource id containing A string of literal characters you defined in the instructions
     *                         while creating the Xiti site in your XiTi account. You can
     *                         also view it in the preferences of the interface (Name/ID
     *                         Site/ Domain). Before the sub-domain collection, the account
     *                         is collected: ClientAccount.xiti.com
     * @param siteIdResId      - String resource id containing A numerical string that represents the identifier (ID Site) of
     *                         the collection site. This number is included in the first
     *                         XiTiTag tag after p=.
     * @param subsiteIdResId   is an optional String resource id containing the additional classification:
     *                         Used for categories, channels, modules, and so on.
     * @return {@link ATTag} object instance
     */
    public static ATTag init(Context context, int subdomainResId, int siteIdResId, int subsiteIdResId) {
        final String subdomain = context.getResources().getString(subdomainResId);
        final String siteId = context.getResources().getString(siteIdResId);
        final String subsiteId = context.getResources().getString(subsiteIdResId);
        return init(context, subdomain, siteId, subsiteId);
    }

    /**
     * Init is to be called in the {@link android.app.Activity#onCreate(android.os.Bundle)} method of the first
     * {@link android.app.Activity} called in the FLOW. The {@link ATTag#sendNow()} or
     * {@link ATTag#tagPage(ATParams)} cannot be called before this init method is called.
     *
     * @param context          - Context
     * @param subdomainResId   - String resource id containing A string of literal characters you defined in the instructions
     *                         while creating the Xiti site in your XiTi account. You can
     *                         also view it in the preferences of the interface (Name/ID
     *                         Site/ Domain). Before the sub-domain collection, the account
     *                         is collected: ClientAccount.xiti.com
     * @param siteIdResId      - String resource id containing A numerical string that represents the identifier (ID Site) of
     *                         the collection site. This number is included in the first
     *                         XiTiTag tag after p=.
     * @return {@link ATTag} object instance
     */
    public static ATTag init(Context context, int subdomainResId, int siteIdResId) {
        final String subdomain = context.getResources().getString(subdomainResId);
        final String siteId = context.getResources().getString(siteIdResId);
        return init(context, subdomain, siteId, null);
    }

    /**
     * Init is to be called in the {@link android.app.Activity#onCreate(android.os.Bundle)} method of the first
     * {@link android.app.Activity} called in the FLOW. The {@link ATTag#sendNow()} or
     * {@link ATTag#tagPage(ATParams)} cannot be called before this init method is called.
     *
     * @param context         - Context
     * @param subdomain       - A string of literal characters you defined in the instructions
     *                        while creating the Xiti site in your XiTi account. You can
     *                        also view it in the preferences of the interface (Name/ID
     *                        Site/ Domain). Before the sub-domain collection, the account
     *                        is collected: ClientAccount.xiti.com
     * @param siteId          - A numerical string that represents the identifier (ID Site) of
     *                        the collection site. This number is included in the first
     *                        XiTiTag tag after p=.
     * @param subiteId        is an optional String resource id containing the additional classification:
     *                        Used for categories, channels, modules, and so on.
     * @param uiOfflineMode - this mode lets the tagPage calls either occur in real-time, or to fallback to the offline mode whenever the network is not available, or to save hits directly into the database.
     */
    public static ATTag init(Context context, String subdomain, String siteId, String subiteId, OfflineMode uiOfflineMode) {
        // Only the first init, or the first after stop(), creates the instance. Later calls return
        // it unchanged and ignore their arguments, including the offline mode.
        if (INSTANCE == null)
            INSTANCE = new ATTag(context, subdomain, siteId, subiteId, uiOfflineMode);
        return INSTANCE;
    }

    /**
     * Init is to be called in the {@link android.app.Activity#onCreate(android.os.Bundle)} method of the first
     * {@link android.app.Activity} called in the FLOW. The {@link ATTag#sendNow()} or
     * {@link ATTag#tagPage(ATParams)} cannot be called before this init method is called.
     *
     * @param context   - Context
     * @param subdomain - A string of literal characters you defined in the instructions
     *                  while creating the Xiti site in your XiTi account. You can
     *                  also view it in the preferences of the interface (Name/ID
     *                  Site/ Domain). Before the sub-domain collection, the account
     *                  is collected: ClientAccount.xiti.com
     * @param siteId    - A numerical string that represents the identifier (ID Site) of
     *                  the collection site. This number is included in the first
     *                  XiTiTag tag after p=.
     * @param subiteId  is an optional String resource id containing the additional classification:
     *                  Used for categories, channels, modules, and so on.
     */
    public static ATTag init(Context context, String subdomain, String siteId, String subiteId) {
        if (INSTANCE == null)
            INSTANCE = new ATTag(context, subdomain, siteId, subiteId, OfflineMode.OfflineModeNever);
        return INSTANCE;
    }

    /**
     * Init is to be called in the {@link android.app.Activity#onCreate(android.os.Bundle)} method of the first
     * {@link android.app.Activity} called in the FLOW. The {@link ATTag#sendNow()} or
     * {@link ATTag#tagPage(ATParams)} cannot be called before this init method is called.
     *
     * @param context   - Context
     * @param subdomain - A string of literal characters you defined in the instructions
     *                  while creating the Xiti site in your XiTi account. You can
     *                  also view it in the preferences of the interface (Name/ID
     *                  Site/ Domain). Before the sub-domain collection, the account
     *                  is collected: ClientAccount.xiti.com
     * @param siteId    - A numerical string that represents the identifier (ID Site) of
     *                  the collection site. This number is included in the first
     *                  XiTiTag tag after p=.
     */
    public static ATTag init(Context context, String subdomain, String siteId) {
        if (INSTANCE == null)
            INSTANCE = new ATTag(context, subdomain, siteId, null, OfflineMode.OfflineModeNever);
        return INSTANCE;
    }

    private void initDatabase(Context context) {
        dbHelper = new ATDbHelper(context);
    }

    private void launchRequest(ATParams params) {

        // Always mode builds the URL and stores it on the calling thread, with no network check
        // and no queueing.
        if (this.offlinemode == OfflineMode.OfflineModeAlways) {//Always use offline mode, only saves hits into database
            params.setNetwork("offline");
            saveHit(buildUrl(params));
        } else if (this.offlinemode == OfflineMode.OfflineModeRequired) { // fallbacks in offline
            // if there is no connection
            add(new ATTagOperation(params, false, ATTagOperation.NULL));
        } else if (this.offlinemode == OfflineMode.OfflineModeNever) {
            add(new ATTagOperation(params, true, ATTagOperation.NULL));
        }
    }

    public static void outputLog(String message, int debugValue) {
        if (debugValue == 1 && OPEN_DEBUG_URL)
            Log.d(LOG_TAG, new StringBuilder("AT Debug Info :").append(message).toString());
    }

    public static void outputLog(String error_message, Exception e) {
        Log.d(LOG_TAG,
                new StringBuilder("AT Exception :").append(error_message)
                        .append(" \t  Error message :").append(e.getMessage()).toString());
    }

    private void runSendOrSaveHits(ATTagOperation operation) {

        ATReachability.NetworkStatus networkStatus = mReachability.currentReachbilityStatus();

        // With no WiFi or mobile connection, the new hit is stored, or dropped in Never mode, and
        // the stored backlog is left untouched.
        if (networkStatus == ATReachability.NetworkStatus.NotReachable) { // add
            // to
            // offline
            // db
            saveOfflineHit(operation);
        } else { // send hits from db
            boolean networkAccess = true;
            // Stored hits are sent before the new one, so they reach the server in database order.
            // The first failure stops the loop, and the rest stay stored.
            for (ATTagOperation task : dbHelper.getWaitTask()) {
                if (!sendHits(task)) {
                    networkAccess = false;
                    break;
                }
            }
            // The new hit is sent only if the whole backlog went out. Otherwise it is stored
            // behind the backlog.
            if (networkAccess) { // send new hit
                // The operation queued by sendNow() has an empty URL and no params, so it only
                // flushes the backlog.
                if (!operation.isEmpty()) {
                    ATParams params = operation.getParams();
                    if (params != null) {
                        // The network type is recorded at send time, not when the hit was tagged.
                        params.setNetwork(this.offlinemode, networkStatus);
                        operation.setUrl(buildUrl(params));
                    }
                    if (!sendHits(operation))
                        saveOfflineHit(operation);
                }
            } else {
                if (!operation.isEmpty())
                    saveOfflineHit(operation);
            }

        }
        // The helper is closed after every run. It is opened again elsewhere when next used.
        dbHelper.close();
    }

    private void saveHit(ATTagOperation operation) {
        // Hits that already have a database id are not inserted again, which prevents duplicates
        // when a stored hit fails to resend.
        if (operation.getId() != ATTagOperation.NULL)
            return;
        ATParams params = operation.getParams();
        if (params != null) {
            params.setNetwork("offline");
            operation.setUrl(buildUrl(params));
        }
        // Only a built URL is stored. An empty URL from a flush operation never reaches the
        // database.
        if (operation.getUrl().indexOf("http", 0) != -1)
            dbHelper.insertUrl(operation);
    }

    private void saveHit(String hitUrl) {
        dbHelper.insertUrl(hitUrl);
    }

    private void saveOfflineHit(ATTagOperation operation) {

        // Save for the next query when the web will be reached again if offline
        // mode on.
        if (this.offlinemode != OfflineMode.OfflineModeNever)
            saveHit(operation);
    }

    private boolean sendHits(ATTagOperation operation) {
        boolean isHit = doRequest(operation.getUrl());
        // If a historized hit, and successfully sent and deleting from DB.
        if ((operation.getId() != ATTagOperation.NULL) & isHit) {
            deleteSingleHitsFromDatabase(operation.getId());
        }
        return isHit;
    }

    /**
     * Use this method when you use offline mode and you want to force the hit sending.
     * Typically you would use it in the onResume() of the first activity of your FLOW.
     */
    public static void sendNow() {
        // Calls made before init are logged and ignored instead of throwing.
        if (INSTANCE == null) {
            outputLog("Error when trying to use ATTag", new IllegalStateException("ATTag must be initialized before use."));
            return;
        }
        // Queues an empty operation whose only effect is the backlog flush in runSendOrSaveHits.
        INSTANCE.add(new ATTagOperation("", true, ATTagOperation.NULL));
    }

    /**
     * Tags an intent of SCREEN or ACTION type.
     *
     * @param params - the ATParam
     */
    public static void tagPage(ATParams params) {
        if (INSTANCE == null) {
            outputLog("Error when trying to use ATTag", new IllegalStateException("ATTag must be initialized before use."));
            return;
        }
        INSTANCE.launchRequest(params);
    }

    public void deleteHitsOffline(int id) {
        dbHelper.deleteUrls(id);
    }

    public Date getDateFromHit(int id) {

        String timestamp = dbHelper.getHitTimestamp(id);
        Date d = null;
        if (timestamp != null) {
            // The stored timestamp is expected to be epoch milliseconds as text. A non-numeric
            // value throws NumberFormatException.
            d = new Date(Long.parseLong(timestamp));
        }
        return d;
    }

    public int getNbHitsOffline() {
        return dbHelper.getCount();
    }

    public String getUniqueId() {
        return phoneInfo.getUniqueId();
    }

    /**
     * Allows the user to set a custom {@link String} as the logdomain value (".xiti.com").
     *
     * @param logdomain - the new String
     */
    public void setLogDomain(String logdomain) {
        this.logdomain = logdomain;
    }

    /**
     * Enable minimal debug capabilities for the ATTag
     */
    public void setModeDebug(boolean isDebugMode) {
        // This is a static flag, so it affects every caller of outputLog, not only this instance.
        OPEN_DEBUG_URL = isDebugMode;
    }

    /**
     * Allows to set the protocol to http or https, default is http
     *
     * @param modeHttps
     */
    public void setModeHttps(boolean modeHttps) {
        if (modeHttps) {
            protocolUrl = "https";
        } else {
            protocolUrl = "http";
        }
    }

    /**
     * Sets the object OfflineMode
     *
     * @param pOfflinemode - new OfflineMode
     */
    public void setOfflineMode(OfflineMode pOfflinemode) {
        this.offlinemode = pOfflinemode;
    }

    /**
     * Sets a new Site ID for the ATTag instance
     *
     * @param siteid - the new siteid
     */
    public void setSiteId(String siteid) {
        this.siteId = siteid;
    }

    /**
     * Sets a new subdomain for the ATTag instance
     *
     * @param subDomain the new subdomain
     */
    public void setSubDomain(String subDomain) {
        this.subdomain = subDomain;
    }

    /**
     * This method must be called when the application is terminated. Typically you would call it on your last
     * activity's onDestroy().
     */
    public void stop() {
        // Clearing the queue and shutting down under the same lock used by add() means no task is
        // pushed between the two steps. shutdownNow also interrupts a run that is in progress.
        // The instance is dropped, so the next init starts a new one.
        synchronized (mThingsToLoad) {
            mThingsToLoad.clear();
            mAsyncLoader.shutdownNow();
            if (dbHelper.isOpen())
                dbHelper.close();
        }
        INSTANCE = null;
    }
}
