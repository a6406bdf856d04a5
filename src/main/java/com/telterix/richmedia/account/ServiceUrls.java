/*
 * Builds the service requests as query strings or form maps and returns the raw response body from
 * HttpUtil, leaving JSON parsing to the Api classes. productId, deviceId and statusText are not
 * declared here, so they come from the implemented AppStrings interface. Channel ID and resolution
 * are read from BaseApplication's static state at call time. Most methods first replace null or
 * empty arguments with an empty string, because concatenating a null reference would put the text
 * null into the URL. Values are concatenated as given, so callers must pass text that is already
 * valid inside a query string.
 */
package com.telterix.richmedia.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.AppKeys;
import com.telterix.richmedia.constants.AppStrings;
import com.telterix.richmedia.util.HttpUtil;
import com.telterix.richmedia.util.DeviceInfo;

import java.util.HashMap;

/**
 * Requests to the REST endpoints of the service
 */
public class ServiceUrls implements AppStrings {

    /**
     * Request the advertisements of the product
     * @param context Android context
     * @param advertisementType advertisement type
     * @return response string
     */
    public static String requestAdvertisement(Context context, String advertisementType) {
        // The resolution is read from BaseApplication without a check, so it must already have
        // been set with setResolution; otherwise the text null is sent. The same holds for every
        // method that appends it.
        return HttpUtil.httpGetWithContext("http://mpp.publisher.example/service/dolistAdvertisement.action?productID="+productId+"&EMEI="+deviceId+"&advertisementType="+advertisementType+"&resolution="+BaseApplication.getResolution(), context);
    }

    /**
     * Request the subscribed publications
     * @param context Android context
     * @param sessionId session of the logged in user
     * @return response string
     */
    public static String requestSubscriptions(Context context, String sessionId) {
        // An absent session is still sent, as an empty jessionID parameter, instead of being left
        // out.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = "";
        }
        return HttpUtil.httpGetWithContext("http://mpp.publisher.example/security/dolistMySubscribe.action?productID="+productId+"&EMEI="+deviceId+"&jessionID="+sessionId, context);
    }


    /**
     * Sends only the player ID and the device ID; no product or channel is included.
     */
    public static String requestPlayerUpdate(Context context, String playerId) {

        if (TextUtils.isEmpty(playerId)) {
            playerId = "";
        }

        return HttpUtil.httpGetWithContext("http://mpp.publisher.example/service/dogetPlayerUpdate.action?playerID=" + playerId + "&EMEI=" + deviceId, context);
    }

    /**
     * Request whether an order exists for the book source
     * @param context Android context
     * @param userId ID of the book source
     * @param sessionId session of the logged in user
     * @return response string
     */
    public static String buildHasOrderUrl(Context context, String userId, String sessionId) {
        // userId is sent as the bookSourceID parameter.
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }

        if (TextUtils.isEmpty(sessionId)) {
            sessionId = "";
        }
        String hasOrderUrl = "http://mpp.publisher.example/security/dohasOrder.action?productID="+productId+"&EMEI="+deviceId+"&bookSourceID="+userId+"&resolution=" + BaseApplication.getResolution() +"&jessionID="+sessionId+"&channelID="+BaseApplication.getChannelId();
        // Logs product, device, user, resolution and channel at info level under
        // AppKeys.developerMsgKey. The session ID is not part of the log line.
        Log.i(AppKeys.developerMsgKey, productId + "&" + deviceId + "&" + userId + "&" + BaseApplication.getResolution() + "&" + BaseApplication.getChannelId());

        return HttpUtil.httpGetWithContext(hasOrderUrl, context);
    }

    /**
     * Request the publications
     * @param context Android context
     * @return response string
     */
    public static String requestPublications(Context context) {
        // When BaseApplication has no channel ID, this falls back to the channel_id string
        // resource, so the request always carries a channel. Most other methods append
        // getChannelId() without this fallback.
        String channelId = BaseApplication.getChannelId();
        if (TextUtils.isEmpty(channelId)) {
            channelId = context.getResources().getString(R.string.channel_id);
        }
        return HttpUtil.httpGetWithContext("http://mpp.publisher.example/service/dolistPublication.action?productID="+productId+"&channelID="+channelId+"&EMEI="+deviceId+"&&status="+statusText+"&resolution="+BaseApplication.getResolution(), context);
    }

    /**
     * Request creation of a default account on the web server
     * @param context Android context
     * @return response string
     */
    public static String requestCreateDefaultUser(Context context) {
        // The device model is trimmed and its spaces removed, so " Model X 2 " becomes ModelX2 and
        // the query needs no space encoding.
        return HttpUtil.httpGetWithContext("http://mpp.publisher.example/service/docreateDefaultUsers.action?productID="+productId+"&channelID="+BaseApplication.getChannelId()+"&EMEI="+deviceId+"&model="+DeviceInfo.getModel().trim().replace(" ", ""), context);
    }

    /**
     * Request the promotions of a publication
     * @param context Android context
     * @return response string
     */
    public static String requestPromotions(Context context, String publicationId, String sessionId) {

        if (TextUtils.isEmpty(publicationId)) {
            publicationId = "";
        }
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = "";
        }
        return HttpUtil.httpGetWithContext("http://mpp.publisher.example/security/dolistPromotion.action?productID="+productId+"&EMEI="+deviceId+"&status="+statusText+"&publicationID="+publicationId+"&jessionID="+sessionId+"&resolution="+BaseApplication.getResolution(), context);
    }

    /**
     * Request the recommended publications
     * @param context Android context
     * @return response string
     */
    public static String requestRecommend(Context context) {
        // Unlike requestHome and requestPublications, this request carries no channel ID.
        return HttpUtil.httpGetWithContext("http://mpp.publisher.example/service/dolistRecommend.action?productID="+productId+"&EMEI="+deviceId+"&status="+statusText+"&resolution="+BaseApplication.getResolution(), context);
    }

    /**
     * Request the book source list
     * @param context Android context
     * @param publicationId of the publication
     * @return response string
     */
    public static String requestBookSourceList(Context context, String publicationId) {
        if (TextUtils.isEmpty(publicationId)) {
            publicationId = "";
        }
        return HttpUtil.httpGetWithContext("http://mpp.publisher.example/service/dolistBookSource.action?productID="+productId+"&EMEI="+deviceId+"&status="+statusText+"&publicationID="+publicationId+"&resolution="+BaseApplication.getResolution(), context);
    }

    /**
     * Post a view record to the statistics server
     * @param context Android context
     * @param appViewStr a data string generated from current actions and view values
     * @return response string
     */
    public static String postViewSave(Context context, String appViewStr) {
        // Posts to a different host from the other requests. It sends a plain body string instead
        // of a form map and does not pass the context to HttpUtil. appViewStr is appended to the
        // body as given.
        return HttpUtil.httpPost("http://ta.publisher.example/portal/publicationsController.do", "cmd=downViewSave&appViewStr=" + appViewStr);
    }

    /**
     * Request an ali pay order
     * @param activity calling activity
     * @param sessionId token of user logged in
     * @param months Month string generated from options
     * @param bookSourceIds Brand Ids
     * @param promotionCode Promotion code
     * @param orderType  Order Type
     * @param mobileType type of mobile device
     * @return response string
     */
    public static String buildAlipayOrderUrl(Activity activity, String sessionId, String months, String bookSourceIds,
                                             String promotionCode, String orderType, String mobileType) {

        // The empty check must come before the spelled-null check. It turns a null months into an
        // empty string, so months.equals below cannot throw.
        if (TextUtils.isEmpty(months)) {
            months = "";
        }
        // A months value spelled null, Null or NULL is sent as an empty months parameter, the same
        // as an absent one.
        if (months.equals("null") || months.equals("Null") || months.equals("NULL")) {
            months = "";
        }
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = "";
        }
        if (TextUtils.isEmpty(bookSourceIds)) {
            bookSourceIds = "";
        }
        if (TextUtils.isEmpty(promotionCode)) {
            promotionCode = "";
        }
        if (TextUtils.isEmpty(orderType)) {
            orderType = "";
        }
        if (TextUtils.isEmpty(mobileType)) {
            mobileType = "";
        }

        // Although the method name says build, it performs the GET and returns the response body,
        // which AlipayOrderApi parses. The Activity serves as the request context.
        String xml = HttpUtil.httpGetWithContext(
                "http://mpp.publisher.example/alipay/dogetOrder.action?jessionID=" + sessionId + "&productID=" + productId +
                "&EMEI=" + deviceId + "&channelID=" + BaseApplication.getChannelId() + "&status=" + statusText +
                "&months=" + months + "&bookSourceIDS=" + bookSourceIds + "&promotionCode=" + promotionCode +
                "&orderType=" + orderType + "&mobileType=" + mobileType, activity);

        return xml;
    }

    /**
     * Request a payment order
     * @param context Android context
     * @param sessionId token of user logged in
     * @param months Month string generated from options
     * @param bookSourceIds Brand Ids
     * @param promotionCode Promotion code
     * @param orderType  Order Type
     * @param mobileType type of mobile device
     * @return response string
     */
    public static String buildSearchOrderUrl(Context context, String sessionId, String months, String bookSourceIds,
                                             String promotionCode, String orderType, String mobileType) {

        // Uses the same normalisation as buildAlipayOrderUrl, again clearing a null months first
        // so that equals never receives null.
        if (TextUtils.isEmpty(months)) {
            months = "";
        }
        if (months.equals("null") || months.equals("Null") || months.equals("NULL")) {
            months = "";
        }
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = "";
        }
        if (TextUtils.isEmpty(bookSourceIds)) {
            bookSourceIds = "";
        }
        if (TextUtils.isEmpty(promotionCode)) {
            promotionCode = "";
        }
        if (TextUtils.isEmpty(orderType)) {
            orderType = "";
        }
        if (TextUtils.isEmpty(mobileType)) {
            mobileType = "";
        }
        // Calls the search endpoint with the same parameters as the alipay order request, in a
        // different order. It returns the body that PaymentApi parses and, despite the method
        // name, not a URL.
        String xml = HttpUtil.httpGetWithContext(
                "http://mpp.publisher.example/search/dogetOrder.action?jessionID=" + sessionId + "&months=" + months +
                "&bookSourceIDS=" + bookSourceIds + "&promotionCode=" + promotionCode + "&orderType=" + orderType +
                "&mobileType=" + mobileType + "&EMEI=" + deviceId + "&productID=" + productId + "&channelID=" + BaseApplication.getChannelId() +
                "&status=" + statusText, context);

        return xml;
    }

    /**
     * Request the payment info
     * @param context Android context
     * @param months Months string from options
     * @param bookSourceIds bookSourceIds string from options
     * @param promotionCode promotion code of current product
     * @param mobileType type of mobile device
     * @return response string
     */
    public static String requestPaymentTypes(Context context, String months, String bookSourceIds, String promotionCode,
                                         String mobileType) {

        // Handles months the same way as the order requests. This request carries no session or
        // device ID.
        if (TextUtils.isEmpty(months)) {
            months = "";
        }
        if (months.equals("null") || months.equals("Null") || months.equals("NULL")) {
            months = "";
        }
        if (TextUtils.isEmpty(promotionCode)) {
            promotionCode = "";
        }
        if (TextUtils.isEmpty(bookSourceIds)) {
            bookSourceIds = "";
        }
        if (TextUtils.isEmpty(mobileType)) {
            mobileType = "";
        }
        return HttpUtil.httpGetWithContext("http://mpp.publisher.example/service/dolistPayment.action?productID="+ productId + "&months=" + months +"&bookSourceIDS=" + bookSourceIds +"&promotionCode=" + promotionCode + "&channelID=" + BaseApplication.getChannelId() + "&mobileType=" + mobileType, context);
    }

    /**
     * Request the push messages since the given time
     * @param context Android context
     * @param time Last pushed message arrive time
     * @param jessionId  Authenticated with session id
     * @return response string
     */
    public static String requestPushMessages(Context context, String time, String jessionId) {

        // An empty time is still sent, as time= with no value.
        if (TextUtils.isEmpty(time)) {
            time = "";
        }
        if (TextUtils.isEmpty(jessionId)) {
            jessionId = "";
        }
        return HttpUtil.httpGetWithContext("http://mpp.publisher.example/service/dolistPushMessage.action?productID="+productId+"&EMEI="+deviceId+"&status="+statusText+"&time="+time + "&jessionID=" + jessionId, context);
    }

    /**
     * Request the home page data
     * @param context Android context
     * @return response string
     */
    public static String requestHome(Context context) {
        // Uses the same channel fallback as requestPublications, and its reply is parsed by
        // RecommendApi.
        String channelId = BaseApplication.getChannelId();
        if (TextUtils.isEmpty(channelId)) {
            channelId = context.getResources().getString(R.string.channel_id);
        }
        return HttpUtil.httpGetWithContext("http://mpp.publisher.example/service/doindex.action?productID="+productId+"&channelID="+channelId+"&EMEI="+deviceId+"&&status="+statusText+"&resolution="+BaseApplication.getResolution(), context);
    }

    /**
     * Log a user in
     * @param context Android context
     * @param userName username of user
     * @param password password of user
     * @return response string
     */
    public static String postLogin(Context context, String userName, String password) {

        // The credentials are placed in a form map and posted, not appended to the URL. Empty
        // credentials are sent as empty strings.
        if (TextUtils.isEmpty(userName)) {
            userName = "";
        }
        if (TextUtils.isEmpty(password)) {
            password = "";
        }
        HashMap paramterMap = new HashMap();
        paramterMap.put("productID", productId);
        paramterMap.put("EMEI", deviceId);
        paramterMap.put("email", userName);
        paramterMap.put("password", password);
        // The model is normalised the same way as in requestCreateDefaultUser.
        paramterMap.put("model", DeviceInfo.getModel().trim().replace(" ", ""));
        return HttpUtil.httpPostForm("http://mpp.publisher.example/service/dologinUsers.action", paramterMap, context);
    }

    /**
     * Upload the user information
     * @param context Android context
     * @param paramterMap Parameters map to generate post content
     * @return response string
     */
    public static String postSetInformation(Context context, HashMap paramterMap) {
        // The caller builds the whole form map and nothing is added here, unlike postLogin, which
        // adds product and device IDs itself.
        return HttpUtil.httpPostForm("http://mpp.publisher.example/security/dosetInformation.action", paramterMap, context);
    }

    /**
     * Upload user feedback to web server
     * @param context Android context
     * @param paramterMap Map object containing all user feedback related information
     * @return response string
     */
    public static String postSaveMessage(Context context, HashMap paramterMap) {
        // FeedbackApi fills this map with productID, EMEI, userID, content and jessionID before
        // calling.
        return HttpUtil.httpPostForm("http://mpp.publisher.example/service/dosaveMessage.action", paramterMap, context);
    }

    /**
     * Request a change of an order
     * @param context Android context
     * @param sessionId session of the logged in user
     * @param listId ID of the order list
     * @return response string
     */
    public static String buildModifyOrderUrl(Context context, String sessionId, String listId) {

        if (TextUtils.isEmpty(sessionId)) {
            sessionId = "";
        }
        if (TextUtils.isEmpty(listId)) {
            listId = "";
        }
        // Sends only the session and the order list ID; product, device and channel are not
        // included.
        return HttpUtil.httpGetWithContext("http://mpp.publisher.example/security/domodifyOrder.action?jessionID=" + sessionId + "&orderListID=" + listId, context);
    }

    /**
     * Request password recovery for an e-mail address
     * @param context Android context
     * @param email e-mail address of the account
     * @return response string
     */
    public static String requestFindPassword(Context context, String email) {

        if (TextUtils.isEmpty(email)) {
            email = "";
        }

        // Sends only the e-mail address and the device ID.
        return HttpUtil.httpGetWithContext("http://mpp.publisher.example/service/dofindPassword.action?email=" + email + "&EMEI=" + deviceId, context);
    }

    /**
     * Request the product update info
     * @param context Android context
     * @return response string
     */
    public static String requestProductUpdate(Context context) {
        // channelID is appended without requestHome's fallback to the resource value. The reply is
        // parsed by UpgradeApi.
        return HttpUtil.httpGetWithContext("http://mpp.publisher.example/service/dogetProductUpdate.action?productID="+productId+"&EMEI="+deviceId+"&channelID="+BaseApplication.getChannelId(), context);
    }

}
