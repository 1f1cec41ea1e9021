package cc.ralnero.smarthome;

/**
 * AreaManageSettingPage 长按区域打开的区域编辑页，与 AreaConfigPage 相同，
 * 只是初始楼层取自调用者传入的 EXTRA_KEY_AREA_FLOOR。
 */
public class AreaConfigPageSetting extends AreaConfigPage {

    @Override
    protected String getInitialFloor() {
        String floor = getIntent().getStringExtra("cc.ralnero.smarthome.EXTRA_KEY_AREA_FLOOR");
        return floor != null ? floor : super.getInitialFloor();
    }
}
