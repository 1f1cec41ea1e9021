/*
 * Drives a setup wizard screen that first shows a warning page and a manual gateway reset step. It
 * then runs a background task that joins the gateway's wireless network and asks the gateway, over
 * a socket, for its working mode. Clicks on the next button advance the shared step field, and
 * later clicks start WifiConnector, which either connects to the network first or goes straight to
 * the query. The result returns on the UI thread through onAsyncTaskResult. That method opens the
 * mode selection page only when the gateway reports the setting mode; otherwise it records a
 * failure step and shows its hint with the retry button.
 */
package cc.ralnero.smarthome;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.ralnero.smarthome.communication.ConnectionManager;
import cc.ralnero.smarthome.communication.ConnectionState;
import cc.ralnero.smarthome.protocol.base.OverLimitationOfLengthException;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlLoginMode;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlUndefinedCodeException;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlWorkingMode;
import cc.ralnero.smarthome.task.AsyncTaskResult;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class WizardPageWifiAutoLink extends BaseActivity {
	
	private static final String TAG = WizardPageWifiAutoLink.class.getSimpleName();
	
	/**
	 * The first two values are the warning pages; the rest record the outcome of the last
	 * background attempt and choose both the hint text and, in onClick, whether the next attempt
	 * joins the network first.
	 */
	private enum Step{
		
		WRANING_NOT_CONFIRMED,
		WRANING_CONFIRMED,
		
		/**搜索网关结果：未找到网关*/
		GATEWAY_NOT_FOUND,
		/**查询工作模式操作结果：智能网关未应答*/
		GATEWAY_NO_RESPOND,
		/**查询工作模式操作结果：智能网关不是设置工作模式*/
		GATEWAY_WRONG_MODE,
		/**搜索网关结果：用户取消操作*/
		CANCEL_BY_USER
	}
	
	/**
	 * onClick reads this to decide what the next button does, so it must be updated before
	 * showHints is called with it.
	 */
	private Step step = Step.WRANING_NOT_CONFIRMED;
	
	private TextView title;
	private TextView hint;
	private Button nextStep;
	private Button retry;
	
	private ActionBar mActionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wizard_page_wifi_atuo_link);
		
		title = (TextView)findViewById(R.id.title);
		hint = (TextView)findViewById(R.id.hint);
		nextStep = (Button)findViewById(R.id.nextStep);
		nextStep.setText("开始");
		retry = (Button)findViewById(R.id.retry);
		
		mActionBar = getSupportActionBar();
		mActionBar.setTitle("配置向导");
		showHints(Step.WRANING_NOT_CONFIRMED);
		
		retry.setOnClickListener(this);
		nextStep.setOnClickListener(this);
	}
	
	/**
	 * Resets the shared connection state, marks it as ended by the user, then stops the message
	 * service; only the first attempt from the confirmed step calls this, while retries and later
	 * next clicks skip it.
	 */
	private void closeConnectionIfAny(){
		ConnectionState.getInstance().reset();
		ConnectionState.getInstance().setState(ConnectionState.State.END_BY_USER);
		IntentHelper.stopMsgService();
	}
	
	/**
	 * Failure steps change only the hint text, so the title set for the confirmed step stays on
	 * screen.
	 */
	private void showHints(Step step){
		switch(step){
			case WRANING_NOT_CONFIRMED:
				title.setText("欢迎进入配置向导");
				hint.setText("提示:" +
						"\n1. 配置DOHO智能网关系统参数期间，手机将与当前的WiFi连接断开，配置完成后自动恢复连接。" +
						"\n2. 修改DOHO智能网关系统参数时，必须确保参数配置正确，错误的配置将导致手机无法监控DOHO家庭智能感知系统的设备。" +
						"\n\n配置过程分为3-4步，确认继续配置DOHO智能网关系统参数请点击“开始”按钮。");
				break;
			case WRANING_CONFIRMED:
				title.setText("步骤1");
				hint.setText("手动重置DOHO智能网关：" +
						"\n在DOHO智能网关上连续三次长按Reset键，等待半分钟左右，待Data灯有规律闪烁后，点击“下一步”按钮。");
				break;
			case GATEWAY_NOT_FOUND:
				hint.setText("提示：未能搜索到DOHO智能网关，请检查智能网关是否已连接，然后点击“重试”按钮。" +
							 "\n也可尝试手动连接到名称为“DOHO”，密码为“12345678”的无线网络，然后点击“下一步”按钮。");
				break;
			case GATEWAY_WRONG_MODE:
				hint.setText("提示：DOHO智能网关处于非设置模式，请按照之前的提示手动重置DOHO智能网关，然后点击“重试”按钮。");
				break;
			case GATEWAY_NO_RESPOND:
				hint.setText("提示：查询工作模式超时，请检查智能网关是否已连接，然后点击“重试”按钮。");
				break;
			case CANCEL_BY_USER:
				hint.setText("提示：用户取消搜索，请点击“重试”按钮。" +
							 "\n也可尝试手动连接到名称为“DOHO”，密码为“12345678”的无线网络，然后点击“下一步”按钮。");
				break;
			default:break;
		}
	}
	
	/**
	 * Runs from onPostExecute on the UI thread. A success code whose content equals the SETTING
	 * mode finishes this activity; any other mode becomes GATEWAY_WRONG_MODE. An unknown code
	 * changes no step but still reveals retry.
	 */
	private void onAsyncTaskResult(AsyncTaskResult result){
		switch(result.code){
		case WifiConnector.RESULT_SUCCESS:
			if(CliPtlWorkingMode.SETTING.equals(result.content)){
				IntentHelper.goWizardPageModeSelection(this);
				this.finish();
			}
			else{
				step = Step.GATEWAY_WRONG_MODE;
				showHints(step);
			}
			break;
		case WifiConnector.RESULT_GATEWAY_NOT_FOUND:
			step = Step.GATEWAY_NOT_FOUND;
			showHints(step);
			break;
		case WifiConnector.RESULT_GATEWAY_NO_RESPOND:
			step = Step.GATEWAY_NO_RESPOND;
			showHints(step);
			break;
		case WifiConnector.RESULT_CANCEL_BY_USER:
			step = Step.CANCEL_BY_USER;
			showHints(step);
			break;
		}
		// Shown after every result, so the user can always start another attempt after a failure.
		retry.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected boolean isNetworkStatusBarNeeded() {
		return false;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.nextStep:
			if(step==Step.WRANING_NOT_CONFIRMED){
				step = Step.WRANING_CONFIRMED;
				nextStep.setText("下一步");
				showHints(step);
			}
			else{
				// From the confirmed step the task joins the gateway network first; from any
				// failure step, next assumes the phone is already on that network (for example,
				// joined by hand as a hint suggests) and only queries the mode.
				int timeOutOfWifiConn;//毫秒
				int tcpReadTimeout;//毫秒
				timeOutOfWifiConn = 15000;
				tcpReadTimeout = 3000;
				if(step == Step.WRANING_CONFIRMED){
					closeConnectionIfAny();
					new WifiConnector(this, true).execute(timeOutOfWifiConn, tcpReadTimeout);
				}
				else{
					new WifiConnector(this, false).execute(timeOutOfWifiConn, tcpReadTimeout);
				}
			}
			break;
		case R.id.retry:
			// Retry always joins the network first, using the same 15000 ms join budget and 3000
			// ms read timeout as the next button.
			new WifiConnector(this, true).execute(15000, 3000);
			break;
		}
	}
	
	/**
	 * Cancelling the progress dialog sets isCancelled, which the polling loops in doConnection
	 * test every 200 ms; the socket query in check never reads it.
	 */
	private static class WifiConnector extends AsyncTask<Integer, Integer, AsyncTaskResult>{
		
		private static final int PGS_TRYING_TO_CONNECT_AP = 1;
		private static final int PGS_TCP = 2;
		
		private static final int CONN_TIME_OUT_ENABLE_WIFI = 1;
		private static final int CONN_TIME_OUT_CONN_TO_WIFI = 2;
		private static final int CONN_SUCCESS = 3;
		private static final int CONN_CANCEL_BY_USER = 4;
		private static final int CONN_FAILED = 5;
		
		public static final int RESULT_SUCCESS = 1;
		public static final int RESULT_GATEWAY_NOT_FOUND = 2;
		public static final int RESULT_GATEWAY_NO_RESPOND = 3;
		public static final int RESULT_CANCEL_BY_USER = 4;
		
		/**
		 * Volatile because the cancel listener writes it on the UI thread while doConnection reads
		 * it on the background thread.
		 */
		private volatile boolean isCancelled = false;
		
		private WizardPageWifiAutoLink context;
		
		private final boolean connectToGatewayFirst;
		
		private ProgressDialog pgsDlg;
		
		public WifiConnector(WizardPageWifiAutoLink wizardPageWifiAutoLink, boolean connectToGatewayFirst){
			this.connectToGatewayFirst= connectToGatewayFirst;
			LogHelper.i(TAG, "WifiConnector constructs");
			context = wizardPageWifiAutoLink;
			
			pgsDlg = new ProgressDialog(context);
			pgsDlg.setCancelable(true);
			pgsDlg.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface arg0) {
					isCancelled = true;
				}
				
			});
		}
		
		/**
		 * A single timeCnt budget covers both enabling Wi-Fi and joining the network. For example,
		 * with a 15000 ms budget, if enabling takes 4000 ms, joining gets the remaining 11000 ms;
		 * the fixed 3000 ms sleep in between is not counted.
		 */
		private int doConnection(int timeout){
			AppContext app = AppContext.getInstace();
			int timeCnt = 0;
			if(!app.isWifiEnabled()){
				LogHelper.i(TAG, "setWifiEnabled");
				app.setWifiEnabled();
				// An interrupted sleep skips the increment, so that pass adds nothing to timeCnt.
				do{
					if(isCancelled)return CONN_CANCEL_BY_USER;
					try {
						Thread.sleep(200);
						timeCnt +=200;
					} catch (InterruptedException e1) {}
				}while(timeCnt<timeout?(!app.isWifiEnabled()):false);
				
				// If the count reached the budget, this reports a timeout even when Wi-Fi came on
				// during the last poll.
				if(timeCnt>=timeout){
					return CONN_TIME_OUT_ENABLE_WIFI;
				}
			}
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e2) {}
			if(app.isSpecWifiConnected()){
				LogHelper.i(TAG, "specWifiConnected");
				return CONN_SUCCESS;
			}
			app.connectToSpecWifi();
			LogHelper.i(TAG, "connectToSpecWifi");
			do{
				if(isCancelled)return CONN_CANCEL_BY_USER;
				try {
					Thread.sleep(200);
					timeCnt += 200;
				} catch (InterruptedException e) {}
				LogHelper.i(TAG, "wait");
			}while(timeCnt<timeout?(!app.isSpecWifiConnected()):false);
			
			LogHelper.i(TAG, "app.isSpecWifiConnected():"+app.isSpecWifiConnected());
			
			// The same rule applies here: a connection that appears exactly as the budget runs out
			// still counts as a timeout.
			if(timeCnt>=timeout){
				return CONN_TIME_OUT_CONN_TO_WIFI;
			}
			else{
				return CONN_SUCCESS;
			}
		}
		
		/**
		 * Sends a working-mode query, then reads messages until one matches the request and
		 * carries a mode; non-matching replies and undefined codes are skipped. The loop ends only
		 * by returning or by an exception, and the socket is closed in finally on every path.
		 */
		private AsyncTaskResult check(final int skTimeout){
			Socket sk = null;
			InputStream in;
			OutputStream out;
			try {
				sk = ConnectionManager.getInstance().initGatewwaySocket(3000, skTimeout);
				in = sk.getInputStream();
				out = sk.getOutputStream();
				CliPtlMsg sPM = CliPtlMsg.createStateWorkingMode();
				sPM.writeTo(out);
				while(true){
					CliPtlMsg rPM = CliPtlMsg.parseFrom(in);
					try{
						if(sPM.match(rPM) && rPM.getWorkingMode()!=null){
							return new AsyncTaskResult(RESULT_SUCCESS, null, rPM.getWorkingMode());
						}
					}catch(CliPtlUndefinedCodeException e){}	
				}
			}catch (IOException e1) {}
			catch (OverLimitationOfLengthException e1) {
				e1.printStackTrace();
			}
			finally{
				if(sk!=null){
					try {
						sk.close();
					} catch (IOException e) {}
				}
			}
			
			// Reached whenever the read loop ends by exception, including a socket read timeout,
			// which is an IOException.
			return new AsyncTaskResult(RESULT_GATEWAY_NO_RESPOND, "操作超时，请检查智能网关是否已连接");
		}

		@Override
		protected AsyncTaskResult doInBackground(Integer... params) {
			// Sets local login mode before any message is built. params[0] is the join budget and
			// params[1] is the socket read timeout, both in milliseconds.
			CliPtlMsg.setMode(CliPtlLoginMode.LOCAL);
			int gatewayTimeout = params[0];//毫秒
			int tcpReadTimeout = params[1];//毫秒
			
			if(connectToGatewayFirst){
				publishProgress(PGS_TRYING_TO_CONNECT_AP);
				int ret = doConnection(gatewayTimeout);
				if(ret==CONN_SUCCESS){
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {}
					return check(tcpReadTimeout);
				}
				else if(ret==CONN_CANCEL_BY_USER){
					return new AsyncTaskResult(RESULT_CANCEL_BY_USER);
				}
				else{
					return new AsyncTaskResult(RESULT_GATEWAY_NOT_FOUND);
				}
			}
			else{
				publishProgress(PGS_TCP);
				return check(tcpReadTimeout);
			}
		}
		
		@Override
		protected void onPostExecute(AsyncTaskResult result){
			// The dialog appears only through a progress update and may already be cancelled, so
			// it is dismissed only if still showing.
			if(pgsDlg.isShowing())pgsDlg.dismiss();
			context.onAsyncTaskResult(result);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values){
			// One dialog is reused, and the first value picks its message.
			int task = values[0];
			switch(task){
			case PGS_TRYING_TO_CONNECT_AP:
				pgsDlg.show();
				pgsDlg.setMessage("搜索智能网关中，请稍后...");
				break;
			case PGS_TCP:
				pgsDlg.show();
				pgsDlg.setMessage("查询工作模式中，请稍后...");
				break;
			}
		}
	}
}
