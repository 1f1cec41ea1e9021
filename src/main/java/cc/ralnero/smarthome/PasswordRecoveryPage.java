/*
 * Lets a user request password recovery for an email address. The confirm button and the keyboard
 * action on the email field both lead to onClick. onClick calls recover, which checks the address
 * and, only if it is valid, starts a background task. That task calls the account manager's
 * recovery method and toasts the resulting detail text on the main thread.
 */
package cc.ralnero.smarthome;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.ralnero.smarthome.account.AccountMananger;
import cc.ralnero.smarthome.task.AsyncTaskResult;
import cc.ralnero.smarthome.tool.ToastHelper;
import cc.ralnero.smarthome.tool.UserInputChecker;

import java.io.IOException;

public class PasswordRecoveryPage extends BaseActivity {
    private Button confirmBtn;

    private EditText emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle();
        setContentView(R.layout.password_recovery_page);
        initViews();
    }

    private void setActionBarTitle() {
        getSupportActionBar().setTitle("找回密码");
    }

    private void recover() {
        // Unlike the modification page, the email is not trimmed before it is checked and sent.
        String email = emailInput.getText().toString();
        if (UserInputChecker.isValidEmail(this, email)) {
            new RecoverPasswordTask(this).execute(email);
        }
    }

    void initViews() {
        emailInput = (EditText) findViewById(R.id.emailInput);
        confirmBtn = (Button) findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(this);

        emailInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // Any editor action, not only send, clicks confirm; returning true consumes the event.
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                confirmBtn.performClick();
                return true;
            }
        });
    }

    @Override
    protected boolean isNetworkStatusBarNeeded() {
        return false;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        recover();
    }

    /**
     * Takes the email as its single argument and keeps the activity context for the final toast.
     */
    private class RecoverPasswordTask extends AsyncTask<String, Void, AsyncTaskResult> {
        private final Context context;

        public RecoverPasswordTask(Context context) {
            this.context = context;
        }

        @Override
        protected AsyncTaskResult doInBackground(String... email) {
            // Guards against execute with no arguments; only email[0] is used.
            if (email == null || email.length == 0) {
                return new AsyncTaskResult(-1, "参数错误");
            }

            try {
                int result = AccountMananger.recoverPassword(email[0]);
                String detail = AccountMananger.Result.errcodeDetail(result);
                // Status 0 is returned for any code from recoverPassword; an IOException yields -1
                // with a fixed timeout message.
                return new AsyncTaskResult(0, detail);
            } catch (IOException e) {
                return new AsyncTaskResult(-1, "失败，网络超时");
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult result) {
            // Shows the prefix plus the detail text whatever the status was.
            ToastHelper.show(context, "找回密码" + result.detail);
        }
    }
}
