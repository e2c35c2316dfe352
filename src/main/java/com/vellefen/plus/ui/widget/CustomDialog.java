/*
 * Builds themed dialogs from one inflated layout. The Builder inflates and themes the title,
 * message, separators and buttons in its constructor. Title and message setters write into those
 * views at once, while button texts, listeners, list items and a custom content view are stored
 * and only applied in create. create reveals the buttons, inserts either the custom view or an
 * item list, hands the Builder's single view tree to the new dialog as its content, and sizes the
 * window.
 */
package com.vellefen.plus.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.theme.ThemeStore;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveBtnListener;
        private DialogInterface.OnClickListener negativeBtnListener;
        private DialogInterface.OnClickListener itemClickListener;
        private DialogInterface.OnCancelListener vOnCancelListener;
        private View contentView;
        private String positiveButtonText;
        private String negativeButtonText;
        private LayoutInflater vInflater;
        private LinearLayout mainLayout;
        private LinearLayout titleLayout,buttonLayout;
        private TextView messageText,titleText;
        private CharSequence[] charItems;
        private Button positiveBtn;
        private Button negativeBtn;
        private ListView mListView;
        private View bottomSpLine,buttonSp;
        /**
         * Defaults to true, so the dialog can be cancelled unless setCancelable(false) is called.
         */
        private boolean vCancelable = true;


        /**
         * Inflation happens here, so the setters that write into views work immediately after
         * construction.
         */
        public Builder(Context context) {
            this.context = context;
            inflaterlayout();
        }

        public Builder setCancelable(boolean cancelable) {
            vCancelable = cancelable;
            return this;
        }

        public Builder setMessage(String message) {
            // After setItems or setCustomContentView the message view is removed and nulled, so a
            // later setMessage call has no effect.
            if (messageText != null) {
                messageText.setText(message);
            }
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
            vOnCancelListener = cancelListener;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getString(message));
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getString(titleId));
        }

        public Builder setTitle(String title) {
            if (titleText != null) {
                // The title row is made visible here, so it shows once a title is set; otherwise
                // it keeps the layout's own visibility.
                titleText.setText(title);
                titleLayout.setVisibility(View.VISIBLE);
            }

            return this;
        }

        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(context.getResources().getTextArray(itemsId), listener);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            // The list itself is only built in create, and only when a listener was given;
            // removing the message view here makes room for it.
            charItems = items;
            itemClickListener = listener;

            if (messageText != null) {
                mainLayout.removeView(messageText);
                messageText = null;
            }

            return this;
        }

        public Builder setCustomContentView(View v) {
            contentView = v;

            if (messageText != null) {
                mainLayout.removeView(messageText);
                messageText = null;
            }

            // Custom content hides the bottom separator line.
            bottomSpLine.setVisibility(View.GONE);

            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(positiveButtonText), listener);
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {

            this.positiveButtonText = positiveButtonText;
            positiveBtnListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {

            return setNegativeButton(context.getString(negativeButtonText), listener);
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {

            this.negativeButtonText = negativeButtonText;
            negativeBtnListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialogTheme);
            // Whichever button block runs while the other button is already visible shows the
            // separator between them, so the separator appears when both button texts were set.
            if (positiveButtonText != null) {
                buttonLayout.setVisibility(View.VISIBLE);
                positiveBtn.setVisibility(View.VISIBLE);

                if (negativeBtn.getVisibility() == View.VISIBLE) {
                    buttonSp.setVisibility(View.VISIBLE);
                }

                positiveBtn.setText(positiveButtonText);
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveBtnListener != null) {
                            positiveBtnListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                        // Every button press dismisses the dialog after calling the listener, even
                        // when no listener was given.
                        dialog.dismiss();
                    }
                });
            }

            if (negativeButtonText != null) {
                buttonLayout.setVisibility(View.VISIBLE);
                negativeBtn.setVisibility(View.VISIBLE);

                if (positiveBtn.getVisibility() == View.VISIBLE) {
                    buttonSp.setVisibility(View.VISIBLE);
                }

                negativeBtn.setText(negativeButtonText);
                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeBtnListener != null) {
                            negativeBtnListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                        dialog.dismiss();
                    }
                });
            }

            if (vOnCancelListener != null) {
                dialog.setOnCancelListener(vOnCancelListener);
            }

            if (contentView != null) {
                // Inserted as the second child of the main layout.
                mainLayout.addView(contentView, 1);

                // addView has already converted the view's parameters to LinearLayout parameters,
                // so this cast holds. The large weight gives the view nearly all of the leftover
                // space relative to any other weighted child.
                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) contentView.getLayoutParams();

                lp.weight = 1000;
                contentView.setLayoutParams(lp);

                // If the custom view contains a view with this ID, that view's background takes
                // the theme's separator color.
                View board_create_sp = contentView.findViewById(R.id.board_create_sp);
                if (board_create_sp != null) {
                    board_create_sp.setBackgroundColor(
                            ThemeStore.getInstance().getColorByAttrId(R.attr.color_sep_line));
                }
            } else if (charItems != null && charItems.length > 0) {
                // The list is inflated with mainLayout as its parent for layout parameters but is
                // not attached. It is only added, again as the second child, when an item listener
                // exists, so items without a listener show no list.
                mListView = (ListView) vInflater.inflate(R.layout.dialog_listview, mainLayout, false);
                mListView.setDivider(new ColorDrawable(ThemeStore.getInstance().getColorByAttrId(R.attr.twenty_pers_white)));
                mListView.setDividerHeight(1);
                mListView.setBackgroundColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_main_bg));
                if (itemClickListener != null) {
                    mainLayout.addView(mListView, 1);
                    setListView(dialog);
                }
            }

            dialog.setContentView(mainLayout);
            // Outside touches are always enabled here; setCancelable then applies the builder's
            // flag.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(vCancelable);

            Window w = dialog.getWindow();
            WindowManager.LayoutParams lp=w.getAttributes();
            // Width is fixed at 280 dp converted to pixels; the height keeps the window's own
            // value.
            lp.width= Utils.dpToPix(280);
            w.setAttributes(lp);
            // A default ColorDrawable is transparent, so only the main layout's themed background
            // shows.
            w.setBackgroundDrawable(new ColorDrawable());

            return dialog;
        }


        /**
         * Inflates without a parent, so mainLayout has no layout parameters until the dialog takes
         * it as content. Every lookup here must find its view, since theme colors are applied to
         * each view straight away.
         */
        private void inflaterlayout() {
            vInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mainLayout = (LinearLayout) vInflater.inflate(R.layout.dialog_layout, null);
            titleLayout = (LinearLayout) mainLayout.findViewById(R.id.title_layout);
            titleText = (TextView) mainLayout.findViewById(R.id.title);
            messageText = (TextView) mainLayout.findViewById(R.id.message);
            buttonLayout = (LinearLayout) mainLayout.findViewById(R.id.button_layout);
            buttonSp = mainLayout.findViewById(R.id.positive_button_sp);
            positiveBtn = (Button) mainLayout.findViewById(R.id.positive_button);
            negativeBtn = (Button) mainLayout.findViewById(R.id.negative_button);
            bottomSpLine = mainLayout.findViewById(R.id.bottom_sp);

            mainLayout.setBackgroundResource(ThemeStore.getInstance().getResIdByAttrId(R.attr.bg_dialog_black));
            int dp2 = Utils.dpToPix(2);
            mainLayout.setPadding(0, dp2, 0, dp2);

            int _fontColor2 = ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_2);
            titleText.setTextColor(_fontColor2);
            messageText.setTextColor(_fontColor2);
            bottomSpLine.setBackgroundColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_sep_line));
            buttonSp.setBackgroundColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_sep_line));
            positiveBtn.setBackgroundDrawable(ThemeStore.getInstance().getDrawableByAttrId(R.attr.dialog_btn_press));
            negativeBtn.setBackgroundDrawable(ThemeStore.getInstance().getDrawableByAttrId(R.attr.dialog_btn_press));

        }

        /**
         * Rows use the dialog item layout, and getView reapplies the theme's primary font color so
         * recycled rows keep it too. A row tap reports its position to the item listener and then
         * dismisses the dialog.
         */
        private void setListView(final CustomDialog dialog) {
            final int _fontColor1 = ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_1);
            Drawable _pressBg = ThemeStore.getInstance().getDrawableByAttrId(R.attr.list_press_bg);

            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
                    R.layout.dialog_listview_item, charItems) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView v = (TextView) super.getView(position, convertView, parent);
                    v.setTextColor(_fontColor1);
                    return v;
                }
            };

            mListView.setSelector(_pressBg);
            mListView.setAdapter(adapter);
            bottomSpLine.setVisibility(View.GONE);

            AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    itemClickListener.onClick(dialog, position);
                    dialog.dismiss();
                }
            };
            mListView.setOnItemClickListener(onClickListener);
        }

    }
}
