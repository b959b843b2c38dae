/*
 * Shows a themed dialog with a title, content, optional input field and two buttons. The dialog is
 * configured through a builder that it keeps as its config. The builder is made by create, filled
 * through its setters and turned into a dialog by createDialog. The dialog's view is built from
 * that config only when the dialog is first created on screen. Either button reports the result to
 * the listener, passes the input text and then dismisses the dialog.
 */
package com.selrevan.kaoyanword.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrevan.kaoyanword.R;

public class WordDialogs {

    public static class WordDialogBuilder{

        private Context context;

        private String title;

        private String content;
        private String htmlContent;

        private String cancelText;
        private String okText;

        private OnDialogButtonListener listener;

        private int inputType;

        /**
         * Private, so builders come only from create, which also sets the listener.
         */
        private WordDialogBuilder(Context context){
            this.context=context;
        }

        /**
         * input框的类型，2显示输入框，其他不显示.
         */
        public int getInputType() {
            return inputType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public String getHtmlContent() {
            return htmlContent;
        }

        public void setHtmlContent(String htmlContent) {
            this.htmlContent = htmlContent;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCancelText() {
            return cancelText;
        }

        public void setCancelText(String cancelText) {
            this.cancelText = cancelText;
        }

        public String getOkText() {
            return okText;
        }

        public void setOkText(String okText) {
            this.okText = okText;
        }

        public OnDialogButtonListener getListener() {
            return listener;
        }

        public static WordDialogBuilder create(Context context, OnDialogButtonListener listener) {
            WordDialogBuilder builder=new WordDialogBuilder(context);
            builder.listener=listener;
            return builder;
        }

        public WordDialog createDialog(){
            // The dialog keeps a reference to this builder rather than a copy, so setters called
            // before the dialog is first shown still take effect.
            WordDialog dialog=new WordDialog(context, R.style.ChoiceDialogTheme);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setConfig(this);
            return dialog;
        }
    }

    public static class WordDialog extends Dialog{


        public WordDialogBuilder config;

        public WordDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The view is built here instead of in the constructor because setConfig runs after
            // construction.
            setContentView(buildContentView(getContext()));
        }



        private View buildContentView(Context context){
            int type=config.getInputType();
            View layout = LayoutInflater.from(context).inflate(
                    R.layout.word_dialog_lay, null);

            TextView titleView=(TextView)layout.findViewById(R.id.title);
            final TextView contentView=(TextView)layout.findViewById(R.id.content);
            final EditText inputEditText=(EditText)layout.findViewById(R.id.inputEditText);
            final Button cancelView=(Button)layout.findViewById(R.id.cancel);
            Button okView=(Button)layout.findViewById(R.id.ok);
            titleView.setText(config.getTitle());
            contentView.setText(config.getContent());
            cancelView.setText(config.getCancelText());
            okView.setText(config.getOkText());

            // With type 2 the content view is hidden, so any HTML content set below is not visible
            // either.
            if(type==2){
                inputEditText.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            }else{
                inputEditText.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
            String html=config.getHtmlContent();
            // Non-empty HTML replaces the plain content set above; the movement method makes its
            // links respond to taps.
            if(!TextUtils.isEmpty(html)){
                contentView.setText(Html.fromHtml(html));
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel reports (true, false, text) before dismissing; the text is read even
                    // when the input field is hidden, so it can be empty.
                    config.getListener().onResult(true,false,inputEditText.getText().toString());
                    dismiss();
                }
            });


            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK reports (false, true, text). A back press or an outside touch closes the
                    // dialog without calling the listener at all.
                    config.getListener().onResult(false,true,inputEditText.getText().toString());
                    dismiss();
                }
            });
            return layout;
        }

        public void setConfig(WordDialogBuilder config) {
            this.config = config;
        }

        @Override
        public void show() {
            super.show();
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }
    }


    public interface OnDialogButtonListener{
        /**
         * For each button press exactly one of the two flags is true.
         */
        void onResult(boolean cancelChecked, boolean okChecked, String input);
    }
}
