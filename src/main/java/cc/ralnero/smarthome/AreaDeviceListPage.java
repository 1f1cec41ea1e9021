/*
 * Shows the devices of one area as an expandable list, grouped by category, and lets the user
 * rename them, change their pictures or open their configuration pages. onCreate reads the area
 * from the intent and calls initDeviceListView, which rebuilds the category list and device map
 * from DeviceHelper queries (initItems) and then binds them to a new adapter (initList).
 * Broadcasts registered through getIntentFilter drive refreshes, the progress dialog, the retry
 * prompt and the switch configuration page. A child click sends the device to a rename dialog, a
 * page or a switch command according to its runtime type, and picture edits flow through the image
 * callbacks into updatePic.
 */
package cc.ralnero.smarthome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cc.ralnero.smarthome.adpter.DeviceListAdapter;
import cc.ralnero.smarthome.api.LoginApiService;
import cc.ralnero.smarthome.bean.AirItem;
import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.bean.CPMItem;
import cc.ralnero.smarthome.bean.CurtainItem;
import cc.ralnero.smarthome.bean.DeviceInf;
import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.bean.DimmableLightItem;
import cc.ralnero.smarthome.bean.LightItem;
import cc.ralnero.smarthome.bean.LoginModel;
import cc.ralnero.smarthome.bean.MusicItem;
import cc.ralnero.smarthome.bean.SocketItem;
import cc.ralnero.smarthome.bean.SwitchItem;
import cc.ralnero.smarthome.bean.VenItem;
import cc.ralnero.smarthome.bean.WindowsItem;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.model.DeviceHelper;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.protocol.withgateway.SwitchOptions;
import cc.ralnero.smarthome.tool.App;
import cc.ralnero.smarthome.tool.DialogHelper;
import cc.ralnero.smarthome.tool.ImageHelper;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.LogHelper;
import cc.ralnero.smarthome.tool.StringUtils;
import cc.ralnero.smarthome.tool.ToastHelper;
import cc.ralnero.smarthome.tool.UserInputChecker;
import cc.ralnero.smarthome.tool.Utils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AreaDeviceListPage extends BaseConfigActivity implements ExpandableListView.OnChildClickListener{
	
	private static final String TAG = DeviceListPage.class.getSimpleName();

	/**
	 * Public request code; this class itself starts SwitchConfigPage with REQ_CODE instead.
	 */
	public static final int REQUEST_CODE_FOR_CONFIG = 10001;

	/**
	 * Area whose devices are listed; set in onCreate and read by initItems and the IO settings
	 * navigation.
	 */
	private AreaItem areaItem;
	
	private ActionBar mActionBar;
	
	private ExpandableListView devList;
	private DeviceListAdapter expListAdapter;
	
	/**
	 * Group order of the list: group position N in the adapter is category.get(N), so this list
	 * fixes the order in which groups appear.
	 */
	private List<DevCategory> category;
	/**
	 * Devices for each category in category; initItems adds a key here exactly when it adds that
	 * category to the list, so every entry of category has a non-empty list.
	 */
	private Map<DevCategory, List<DeviceInf>> collection;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Checked when the device-list-updated broadcast arrives; this class only ever sets it to
	 * true, so after the first build every such broadcast rebuilds the list.
	 */
	private volatile boolean needRefreshView = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.i(TAG, "onCreate");
		
		setContentView(R.layout.activity_area_device_list_page);
		
		// initDeviceListView and the IO settings actions read areaItem.getId(), so the page
		// expects callers to supply AREA_DATA.
		if (this.getIntent().hasExtra("AREA_DATA")) {

			areaItem = (AreaItem) this.getIntent().getExtras().getSerializable(
							"AREA_DATA");
		}

		// 监听点击事件
		findViewById(R.id.relativeLayouIOSetting).setOnClickListener(this);
		
		initActionbar();
		initDeviceListView();
	}


	// 点击事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The base class handles its own clicks first; only the IO settings row is handled here.
		switch (v.getId()) {
		case R.id.relativeLayouIOSetting:
			int areaId = areaItem.getId();
			IntentHelper.goIOSettingPage(mContext, areaId, areaItem.getName());
			break;
		}
	}
	
	/**
	 * Binds category and collection to a fresh adapter; it needs initItems to have run first.
	 */
	private void initList() {
		if (category == null || category.isEmpty()) {
			// devList is only assigned further down, so on a first build with no categories it is
			// still null and nothing is cleared.
			if (devList != null) devList.setAdapter((DeviceListAdapter) null);
			return;
		}
		
		if (collection == null || collection.isEmpty()) {
			return;
		}
		
		expListAdapter = new DeviceListAdapter(this, category, collection);
		devList = (ExpandableListView) findViewById(R.id.deviceList);
		// A new adapter is built on every call rather than refreshing the old one, so
		// expListAdapter always refers to the lists of the latest initItems run.
		devList.setSelector(R.drawable.gridview_bg);
		devList.setAdapter(expListAdapter);
		devList.setOnChildClickListener(this);
		
		devList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				soundAndVibrate();
				// Returning false lets the list perform its normal expand or collapse after the
				// feedback sound.
				return false;
			}
		});
	}
	
	@Override
	protected IntentFilter getIntentFilter() {
		// Extends the base filter so this page also gets list updates and the three
		// switch-configuration events.
		IntentFilter intentFilter = super.getIntentFilter();
		intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED");
		intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_SWITCH_OPTIONS");
		intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_SWITCH_LIST_SENT");
		intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_SWITCH_LIST_TIMEOUT");
		return intentFilter;
	}
	
	@Override
	protected void onBroadcastReceived(Context context, Intent intent) {
		super.onBroadcastReceived(context, intent);
		String action = intent.getAction();
		if ("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED".equals(action)) {
			// The list is rebuilt before the progress dialog is hidden, so a waiting user sees the
			// new data once the dialog goes away.
			if (needRefreshView) {
				initDeviceListView();
			}
			hideProgressDialog();
		} else if (action.equals("cc.ralnero.smarthome.action.ACTION_SWITCH_OPTIONS")) {
			// The options carried by the broadcast are passed on to SwitchConfigPage, and its
			// result comes back in onActivityResult under REQ_CODE.
			SwitchOptions options = (SwitchOptions) intent.getSerializableExtra("cc.ralnero.smarthome.EXTRA_SWITCH_OPTIONS");
			Intent actIntent = new Intent(AreaDeviceListPage.this, SwitchConfigPage.class);
			actIntent.putExtra("EXTRA_SWTICH", options);
			startActivityForResult(actIntent, REQ_CODE);
			
		} else if (action.equals("cc.ralnero.smarthome.action.ACTION_SWITCH_LIST_SENT")) {
			showProgressDialog();
			
		} else if (action.equals("cc.ralnero.smarthome.action.ACTION_SWITCH_LIST_TIMEOUT")) {
			hideProgressDialog();
			// A timeout swaps the spinner for a prompt that either resends the category request or
			// closes the page.
			popupRetryDialog();
		}
	}
	
	
	/**
	 * Queries each device type for this area and fills category and collection from scratch, so
	 * removed devices disappear on every rebuild.
	 */
	private void initItems() {
		category = new ArrayList<DevCategory>();
		collection = new HashMap<DevCategory, List<DeviceInf>>();
		
		needRefreshView = true;
		// The queries take a string of area ids; here it holds one id, e.g. area 7 gives "7".
		String areaIds = "" + areaItem.getId();
		
		ArrayList<LightItem> lightItems = DeviceHelper.queryLightItemsInAreas(areaIds);
		if (lightItems != null && !lightItems.isEmpty()) {
			ArrayList<DeviceInf> deviceItems;
			
			deviceItems = new ArrayList<DeviceInf>();
			ArrayList<DeviceInf> undimmableLightItems = deviceItems;
			ArrayList<DeviceInf> dimmableLightItems = new ArrayList<>();
			
			Iterator<LightItem> iter = lightItems.iterator();
			// Lights are split by runtime type into two groups. For example, 2 plain lights, 1
			// dimmable light and 1 curtain give category [LIGHT, DIMMABLE_LIGHT, CURTAIN], so the
			// curtains are group 2.
			while (iter.hasNext()) {
				LightItem light = iter.next();
				if (light instanceof DimmableLightItem) {
					dimmableLightItems.add(light);
				} else {
					undimmableLightItems.add(light);
				}
			}
			
			if (!undimmableLightItems.isEmpty()) {
				collection.put(DevCategory.LIGHT, undimmableLightItems);
				category.add(DevCategory.LIGHT);
			}
			
			if (!dimmableLightItems.isEmpty()) {
				collection.put(DevCategory.DIMMABLE_LIGHT, dimmableLightItems);
				category.add(DevCategory.DIMMABLE_LIGHT);
			}
			
		}
		
		// Each remaining type is added only when its query returns a non-empty list, so empty
		// types never show up as empty groups.
		ArrayList<WindowsItem> windowItems = DeviceHelper.queryActiveWindowsItemsInAreas(areaIds);
		if (windowItems != null && !windowItems.isEmpty()) {
			ArrayList<DeviceInf> deviceItems = new ArrayList<DeviceInf>();
			deviceItems.addAll(windowItems);
			collection.put(DevCategory.WINDOW, deviceItems);
			category.add(DevCategory.WINDOW);
		}
		
		ArrayList<CurtainItem> curtainItems = DeviceHelper.queryActiveCurtainItemsInAreas(areaIds);
		if (curtainItems != null && !curtainItems.isEmpty()) {
			ArrayList<DeviceInf> deviceItems = new ArrayList<DeviceInf>();
			deviceItems.addAll(curtainItems);
			collection.put(DevCategory.CURTAIN, deviceItems);
			category.add(DevCategory.CURTAIN);
		}
		
		ArrayList<SocketItem> socketItems = DeviceHelper.queryActiveSocketItemsInAreas(areaIds);
		if (socketItems != null && !socketItems.isEmpty()) {
			ArrayList<DeviceInf> deviceItems = new ArrayList<DeviceInf>();
			deviceItems.addAll(socketItems);
			collection.put(DevCategory.SOCKET, deviceItems);
			category.add(DevCategory.SOCKET);
		}
		
		ArrayList<MusicItem> musicItems = DeviceHelper.queryActiveMusicItemsInAreas(areaIds);
		if (musicItems != null && !musicItems.isEmpty()) {
			ArrayList<DeviceInf> deviceItems = new ArrayList<DeviceInf>();
			deviceItems.addAll(musicItems);
			collection.put(DevCategory.MUSIC, deviceItems);
			category.add(DevCategory.MUSIC);
		}
		
		ArrayList<AirItem> airItems = DeviceHelper.queryActiveAirItemsInAreas(areaIds);
		if (airItems != null && !airItems.isEmpty()) {
			ArrayList<DeviceInf> deviceItems = new ArrayList<DeviceInf>();
			deviceItems.addAll(airItems);
			collection.put(DevCategory.AIR, deviceItems);
			category.add(DevCategory.AIR);
		}
		
		ArrayList<VenItem> venItems = DeviceHelper.queryActiveVenItemsInAreas(areaIds);
		if (venItems != null && !venItems.isEmpty()) {
			ArrayList<DeviceInf> deviceItems = new ArrayList<DeviceInf>();
			deviceItems.addAll(venItems);
			collection.put(DevCategory.VEN, deviceItems);
			category.add(DevCategory.VEN);
		}
		
		ArrayList<CPMItem> cpmItems = DeviceHelper.queryActiveCPMItemsInAreas(areaIds);
		if (cpmItems != null && !cpmItems.isEmpty()) {
			ArrayList<DeviceInf> deviceItems = new ArrayList<DeviceInf>();
			deviceItems.addAll(cpmItems);
			collection.put(DevCategory.CPM, deviceItems);
			category.add(DevCategory.CPM);
		}
	}
	
	private void initActionbar() {
		mActionBar = getSupportActionBar();

		mActionBar.setTitle("设备列表");

	}
	
	/**
	 * The dialog is created lazily and reused, since hideProgressDialog only cancels it and keeps
	 * the instance.
	 */
	private void showProgressDialog() {
		
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}

		progressDialog.show();
	}

	private void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	/**
	 * Not cancelable, so the user has to pick retry, which resends the category state request, or
	 * exit, which finishes the page.
	 */
	private void popupRetryDialog() {
		String title = "消息超时";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(title);

		// 确定按钮
		builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				soundAndVibrate();
				Command.stateDeviceCategory();
			}
		});

		// 取消按钮
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				soundAndVibrate();
				quit();
			}
		});

		// 创建对话框
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void quit() {
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogHelper.i(TAG, "onDestroy");
		// Dismissing here takes the dialog off the window before the activity goes away.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.device_list_page_menu_two, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh sends the category state request; the rebuild itself happens when the
		// list-updated broadcast arrives.
		if (item.getItemId() == R.id.refresh) {
			soundAndVibrate();
			Command.stateDeviceCategory();
		} else if (item.getItemId() == R.id.io_setting) {
			int areaId = areaItem.getId();
			IntentHelper.goIOSettingPage(mContext, areaId, areaItem.getName());
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Synchronized so two rebuilds cannot interleave their writes to category and collection.
	 */
	private synchronized void initDeviceListView() {
		needRefreshView = true;
		
		initItems();
		initList();
	}
	
	/**
	 * Shared between showDeviceNameAndImageDialog and the image-ready callbacks: the callbacks
	 * show and upload a picture only once the image dialog has set this view.
	 */
	private ImageView uploadImagegView = null;
	/**
	 * Device whose picture is being changed; updatePic stores the uploaded image path on it, and
	 * the image dialog later writes that path to the database.
	 */
	private DeviceItem uploadDeviceItem = null;
	
	/**
	 * Renames a dimmable light and sets its type from the spinner. Unlike the other rename
	 * dialogs, the name is not passed to UserInputChecker here.
	 */
	private void showLightModifyDialog(final DimmableLightItem item) {

		View view1 = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_modify_light, null);
		// Pop up dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入新的设备名称");
		builder.setView(view1);
		builder.setPositiveButton("确定", null);
		builder.setNegativeButton("取消", null);

		final AlertDialog dialog = builder.create();
		final TextView edit_device_name = (TextView) view1
				.findViewById(R.id.edit_device_name);
		final Spinner spinner_light_type = (Spinner) view1
				.findViewById(R.id.spinner_light_type);

		// Dialog buttons exist only after the dialog is shown, so their click handlers are
		// replaced in the show listener rather than on the builder.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

				// Overwrite Cancel button click event
				Button btnCancel = dialog
						.getButton(AlertDialog.BUTTON_NEGATIVE);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						soundAndVibrate();
						dialog.dismiss();
					}
				});

				// Overwrite OK button click event
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						soundAndVibrate();
						String newName = edit_device_name.getText().toString()
								.trim();
						String type = (String) spinner_light_type
								.getSelectedItem();
						// The in-memory item and the list view change only when the database
						// update reports success; the dialog closes either way.
						if (DeviceHelper.updateLightNameAndType(item.getAreaId(), item.getId(), newName, type)) {
							item.setName(newName);
							item.setType(type);
							expListAdapter.notifyDataSetChanged();
						}
						dialog.dismiss();
					}
				});
			}
		});

		// Show dialog
		dialog.show();
	}
	
	
	/**
	 * Rename dialog with a picture; tapping the picture opens the image source choice, whose
	 * result arrives in onPhotoReady or onGalleryImageReady.
	 */
	private void showDeviceNameAndImageDialog(final DeviceItem item) {
		View view1 = LayoutInflater.from(mContext).inflate(R.layout.dialog_device_modify, null);
		// Pop up dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Recorded before the dialog shows so the image callbacks and updatePic know which device
		// the picture belongs to.
		uploadDeviceItem = item;

		builder.setTitle("请输入新的设备名称");
		builder.setView(view1);
		builder.setPositiveButton("确定", null);
		builder.setNegativeButton("取消", null);

		final AlertDialog dialog = builder.create();

		uploadImagegView = (ImageView) view1.findViewById(R.id.imageView);
		if(!TextUtils.isEmpty(item.getImage())) {
			Picasso.with(mContext).load(item.getImage()).into(uploadImagegView);
		}

		final EditText edit_device_name = (EditText) view1.findViewById(R.id.edit_device_name);

		uploadImagegView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.buildImageSelection(mContext);
			}
		});

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

				// Overwrite Cancel button click event
				Button btnCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						soundAndVibrate();
						dialog.dismiss();
					}
				});

				// Overwrite OK button click event
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						soundAndVibrate();
						String newName = edit_device_name.getText().toString().trim();
						// An invalid name leaves the dialog open, which is why the default
						// auto-dismissing button handlers are replaced.
						if (UserInputChecker.isValidDeviceName(mContext, newName)) {
							boolean b = false;
							// Rename calls are chosen by runtime type; an item matching none of
							// these types leaves b false, so nothing changes in memory.
							if (item instanceof LightItem) {
								b = DeviceHelper.updateLightName(item.getAreaId(), item.getId(), newName);
							} else if (item instanceof CurtainItem) {
								b = DeviceHelper.updateCurtainName(item.getAreaId(), item.getId(), newName);
							} else if (item instanceof SocketItem) {
								b = DeviceHelper.updateSocketName(item.getAreaId(), item.getId(), newName);
								// 设备图片
								if (uploadDeviceItem!=null){
									// Writes whatever image path the item holds when OK is
									// pressed, so a new picture is saved only if its upload
									// finished and set the path first; this write does not affect
									// b.
									DeviceHelper.updataSocketImage(item.getAreaId(), item.getId(), uploadDeviceItem.getImage());
								}
							} else if (item instanceof AirItem) {
								b = DeviceHelper.updateAirName(item.getAreaId(), item.getId(), newName);
							} else if (item instanceof VenItem) {
								b = DeviceHelper.updateVenName(item.getAreaId(), item.getId(), newName);
							} else if (item instanceof WindowsItem) {
								b = DeviceHelper.updateWindowsName(item.getAreaId(), item.getId(), newName);
								if (uploadDeviceItem!=null){
									DeviceHelper.updateWindowsImage(item.getAreaId(), item.getId(), uploadDeviceItem.getImage());
								}
							} else if (item instanceof MusicItem) {
								b = DeviceHelper.updateMusicName(item.getAreaId(), item.getId(), newName);
							}

							if (b) {
								item.setName(newName);
								expListAdapter.notifyDataSetChanged();
							}
							dialog.dismiss();
						}
					}
				});
			}
		});

		// Show dialog
		dialog.show();
	}

    /**
     * Intentionally empty: internal images are not used on this page.
     */
    @Override
    protected void onInternalImageReady() {
	}

    @Override
	protected void onPhotoReady() {
		// externalBitmap comes from the base class; the picture is shown and then uploaded right
		// away, before OK is pressed.
		if (uploadImagegView != null) {
			uploadImagegView.setImageBitmap(externalBitmap);
			updatePic();
		}
    }

    @Override
    protected void onGalleryImageReady() {
		if (uploadImagegView != null) {
			uploadImagegView.setImageBitmap(externalBitmap);
			updatePic();
		}
    }

	// Drawable 转 Bitmap
	public Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(
				drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}
	// 图片提交
	private void updatePic(){
		// A new Retrofit client is built for each upload, from the server address currently stored
		// in the settings.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("http://" + Setting.getRemoteServerIpAddress())
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		String imageUrl = "";
		// Uploads what the image view currently shows, re-encoded as Base64, rather than the
		// original file.
		imageUrl = ImageHelper.bitmapToBase64(drawableToBitmap(uploadImagegView.getDrawable()));
		Map<String ,String>params = new HashMap<>();

		params.put("SenderID","ApplePhone01");
		params.put("ReceiverID", "DohoServer01");
		params.put("UserName", App.getInstance().userName);
		params.put("EventTime", StringUtils.currentDateStr());
		params.put("MessageType", "UploadImage");
		params.put("Image", imageUrl);
		params.put("ImageExtension", "png");

		Call<LoginModel> myCall = retrofit.create(LoginApiService.class).api_user_info("Doho/Common/",params);
		myCall.enqueue(new Callback<LoginModel>() {
			@Override
			public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
				try {
					// On success only the path is stored on the device item; the database is
					// updated later by the image dialog's OK button.
					if(response.body().Successful == true ){
						// 上传图片成功
						if (uploadDeviceItem!=null){
							String imageUploadAddress = response.body().ImageURL;
							uploadDeviceItem.setImage(Utils.getImagePath(imageUploadAddress));
						}
					}else {
						ToastHelper.show(mContext,response.body().Message);
					}
				}catch (Exception e){
					ToastHelper.show(mContext, "图片上传失败");
				}
			}

			@Override
			public void onFailure(Call<LoginModel> call, Throwable throwable) {

			}
		});
	}

	/**
	 * Rename-only dialog for the remaining device types, using a plain EditText instead of an
	 * inflated layout.
	 */
	private void showDeviceNameDialog(final DeviceItem item) {
		final EditText nameInput = new EditText(this);
		nameInput.setHint("设备名称不超过5个字符");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("请输入新的设备名称");
		builder.setView(nameInput);
		builder.setPositiveButton("确定", null);
		builder.setNegativeButton("取消", null);

		final AlertDialog dialog = builder.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

				// Overwrite Cancel button click event
				Button btnCancel = dialog
						.getButton(AlertDialog.BUTTON_NEGATIVE);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						soundAndVibrate();
						dialog.dismiss();
					}
				});

				// Overwrite OK button click event
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						soundAndVibrate();
						String newName = nameInput.getText().toString().trim();
						// As in the picture dialog, an invalid name keeps the dialog open.
						if (UserInputChecker.isValidDeviceName(mContext, newName)) {
							boolean b = false;
							if (item instanceof LightItem) {
								b = DeviceHelper.updateLightName(item.getAreaId(), item.getId(), newName);
							} else if (item instanceof CurtainItem) {
								b = DeviceHelper.updateCurtainName(item.getAreaId(), item.getId(), newName);
							} else if (item instanceof SocketItem) {
								b = DeviceHelper.updateSocketName(item.getAreaId(), item.getId(), newName);
							} else if (item instanceof AirItem) {
								b = DeviceHelper.updateAirName(item.getAreaId(), item.getId(), newName);
							} else if (item instanceof VenItem) {
								b = DeviceHelper.updateVenName(item.getAreaId(), item.getId(), newName);
							} else if (item instanceof WindowsItem) {
								b = DeviceHelper.updateWindowsName(item.getAreaId(), item.getId(), newName);
							} else if (item instanceof MusicItem) {
								b = DeviceHelper.updateMusicName(item.getAreaId(), item.getId(), newName);
							}

							if (b) {
								item.setName(newName);
								expListAdapter.notifyDataSetChanged();
							}
							
							dialog.dismiss();
						}
					}
				});
			}
		});

		// Show dialog
		dialog.show();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		soundAndVibrate();
		
		// Maps the clicked position back through the same category list and map the adapter was
		// built from.
		DevCategory c = category.get(groupPosition);
		List<DeviceInf> list = collection.get(c);
		DeviceInf item = list.get(childPosition);
		
		// Check if the device is CPM type
		if (item instanceof CPMItem) {
			CPMItem cpmItem = (CPMItem)item;
			Intent intent = new Intent(mContext, SystemCMPPage.class);
			intent.putExtra("DeviceItem", cpmItem);
			startActivity(intent);
			return true;
		}
		
		// DimmableLightItem is tested before the general DeviceItem branch, so dimmable lights get
		// the dialog with the type spinner.
		if (item instanceof DimmableLightItem) {
			showLightModifyDialog((DimmableLightItem) item);
		} else if ((item instanceof WindowsItem)||item instanceof SocketItem) {
			showDeviceNameAndImageDialog((DeviceItem)item);
		} else if (item instanceof SwitchItem) {
			// Switch items open no dialog here; SwitchConfigPage opens when the switch-options
			// broadcast arrives.
			Command.stateSwitchOptions(((SwitchItem)item).getId(), c.toCliPtlDevType());
		} else if (item instanceof DeviceItem) {
			showDeviceNameDialog((DeviceItem) item);
		}

		// Returning true marks the click as handled.
		return true;
	}
	
	
	/**
	 * Used to handle result data from the SwitchConfig Page
	 */
	private static final int REQ_CODE = 1;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from SwitchConfigPage asks for the device categories again; other request
		// codes go to the base class.
		switch (requestCode) {
		case REQ_CODE:
			if (resultCode == Activity.RESULT_OK) {
				Command.stateDeviceCategory();
			}
			break;

		default:
			// 调用父类的
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
