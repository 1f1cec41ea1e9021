/*
 * Drives one area's background-music player from a single activity, either sending commands to the
 * gateway at once or, when started with SCENE_MODEL, recording them as scene entries that are
 * handed back to the caller. UI controls (mode and source radio groups, play/pause, previous/next,
 * play-mode cycle, volume seek bar, source sheet) all go through sendStateCommand, which needs
 * lastChosenAreaItem to be set first, either from the AREA_ID extra or from the area menu. Replies
 * arrive asynchronously through the MusicState observable: the observer hops to the UI thread and
 * updateMusic decodes the status bytes into icons, checked buttons, volume and song name. While it
 * does this, isAutoRefresh is held true so that the programmatic setChecked calls don't send
 * commands back.
 */
package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.bean.MusicItem;
import cc.ralnero.smarthome.bean.SceneCodeModel;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.DeviceHelper;
import cc.ralnero.smarthome.model.MusicState;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMusic;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMusicInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMusicType;
import cc.ralnero.smarthome.tool.StringUtils;
import cc.ralnero.smarthome.tool.ToastHelper;
import cc.ralnero.smarthome.view.ActionSheet;
import cc.ralnero.smarthome.view.MusicImageView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Relies on BaseActivity for lastChosenAreaItem, areaItems, handler, mContext, soundAndVibrate and
 * the area page menu; this class only fills in music-specific behaviour.
 */
public class MusicControlPage extends BaseActivity {
    private ActionBar mActionBar;
    private RadioGroup linearLayoutSource, linearLayoutModel;
    MusicImageView musicImageView;
    private TextView textViewMusicName, textViewVolume;
    private ImageView imageViewPlayModel, imageViewLastSong, imageViewNextSong, imageViewPlaySong;
    private View imageViewMenu;
    ImageView voiceIv;
    private View frameLayoutAlpha;
    private ActionSheet actionSheet;
    /**
     * Reference codes compared index by index against bit fields of the device status byte in
     * updateMusic: entries 0–2 against a two-bit source field, entries 3–4 and 5–6 against single
     * bits.
     */
    private List<String> stateCode;
    /**
     * Source-group children first, then mode-group children, so each index lines up with the
     * matching stateCode entry.
     */
    private List<CompoundButton> buttons;
    private View viewcover;
    IndicatorSeekBar voiceSeekBar;
    private volatile boolean needRefreshView = false;
    /**
     * True only while updateMusic is applying device state, so the radio-group listeners can
     * ignore the check changes it causes.
     */
    private boolean isAutoRefresh = false;
    private boolean isFirstSelected = false;
    /**
     * Last volume shown or sent; written by the seek bar and by setVolume.
     */
    private int volumeum = 0;
    /**
     * When true, commands are recorded into sceneCodeModelList instead of being sent.
     */
    private boolean sceneModel = false;
    /**
     * Scene entries collected in scene mode and returned as JSON from onOptionsItemSelected.
     */
    private List<SceneCodeModel> sceneCodeModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showFunctionMoreMenu = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_control_page);
        Intent in = getIntent();
        // The flag must be read before initView and any command is sent, because sendStateCommand
        // branches on it.
        if (in.hasExtra("SCENE_MODEL")) {
            sceneModel=in.getBooleanExtra("SCENE_MODEL",false);
        }
        initView();
        initActionbar();
        // With an area id, the matching music area becomes lastChosenAreaItem so commands have a
        // target; without one, the user must pick an area from the menu first.
        int areaId = getIntent().getIntExtra("AREA_ID", -1);
        if (areaId != -1) {
            try {//设定默认Area
                // Only areas that own a music device are searched; if none has this id,
                // lastChosenAreaItem keeps its previous value, and while it is null
                // sendStateCommand sends nothing.
                ArrayList<AreaItem> ltItem = cc.ralnero.smarthome.model.Area.getAreaItemsWhichHasMusic();
                if (ltItem != null && !ltItem.isEmpty()) {
                    for (int i = 0; i < ltItem.size(); i++) {
                        if (areaId == ltItem.get(i).getId()) {
                            lastChosenAreaItem = ltItem.get(i);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Runs the status queries for this area even if the lookup above threw, since any
            // exception there is swallowed.
            areaSelect(areaId);
        } else {
            ToastHelper.showArea(mContext);
            initAreaView();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // In scene mode the overflow action is turned into a save button; its click is handled in
        // onOptionsItemSelected.
        if (sceneModel) {
            menu.findItem(R.id.function_page_more).setIcon(R.drawable.ic_action_save);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving a scene serializes every recorded SceneCodeModel with Gson under SCENE_BEAN,
        // returns RESULT_OK and closes the page; other items fall through to the base class.
        if (sceneModel&&item.getItemId() == R.id.function_page_more) {
            Gson gson = new Gson();
            Intent in = new Intent();
            in.putExtra("SCENE_BEAN", gson.toJson(sceneCodeModelList));
            setResult(RESULT_OK, in);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void initActionbar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("背景音乐");
    }


    private void initView() {
        musicImageView = (MusicImageView) findViewById(R.id.musicImageView);
        voiceIv = (ImageView) findViewById(R.id.voiceImageView);
        voiceSeekBar = (IndicatorSeekBar) findViewById(R.id.voiceSeekBar);
        textViewVolume = (TextView) findViewById(R.id.textViewVolume);
        frameLayoutAlpha = findViewById(R.id.frameLayoutAlpha);
        viewcover = findViewById(R.id.viewcover);

        // Every progress change while dragging sends a volume command straight away; start and
        // stop of tracking are ignored.
        voiceSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                volumeum = seekParams.progress;
                volumePostCode();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        textViewMusicName = (TextView) findViewById(R.id.textViewMusicName);
        imageViewMenu = findViewById(R.id.imageViewMenu);
        imageViewPlayModel = (ImageView) findViewById(R.id.imageViewPlayModel);
        imageViewLastSong = (ImageView) findViewById(R.id.imageViewLastSong);
        imageViewNextSong = (ImageView) findViewById(R.id.imageViewNextSong);
        imageViewPlaySong = (ImageView) findViewById(R.id.imageViewPlaySong);
        linearLayoutModel = (RadioGroup) findViewById(R.id.linearLayoutModel);
        linearLayoutSource = (RadioGroup) findViewById(R.id.linearLayoutSource);

        imageViewMenu.setOnClickListener(this);
        imageViewPlayModel.setOnClickListener(this);
        imageViewLastSong.setOnClickListener(this);
        imageViewNextSong.setOnClickListener(this);
        imageViewPlaySong.setOnClickListener(this);
        // Order matters: updateMusic pairs stateCode.get(i) with buttons.get(i) by index.
        stateCode = new ArrayList<>();

        stateCode.add("01");
        stateCode.add("10");
        stateCode.add("11");
        stateCode.add("0");

        stateCode.add("1");

        stateCode.add("0");
        stateCode.add("1");
        buttons = new ArrayList<>();
        // Collects the source radio buttons, then the mode buttons; the casts require every child
        // of both groups to be a CompoundButton.
        for (int i = 0; i < linearLayoutSource.getChildCount(); i++) {
            buttons.add((CompoundButton) linearLayoutSource.getChildAt(i));
        }
        for (int i = 0; i < linearLayoutModel.getChildCount(); i++) {
            buttons.add((CompoundButton) linearLayoutModel.getChildAt(i));
        }

        // Power/sleep mode group: maps the checked id to a type-one music command and records it
        // at scene position 0.
        linearLayoutModel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Skips check changes made by updateMusic, so that syncing from the device doesn't
                // send the same state back.
                if (isAutoRefresh) {
                    return;
                }
                soundAndVibrate();
                // Default used when the checked id matches none of the cases.
                CliPtlMusic cliPtlMusic = CliPtlMusic.Music_One_On;
                switch (checkedId) {
                    case R.id.radioButtonOpen:
                        cliPtlMusic = CliPtlMusic.Music_One_On;
                        break;
                    case R.id.radioButtonDormancy:
                        cliPtlMusic = CliPtlMusic.Music_One_Sleep;
                        break;
                    case R.id.radioButtonAwaken:
                        cliPtlMusic = CliPtlMusic.Music_One_unSleep;
                        break;
                    case R.id.radioButtonClose:
                        cliPtlMusic = CliPtlMusic.Music_One_OFF;
                        break;
                }

                sendStateCommand(CliPtlMusicInfo.newInstance(
                        true,
                        CliPtlMusicType.Music_Type_One,
                        cliPtlMusic,
                        1), 0);
                // After switching on, the on/state query is sent one second later via the
                // inherited handler so the controls resync; it carries position -1, so in scene
                // mode it is dropped rather than recorded.
                if (checkedId == R.id.radioButtonOpen) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendStateCommand(CliPtlMusicInfo.newInstance(
                                    false,
                                    CliPtlMusicType.Music_Type_Two,
                                    CliPtlMusic.Music_Two_get_music_on,
                                    1), -1);
                        }
                    }, 1000);
                }
            }
        });

        // Source group: AUX, Bluetooth or local source, sent as a type-two command and recorded at
        // scene position 1; local is also the fallback for an unknown id.
        linearLayoutSource.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (isAutoRefresh) {
                    return;
                }
                soundAndVibrate();
                CliPtlMusic cliPtlMusic = CliPtlMusic.Music_Two_loc_model;
                switch (checkedId) {
                    case R.id.radioButtonAux:
                        cliPtlMusic = CliPtlMusic.Music_Two_aux_model;
                        break;
                    case R.id.radioButtonBluetooth:
                        cliPtlMusic = CliPtlMusic.Music_Two_blue_model;
                        break;
                    case R.id.radioButtonLocal:
                        cliPtlMusic = CliPtlMusic.Music_Two_loc_model;
                        break;
                }
                sendStateCommand(CliPtlMusicInfo.newInstance(
                        true,
                        CliPtlMusicType.Music_Type_Two,
                        cliPtlMusic,
                        1), 1);
            }
        });
    }

    /**
     * Handles the transport controls after the base class has seen the click.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imageViewMenu:
                showSheet();
                break;
            case R.id.imageViewPlayModel://切换播放模式

                // Cycles 0 → 1 → 2 → 0 (list loop, single repeat, shuffle), e.g. a click at 2
                // wraps to 0 and sends the list-loop command; the icon is updated before the
                // command is sent.
                muiscModelPosition++;
                if (muiscModelPosition > 2) {
                    muiscModelPosition = 0;
                }
                imageViewPlayModel.setImageResource(muiscModellRes[muiscModelPosition]);
                switch (muiscModelPosition) {
                    case 0:
                        // Play-mode commands use position -1, so they are sent in normal mode but
                        // never recorded in a scene.
                        sendStateCommand(CliPtlMusicInfo.newInstance(
                                true,
                                CliPtlMusicType.Music_Type_Two,
                                CliPtlMusic.Music_Two_listcircle_model,
                                1), -1);
                        ToastHelper.show(this, "切换至列表模式");
                        break;
                    case 1:
                        sendStateCommand(CliPtlMusicInfo.newInstance(
                                true,
                                CliPtlMusicType.Music_Type_Two,
                                CliPtlMusic.Music_Two_onecircle_model,
                                1), -1);
                        ToastHelper.show(this, "切换至单曲循环");
                        break;
                    case 2:
                        ToastHelper.show(this, "切换至随机模式");
                        sendStateCommand(CliPtlMusicInfo.newInstance(
                                true,
                                CliPtlMusicType.Music_Type_Two,
                                CliPtlMusic.Music_Two_arccircle_model,
                                1), -1);
                        break;
                }
                break;
            case R.id.imageViewLastSong:
                //上一首
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sendStateCommand(CliPtlMusicInfo.newInstance(
                                    true,
                                    CliPtlMusicType.Music_Type_Two,
                                    CliPtlMusic.Music_Two_open_previous,
                                    1), -1);
                            Thread.sleep(2000);
                            getMusicName();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                // Assumes playback continues on the new track, so the button shows the pause icon
                // (index 0).
                playModelPosition = 0;
                imageViewPlaySong.setImageResource(playModelRes[playModelPosition]);

                break;
            case R.id.imageViewNextSong:
                //下一首
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            sendStateCommand(CliPtlMusicInfo.newInstance(
                                    true,
                                    CliPtlMusicType.Music_Type_Two,
                                    CliPtlMusic.Music_Two_open_next,
                                    1), -1);
                            Thread.sleep(2000);
                            getMusicName();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                playModelPosition = 0;
                imageViewPlaySong.setImageResource(playModelRes[playModelPosition]);
                break;
            case R.id.imageViewPlaySong:
                //播放暂停
                if (playModelPosition == 0) {
                    musicImageView.stopMusic();
                    sendStateCommand(CliPtlMusicInfo.newInstance(
                            true,
                            CliPtlMusicType.Music_Type_Two,
                            CliPtlMusic.Music_Two_open_stop,
                            1), 2);
                } else {
                    musicImageView.playMusic();
                    sendStateCommand(CliPtlMusicInfo.newInstance(
                            true,
                            CliPtlMusicType.Music_Type_Two,
                            CliPtlMusic.Music_Two_open_start,
                            1), 2);

                }
                changePlayModel();
                break;
        }

    }

    /**
     * Maps the slider value to the device volume order: 0 becomes 19, anything else is value + 20,
     * e.g. 5 → 25. It is recorded at scene position 3, so in scene mode only the latest volume per
     * area is kept if SceneCodeModel.addObj merges on position.
     */
    private void volumePostCode() {
        setVolume(volumeum);
        // setVolume runs first so the label and mute icon follow the slider even when no command
        // goes out.
        if (volumeum >= 0) {
            int order = volumeum + 20;
            if (volumeum == 0) {
                order = 19;
            }
            sendStateCommand(CliPtlMusicInfo.newInstance(
                    true,
                    CliPtlMusicType.Music_Type_Three,
                    order,
                    1), 3);
        }
    }

    /**
     * Toggles between 0 (pause icon, playing) and 1 (play icon, paused); index 2 is only reached
     * from device status in updateCtlButotn.
     */
    private void changePlayModel() {
        if (playModelPosition == 0) {
            playModelPosition = 1;
        } else {
            playModelPosition = 0;
        }
        imageViewPlaySong.setImageResource(playModelRes[playModelPosition]);
    }

    /**
     * Icons for the three play modes, indexed by muiscModelPosition.
     */
    int[] muiscModellRes = new int[]{R.drawable.cm2_icn_loop, R.drawable.cm2_icn_one, R.drawable.cm2_icn_shuffle};
    int muiscModelPosition = 0;
    /**
     * Play/pause icons indexed by playModelPosition; indexes 1 and 2 share the same play icon.
     */
    int[] playModelRes = new int[]{R.drawable.cm2_fm_btn_pause, R.drawable.cm2_fm_btn_play_prs, R.drawable.cm2_fm_btn_play_prs};
    int playModelPosition = 1;


    private Observer lightObserver = new MusicObserver();

    /**
     * MusicState may notify from a non-UI thread, so updateMusic, which touches views, is posted
     * with runOnUiThread; other observables are ignored.
     */
    private class MusicObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            if (observable instanceof MusicState) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateMusic();
                    }
                });
            }
        }
    }

    /**
     * Bottom sheet for choosing local, TF-card or USB playback; each choice sends its command on a
     * worker thread, waits two seconds, asks for the song name, and dismisses the sheet right away
     * without waiting for the thread.
     */
    private void showSheet() {
        actionSheet = new ActionSheet.DialogBuilder(this)
                .setTitle("播放音乐类型")
                .addSheet("播放本地音乐", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        soundAndVibrate();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // These source commands use position -1, so a scene never
                                    // records them.
                                    sendStateCommand(CliPtlMusicInfo.newInstance(
                                            true,
                                            CliPtlMusicType.Music_Type_Two,
                                            CliPtlMusic.Music_Two_play_loc,
                                            1), -1);
                                    Thread.sleep(2000);
                                    getMusicName();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        actionSheet.dismiss();
                    }
                })
                .addSheet("播放TF卡音乐", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        soundAndVibrate();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    sendStateCommand(CliPtlMusicInfo.newInstance(
                                            true,
                                            CliPtlMusicType.Music_Type_Two,
                                            CliPtlMusic.Music_Two_play_TF,
                                            1), -1);
                                    Thread.sleep(2000);
                                    getMusicName();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        ).start();
                        actionSheet.dismiss();
                    }
                })
                .addSheet("播放U盘音乐", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        soundAndVibrate();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    sendStateCommand(CliPtlMusicInfo.newInstance(
                                            true,
                                            CliPtlMusicType.Music_Type_Two,
                                            CliPtlMusic.Music_Two_play_U,
                                            1), -1);
                                    Thread.sleep(2000);
                                    getMusicName();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        ).start();
                        actionSheet.dismiss();
                    }
                }).addCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        soundAndVibrate();
                        actionSheet.dismiss();
                    }
                }).create();
    }


    /**
     * Loads the music-capable areas into the inherited areaItems and builds the page menu only
     * when there is at least one; with none, nothing is laid out and no area can be chosen.
     */
    private synchronized void initAreaView() {
        needRefreshView = true;
        areaItems = Area.getAreaItemsWhichHasMusic();
        if (areaItems == null || areaItems.isEmpty()) {

        } else {
            setRowAndSpan();
            initPageMenuLayout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume; java.util.Observable ignores an observer that is already
        // registered, so repeated resumes add it once. It is removed only in onDestroy, so updates
        // are also applied while the page is in the background.
        MusicState.getInstance().addObserver(lightObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicState.getInstance().deleteObserver(lightObserver);
    }

    /**
     * Applies the bit fields split out by updateMusic to the play-mode and play/pause icons; a
     * code not listed keeps the current position.
     */
    private void updateCtlButotn() {
        switch (modelStr) {
            case "01":
            case "03":

                break;
        }
        switch (muiscModelStr) {
            // Two-bit play-mode code: 00 list loop, 01 single repeat, 10 shuffle, matching the
            // muiscModellRes order; 11 leaves the mode unchanged.
            case "00":
                muiscModelPosition = 0;
                break;
            case "01":
                muiscModelPosition = 1;
                break;
            case "10":
                muiscModelPosition = 2;
                break;
        }
        imageViewPlayModel.setImageResource(muiscModellRes[muiscModelPosition]);

        Log.e("FFF", "播放状态：" + playModelStr + "_____");
        // Two-bit play-state code: 01 selects the pause icon (playing), 10 and 11 the play icon.
        switch (playModelStr) {
            case "01":
                playModelPosition = 0;
                break;
            case "10":
                playModelPosition = 1;
                break;

            case "11":
                playModelPosition = 2;
                break;
        }
        imageViewPlaySong.setImageResource(playModelRes[playModelPosition]);
    }

    /**
     * Set by updateMusic from the status byte before updateCtlButotn runs; they are null until the
     * first state reply, and updateCtlButotn is only called right after they are filled.
     */
    String muiscModelStr, playModelStr, modelStr;


    /**
     * Decodes the shared MusicState array: index 4 holds the reply's order byte, index 1 the
     * status bits, and from index 5 onward the name bytes. Arrays shorter than five entries are
     * ignored.
     */
    private void updateMusic() {
        // Held true for the whole decode so setChecked on the radio buttons doesn't trigger
        // outgoing commands.
        isAutoRefresh = true;
        int[] newState = MusicState.getInstance().getMusicState();
        Log.e("MessageThread", "__" + JSON.toJSONString(newState));
        if (newState == null || newState.length < 5) {

        } else {
            int order = newState[4];
            if (order == CliPtlMusic.Music_Two_get_music_state.toByte()) {
                //背景音乐状态获取
                Log.e("TTT", "更新播放器装起:" + JSON.toJSONString(newState));
                // The byte is padded to eight bits and split as play state (bits 0–1), play mode
                // (bits 2–3) and the last two bits. E.g. 107 → "01101011" gives play "01" (pause
                // icon), mode "10" (shuffle), last "11".
                String binary = getBinary(newState[1]);
                int length = binary.length();
                modelStr = binary.substring(length - 2, length);
                muiscModelStr = binary.substring(2, 4);
                playModelStr = binary.substring(0, 2);
                Log.e("TTT", binary + "————" + playModelStr + "__" + muiscModelStr + "__" + modelStr);
                updateCtlButotn();
            }
            if (order == CliPtlMusic.Music_Two_get_music_name.toByte()) {
                //背景音乐名称

                String name = "";

                // Each byte from index 5 on becomes two hex characters, and the joined hex string
                // is decoded into text by StringUtils.hexStr2Str.
                for (int i = 5; i < newState.length; i++) {
                    name = name + StringUtils.intToHex(newState[i]);
                }
                name = StringUtils.hexStr2Str(name);
                textViewMusicName.setText("歌曲：" + name);
            }
            // Volume replies need no handling here; every other order is checked against the
            // on/state reply.
            if (order == CliPtlMusic.Music_Two_get_music_yinliang.toByte()) {

            } else {
                if (order == CliPtlMusic.Music_Two_get_music_on.toByte()) {
                    //背景音乐开关及选择状态获取
                    String binary = getBinary(newState[1]);
                    // The top four bits carry the volume, so it ranges 0–15; e.g. "10100110" gives
                    // 1010 = 10.
                    int musicVolume = Integer.parseInt(binary.substring(0, 4), 2);

                    setVolume(musicVolume);
                    //同步音源及模式按钮状态
                    boolean isCheck = false;
                    // Bits 4–5 pick one of the first three buttons (01, 10, 11); bit 7 checks
                    // button 3 when it is 0 and button 4 when it is 1. Buttons 5 and 6 are set
                    // from bit 6 only while neither of buttons 3 and 4 has matched. E.g.
                    // "10100110": bits 4–5 "01" check button 0, bit 7 "0" checks button 3.
                    for (int i = 0, size = stateCode.size(); i < size; i++) {
                        String s = stateCode.get(i);
                        if (i < 3) {
                            String s1 = binary.substring(4, 6);
                            boolean equals = s.equals(binary.substring(4, 6));
                            buttons.get(i).setChecked(equals);
                        } else if (i < 5) {
                            String s1 = binary.substring(7, 8);

                            isCheck = s.equals(binary.substring(7, 8)) || isCheck;
                            buttons.get(i).setChecked(s.equals(binary.substring(7, 8)));
                        } else if (i < 7) {
                            if (!isCheck) {
                                String s1 = binary.substring(6, 7);
                                buttons.get(i).setChecked(s.equals(s1));
                            }
                        }
                    }
                }
            }
        }
        isAutoRefresh = false;
    }

    /**
     * Round-trips num through its decimal string and left-pads the binary form to eight
     * characters, e.g. 5 → "101" → "00000101". Values above 255 come back longer than eight
     * characters and negative values as 32, and the fixed substrings in updateMusic depend on the
     * length.
     */
    private String getBinary(int num) {
        String byteSub = Integer.toBinaryString(Integer.parseInt("" + num, 10));
        int i = 8 - byteSub.length();
        for (int j = 0; j < i; j++) {
            byteSub = "0" + byteSub;
        }
        return byteSub;
    }

    /**
     * A query with position -1: it goes to the device in normal mode and is dropped in scene mode;
     * the answer arrives later through MusicState.
     */
    private void getMusicName() {
        sendStateCommand(CliPtlMusicInfo.newInstance(
                false,
                CliPtlMusicType.Music_Type_Two,
                CliPtlMusic.Music_Two_get_music_name,
                1), -1);

    }

    /**
     * 提供事后更改音量
     *
     * @param progress
     */

    private void setVolume(int progress) {
        // Updates the shared volumeum, the numeric label, the icon (mute at 0) and the seek bar
        // position, so device-reported volume and slider stay in step.
        volumeum = progress;
        textViewVolume.setText("" + volumeum);
        if (volumeum == 0) {
            voiceIv.setImageResource(R.drawable.ic_mute);
        } else {
            voiceIv.setImageResource(R.drawable.cm2_fm_vol_speaker);
        }
        voiceSeekBar.setProgress(volumeum);
    }

    /**
     * The single route for every command. Nothing happens without a chosen area. In normal mode
     * every command is sent, whatever its position. In scene mode only positions 0–3 are recorded
     * and negative positions (queries, track and play-mode commands) are discarded.
     */
    private void sendStateCommand(CliPtlMusicInfo cliPtlMusicInfo, int position) {
        if (lastChosenAreaItem == null) {
            return;
        }
        if (!sceneModel) {
            Command.stateDevice4Music(CliPtlDevType.MUSIC, lastChosenAreaItem.getId(), cliPtlMusicInfo);

        } else {
            if (position < 0) {
                return;
            }
            String s = "";
            try {
                // Builds the full protocol message for this area; its string form is what the
                // scene stores as sceneCode.
                s = CliPtlMsg.createStateAllMusic(CliPtlDevType.MUSIC, lastChosenAreaItem.getId(), cliPtlMusicInfo).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StringBuffer sb = new StringBuffer();
            SceneCodeModel scm = new SceneCodeModel();
            scm.sceneCode = s;
            // Key for the entry: area id times 100 plus the control slot, e.g. area 3 volume
            // (position 3) → 303, so each area's four slots get distinct keys.
            scm.position = 100 * lastChosenAreaItem.getId() + position;
            // The display name reads area-背景音乐-action, e.g. "<area>-背景音乐-调节音量-25" for a slider
            // value of 5 (order 25).
            sb.append(lastChosenAreaItem.getName());
            sb.append("-");
            sb.append("背景音乐-");
            switch (position) {
                case 0:
                    switch (cliPtlMusicInfo.cliPtlMusic) {
                        case Music_One_OFF:
                            sb.append("关闭");
                            break;
                        case Music_One_On:
                            sb.append("开机");
                            break;
                        case Music_One_Sleep:
                            sb.append("休眠");
                            break;
                        case Music_One_unSleep:
                            sb.append("唤醒");
                            break;
                    }
                    break;
                case 1:
                    switch (cliPtlMusicInfo.cliPtlMusic) {
                        case Music_Two_aux_model:
                            sb.append("AUX音源");
                            break;
                        case Music_Two_loc_model:
                            sb.append("本地音源");
                            break;
                        case Music_Two_blue_model:
                            sb.append("蓝牙音源");
                            break;
                    }
                    break;
                case 2:
                    if (cliPtlMusicInfo.cliPtlMusic == CliPtlMusic.Music_Two_open_start) {
                        sb.append("播放");
                    } else if (cliPtlMusicInfo.cliPtlMusic == CliPtlMusic.Music_Two_open_stop) {
                        sb.append("暂停");
                    }
                    break;
                case 3:
                    sb.append("调节音量-");
                    sb.append(cliPtlMusicInfo.order);
                    break;

            }
            scm.sceneName = sb.toString();
            // Adding goes through SceneCodeModel.addObj rather than list.add, so how same-position
            // entries are combined is decided there.
            SceneCodeModel.addObj(scm, sceneCodeModelList);
        }
    }


    @Override
    protected void refreshFunction() {
    }

    @Override
    protected void setFloor(final String floorName) {
        super.setFloor(floorName);
    }

    /**
     * Turns the page-menu index into an area id via areaItems; an out-of-range index or null list
     * is swallowed and nothing is selected.
     */
    @Override
    protected void afterPagemenuSelected(int position) {
        try {
            int areaId = areaItems.get(position).getId();
            areaSelect(areaId);
        } catch (Exception e) {

        }
    }

    /**
     * Resets the control panel to fully visible, dims and blocks it when the area's first active
     * music item is named 空位, then starts the background status queries.
     */
    private void areaSelect(int areaId) {
        try {
            frameLayoutAlpha.setAlpha(1);
            viewcover.setVisibility(View.GONE);

            ArrayList<MusicItem> musicItemsInArea = DeviceHelper.queryActiveMusicItemsInArea(areaId);
            if (musicItemsInArea != null && musicItemsInArea.size() > 0) {
                if ("空位".equals(musicItemsInArea.get(0).getName())) {
                    frameLayoutAlpha.setAlpha(0.2f);
                    viewcover.setVisibility(View.VISIBLE);
                    // The empty listener makes the cover consume taps, so the dimmed controls
                    // underneath can't be pressed.
                    viewcover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }

            // Four queries (on/state, play state, song name, volume) are spaced 1.5 s apart on a
            // worker thread, apparently so each reply can be handled before the next request;
            // replies come back through the MusicState observer. In scene mode they all carry
            // position -1 and are dropped.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        sendStateCommand(CliPtlMusicInfo.newInstance(
                                false,
                                CliPtlMusicType.Music_Type_Two,
                                CliPtlMusic.Music_Two_get_music_on,
                                1), -1);
                        Thread.sleep(1500);
                        sendStateCommand(CliPtlMusicInfo.newInstance(
                                false,
                                CliPtlMusicType.Music_Type_Two,
                                CliPtlMusic.Music_Two_get_music_state,
                                1), -1);
                        Thread.sleep(1500);
                        getMusicName();
                        Thread.sleep(1500);
                        sendStateCommand(CliPtlMusicInfo.newInstance(
                                false,
                                CliPtlMusicType.Music_Type_Two,
                                CliPtlMusic.Music_Two_get_music_yinliang,
                                1), -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

}
