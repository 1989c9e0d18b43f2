/*
 * Collects the inputs for one operator's recharge or bill payment, validates them, and sends them
 * to the server. onCreate reads the operator from the intent extras and looks it up in
 * AppData.operatorConfigs. That sets the number and amount limits, up to two extra fields (each a
 * textbox or a searchable dropdown) and whether bills are fetched first. In bill mode, View Bill
 * validates the form and calls fetchBill, and onChange then shows the bill and reveals the amount
 * row and pay button. The pay button validates again, asks for confirmation and calls
 * submitRecharge; onRechargeResult updates the stored balance and clears the form. The activity is
 * its own click listener and its own listener for both network replies, and FieldTextWatcher
 * re-validates fields as the user types.
 */
package com.elvetor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppData;
import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.BaseActivity;
import unnamed.BillClient;
import unnamed.ChangeListener;
import unnamed.ConfirmDialog;
import unnamed.AppPreferences2;
import unnamed.ErrorLogger;
import unnamed.ImageLoader;
import unnamed.NetworkUtils;
import unnamed.ApiClient;
import unnamed.InfoListener;
import unnamed.RechargeResponse;

public class RechargeBillActivity extends BaseActivity implements View.OnClickListener, InfoListener, ChangeListener {
    /**
     * Prefix for every ErrorLogger entry; each catch block appends its own short label so log
     * lines can be traced back to the method that failed.
     */
    private static final String TAG = RechargeBillActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate before any other use; dialogs, the network clients and the
     * connectivity check all take it.
     */
    Context context;
    /**
     * Both listener fields are set to this activity in onCreate, so fetch replies land in onChange
     * and recharge replies in onRechargeResult.
     */
    private InfoListener rechargeListener;
    private ChangeListener billListener;
    /**
     * Supplies the session id sent with every request, the marquee text and the balance;
     * onRechargeResult writes a new balance back into it.
     */
    private AppPreferences userSession;
    private AppPreferences2 dataStore;
    private CoordinatorLayout coordinatorLayout;
    private Button rechargeButton;
    /**
     * One progress dialog is shared by the bill fetch and the recharge request. It is made
     * non-cancelable in onCreate, so only hideProgress in a reply callback removes it.
     */
    private ProgressDialog progressDialog;
    private ImageView iconView;
    private TextView balanceText;
    private TextView operatorText;
    private EditText numberInput;
    private EditText amountInput;
    private TextView numberError;
    private TextView amountError;
    private TextView marqueeText;
    private TextView caText;
    private TextView customerNameText;
    private TextView billNumberText;
    private Toolbar toolbar;
    private TextView billAmountText;
    private TextView billDateText;
    private TextView billPeriodText;
    private TextView billStatusText;
    private TextView billDueDateText;
    private TextView maxBillAmountText;
    private TextView acPayText;
    private TextView acPartPaymentText;
    /**
     * These defaults are replaced in onCreate whenever the intent has extras; a key missing from
     * the Bundle yields null, which is why validateOperator also checks operatorCode for null.
     */
    private String rechargeType = "Recharge";
    private String operatorName = "";
    private String operatorCode = "";
    private String iconUrl = "";
    private String toolbarTitle = "Pay";

    /**
     * Both length bounds are inclusive and are overwritten by the matching operator config. With
     * the defaults, a number of 1 to 9 trimmed characters passes validateNumber.
     */
    private int minNumberLength = 1, maxNumberLength = 9;
    /**
     * minAmount is an inclusive lower bound and maxAmount an exclusive upper bound, as
     * validateAmount compares them. With the defaults, 1 and 99999.99 pass but 100000 fails.
     */
    private int minAmount = 1, maxAmount = 100000;
    /**
     * Set from the operator config; when true, the amount row and pay button stay hidden until a
     * fetched bill carries an amount.
     */
    private boolean billMode = false;

    //dropdown parts
    private boolean hasFieldOne = false, fieldOneIsDropdown = false, fieldOneIsTextbox = false;
    /**
     * In onCreate, hasFieldTwo is set to true only together with exactly one of the two type
     * flags. The payload branches in onClick rely on that pairing to choose between the typed text
     * and the selected code.
     */
    private boolean hasFieldTwo = false, fieldTwoIsDropdown = false, fieldTwoIsTextbox = false;
    /**
     * When a field is not required, its validator passes even if the field is empty, and the
     * field's empty text or unset code is sent as is.
     */
    private boolean fieldOneRequired = false, fieldTwoRequired = false;
    /**
     * For dropdown fields the config hint becomes this label. It is reused as the field's hint,
     * the search box hint in the selection dialog and the text of the warning shown when a
     * required choice is missing.
     */
    private String fieldOneLabel = "", fieldTwoLabel = "";
    /**
     * Rebuilt in onCreate as "invalid " followed by the config hint, so a number hint of "Consumer
     * Number" yields "invalid Consumer Number".
     */
    private String invalidNumberMsg = "invalid ", invalidField1Msg = "invalid ", invalidField2Msg = "invalid ", invalidAmountMsg = "invalid ";
    private LinearLayout field1Layout, field2Layout;
    private LinearLayout dropFieldOneLayout, dropFieldTwoLayout;
    private EditText field1Input, field2Input;
    private TextView field1Error, field2Error;
    private EditText dropFieldOne, dropFieldTwo;
    /**
     * Hold the code, not the display name, of the option last tapped in each dialog; they stay
     * null until a tap. The codes are what fetchBill and submitRecharge send.
     */
    private String selectedCodeOne, selectedCodeTwo;
    /**
     * The names shown in each dialog, limited to the current operator. The search watcher replaces
     * each list with its filtered copy, so a tapped position always indexes the list currently
     * shown.
     */
    private ArrayList<String> itemsOne, itemsTwo;
    /**
     * These dialog fields are shared by both selection dialogs and hold the views of whichever
     * dialog was opened most recently.
     */
    private ListView itemList;
    private ArrayAdapter<String> itemAdapter;
    private AlertDialog.Builder dialogBuilder;
    private EditText searchField;
    private TextView selectedCodeText;

    /**
     * requestFocus returns true only when the view actually takes focus, and only then is the soft
     * keyboard asked to stay visible.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends a bill-fetch request with the session, number, operator code and both extra fields,
     * empty for fields the operator lacks. The result arrives in onChange through billListener.
     * Without a network only a dialog is shown and nothing is sent.
     */
    private void fetchBill(String num, String op, String f1, String f2) {
        try {
            // Without a connection no progress dialog is shown, so no later callback has to
            // dismiss one.
            if (NetworkUtils.ConnectionChecker.isConnected(context)) {
                progressDialog.setMessage("Please wait...");
                // The progress dialog cannot be cancelled by the user, so onChange must hide it
                // on every path.
                showProgress();

                // All six keys are always sent; callers pass "" for an extra field the operator
                // does not have.
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConfig.KEY_SESSION_ID, userSession.getSessionId());
                params.put(AppConfig.KEY_NUMBER, num);
                params.put(AppConfig.KEY_OPERATOR_CODE, op);
                params.put(AppConfig.KEY_FIELD1, f1);
                params.put(AppConfig.KEY_FIELD2, f2);
                params.put(AppConfig.KEY_FORMAT, AppConfig.DEFAULT_FORMAT);
                BillClient.getInstance(context).sendRequest(billListener,
                        AppConfig.BILL_FETCH_URL, params);

            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are logged with a label instead of being rethrown, so a failed send leaves
            // the screen as it was; if showProgress had already run, the dialog stays up.
            ErrorLogger.log(TAG + " GETALOP");
            ErrorLogger.log(e);
        }

    }

    /**
     * Same request shape as fetchBill plus the amount. The result arrives in onRechargeResult
     * through rechargeListener. Without a network nothing is sent.
     */
    private void submitRecharge(String number, String amount, String operator, String id1, String id2) {
        try {
            // Uses a different client and loading message from fetchBill, but the same
            // connectivity guard and progress dialog.
            if (NetworkUtils.ConnectionChecker.isConnected(context)) {
                progressDialog.setMessage(AppConfig.LOADING_MESSAGE);
                showProgress();

                // The amount goes out as the trimmed text the user typed, not as the parsed number
                // that validateAmount checked.
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConfig.KEY_SESSION_ID, userSession.getSessionId());
                params.put(AppConfig.KEY_NUMBER, number);
                params.put(AppConfig.KEY_OPERATOR_CODE, operator);
                params.put(AppConfig.KEY_AMOUNT, amount);
                params.put(AppConfig.KEY_FIELD1, id1);
                params.put(AppConfig.KEY_FIELD2, id2);
                params.put(AppConfig.KEY_FORMAT, AppConfig.DEFAULT_FORMAT);
                ApiClient.getInstance(context).post(rechargeListener,
                        AppConfig.URL_RECHARGE, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + "  oRC");
            ErrorLogger.log(e);
        }
    }

    /**
     * The number is judged only by its trimmed length against the configured bounds. For example,
     * with min 10 and max 10, "98765" shows the error and "9876543210" passes. Focus returns to
     * the number field in every branch, including a pass.
     */
    private boolean validateNumber() {
        try {
            if (numberInput.getText().toString().trim().length() < minNumberLength) {
                numberError.setText(invalidNumberMsg);
                numberError.setVisibility(View.VISIBLE);
                focusView(numberInput);
                return false;
            } else if (numberInput.getText().toString().trim().length() > maxNumberLength) {
                numberError.setText(invalidNumberMsg);
                numberError.setVisibility(View.VISIBLE);
                focusView(numberInput);
                return false;
            } else {
                numberError.setVisibility(View.GONE);
                focusView(numberInput);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + "  validateNumber");
            ErrorLogger.log(e);
            return true;
        }
    }

    /**
     * Checks, in order, that the amount is present, that it is at least minAmount, and that it is
     * below maxAmount. Only the first failed check puts its error text and focus on the amount
     * field.
     */
    private boolean validateAmount() {
        try {
            if (amountInput.getText().toString().trim().length() < 1) {
                amountError.setText(invalidAmountMsg);
                amountError.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim())
                    < Double.parseDouble(Integer.toString(minAmount))) {
                amountError.setText(invalidAmountMsg);
                amountError.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim())
                    >= Double.parseDouble(Integer.toString(maxAmount))) {
                amountError.setText(invalidAmountMsg);
                amountError.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else {
                amountError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + "  validateAmount");
            ErrorLogger.log(e);
            return false;
        }
    }

    /**
     * operatorCode comes only from the intent extras. If it is missing or empty, a warning asks
     * the user to pick the operator again, and every submit path stops at this check.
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
        } catch (Exception err) {
            err.printStackTrace();
            ErrorLogger.log(TAG + "  validateOP");
            ErrorLogger.log(err);
            return false;
        }
    }

    /**
     * Checks the displayed name, which onItemClick sets at the same time as selectedCodeOne. The
     * warning text is the field's own label. Optional fields always pass.
     */
    private boolean validateDropFieldOne() {
        try {
            if (fieldOneRequired) {
                if (dropFieldOne.getText().toString().trim().length() < 1) {
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(context.getResources().getString(R.string.oops))
                            .setContentText(fieldOneLabel)
                            .show();
                    return false;
                }
            }
            return true;
        } catch (Exception err) {
            err.printStackTrace();
            ErrorLogger.log(TAG + " VDO");
            ErrorLogger.log(err);
            return false;
        }
    }

    /**
     * Only a required textbox is checked, and only for being non-empty after trimming. Passing
     * clears any error shown earlier.
     */
    private boolean validateFieldOne() {
        try {
            if (fieldOneRequired) {
                if (field1Input.getText().toString().trim().length() < 1) {
                    field1Error.setText(invalidField1Msg);
                    field1Error.setVisibility(View.VISIBLE);
                    focusView(field1Input);
                    return false;
                } else {
                    field1Error.setVisibility(View.GONE);
                }
            }
            return true;
        } catch (Exception err) {
            err.printStackTrace();
            ErrorLogger.log(TAG + " VTO");
            ErrorLogger.log(err);
            return false;
        }

    }

    /**
     * Mirrors validateDropFieldOne for the second dropdown, with fieldTwoLabel as the warning
     * text.
     */
    private boolean validateDropFieldTwo() {
        try {
            if (fieldTwoRequired) {
                if (dropFieldTwo.getText().toString().trim().length() < 1) {
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(context.getResources().getString(R.string.oops))
                            .setContentText(fieldTwoLabel)
                            .show();
                    return false;
                }
            }
            return true;
        } catch (Exception err) {
            err.printStackTrace();
            ErrorLogger.log(TAG + " VDT");
            ErrorLogger.log(err);
            return false;
        }
    }

    /**
     * Mirrors validateFieldOne for the second textbox.
     */
    private boolean validateFieldTwo() {
        try {
            if (fieldTwoRequired) {
                if (field2Input.getText().toString().trim().length() < 1) {
                    field2Error.setText(invalidField2Msg);
                    field2Error.setVisibility(View.VISIBLE);
                    focusView(field2Input);
                    return false;
                } else {
                    field2Error.setVisibility(View.GONE);
                }
            }
            return true;
        } catch (Exception err) {
            err.printStackTrace();
            ErrorLogger.log(TAG + " VDT");
            ErrorLogger.log(err);
            return false;
        }
    }

    /**
     * The isShowing guard makes repeated calls harmless; hideProgress below uses the same guard.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Rebuilds itemsOne from scratch with the names of the options whose operator code equals
     * operatorCode. j always equals the list's size, so each add appends and keeps the source
     * order. If operatorCode is null, no option matches and the list is empty.
     */
    private void filterItemsOne() {
        itemsOne = new ArrayList<String>();
        if (AppData.fieldOneOptions != null && AppData.fieldOneOptions.size() > 0) {
            int j = 0;
            for (int i = 0; i < AppData.fieldOneOptions.size(); i++) {
                if (AppData.fieldOneOptions.get(i).getOperatorCode().equals(operatorCode)) {
                    itemsOne.add(j, AppData.fieldOneOptions.get(i).getName());
                    j++;
                }
            }
        }
    }

    /**
     * Same as filterItemsOne, over AppData.fieldTwoOptions into itemsTwo.
     */
    private void filterItemsTwo() {
        itemsTwo = new ArrayList<String>();
        if (AppData.fieldTwoOptions != null && AppData.fieldTwoOptions.size() > 0) {
            int j = 0;
            for (int i = 0; i < AppData.fieldTwoOptions.size(); i++) {
                if (AppData.fieldTwoOptions.get(i).getOperatorCode().equals(operatorCode)) {
                    itemsTwo.add(j, AppData.fieldTwoOptions.get(i).getName());
                    j++;
                }
            }
        }
    }

    /**
     * Opens a searchable list of field-one option names for the current operator. Typing narrows
     * the list, and tapping a name fills dropFieldOne and records its code. Dialog views and the
     * adapter are stored in the shared fields, so their listeners act on this dialog until another
     * one is opened.
     */
    public void showSelectionDialogOne(final Context context) {
        try {
            View v = View.inflate(context, R.layout.abc_unit, null);

            // Must run before the adapter is created so the list starts with this operator's full
            // set of names.
            filterItemsOne();
            selectedCodeText = (TextView) v.findViewById(R.id.ifsc_select);
            itemList = (ListView) v.findViewById(R.id.banklist);
            itemAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, itemsOne);
            searchField = (EditText) v.findViewById(R.id.search_field);
            searchField.setHint(fieldOneLabel);
            // Each keystroke rebuilds the shown list from the full operator list, not from the
            // previous result.
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence string, int i, int i1, int i2) {
                    ArrayList<String> itemList1;
                    // An empty query restores the full unfiltered list.
                    if (string.length() == 0) {
                        filterItemsOne();
                        itemList1 = itemsOne;
                        itemList.setAdapter(new ArrayAdapter<String>(RechargeBillActivity.this.context, android.R.layout.simple_list_item_1, itemList1));
                    } else {
                        // Re-filtering from scratch means deleting characters widens the results
                        // again. For example, with "North Zone" and "South Zone", "nor" shows one
                        // name and "o" shows both.
                        filterItemsOne();
                        ArrayList<String> filt = new ArrayList<String>(itemsOne.size());
                        for (int k = 0; k < itemsOne.size(); k++) {
                            String item = itemsOne.get(k);

                            // Substring match, both sides lowercased.
                            if (item.toLowerCase().contains(string.toString().toLowerCase())) {
                                filt.add(item);
                            }
                        }

                        // itemsOne is replaced by the filtered list so that onItemClick, which
                        // reads itemsOne.get(i), resolves the tapped row. Tapping row 0 after
                        // typing "sou" gives "South Zone", not the first unfiltered name.
                        itemsOne.clear();
                        itemsOne = filt;
                        itemList.setAdapter(new ArrayAdapter<String>(RechargeBillActivity.this.context, android.R.layout.simple_list_item_1, itemsOne));
                    }
                    itemAdapter.notifyDataSetChanged();

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // The first adapter shows the unfiltered list; the search watcher swaps in new
            // adapters afterwards.
            itemList.setAdapter(itemAdapter);
            itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The tapped name is mapped back to this operator's option of that name, so an
                    // option of another operator with the same name is never the one stored.
                    if (AppData.fieldOneOptions != null && AppData.fieldOneOptions.size() > 0) {
                        for (int k = 0; k < AppData.fieldOneOptions.size(); k++) {
                            if (AppData.fieldOneOptions.get(k).getOperatorCode().equals(operatorCode)
                                    && AppData.fieldOneOptions.get(k).getName().equals(itemsOne.get(i))) {
                                dropFieldOne.setText(AppData.fieldOneOptions.get(k).getName());
                                selectedCodeOne = AppData.fieldOneOptions.get(k).getCode();
                                selectedCodeText.setText(AppData.fieldOneOptions.get(k).getCode());
                                break;
                            }
                        }
                    }
                }
            });

            // Neither button does anything beyond the default dismissal; the choice is already
            // stored when a row is tapped, so Cancel does not undo a selection.
            dialogBuilder = new AlertDialog.Builder(context)
                    .setView(v)
                    .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            dialogBuilder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
    }

    /**
     * Receives bill-fetch replies. The progress dialog is hidden first, on every source, so the
     * non-cancelable dialog never stays up after a reply.
     */
    @Override
    public void onChange(String source, String error) {
        try {
            hideProgress();
            // For the "BILL" source, an error value of "true" is the branch that renders
            // AppData.billDetails. "false" shows the server message from the first bill entry, and
            // any other value shows a generic message.
            if (source.equals("BILL")) {
                try {
                    if (error.equals("true")) {
                        // Only the first entry of billDetails is displayed. An empty or null list
                        // leaves the screen unchanged.
                        if (AppData.billDetails != null && AppData.billDetails.size() > 0) {
                            // Reveals the bill details block that onCreate hides.
                            findViewById(R.id.txt).setVisibility(View.VISIBLE);
                            // Each text field falls back to "N/A" when the value is null or empty.
                            if (AppData.billDetails.get(0).getCustomerName() != null && AppData.billDetails.get(0).getCustomerName().length() > 0) {
                                customerNameText.setText(AppData.billDetails.get(0).getCustomerName());
                            } else {
                                customerNameText.setText("N/A");
                            }

                            if (AppData.billDetails.get(0).getBillNumber() != null && AppData.billDetails.get(0).getBillNumber().length() > 0) {
                                billNumberText.setText("Bill Number : " + AppData.billDetails.get(0).getBillNumber());
                            } else {
                                billNumberText.setText("Bill Number : " + "N/A");
                            }

                            // The bill amount fills the amount field, with the cursor at its end,
                            // and reveals the amount row and the recharge button. Without an amount
                            // both stay hidden, so no payment can start from this bill.
                            if (AppData.billDetails.get(0).getBillAmount() != null && AppData.billDetails.get(0).getBillAmount().length() > 0) {
                                billAmountText.setText("\u20b9 " + AppData.billDetails.get(0).getBillAmount());
                                amountInput.setText(AppData.billDetails.get(0).getBillAmount());
                                amountInput.setSelection(AppData.billDetails.get(0).getBillAmount().length());
                                findViewById(R.id.Amt).setVisibility(View.VISIBLE);
                                focusView(amountInput);
                                findViewById(R.id.recharge).setVisibility(View.VISIBLE);
                            } else {
                                billAmountText.setText("N/A");
                                amountInput.setText("");
                                findViewById(R.id.Amt).setVisibility(View.GONE);
                                findViewById(R.id.recharge).setVisibility(View.GONE);
                            }

                            // Date and period get the same "N/A" fallback, keeping their label
                            // prefixes.
                            if (AppData.billDetails.get(0).getBillDate() != null && AppData.billDetails.get(0).getBillDate().length() > 0) {
                                billDateText.setText("Bill Date : " + AppData.billDetails.get(0).getBillDate());
                            } else {
                                billDateText.setText("Bill Date : N/A");

                            }

                            if (AppData.billDetails.get(0).getBillPeriod() != null && AppData.billDetails.get(0).getBillPeriod().length() > 0) {
                                billPeriodText.setText("Bill Period : " + AppData.billDetails.get(0).getBillPeriod());
                            } else {
                                billPeriodText.setText("Bill Period : N/A");
                            }

                            // The status, pay-account and part-payment rows are always hidden
                            // here, whatever the bill carries.
                            billStatusText.setVisibility(View.GONE);

                            // The due date row is shown only for a non-empty value other than the
                            // literal "NA"; otherwise it is cleared and hidden.
                            if (AppData.billDetails.get(0).getDueDate() != null && !(AppData.billDetails.get(0).getDueDate().equals("NA"))
                                    && AppData.billDetails.get(0).getDueDate().length() > 0) {
                                if (!AppData.billDetails.get(0).getDueDate().equals("NA")) {
                                    billDueDateText.setText("Bill Due Date : " + AppData.billDetails.get(0).getDueDate());
                                    billDueDateText.setVisibility(View.VISIBLE);
                                } else {
                                    billDueDateText.setText("");
                                    billDueDateText.setVisibility(View.GONE);
                                }

                            } else {
                                billDueDateText.setText("");
                                billDueDateText.setVisibility(View.GONE);
                            }

                            if (AppData.billDetails.get(0).getMaxBillAmount() == null) {

                            }

                            // The maximum amount row is shown only when the bill supplies a
                            // non-empty value.
                            if (AppData.billDetails.get(0).getMaxBillAmount() != null && AppData.billDetails.get(0).getMaxBillAmount().length() > 0) {
                                maxBillAmountText.setText("Max Bill Amt : " + AppData.billDetails.get(0).getMaxBillAmount());
                                maxBillAmountText.setVisibility(View.VISIBLE);
                            } else {
                                maxBillAmountText.setText("");
                                maxBillAmountText.setVisibility(View.GONE);
                            }
                            acPayText.setVisibility(View.GONE);
                            acPartPaymentText.setVisibility(View.GONE);
                        }
                    } else {
                        // The message shown for "false" is read from the first entry of
                        // billDetails.
                        if (error.equals("false")) {
                            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(getString(R.string.oops))
                                    .setContentText(AppData.billDetails.get(0).getMessage())
                                    .show();
                        } else {
                            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(getString(R.string.oops))
                                    .setContentText(getString(R.string.something))
                                    .show();
                        }
                    }
                } catch (Exception e) {
                    // A failure while rendering is logged, and the bill block stays partly filled.
                    e.printStackTrace();
                    ErrorLogger.log(TAG + " BILL ST");
                    ErrorLogger.log(e);
                }

            } else if (source.equals("ERROR")) {
                // For the "ERROR" source, and for any other non-"BILL" source below, the error
                // string itself is shown as the dialog text.
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(error)
                        .show();
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(error)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + " ONST");
            ErrorLogger.log(e);
        }
    }

    /**
     * Receives recharge replies. A dialog is shown only when the source is "RECHARGE" and data is
     * present; otherwise an error dialog is shown and the form is kept.
     */
    @Override
    public void onRechargeResult(String source, String error, RechargeResponse data) {
        try {
            hideProgress();
            if (source.equals("RECHARGE") && data != null) {

                SweetAlertDialog adb;
                // SUCCESS, PENDING and FAILED all store the returned balance and redraw it. For
                // example, a balance of "250" is shown as the currency prefix followed by "250.0",
                // because it goes through Double.valueOf(...).toString().
                if (data.getStatus().equals("SUCCESS")) {
                    userSession.setBalance(data.getBalance());
                    balanceText.setText(AppConfig.CURRENCY
                            + Double.valueOf(userSession.getBalance()).toString());
                    adb = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(data.getStatus())
                            .setContentText(data.getMessage());
                } else if (data.getStatus().equals("PENDING")) {
                    userSession.setBalance(data.getBalance());
                    balanceText.setText(AppConfig.CURRENCY
                            + Double.valueOf(userSession.getBalance()).toString());
                    // A pending reply uses the success icon but the pending title string.
                    adb = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(getString(R.string.pending))
                            .setContentText(data.getMessage());
                } else if (data.getStatus().equals("FAILED")) {
                    userSession.setBalance(data.getBalance());
                    balanceText.setText(AppConfig.CURRENCY
                            + Double.valueOf(userSession.getBalance()).toString());
                    adb = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(data.getStatus())
                            .setContentText(data.getMessage());
                } else {
                    // For any other status the balance is left unchanged and only the status and
                    // message are shown.
                    adb = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(data.getStatus())
                            .setContentText(data.getMessage());
                }
                adb.show();
                // The number and amount are cleared after every reply with data, whatever the
                // status. The extra fields and dropdown choices are kept.
                numberInput.setText("");
                amountInput.setText("");
            } else if (source.equals("ERROR")) {
                // The error text is shown as it arrives; other sources, or a null data object, get
                // the generic server message.
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(error)
                        .show();
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + "  oR");
            ErrorLogger.log(e);
        }
    }

    /**
     * Same flow as showSelectionDialogOne, over field-two options, itemsTwo, dropFieldTwo and
     * selectedCodeTwo.
     */
    public void showSelectionDialogTwo(final Context context) {
        try {
            View v = View.inflate(context, R.layout.abc_unit, null);
            filterItemsTwo();
            selectedCodeText = (TextView) v.findViewById(R.id.ifsc_select);
            itemList = (ListView) v.findViewById(R.id.banklist);
            itemAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, itemsTwo);
            searchField = (EditText) v.findViewById(R.id.search_field);
            searchField.setHint(fieldTwoLabel);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence string, int i, int i1, int i2) {
                    ArrayList<String> itemList1;
                    if (string.length() == 0) {
                        // An empty query restores the full list; any other query re-filters from
                        // scratch, so positions always match itemsTwo.
                        filterItemsTwo();
                        itemList1 = itemsTwo;
                        itemList.setAdapter(new ArrayAdapter<String>(RechargeBillActivity.this.context, android.R.layout.simple_list_item_1, itemList1));
                    } else {
                        filterItemsTwo();
                        ArrayList<String> filt = new ArrayList<String>(itemsTwo.size());
                        for (int k = 0; k < itemsTwo.size(); k++) {
                            String item = itemsTwo.get(k);

                            if (item.toLowerCase().contains(string.toString().toLowerCase())) {
                                filt.add(item);
                            }
                        }
                        // Replacing itemsTwo keeps onItemClick's position lookup aligned with the
                        // rows shown.
                        itemsTwo.clear();
                        itemsTwo = filt;
                        itemList.setAdapter(new ArrayAdapter<String>(RechargeBillActivity.this.context, android.R.layout.simple_list_item_1, itemsTwo));
                    }
                    itemAdapter.notifyDataSetChanged();
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            itemList.setAdapter(itemAdapter);
            itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (AppData.fieldTwoOptions != null && AppData.fieldTwoOptions.size() > 0) {
                        for (int k = 0; k < AppData.fieldTwoOptions.size(); k++) {
                            // Name lookup among this operator's field-two options.
                            if (AppData.fieldTwoOptions.get(k).getOperatorCode().equals(operatorCode)
                                    && AppData.fieldTwoOptions.get(k).getName().equals(itemsTwo.get(i))) {
                                dropFieldTwo.setText(AppData.fieldTwoOptions.get(k).getName());
                                selectedCodeTwo = AppData.fieldTwoOptions.get(k).getCode();
                                selectedCodeText.setText(AppData.fieldTwoOptions.get(k).getCode());
                                break;
                            }
                        }
                    }
                }
            });

            // As with dialog one, the buttons only dismiss; the tap has already stored the choice.
            dialogBuilder = new AlertDialog.Builder(context)
                    .setView(v)
                    .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            dialogBuilder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
    }

    /**
     * Handles the two dropdown search buttons, View Bill and the pay button; each case has its own
     * catch, so one failure cannot affect the others.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                //case id for dropfield one
                case R.id.search:
                    // The dialog opens only when options are loaded; a tap with no options does
                    // nothing.
                    try {
                        if (AppData.fieldOneOptions != null && AppData.fieldOneOptions.size() > 0)
                            showSelectionDialogOne(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                //case id for dropfield two
                case R.id.search_two:
                    try {
                        // Same guard for the second dropdown.
                        if (AppData.fieldTwoOptions != null && AppData.fieldTwoOptions.size() > 0)
                            showSelectionDialogTwo(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                //case id for viewBill
                case R.id.view_bill:
                    // The nested branches pick the validators that match the configured fields and
                    // the value sent for each: a dropdown sends its selected code, a textbox its
                    // trimmed text, and an absent field "". The validators short-circuit, so only
                    // the first failing check shows its error or warning.
                    try {
                        String phoneNoStr = "", opcode = "", field1Str = "", field2Str = "";
                        if (hasFieldOne) {
                            if (hasFieldTwo) {
                                // Both fields present: the four type pairs are each handled with
                                // their own validators.
                                if (fieldOneIsDropdown && fieldTwoIsDropdown) {
                                    if (validateOperator() && validateNumber() && validateDropFieldOne() && validateDropFieldTwo()) {
                                        phoneNoStr = numberInput.getText().toString().trim();
                                        opcode = operatorCode;
                                        // The code of the chosen option is sent, not the name
                                        // shown in dropFieldOne.
                                        field1Str = selectedCodeOne;
                                        field2Str = selectedCodeTwo;
                                        fetchBill(phoneNoStr, opcode, field1Str, field2Str);
                                    }
                                } else if (fieldOneIsDropdown && fieldTwoIsTextbox) {
                                    if (validateOperator() && validateNumber() && validateDropFieldOne() && validateFieldTwo()) {
                                        phoneNoStr = numberInput.getText().toString().trim();
                                        opcode = operatorCode;
                                        field1Str = selectedCodeOne;
                                        field2Str = field2Input.getText().toString().trim();
                                        fetchBill(phoneNoStr, opcode, field1Str, field2Str);
                                    }
                                } else if (fieldOneIsTextbox && fieldTwoIsDropdown) {
                                    if (validateOperator() && validateNumber() && validateFieldOne() && validateDropFieldTwo()) {
                                        phoneNoStr = numberInput.getText().toString().trim();
                                        opcode = operatorCode;
                                        field1Str = field1Input.getText().toString().trim();
                                        field2Str = selectedCodeTwo;
                                        fetchBill(phoneNoStr, opcode, field1Str, field2Str);
                                    }
                                } else if (fieldOneIsTextbox && fieldTwoIsTextbox) {
                                    if (validateOperator() && validateNumber() && validateFieldOne() && validateFieldTwo()) {
                                        phoneNoStr = numberInput.getText().toString().trim();
                                        opcode = operatorCode;
                                        field1Str = field1Input.getText().toString().trim();
                                        field2Str = field2Input.getText().toString().trim();
                                        fetchBill(phoneNoStr, opcode, field1Str, field2Str);
                                    }
                                }
                            } else {
                                // Only field one present.
                                if (fieldOneIsDropdown) {
                                    if (validateOperator() && validateNumber() && validateDropFieldOne()) {
                                        phoneNoStr = numberInput.getText().toString().trim();
                                        opcode = operatorCode;
                                        field1Str = selectedCodeOne;
                                        field2Str = "";
                                        fetchBill(phoneNoStr, opcode, field1Str, field2Str);
                                    }
                                } else if (fieldOneIsTextbox) {
                                    if (validateOperator() && validateNumber() && validateFieldOne()) {
                                        phoneNoStr = numberInput.getText().toString().trim();
                                        opcode = operatorCode;
                                        field1Str = field1Input.getText().toString().trim();
                                        field2Str = "";
                                        fetchBill(phoneNoStr, opcode, field1Str, field2Str);
                                    }
                                }
                            }
                        } else {
                            // Only field two present; field one is sent as "".
                            if (hasFieldTwo) {
                                if (fieldTwoIsDropdown) {
                                    if (validateOperator() && validateNumber() && validateDropFieldTwo()) {
                                        phoneNoStr = numberInput.getText().toString().trim();
                                        opcode = operatorCode;
                                        field1Str = "";
                                        field2Str = selectedCodeTwo;
                                        fetchBill(phoneNoStr, opcode, field1Str, field2Str);
                                    }
                                } else if (fieldTwoIsTextbox) {
                                    if (validateOperator() && validateNumber() && validateFieldTwo()) {
                                        phoneNoStr = numberInput.getText().toString().trim();
                                        opcode = operatorCode;
                                        field1Str = "";
                                        field2Str = field2Input.getText().toString().trim();
                                        fetchBill(phoneNoStr, opcode, field1Str, field2Str);
                                    }
                                }
                            } else {
                                // No extra fields: only the operator and number are checked.
                                if (validateOperator() && validateNumber()) {
                                    phoneNoStr = numberInput.getText().toString().trim();
                                    opcode = operatorCode;
                                    field1Str = "";
                                    field2Str = "";
                                    fetchBill(phoneNoStr, opcode, field1Str, field2Str);
                                }
                            }
                        }

                        // The keyboard is hidden after every View Bill tap, whether or not
                        // validation passed and a request went out.
                        InputMethodManager inputManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);

                        inputManager.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;
                //Id for rech_btn Click listener
                case R.id.recharge:
                    // The pay button. After the validators pass, a confirmation dialog shows the
                    // icon, the amount with the currency prefix, the operator name and the number.
                    try {
                        // The validators run in this fixed order with the amount last, each extra-field
                        // check only for its own type. Nothing is sent until Continue is tapped.
                        if (validateOperator() && validateNumber() && (!fieldOneIsDropdown || validateDropFieldOne()) && (!fieldOneIsTextbox || validateFieldOne())
                                && (!fieldTwoIsDropdown || validateDropFieldTwo()) && (!fieldTwoIsTextbox || validateFieldTwo()) && validateAmount()) {
                            // The icon is the drawable that ImageLoader put into iconView in
                            // onCreate.
                            new ConfirmDialog.ConfirmDialogBuilder(this)
                                    .setIcon(iconView.getDrawable())
                                    .setAmount(AppConfig.CURRENCY + amountInput.getText().toString().trim())
                                    .setOperatorName(operatorName)
                                    .setNumber(numberInput.getText().toString().trim())
                                    .setCancelColor(R.color.red)
                                    .setCancelText(getResources().getString(R.string.cancel))
                                    .setCancelListener(new ConfirmDialog.CancelListener() {
                                        @Override
                                        public void onClick(View view, Dialog dialog) {
                                            // Cancelling clears the number and amount, so the user
                                            // has to enter them again.
                                            dialog.dismiss();
                                            numberInput.setText("");
                                            amountInput.setText("");
                                        }
                                    })
                                    .setConfirmText(getResources().getString(R.string.Continue))
                                    .setConfirmColor(R.color.green)
                                    .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onClick(View view, Dialog dialog) {
                                            // Values are read again when Continue is tapped, not
                                            // when the dialog opened. Field choices follow the
                                            // same rule as View Bill: a code for a dropdown,
                                            // trimmed text for a textbox, "" when absent.
                                            dialog.dismiss();
                                            String phoneNoStr = "", amountStr = "", opcode = "", field1Str = "", field2Str = "";
                                            if (hasFieldOne) {
                                                if (hasFieldTwo) {
                                                    if (fieldOneIsDropdown && fieldTwoIsDropdown) {
                                                        phoneNoStr = numberInput.getText().toString().trim();
                                                        amountStr = amountInput.getText().toString().trim();
                                                        opcode = operatorCode;
                                                        field1Str = selectedCodeOne;
                                                        field2Str = selectedCodeTwo;
                                                    } else if (fieldOneIsDropdown && fieldTwoIsTextbox) {
                                                        phoneNoStr = numberInput.getText().toString().trim();
                                                        amountStr = amountInput.getText().toString().trim();
                                                        opcode = operatorCode;
                                                        field1Str = selectedCodeOne;
                                                        field2Str = field2Input.getText().toString().trim();
                                                    } else if (fieldOneIsTextbox && fieldTwoIsDropdown) {
                                                        phoneNoStr = numberInput.getText().toString().trim();
                                                        amountStr = amountInput.getText().toString().trim();
                                                        opcode = operatorCode;
                                                        field1Str = field1Input.getText().toString().trim();
                                                        field2Str = selectedCodeTwo;
                                                    } else if (fieldOneIsTextbox && fieldTwoIsTextbox) {
                                                        phoneNoStr = numberInput.getText().toString().trim();
                                                        amountStr = amountInput.getText().toString().trim();
                                                        opcode = operatorCode;
                                                        field1Str = field1Input.getText().toString().trim();
                                                        field2Str = field2Input.getText().toString().trim();
                                                    } else {
                                                        return;
                                                    }
                                                } else {
                                                    // With only field one present, the textbox is
                                                    // checked before the dropdown; the last else sends
                                                    // no extra field values.
                                                    if (fieldOneIsTextbox) {
                                                        phoneNoStr = numberInput.getText().toString().trim();
                                                        amountStr = amountInput.getText().toString().trim();
                                                        opcode = operatorCode;
                                                        field1Str = field1Input.getText().toString().trim();
                                                        field2Str = "";
                                                    } else if (fieldOneIsDropdown) {
                                                        phoneNoStr = numberInput.getText().toString().trim();
                                                        amountStr = amountInput.getText().toString().trim();
                                                        opcode = operatorCode;
                                                        field1Str = selectedCodeOne;
                                                        field2Str = "";
                                                    } else {
                                                        phoneNoStr = numberInput.getText().toString().trim();
                                                        amountStr = amountInput.getText().toString().trim();
                                                        opcode = operatorCode;
                                                        field1Str = "";
                                                        field2Str = "";
                                                    }
                                                }
                                            } else {
                                                // With only field two present, the same order
                                                // applies and field one is always "".
                                                if (hasFieldTwo) {
                                                    if (fieldTwoIsTextbox) {
                                                        phoneNoStr = numberInput.getText().toString().trim();
                                                        amountStr = amountInput.getText().toString().trim();
                                                        opcode = operatorCode;
                                                        field1Str = "";
                                                        field2Str = field2Input.getText().toString().trim();
                                                    } else if (fieldTwoIsDropdown) {
                                                        phoneNoStr = numberInput.getText().toString().trim();
                                                        amountStr = amountInput.getText().toString().trim();
                                                        opcode = operatorCode;
                                                        field1Str = "";
                                                        field2Str = selectedCodeTwo;
                                                    } else {
                                                        phoneNoStr = numberInput.getText().toString().trim();
                                                        amountStr = amountInput.getText().toString().trim();
                                                        opcode = operatorCode;
                                                        field1Str = "";
                                                        field2Str = "";
                                                    }
                                                } else {
                                                    phoneNoStr = numberInput.getText().toString().trim();
                                                    amountStr = amountInput.getText().toString().trim();
                                                    opcode = operatorCode;
                                                    field1Str = "";
                                                    field2Str = "";
                                                }
                                            }
                                            // Sends the assembled values; the reply arrives in
                                            // onRechargeResult.
                                            submitRecharge(phoneNoStr, amountStr, opcode, field1Str, field2Str);
                                        }
                                    })
                                    .build()
                                    .show();
                        }
                        // The keyboard is hidden after any pay-button tap, even when validation
                        // fails and no dialog opens.
                        InputMethodManager inputManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);

                        inputManager.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.log(TAG + "  rechclk()");
                        ErrorLogger.log(e);
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + "  onClk");
            ErrorLogger.log(e);
        }
    }

    /**
     * Reads the intent extras, binds the views, then applies the operator config. The config sets
     * the limits, input types, extra fields, bill mode and error texts that every later method
     * depends on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the keyboard does not open with the window; it is set again
        // after the fields are bound.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargebill);
        // The context and both listener fields must be assigned before any request or dialog can
        // run.
        context = this;
        billListener = this;
        rechargeListener = this;
        userSession = new AppPreferences(context);
        dataStore = new AppPreferences2(context);
        progressDialog = new ProgressDialog(this);
        // Back presses cannot close the progress dialog; only the reply callbacks dismiss it.
        progressDialog.setCancelable(false);
        try {
            // Any key missing from the extras sets its field to null, replacing the default.
            Bundle b = getIntent().getExtras();
            if (b != null) {
                rechargeType = (String) b.get(AppConfig.EXTRA_SERVICE_TYPE);
                operatorCode = (String) b.get(AppConfig.EXTRA_OPERATOR_CODE);
                iconUrl = (String) b.get(AppConfig.EXTRA_ICON_URL);
                operatorName = (String) b.get(AppConfig.EXTRA_OPERATOR_NAME);
                toolbarTitle = (String) b.get(AppConfig.EXTRA_TITLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorprepaid);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(toolbarTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        marqueeText = (TextView) findViewById(R.id.marqueetext);
        marqueeText.setSingleLine(true);
        // The marquee text is parsed as HTML; single-line mode and setSelected(true) are what let
        // a TextView marquee scroll.
        marqueeText.setText(Html.fromHtml(userSession.getMarqueeText()));
        marqueeText.setSelected(true);
        balanceText = (TextView) findViewById(R.id.balance);
        // Same format as onRechargeResult: the currency prefix followed by the balance as a
        // double's string, for example "100.0".
        balanceText.setText(AppConfig.CURRENCY
                + Double.valueOf(userSession.getBalance()).toString());
        iconView = (ImageView) findViewById(R.id.icon);
        ImageLoader.load(iconView, iconUrl, null);
        operatorText = (TextView) findViewById(R.id.input_op);
        operatorText.setText(operatorName);
        numberInput = (EditText) findViewById(R.id.input_postpaidnumber);
        focusView(numberInput);
        numberError = (TextView) findViewById(R.id.errorpostpaidNumber);
        amountInput = (EditText) findViewById(R.id.input_amount);
        amountError = (TextView) findViewById(R.id.errorinputAmount);
        rechargeButton = (Button) findViewById(R.id.recharge);
        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.view_bill).setOnClickListener(this);
        // Live validation for the number and amount; the extra-field watchers are added only once
        // an operator config matches.
        numberInput.addTextChangedListener(new FieldTextWatcher(numberInput));
        amountInput.addTextChangedListener(new FieldTextWatcher(amountInput));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        caText = (TextView) findViewById(R.id.ca_text);
        customerNameText = (TextView) findViewById(R.id.bill_cust_name);
        billNumberText = (TextView) findViewById(R.id.bill_number);
        billAmountText = (TextView) findViewById(R.id.b_amt);
        billDateText = (TextView) findViewById(R.id.billdate);
        billPeriodText = (TextView) findViewById(R.id.billperiod);
        billStatusText = (TextView) findViewById(R.id.b_status);
        billDueDateText = (TextView) findViewById(R.id.b_due);
        maxBillAmountText = (TextView) findViewById(R.id.b_max);
        acPayText = (TextView) findViewById(R.id.ac_pay);
        acPartPaymentText = (TextView) findViewById(R.id.ac_part_ment);
        try {
            findViewById(R.id.view_bill).setOnClickListener(this);
            // The bill details block starts hidden; onChange reveals it after a successful fetch.
            findViewById(R.id.txt).setVisibility(View.GONE);
            dropFieldOneLayout = (LinearLayout) findViewById(R.id.show_drop_field_one);
            dropFieldOne = (EditText) findViewById(R.id.drop_field_one);
            findViewById(R.id.search).setOnClickListener(this);
            field1Layout = (LinearLayout) findViewById(R.id.field1);
            field1Input = (EditText) findViewById(R.id.input_field1);
            field1Error = (TextView) findViewById(R.id.errorinputfield1);
            dropFieldTwoLayout = (LinearLayout) findViewById(R.id.show_drop_field_two);
            dropFieldTwo = (EditText) findViewById(R.id.drop_field_two);
            findViewById(R.id.search_two).setOnClickListener(this);
            field2Layout = (LinearLayout) findViewById(R.id.field2);
            field2Input = (EditText) findViewById(R.id.input_field2);
            field2Error = (TextView) findViewById(R.id.errorinputfield2);
            // Every enabled config whose operator code matches is applied in list order, so with
            // duplicates the last one wins. If none matches, the field defaults stay and the
            // layout's own visibilities are kept.
            if (AppData.operatorConfigs != null && AppData.operatorConfigs.size() > 0) {
                for (int i = 0; i < AppData.operatorConfigs.size(); i++) {
                    if (AppData.operatorConfigs.get(i).getOperatorCode().equals(operatorCode)
                            && AppData.operatorConfigs.get(i).getEnabled().equals("true")) {
                        numberInput.setHint(AppData.operatorConfigs.get(i).getNumberHint());
                        minNumberLength = AppData.operatorConfigs.get(i).getMinLength();
                        maxNumberLength = AppData.operatorConfigs.get(i).getMaxLength();
                        // An input type other than ALPHANUMERIC or NUMERIC leaves the number
                        // field's type as the layout set it.
                        if (AppData.operatorConfigs.get(i).getNumberInputType().equals("ALPHANUMERIC")) {
                            numberInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        } else if (AppData.operatorConfigs.get(i).getNumberInputType().equals("NUMERIC")) {
                            numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        amountInput.setHint(AppData.operatorConfigs.get(i).getAmountHint());
                        minAmount = AppData.operatorConfigs.get(i).getMinAmount();
                        maxAmount = AppData.operatorConfigs.get(i).getMaxAmount();
                        // A field counts as present only when it is enabled with the type
                        // "textbox" or "dropdown"; any other type hides both of its layouts.
                        if (AppData.operatorConfigs.get(i).getField1Enabled().equals("true") && AppData.operatorConfigs.get(i).getField1Type().equals("textbox")) {
                            hasFieldOne = true;
                            fieldOneIsTextbox = true;
                            field1Layout.setVisibility(View.VISIBLE);
                            field1Input.setHint(AppData.operatorConfigs.get(i).getField1Hint());

                            // Unlike the number field, an unknown type here falls back to plain
                            // text.
                            if (AppData.operatorConfigs.get(i).getField1InputType().equals("ALPHANUMERIC")) {
                                field1Input.setInputType(InputType.TYPE_CLASS_TEXT);
                            } else if (AppData.operatorConfigs.get(i).getField1InputType().equals("NUMERIC")) {
                                field1Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                field1Input.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            fieldOneRequired = AppData.operatorConfigs.get(i).isField1Required();
                        } else if (AppData.operatorConfigs.get(i).getField1Enabled().equals("true") && AppData.operatorConfigs.get(i).getField1Type().equals("dropdown")) {
                            hasFieldOne = true;
                            fieldOneIsDropdown = true;
                            dropFieldOneLayout.setVisibility(View.VISIBLE);
                            fieldOneLabel = AppData.operatorConfigs.get(i).getField1Hint();
                            dropFieldOne.setHint(fieldOneLabel);
                            // Pre-fills itemsOne; the selection dialog rebuilds it anyway each
                            // time it opens.
                            filterItemsOne();
                            fieldOneRequired = AppData.operatorConfigs.get(i).isField1Required();
                        } else {
                            // Clears all three flags so the submit branches treat field one as
                            // absent and send "".
                            hasFieldOne = false;
                            fieldOneIsTextbox = false;
                            field1Layout.setVisibility(View.GONE);

                            fieldOneIsDropdown = false;
                            dropFieldOneLayout.setVisibility(View.GONE);
                        }
                        // Field two follows the same textbox, dropdown or hidden rules as field
                        // one.
                        if (AppData.operatorConfigs.get(i).getField2Enabled().equals("true") && AppData.operatorConfigs.get(i).getField2Type().equals("textbox")) {
                            hasFieldTwo = true;
                            fieldTwoIsTextbox = true;
                            field2Layout.setVisibility(View.VISIBLE);
                            field2Input.setHint(AppData.operatorConfigs.get(i).getField2Hint());

                            if (AppData.operatorConfigs.get(i).getField2InputType().equals("ALPHANUMERIC")) {
                                field2Input.setInputType(InputType.TYPE_CLASS_TEXT);
                            } else if (AppData.operatorConfigs.get(i).getField2InputType().equals("NUMERIC")) {
                                field2Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                field2Input.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            fieldTwoRequired = AppData.operatorConfigs.get(i).isField2Required();
                        } else if (AppData.operatorConfigs.get(i).getField2Enabled().equals("true") && AppData.operatorConfigs.get(i).getField2Type().equals("dropdown")) {
                            hasFieldTwo = true;
                            fieldTwoIsDropdown = true;
                            dropFieldTwoLayout.setVisibility(View.VISIBLE);
                            fieldTwoLabel = AppData.operatorConfigs.get(i).getField2Hint();
                            dropFieldTwo.setHint(fieldTwoLabel);
                            filterItemsTwo();
                            fieldTwoRequired = AppData.operatorConfigs.get(i).isField2Required();
                        } else {
                            hasFieldTwo = false;
                            fieldTwoIsTextbox = false;
                            field2Layout.setVisibility(View.GONE);

                            fieldTwoIsDropdown = false;
                            dropFieldTwoLayout.setVisibility(View.GONE);
                        }
                        // In bill mode the pay controls are hidden until onChange shows them;
                        // otherwise View Bill is hidden and the amount can be entered directly.
                        billMode = AppData.operatorConfigs.get(i).isBillFetch();
                        // In bill mode the amount row and the recharge button start hidden.
                        // onChange reveals them only when a fetched bill carries an amount.
                        if (billMode) {
                            findViewById(R.id.view_bill).setVisibility(View.VISIBLE);
                            findViewById(R.id.Amt).setVisibility(View.GONE);
                            findViewById(R.id.errorinputAmount).setVisibility(View.GONE);
                            findViewById(R.id.recharge).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.view_bill).setVisibility(View.GONE);
                            findViewById(R.id.Amt).setVisibility(View.VISIBLE);
                            findViewById(R.id.recharge).setVisibility(View.VISIBLE);
                        }
                        // Error texts combine "invalid " with each hint, so an amount hint of
                        // "Amount" yields "invalid Amount".
                        invalidNumberMsg = "invalid " + AppData.operatorConfigs.get(i).getNumberHint();
                        invalidField1Msg = "invalid " + AppData.operatorConfigs.get(i).getField1Hint();
                        invalidField2Msg = "invalid " + AppData.operatorConfigs.get(i).getField2Hint();
                        invalidAmountMsg = "invalid " + AppData.operatorConfigs.get(i).getAmountHint();

                        // Attached for both fields even when a field is hidden; validateFieldOne
                        // and validateFieldTwo pass for fields that are not required.
                        field1Input.addTextChangedListener(new FieldTextWatcher(field1Input));
                        field2Input.addTextChangedListener(new FieldTextWatcher(field2Input));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
    }

    /**
     * One watcher per input. On each change it re-validates the field it was built for, matched by
     * view id, and clears the error when the field becomes empty.
     */
    class FieldTextWatcher implements TextWatcher {
        private View view;

        private FieldTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            switch (view.getId()) {
                //Id for Amount text Change listener
                case R.id.input_amount:
                    // Non-empty input is validated on every keystroke; clearing the field hides
                    // the error and resets the pay button label.
                    if (!amountInput.getText().toString().trim().isEmpty()) {
                        validateAmount();
                        // A lone "0" is wiped out. Setting the text to "" fires this watcher
                        // again, and that pass takes the empty branch, which hides the error
                        // validateAmount just showed and resets the button label.
                        if (amountInput.getText().toString().trim().equals("0")) {
                            amountInput.setText("");
                            return;
                        }
                        // The button label gains the amount, for example the pay string, two
                        // spaces, the currency prefix and "250".
                        rechargeButton.setText(getString(R.string.rech_pay)
                                + "  " + AppConfig.CURRENCY + amountInput.getText().toString().trim());
                    } else {
                        amountError.setVisibility(View.GONE);
                        rechargeButton.setText(getString(R.string.rech_pay));
                    }
                    break;

                //Id for Mobile Number Text Change Listener
                case R.id.input_postpaidnumber:
                    // Number input gets the same treatment: live length validation while
                    // non-empty, error hidden when cleared.
                    try {
                        if (!numberInput.getText().toString().trim().isEmpty()) {
                            validateNumber();
                        } else {
                            numberError.setVisibility(View.GONE);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.log(TAG + "  input_pn");
                        ErrorLogger.log(e);
                    }
                    break;

                // Textbox fields are validated only for being required and non-empty, so typing
                // anything clears their error.
                case R.id.input_field1:
                    try {
                        if (!field1Input.getText().toString().trim().isEmpty()) {
                            validateFieldOne();
                        } else {
                            field1Error.setVisibility(View.GONE);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.log(TAG + "  input_pn");
                        ErrorLogger.log(e);
                    }
                    break;

                case R.id.input_field2:
                    try {
                        if (!field2Input.getText().toString().trim().isEmpty()) {
                            validateFieldTwo();
                        } else {
                            field2Error.setVisibility(View.GONE);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.log(TAG + "  input_pn");
                        ErrorLogger.log(e);
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
