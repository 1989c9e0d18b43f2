/*
 * Shows a grid of service tiles and opens the screen that matches the tapped tile. onCreate reads
 * a title and a service-type code from the launching Intent. Code "R" fills the grid from
 * buildMainMenuItems, whose tiles depend on the user type and the feature flags stored in
 * AppPreferences. Code "S" fills it from the fixed list in buildMoreMenuItems. Each tile carries a
 * numeric service id; the click listeners rebuild the same list, take the item at the tapped
 * position and map its id to a target Activity. Any other code, or a missing extras bundle, leaves
 * the grid without an adapter.
 */
package com.elvetor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elvetor.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.BaseActivity;
import unnamed.ErrorLogger;
import unnamed.ServiceGridAdapter;
import unnamed.ServiceItem;

/**
 * Everything runs on the UI thread: onCreate picks one of two setup paths, and tile taps navigate
 * with startActivity, never waiting for a result.
 */
public class ReportServicesActivity extends BaseActivity {
    /**
     * Shown both in the toolbar and in the more_text view; stays empty when the Intent has no
     * extras.
     */
    private String title = "";
    /**
     * This default matches neither "R" nor "S", so without extras onCreate builds no grid at all.
     */
    private String serviceType = "Recharge";
    private TextView moreText;
    public static final String LOG_TAG = ReportServicesActivity.class.getSimpleName();
    private Toolbar toolbar;
    /**
     * Set to this in onCreate; every Intent and transition below is built from it, so it must be
     * assigned before any setup method runs.
     */
    Context context;
    /**
     * Source of the user type and of the feature flags that decide which tiles appear; a flag
     * counts as on only when it equals "true" exactly.
     */
    private AppPreferences userSession;
    private GridView gridView;
    /**
     * Holds the adapter from whichever setup method ran; only one of them runs per onCreate.
     */
    private ServiceGridAdapter adapter;

    /**
     * Fills the grid with the role-dependent main menu and wires taps to screens.
     * buildMainMenuItems is called for the size check, again for the adapter, and again on every
     * tap. The tapped position therefore maps to the right id only while the rebuilt list keeps
     * the order of the list handed to the adapter, which holds as long as the session values it
     * reads do not change.
     */
    private void setupMainServices() {
        try {
            // An empty list leaves the grid without an adapter or a click listener.
            if (buildMainMenuItems().size() > 0) {
                adapter = new ServiceGridAdapter(ReportServicesActivity.this, buildMainMenuItems(), "");
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Example: a Dealer with credit on and debit off, and with vendor list,
                        // both payment-request flags, KYC and DMR off, gets ids 101, 102, 107, 0,
                        // 2, 9, 11, 7; tapping position 2 yields 107 and opens DownActivity.
                        int getServiceTypeId = buildMainMenuItems().get(position).getServiceId();
                        Intent i = null;
                        // The chain covers exactly the ids buildMainMenuItems can produce; any
                        // other id reaches the final else and no screen opens.
                        if (getServiceTypeId == 0) {
                            i = new Intent(context, ReportActivity.class);
                        } else if (getServiceTypeId == 1) {
                            i = new Intent(context, KycActivity.class);
                        } else if (getServiceTypeId == 2) {
                            i = new Intent(context, HistoryActivity.class);
                        } else if (getServiceTypeId == 3) {
                            i = new Intent(context, DMRHistoryActivity.class);
                        } else if (getServiceTypeId == 6) {
                            i = new Intent(context, PaymentRequestActivity.class);
                        } else if (getServiceTypeId == 7) {
                            i = new Intent(context, AccountFillsActivity.class);
                        } else if (getServiceTypeId == 8) {
                            i = new Intent(context, DMRAccountFillsActivity.class);
                        } else if (getServiceTypeId == 9) {
                            i = new Intent(context, FundTransferActivity.class);
                        } else if (getServiceTypeId == 10) {
                            i = new Intent(context, DMRFundTransferActivity.class);
                        } else if (getServiceTypeId == 11) {
                            i = new Intent(context, FundReceivedActivity.class);
                        } else if (getServiceTypeId == 12) {
                            i = new Intent(context, DMRFundReceivedActivity.class);
                        }  else if (getServiceTypeId == 101) {
                            i = new Intent(context, CreateUserActivity.class);
                        } else if (getServiceTypeId == 102) {
                            i = new Intent(context, CreditandDebitActivity.class);
                        } else if (getServiceTypeId == 103) {
                            // Ids 103 to 105 open the same list screen and differ only in the
                            // user-type extra. They start it here and return early, using the
                            // right-to-left animation pair instead of the slide_right pair applied
                            // to every other id.
                            i = new Intent(context, UserListActivity.class);
                            i.putExtra(AppConfig.EXTRA_USER_TYPE, "MDealer");
                            startActivity(i);
                            ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                            return;
                        }  else if (getServiceTypeId == 104) {
                            i = new Intent(context, UserListActivity.class);
                            i.putExtra(AppConfig.EXTRA_USER_TYPE, "Dealer");
                            startActivity(i);
                            ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                            return;
                        }  else if (getServiceTypeId == 105) {
                            i = new Intent(context, UserListActivity.class);
                            i.putExtra(AppConfig.EXTRA_USER_TYPE, "Vendor");
                            startActivity(i);
                            ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                            return;
                        } else if (getServiceTypeId == 106) {
                            i = new Intent(context, UserPaymentRequestActivity.class);
                        } else if (getServiceTypeId == 107) {
                            i = new Intent(context, DownActivity.class);
                        } else {
                            return;
                        }

                        ((Activity) context).startActivity(i);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    }
                });
            }
        } catch (Exception e) {
            // Failures are logged with this class's tag and not rethrown, so the screen stays open
            // even if the grid was only partly set up.
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG);
            ErrorLogger.log(e);
        }
    }

    /**
     * Follows the same pattern as setupMainServices, but for the secondary list. Because
     * buildMoreMenuItems reads no session state, the position-to-id mapping on tap matches the
     * list the adapter was built with.
     */
    private void setupMoreServices() {
        try {
            if (buildMoreMenuItems().size() > 0) {
                adapter = new ServiceGridAdapter(ReportServicesActivity.this, buildMoreMenuItems(), "");
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Positions follow the order in buildMoreMenuItems: position 0 is id 4,
                        // position 3 is id 14 and position 9 is id 20.
                        int getServiceTypeId = buildMoreMenuItems().get(position).getServiceId();
                        Intent i = null;
                        if (getServiceTypeId == 4) {
                            i = new Intent(context, ExpandableSocialListViewActivity.class);
                        } else if (getServiceTypeId == 5) {
                            i = new Intent(context, BankDetailsActivity.class);
                        } else if (getServiceTypeId == 13) {
                            i = new Intent(context, NotificationsActivity.class);
                        } else if (getServiceTypeId == 14) {
                            // The full profile screen opens only when both the completed and the
                            // approved flag read exactly "true"; any other value opens
                            // MainProfileActivity instead.
                            if (userSession.getProfileCompleted().equals("true") && userSession.getProfileApproved().equals("true")) {
                                i = new Intent(context, ProfileActivity.class);
                                startActivity(i);
                            } else {
                                i = new Intent(context, MainProfileActivity.class);
                                startActivity(i);
                            }
                            ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                            return;
                        } else if (getServiceTypeId == 15) {
                            i = new Intent(context, ChangePasswordActivity.class);
                        } else if (getServiceTypeId == 16) {
                            i = new Intent(context, DthTollfreeActivity.class);
                        } else if (getServiceTypeId == 17) {
                            i = new Intent(context, FeedbackActivity.class);
                        } else if (getServiceTypeId == 18) {
                            i = new Intent(context, AboutUsActivity.class);
                        } else if (getServiceTypeId == 19) {
                            i = new Intent(context, ContactUsActivity.class);
                        } else if (getServiceTypeId == 20) {
                            // Logout: notify the listener, reset the stored session and close the screen
                            if (AppConfig.sessionListener != null) {
                                AppConfig.sessionListener.onAction(null, null, "log", "");
                                userSession.saveSession(AppConfig.SESSION_DEFAULT, AppConfig.SESSION_EMPTY, AppConfig.SESSION_EMPTY);
                                ((Activity) context).finish();
                                ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                                return;
                            }
                            // Reached only when no sessionListener is registered: the session is
                            // kept and the screen stays open.
                            return;
                        } else {
                            return;
                        }


                        ((Activity) context).startActivity(i);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG);
            ErrorLogger.log(e);
        }
    }

    /**
     * Builds the main tiles in a fixed order. The role-specific block for "SDealer", "MDealer" or
     * "Dealer" comes first; user types are compared exactly, so any other type gets none of ids
     * 101 to 107. The tiles every user gets follow. Inside a role block, 101 and 107 are
     * unconditional. 102 needs the credit flag and gets the combined label only when debit is also
     * on.
     */
    public List<ServiceItem> buildMainMenuItems() {
        List<ServiceItem> items = new ArrayList<ServiceItem>();
        try {
            // Only SDealer is offered the MDealer list (103); MDealer gets the dealer and vendor
            // lists, and Dealer only the vendor list.
            if (userSession.getUserType().equals("SDealer")){
                items.add(new ServiceItem(101, R.drawable.ic_adduser_new, getResources().getString(R.string.ADD_USERS) + "\n","101"));
                if (userSession.getCreditEnabled().equals("true")){
                    if (userSession.getDebitEnabled().equals("true")){
                        items.add(new ServiceItem(102, R.drawable.ic_credit_debit_new, getResources().getString(R.string.CR_DR),"102"));
                    }else {
                        items.add(new ServiceItem(102, R.drawable.ic_credit_debit_new, getResources().getString(R.string.CR),"102"));
                    }
                }if (userSession.getMDealerListEnabled().equals("true")){
                    items.add(new ServiceItem(103, R.drawable.team, getResources().getString(R.string.MDEALER_LIST),"103"));
                }if (userSession.getDealerListEnabled().equals("true")){
                    items.add(new ServiceItem(104, R.drawable.team, getResources().getString(R.string.DEALER_LIST),"104"));
                }if (userSession.getVendorListEnabled().equals("true")){
                    items.add(new ServiceItem(105, R.drawable.team, getResources().getString(R.string.VENDOR_LIST),"105"));
                }if (userSession.getUserPaymentRequestEnabled().equals("true")){
                    items.add(new ServiceItem(106, R.drawable.user_payment_request, getResources().getString(R.string.O_USER_PAYMENT_REQUEST),"106"));
                }
                    // Added regardless of flags, so every SDealer, MDealer and Dealer sees at
                    // least tiles 101 and 107.
                    items.add(new ServiceItem(107, R.drawable.trans_downline, getResources().getString(R.string.R_DOWNLINE_HISTORY),"107"));
            }
            if (userSession.getUserType().equals("MDealer")){
                items.add(new ServiceItem(101, R.drawable.ic_adduser_new, getResources().getString(R.string.ADD_USERS) + "\n","101"));
                if (userSession.getCreditEnabled().equals("true")){
                    if (userSession.getDebitEnabled().equals("true")){
                        items.add(new ServiceItem(102, R.drawable.ic_credit_debit_new, getResources().getString(R.string.CR_DR),"102"));
                    }else {
                        items.add(new ServiceItem(102, R.drawable.ic_credit_debit_new, getResources().getString(R.string.CR),"102"));
                    }
                }if (userSession.getDealerListEnabled().equals("true")){
                    items.add(new ServiceItem(104, R.drawable.team, getResources().getString(R.string.DEALER_LIST),"104"));
                }if (userSession.getVendorListEnabled().equals("true")){
                    items.add(new ServiceItem(105, R.drawable.team, getResources().getString(R.string.VENDOR_LIST),"105"));
                }if (userSession.getUserPaymentRequestEnabled().equals("true")){
                    items.add(new ServiceItem(106, R.drawable.user_payment_request, getResources().getString(R.string.O_USER_PAYMENT_REQUEST),"106"));
                }
                items.add(new ServiceItem(107, R.drawable.trans_downline, getResources().getString(R.string.R_DOWNLINE_HISTORY),"107"));
            }
            if (userSession.getUserType().equals("Dealer")){
                items.add(new ServiceItem(101, R.drawable.ic_adduser_new, getResources().getString(R.string.ADD_USERS) + "\n","101"));
                if (userSession.getCreditEnabled().equals("true")){
                    if (userSession.getDebitEnabled().equals("true")){
                        items.add(new ServiceItem(102, R.drawable.ic_credit_debit_new, getResources().getString(R.string.CR_DR),"102"));
                    }else {
                        items.add(new ServiceItem(102, R.drawable.ic_credit_debit_new, getResources().getString(R.string.CR),"102"));
                    }
                }if (userSession.getVendorListEnabled().equals("true")){
                    items.add(new ServiceItem(105, R.drawable.team, getResources().getString(R.string.VENDOR_LIST),"105"));
                }if (userSession.getUserPaymentRequestEnabled().equals("true")){
                    items.add(new ServiceItem(106, R.drawable.user_payment_request, getResources().getString(R.string.O_USER_PAYMENT_REQUEST),"106"));
                }
                items.add(new ServiceItem(107, R.drawable.trans_downline, getResources().getString(R.string.R_DOWNLINE_HISTORY),"107"));
            }

            // Ids 0, 2, 9, 11 and 7 are added for every user. 1 needs the KYC flag and 6 the
            // payment-request flag. 3, 10, 12 and 8 need the DMR flag and sit directly after 2, 9,
            // 11 and 7 respectively.
            items.add(new ServiceItem(0, R.drawable.ic_clock, getResources().getString(R.string.title_nav_account) + "\n","0"));
            if (userSession.getKycEnabled().equals("true")){
                items.add(new ServiceItem(1, R.drawable.ic_identification_documents, getResources().getString(R.string.title_nav_kyc) + "\n","1"));
            }
            items.add(new ServiceItem(2, R.drawable.ic_event_note, getResources().getString(R.string.title_nav_reports) + "\n","2"));

            if (userSession.getDmrEnabled().equals("true")){
                items.add(new ServiceItem(3, R.drawable.ic_money_four, getResources().getString(R.string.title_nav_dmr_history) + "\n","3"));
            }
            if (userSession.getPaymentRequestEnabled().equals("true")) {
                items.add(new ServiceItem(6, R.drawable.ic_payment_request, getResources().getString(R.string.PAYMENT_REQUEST) + "\n","6"));
            }
            items.add(new ServiceItem(9, R.drawable.ic_phone_menu, getResources().getString(R.string.title_nav_fund_transfer) + "\n","9"));
            if (userSession.getDmrEnabled().equals("true")){
                items.add(new ServiceItem(10, R.drawable.ic_phone_menu, getResources().getString(R.string.title_nav_dmr_fund_transfer) + "\n","10"));
            }
            items.add(new ServiceItem(11, R.drawable.ic_credit_debit_new, getResources().getString(R.string.title_nav_fund_recv) + "\n","11"));
            if (userSession.getDmrEnabled().equals("true")){
                items.add(new ServiceItem(12, R.drawable.ic_credit_debit_new, getResources().getString(R.string.title_nav_dmr_fund_recv) + "\n","12"));
            }
            items.add(new ServiceItem(7, R.drawable.trans_account_fill, getResources().getString(R.string.title_nav_account_fills) + "\n","7"));
            if (userSession.getDmrEnabled().equals("true")) {
                items.add(new ServiceItem(8, R.drawable.trans_account_fill_dmr, getResources().getString(R.string.title_nav_dmr_account_fills) + "\n","8"));
            }
        } catch (Exception e) {
            // An exception stops the build where it occurred, and the tiles added so far are still
            // returned, so a failing lookup yields a shorter menu instead of a crash.
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG);
            ErrorLogger.log(e);
        }
        return items;
    }
    /**
     * Returns the ten secondary tiles, ids 4, 5 and 13 to 20, in a fixed order that does not
     * depend on the user; an exception is logged and yields only the tiles added before it.
     */
    public List<ServiceItem> buildMoreMenuItems() {
        List<ServiceItem> items = new ArrayList<ServiceItem>();
        try {
            items.add(new ServiceItem(4, R.drawable.ic_insert_chart, getResources().getString(R.string.title_nav_comm) + "\n","4"));
            items.add(new ServiceItem(5, R.drawable.ic_banksvg, getResources().getString(R.string.title_nav_bank) + "\n","5"));
            items.add(new ServiceItem(13, R.drawable.ic_menu_notifications, getResources().getString(R.string.title_nav_notification) + "\n","13"));
            items.add(new ServiceItem(14, R.drawable.ic_teacher, getResources().getString(R.string.title_nav_edit_profile) + "\n","14"));
            items.add(new ServiceItem(15, R.drawable.ic_menu_password_red, getResources().getString(R.string.title_nav_change_password) + "\n","15"));
            items.add(new ServiceItem(16, R.drawable.ic_customer_care, getResources().getString(R.string.title_nav_dth_tollfree) + "\n","16"));
            items.add(new ServiceItem(17, R.drawable.ic_menu_feedback, getResources().getString(R.string.title_nav_share_feedback) + "\n","17"));
            items.add(new ServiceItem(18, R.drawable.ic_menu_aboutus, getResources().getString(R.string.title_nav_about_us) + "\n","18"));
            items.add(new ServiceItem(19, R.drawable.ic_menu_contactus, getResources().getString(R.string.title_nav_contact_us) + "\n","19"));
            items.add(new ServiceItem(20, R.drawable.ic_logout, getResources().getString(R.string.title_nav_logout) + "\n","20"));
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG);
            ErrorLogger.log(e);
        }
        return items;
    }

    /**
     * Closes this screen directly; the toolbar's navigation arrow routes here as well.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_reportservices);
        // context and userSession must be set before the setup calls at the end, which read the
        // session and build Intents from context.
        context = this;
        userSession = new AppPreferences(context);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // This title is temporary: the Intent title set below replaces it, even when that title is
        // empty.
        toolbar.setTitle(getResources().getString(R.string.SERVICES));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(
                R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A missing key leaves the field null; the checks at the end still work, because
                // they call equals on the literal.
                title = (String) extras.get(AppConfig.EXTRA_TITLE);
                serviceType = (String) extras.get(AppConfig.EXTRA_SERVICE_TYPE);
            }
            toolbar.setTitle(title);

            moreText = (TextView) findViewById(R.id.more_text);
            moreText.setText(title);
        } catch (Exception e) {
            // A failure here is logged, and the grid is still looked up and set up below.
            e.printStackTrace();
            ErrorLogger.log(LOG_TAG);
            ErrorLogger.log(e);
        }
        gridView = (GridView)findViewById(R.id.gridviewtabmore);
        // Only "R" and "S" build a grid; the literal-first comparison keeps a null serviceType
        // from throwing.
        if("R".equals(serviceType)){
            setupMainServices();
        }else if("S".equals(serviceType)){
            setupMoreServices();
        }
    }


}
