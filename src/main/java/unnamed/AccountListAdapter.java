/*
 * Shows account statement rows in a RecyclerView and loads more of them page by page. The adapter
 * is its own ChangeListener. When the last row is bound and more pages are expected, submitRequest
 * asks AccountStatementManager for the next page. The response arrives in onChange, which appends
 * the shared AppData.accountStatements to both the shown list and the filter source. filter
 * rebuilds the shown list from that source by substring match, and the static
 * AppConfig.hasMorePages, updated by onChange, decides whether another page is requested.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elvetor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AccountListAdapter extends RecyclerView.Adapter implements ChangeListener {
   public static final String TAG;
   private final Context context;
   /**
    * Supplies the session id that is sent with every page request.
    */
   private AppPreferences session;
   ChangeListener listener;
   private LayoutInflater inflater;
   private String userId;
   private String authToken;
   private List<AccountEntry> items;
   /**
    * Unfiltered rows that filter searches; onChange appends each new page here as well, so
    * filtering also covers later pages.
    */
   private List<AccountEntry> originalItems;
   private List<AccountEntry> snapshotItems;
   /**
    * A single non-cancelable dialog reused for every request; only onChange dismisses it.
    */
   private ProgressDialog progressDialog;

   /**
    * items is the caller's list and is mutated in place by filter and onChange.
    * originalItems is a copy used as the source for filtering. listener is this adapter, so
    * statement responses come back to onChange.
    */
   public AccountListAdapter(Context context, List<AccountEntry> items, String accountActivity, String accountHolder) {
      this.context = context;
      this.items = items;
      this.listener = this;
      // The constructor's accountActivity becomes userId and accountHolder becomes authToken, and
      // both are sent with each page request.
      this.userId = accountActivity;
      this.authToken = accountHolder;
      this.session = new AppPreferences(this.context);
      this.progressDialog = new ProgressDialog(this.context);
      this.progressDialog.setCancelable(false);
      this.inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
      this.originalItems = new ArrayList<>();
      this.originalItems.addAll(this.items);
      this.snapshotItems = new ArrayList<>();
      this.snapshotItems.addAll(this.items);
   }

   /**
    * Sends one page request when the device is online, otherwise shows a network warning. The
    * first argument goes under KEY_START_INDEX and the second under KEY_PAGE_SIZE; bindAccount
    * passes the current row count and AppConfig.PAGE_SIZE_TEXT. Any exception is only logged with
    * TAG.
    */
   private void submitRequest(String requestRechargeCommand, String json, String userId, String authToken) {
      try {
         if(NetworkUtils.ConnectionChecker.isConnected(this.context)) {
            this.progressDialog.setMessage("Please wait loading...");
            this.progressDialog.getWindow().setGravity(80);
            // The dialog stays up until onChange hides it; showProgress does nothing if it is
            // already visible, so repeated requests do not stack dialogs.
            this.showProgress();
            Map<String, String> responseService = new HashMap<>();
            responseService.put(AppConfig.KEY_SESSION_ID, this.session.getSessionId());
            responseService.put(AppConfig.KEY_USER_ID, userId);
            responseService.put(AppConfig.KEY_AUTH_TOKEN, authToken);
            responseService.put(AppConfig.KEY_START_INDEX, requestRechargeCommand);
            responseService.put(AppConfig.KEY_PAGE_SIZE, json);
            responseService.put(AppConfig.KEY_CLIENT_TYPE, AppConfig.CLIENT_TYPE);
            // The response is delivered to this.listener, which is this adapter's onChange.
            AccountStatementManager.getInstance(this.context).fetchAccountStatement(this.listener, AppConfig.ACCOUNT_STATEMENT_URL, responseService);
         } else {
            (new SweetAlertDialog(this.context, SweetAlertDialog.WARNING_TYPE)).setTitleText(this.context.getString(R.string.oops)).setContentText(this.context.getString(R.string.network_conn)).show();
         }
      } catch (Exception e) {
         ErrorLogger.log(TAG);
         ErrorLogger.log(e);
         e.printStackTrace();
      }

   }

   /**
    * The isShowing guard avoids showing the dialog twice.
    */
   private void showProgress() {
      if(!this.progressDialog.isShowing()) {
         this.progressDialog.show();
      }

   }

   /**
    * The isShowing guard avoids dismissing a dialog that is already closed.
    */
   private void hideProgress() {
      if(this.progressDialog.isShowing()) {
         this.progressDialog.dismiss();
      }

   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return this.createAccountViewHolder(parent, viewType);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      AccountListAdapter.AccountViewHolder viewHolder = (AccountListAdapter.AccountViewHolder)holder;
      this.bindAccount(viewHolder, position);
   }

   /**
    * Matching ignores case under the default locale. A null query throws in toLowerCase before
    * clear runs, so the shown list is left unchanged and the error is only logged. The else-if
    * chain adds each entry at most once even when several of its fields match. For example, the
    * query "25" keeps an entry whose credit is "0" and whose debit is "250".
    */
   public void filter(String requestRechargeCommand) {
      try {
         requestRechargeCommand = requestRechargeCommand.toLowerCase(Locale.getDefault());
         this.items.clear();
         if(requestRechargeCommand.length() == 0) {
            // An empty query restores every row from originalItems.
            this.items.addAll(this.originalItems);
         } else {
            for(AccountEntry cl : this.originalItems) {
               if(cl.getCredit().toLowerCase(Locale.getDefault()).contains(requestRechargeCommand)) {
                  this.items.add(cl);
               } else if(cl.getDebit().toLowerCase(Locale.getDefault()).contains(requestRechargeCommand)) {
                  this.items.add(cl);
               } else if(cl.getBalance().toLowerCase(Locale.getDefault()).contains(requestRechargeCommand)) {
                  this.items.add(cl);
               }
            }
         }

         // The whole list is refreshed because filtering can remove or reorder any rows.
         this.notifyDataSetChanged();
      } catch (Exception e) {
         ErrorLogger.log(TAG);
         ErrorLogger.log(e);
         e.printStackTrace();
      }

   }

   /**
    * "PAYMENT" appends the shared AppData page, and keeps paging on only when it holds at least
    * PAGE_SIZE entries. "ELSE" turns paging off. "ERROR" shows the server's failure text. Any other
    * code shows a generic server message.
    */
   @Override
   public void onChange(String success, String failure) {
      try {
         // Hiding the progress first means the dialog closes for every response code.
         this.hideProgress();
         if(success.equals("PAYMENT")) {
            // A page with fewer entries than PAGE_SIZE turns paging off, so reaching the last row
            // stops sending requests.
            AppConfig.hasMorePages = AppData.accountStatements.size() >= AppConfig.PAGE_SIZE;
            this.items.addAll(AppData.accountStatements);
            this.originalItems.addAll(AppData.accountStatements);
            this.notifyDataSetChanged();
         } else if(success.equals("ELSE")) {
            AppConfig.hasMorePages = false;
         } else if(success.equals("ERROR")) {
            (new SweetAlertDialog(this.context, SweetAlertDialog.WARNING_TYPE)).setTitleText(this.context.getString(R.string.oops)).setContentText(failure).show();
         } else {
            (new SweetAlertDialog(this.context, SweetAlertDialog.WARNING_TYPE)).setTitleText(this.context.getString(R.string.oops)).setContentText(this.context.getString(R.string.server)).show();
         }
      } catch (Exception e) {
         ErrorLogger.log(TAG);
         ErrorLogger.log(e);
         e.printStackTrace();
      }

   }

   /**
    * Amounts are parsed with Double.valueOf and shown in Double form, so "100" is shown as
    * "100.0". A non-numeric amount throws, and the outer catch only logs it. The row's remaining
    * views are then left unset and the paging check is skipped.
    */
   public void bindAccount(AccountListAdapter.AccountViewHolder holder, int position) {
      try {
         if(this.items.size() > 0 && this.items != null) {
            holder.creditText.setText(Double.valueOf(this.items.get(position).getCredit()).toString());
            holder.debitText.setText(Double.valueOf(this.items.get(position).getDebit()).toString());
            holder.balanceText.setText(Double.valueOf(this.items.get(position).getBalance()).toString());
            holder.infoText.setText(this.items.get(position).getInfo());

            try {
               // The literal text "null" is shown as it is. Other values are parsed with the first
               // pattern and reformatted into a 12-hour form with an AM/PM marker. If parsing
               // fails, the inner catch shows the raw text instead.
               if(!this.items.get(position).getTime().equals("null")) {
                  Date date = (new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss")).parse(this.items.get(position).getTime());
                  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:aa");
                  holder.dateText.setText(format.format(date));
               } else {
                  holder.dateText.setText(this.items.get(position).getTime());
               }
            } catch (Exception e) {
               holder.dateText.setText(this.items.get(position).getTime());
               ErrorLogger.log(TAG);
               ErrorLogger.log(e);
               e.printStackTrace();
            }
         }

         // Reaching the last row requests the next page while more pages are available
         if(position == this.getItemCount() - 1) {
            String e = Integer.toString(this.getItemCount());
            // For example, with 50 rows loaded, binding position 49 requests start index "50". A
            // list of fewer than 50 rows never requests more.
            if(AppConfig.hasMorePages && this.getItemCount() >= 50) {
               this.submitRequest(e, AppConfig.PAGE_SIZE_TEXT, this.userId, this.authToken);
            }
         }
      } catch (Exception e) {
         ErrorLogger.log(TAG);
         ErrorLogger.log(e);
         e.printStackTrace();
      }

   }

   /**
    * Inflates list_account with the parent's context without attaching it, because RecyclerView
    * attaches the view itself.
    */
   public AccountListAdapter.AccountViewHolder createAccountViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_account, parent, false);
      return new AccountListAdapter.AccountViewHolder(itemView);
   }

   static {
      TAG = "sz";
   }

   /**
    * Looks up the five TextViews once per row view so that binding does not search the view tree
    * again.
    */
   public class AccountViewHolder extends RecyclerView.ViewHolder {
      public TextView creditText;
      public TextView debitText;
      public TextView balanceText;
      public TextView infoText;
      public TextView dateText;

      public AccountViewHolder(View view) {
         super(view);
         this.creditText = (TextView)view.findViewById(R.id.cr);
         this.debitText = (TextView)view.findViewById(R.id.dr);
         this.balanceText = (TextView)view.findViewById(R.id.bal);
         this.infoText = (TextView)view.findViewById(R.id.info);
         this.dateText = (TextView)view.findViewById(R.id.time);
      }
   }
}
