/*
 * Builds the recharge confirmation dialog. A ConfirmDialogBuilder collects the icon, amount,
 * operator name, number, button texts, color resource ids and two click listeners through chained
 * setters. build then inflates dialog_confirm into a new Dialog, fills its views and wires each
 * button to its listener. The buttons never dismiss the dialog themselves: each listener receives
 * the dialog and decides. build returns the dialog without showing it, so the caller calls show().
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetor.R;

/** The recharge confirmation: operator icon, amount, operator and number, with cancel and continue buttons. */
public class ConfirmDialog {

    /**
     * Receives the dialog along with the view, so the listener can dismiss it.
     */
    public interface CancelListener {
        void onClick(View v, Dialog dialog);
    }

    public interface ConfirmListener {
        void onClick(View v, Dialog dialog);
    }

    /**
     * Fields stay null, or 0 for the colors, until their setter is called. Each setter returns the
     * builder for chaining.
     */
    public static class ConfirmDialogBuilder {

        private final Activity activity;
        private Drawable icon;
        private String amount, operatorName, number, cancelText, confirmText;
        private int cancelColor, confirmColor;
        private CancelListener cancelListener;
        private ConfirmListener confirmListener;

        public ConfirmDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ConfirmDialogBuilder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public ConfirmDialogBuilder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public ConfirmDialogBuilder setOperatorName(String operatorName) {
            this.operatorName = operatorName;
            return this;
        }

        public ConfirmDialogBuilder setNumber(String number) {
            this.number = number;
            return this;
        }

        /**
         * Takes a color resource id, which build resolves through ContextCompat.getColor. Both
         * colors need a valid resource before build.
         */
        public ConfirmDialogBuilder setCancelColor(int colorRes) {
            this.cancelColor = colorRes;
            return this;
        }

        public ConfirmDialogBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public ConfirmDialogBuilder setCancelListener(CancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public ConfirmDialogBuilder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public ConfirmDialogBuilder setConfirmColor(int colorRes) {
            this.confirmColor = colorRes;
            return this;
        }

        public ConfirmDialogBuilder setConfirmListener(ConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public Dialog build() {
            // Every call creates a fresh Dialog, so one builder can produce several dialogs with
            // the same content.
            final Dialog dialog = new Dialog(activity);
            // The layout must be set before the findViewById calls below, which look up its views.
            dialog.setContentView(R.layout.dialog_confirm);
            ((ImageView) dialog.findViewById(R.id.confirm_icon)).setImageDrawable(icon);
            ((TextView) dialog.findViewById(R.id.confirm_amount)).setText(amount);
            ((TextView) dialog.findViewById(R.id.confirm_operator)).setText(operatorName);
            ((TextView) dialog.findViewById(R.id.confirm_number)).setText(number);
            Button cancel = (Button) dialog.findViewById(R.id.confirm_cancel);
            cancel.setText(cancelText);
            cancel.setBackgroundColor(ContextCompat.getColor(activity, cancelColor));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the listener held at build time, so both listeners must be set before
                    // a button is tapped.
                    cancelListener.onClick(v, dialog);
                }
            });
            Button confirm = (Button) dialog.findViewById(R.id.confirm_continue);
            confirm.setText(confirmText);
            confirm.setBackgroundColor(ContextCompat.getColor(activity, confirmColor));
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmListener.onClick(v, dialog);
                }
            });
            // Returned unshown.
            return dialog;
        }
    }
}
