/*
 * Builds explicit Intents for the app's screens and its MessageService and fires them, so callers
 * never handle target classes or extra keys directly. Each method targets one class and stores its
 * arguments as extras under string keys, which the receiving page has to read with the same
 * spelling and type. It may add task flags, then calls startActivity, or startActivityForResult
 * when a requestCode is given. Activity and Fragment overloads exist because a result from
 * startActivityForResult goes to the onActivityResult of whichever object started it. The
 * start-service methods record the login mode in AppContext before starting MessageService with
 * that same mode as an extra.
 */
package cc.ralnero.smarthome.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import cc.ralnero.smarthome.AboutPage;
import cc.ralnero.smarthome.AgreementPage;
import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.AreaConfigPage;
import cc.ralnero.smarthome.AreaConfigPageSetting;
import cc.ralnero.smarthome.AreaDetailPage;
import cc.ralnero.smarthome.AreaLayoutSetPage;
import cc.ralnero.smarthome.AreaManageSettingPage;
import cc.ralnero.smarthome.AreaPage;
import cc.ralnero.smarthome.CPMAirControlPage;
import cc.ralnero.smarthome.ContainerPage;
import cc.ralnero.smarthome.CurtainPage;
import cc.ralnero.smarthome.DeviceListPage;
import cc.ralnero.smarthome.DeviceSelectionPage;
import cc.ralnero.smarthome.FilterFloorPage;
import cc.ralnero.smarthome.HelpPage;
import cc.ralnero.smarthome.HomePage;
import cc.ralnero.smarthome.IOSettingPage;
import cc.ralnero.smarthome.LightPage;
import cc.ralnero.smarthome.LocalSceneConfigPage;
import cc.ralnero.smarthome.LocalSceneSelectionPage;
import cc.ralnero.smarthome.LoginPage;
import cc.ralnero.smarthome.ModifyRegistInfoPage;
import cc.ralnero.smarthome.PasswordInitPage;
import cc.ralnero.smarthome.PasswordModificationPage;
import cc.ralnero.smarthome.PasswordRecoveryPage;
import cc.ralnero.smarthome.RegisterModPage;
import cc.ralnero.smarthome.RegisterPage;
import cc.ralnero.smarthome.SceneCloudConfigPage;
import cc.ralnero.smarthome.SceneConfigPage;
import cc.ralnero.smarthome.ScenePage;
import cc.ralnero.smarthome.ServerConfigPage;
import cc.ralnero.smarthome.SettingPage;
import cc.ralnero.smarthome.SystemPage;
import cc.ralnero.smarthome.UtilityPage;
import cc.ralnero.smarthome.WizardPageApConfig;
import cc.ralnero.smarthome.WizardPageModeSelection;
import cc.ralnero.smarthome.WizardPageServerConfig;
import cc.ralnero.smarthome.WizardPageWifiAutoLink;
import cc.ralnero.smarthome.WizardPageWifiConfig;
import cc.ralnero.smarthome.account.AccountInfo;
import cc.ralnero.smarthome.account.UserInfo;
import cc.ralnero.smarthome.bean.GetSceneGroupModel;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlSceneActions;
import cc.ralnero.smarthome.protocol.withserver.LoginInfo;
import cc.ralnero.smarthome.service.MessageService;

public final class IntentHelper {
    /**
     * Starts ScenePage with no extras or flags, so every call pushes a new instance onto the back
     * stack.
     */
    @Deprecated
    public static void goScenePage(Context context){
        Intent intent = new Intent(context, ScenePage.class);
        context.startActivity(intent);
    }

    /**
     * Marks creation through the intent action, while the Fragment overload below uses the mode
     * extra instead, so SceneConfigPage has to recognise both conventions to serve either caller.
     */
    @Deprecated
    public static void goSceneConfigPageForCreate(@NonNull Activity context, int requestCode){
        Intent intent = new Intent(context, SceneConfigPage.class);
        intent.setAction("cc.ralnero.smarthome.action.ACTION_SCENE_CREATE");
        context.startActivityForResult(intent, requestCode);
    }
    /**
     * Uses the host activity as the Intent context, so the fragment must be attached for
     * getActivity() to return one; the result comes back to this fragment's onActivityResult with
     * the given requestCode.
     */
    public static void goSceneConfigPageForCreate(@NonNull Fragment fragment, int requestCode){
        Intent intent = new Intent(fragment.getActivity(), SceneConfigPage.class);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_SCENE_CONFIG_MODE",SceneConfigPage.Mode.CREATE);
        fragment.startActivityForResult(intent, requestCode);
    }
    /**
     * Sends MODIFY as the mode and the scene id under BUNDLE_KEY_SCENE_ID, the same key the
     * Activity overload below uses, so the page reads the id the same way whichever way it was
     * opened.
     */
    public static void goSceneConfigPageForModify(@NonNull Fragment fragment, int requestCode, int sceneId){
        Intent intent = new Intent(fragment.getActivity(), SceneConfigPage.class);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_SCENE_CONFIG_MODE",SceneConfigPage.Mode.MODIFY);
        intent.putExtra("BUNDLE_KEY_SCENE_ID", sceneId);
        fragment.startActivityForResult(intent, requestCode);

    }
    /**
     * Signals modification by action string rather than the mode extra; the id key matches the
     * Fragment overload above.
     */
    @Deprecated
    public static void goSceneConfigPageForModify(@NonNull Activity context, int requestCode, int sceneId){
        Intent intent = new Intent(context, SceneConfigPage.class);
        intent.setAction("cc.ralnero.smarthome.action.ACTION_SCENE_MODIFY");
        intent.putExtra("BUNDLE_KEY_SCENE_ID", sceneId);
        context.startActivityForResult(intent, requestCode);
    }
    /**
     * Sets both the modify action and the MODIFY mode extra, so SceneCloudConfigPage sees
     * modification under either convention; the whole scene bean travels under BUNDLE_KEY_SCENE.
     */
    @Deprecated
    public static void goSceneCloudConfigPageForModify(@NonNull Activity context, int requestCode, @NonNull GetSceneGroupModel.SceneGroupBean sceneItem){
        Intent intent = new Intent(context, SceneCloudConfigPage.class);
        intent.setAction("cc.ralnero.smarthome.action.ACTION_SCENE_MODIFY");
        intent.putExtra("cc.ralnero.smarthome.EXTRA_SCENE_CONFIG_MODE",SceneConfigPage.Mode.MODIFY);
        intent.putExtra("BUNDLE_KEY_SCENE",sceneItem);
        context.startActivityForResult(intent, requestCode);
    }
    /**
     * Reuses SceneConfigPage.Mode and its extra key for the cloud page, so both scene editors
     * share one mode vocabulary; CREATE carries no scene.
     */
    @Deprecated
    public static void goSceneCloudConfigPage(@NonNull Activity context, int requestCode){
        Intent intent = new Intent(context, SceneCloudConfigPage.class);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_SCENE_CONFIG_MODE",SceneConfigPage.Mode.CREATE);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Copies every entry of the caller's bundle into the intent, so the caller alone decides which
     * keys DeviceSelectionPage receives.
     */
    public static void goDeviceSelectionPage(@NonNull Activity context, int requestCode, @NonNull Bundle b){
        Intent intent = new Intent(context, DeviceSelectionPage.class);
        intent.putExtras(b);
        context.startActivityForResult(intent, requestCode);
    }
    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if a DeviceListPage already exists in the task, the activities
     * above it are finished and that instance comes to the front instead of a second one being
     * stacked; the other methods using this flag behave the same way.
     */
    public static void goDeviceListPage(@NonNull Activity context){
        Intent intent = new Intent(context, DeviceListPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public static void goModifyRegistInfoPage(@NonNull Activity context){
        Intent intent = new Intent(context, ModifyRegistInfoPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public static void goUtilityPage(@NonNull Context context){
        Intent intent = new Intent(context, UtilityPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public static void goAreaPage(@NonNull Context context){
        Intent intent = new Intent(context, AreaPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Deprecated
    public static void goLightPage(@NonNull Context context){
        Intent intent = new Intent(context, LightPage.class);
        context.startActivity(intent);
    }
    /**
     * Passes the id as an int under AREA_ID, while the String overload below uses AREA_IDS, so
     * AreaDetailPage must check which key is present; for example, goAreaDetailPage(ctx, 3,
     * "Hall") sets AREA_ID=3 and leaves AREA_IDS unset.
     */
    public static void goAreaDetailPage(@NonNull Context context, int areaId, String areaName){
        Intent intent = new Intent(context, AreaDetailPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("AREA_ID",areaId);
        intent.putExtra("AREA_NAME",areaName);
        context.startActivity(intent);
    }
    /**
     * Same as above but the id is a string under AREA_IDS, the key goAreaManafeSetting also uses
     * for its floor value.
     */
    public static void goAreaDetailPage(@NonNull Context context, String id, String areaName){
        Intent intent = new Intent(context, AreaDetailPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("AREA_IDS",id);
        intent.putExtra("AREA_NAME",areaName);
        context.startActivity(intent);
    }

    /**
     * Activity form: the result returns to the activity's onActivityResult.
     */
    @Deprecated
    public static void goAreaConfigPage(@NonNull Activity context, int requestCode, int areaId){
        Intent intent = new Intent(context, AreaConfigPage.class);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_KEY_AREA_ID",areaId);
        context.startActivityForResult(intent,requestCode);
    }
    /**
     * Fragment form of the call above with the same extra key; the result returns to the fragment.
     */
    public static void goAreaConfigPage(@NonNull Fragment context, int requestCode, int areaId){
        Intent intent = new Intent(context.getActivity(), AreaConfigPage.class);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_KEY_AREA_ID",areaId);
        context.startActivityForResult(intent,requestCode);
    }

    /**
     * Adds the floor as a string under its own key beside the area id.
     */
    public static void goAreaConfigPageSetting(@NonNull Activity context, int requestCode, int areaId,String area_floor){
        Intent intent = new Intent(context, AreaConfigPageSetting.class);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_KEY_AREA_ID",areaId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_KEY_AREA_FLOOR",area_floor);
        context.startActivityForResult(intent,requestCode);
    }

    /**
     * The floor string is stored under AREA_IDS rather than a floor key, so AreaManageSettingPage
     * gets it under that key; goAeraMangeSettingPage opens the same page with no extras.
     */
    public static void goAreaManafeSetting(@NonNull Activity context, int requestCode,String area_floor){
        Intent intent = new Intent(context, AreaManageSettingPage.class);
        intent.putExtra("AREA_IDS", area_floor);
        context.startActivityForResult(intent,requestCode);
    }

    /**
     * Starts without a request code, so no result comes back to the caller.
     */
    public static void goIOSettingPage(@NonNull Activity context, int areaID,String name){
        Intent intent = new Intent(context, IOSettingPage.class);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_KEY_AREA_ID",areaID);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_KEY_AREA_NAME",name);
        context.startActivity(intent);
    }

    public static void goCurtainPage(@NonNull Context context){
        Intent intent = new Intent(context, CurtainPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public static void goSystemPage(@NonNull Context context){
        Intent intent = new Intent(context, SystemPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public static void goAboutPage(@NonNull Context context){
        Intent intent = new Intent(context, AboutPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public static void goHelpPage(@NonNull Context context){
        Intent intent = new Intent(context, HelpPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    /**
     * Sets the connect-to-server flag true and adds the server ip and port as separate extras.
     */
    public static void goWizardPageWifiConfig(@NonNull Activity context, boolean isWirelessMode, @NonNull String ip, int port){
        Intent intent = new Intent(context, WizardPageWifiConfig.class);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_ISWIRELESS",isWirelessMode);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_IF_CONNECT_TO_SERVER",true);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_SERVER_IP",ip);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_SERVER_PORT",port);
        context.startActivity(intent);
    }
    /**
     * Sets the flag false and adds no ip or port, so the page receives those two extras only when
     * the flag is true.
     */
    public static void goWizardPageWifiConfig(@NonNull Activity context, boolean isWirelessMode){
        Intent intent = new Intent(context, WizardPageWifiConfig.class);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_ISWIRELESS",isWirelessMode);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_IF_CONNECT_TO_SERVER",false);
        context.startActivity(intent);
    }
    public static void goWizardPageWifiAutoLink(@NonNull Context context){
        Intent intent = new Intent(context, WizardPageWifiAutoLink.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public static void goWizardPageModeSelection(@NonNull Context context){
        Intent intent = new Intent(context, WizardPageModeSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public static void goWizardPageApConfig(@NonNull Context context){
        Intent intent = new Intent(context, WizardPageApConfig.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    /**
     * Opens WizardPageWifiConfig without the wireless and server flags that both
     * goWizardPageWifiConfig overloads always set, so the page finds those extras absent.
     */
    public static void goWizardPageClientConfig(@NonNull Context context){
        Intent intent = new Intent(context, WizardPageWifiConfig.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    /**
     * Carries only the wireless-mode flag; no server address is passed.
     */
    public static void goWizardPageServerConfig(@NonNull Context context, boolean isWirelessMode){
        Intent intent = new Intent(context, WizardPageServerConfig.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_ISWIRELESS",isWirelessMode);
        context.startActivity(intent);
    }
    public static void goHomePage(@NonNull Context context){
        Intent intent = new Intent(context, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public static void goRegisterPage(@NonNull Context context){
        Intent intent = new Intent(context, RegisterPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    /**
     * The fragment number is passed unchanged under EXTRA_WHICH_FRAGMENT.
     */
    public static void goContainerPage(@NonNull Context context, int fragment){
        Intent intent = new Intent(context, ContainerPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_WHICH_FRAGMENT",fragment);
        context.startActivity(intent);
    }
    /**
     * Adds the area under AREA_ID, the same key the int overload of goAreaDetailPage uses.
     */
    public static void goContainerPage(@NonNull Context context, int fragment,int areaID ){
        Intent intent = new Intent(context, ContainerPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_WHICH_FRAGMENT",fragment);
        intent.putExtra("AREA_ID",areaID);
        context.startActivity(intent);
    }
    public static void goServerSettingPage(@NonNull Context context){
        Intent intent = new Intent(context, ServerConfigPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public static void goPasswordModificationPage(@NonNull Context context){
        Intent intent = new Intent(context, PasswordModificationPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public static void goPasswordInitPage(@NonNull Context context){
        Intent intent = new Intent(context, PasswordInitPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    /**
     * The no-argument form sends no account data; the overload below adds both info objects.
     */
    public static void goRegisterModPagePage(@NonNull Context context){
        Intent intent = new Intent(context, RegisterModPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    /**
     * AccountInfo and UserInfo go under separate keys, so the page can read each one on its own.
     */
    public static void goRegisterModPagePage(@NonNull Context context ,@NonNull AccountInfo accountInfo, @NonNull UserInfo userInfo){
        Intent intent = new Intent(context, RegisterModPage.class);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_ACCOUNT_INFO",accountInfo);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_USER_INFO",userInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    /**
     * NEW_TASK together with CLEAR_TASK finishes every activity in the task before LoginPage
     * starts, so Back cannot return to any earlier screen; NEW_TASK also lets a non-Activity
     * context start it.
     */
    public static void goLoginPage(@NonNull Context context){
        Intent intent = new Intent(context, LoginPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public static void goPasswordRecoveryPage(@NonNull Context context){
        Intent intent = new Intent(context, PasswordRecoveryPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    /**
     * No flags here or in the next two page starters, so repeated calls stack new instances.
     */
    public static void goAgreementPage(@NonNull Context context){
        Intent intent = new Intent(context, AgreementPage.class);
        context.startActivity(intent);
    }


    /**
     * Opens LocalSceneConfigPage with none of the extras that goLocalSceneConfigPage supplies.
     */
    public static void goLocalScenePage(@NonNull Context context){
        Intent intent = new Intent(context, LocalSceneConfigPage.class);
        context.startActivity(intent);
    }
    public static void goSettingPage(@NonNull Context context){
        Intent intent = new Intent(context, SettingPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public static void goAeraMangeSettingPage(@NonNull Context context){
        Intent intent = new Intent(context, AreaManageSettingPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void goCPMPage(@NonNull Context context){
        Intent intent = new Intent(context, CPMAirControlPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void goLocalSceneSelectionPage(@NonNull Context context){
        Intent intent = new Intent(context, LocalSceneSelectionPage.class);
        context.startActivity(intent);
    }
    public static void goLocalSceneConfigPage(@NonNull Context context, @NonNull CliPtlDevType type,
                                              int switchId, int sceneId,@NonNull CliPtlSceneActions actions,String str){
        Intent intent = new Intent(context, LocalSceneConfigPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_TYPE",type);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_SWITCH_ID",switchId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_ID",sceneId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_CONFIG",actions);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_AREA_NAME",str);
        context.startActivity(intent);
    }
    /**
     * Same extras as goLocalSceneConfigPage but started for a result; both set CLEAR_TOP, which
     * only matters when an instance is already in the task.
     */
    public static void goLocalSceneConfigPageForResult(@NonNull Activity context, @NonNull CliPtlDevType type,
                                              int switchId, int sceneId, @NonNull CliPtlSceneActions actions, int requestCode,String str){
        Intent intent = new Intent(context, LocalSceneConfigPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_TYPE",type);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_SWITCH_ID",switchId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_ID",sceneId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_CONFIG",actions);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_AREA_NAME",str);
        context.startActivityForResult(intent,requestCode);
    }
    public static void startLocalService(){
        // Uses the application context, so starting the service does not depend on any caller's
        // activity.
        Context c = AppContext.getInstace().getApplicationContext();
        Intent intent = new Intent(c, MessageService.class);
        // Sets the mode in AppContext before startService so the shared state and the service's
        // start intent agree on LOCAL; if the service is already running, startService delivers
        // this intent to the running instance instead of creating another.
        AppContext.getInstace().setLoginMode(AppContext.LoginMode.LOCAL);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_SERVICE_LOGIN_MODE",AppContext.LoginMode.LOCAL);
        c.startService(intent);
    }
    /**
     * Same sequence as startLocalService with REMOTE, plus the login account as an extra.
     */
    public static void startRemoteService(LoginInfo account){
        Context c = AppContext.getInstace().getApplicationContext();
        Intent intent = new Intent(c, MessageService.class);
        AppContext.getInstace().setLoginMode(AppContext.LoginMode.REMOTE);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_SERVICE_LOGIN_MODE",AppContext.LoginMode.REMOTE);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_REMOTE_LOGIN_ACCOUNT_INFO",account);
        c.startService(intent);
    }
    /**
     * Returns stopService's answer: true when a running MessageService matched and was stopped,
     * false when none was running; the login mode in AppContext is left unchanged.
     */
    public static boolean stopMsgService(){
        Context c = AppContext.getInstace().getApplicationContext();
        Intent intent = new Intent(c, MessageService.class);

        return c.stopService(intent);
    }

    /**
     * Builds the Intent from getContext() rather than getActivity(), unlike the other Fragment
     * overloads; the result returns to the fragment.
     */
    @Deprecated
    public static void goFilterFloorPageForRefresh(Fragment context,int requestCode){
        Intent intent = new Intent(context.getContext(), FilterFloorPage.class);
        context.startActivityForResult(intent,requestCode);
    }

    @Deprecated
    public static void goFilterFloorPageForRefresh(Activity context,int requestCode){
        Intent intent = new Intent(context, FilterFloorPage.class);
        context.startActivityForResult(intent,requestCode);
    }

    /**
     * Passes the layout string under EXTRA_AREA_LAYOUT_SET and waits for a result on requestCode;
     * the Fragment overload below differs only in where the result is delivered.
     */
    public static void goAreaLayoutSetPage(Activity context,String layoutSet,int requestCode){
        Intent intent = new Intent(context, AreaLayoutSetPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_AREA_LAYOUT_SET",layoutSet);
        context.startActivityForResult(intent,requestCode);
    }

    public static void goAreaLayoutSetPage(Fragment context,String layoutSet,int requestCode){
        Intent intent = new Intent(context.getContext(), AreaLayoutSetPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_AREA_LAYOUT_SET",layoutSet);
        context.startActivityForResult(intent,requestCode);
    }
}
