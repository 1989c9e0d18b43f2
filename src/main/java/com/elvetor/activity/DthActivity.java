/*
 * Runs a recharge screen whose requests carry AppConfig.VALUE_DTH as their type. onCreate reads
 * the operator from the launching intent, looks up that operator's plan and customer-info values
 * in the session's operator JSON, and shapes the number, amount and up to two extra fields from
 * the matching AppData.dthFields entries. The user fills the inputs, may pick extra-field values
 * from searchable bank lists, can fetch customer details or open the plan screen, and confirms a
 * recharge that is posted to AppConfig.URL_RECHARGE. Network replies come back to callbacks on
 * this same activity, which hide the shared progress dialog and update the balance or the customer
 * card. Flags, limits and picked codes set in onCreate and in the pickers are read later by the
 * validators and the confirm handler.
 */
package com.elvetor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elvetor.R;
import com.elvetor.plan.activity.PlanActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityCallback;
import unnamed.ApiClient;
import unnamed.AppConfig;
import unnamed.AppData;
import unnamed.AppPreferences;
import unnamed.AppPreferences2;
import unnamed.BaseActivity;
import unnamed.ChangeListener;
import unnamed.ConfirmDialog;
import unnamed.CustomerInfoService;
import unnamed.ErrorLogger;
import unnamed.ImageLoader;
import unnamed.InfoListener;
import unnamed.NetworkUtils;
import unnamed.OperatorItem;
import unnamed.RechargeResponse;

/**
 * Acts as its own click handler and as the listener handed to both network helpers, so their
 * replies are delivered to this instance and work on the UI state held in the fields below.
 */
public class DthActivity extends BaseActivity implements View.OnClickListener, InfoListener, ChangeListener, ActivityCallback{

    private static final String TAG = "DthActivity";

    private TextView planNameText;
    private TextView customerNameText, planStatusText,monthlyRechargeText,nextRechargeDateText,balanceText;
    /**
     * Codes of the rows picked in the two bank dialogs; each is written only by a row click in its
     * dialog and is sent as field1 or field2 when that field is a dropdown.
     */
    private String selectedCode1,selectedCode2;
    /**
     * operatorName and planCode are set by updatePlanVisibility and passed to the plan screen;
     * customerInfo is set by updateCustomerInfo and substituted into the customer-info URL.
     */
    private String operatorName = "",planCode = "",customerInfo = "";
    private String rechargeType = "Recharge", operatorLabel = "", operatorCode = "", iconUrl = "";
    private String serviceCategory = "DTH";
    /**
     * Rebuilt from the session's operator JSON on each lookup and then only scanned for entries
     * matching the requested key.
     */
    List<OperatorItem> operators;
    private ProgressDialog progressDialog;
    /**
     * Names of the bank entries whose operator code equals operatorCode; the search filters
     * replace these lists with subsets, and an empty search reloads them in full.
     */
    private ArrayList<String> bankNamesOne,bankNamesTwo;
    private ListView bankListView;
    private ArrayAdapter<String> bankAdapter;
    private EditText searchField,dropOneInput,dropTwoInput;
    private TextView balanceDisplay, numberError, amountError, operatorText,field1Error,field2Error;
    private Button rechargeButton;
    private ImageView iconView;
    private LinearLayout dropOneLayout,dropTwoLayout;
    private EditText numberInput, amountInput;
    private LinearLayout field1Layout, field2Layout;
    private EditText field1Input, field2Input;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private TextView marqueeText, selectedBankText;
    Context context;
    private AppPreferences2 localStore;
    private AppPreferences session;
    /**
     * Each listener field is set to this activity in onCreate; they only hold it typed as the
     * interface each helper takes.
     */
    private AlertDialog.Builder selectDialog;
    private InfoListener rechargeListener;
    private ChangeListener infoListener;
    private ActivityCallback activityCallback;
    /**
     * Defaults that onCreate replaces from the matching dthFields entry. validateNumber accepts
     * lengths from minNumberLength to maxNumberLength inclusive, while validateAmount accepts
     * amounts from minAmount up to but not including maxAmount.
     */
    private int minNumberLength = 1, maxNumberLength = 16, minAmount = 1, maxAmount = 100000;
    private boolean customerInfoEnabled = false;
    /**
     * Active means the extra field is shown at all; exactly one of the Dropdown or Textbox flags
     * below is set alongside it by onCreate, and Required makes the matching validator reject an
     * empty value.
     */
    private boolean field1Active = false, field2Active = false;
    private boolean field1Dropdown = false,field2Dropdown = false;
    /**
     * Each message is rebuilt in onCreate as "invalid " followed by the configured hint, so a hint
     * "Customer ID" gives the inline error "invalid Customer ID".
     */
    private String numberErrorMsg = "invalid ", field1ErrorMsg = "invalid ", field2ErrorMsg = "invalid ", amountErrorMsg = "invalid ";
    private boolean field1Textbox = false,field2Textbox = false;
    private boolean field1Required = false, field2Required = false;
    /**
     * A dropdown's hint is also used as the search hint in its bank dialog and as the warning text
     * when a required dropdown is left empty.
     */
    private String field1Hint = "", field2Hint = "";


    /**
     * Requests focus and, only when the view accepts it, switches the window to keep the soft
     * keyboard showing; the button handlers in onClick switch the mode back to always hidden
     * afterwards.
     */
    private void requestFocusWithKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends the customer-info request for an already built URL with an empty parameter map and
     * shows the non-cancelable progress dialog until a callback hides it. Without a connection it
     * only shows a warning dialog and sends nothing.
     */
    private void fetchCustomerInfo(String url) {
        try {
            if (NetworkUtils.ConnectionChecker.isConnected(context)) {
                progressDialog.setMessage(AppConfig.LOADING_MESSAGE);
                showProgress();
                HashMap<String, String> params = new HashMap<>();
                CustomerInfoService.getInstance(context).fetch(infoListener, url, params);
            } else {
                // Offline path: no request is made and the progress dialog is not shown, so no
                // callback is needed to close it.
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        }catch (Exception e){
            e.printStackTrace();
            ErrorLogger.log(TAG + "  oRC" );
            ErrorLogger.log(e);
        }
    }

    /**
     * Posts one recharge request and shows the progress dialog; the reply comes back on
     * rechargeListener, which is this activity. Callers pass "" for extra fields that are not
     * shown, so the map always carries all seven keys.
     */
    private void submitRecharge(String number, String amount, String operatorCode, String field1,String field2) {
        try {
            if (NetworkUtils.ConnectionChecker.isConnected(context)) {
                progressDialog.setMessage(AppConfig.LOADING_MESSAGE);
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.KEY_USER_ID, session.getUserId());
                params.put(AppConfig.KEY_NUMBER, number);
                params.put(AppConfig.KEY_OPERATOR_CODE, operatorCode);
                params.put(AppConfig.KEY_AMOUNT, amount);
                params.put(AppConfig.KEY_FIELD1, field1);
                params.put(AppConfig.KEY_FIELD2, field2);
                // The type value is fixed here, so every recharge from this screen is tagged with
                // AppConfig.VALUE_DTH regardless of rechargeType.
                params.put(AppConfig.KEY_TYPE, AppConfig.VALUE_DTH);
                ApiClient.getInstance(context).post(rechargeListener, AppConfig.URL_RECHARGE, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        }catch (Exception e){
            e.printStackTrace();
            ErrorLogger.log(TAG + "  oRC" );
            ErrorLogger.log(e);
        }
    }
    /**
     * Parses the session's operator JSON, finds entries whose "operator" value equals key, and
     * keeps their plan and operator values, then shows the plan button only when both are
     * non-empty. The loop does not break, so the last matching entry wins; with no match the
     * values already in the fields are kept.
     */
    private void updatePlanVisibility(String key){
        try{
            operators      = new ArrayList<OperatorItem>();
            // A stored JSON string shorter than two characters is skipped, leaving operators empty
            // so the else branch clears both values without touching the plan button.
            if(session.getOperatorsJson().length() > 1) {
                JSONArray array = new JSONArray(session.getOperatorsJson());
                for (int i = 0; i < array.length(); i++) {
                    // getString throws if an entry lacks any of the four keys; the catch then
                    // skips the remaining entries and the button visibility update.
                    JSONObject object = array.getJSONObject(i);
                    OperatorItem operator = new OperatorItem();
                    operator.setOperator(object.getString("operator"));
                    operator.setCode(object.getString("code"));
                    operator.setCustInfo(object.getString("custinfo"));
                    operator.setPlan(object.getString("plan"));
                    operators.add(operator);
                }
            }
            if(operators.size() > 0 && operators!= null) {
                for (int k = 0; k < operators.size(); k++) {
                    if (operators.get(k).getOperator().equals(key)) {
                        planCode = operators.get(k).getPlan();
                        operatorName = operators.get(k).getOperator();
                    }
                }
                // INVISIBLE keeps the button's space in the layout. Example: a matching entry
                // whose plan is "" leaves planCode empty and hides the button.
                if(operatorName.length() > 0 && planCode.length() > 0){
                    findViewById(R.id.mdi_dthplan).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.mdi_dthplan).setVisibility(View.INVISIBLE);
                }
            }else{
                operatorName = "";
                planCode = "";
            }
        }catch (Exception e){
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
    }
    /**
     * Runs the same parse as updatePlanVisibility but keeps the custinfo value of matching entries
     * and toggles the customer-info button on it. Matching entries with an empty custinfo never
     * overwrite a value already found. Returns the value found, or "" after a caught exception;
     * onCreate ignores the return and relies on the customerInfo field.
     */
    private String updateCustomerInfo(String key){
        try{
            operators      = new ArrayList<OperatorItem>();
            if(session.getOperatorsJson().length() > 1) {
                JSONArray array = new JSONArray(session.getOperatorsJson());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    OperatorItem operator = new OperatorItem();
                    operator.setOperator(object.getString("operator"));
                    operator.setCode(object.getString("code"));
                    operator.setCustInfo(object.getString("custinfo"));
                    operator.setPlan(object.getString("plan"));
                    operators.add(operator);
                }
            }
            if(operators.size() > 0 && operators!= null) {
                for (int k = 0; k < operators.size(); k++) {
                    if (operators.get(k).getOperator().equals(key)) {
                        if(operators.get(k).getCustInfo().length() > 0) {
                            customerInfo = operators.get(k).getCustInfo();
                        }
                    }
                }
                // Visibility follows the field, not just this call's matches, so any non-empty
                // customerInfo left from before keeps the button visible.
                if(customerInfo.length() > 0){
                    findViewById(R.id.mdi_customerinfo).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.mdi_customerinfo).setVisibility(View.INVISIBLE);
                }
            }else{
                customerInfo = "";
            }
            return  customerInfo;
        }catch (Exception e){
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
        return  "";
    }

    /**
     * Checks the trimmed length against both limits inclusively: with the defaults 1 and 16, a
     * 16-character number passes and a 17-character one shows numberErrorMsg. Both failing and
     * passing checks request focus on the number field with the keyboard shown.
     */
    private boolean validateNumber() {
        try {
            if (numberInput.getText().toString().trim().length() < minNumberLength ) {
                numberError.setText(numberErrorMsg);
                numberError.setVisibility(View.VISIBLE);
                requestFocusWithKeyboard(numberInput);
                return false;
            }else if(numberInput.getText().toString().trim().length() > maxNumberLength ) {
                numberError.setText(numberErrorMsg);
                numberError.setVisibility(View.VISIBLE);
                requestFocusWithKeyboard(numberInput);
                return false;
            }else{
                // Success hides the error but still refocuses the number field, so calling this
                // from another button moves focus back here.
                numberError.setVisibility(View.GONE);
                requestFocusWithKeyboard(numberInput);
            }
        }catch (Exception e){
            e.printStackTrace();
            ErrorLogger.log(TAG +"  validateNumber");
            ErrorLogger.log(e);
        }
        return true;
    }

    /**
     * Trims and parses the amount as a double and tests it in three steps: empty, below minAmount,
     * and at or above maxAmount. With limits 1 and 100000, "0.5" and "100000" are rejected while
     * "99999.99" passes. Text parseDouble cannot read throws, and the catch returns false without
     * showing the inline error.
     */
    private boolean validateAmount() {
        try {
            if (amountInput.getText().toString().trim().length() < 1) {
                amountError.setText(amountErrorMsg);
                amountError.setVisibility(View.VISIBLE);
                requestFocusWithKeyboard(amountInput);
                return false;
            }else {
                // Double.parseDouble(Integer.toString(minAmount)) equals (double) minAmount; the
                // limits are ints taken from the field config.
                if (Double.parseDouble(amountInput.getText().toString().trim()) < Double.parseDouble(Integer.toString(minAmount))) {
                    amountError.setText(amountErrorMsg);
                    amountError.setVisibility(View.VISIBLE);
                    requestFocusWithKeyboard(amountInput);
                    return false;
                }else{
                    // The >= makes maxAmount itself invalid, unlike minAmount, which is accepted.
                    if( Double.parseDouble(amountInput.getText().toString().trim()) >= Double.parseDouble(Integer.toString(maxAmount)) ){
                        amountError.setText(amountErrorMsg);
                        amountError.setVisibility(View.VISIBLE);
                        requestFocusWithKeyboard(amountInput);
                        return false;
                    }else {
                        amountError.setVisibility(View.GONE);
                    }
                }
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            ErrorLogger.log(TAG +"  validateAmount");
            ErrorLogger.log(e);
        }
        return  false;
    }

    /**
     * Rejects a null or empty operatorCode: null comes from an intent without the operator key,
     * and "" is the initial value when there were no extras. It warns with a dialog rather than an
     * inline label.
     */
    private boolean validateOperator() {
        try {
            if (operatorCode == null || operatorCode.equals("")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getResources().getString(R.string.oops))
                        .setContentText(context.getResources().getString(R.string.select_op_again))
                        .show();
                return false;
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            ErrorLogger.log(TAG +"  validateOP");
            ErrorLogger.log(e);
        }
        return  false;
    }
    /**
     * Only checks presence: a required dropdown fails when its text box is empty after trimming,
     * and field1Hint becomes the warning text. A dropdown that is not required passes without any
     * check.
     */
    private boolean validateDropOneInput() {
        try {
            if (field1Required && dropOneInput.getText().toString().trim().length() < 1) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getResources().getString(R.string.oops))
                        .setContentText(field1Hint)
                        .show();
                return false;
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            ErrorLogger.log(TAG +" VDO");
            ErrorLogger.log(e);
        }
        return  false;
    }
    /**
     * Inline check for the textbox form of field 1: when required, an empty trimmed value shows
     * field1ErrorMsg and focuses the field, otherwise the label is hidden. An optional field
     * returns true without touching the label.
     */
    private boolean validateField1() {
        try {
            if (field1Required) {
                if (field1Input.getText().toString().trim().length() < 1) {
                    field1Error.setText(field1ErrorMsg);
                    field1Error.setVisibility(View.VISIBLE);
                    requestFocusWithKeyboard(field1Input);
                    return false;
                } else {
                    field1Error.setVisibility(View.GONE);
                }
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            ErrorLogger.log(TAG +" VTO");
            ErrorLogger.log(e);
        }
        return  false;
    }
    /**
     * Same presence check as validateDropOneInput for the second dropdown, reading field2Required
     * and field2Hint.
     */
    private boolean validateDropTwoInput() {
        try {
            if (field2Required && dropTwoInput.getText().toString().trim().length() < 1) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getResources().getString(R.string.oops))
                        .setContentText(field2Hint)
                        .show();
                return false;
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            ErrorLogger.log(TAG +" VDT");
            ErrorLogger.log(e);
        }
        return  false;
    }


    /**
     * Same check as validateField1 for the second textbox; InputWatcher also runs it on each edit
     * of field2Input.
     */
    private boolean validateField2() {
        try {
            if (field2Required) {
                if (field2Input.getText().toString().trim().length() < 1) {
                    field2Error.setText(field2ErrorMsg);
                    field2Error.setVisibility(View.VISIBLE);
                    requestFocusWithKeyboard(field2Input);
                    return false;
                } else {
                    field2Error.setVisibility(View.GONE);
                }
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            ErrorLogger.log(TAG +" VDT");
            ErrorLogger.log(e);
        }
        return  false;
    }


    /**
     * Showing only while hidden keeps a second request started before the first reply from calling
     * show on the same dialog again.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Every callback calls this first, so it must cope with the dialog already being closed.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Rebuilds bankNamesOne as a new list holding, in source order, the names of bankListOne
     * entries whose operator code equals operatorCode. Because j always equals the list size,
     * add(j, ...) appends. An adapter built on the old list keeps that old list after this call.
     */
    private void loadBankNamesOne(){
        bankNamesOne = new ArrayList<>();
        if (AppData.bankListOne != null && AppData.bankListOne.size() > 0) {
            int j = 0;
            for (int i = 0; i < AppData.bankListOne.size(); i++) {
                if (AppData.bankListOne.get(i).getOperatorCode().equals(operatorCode)){
                    bankNamesOne.add(j, AppData.bankListOne.get(i).getName());
                    j++;
                }
            }
        }
    }
    /**
     * Same as loadBankNamesOne, over bankListTwo into bankNamesTwo.
     */
    private void loadBankNamesTwo(){
        bankNamesTwo = new ArrayList<>();
        if (AppData.bankListTwo != null && AppData.bankListTwo.size() > 0) {
            int j = 0;
            for (int i = 0; i < AppData.bankListTwo.size(); i++) {
                if (AppData.bankListTwo.get(i).getOperatorCode().equals(operatorCode)){
                    bankNamesTwo.add(j,  AppData.bankListTwo.get(i).getName());
                    j++;
                }
            }
        }
    }

    /**
     * Builds a searchable picker for field 1 from the abc_unit layout. The list shows this
     * operator's bank names, typing filters them, and clicking a row copies the name into
     * dropOneInput and the entry's code into selectedCode1 and the label. The choice is made by
     * the row click alone; the dialog buttons add no action.
     */
    public void showBankDialogOne(Context context) {

        try {
            View view = View.inflate(context, R.layout.abc_unit, null);
            loadBankNamesOne();
            selectedBankText = (TextView) view.findViewById(R.id.ifsc_select);
            bankListView = (ListView) view.findViewById(R.id.banklist);
            // The initial adapter wraps the list just loaded; each search edit installs a new
            // adapter on the rebuilt list instead of updating this one.
            bankAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, bankNamesOne);
            searchField = (EditText) view.findViewById(R.id.search_field);
            searchField.setHint(field1Hint);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ArrayAdapter<String> subAdapter;
                    // Clearing the search restores the full list by reloading it, because filter()
                    // replaced bankNamesOne with a subset on earlier keystrokes.
                    if (s.length() == 0) {
                        loadBankNamesOne();
                        subAdapter = new ArrayAdapter<>(DthActivity.this.context, android.R.layout.simple_list_item_1, bankNamesOne);
                        bankListView.setAdapter(subAdapter);
                    } else {
                        subAdapter = new ArrayAdapter<>(DthActivity.this.context, android.R.layout.simple_list_item_1, filter(s));
                        bankListView.setAdapter(subAdapter);
                    }
                    bankAdapter.notifyDataSetChanged();
                }

                // Case-insensitive substring filter over a freshly reloaded list, so each
                // keystroke filters all names rather than the previous result. Example: names
                // ["North Bank", "South Union"] and the text "UN" keep ["South Union"], which then
                // becomes bankNamesOne.
                private ArrayList<String> filter(CharSequence cs) {

                    loadBankNamesOne();
                    ArrayList<String> filteredList = new ArrayList<>(bankNamesOne.size());

                    for (int i = 0; i < bankNamesOne.size(); i++) {

                        String bankName = bankNamesOne.get(i);
                        if (bankName.toLowerCase().contains(cs.toString().toLowerCase())) {
                            filteredList.add(bankName);
                        }
                    }
                    bankNamesOne.clear();
                    bankNamesOne = filteredList;

                    return bankNamesOne;
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Must run after the watcher is attached and before any row can be clicked, since the
            // click handler reads bankNamesOne by position.
            bankListView.setAdapter(bankAdapter);
            bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    if (AppData.bankListOne != null && AppData.bankListOne.size() > 0) {

                        for (int i2 = 0; i2 < AppData.bankListOne.size(); i2++) {
                            // Position i indexes bankNamesOne, which filter() swaps for the
                            // filtered list, so i points at the row actually shown. The match then
                            // searches this operator's entries of bankListOne by name; its IFSC
                            // becomes selectedCode1.
                            if (AppData.bankListOne.get(i2).getOperatorCode().equals(operatorCode)
                                    && AppData.bankListOne.get(i2).getName().equals(bankNamesOne.get(i))) {

                                // The break keeps the first bankListOne entry with this operator
                                // and name, so duplicate names resolve to the earliest code.
                                dropOneInput.setText(AppData.bankListOne.get(i2).getName());
                                selectedCode1 = AppData.bankListOne.get(i2).getCode();
                                selectedBankText.setText(AppData.bankListOne.get(i2).getCode());
                                break;
                            }
                        }
                    }


                }
            });

            // AlertDialog buttons close the dialog by default; the empty handlers add nothing, so
            // Cancel does not undo a row already clicked.
            selectDialog = new AlertDialog.Builder(context).setView(view).setPositiveButton("Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            selectDialog.create().show();

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
    }
    /**
     * Handles the customer-info reply. On "SUCCESS" the card is shown and message is parsed as
     * JSON; only a "status" of "1" fills the card from "records", and any other status hides it
     * again. "FAILED", "ERROR" and any other result show message in a dialog and hide the card,
     * and a parse error lands in the catch, which also hides it.
     */
    @Override
    public void onChange(String result, String message) {
        try {
            hideProgress();
            if(result.equals("SUCCESS") ) {
                // The card is made visible before parsing, so a failed parse relies on the catch
                // to hide it again.
                View v = findViewById(R.id.card_view);
                v.setVisibility(View.VISIBLE);
                JSONObject object = new JSONObject(message);
                String mobileNo ="";
                String opName = "";
                String status = "0";
                if (object.has("tel")) {
                    mobileNo = object.getString("tel");
                }
                if (object.has("operator")) {
                    opName = object.getString("operator");
                }
                if (object.has("status")) {
                    status = object.getString("status");
                }
                // A reply without "status" keeps the default "0" and so hides the card; "tel" and
                // "operator" are read but not displayed.
                if ( status.equals("1")) {
                    if (object.has("records")) {
                        JSONArray array = new JSONArray(object.getString("records"));
                        // Each record writes the same text views, so with two records only the
                        // second one's values stay on screen. Missing keys show as empty after
                        // their labels, except NextRechargeDate, which falls back to "N/A".
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject jsonObject = array.getJSONObject(i);
                            String planMonthlyRecharge = "";
                            String planBal = "";
                            String CustomerName ="";
                            String Status ="";
                            String NextRechargeDate ="";
                            String PlanName ="";
                            if (jsonObject.has("MonthlyRecharge")) {
                                planMonthlyRecharge = jsonObject.getString("MonthlyRecharge");
                            }
                            if (jsonObject.has("Balance")) {
                                planBal = jsonObject.getString("Balance");
                            }
                            if (jsonObject.has("customerName")) {
                                CustomerName = jsonObject.getString("customerName");
                            }
                            if (jsonObject.has("status")) {
                                Status = jsonObject.getString("status");
                            }
                            if (jsonObject.has("NextRechargeDate")) {
                                NextRechargeDate = jsonObject.getString("NextRechargeDate");
                            }else{
                                NextRechargeDate = "N/A";
                            }
                            if (jsonObject.has("planname")) {
                                PlanName = jsonObject.getString("planname");
                            }

                            customerNameText.setText("Name : "+CustomerName);
                            planStatusText.setText("=> Status : "+Status);
                            planNameText.setText("=> Plan Name : "+PlanName);
                            balanceText.setText("=> Balance (" + (char) 0x20B9 + ") : " + planBal);
                            monthlyRechargeText.setText("=> MonthlyRecharge (" + (char) 0x20B9 + ") : " + planMonthlyRecharge);
                            nextRechargeDateText.setText("=> NextRechargeDate : " + NextRechargeDate);

                        }
                    }
                } else {

                    v = findViewById(R.id.card_view);
                    v.setVisibility(View.GONE);
                }
            } else if(result.equals("FAILED")){
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
                View v = findViewById(R.id.card_view);
                v.setVisibility(View.GONE);
            } else if(result.equals("ERROR")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
                View v = findViewById(R.id.card_view);
                v.setVisibility(View.GONE);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
                View v = findViewById(R.id.card_view);
                v.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            View v = findViewById(R.id.card_view);
            v.setVisibility(View.GONE);
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }

    }

    /**
     * Fills the amount field from a fetched value and puts the cursor at its end; description and
     * validity are not used here. A null or empty amount leaves the field as it is. The setText
     * also fires InputWatcher, which validates the amount and updates the button label.
     */
    @Override
    public void onAmountFetched(String amount, String description, String validity) {

        try {
            if(amount != null && amount.length() > 0) {
                amountInput.setText(amount);
                amountInput.setSelection(amountInput.length());
                requestFocusWithKeyboard(amountInput);
            }
        }catch (Exception e){
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
    }

    /**
     * Handles the recharge reply. For a "RECHARGE" result with a response, statuses SUCCESS,
     * PENDING and FAILED store the returned balance in the session and refresh the balance text,
     * while any other status only shows its message; in all four branches the number and amount
     * are then cleared. "ERROR" shows message, and every other result shows the generic server
     * string.
     */
    @Override
    public void onRechargeResult(String result, String message, RechargeResponse response) {
        try {
            hideProgress();
            if (result.equals("RECHARGE") && response != null) {
                if (response.getStatus().equals("SUCCESS")) {
                    session.setBalance(response.getBalance());
                    // The balance text is built by passing the stored value through
                    // Double.valueOf, so a balance of 250 displays as AppConfig.CURRENCY followed
                    // by "250.0".
                    balanceDisplay.setText(AppConfig.CURRENCY + Double.valueOf(session.getBalance()).toString());
                    new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(response.getStatus())
                            .setContentText(response.getMessage())
                            .show();
                } else if (response.getStatus().equals("PENDING")) {
                    session.setBalance(response.getBalance());
                    balanceDisplay.setText(AppConfig.CURRENCY + Double.valueOf(session.getBalance()).toString());
                    new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(getString(R.string.pending))
                            .setContentText(response.getMessage())
                            .show();
                } else if (response.getStatus().equals("FAILED")) {
                    session.setBalance(response.getBalance());
                    balanceDisplay.setText(AppConfig.CURRENCY + Double.valueOf(session.getBalance()).toString());
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(response.getStatus())
                            .setContentText(response.getMessage())
                            .show();
                } else {
                    // An unknown status leaves the session balance unchanged because the reply's
                    // balance is not stored.
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(response.getStatus())
                            .setContentText(response.getMessage())
                            .show();
                }

                // Clearing both inputs fires InputWatcher, which hides their errors and resets the
                // button label to the plain recharge text.
                numberInput.setText("");
                amountInput.setText("");
            }else if(result.equals("ERROR")){
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + "  oR" );
            ErrorLogger.log(e);
        }
    }
    /**
     * Second-field picker built like showBankDialogOne but over bankListTwo, bankNamesTwo,
     * field2Hint, dropTwoInput and selectedCode2. It reuses the shared bankListView, bankAdapter,
     * searchField and selectedBankText fields, so opening it replaces the references the other
     * dialog set.
     */
    public void showBankDialogTwo(Context context) {

        try {
            View view = View.inflate(context, R.layout.abc_unit, null);
            loadBankNamesTwo();
            selectedBankText = (TextView) view.findViewById(R.id.ifsc_select);
            bankListView = (ListView) view.findViewById(R.id.banklist);
            bankAdapter = new ArrayAdapter<>(context,android.R.layout.simple_list_item_1, bankNamesTwo);
            searchField = (EditText) view.findViewById(R.id.search_field);
            searchField.setHint(field2Hint);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ArrayAdapter<String> subAdapter;
                    // An empty search reloads this operator's full name list from bankListTwo.
                    if (s.length() == 0) {
                        loadBankNamesTwo();
                        subAdapter = new ArrayAdapter<>(DthActivity.this.context, android.R.layout.simple_list_item_1, bankNamesTwo);
                        bankListView.setAdapter(subAdapter);
                    } else {
                        subAdapter = new ArrayAdapter<>(DthActivity.this.context, android.R.layout.simple_list_item_1, filter(s));
                        bankListView.setAdapter(subAdapter);
                    }
                    bankAdapter.notifyDataSetChanged();
                }

                // Reloads before filtering so each keystroke searches every name; the filtered
                // list replaces bankNamesTwo so click positions match the rows shown.
                private ArrayList<String> filter(CharSequence cs) {

                    loadBankNamesTwo();
                    ArrayList<String> filteredList = new ArrayList<>(bankNamesTwo.size());
                    for (int i = 0; i < bankNamesTwo.size(); i++) {

                        String bankName = bankNamesTwo.get(i);
                        if (bankName.toLowerCase().contains(cs.toString().toLowerCase())) {
                            filteredList.add(bankName);
                        }
                    }
                    bankNamesTwo.clear();
                    bankNamesTwo = filteredList;

                    return bankNamesTwo;
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            bankListView.setAdapter(bankAdapter);
            bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    if (AppData.bankListTwo != null && AppData.bankListTwo.size() > 0) {

                        for (int i2 = 0; i2 < AppData.bankListTwo.size(); i2++) {
                            // Position i indexes bankNamesTwo, which filter() swaps for the
                            // filtered list, so i points at the row actually shown. This operator's
                            // entry in bankListTwo with an equal name gives its IFSC to
                            // selectedCode2.
                            if (AppData.bankListTwo.get(i2).getOperatorCode().equals(operatorCode)
                                    && AppData.bankListTwo.get(i2).getName().equals(bankNamesTwo.get(i))) {

                                // The break keeps the first matching entry, so repeated names
                                // resolve to the earliest code.
                                dropTwoInput.setText(AppData.bankListTwo.get(i2).getName());
                                selectedCode2 = AppData.bankListTwo.get(i2).getCode();
                                selectedBankText.setText(AppData.bankListTwo.get(i2).getCode());
                                break;
                            }
                        }
                    }


                }
            });

            // Both buttons only close the dialog; the selection was already stored by the row
            // click.
            selectDialog = new AlertDialog.Builder(context).setView(view).setPositiveButton("Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            selectDialog.create().show();

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
    }


    /**
     * Routes the five clickable views: customer-info lookup, plan screen, recharge, and the two
     * bank pickers. The first three hide the soft keyboard afterwards whether or not validation
     * passed, and the pickers open only when their shared bank list has entries.
     */
    @Override
    public void onClick(View view) {
        try {
            switch ((view.getId())) {
                case R.id.mdi_customerinfo:
                    try {
                        if (validateNumber()) {
                            // The URL is the base plus the session's template with the
                            // placeholders replaced by user id, trimmed number and customerInfo,
                            // then spaces turned into %20. replaceAll treats each placeholder as a
                            // regular expression and gives $ and \ special meaning in the
                            // replacement text.
                            fetchCustomerInfo(AppConfig.CUSTOMER_INFO_BASE_URL + session.getCustomerInfoTemplate()
                                    .replaceAll(AppConfig.PLACEHOLDER_USER_ID, session.getUserId())
                                    .replaceAll(AppConfig.PLACEHOLDER_NUMBER, numberInput.getText().toString().trim())
                                    .replaceAll(AppConfig.PLACEHOLDER_CUSTOMER, customerInfo)
                                    .replaceAll(" ", "%20"));
                        }
                        // Runs after the branch as well, so the keyboard raised by validateNumber
                        // on a failed check is hidden again.
                        InputMethodManager inputManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }catch (Exception e){
                        e.printStackTrace();
                        ErrorLogger.log(TAG +"  mdi_clipboard_account");
                        ErrorLogger.log(e);
                    }
                    break;
                case R.id.mdi_dthplan:
                    try {
                        if (validateNumber()) {
                            // Opens the plan screen with the operator and plan values found by
                            // updatePlanVisibility plus the trimmed number, then applies a slide
                            // transition.
                            Intent i = new Intent(context, PlanActivity.class);

                            i.putExtra(AppConfig.EXTRA_PLAN_MODE, AppConfig.MODE_PLAN);
                            i.putExtra(AppConfig.EXTRA_OPERATOR_CODE, operatorName);
                            i.putExtra(AppConfig.EXTRA_OPERATOR_NAME, planCode);
                            i.putExtra(AppConfig.EXTRA_NUMBER, numberInput.getText().toString().trim());
                            ((Activity) context).startActivity(i);
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        }
                        InputMethodManager inputManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }catch (Exception e){
                        e.printStackTrace();
                        ErrorLogger.log(TAG +"  mdi_clipboard_account");
                        ErrorLogger.log(e);
                    }

                    break;
                case R.id.recharge:
                    try {
                        // Checks run left to right and stop at the first failure, so only one
                        // error appears at a time: operator, number, each shown extra field by its
                        // control type, then amount. A term whose flag is false is satisfied by
                        // its ! and its validator is not called.
                        if (validateOperator() && validateNumber() && (!field1Dropdown || validateDropOneInput()) && (!field1Textbox || validateField1()) && (!field2Dropdown || validateDropTwoInput()) && (!field2Textbox || validateField2()) && validateAmount()) {
                            // Nothing is sent until the dialog's Continue button; Cancel also
                            // clears the number and amount, which fires InputWatcher.
                            new ConfirmDialog.ConfirmDialogBuilder(this)
                                    .setIcon(iconView.getDrawable())
                                    .setAmount(AppConfig.CURRENCY + amountInput.getText().toString().trim())
                                    .setOperatorName(operatorLabel)
                                    .setNumber(numberInput.getText().toString().trim())
                                    .setCancelColor(R.color.red)
                                    .setCancelText(getResources().getString(R.string.cancel))
                                    .setCancelListener(new ConfirmDialog.CancelListener() {
                                        @Override
                                        public void onClick(View v, Dialog dialog) {
                                            dialog.dismiss();
                                            numberInput.setText("");
                                            amountInput.setText("");
                                        }
                                    })
                                    .setConfirmText(getResources().getString(R.string.Continue))
                                    .setConfirmColor(R.color.green)
                                    .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onClick(View v, Dialog dialog) {
                                            dialog.dismiss();
                                            // The extra values sent depend on which fields are shown and whether each is a dropdown or a textbox
                                            if(field1Active && field2Active){
                                                // A dropdown contributes its picked code and a
                                                // textbox its trimmed text. Example: field 1 as
                                                // dropdown and field 2 as textbox send selectedCode1
                                                // and field2Input's text.
                                                if(field1Dropdown && field2Dropdown)
                                                {
                                                    submitRecharge(numberInput.getText().toString().trim(),
                                                            amountInput.getText().toString().trim(),
                                                            operatorCode,selectedCode1,selectedCode2);
                                                }else if(field1Dropdown && field2Textbox)
                                                {
                                                    submitRecharge(numberInput.getText().toString().trim(),
                                                            amountInput.getText().toString().trim(),
                                                            operatorCode,selectedCode1,field2Input.getText().toString().trim());
                                                }
                                                else if(field1Textbox && field2Dropdown)
                                                {
                                                    submitRecharge(numberInput.getText().toString().trim(),
                                                            amountInput.getText().toString().trim(),
                                                            operatorCode,field1Input.getText().toString().trim(),selectedCode2);
                                                }
                                                else if(field1Textbox && field2Textbox)
                                                {
                                                    submitRecharge(numberInput.getText().toString().trim(),
                                                            amountInput.getText().toString().trim(),
                                                            operatorCode,field1Input.getText().toString().trim(),field2Input.getText().toString().trim());
                                                }
                                            }else if(field1Active){
                                                // With only field 1 shown, field 2 is always sent as
                                                // "".
                                                if(field1Textbox)
                                                {
                                                    submitRecharge(numberInput.getText().toString().trim(),
                                                            amountInput.getText().toString().trim(),
                                                            operatorCode,field1Input.getText().toString().trim(),"");
                                                }else if(field1Dropdown)
                                                {
                                                    submitRecharge(numberInput.getText().toString().trim(),
                                                            amountInput.getText().toString().trim(),
                                                            operatorCode,selectedCode1,"");
                                                }else{
                                                    // An active field with neither control flag set
                                                    // sends both extras empty.
                                                    submitRecharge(numberInput.getText().toString().trim(),
                                                            amountInput.getText().toString().trim(),
                                                            operatorCode,"","");
                                                }
                                            }else if(field2Active){
                                                // With only field 2 shown, field 1 is always sent as
                                                // "".
                                                if(field2Textbox)
                                                {
                                                    submitRecharge(numberInput.getText().toString().trim(),
                                                            amountInput.getText().toString().trim(),
                                                            operatorCode,"",field2Input.getText().toString().trim());
                                                }else if(field2Dropdown)
                                                {
                                                    submitRecharge(numberInput.getText().toString().trim(),
                                                            amountInput.getText().toString().trim(),
                                                            operatorCode,"",selectedCode2);
                                                }else{
                                                    submitRecharge(numberInput.getText().toString().trim(),
                                                            amountInput.getText().toString().trim(),
                                                            operatorCode,"","");
                                                }
                                            }else{
                                                // No extra field shown: both extras go out empty.
                                                submitRecharge(numberInput.getText().toString().trim(),
                                                        amountInput.getText().toString().trim(),
                                                        operatorCode,"","");
                                            }


                                        }
                                    })
                                    .build()
                                    .show();

                        }
                        // Hides the keyboard even when validation failed or while the confirm
                        // dialog is still open.
                        InputMethodManager inputManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }catch (Exception e){
                        e.printStackTrace();
                        ErrorLogger.log(TAG +"  rechclk()");
                        ErrorLogger.log(e);
                    }
                    break;

                case R.id.search:
                    try{
                        // The check is on the whole shared list, not this operator's entries, so
                        // an operator with no matching names still gets the dialog with an empty
                        // list.
                        if (AppData.bankListOne != null && AppData.bankListOne.size() > 0) {

                            showBankDialogOne(context);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case R.id.search_two:
                    try{
                        // Same guard for the second list; loadBankNamesTwo inside the dialog does
                        // the operator filtering.
                        if (AppData.bankListTwo != null && AppData.bankListTwo.size() > 0) {

                            showBankDialogTwo(context);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
            ErrorLogger.log(TAG +"  onClk");
            ErrorLogger.log(e);
        }
    }

    /**
     * Sets up the screen in the order its helpers need: content view, listener fields, session and
     * progress dialog exist before the extras are read, because updatePlanVisibility and
     * updateCustomerInfo use session and findViewById. Header views are filled next, the fixed
     * inputs are wired, and last the matching dthFields entry sets the limits and the two extra
     * fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the keyboard starts hidden; requestFocusWithKeyboard below
        // switches to always visible once the number field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dth);
        context = this;
        rechargeListener = this;
        infoListener = this;
        activityCallback = this;
        // This publishes the activity as the shared callback, replacing whatever was stored
        // before, so code holding AppConfig.GLOBAL_LISTENER reaches this instance.
        AppConfig.GLOBAL_LISTENER = activityCallback;
        session = new AppPreferences(context);
        localStore = new AppPreferences2(context);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so only hideProgress in a callback closes it.
        progressDialog.setCancelable(false);

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Missing keys give null here; with no extras at all, operatorCode stays "" and
                // validateOperator later blocks the recharge.
                rechargeType = (String) extras.get(AppConfig.EXTRA_SERVICE_TYPE);
                operatorCode = (String) extras.get(AppConfig.EXTRA_OPERATOR_CODE);
                iconUrl = (String) extras.get(AppConfig.EXTRA_ICON_URL);
                operatorLabel = (String) extras.get(AppConfig.EXTRA_OPERATOR_NAME);
                updatePlanVisibility(operatorCode);
                updateCustomerInfo(operatorCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }


        coordinatorLayout = findViewById(R.id.coordinatorprepaid);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.TITLE_DTH_HOME));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        marqueeText = findViewById(R.id.marqueetext);
        marqueeText.setSingleLine(true);
        // A marquee TextView scrolls only while selected, hence the single line and
        // setSelected(true).
        marqueeText.setText(Html.fromHtml(session.getMarqueeText()));
        marqueeText.setSelected(true);
        balanceDisplay = findViewById(R.id.balance);
        balanceDisplay.setText(AppConfig.CURRENCY + Double.valueOf(session.getBalance()).toString());
        iconView = findViewById(R.id.icon);
        // iconUrl is null when the intent lacked it; the loaded drawable is later handed to the
        // confirm dialog.
        ImageLoader.load(iconView, iconUrl, null);
        operatorText = findViewById(R.id.input_op);
        operatorText.setText((operatorLabel));
        numberInput = findViewById(R.id.input_number);
        // Focus is requested here and again at the end of this block, after the other views are
        // bound.
        requestFocusWithKeyboard(numberInput);
        numberError = findViewById(R.id.errorNumber);
        amountInput = findViewById(R.id.input_amount);
        amountError = findViewById(R.id.errorinputAmount);
        rechargeButton = findViewById(R.id.recharge);
        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.mdi_customerinfo).setOnClickListener(this);
        findViewById(R.id.mdi_dthplan).setOnClickListener(this);
        // These two watchers are added once; the field1 and field2 watchers are added inside the
        // config loop below.
        numberInput.addTextChangedListener(new InputWatcher(numberInput));
        amountInput.addTextChangedListener(new InputWatcher(amountInput));
        customerNameText = findViewById(R.id.CustomerName);
        planStatusText = findViewById(R.id.planstatus);
        planNameText = findViewById(R.id.planname);
        balanceText = findViewById(R.id.planbal);
        monthlyRechargeText = findViewById(R.id.planmonthlyrecharge);
        nextRechargeDateText = findViewById(R.id.nextrechargedate);
        requestFocusWithKeyboard(numberInput);


        try {
            dropOneLayout = findViewById(R.id.show_drop_field_one);
            dropOneInput = findViewById(R.id.drop_field_one);
            findViewById(R.id.search).setOnClickListener(this);
            field1Layout = findViewById(R.id.field1);
            field1Input = findViewById(R.id.input_field1);
            field1Error = findViewById(R.id.errorinputfield1);
            dropTwoLayout = findViewById(R.id.show_drop_field_two);
            dropTwoInput = findViewById(R.id.drop_field_two);
            findViewById(R.id.search_two).setOnClickListener(this);
            field2Layout = findViewById(R.id.field2);
            field2Input = findViewById(R.id.input_field2);
            field2Error = findViewById(R.id.errorinputfield2);
            // Applies every entry with this operator code and enabled "true"; when several match,
            // later ones overwrite limits and hints and the field watchers are added once per
            // match. With no match the defaults stay and the extra fields keep the visibility the
            // layout gives them.
            if(AppData.dthFields != null && AppData.dthFields.size() > 0) {
                for(int i = 0; i < AppData.dthFields.size(); i++){
                    if(AppData.dthFields.get(i).getOperatorCode().equals(operatorCode) && AppData.dthFields.get(i).getEnabled().equals("true")) {

                        numberInput.setHint(AppData.dthFields.get(i).getNumberHint());
                        minNumberLength = AppData.dthFields.get(i).getMinLength();
                        maxNumberLength = AppData.dthFields.get(i).getMaxLength();


                        // Other input type values leave the number field's input type as the
                        // layout set it, unlike the extra fields, which fall back to text.
                        if(AppData.dthFields.get(i).getNumberInputType().equals("ALPHANUMERIC")) {
                            numberInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        }else if(AppData.dthFields.get(i).getNumberInputType().equals("NUMERIC")) {
                            numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }


                        amountInput.setHint(AppData.dthFields.get(i).getAmountHint());
                        // These limits replace the defaults of 1 and 100000 that validateAmount
                        // would otherwise use.
                        minAmount = AppData.dthFields.get(i).getMinAmount();
                        maxAmount = AppData.dthFields.get(i).getMaxAmount();



                        // Each extra field becomes a textbox, a dropdown or hidden. Both shown
                        // branches set Active plus their own control flag, and Required comes only
                        // from the config.
                        if (AppData.dthFields.get(i).getField1Enabled().equals("true") && AppData.dthFields.get(i).getField1Type().equals("textbox")) {
                            field1Active = true;
                            field1Textbox = true;
                            field1Layout.setVisibility(View.VISIBLE);
                            field1Input.setHint(AppData.dthFields.get(i).getField1Hint());
                            if(AppData.dthFields.get(i).getField1InputType().equals("ALPHANUMERIC")) {
                                field1Input.setInputType(InputType.TYPE_CLASS_TEXT);
                            }else if(AppData.dthFields.get(i).getField1InputType().equals("NUMERIC")) {
                                field1Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            }else{
                                field1Input.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            field1Required = AppData.dthFields.get(i).isField1Required();
                        }else if(AppData.dthFields.get(i).getField1Enabled().equals("true") && AppData.dthFields.get(i).getField1Type().equals("dropdown")){
                            field1Active = true;
                            field1Dropdown = true;
                            dropOneLayout.setVisibility(View.VISIBLE);
                            field1Hint = AppData.dthFields.get(i).getField1Hint();
                            dropOneInput.setHint(field1Hint);
                            // Loading here fills bankNamesOne for this operator before the picker
                            // is ever opened.
                            loadBankNamesOne();
                            field1Required = AppData.dthFields.get(i).isField1Required();
                        } else {
                            // The hidden branch clears every flag so the validators and the
                            // confirm handler skip this field.
                            field1Active = false;
                            field1Textbox = false;
                            field1Layout.setVisibility(View.GONE);
                            field1Dropdown = false;
                            dropOneLayout.setVisibility(View.GONE);
                        }

                        if (AppData.dthFields.get(i).getField2Enabled().equals("true") && AppData.dthFields.get(i).getField2Type().equals("textbox")) {
                            field2Active = true;
                            field2Textbox = true;
                            field2Layout.setVisibility(View.VISIBLE);
                            field2Input.setHint(AppData.dthFields.get(i).getField2Hint());
                            if(AppData.dthFields.get(i).getField2InputType().equals("ALPHANUMERIC")) {
                                field2Input.setInputType(InputType.TYPE_CLASS_TEXT);
                            }else if(AppData.dthFields.get(i).getField2InputType().equals("NUMERIC")) {
                                field2Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            }else{
                                field2Input.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            field2Required = AppData.dthFields.get(i).isField2Required();
                        }else if(AppData.dthFields.get(i).getField2Enabled().equals("true") && AppData.dthFields.get(i).getField2Type().equals("dropdown")){
                            // Dropdown branch for field 2, mirroring field 1: shows the picker
                            // row, stores the hint for the dialog and the warning, and preloads
                            // this operator's names.
                            field2Active = true;
                            field2Dropdown = true;
                            dropTwoLayout.setVisibility(View.VISIBLE);
                            field2Hint = AppData.dthFields.get(i).getField2Hint();
                            dropTwoInput.setHint(field2Hint);
                            loadBankNamesTwo();
                            field2Required = AppData.dthFields.get(i).isField2Required();
                        }
                        else {
                            // Clearing all four flags keeps field 2 out of validation and sends it
                            // as "".
                            field2Active = false;
                            field2Dropdown = false;
                            dropTwoLayout.setVisibility(View.GONE);
                            field2Textbox = false;
                            field2Layout.setVisibility(View.GONE);
                        }

                        customerInfoEnabled = AppData.dthFields.get(i).isCustomerInfoEnabled();
                        // Each error text is "invalid " followed by the matching hint from this
                        // entry.
                        numberErrorMsg = "invalid " + AppData.dthFields.get(i).getNumberHint();
                        field1ErrorMsg = "invalid " + AppData.dthFields.get(i).getField1Hint();
                        field2ErrorMsg = "invalid " + AppData.dthFields.get(i).getField2Hint();
                        amountErrorMsg = "invalid " + AppData.dthFields.get(i).getAmountHint();

                        // The extra textbox watchers are added even when a field is hidden or a
                        // dropdown; the validators they call still honor the Required flags.
                        field1Input.addTextChangedListener(new InputWatcher(field1Input));
                        field2Input.addTextChangedListener(new InputWatcher(field2Input));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);

        }


    }


    /**
     * Per-view TextWatcher that re-validates the edited field on each change and hides its error
     * when the field becomes empty; for the amount it also keeps the recharge button label in step
     * with the typed value.
     */
    class InputWatcher implements TextWatcher {

        private View view;

        private InputWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watched view's id selects the case, so one class serves all four inputs.
            switch (view.getId()) {
                case R.id.input_amount:

                    if (!amountInput.getText().toString().trim().isEmpty()) {
                        validateAmount();
                        // A lone "0" is wiped; that setText fires this watcher again with empty
                        // text, which hides the error and resets the label. "00" or "0.5" are not
                        // wiped, and validateAmount rejects them against a minAmount of 1.
                        if (amountInput.getText().toString().trim().equals("0")) {
                            amountInput.setText("");
                        } else {
                            // Example: typing 250 makes the label the recharges string, two
                            // spaces, AppConfig.CURRENCY and "250".
                            rechargeButton.setText(getString(R.string.recharges) + "  " + AppConfig.CURRENCY + amountInput.getText().toString().trim());
                        }
                    } else {
                        // Empty text hides any earlier amount error and drops the amount from the
                        // label.
                        amountError.setVisibility(View.GONE);
                        rechargeButton.setText(getString(R.string.recharges));
                    }

                    break;
                case R.id.input_field1:
                    try {
                        if (!field1Input.getText().toString().trim().isEmpty()) {
                            // validateField1 only flags an empty required field, so non-empty text
                            // here just clears an earlier error.
                            validateField1();
                        } else {
                            field1Error.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        ErrorLogger.log(TAG+"  input_pn");
                        ErrorLogger.log(e);
                    }


                    break;
                case R.id.input_field2:
                    try {
                        if (!field2Input.getText().toString().trim().isEmpty()) {
                            // Same as the field 1 case: non-empty text clears the error, since
                            // only emptiness fails.
                            validateField2();
                        } else {
                            field2Error.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        ErrorLogger.log(TAG+"  input_pn");
                        ErrorLogger.log(e);
                    }


                    break;
                case R.id.input_number:
                    try {
                        if (!numberInput.getText().toString().trim().isEmpty()) {
                            // Runs on every edit, so with minNumberLength 10 the error shows until
                            // the tenth character and again past maxNumberLength; each call also
                            // re-requests focus with the keyboard.
                            validateNumber();
                        } else {
                            numberError.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        ErrorLogger.log(TAG+"  input_pn");
                        ErrorLogger.log(e);
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


}
