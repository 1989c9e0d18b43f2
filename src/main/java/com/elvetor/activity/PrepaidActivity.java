/*
 * Runs a prepaid recharge screen. onCreate reads the operator from the launching intent, marks
 * that operator's plan flags with loadOperator, and applies any matching per-operator config from
 * AppData: number and amount limits, hints, and up to two extra fields, each shown either as a
 * textbox or as a searchable bank dropdown. FieldWatcher checks inputs as the user types, and the
 * recharge button runs the same validators in a fixed chain before showing a confirm dialog.
 * Confirming calls submitRecharge, which posts the form and keeps a progress dialog up until
 * onRechargeResult shows the outcome and refreshes the stored balance.
 */
package com.elvetor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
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
import android.widget.Toast;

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
import unnamed.ConfirmDialog.CancelListener;
import unnamed.ConfirmDialog.ConfirmDialogBuilder;
import unnamed.ConfirmDialog.ConfirmListener;
import unnamed.ErrorLogger;
import unnamed.ImageLoader;
import unnamed.InfoListener;
import unnamed.NetworkUtils.ConnectionChecker;
import unnamed.OperatorItem;
import unnamed.RechargeResponse;

/**
 * The activity registers itself as its own click handler, and onCreate also stores it in
 * rechargeListener and globalListener, so the callbacks below land on this same instance.
 */
public class PrepaidActivity extends BaseActivity implements View.OnClickListener, InfoListener, ActivityCallback {
    private static final String TAG = PrepaidActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate. It serves as the Context for dialogs, list adapters, the
     * connectivity check and the API client.
     */
    Context context;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private AppPreferences session;
    private AppPreferences2 preferences;
    private EditText numberInput, amountInput;
    private TextView balanceText, operatorText, numberError, amountError;
    private Button rechargeButton;
    private TextView marqueeText;
    private ProgressDialog progressDialog;
    private ImageView iconView;
    /**
     * After onCreate both fields point at this activity. rechargeListener is handed to
     * ApiClient.post in submitRecharge, and globalListener is copied into
     * AppConfig.GLOBAL_LISTENER.
     */
    private InfoListener rechargeListener;
    private ActivityCallback globalListener;


    /**
     * Rebuilt from the session's operators JSON on every loadOperator call. It stays null when the
     * intent carried no extras, because loadOperator then never runs.
     */
    List<OperatorItem> operators;


    /**
     * These fields receive the name tapped in a bank dialog. validateDropOne and validateDropTwo
     * check their text, not the picked code.
     */
    private EditText dropFieldOne,dropFieldTwo;
    private LinearLayout dropLayoutOne,dropLayoutTwo;
    /**
     * Names of the AppData bank entries whose operator code equals operatorCode, in AppData order.
     * The search watcher replaces each list with a filtered copy, and item clicks index into
     * whatever list is current.
     */
    private ArrayList<String> bankNamesOne,bankNamesTwo;
    private ListView bankList;
    /**
     * Code of the entry last tapped in each dialog, and null until a row is tapped. When that
     * field is a dropdown, the confirm listener sends this code rather than the shown name.
     */
    private String selectedCodeOne,selectedCodeTwo;

    /**
     * Both dialogs share these view fields, and each dialog call reassigns them to widgets from
     * its freshly inflated layout.
     */
    private ArrayAdapter<String > bankAdapter;
    private EditText searchField;
    private TextView ifscText;



    private LinearLayout field1Layout,field2Layout;
    private EditText field1Input,field2Input;
    private TextView field1Error,field2Error;
    private AlertDialog.Builder bankDialogBuilder;




    /**
     * onCreate overwrites these from the intent extras when a bundle is present. operatorCode is
     * then also the key used to match field configs and bank entries.
     */
    private String serviceType = "Recharge";
    private String operatorName = "";
    private String operatorCode = "";
    private String iconUrl = "";
    private String category = "MOBILE";

    /**
     * loadOperator fills these from the matching operator entry. selectedOperator and selectedCode
     * go into the plan screen intent, and hasPlans and hasRoffer decide whether the two plan icons
     * are shown.
     */
    private String selectedOperator = "";
    private String selectedCode = "";
    private String hasPlans = "";
    private String hasRoffer = "";


    /**
     * These defaults hold until a matching field config replaces them. validateNumber compares the
     * trimmed length with the first two, and validateAmount compares the parsed amount with the
     * last two; all bounds are inclusive.
     */
    private int minNumberLength = 1;
    private int maxNumberLength = 9;
    private int minAmount = 1;
    private int maxAmount = 100000;
    private boolean fixedAmount = false;


    /**
     * In onCreate, an enabled field also gets exactly one of its Dropdown or Textbox flags set;
     * the confirm listener relies on these to pick what to send.
     */
    private boolean field1Enabled=false;
    private boolean field1Dropdown=false;
    private boolean field1Textbox=false;

    private boolean field2Enabled=false;
    private boolean field2Dropdown=false;
    private boolean field2Textbox=false;

    /**
     * Copied from the config. When false, the matching validator returns true for any input,
     * including an empty one.
     */
    private boolean field1Required=false;
    private boolean field2Required=false;

    /**
     * Each dropdown hint is reused in two places: as the search hint in its dialog, and as the
     * warning text when a required dropdown is still empty.
     */
    private String dropHintOne="";
    private String dropHintTwo="";

    /**
     * Each message starts as a bare prefix, and onCreate appends the config hint to it. A hint of
     * "Account Number" yields "invalid Account Number".
     */
    private String numberErrorMsg = "invalid ";
    private String field1ErrorMsg = "invalid ";
    private String field2ErrorMsg = "invalid ";
    private String amountErrorMsg = "invalid ";


    // Validates the watched input while the user types.
    class FieldWatcher implements TextWatcher {

        /**
         * Only this view's id is read, to choose which input's rules apply. onCreate gives each
         * watched EditText its own instance.
         */
        private View watchedView;

        private FieldWatcher(View view) {
            watchedView = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Dispatches on the watched view's id. An input that is empty after trimming hides its
            // error instead of being validated, so clearing a field never shows an error.
            switch (watchedView.getId()) {
                case R.id.input_prepaidnumber:
                    try {
                        if (!numberInput.getText().toString().trim().isEmpty()) {
                            // validateNumber moves focus back to the number input on every
                            // keystroke, whether the value passes or not.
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


                case R.id.input_field1:
                    try {
                        if (!field1Input.getText().toString().trim().isEmpty()) {
                            // The trimmed text is non-empty here, so validateFieldOne can never
                            // fail from this path; it only hides the error when the field is
                            // required.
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
                            // Same reasoning as for field1: non-empty text can only pass
                            // validateFieldTwo, which then hides any shown error.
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



                case R.id.input_amount:
                    if (!amountInput.getText().toString().trim().isEmpty()) {
                        // An out-of-range or unparsable amount shows the error, but the text is
                        // kept and the button label below still takes the typed value.
                        validateAmount();
                        // Typing exactly "0" clears the field. That setText re-enters this watcher
                        // with empty text, which hides the error and resets the label. Values such
                        // as "00" or "0.5" are not cleared.
                        if (amountInput.getText().toString().trim().equals("0")) {
                            amountInput.setText("");
                        } else {
                            // The label shows the typed amount, e.g. "150" becomes the recharge
                            // text plus CURRENCY + "150".
                            rechargeButton.setText(getString(R.string.recharges) + "  " + AppConfig.CURRENCY + amountInput.getText().toString().trim());
                        }
                    } else {
                        // With the amount empty, the button drops back to the plain recharge
                        // label.
                        amountError.setVisibility(View.GONE);
                        rechargeButton.setText(getString(R.string.recharges));
                    }
                    break;
            }
        }
    }

    /**
     * The keyboard is forced visible only if the view actually took focus. Every failing inline
     * validator calls this so the cursor lands on the bad input.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Finds the operator entry whose "operator" value equals the given code, records its code and
     * plan flags, and then shows or hides the browse-plan and offer icons. It calls findViewById,
     * so it must run after setContentView.
     */
    private void loadOperator(String operator) {
        try {
            operators = new ArrayList<>();
            JSONArray array;
            // A stored string of length 0 or 1 is skipped, which leaves the list empty. Anything
            // longer must be a JSON array of objects carrying all four keys; otherwise parsing or
            // getString throws and the catch ends the method.
            if (session.getOperatorsJson().length() > 1) {
                array = new JSONArray(session.getOperatorsJson());
                for (int j = 0; j < array.length(); j++) {
                    JSONObject obj = array.getJSONObject(j);
                    OperatorItem item = new OperatorItem();
                    item.setOperator(obj.getString("operator"));
                    item.setCode(obj.getString("code"));
                    item.setSimple(obj.getString("simple"));
                    item.setRoffer(obj.getString("roffer"));
                    operators.add(item);
                }
            }
            if (operators != null && operators.size() > 0) {
                // There is no break, so when several entries share the operator value, the last
                // one's fields win. With no match, the selected fields keep the values they
                // already had.
                for (int j = 0; j < operators.size(); j++) {
                    if (operators.get(j).getOperator().equals(operator)) {
                        selectedCode = operators.get(j).getCode();
                        selectedOperator = operators.get(j).getOperator();
                        hasPlans = operators.get(j).getSimple();
                        hasRoffer = operators.get(j).getRoffer();
                    }
                }
                // Each icon is shown only when its flag string is non-empty. Any non-empty value
                // counts, even "0".
                if (!selectedOperator.isEmpty() && selectedOperator.length() > 0) {
                    if (!selectedCode.isEmpty() && selectedCode.length() > 0) {
                        if (!hasPlans.isEmpty() && hasPlans.length() > 0) {
                            findViewById(R.id.mdi_browseplan).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.mdi_browseplan).setVisibility(View.GONE);
                        }
                        if (!hasRoffer.isEmpty() && hasRoffer.length() > 0) {
                            findViewById(R.id.mdi_roffer).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.mdi_roffer).setVisibility(View.GONE);
                        }
                    } else {
                        findViewById(R.id.mdi_browseplan).setVisibility(View.GONE);
                        findViewById(R.id.mdi_roffer).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.mdi_browseplan).setVisibility(View.GONE);
                    findViewById(R.id.mdi_roffer).setVisibility(View.GONE);
                }
            } else {
                // When the list is empty, only the selection is cleared; the two icons keep
                // whatever visibility the layout gave them.
                selectedOperator = "";
                selectedCode = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }

    }

    /**
     * Builds the form parameters and posts them through ApiClient. The progress dialog shown here
     * cannot be cancelled, and in this class only onRechargeResult hides it. When offline, nothing
     * is sent and a warning dialog appears instead.
     */
    private void submitRecharge(String number, String amount, String opCode, String field1, String field2) {
        try {
            if (ConnectionChecker.isConnected(context)) {
                progressDialog.setMessage(AppConfig.LOADING_MESSAGE);
                showProgress();
                // field1 and field2 are always put in the map. The confirm listener passes "" for
                // fields that are disabled.
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.KEY_TOKEN, session.getToken());
                params.put(AppConfig.KEY_NUMBER, number);
                params.put(AppConfig.KEY_OPERATOR_CODE, opCode);
                params.put(AppConfig.KEY_AMOUNT, amount);
                params.put(AppConfig.KEY_FIELD1, field1);
                params.put(AppConfig.KEY_FIELD2, field2);
                params.put(AppConfig.KEY_ACTION, AppConfig.ACTION_RECHARGE);
                // rechargeListener is this activity, as set in onCreate.
                ApiClient.getInstance(context).post(rechargeListener, AppConfig.URL_RECHARGE, params);

            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + "  oRC");
            ErrorLogger.log(e);
        }
    }

    /**
     * Only checks and warns. When READ_CONTACTS is missing on API 23 or later, it shows a toast
     * and returns false without requesting the permission. Older versions grant permissions at
     * install time, so they return true.
     */
    private boolean checkContactPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, context.getString(R.string.contact), Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + "  logincheckPer()");
            ErrorLogger.log(e);
            return false;
        }
    }

    /**
     * Checks the trimmed length against minNumberLength..maxNumberLength. With both limits at 10,
     * "98765" fails and any 10-character entry passes. The content itself is not checked, so
     * letters count toward the length. Focus moves to the number field in every branch, including
     * success.
     */
    private boolean validateNumber() {
        try {
            if (numberInput.getText().toString().trim().length() < minNumberLength) {
                numberError.setText(numberErrorMsg);
                numberError.setVisibility(View.VISIBLE);
                focusView(numberInput);
                return false;
            } else if (numberInput.getText().toString().trim().length() > maxNumberLength) {
                numberError.setText(numberErrorMsg);
                numberError.setVisibility(View.VISIBLE);
                focusView(numberInput);
                return false;
            } else {
                numberError.setVisibility(View.GONE);
                focusView(numberInput);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + "  validateNumber");
            ErrorLogger.log(e);
            return true;
        }
    }

    /**
     * Parses the trimmed text as a double and compares it with the int limits converted to double,
     * both bounds inclusive. With minAmount 10 and maxAmount 500: "9.99" fails, "10" and "500"
     * pass, and "500.01" fails. Text that is not a number makes parseDouble throw; the catch then
     * returns false without showing the error view.
     */
    private boolean validateAmount() {
        try {
            if (amountInput.getText().toString().trim().isEmpty()) {
                amountError.setText(amountErrorMsg);
                amountError.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) < Double.parseDouble(Integer.toString(minAmount))) {
                amountError.setText(amountErrorMsg);
                amountError.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble(Integer.toString(maxAmount))) {
                amountError.setText(amountErrorMsg);
                amountError.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else {
                amountError.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + "  validateAmount");
            ErrorLogger.log(e);
            return false;
        }
    }


    /**
     * Fails when the intent supplied no operator code (null or empty), and shows a dialog asking
     * the user to select the operator again.
     */
    private boolean validateOperator() {
        try {
            if (operatorCode == null || operatorCode.equals("")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getResources().getString(R.string.oops)).setContentText(context.getResources().getString(R.string.select_op_again)).show();
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + "  validateOP");
            ErrorLogger.log(e);
            return false;
        }
    }

    /**
     * Checks only the text shown in dropFieldOne, not selectedCodeOne. Failure is reported in a
     * dialog whose message is the dropdown hint, not in an inline error view.
     */
    private boolean validateDropOne() {
        try {
            if (field1Required) {
                if ((dropFieldOne.getText().toString().trim().length() < 1)) {
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(context.getResources().getString(R.string.oops)).setContentText(dropHintOne).show();
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + " VDO");
            ErrorLogger.log(e);
            return false;
        }
    }
    /**
     * Unlike the dropdown check, this reports through the inline error view. When the field is not
     * required, it returns true and leaves the error view in whatever state it had.
     */
    private boolean validateFieldOne() {
        try {
            if (field1Required) {
                if (field1Input.getText().toString().trim().length() < 1) {
                    field1Error.setText(field1ErrorMsg);
                    field1Error.setVisibility(View.VISIBLE);
                    focusView(field1Input);
                    return false;
                } else {
                    field1Error.setVisibility(View.GONE);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + " VTO");
            ErrorLogger.log(e);
            return false;
        }
    }

    /**
     * Same rule as validateDropOne, applied to the second dropdown and its hint.
     */
    private boolean validateDropTwo() {
        try {
            if (field2Required) {
                if ((dropFieldTwo.getText().toString().trim().length() < 1)) {
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(context.getResources().getString(R.string.oops)).setContentText(dropHintTwo).show();
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + " VDT");
            ErrorLogger.log(e);
            return false;
        }
    }
    /**
     * Same rule as validateFieldOne, applied to the second textbox and its error view.
     */
    private boolean validateFieldTwo() {
        try {
            if (field2Required) {
                if (field2Input.getText().toString().trim().length() < 1) {
                    field2Error.setText(field2ErrorMsg);
                    field2Error.setVisibility(View.VISIBLE);
                    focusView(field2Input);
                    return false;
                } else {
                    field2Error.setVisibility(View.GONE);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + " VDT");
            ErrorLogger.log(e);
            return false;
        }
    }


    /**
     * The isShowing guard makes a second call a no-op, so overlapping requests do not reshow the
     * dialog.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    //Functions For Banking


    private void loadBankNamesOne()
    {
        // Rebuilds the list from scratch on each call, keeping AppData order; inserting at an
        // index that grows by one per match is the same as appending. The result is empty when
        // AppData holds no entries for operatorCode.
        bankNamesOne= new ArrayList<>();
        int index=0;
        if(AppData.bankItemsOne!= null && AppData.bankItemsOne.size()>0)
        {
            for(int i=0;i<AppData.bankItemsOne.size();i++)
            {

                if(AppData.bankItemsOne.get(i).getOperatorCode().equals(operatorCode))
                {
                    bankNamesOne.add(index,AppData.bankItemsOne.get(i).getName());
                    index++;
                }

            }

        }


    }

    /**
     * Same procedure as loadBankNamesOne, run over AppData.bankItemsTwo.
     */
    private void loadBankNamesTwo()
    {
        bankNamesTwo= new ArrayList<>();
        int index=0;
        if(AppData.bankItemsTwo!= null && AppData.bankItemsTwo.size()>0)
        {
            for(int i=0;i<AppData.bankItemsTwo.size();i++)
            {
                if(AppData.bankItemsTwo.get(i).getOperatorCode().equals(operatorCode))
                {
                    bankNamesTwo.add(index,AppData.bankItemsTwo.get(i).getName());
                    index++;
                }
            }
        }
    }

    /**
     * Opens a searchable list of the first field's names for this operator. Tapping a row fills
     * dropFieldOne and selectedCodeOne and shows the code inside the dialog. The Select and Cancel
     * handlers are empty, so either button just closes the dialog and leaves any tapped choice in
     * place.
     */
    public void showBankDialog(Context context )
    {
        try{
            // A fresh view is inflated per call, so the shared fields assigned below point at this
            // dialog's widgets until another dialog opens.
            View bankView= View.inflate(context,R.layout.abc_unit,null);

            loadBankNamesOne();
            ifscText=(TextView)bankView.findViewById(R.id.ifsc_select);
            bankList=(ListView)bankView.findViewById(R.id.banklist);
            // The first adapter wraps the list as it stands now; later searches attach new
            // adapters in its place.
            bankAdapter=new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,bankNamesOne);

            searchField=(EditText)bankView.findViewById(R.id.search_field);
            searchField.setHint(dropHintOne);
            searchField.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Each change reloads the full list before filtering, so deleting characters
                    // widens the results again.
                    if(s.length()==0)
                    {
                        loadBankNamesOne();
                        bankList.setAdapter(new ArrayAdapter<String>(PrepaidActivity.this.context,android.R.layout.simple_list_item_1,bankNamesOne));
                    }
                    else
                    {
                        loadBankNamesOne();
                        // A case-insensitive substring filter. With "North Bank" and "Southern
                        // Trust" loaded, typing "OR" keeps only "North Bank".
                        ArrayList<String> tempList= new ArrayList<String>(bankNamesOne.size());
                        for(String st: bankNamesOne)
                        {
                            if(st.toLowerCase().contains(s.toString().toLowerCase()))
                            {
                                tempList.add(st);
                            }
                        }
                        bankNamesOne.clear();
                        // bankNamesOne now refers to the filtered list, which is the list the
                        // click listener indexes into.
                        bankNamesOne=tempList;

                        bankList.setAdapter(new ArrayAdapter<String>(PrepaidActivity.this.context,android.R.layout.simple_list_item_1,bankNamesOne));

                    }
                    bankAdapter.notifyDataSetChanged();

                }

                @Override
                public void afterTextChanged(Editable s)
                {

                }
            });

            bankList.setAdapter(bankAdapter);

            bankList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // position indexes the list currently shown. The name at that position is
                    // matched back to the first AppData entry with the same operator code and
                    // name, so duplicate names resolve to the earliest entry.
                    if(AppData.bankItemsOne!= null && AppData.bankItemsOne.size()>0)
                    {
                        for(int i=0;i<AppData.bankItemsOne.size();i++)
                        {

                            // The tapped name is looked up again among this operator's entries.
                            if(AppData.bankItemsOne.get(i).getOperatorCode().equals(operatorCode)
                                    && AppData.bankItemsOne.get(i).getName().equals(bankNamesOne.get(position)))
                            {
                                dropFieldOne.setText(AppData.bankItemsOne.get(i).getName());
                                selectedCodeOne=AppData.bankItemsOne.get(i).getCode();
                                // The code is also shown inside the dialog, so the user can see
                                // the choice before closing it.
                                ifscText.setText(AppData.bankItemsOne.get(i).getCode());
                                break;
                            }

                        }

                    }

                }
            });
            bankDialogBuilder= new AlertDialog.Builder(context)
                    .setView(bankView)
                    .setPositiveButton("Select", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    });
            // Only the Builder is kept in a field; the dialog it creates is not stored.
            bankDialogBuilder.create().show();


        }catch (Exception e)
        {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
    }

    /**
     * Mirrors showBankDialog for the second field: same layout and search behaviour, but it fills
     * dropFieldTwo and selectedCodeTwo from AppData.bankItemsTwo.
     */
    public void showBankDialogTwo(Context context)
    {
        try
        {
            View bankView= View.inflate(context,R.layout.abc_unit,null);
            // Reassigns the shared dialog view fields, replacing those left by any earlier
            // first-field dialog.
            loadBankNamesTwo();
            ifscText=(TextView)bankView.findViewById(R.id.ifsc_select);
            bankList=(ListView)bankView.findViewById(R.id.banklist);
            bankAdapter=new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,bankNamesTwo);

            searchField=(EditText)bankView.findViewById(R.id.search_field);
            searchField.setHint(dropHintTwo);
            searchField.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // As in the first dialog, each change reloads the full list and then filters
                    // it case-insensitively.
                    if(s.length()==0)
                    {
                        loadBankNamesTwo();
                        bankList.setAdapter(new ArrayAdapter<String>(PrepaidActivity.this.context,android.R.layout.simple_list_item_1,bankNamesTwo));
                    }
                    else
                    {
                        loadBankNamesTwo();
                        ArrayList<String> tempList= new ArrayList<String>(bankNamesTwo.size());
                        for(String st: bankNamesTwo)
                        {
                            if(st.toLowerCase().contains(s.toString().toLowerCase()))
                            {
                                tempList.add(st);
                            }
                        }
                        bankNamesTwo.clear();
                        bankNamesTwo=tempList;

                        bankList.setAdapter(new ArrayAdapter<String>(PrepaidActivity.this.context,android.R.layout.simple_list_item_1,bankNamesTwo));

                    }
                    bankAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s)
                {

                }
            });

            bankList.setAdapter(bankAdapter);
            bankList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    if(AppData.bankItemsTwo!= null && AppData.bankItemsTwo.size()>0)
                    {
                        for(int i=0;i<AppData.bankItemsTwo.size();i++)
                        {

                            // Matches the tapped name back to its entry for this operator, and the
                            // first match wins.
                            if(AppData.bankItemsTwo.get(i).getOperatorCode().equals(operatorCode)
                                    && AppData.bankItemsTwo.get(i).getName().equals(bankNamesTwo.get(position)))
                            {
                                dropFieldTwo.setText(AppData.bankItemsTwo.get(i).getName());
                                selectedCodeTwo=AppData.bankItemsTwo.get(i).getCode();

                                ifscText.setText(AppData.bankItemsTwo.get(i).getCode());
                                break;
                            }

                        }

                    }
                }
            });
            bankDialogBuilder= new AlertDialog.Builder(context).setView(bankView).setPositiveButton("Select", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });
            bankDialogBuilder.create().show();
        }catch (Exception e)
        {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }

    }


    /**
     * Fills the amount from a fetched value. The setText fires the amount FieldWatcher, so the
     * value is validated and the button label updated just as if it had been typed. Null or empty
     * text leaves the field unchanged.
     */
    @Override
    public void onAmountFetched(String text, String recharge, String validity) {
        try {
            if (text != null && text.length() > 0) {
                amountInput.setText(text);
                // Puts the cursor after the inserted text.
                amountInput.setSelection(amountInput.length());
                focusView(amountInput);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
    }

    /**
     * Hides the progress first, so every outcome ends the wait. A "RECHARGE" status with a
     * response shows the recharge result, "ERROR" shows the server's message, and any other status
     * shows a generic server warning.
     */
    @Override
    public void onRechargeResult(String status, String message, RechargeResponse response) {
        try {
            hideProgress();
            if (status.equals("RECHARGE") && response != null) {
                // SUCCESS, PENDING and FAILED all take the new balance from the response and
                // redisplay it. Any other response status shows an error without touching the
                // stored balance.
                if (response.getStatus().equals("SUCCESS")) {
                    session.setBalance(response.getBalance());
                    // The balance is read back from the session and formatted through Double, so a
                    // stored balance of 250 shows as CURRENCY followed by "250.0".
                    balanceText.setText(AppConfig.CURRENCY + Double.valueOf(session.getBalance()).toString());
                    new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText(response.getStatus())
                            .setContentText(response.getMessage()).show();
                } else if (response.getStatus().equals("PENDING")) {
                    session.setBalance(response.getBalance());
                    balanceText.setText(AppConfig.CURRENCY + Double.valueOf(session.getBalance()).toString());
                    new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText(getString(R.string.pending))
                            .setContentText(response.getMessage()).show();
                } else if (response.getStatus().equals("FAILED")) {
                    session.setBalance(response.getBalance());
                    balanceText.setText(AppConfig.CURRENCY + Double.valueOf(session.getBalance()).toString());
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(response.getStatus())
                            .setContentText(response.getMessage()).show();
                } else {
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(response.getStatus())
                            .setContentText(response.getMessage()).show();
                }
                // Inputs are cleared only after a RECHARGE result, not after ERROR or unknown
                // statuses, so those cases keep the typed values for a retry.
                numberInput.setText("");
                amountInput.setText("");
            } else if (status.equals("ERROR")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(message).show();
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + "  oR");
            ErrorLogger.log(e);
        }
    }

    /**
     * Handles the contact pick that onClick starts with request code 1. It reads the number column
     * from the first row, strips spaces, dashes and a leading prefix, and puts the result in the
     * number input.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1 && resultCode == RESULT_OK) {
                // The literal "null" marks that no number was read, and the check below then skips
                // filling the input.
                String phoneNo = "null";
                Uri uri = data.getData();
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                // When the cursor has no rows, phoneNo keeps the "null" marker.
                if (cursor.moveToFirst()) {
                    int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    phoneNo = cursor.getString(phoneIndex);
                }
                cursor.close();
                if ((!phoneNo.equals("null")) && (phoneNo != null)) {
                    phoneNo = phoneNo.replace(" ", "").replace("-", "");
                    // Numbers of 8 characters or fewer after stripping are rejected with a toast.
                    // For example, "012-345 6789" becomes "0123456789" (10 characters), starts
                    // with 0, and is set as "123456789".
                    if (phoneNo.length() > 8) {
                        String phonedelimeter = phoneNo.substring(0, 1);
                        String phonedelimeter2 = phoneNo.substring(0, 3);
                        String phonedelimeter3 = phoneNo.substring(0, 4);
                        // Strip a leading 0 or the +91 / +910 country prefix
                        if (phonedelimeter.equals("0")) {
                            phoneNo = phoneNo.substring(1);
                            numberInput.setText(phoneNo);
                        } else if (phonedelimeter3.equals("+910")) {
                            // "+910" is tested before "+91" because a number starting "+910" also
                            // starts "+91"; in the reverse order the leading 0 would remain.
                            phoneNo = phoneNo.substring(4);
                            numberInput.setText(phoneNo);
                        } else if (phonedelimeter2.equals("+91")) {
                            phoneNo = phoneNo.substring(3);
                            numberInput.setText(phoneNo);
                        } else {
                            numberInput.setText(phoneNo);
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.err_msg_number_contact) + phoneNo,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + "  oAR");
            ErrorLogger.log(e);
        }
    }

    /**
     * A single handler for every registered button, dispatched by view id. Each case has its own
     * try/catch, so an error ends only that action.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.mdi_clipboard_account:

                    try {
                        // The picker opens only if the permission is already granted; otherwise
                        // checkContactPermission has already shown its toast.
                        if (checkContactPermission()) {
                            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 1);
                            // Both inputs are cleared as soon as the picker opens, before any
                            // result comes back.
                            numberInput.setText("");
                            amountInput.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.log(TAG + "  mdi_clipboard_account");
                        ErrorLogger.log(e);
                    }
                    break;

                case R.id.mdi_browseplan:
                    try {
                        // The plan screen opens only for a valid number. The keyboard is hidden
                        // whether it opens or not.
                        if (validateNumber()) {
                            Intent firstIntent = new Intent(context, PlanActivity.class);
                            firstIntent.putExtra(AppConfig.EXTRA_SERVICE_TYPE, AppConfig.VALUE_SERVICE_TYPE);
                            firstIntent.putExtra(AppConfig.EXTRA_PLAN_MODE, AppConfig.MODE_PLAN);
                            // Both values come from loadOperator and stay empty when no operator
                            // entry matched.
                            firstIntent.putExtra(AppConfig.EXTRA_OPERATOR_CODE, selectedOperator);
                            firstIntent.putExtra(AppConfig.EXTRA_OPERATOR_NAME, selectedCode);
                            firstIntent.putExtra(AppConfig.EXTRA_NUMBER, numberInput.getText().toString().trim());
                            ((Activity) context).startActivity(firstIntent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.log(TAG + "  mdi_clipboard_account");
                        ErrorLogger.log(e);
                    }
                    break;

                case R.id.mdi_roffer:
                    try {
                        // Same flow as browse plan, except the plan screen is opened in offer
                        // mode.
                        if (validateNumber()) {
                            Intent firstIntent = new Intent(context, PlanActivity.class);
                            firstIntent.putExtra(AppConfig.EXTRA_SERVICE_TYPE, AppConfig.VALUE_SERVICE_TYPE);
                            firstIntent.putExtra(AppConfig.EXTRA_PLAN_MODE, AppConfig.MODE_ROFFER);
                            firstIntent.putExtra(AppConfig.EXTRA_OPERATOR_CODE, selectedOperator);
                            firstIntent.putExtra(AppConfig.EXTRA_OPERATOR_NAME, selectedCode);
                            firstIntent.putExtra(AppConfig.EXTRA_NUMBER, numberInput.getText().toString().trim());
                            ((Activity) context).startActivity(firstIntent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        }

                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.log(TAG + "  mdi_clipboard_account");
                        ErrorLogger.log(e);
                    }
                    break;

                case R.id.recharge:
                    try {
                        // The validators run in order and stop at the first failure, each showing
                        // its own error: operator, number, the dropdown or textbox checks that
                        // apply to this config, then amount. Each "!flag ||" guard skips the check
                        // for a field not configured as that type.
                        if (validateOperator()) {
                            if (validateNumber()) {
                                if(!field1Dropdown || validateDropOne())
                                {
                                    if(!field1Textbox || validateFieldOne())
                                    {
                                        if(!field2Dropdown || validateDropTwo())
                                        {
                                            if(!field2Textbox || validateFieldTwo())
                                            {
                                                if (validateAmount()) {
                                                    // The dialog displays the current values, but the
                                                    // values actually sent are read from the inputs
                                                    // again when Continue is pressed.
                                                    new ConfirmDialogBuilder(this)
                                                            .setIcon(iconView.getDrawable())
                                                            .setAmount(AppConfig.CURRENCY + amountInput.getText().toString().trim())
                                                            .setOperatorName(operatorName)
                                                            .setNumber(numberInput.getText().toString().trim())
                                                            .setCancelColor(R.color.red)
                                                            .setCancelText(getResources().getString(R.string.cancel))
                                                            .setCancelListener(new CancelListener() {
                                                                @Override
                                                                public void onClick(View v, Dialog dialog) {
                                                                    // Cancelling clears number and amount, so the user
                                                                    // has to enter them again.
                                                                    dialog.dismiss();
                                                                    numberInput.setText("");
                                                                    amountInput.setText("");
                                                                }
                                                            })
                                                            .setConfirmText(getResources().getString(R.string.Continue))
                                                            .setConfirmColor(R.color.green)
                                                            .setConfirmListener(new ConfirmListener() {
                                                                @Override
                                                                public void onClick(View v, Dialog dialog) {
                                                                    dialog.dismiss();

                                                                    // Send the extra fields according to how each one is shown
                                                                    if(field1Enabled && field2Enabled)
                                                                    {
                                                                        // A dropdown field sends the code picked in its
                                                                        // dialog, a textbox sends its trimmed text, and a
                                                                        // disabled field sends "". For example, with field1
                                                                        // as a dropdown and field2 as a textbox, the call
                                                                        // sends selectedCodeOne and field2's text.
                                                                        if(field1Dropdown && field2Dropdown)
                                                                        {
                                                                            submitRecharge(numberInput.getText().toString().trim(),amountInput.getText().toString().trim(),operatorCode,selectedCodeOne,selectedCodeTwo);

                                                                        }
                                                                        else if(field1Dropdown && field2Textbox)
                                                                        {
                                                                            submitRecharge(numberInput.getText().toString().trim(),amountInput.getText().toString().trim(),operatorCode,selectedCodeOne,field2Input.getText().toString().trim());

                                                                        }
                                                                        else if(field1Textbox && field2Dropdown)
                                                                        {
                                                                            submitRecharge(numberInput.getText().toString().trim(),amountInput.getText().toString().trim(),operatorCode,field1Input.getText().toString().trim(),selectedCodeTwo);

                                                                        }
                                                                        else if(field1Textbox && field2Textbox)
                                                                        {
                                                                            submitRecharge(numberInput.getText().toString().trim(),amountInput.getText().toString().trim(),operatorCode,field1Input.getText().toString().trim(),field2Input.getText().toString().trim());

                                                                        }

                                                                    }
                                                                    else if(field1Enabled)
                                                                    {
                                                                        // With only field1 enabled, the textbox flag is
                                                                        // checked first; if neither type flag is set, empty
                                                                        // strings go out.
                                                                        if(field1Textbox)
                                                                        {
                                                                            submitRecharge(numberInput.getText().toString().trim(),amountInput.getText().toString().trim(),operatorCode,field1Input.getText().toString().trim(),"");
                                                                        }
                                                                        else if(field1Dropdown)
                                                                        {
                                                                            submitRecharge(numberInput.getText().toString().trim(),amountInput.getText().toString().trim(),operatorCode,selectedCodeOne,"");

                                                                        }
                                                                        else
                                                                        {
                                                                            submitRecharge(numberInput.getText().toString().trim(),amountInput.getText().toString().trim(),operatorCode,"","");
                                                                        }

                                                                    }
                                                                    else if(field2Enabled)
                                                                    {
                                                                        // The same choice applies when only field2 is
                                                                        // enabled: textbox first, then dropdown, then empty
                                                                        // strings.
                                                                        if(field2Textbox)
                                                                        {
                                                                            submitRecharge(numberInput.getText().toString().trim(),amountInput.getText().toString().trim(),operatorCode,"",field2Input.getText().toString().trim());
                                                                        }
                                                                        else if(field2Dropdown)
                                                                        {
                                                                            submitRecharge(numberInput.getText().toString().trim(),amountInput.getText().toString().trim(),operatorCode,"",selectedCodeTwo);

                                                                        }
                                                                        else
                                                                        {
                                                                            submitRecharge(numberInput.getText().toString().trim(),amountInput.getText().toString().trim(),operatorCode,"","");
                                                                        }
                                                                    }
                                                                    else
                                                                    {
                                                                        // No extra fields are configured, so only number,
                                                                        // amount and operator carry data.
                                                                        submitRecharge(numberInput.getText().toString().trim(),amountInput.getText().toString().trim(),operatorCode,"","");
                                                                    }
                                                                }
                                                            })
                                                            .build().show();

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // This runs after the validators, so it overrides the visible-keyboard
                        // mode that a failing validator's focusView has just set.
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.log(TAG + "  rechclk()");
                        ErrorLogger.log(e);
                    }
                    break;

                case R.id.search:
                    try
                    {
                        // The dialog opens whenever any bank entries exist at all. If none belong
                        // to this operator, it opens with an empty list.
                        if(AppData.bankItemsOne!= null && AppData.bankItemsOne.size()>0)
                        {
                            showBankDialog(context);
                        }
                    }
                    catch (Exception e)
                    {
                        // Errors in the two search cases are only printed, not passed to
                        // ErrorLogger.
                        e.printStackTrace();
                    }
                    break;

                case R.id.search_two:
                    try
                    {

                        if(AppData.bankItemsTwo!= null && AppData.bankItemsTwo.size()>0){
                            showBankDialogTwo(context);
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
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
     * The order of set-up matters. The layout is set before loadOperator, which calls
     * findViewById. The intent extras fill operatorCode before the field configs are matched
     * against it. The base views exist before the config loop writes hints and visibility to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {


        // The soft input mode is set here and again after the views are built, so the keyboard
        // starts hidden even though focusView asks for it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prepaid);
        context = this;
        rechargeListener = this;
        globalListener = this;
        // Publishes this activity through the static AppConfig.GLOBAL_LISTENER field.
        AppConfig.GLOBAL_LISTENER = globalListener;

        session = new AppPreferences(context);
        preferences = new AppPreferences2(context);
        progressDialog = new ProgressDialog(this);
        // Non-cancelable, so the user cannot dismiss it with back; in this class only hideProgress
        // closes it.
        progressDialog.setCancelable(false);


        try {
            Bundle bundle = getIntent().getExtras();
            // Without extras, operatorCode stays "", loadOperator is never called, and a recharge
            // click stops at validateOperator.
            if (bundle != null) {
                // Extras are cast to String; a key that is absent yields null, and a null
                // operatorCode also fails validateOperator.
                this.serviceType = (String) bundle.get(AppConfig.EXTRA_SERVICE_TYPE);
                this.operatorCode = (String) bundle.get(AppConfig.EXTRA_OPERATOR_CODE);
                this.iconUrl = (String) bundle.get(AppConfig.EXTRA_ICON_URL);
                this.operatorName = (String) bundle.get(AppConfig.EXTRA_OPERATOR_NAME);
                loadOperator(operatorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorprepaid);
        toolbar = (Toolbar) findViewById(R.id.toolbar);


        toolbar.setTitle(getResources().getString(R.string.TITLE_MOBILE_HOME));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        marqueeText = (TextView) findViewById(R.id.marqueetext);
        marqueeText.setSingleLine(true);
        // A marquee scrolls only when it is single-line and selected, so both are set here.
        marqueeText.setText(Html.fromHtml(session.getMarqueeText()));
        marqueeText.setSelected(true);

        balanceText = (TextView) findViewById(R.id.balance);
        balanceText.setText(AppConfig.CURRENCY + Double.valueOf(session.getBalance()).toString());

        iconView = (ImageView) findViewById(R.id.icon);
        // The icon is loaded from the intent's URL, and the confirm dialog later reuses the same
        // drawable.
        ImageLoader.load(iconView, iconUrl, null);
        operatorText = (TextView) findViewById(R.id.input_op);
        operatorText.setText(operatorName);


        numberInput = (EditText) findViewById(R.id.input_prepaidnumber);
        focusView(numberInput);

        numberError = (TextView) findViewById(R.id.errorprepaidNumber);

        amountInput = (EditText) findViewById(R.id.input_amount);
        amountError = (TextView) findViewById(R.id.errorinputAmount);
        rechargeButton = (Button) findViewById(R.id.recharge);
        // Four click targets are registered here; search and search_two are registered in the
        // config block below.
        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.mdi_clipboard_account).setOnClickListener(this);
        findViewById(R.id.mdi_browseplan).setOnClickListener(this);
        findViewById(R.id.mdi_roffer).setOnClickListener(this);


        // Number and amount are always watched; the field1 and field2 watchers are added only when
        // a config matches.
        numberInput.addTextChangedListener(new FieldWatcher(numberInput));
        amountInput.addTextChangedListener(new FieldWatcher(amountInput));
        focusView(numberInput);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {

            // The view lookups sit inside this try, so a failure here also skips the whole config
            // loop.
            dropLayoutOne=(LinearLayout)findViewById(R.id.show_drop_field_one);
            dropFieldOne=(EditText)findViewById(R.id.drop_field_one);
            findViewById(R.id.search).setOnClickListener(this);

            field1Layout=(LinearLayout)findViewById(R.id.field1);
            field1Input=(EditText)findViewById(R.id.input_field1);
            field1Error=(TextView)findViewById(R.id.errorinputfield1);

            dropLayoutTwo=(LinearLayout)findViewById(R.id.show_drop_field_two);
            dropFieldTwo=(EditText)findViewById(R.id.drop_field_two);
            findViewById(R.id.search_two).setOnClickListener(this);

            field2Layout=(LinearLayout)findViewById(R.id.field2);
            field2Input=(EditText)findViewById(R.id.input_field2);
            field2Error=(TextView)findViewById(R.id.errorinputfield2);



            //For Setting Field Configurations

            if(AppData.fieldConfigs!=null && AppData.fieldConfigs.size()>0)
            {
                // Every config whose operator code equals operatorCode and whose enabled value is
                // exactly the string "true" is applied in list order, and a later match overwrites
                // what an earlier one set. The comparison is exact, so "TRUE" does not enable a
                // config.
                for(int i=0;i<AppData.fieldConfigs.size();i++)
                {
                    if(AppData.fieldConfigs.get(i).getOperatorCode().equals(operatorCode) &&  AppData.fieldConfigs.get(i).getEnabled().equals("true")){


                        numberInput.setHint(AppData.fieldConfigs.get(i).getNumberHint());
                        minNumberLength=AppData.fieldConfigs.get(i).getMinLength();
                        maxNumberLength=AppData.fieldConfigs.get(i).getMaxLength();
                        // Input type values other than these two leave the number field's layout
                        // input type unchanged.
                        if(AppData.fieldConfigs.get(i).getNumberInputType().equals("ALPHANUMERIC"))
                        {
                            numberInput.setInputType(InputType.TYPE_CLASS_TEXT);

                        }
                        else if(AppData.fieldConfigs.get(i).getNumberInputType().equals("NUMERIC"))
                        {
                            numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }

                        amountInput.setHint(AppData.fieldConfigs.get(i).getAmountHint());
                        // These limits feed validateAmount. With a min of 10 and a max of 500,
                        // both 10 and 500 are accepted.
                        minAmount=AppData.fieldConfigs.get(i).getMinAmount();
                        maxAmount=AppData.fieldConfigs.get(i).getMaxAmount();


                        //Case for Field 1 Enabled
                        if(AppData.fieldConfigs.get(i).getField1Enabled().equals("true") && (AppData.fieldConfigs.get(i).getField1Type().equals("textbox")))
                        {

                            // In the textbox branch, these flags make the recharge click run
                            // validateFieldOne and make the confirm listener send field1Input's
                            // text.
                            field1Enabled=true;
                            field1Textbox=true;


                            field1Layout.setVisibility(View.VISIBLE);


                            //Hint Field 1

                            field1Input.setHint(AppData.fieldConfigs.get(i).getField1Hint());

                            //Input type Field 1

                            if(AppData.fieldConfigs.get(i).getField1InputType().equals("ALPHANUMERIC"))
                            {
                                field1Input.setInputType(InputType.TYPE_CLASS_TEXT);

                            }
                            else if(AppData.fieldConfigs.get(i).getField1InputType().equals("NUMERIC"))
                            {
                                field1Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            }
                            else
                            {
                                // Unknown input types fall back to plain text for the extra
                                // fields, unlike the number field, which keeps its layout type.
                                field1Input.setInputType(InputType.TYPE_CLASS_TEXT);
                            }



                            // Required is set only in the two enabled branches. The disabled
                            // branch leaves it unchanged, but the validators that read it are not
                            // reached while the field is off.
                            field1Required=AppData.fieldConfigs.get(i).isField1Required();


                        }
                        else if(AppData.fieldConfigs.get(i).getField1Enabled().equals("true") && (AppData.fieldConfigs.get(i).getField1Type().equals("dropdown")))
                        {
                            // In the dropdown branch the bank list is preloaded here, and the
                            // dialog reloads it again each time it opens.
                            field1Enabled=true;
                            field1Dropdown=true;
                            dropLayoutOne.setVisibility(View.VISIBLE);
                            dropHintOne=AppData.fieldConfigs.get(i).getField1Hint();
                            dropFieldOne.setHint(dropHintOne);

                            loadBankNamesOne();


                            field1Required=AppData.fieldConfigs.get(i).isField1Required();



                        }
                        else
                        {
                            // Any other combination, such as enabled with a type of "radio" or not
                            // enabled at all, hides both field1 views and clears its flags.
                            field1Enabled=false;
                            field1Dropdown=false;
                            field1Layout.setVisibility(View.GONE);

                            field1Textbox=false;
                            dropLayoutOne.setVisibility(View.GONE);
                        }


                        //Case for Field 2 Enabled

                        if(AppData.fieldConfigs.get(i).getField2Enabled().equals("true") && AppData.fieldConfigs.get(i).getField2Type().equals("textbox"))
                        {

                            // The field2 textbox mirrors field1: these flags drive
                            // validateFieldTwo and the text sent on confirm.
                            field2Enabled=true;
                            field2Textbox=true;
                            field2Layout.setVisibility(View.VISIBLE);
                            //Hint Field 2
                            field2Input.setHint(AppData.fieldConfigs.get(i).getField2Hint());

                            //Input type Field 2
                            if(AppData.fieldConfigs.get(i).getField2InputType().equals("ALPHANUMERIC"))
                            {
                                field2Input.setInputType(InputType.TYPE_CLASS_TEXT);

                            }
                            else if(AppData.fieldConfigs.get(i).getField2InputType().equals("NUMERIC"))
                            {
                                field2Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            }
                            else
                            {
                                field2Input.setInputType(InputType.TYPE_CLASS_TEXT);
                            }

                            field2Required=AppData.fieldConfigs.get(i).isField2Required();


                        }

                        else if(AppData.fieldConfigs.get(i).getField2Enabled().equals("true") && AppData.fieldConfigs.get(i).getField2Type().equals("dropdown")){


                            // The field2 dropdown mirrors field1: its code comes from
                            // selectedCodeTwo, set in showBankDialogTwo.
                            field2Enabled=true;
                            field2Dropdown=true;
                            dropLayoutTwo.setVisibility(View.VISIBLE);
                            dropHintTwo=AppData.fieldConfigs.get(i).getField2Hint();
                            dropFieldTwo.setHint(AppData.fieldConfigs.get(i).getField2Hint());
                            loadBankNamesTwo();


                            field2Required=AppData.fieldConfigs.get(i).isField2Required();


                        }

                        else
                        {
                            // Same fallback as field1: both views are hidden and the flags are
                            // cleared.
                            field2Enabled=false;
                            field2Dropdown=false;
                            dropLayoutTwo.setVisibility(View.GONE);
                            field2Textbox=false;
                            field2Layout.setVisibility(View.GONE);
                        }



                        fixedAmount=AppData.fieldConfigs.get(i).isFixedAmount();


                        //Error Validation Settings

                        numberErrorMsg="invalid "+AppData.fieldConfigs.get(i).getNumberHint();
                        // An empty hint leaves just "invalid " as the message.
                        field1ErrorMsg="invalid "+AppData.fieldConfigs.get(i).getField1Hint();
                        field2ErrorMsg="invalid "+AppData.fieldConfigs.get(i).getField2Hint();
                        amountErrorMsg="invalid "+AppData.fieldConfigs.get(i).getAmountHint();


                        //Adding Listeners To the text Fields

                        field1Input.addTextChangedListener(new FieldWatcher(field1Input));
                        // Watchers are attached even when a field is disabled; a hidden field
                        // cannot be typed into, so its watcher does not fire from typing.
                        field2Input.addTextChangedListener(new FieldWatcher(field2Input));

                    }
                }

            }


        }catch (Exception e)
        {
            // A failure here stops the loop midway, and whatever fields were already configured
            // stay as they are.
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }



    }

}
