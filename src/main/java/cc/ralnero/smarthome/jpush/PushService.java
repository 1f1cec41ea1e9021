/*
 * Extends JPush's JCommonService without adding any behavior.
 */
package cc.ralnero.smarthome.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
