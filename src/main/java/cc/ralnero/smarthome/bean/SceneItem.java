/*
 * Holds one scene for display: its id and name, image data, scene code and id, and an on/off flag
 * that picks the image id. The scene's devices are not held in the object; each call to
 * getDeviceList queries DeviceListOfSceneDb by the scene id. getActionList turns that query result
 * into the common and dimmable action lists. The area, selection and action members required by
 * DeviceItem return fixed values or do nothing.
 */
package cc.ralnero.smarthome.bean;

import cc.ralnero.smarthome.db.DeviceListOfSceneDb;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.model.Scene;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlActionBit;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlSceneActions;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.List;

public class SceneItem implements DeviceItem {

    private static final long serialVersionUID = 1L;
    /**
     * Image ids for the off and on states; setImage(CliPtlAction) copies one of them into
     * curImageId.
     */
    private static int IMAGE_ID_OFF;
    private static int IMAGE_ID_ON;

    private int id;
    private String name;
    @Expose
    private String image;
    /**
     * Starts as the off image id, matching the initial OFF protocol flag.
     */
    private int curImageId = IMAGE_ID_OFF;
    private boolean turnOn = false;
    private CliPtlAction ptlFlag = CliPtlAction.OFF;
    private boolean isInternalImage = true;
    private String externalImageName;
    private int internalImageIndex;
    private HashMap<DevCategory, List<DeviceItem>> actionList;
    private String imgUrl;
    private String imgBase64;
    private String sceneId;


    public SceneItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public String getImage() {
        return image;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSceneCode() {
        return sceneCode;
    }

    public void setSceneCode(String sceneCode) {
        this.sceneCode = sceneCode;
    }

    private String sceneCode;

    public void setImgBase64(String image) {
        this.imgBase64 = image;
    }

    public String getImgBase64() {
        return imgBase64;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * Queries the database on every call and caches nothing, so the result reflects the current
     * stored scene contents.
     */
    public HashMap<DevCategory, List<DeviceItem>> getDeviceList() {
        return DeviceListOfSceneDb.queryDeviceList(id);
    }


    /**
     * getDeviceList is called twice here, so the database is queried once for the common list and
     * once for the dimmable list.
     */
    public CliPtlSceneActions getActionList() {
        CliPtlSceneActions cliPtlSceneActions = new CliPtlSceneActions();

        cliPtlSceneActions.commonList = Scene.format(getDeviceList());
        cliPtlSceneActions.dimmableList = Scene.formatDimmableLight(getDeviceList());

        return cliPtlSceneActions;
    }

    /**
     * Scenes have no category icon, so this returns 0.
     */
    @Override
    public int getIcon() {
        return 0;
    }

    public int getImageId() {
        return curImageId;
    }

    public void setImageId(int imageId) {
        curImageId = imageId;
    }

    @Override
    public int getId() {
        return id;
    }

    public boolean isTurnOn() {
        return turnOn;
    }

    /**
     * Only the name followed by a newline; a null name gives "null\n".
     */
    @Override
    public String toString() {
        return name + "\n";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Scenes belong to no area: area name null, never chosen, setChosen does nothing, and the area
     * id is 0.
     */
    @Override
    public String getAreaName() {
        return null;
    }

    @Override
    public boolean isChosen() {
        return false;
    }

    @Override
    public void setChosen(boolean b) {

    }

    @Override
    public int getAreaId() {
        return 0;
    }

    public CliPtlAction getPtlFlag() {
        return ptlFlag;
    }

    /**
     * Keeps the image id in step with the flag, so setting the flag is enough to update the
     * picture.
     */
    public void setPtlFlag(CliPtlAction ptlFlag) {
        this.ptlFlag = ptlFlag;
        setImage(ptlFlag);
    }

    /**
     * A private overload, separate from the public setImage(String). Only ON selects the on image;
     * any other value, null included, selects the off image.
     */
    private void setImage(CliPtlAction ptlFlag) {
        if (ptlFlag == CliPtlAction.ON) {
            curImageId = IMAGE_ID_ON;
        } else {
            curImageId = IMAGE_ID_OFF;
        }
    }

    /**
     * Scenes have no single device action: this returns null and setAction ignores its argument.
     */
    @Override
    public CliPtlActionBit getAction() {

        return null;
    }

    @Override
    public void setAction(CliPtlActionBit action) {

    }



    /**
     * Tells whether the picture comes from a built-in image index or an external image name; both
     * fields are stored whatever this flag says.
     */
    public void setIsInternalImage(boolean b) {
        isInternalImage = b;
    }

    public boolean isInternalImage() {
        return isInternalImage;
    }

    public void setExternalImageName(String name) {
        externalImageName = name;
    }

    public String getExternalImageName() {
        return externalImageName;
    }

    public void setInternalImageIndex(int index) {
        internalImageIndex = index;
    }

    public int getInternalImageindex() {
        return internalImageIndex;
    }


}
