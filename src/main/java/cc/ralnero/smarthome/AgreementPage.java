package cc.ralnero.smarthome;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 注册页勾选项所指的网络使用协议和隐私条款。
 */
public class AgreementPage extends BaseActivity {

    private static final String AGREEMENT_TEXT =
            "网络使用协议和隐私条款\n\n"
            + "一、服务内容\n"
            + "本应用用于控制与您的智能网关相连的灯光、窗帘、电器、空调、新风、背景音乐等设备，"
            + "并提供场景、定时、区域管理和消息查询等功能。\n\n"
            + "二、账号\n"
            + "注册时请填写真实、有效的信息，并妥善保管账号和密码。因您保管不善造成的损失由您自行承担。"
            + "请勿将账号转让或借给他人使用。\n\n"
            + "三、使用规范\n"
            + "您应遵守法律法规，不得利用本应用从事危害他人人身或财产安全的活动，"
            + "不得干扰或破坏服务器和网关的正常运行。\n\n"
            + "四、个人信息\n"
            + "我们仅收集提供服务所必需的信息，包括用户名、网关编号、联系电话、地址和电子邮箱，"
            + "以及您保存的场景、区域和设备名称。这些信息只用于提供本服务，"
            + "除法律法规要求外，不会向第三方提供。\n\n"
            + "五、设备权限\n"
            + "应用会在需要时申请网络、WiFi、相机和存储等权限，用于连接网关、拍摄或选择区域图片。"
            + "您可以在系统设置中关闭这些权限，但相关功能将无法使用。\n\n"
            + "六、免责\n"
            + "因网络中断、设备故障或不可抗力导致的控制失败或延迟，我们将尽力协助处理，但不承担由此产生的间接损失。\n\n"
            + "七、条款变更\n"
            + "本条款可能随服务调整而更新，更新后继续使用即视为同意新的条款。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_page);
        getSupportActionBar().setTitle("网络使用协议和隐私条款");

        TextView agreementText = (TextView) findViewById(R.id.agreementText);
        agreementText.setText(AGREEMENT_TEXT);
    }

    @Override
    protected boolean isNetworkStatusBarNeeded() {
        return false;
    }
}
