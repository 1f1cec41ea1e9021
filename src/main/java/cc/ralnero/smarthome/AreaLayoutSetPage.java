/*
 * Lets the user pick one of four area grid layouts, named "2*2", "2*3", "3*3" and "3*4", starting
 * from the one passed in the EXTRA_AREA_LAYOUT_SET extra. Clicks change currentPosition and move
 * the highlight through setSelected. The save menu item returns the chosen name under the same
 * extra with RESULT_OK and finishes; leaving any other way sets no result.
 */
package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

public class AreaLayoutSetPage extends BaseActivity {
    /**
     * Layout name being edited; saveSetting returns exactly this value.
     */
    String currentPosition;
    ImageView iv22, iv23, iv33, iv34;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_layout_set_page);
        getSupportActionBar().setTitle("\u533a\u57df\u5e03\u5c40\u63a7\u5236");
        String ext = "cc.ralnero.smarthome.EXTRA_AREA_LAYOUT_SET";

        currentPosition = getIntent().getStringExtra(ext);
        findViewById(R.id.area_layout_22).setOnClickListener(this);
        findViewById(R.id.area_layout_23).setOnClickListener(this);
        findViewById(R.id.area_layout_33).setOnClickListener(this);
        findViewById(R.id.area_layout_34).setOnClickListener(this);
        iv22 = (ImageView) findViewById(R.id.iv22);
        iv23 = (ImageView) findViewById(R.id.iv23);
        iv33 = (ImageView) findViewById(R.id.iv33);
        iv34 = (ImageView) findViewById(R.id.iv34);

        // The caller must supply the extra, since a switch on a null string throws
        // NullPointerException; an unknown name highlights nothing and is returned unchanged if
        // the user saves without picking one.
        switch (currentPosition){
            case "2*2":
                setSelected(iv22, R.drawable.ic_area_layout22_selected);
                break;
            case "2*3":
                setSelected(iv23, R.drawable.ic_area_layout23_selected);
                break;
            case "3*3":
                setSelected(iv33, R.drawable.ic_area_layout33_selected);
                break;
            case "3*4":
                setSelected(iv34, R.drawable.ic_area_layout34_selected);
                break;
            default:
        }
    }

    @Override
    public void onClick(View view){
        super.onClick(view);
        switch (view.getId()){
            case R.id.area_layout_22:
                currentPosition = "2*2";
                setSelected(iv22, R.drawable.ic_area_layout22_selected);
                break;
            case R.id.area_layout_23:
                currentPosition = "2*3";
                setSelected(iv23, R.drawable.ic_area_layout23_selected);
                break;
            case R.id.area_layout_33:
                currentPosition = "3*3";
                setSelected(iv33, R.drawable.ic_area_layout33_selected);
                break;
            case R.id.area_layout_34:
                currentPosition = "3*4";
                setSelected(iv34, R.drawable.ic_area_layout34_selected);
                break;
            default:
                break;
        }
    }

    /**
     * Resets all four images to their normal drawable before setting the chosen one, so exactly
     * one stays highlighted.
     */
    private void setSelected(ImageView imageView, int drawable){
        iv22.setImageResource(R.drawable.ic_area_layout22_normal);
        iv23.setImageResource(R.drawable.ic_area_layout23_normal);
        iv33.setImageResource(R.drawable.ic_area_layout33_normal);
        iv34.setImageResource(R.drawable.ic_area_layout34_normal);
        imageView.setImageResource(drawable);
    }

    /**
     * Only sets the result; the menu handler that calls this then finishes the page.
     */
    private void saveSetting(){
        Intent intent = new Intent();
        String extra = "cc.ralnero.smarthome.EXTRA_AREA_LAYOUT_SET";
        intent.putExtra(extra, currentPosition);
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.area_layout_set_page_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // finish does not end this method, so the sound and vibration still run after it.
        if(item.getItemId() == R.id.area_layout_set_page_save) {
            saveSetting();
            finish();
            soundAndVibrate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
