/*
 * Loads device notifications for the logged-in user when the screen opens and shows them as text
 * in two views. The request uses the username stored in the App singleton at login and the stored
 * server address. The response list is split by AlertType: "01" entries are listed as calls in the
 * first view and all others as alarms in the second, one line each of name, time and label. A
 * transport failure leaves both views unchanged.
 */
package cc.ralnero.smarthome;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.widget.TextView;

import cc.ralnero.smarthome.api.LoginApiService;
import cc.ralnero.smarthome.bean.MessageModel;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.tool.App;
import cc.ralnero.smarthome.tool.StringUtils;
import cc.ralnero.smarthome.tool.ToastHelper;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 历史信息页
 * 
 *
 */
public class MessagePage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_page);
        actionBar=getSupportActionBar();
        actionBar.setTitle("信息查询");
        textView_type1=(TextView) findViewById(R.id.textView_type1);
        textView_type2=(TextView) findViewById(R.id.textView_type2);
        Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("http://" + Setting.getRemoteServerIpAddress())
				.addConverterFactory(GsonConverterFactory.create()).build();
		Map<String, String> params = new HashMap<>();
		params.put("SenderID", "ApplePhone01");
		params.put("ReceiverID", "DohoServer01");
		params.put("MessageType", "GetDeviceNotification");
		params.put("UserName", App.getInstance().userName);
		params.put("EventTime", StringUtils.currentDateStr());
		Log.e("TTT",JSON.toJSONString(params));
		Call<MessageModel> myCall = retrofit.create(LoginApiService.class).getMessage("Doho/Account/",params);
		myCall.enqueue(new retrofit2.Callback<MessageModel>() {
			@Override
			public void onResponse(Call<MessageModel> call, Response<MessageModel> response) {
				// A null body or null notification list throws inside this try and is reported
				// with the HTTP status code instead of filling the views.
				try {
					StringBuffer stringBuffer1=new StringBuffer();
					StringBuffer stringBuffer2=new StringBuffer();
					MessageModel messageModel=response.body();
					int len=messageModel.DeviceNotificaton.size();
					for(int i=0;i<len;i++){
						MessageModel.DeviceNotificatonBean deviceNotificatonBean=messageModel.DeviceNotificaton.get(i);
						try {
							// Names that parse as integers are replaced by that area's name, so
							// "3" becomes Area.getAreaItem(3).getName(); any failure, such as a
							// non-numeric name, keeps the raw text.
							deviceNotificatonBean.DeviceName=Area.getAreaItem(Integer.parseInt(deviceNotificatonBean.DeviceName)).getName();
						}catch (Exception e){}
						// Example: an entry named Hall with AlertType "01" and time T adds the
						// line "Hall T 呼叫" to the first buffer; any other type adds it to the
						// second with "报警".
						if("01".equals(deviceNotificatonBean.AlertType)){
							stringBuffer1.append(deviceNotificatonBean.DeviceName);
							stringBuffer1.append(" ");
							stringBuffer1.append(deviceNotificatonBean.AlertDateTime);
							stringBuffer1.append(" "+"呼叫");
							stringBuffer1.append("\n");
						}else{
							stringBuffer2.append(deviceNotificatonBean.DeviceName);
							stringBuffer2.append(" ");
							stringBuffer2.append(deviceNotificatonBean.AlertDateTime);
							stringBuffer2.append(" "+"报警");
							stringBuffer2.append("\n");
						}

					}
					textView_type1.setText(stringBuffer1.toString());
					textView_type2.setText(stringBuffer2.toString());
				}catch (Exception e){
					Log.e("TTT",e+"____");
					ToastHelper.show(MessagePage.this, "请求失败" + response.code());
				}

			}

			@Override
			public void onFailure(Call<MessageModel> call, Throwable throwable) {

			}
		});
	}
	private ActionBar actionBar;
	private TextView textView_type1;
	private TextView textView_type2;
    
}
