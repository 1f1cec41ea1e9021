package cc.ralnero.smarthome;

import android.os.Bundle;

/**
 * Stand-alone scene list (IntentHelper.goScenePage). The list itself is SceneFragment, the same
 * fragment ContainerPage shows at FRAGMENT_SCENE.
 */
public class ScenePage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_page);
        getSupportActionBar().setTitle("场景");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sceneContainer, new SceneFragment()).commit();
        }
    }
}
