/*
 * Collects user feedback and sends it to the server. The form has a type chosen with radio
 * buttons, a required description and an optional contact email. A click on send reads the form
 * and validates it. Only if the form is valid does a FeedbackSubmitTask post it in the background.
 * The task's callbacks report success, failure or network problems with toasts. After a successful
 * send they clear both text fields, but only if the activity is still alive.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.asyn.HttpAsyncTask;
import com.beldafen.mobile.client.beans.FeedBackBean;
import com.beldafen.mobile.client.http.api.HttpApi;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.Tools;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.widgets.BackActionBar;
import com.xl.http.bean.BaseBean;
import com.xl.http.bean.DataHull;

public class FeedbackActivity extends BaseActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }


    private BackActionBar actionBar;
    private Button sendButton;

    private EditText feedbackText;
    private EditText contactEdit;
    private RadioGroup feedbackTypeGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        actionBar = (BackActionBar) findViewById(R.id.feedback_action_bar);
        actionBar.setTitle(R.string.feedback_title);
        sendButton = (Button) findViewById(R.id.btn_feedback_send);
        sendButton.setOnClickListener(new SendClickListener());

        feedbackText = (EditText) findViewById(R.id.edit_text_feedback_text);
        contactEdit = (EditText) findViewById(R.id.edit_text_feedback_contact);
        feedbackTypeGroup = (RadioGroup) findViewById(R.id.radio_group_feedback_type);
    }

    private class SendClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            submitFeedback();
        }
    }

    private void submitFeedback() {

        String feedbackType = "";
        // Maps the checked radio button to the type code that is sent. With no button checked (the
        // id is -1) or any other id, the type stays an empty string and is still sent.
        switch (feedbackTypeGroup.getCheckedRadioButtonId()) {
            case R.id.radio_bug:
                feedbackType = "2190";
                break;
            case R.id.radio_advice:
                feedbackType = "2191";
                break;
            default:
                break;
        }

        String description = feedbackText.getText().toString();
        String email = contactEdit.getText().toString();

        // validateInput shows its own error toasts, so an invalid form needs no extra message
        // here.
        boolean validate = validateInput(description, email);


        if (validate) {
            // A fresh task is made for each send, so repeated clicks can start several
            // submissions.
            FeedbackSubmitTask feedbackTask = new FeedbackSubmitTask(this, feedbackType, description, email);
            feedbackTask.start();
        }
    }

    class FeedbackSubmitTask extends HttpAsyncTask {


        private String feedbackType;
        private String feedbackDescription;
        private String feedbackEmail;

        public FeedbackSubmitTask(Context context, String type, String description, String email) {
            super(context);
            feedbackType = type;
            feedbackDescription = description;
            feedbackEmail = email;
        }

        @Override
        public DataHull<FeedBackBean> doInBackground() {
            // Sends the form together with the device brand, device name, client version code as
            // text and network operator name, all taken from Tools.
            return HttpApi.feedBack(0, "129", feedbackDescription, feedbackEmail,
                    feedbackType, Tools.getBrandName(), Tools.getDeviceName(), String.valueOf(Tools.getClientVersionCode()), Tools.getNetworkOperatorName());
        }


        public void onFeedbackResult(int type, FeedBackBean result) {
            if (!result.isSuccess()) {
                Toast.makeText(FeedbackActivity.this, R.string.feedback_fail, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(FeedbackActivity.this, R.string.feedback_success, Toast.LENGTH_SHORT).show();
                // The fields are cleared only while the activity is not destroyed, since the
                // result can arrive after the user has left the screen.
                if (feedbackText != null)
                    if (!FeedbackActivity.this.isActivityDestroyed()) {
                        feedbackText.setText("");
                    }
                if (contactEdit != null)
                    if (!FeedbackActivity.this.isActivityDestroyed()) {
                        contactEdit.setText("");
                    }
            }
        }

        @Override
        public void onPostExecute(int type, BaseBean result) {
            // The result is cast to FeedBackBean, the type that HttpApi.feedBack's DataHull is
            // declared to carry.
            onFeedbackResult(type, (FeedBackBean) result);
        }

        @Override
        public void netErr(int type, String errcode) {
            // Shows its own toast first and then lets the base task do its default handling of the
            // error.
            Toast.makeText(FeedbackActivity.this, FeedbackActivity.this.getString(R.string.err_net_err), Toast.LENGTH_SHORT).show();
            super.netErr(type, errcode);
        }

        @Override
        public void netNull() {
            Toast.makeText(FeedbackActivity.this, FeedbackActivity.this.getString(R.string.err_net_null), Toast.LENGTH_SHORT).show();
            super.netNull();
        }

        @Override
        public void dataNull(int type, String errcode) {
            // The server refused the form (error_no other than 0) or its answer could not be read.
            Toast.makeText(FeedbackActivity.this, R.string.feedback_fail, Toast.LENGTH_SHORT).show();
            super.dataNull(type, errcode);
        }
    }

    private boolean validateInput(String description, String email) {
        // Both checks always run, so two toasts can appear at once. For example, an empty
        // description with email "abc" shows both errors and returns false.
        boolean validateResult = true;

        if (TextUtils.isEmpty(description)) {
            Toast.makeText(this, R.string.err_desc_required, Toast.LENGTH_SHORT).show();
            validateResult = false;
        }

        // An empty email passes, because the contact field is optional. Only non-empty text is
        // checked with Tools.isEmail.
        if (!TextUtils.isEmpty(email) && !Tools.isEmail(email)) {
            Toast.makeText(this, R.string.err_email_error, Toast.LENGTH_SHORT).show();
            validateResult = false;
        }

        return validateResult;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            // The action bar's home/up item closes the screen instead of navigating to a parent.
            case android.R.id.home:
                finish();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a visit under "feedback" on every resume, including a return from another
        // screen.
        StatisticsTool.get().access(this, "feedback");
    }
}
