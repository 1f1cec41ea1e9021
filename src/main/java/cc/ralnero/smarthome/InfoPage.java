/*
 * Lists info items read from the database in a ListView. When no login mode is set, it first opens
 * the database for the stored remote gateway id, and it closes the page when no id is stored.
 */
package cc.ralnero.smarthome;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import cc.ralnero.smarthome.adpter.InfoListAdapter;
import cc.ralnero.smarthome.bean.InfoItem;
import cc.ralnero.smarthome.db.DbHelper;
import cc.ralnero.smarthome.db.InfoDb;
import cc.ralnero.smarthome.preferences.Setting;

import java.util.List;

public class InfoPage extends BaseActivity {


    private ListView infoListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_page);
        initActionbar();
        infoListView = (ListView) findViewById(R.id.infoListView);


        AppContext.LoginMode loginMode = AppContext.getInstace().getLoginMode();
        // A null login mode means no session has opened the database, so it is opened here for the
        // saved gateway before querying.
        if (loginMode == null) {
            String gatewayIp = Setting.getRemoteGatewayId();
            if (gatewayIp != null) {
                DbHelper.init(AppContext.getInstace(), gatewayIp);
                DbHelper.switchDb();
            } else {
                finish();
            }
        }

        // Read once when the page is created; the list does not refresh while the page stays open.
        List<InfoItem> infoItems = InfoDb.queryInfoItems();

        InfoListAdapter infoListAdapter = new InfoListAdapter(this, infoItems);
        infoListView.setAdapter(infoListAdapter);
    }

    private void initActionbar() {
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("信息");
    }

    @Override
    protected boolean isNetworkStatusBarNeeded() {
        return false;
    }
}
