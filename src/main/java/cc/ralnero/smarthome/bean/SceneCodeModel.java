/*
 * Pairs a scene code and name with a slot position. addObj keeps a list holding at most one entry
 * for each position, sorted in ascending order of position.
 */
package cc.ralnero.smarthome.bean;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SceneCodeModel implements Serializable {

    public String sceneCode;
    public String sceneName;
    public int position;

    /**
     * A null list is ignored. Any entries whose position matches obj are removed, obj is appended,
     * and the whole list is sorted again. Example: positions [1,2,3] plus a new entry at 2 gives
     * [1,2,3], with the new object in slot 2.
     */
    public static void addObj(SceneCodeModel obj, List<SceneCodeModel> list) {
        if (list != null) {
            int len = list.size() - 1;
            // The loop walks backwards so that removing index i does not shift the indexes still
            // to be checked.
            for (int i = len; i >= 0; i--) {
                SceneCodeModel temp = list.get(i);
                if (temp.position == obj.position) {
                    list.remove(i);
                }
            }
            list.add(obj);
            bubbleSort(list);
        }
    }

    /**
     * 排序
     */
    private static void bubbleSort(List<SceneCodeModel> list) {
        // Collections.sort is stable, so entries with equal positions keep their order; after
        // addObj there are no such duplicates.
        Collections.sort(list, new Comparator<SceneCodeModel>() {
            @Override
            public int compare(SceneCodeModel obj1, SceneCodeModel obj2) {
                //按照position进行升序排列
                if (obj1.position > obj2.position) {
                    return 1;
                }
                if (obj1.position == obj2.position) {
                    return 0;
                }
                return -1;
            }
        });
    }
}
