/*
 * Logs a user in over HTTP POST and stores the reply as the saved session in AppPreferences, with
 * the server's notices kept in AppData and preferences. requestLogin keeps the mobile, password
 * and logged-in flag on the shared instance, builds an error log label with the password masked,
 * and queues the request. onResponse branches on the reply's statuscode. SUCCESS and LOGINOTP both
 * read the same long list of profile fields, an optional kyc object, a lastrecharge value and a
 * notices array, then save them. FAILED and unknown codes go straight to the listener, and
 * onErrorResponse turns transport failures into messages.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginManager implements Response.ErrorListener, Response.Listener<String> {
    
    /**
     * Singleton shared by all callers, so the credentials and listener below belong to whichever
     * login request came last.
     */
    private static LoginManager instance = null;
    public static final String logTag = "abw";
    
    private static AppPreferences sessionStore;
    
    /**
     * Set by each requestLogin. Every reply and error goes to this listener, even one that answers
     * an earlier request still in flight.
     */
    ChangeListener callback;
    Context context;
    
    /**
     * Rebuilt empty at the start of every onResponse. It reaches AppData and preferences only when
     * a session save happens.
     */
    List<Notice> notices;
    
    RequestQueue requestQueue;
    
    /**
     * Session action passed first to the SUCCESS save: "login" when requestLogin got loggedIn
     * true, otherwise "logout". It is also "logout" before any request.
     */
    private String authAction = "logout";
    /**
     * Kept from requestLogin so onResponse can write them into the saved session. They stay on the
     * instance until the next login request replaces them.
     */
    private String mobile;
    private String password;
    private boolean loggedIn = false;
    /**
     * Error log label, set by requestLogin to the URL plus the parameter map with the password
     * value masked. It is "blank" before the first request.
     */
    private String lastRequestInfo = "blank";
    
    private LoginManager(Context context) {
        this.context = context;
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }
    
    /**
     * Creates the instance on the first call and keeps that first context, both for itself and for
     * AppPreferences. Later context arguments are ignored.
     */
    public static LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager(context);
            sessionStore = new AppPreferences(context);
        }
        return instance;
    }
    
    @Override
    public void onResponse(String response) {
        try {
            // A new list per reply, so notices from an earlier login never mix with this one.
            notices = new ArrayList<>();
            String statusCode;
            String statusDescription;
            
            // Exact empty forms only. Here nothing is saved, no notice state changes, and the
            // listener gets ELSE with a fixed text.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onChange("ELSE", "Server not Responding!");
            } else {
            // The reply must be a JSON object. An array or plain text throws and ends in the catch
            // with ERROR.
            JSONObject userData = new JSONObject(response);
            
            // A missing statuscode or status key throws. The status text is passed unchanged to
            // the listener on every path except the catch and empty replies.
            statusCode = userData.getString("statuscode");
            statusDescription = userData.getString("status");
            
            // SUCCESS path. Every getString below throws if its key is missing, so one absent
            // field sends the whole login to the catch before anything is saved.
            if (statusCode.equals("SUCCESS")) {
                String availableBalance = userData.getString("balance");
                String availableDmrBalance = userData.getString("dmrbalance");
                String lastPasswordUpdate = userData.getString("lastlogin");
                String lastActivityTimestamp = userData.getString("lastactivity");
                String ownerEmail = userData.getString("email");
                String showAdvertisements = userData.getString("showad");
                String adUnitId = userData.getString("addunitid");
                String canMobileRecharge = userData.getString("enablemobile");
                String canDthRecharge = userData.getString("enabledth");
                String canDatacardRecharge = userData.getString("enabledatacard");
                String canPostpaidRecharge = userData.getString("enablepostpaid");
                String canElectricityRecharge = userData.getString("enableelectricity");
                String canGasRecharge = userData.getString("enablegas");
                String canInsuranceRecharge = userData.getString("enableinsurance");
                String canMoneyTransfer = userData.getString("enablemoneytransferimps");
                String canDthConnection = userData.getString("enabledthconnection");
                String canBusBooking = userData.getString("enablebusbooking");
                String canLandline = userData.getString("enablelandline");
                String canWaterBill = userData.getString("enablewaterbill");
                String ownerName = userData.getString("firstname");
                String ownerSurname = userData.getString("lastname");
                String dob = userData.getString("dob");
                String role = userData.getString("role");
                String canAddBalance = userData.getString("allowaddbalance");
                String canReverseBalance = userData.getString("allowreversebalance");
                String canSeePaymentRequests = userData.getString("allowrequestpayment");
                String canUpdateUpRequests = userData.getString("allowupdatepaymentrequests");
                String isOtpEnabled = userData.getString("otpstatus");
                // Only the SUCCESS path reads apiToken, so a LOGINOTP reply does not need this
                // key.
                String apiToken = userData.getString("apiToken");
                String showBackground = userData.getString("showbackground");
                String backgroundImagePath = userData.getString("backgroundimagepath");
                String enableClareImps = userData.getString("enableclareimps");
                String isDMRseparateBalance = userData.getString("separatedmrbalance");
                String iconUrl = userData.getString("iconpath");
                String membersEnabled = userData.getString("enablemembers");
                
                // These top-level keys are read apart from the keys of the same names inside the
                // kyc object below. Each value is passed to the session as the server sent it.
                String isAadharMandatory = userData.getString("aadhaarnumber");
                String isPanandMandatory = userData.getString("pancard");
                String isGstinMandatory = userData.getString("gstin");
                
                String isAadharVerified = userData.getString("isaadharverified");
                String isPanandVerified = userData.getString("ispancardverified");
                String isGstinVerified = userData.getString("isgstinverified");
                
                String isAadharImageUploaded = userData.getString("aadhaarfilepath");
                String isPanandImageUploaded = userData.getString("pancardfilepath");
                
                String validateAadharAndPan = userData.getString("validateaadharandpan");
                String showcustomermobileinelectricity = userData.getString("showcustomermobileinelectricity");
                String enableTranservedmr = userData.getString("enabletranservedmr");
                String downlineMasterDistPackage = userData.getString("downlinemasterdistpackage");
                String downlineDistributorPackage = userData.getString("downlinedistributorpackage");
                String downlineRetailerPackage = userData.getString("downlineretailerpackage");
                String enableekoimps = userData.getString("enableekoimps");
                String allowCreateVendor = userData.getString("allowcreatevendor");
                String allowCreateDealer = userData.getString("allowcreatedealer");
                String allowCreateMdealer = userData.getString("allowcreatemdealer");
                String allowCreateSdealer = userData.getString("allowcreatesdealer");
                String saleTarget = userData.getString("saletarget");
                String totalSale = userData.getString("totalsales");
                String remainingTarget = userData.getString("remainingtarget");
                String instantpaydmr = userData.getString("enableinstantpaydmr");
                String enableMplan = userData.getString("enablemplan");
                String enableKyc = userData.getString("enablekyc");
                String kycStatus = userData.getString("kycstatus");
                String kycRemark = userData.getString("kycremark");
                // Defaults for when the reply has no usable kyc object, so the save always gets
                // strings and never nulls.
                String kycTaxAadhaarNumber = "";
                String kycTaxpancard = "";
                String kycAadhaarFilePath = "";
                String kycAadhaarFile2Path = "";
                String kycTaxpancardFilePath = "";
                String kycProfilePicturePath = "";
                String kycShopPicturePath = "";
                
                // has() lets the key be absent. For a JSON null, org.json's getString returns the
                // text "null", so that case also keeps the defaults. Any other value must be an
                // object, or getJSONObject throws.
                if(userData.has("kyc") && !userData.getString("kyc").equals("null")) {
                    JSONObject kycData = userData.getJSONObject("kyc");
                    kycTaxAadhaarNumber = kycData.getString("aadhaarnumber");
                    kycTaxpancard = kycData.getString("pancard");
                    kycAadhaarFilePath = kycData.getString("aadhaarfilepath");
                    kycAadhaarFile2Path = kycData.getString("aadhaarfile2path");
                    kycTaxpancardFilePath = kycData.getString("pancardfilepath");
                    kycProfilePicturePath = kycData.getString("profilepicturepath");
                    kycShopPicturePath = kycData.getString("shoppicturepath");
                }
                
                // The notices key is required. An empty array gives an empty list, which is still
                // stored.
                JSONArray userNotices = userData.getJSONArray("notices");
                
                // Each notice needs both message and type, and the server's order is kept.
                for (int x = 0; x < userNotices.length(); x++) {
                    JSONObject arrayObj = userNotices.getJSONObject(x);
                    Notice receivedObj = new Notice();
                    receivedObj.setMessage(arrayObj.getString("message"));
                    receivedObj.setType(arrayObj.getString("type"));
                    notices.add(receivedObj);
                }
                
                String lastRechargeOperatorName;
                String lastRechargeMobileNumber;
                String lastRechargeAmount;
                String lastRechargeTimeStamp;
                String lastRechargeStatus;
                
                
                // Unlike kyc, lastrecharge has no has() check, so the key must be present. Its
                // JSON null is recognised by the "null" text getString returns.
                if (!userData.getString("lastrecharge").equals("null")) {
                    JSONObject lastRecharge = userData.getJSONObject("lastrecharge");
                    lastRechargeOperatorName = lastRecharge.getString("providername");
                    lastRechargeMobileNumber = lastRecharge.getString("mn");
                    lastRechargeAmount = lastRecharge.getString("amt");
                    lastRechargeTimeStamp = lastRecharge.getString("timestamp");
                    lastRechargeStatus = lastRecharge.getString("status");
                } else {
                    lastRechargeOperatorName = "";
                    lastRechargeMobileNumber = "";
                    // Fallback amount "0.0" and timestamp as the literal text "null", the same
                    // text a JSON null would give.
                    lastRechargeAmount = "0.0";
                    lastRechargeTimeStamp = "null";
                    lastRechargeStatus = "";
                }

                // Only an otpstatus of exactly "false" leads to the save, the notice updates and
                // the callback below. Any other value ends this branch with no further calls.
                if(isOtpEnabled.equals("false")) {
                    // Arguments are positional and all strings, so swapping two would still
                    // compile but store values under the wrong fields. The order must match
                    // saveLoginSession's parameters exactly, and the literal arguments stay where
                    // they are.
                    sessionStore.saveLoginSession(context, authAction, mobile, password,
                            availableBalance,
                            lastPasswordUpdate,
                            lastActivityTimestamp,
                            ownerEmail,
                            showAdvertisements,
                            adUnitId,
                            apiToken,
                            "hi",
                            ownerName,
                            ownerSurname,
                            canMobileRecharge,
                            canPostpaidRecharge,
                            canDthRecharge,
                            canDatacardRecharge,
                            canElectricityRecharge,
                            canGasRecharge,
                            canInsuranceRecharge,
                            canMoneyTransfer,
                            canDthConnection,
                            canBusBooking,
                            canLandline,
                            canWaterBill,
                            dob,
                            role,
                            lastRechargeOperatorName,
                            lastRechargeMobileNumber,
                            lastRechargeAmount,
                            lastRechargeTimeStamp,
                            lastRechargeStatus,
                            canAddBalance,
                            canReverseBalance,
                            canSeePaymentRequests,
                            canUpdateUpRequests,
                            showBackground,
                            backgroundImagePath,
                            enableClareImps,
                            isDMRseparateBalance,
                            availableDmrBalance,
                            iconUrl,
                            membersEnabled,
                            isAadharMandatory,
                            isPanandMandatory,
                            isGstinMandatory,
                            isAadharVerified,
                            isPanandVerified,
                            isGstinVerified,
                            isAadharImageUploaded,
                            isPanandImageUploaded,
                            validateAadharAndPan,
                            "",
                            showcustomermobileinelectricity,
                            enableTranservedmr,
                            downlineMasterDistPackage,
                            downlineDistributorPackage,
                            downlineRetailerPackage,
                            allowCreateVendor,
                            allowCreateDealer,
                            allowCreateMdealer,
                            allowCreateSdealer,
                            instantpaydmr,
                            enableekoimps,
                            kycTaxAadhaarNumber,
                            kycTaxpancard,
                            kycAadhaarFilePath,
                            kycAadhaarFile2Path,
                            kycTaxpancardFilePath,
                            kycProfilePicturePath,
                            kycShopPicturePath,
                            enableKyc,
                            kycStatus,
                            kycRemark,
                            enableMplan,
                            saleTarget,
                            totalSale,
                            remainingTarget
                    );
                    // Notices are published in memory and saved only after the session save. The
                    // listener is called last, with the server's own statuscode and status text.
                    AppData.notices = notices;
                    sessionStore.saveNotices(notices);
                    callback.onChange(statusCode, statusDescription);
                }
            }else if(statusCode.equals("LOGINOTP")){
                String availableBalance = userData.getString("balance");
                String availableDmrBalance = userData.getString("dmrbalance");
                String lastPasswordUpdate = userData.getString("lastlogin");
                String lastActivityTimestamp = userData.getString("lastactivity");
                String ownerEmail = userData.getString("email");
                String showAdvertisements = userData.getString("showad");
                String adUnitId = userData.getString("addunitid");
                String canMobileRecharge = userData.getString("enablemobile");
                String canDthRecharge = userData.getString("enabledth");
                String canDatacardRecharge = userData.getString("enabledatacard");
                String canPostpaidRecharge = userData.getString("enablepostpaid");
                String canElectricityRecharge = userData.getString("enableelectricity");
                String canGasRecharge = userData.getString("enablegas");
                String canInsuranceRecharge = userData.getString("enableinsurance");
                String canMoneyTransfer = userData.getString("enablemoneytransferimps");
                String canDthConnection = userData.getString("enabledthconnection");
                String canBusBooking = userData.getString("enablebusbooking");
                String canLandline = userData.getString("enablelandline");
                String canWaterBill = userData.getString("enablewaterbill");
                String ownerName = userData.getString("firstname");
                String ownerSurname = userData.getString("lastname");
                String dob = userData.getString("dob");
                String role = userData.getString("role");
                String canAddBalance = userData.getString("allowaddbalance");
                String canReverseBalance = userData.getString("allowreversebalance");
                String canSeePaymentRequests = userData.getString("allowrequestpayment");
                String canUpdateUpRequests = userData.getString("allowupdatepaymentrequests");
                // In this branch otpstatus must be exactly "true" for the save and callback below.
                // Any other value ends the branch with no further calls.
                String isOtpEnabled = userData.getString("otpstatus");
                String showBackground = userData.getString("showbackground");
                String backgroundImagePath = userData.getString("backgroundimagepath");
                String enableClareImps = userData.getString("enableclareimps");
                String isDMRseparateBalance = userData.getString("separatedmrbalance");
                String iconUrl = userData.getString("iconpath");
                String membersEnabled = userData.getString("enablemembers");
                
                String isAadharMandatory = userData.getString("aadhaarnumber");
                String isPanandMandatory = userData.getString("pancard");
                String isGstinMandatory = userData.getString("gstin");
                
                String isAadharVerified = userData.getString("isaadharverified");
                String isPanandVerified = userData.getString("ispancardverified");
                String isGstinVerified = userData.getString("isgstinverified");
                
                String isAadharImageUploaded = userData.getString("aadhaarfilepath");
                String isPanandImageUploaded = userData.getString("pancardfilepath");
                
                String validateAadharAndPan = userData.getString("validateaadharandpan");
                
                String showcustomermobileinelectricity = userData.getString("showcustomermobileinelectricity");
                String enableTranservedmr = userData.getString("enabletranservedmr");
                String downlineMasterDistPackage = userData.getString("downlinemasterdistpackage");
                String downlineDistributorPackage = userData.getString("downlinedistributorpackage");
                String downlineRetailerPackage = userData.getString("downlineretailerpackage");
                String enableekoimps = userData.getString("enableekoimps");
                String allowCreateVendor = userData.getString("allowcreatevendor");
                String allowCreateDealer = userData.getString("allowcreatedealer");
                String allowCreateMdealer = userData.getString("allowcreatemdealer");
                String allowCreateSdealer = userData.getString("allowcreatesdealer");
                String saleTarget = userData.getString("saletarget");
                String totalSale = userData.getString("totalsales");
                String remainingTarget = userData.getString("remainingtarget");
                String instantpaydmr = userData.getString("enableinstantpaydmr");
                String enableMplan = userData.getString("enablemplan");
                String enableKyc = userData.getString("enablekyc");
                String kycStatus = userData.getString("kycstatus");
                String kycRemark = userData.getString("kycremark");
                // Same empty-string defaults as the SUCCESS path, used when kyc is absent or null.
                String kycTaxAadhaarNumber = "";
                String kycTaxpancard = "";
                String kycAadhaarFilePath = "";
                String kycAadhaarFile2Path = "";
                String kycTaxpancardFilePath = "";
                String kycProfilePicturePath = "";
                String kycShopPicturePath = "";
                
                if(userData.has("kyc") && !userData.getString("kyc").equals("null")) {
                    JSONObject kycData = userData.getJSONObject("kyc");
                    kycTaxAadhaarNumber = kycData.getString("aadhaarnumber");
                    kycTaxpancard = kycData.getString("pancard");
                    kycAadhaarFilePath = kycData.getString("aadhaarfilepath");
                    kycAadhaarFile2Path = kycData.getString("aadhaarfile2path");
                    kycTaxpancardFilePath = kycData.getString("pancardfilepath");
                    kycProfilePicturePath = kycData.getString("profilepicturepath");
                    kycShopPicturePath = kycData.getString("shoppicturepath");
                }

                // The notices array is required here too, and it replaces the stored notices once
                // the save below runs.
                JSONArray userNotices = userData.getJSONArray("notices");
                
                for (int x = 0; x < userNotices.length(); x++) {
                    JSONObject arrayObj = userNotices.getJSONObject(x);
                    Notice receivedObj = new Notice();
                    receivedObj.setMessage(arrayObj.getString("message"));
                    receivedObj.setType(arrayObj.getString("type"));
                    notices.add(receivedObj);
                }
                
                String lastRechargeOperatorName;
                String lastRechargeMobileNumber;
                String lastRechargeAmount;
                String lastRechargeTimeStamp;
                String lastRechargeStatus;
                
                
                // Same null handling and defaults as the SUCCESS path, so the saved session has
                // the same shape either way.
                if (!userData.getString("lastrecharge").equals("null")) {
                    JSONObject lastRecharge = userData.getJSONObject("lastrecharge");
                    lastRechargeOperatorName = lastRecharge.getString("providername");
                    lastRechargeMobileNumber = lastRecharge.getString("mn");
                    lastRechargeAmount = lastRecharge.getString("amt");
                    lastRechargeTimeStamp = lastRecharge.getString("timestamp");
                    lastRechargeStatus = lastRecharge.getString("status");
                } else {
                    lastRechargeOperatorName = "";
                    lastRechargeMobileNumber = "";
                    lastRechargeAmount = "0.0";
                    lastRechargeTimeStamp = "null";
                    lastRechargeStatus = "";
                }

                // With an OTP pending the session is stored logged out and without an API token
                if(isOtpEnabled.equals("true")) {
                    // Apart from its two fixed values, this call lists the same arguments in the
                    // same order as the SUCCESS save. A change to one call usually needs the same
                    // change here.
                    sessionStore.saveLoginSession(context, "logout", mobile, password,
                            availableBalance,
                            lastPasswordUpdate,
                            lastActivityTimestamp,
                            ownerEmail,
                            showAdvertisements,
                            adUnitId,
                            "0",
                            "hi",
                            ownerName,
                            ownerSurname,
                            canMobileRecharge,
                            canPostpaidRecharge,
                            canDthRecharge,
                            canDatacardRecharge,
                            canElectricityRecharge,
                            canGasRecharge,
                            canInsuranceRecharge,
                            canMoneyTransfer,
                            canDthConnection,
                            canBusBooking,
                            canLandline,
                            canWaterBill,
                            dob,
                            role,
                            lastRechargeOperatorName,
                            lastRechargeMobileNumber,
                            lastRechargeAmount,
                            lastRechargeTimeStamp,
                            lastRechargeStatus,
                            canAddBalance,
                            canReverseBalance,
                            canSeePaymentRequests,
                            canUpdateUpRequests,
                            showBackground,
                            backgroundImagePath,
                            enableClareImps,
                            isDMRseparateBalance,
                            availableDmrBalance,
                            iconUrl,
                            membersEnabled,
                            isAadharMandatory,
                            isPanandMandatory,
                            isGstinMandatory,
                            isAadharVerified,
                            isPanandVerified,
                            isGstinVerified,
                            isAadharImageUploaded,
                            isPanandImageUploaded,
                            validateAadharAndPan,
                            "",
                            showcustomermobileinelectricity,
                            enableTranservedmr,
                            downlineMasterDistPackage,
                            downlineDistributorPackage,
                            downlineRetailerPackage,
                            allowCreateVendor,
                            allowCreateDealer,
                            allowCreateMdealer,
                            allowCreateSdealer,
                            instantpaydmr,
                            enableekoimps,
                            kycTaxAadhaarNumber,
                            kycTaxpancard,
                            kycAadhaarFilePath,
                            kycAadhaarFile2Path,
                            kycTaxpancardFilePath,
                            kycProfilePicturePath,
                            kycShopPicturePath,
                            enableKyc,
                            kycStatus,
                            kycRemark,
                            enableMplan,
                            saleTarget,
                            totalSale,
                            remainingTarget
                    );
                    AppData.notices = notices;
                    sessionStore.saveNotices(notices);
                    // The listener receives LOGINOTP itself, not SUCCESS, so it can tell the two
                    // outcomes apart.
                    callback.onChange(statusCode, statusDescription);
                }
            
            }
           
            else if (statusCode.equals("FAILED")) {
                // FAILED keeps its code. Any other statuscode becomes ERROR but keeps the server's
                // status text as the message.
                callback.onChange(statusCode, statusDescription);
            } else {
                callback.onChange("ERROR", statusDescription);
            }
            }
        } catch (Exception e) {
            // Reached on parse errors, missing keys, a null response, or an exception thrown by
            // the save or the listener. Only the request label goes to ErrorLogger, never the
            // reply body.
            callback.onChange("ERROR", "Something wrong happening!!!");
            ErrorLogger.log(new Exception(lastRequestInfo));
            if ((AppConfig.DEBUG)) {
                Log.e(logTag, e.toString());
            }
        }
        
        // Debug logging of the raw reply runs after every path, including the catch.
        if(AppConfig.DEBUG) {
            Log.e(logTag, "Response  :: " + response);
        }
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse networkResponse = error.networkResponse;
            // A missing response or body, as on a timeout or no connection, gives only the generic
            // message.
            if (networkResponse == null || networkResponse.data == null) {
                callback.onChange("ERROR", AppConfig.MSG_GENERIC_ERROR);
            }
            if (networkResponse != null) {
                if (networkResponse.data != null) {
                    int responseCode;
                    
                    if (networkResponse != null) {
                        responseCode = networkResponse.statusCode;
                    } else {
                        responseCode = 0;
                    }
                    
                    // Maps 404, 500, 503 and 504 to their own messages. Anything else, such as 401
                    // or 403, gets the generic one.
                    if (responseCode == 404) {
                        callback.onChange("ERROR", AppConfig.MSG_NOT_FOUND);
                    } else if (responseCode == 500) {
                        callback.onChange("ERROR", AppConfig.MSG_SERVER_ERROR);
                    } else if (responseCode == 503) {
                        callback.onChange("ERROR", AppConfig.MSG_SERVICE_UNAVAILABLE);
                    } else if (responseCode == 504) {
                        callback.onChange("ERROR", AppConfig.MSG_GATEWAY_TIMEOUT);
                    } else {
                        callback.onChange("ERROR", AppConfig.MSG_GENERIC_ERROR);
                    }
                    
                    if(AppConfig.DEBUG) {
                        Log.e(logTag, "onErrorResponse  :: " + error.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            // Reached only if building a message or the listener throws. The listener is then
            // called a second time with the generic text.
            e.printStackTrace();
            callback.onChange("ERROR", AppConfig.MSG_GENERIC_ERROR);
        }
        // Runs for every error after the listener has been told. The label's password value is
        // already masked.
        ErrorLogger.log(new Exception(lastRequestInfo  +  " " + error.toString()));
    }
    
    /**
     * Precondition: params must be mutable, because the extra parameter is put into the caller's
     * map itself. An immutable map throws UnsupportedOperationException here. The caller also sees
     * the added entry afterwards.
     */
    public void requestLogin(ChangeListener callback, String mobile, String password, boolean loggedIn, String url, Map<String, String> params) {
        params.put(AppConfig.EXTRA_PARAM_KEY, AppConfig.EXTRA_PARAM_VALUE);
        // The label is built from a masked copy, so the password value itself never enters it.
        // This first value is replaced at the end of the method.
        lastRequestInfo = maskPassword(params, password).toString();
        // Listener and credentials are set before the request is queued, so they are in place by
        // the time Volley delivers the reply.
        this.callback = callback;
        this.mobile = mobile;
        this.password = password;
        this.loggedIn = loggedIn;
        // loggedIn only decides authAction, which is the session action saved on a SUCCESS reply.
        if (this.loggedIn) {
            authAction = "login";
        } else {
            authAction = "logout";
        }
         
        PostRequest postRequest = new PostRequest(url, params, this, this);
        
        if(AppConfig.DEBUG) {
            Log.e(logTag, url.toString() + params.toString());
        }
        // Final label: the URL followed directly by the masked map. ErrorLogger receives it on
        // every failure of this request.
        lastRequestInfo = url.toString() + maskPassword(params, password).toString();
        // 300000 ms timeout, one retry and multiplier 1, so the retry waits 600000 ms and a
        // stalled login can take about 15 minutes to fail.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 1, 1));
        
        requestQueue.add(postRequest);
    }
    
    /**
     * Returns an ordered copy of params with every value equal to password replaced by "****",
     * leaving the caller's map unchanged. For example, {m=5, p=x7} with password x7 gives {m=5,
     * p=****}. Any other parameter whose value happens to equal the password is masked too. A null
     * or empty password returns a plain copy.
     */
    private static Map<String, String> maskPassword(Map<String, String> params, String password) {
        // LinkedHashMap keeps the source map's order, so the label lists parameters as they were
        // passed. setValue on its entries writes only into this copy.
        Map<String, String> shown = new LinkedHashMap<>(params);
        if (password != null && !password.isEmpty()) {
            for (Map.Entry<String, String> entry : shown.entrySet()) {
                if (password.equals(entry.getValue())) {
                    entry.setValue("****");
                }
            }
        }
        return shown;
    }
}
