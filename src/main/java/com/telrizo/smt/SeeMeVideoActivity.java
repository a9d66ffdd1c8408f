/*
 * Shows a paged, pull-to-refresh list of the people who viewed the logged-in user's ad and lets
 * the user pick some of them and send each one a chat message through the Hyphenate EMClient. Rows
 * come from /api/seeMeVideo, either for all time or for the month chosen in the MonthDate view.
 * The shared list field feeds CustomAdapter, and each Evaluate's select flag is the only record of
 * who is picked; the text send button and every media branch of onActivityResult read those flags.
 * The title bar's right button toggles a select mode that shows the checkboxes and the group
 * panel. Each successful send clicks that button again to leave the mode and clear the flags.
 * Every filter change resets page to 1 before calling loadData, whose callback updates page,
 * totalPage and list.
 */
package com.telrizo.smt;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.entity.Evaluate;
import com.telrizo.smt.utils.FileUtils;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.MobileUtil;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.telrizo.smt.view.TitleBarView.BtnClickListener;
import com.telrizo.view.MonthDate;
import com.telrizo.view.MonthDate.MonthChangeListener;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 看过我广告的人
 */
public class SeeMeVideoActivity extends BaseActivity {
	/**
	 * The right button's text doubles as the mode state: "群发消息" means browsing and "取消" means
	 * select mode, and rightClick branches on that text alone.
	 */
	TitleBarView titleBar;
	
	PullToRefreshListView listView;
	CustomAdapter adapter;
	
	MonthDate monthDate;
	
	TextView total;
	TextView detail;
	
	int num = 10;
	
	/**
	 * page is 1-based; loadData's callback overwrites it with the server's pageNo, and totalPage
	 * is compared with it before more rows are requested.
	 */
	int pageSize = 15;
	int page = 1;
	int totalPage = 0;
	
	/**
	 * CustomAdapter reads this outer field on every call, so replacing it in loadData is picked up
	 * by the next notifyDataSetChanged.
	 */
	List<Evaluate> list = new ArrayList<Evaluate>();
	
	/**
	 * Formats the month bounds sent to the server, to the second.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	GridView gridView;
	ChatAdapter chatAdapter;
	EditText editText;// 输入框
	
	private TextView send;// 发送
	ImageView more_btn;// 点击更多按钮
	/**
	 * Wires up every view and listener, then ends with total.performClick(), which selects the
	 * all-time tab and starts the first load. The listeners only run after onCreate returns, so
	 * fields assigned further down, such as adapter and editText, are already set when they fire.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_me_video);
		
		titleBar = (TitleBarView)findViewById(R.id.titlebar);
		titleBar.setRightBtnVisable(true);
		
		titleBar.setTitle("看过我广告的人");
		titleBar.setBtnText("", "群发消息");
		titleBar.setTitleBarListener(new BtnClickListener() {
			@Override
			public void rightClick() {
				if("群发消息".equals(titleBar.getBtnRight().getText().toString())){
					findViewById(R.id.group).setVisibility(View.VISIBLE);
					titleBar.getBtnRight().setText("取消");
					titleBar.showBtnRight2();
					adapter.setSelect(true);
				}else{
					// Clears every flag and resets the select-all label so the next select mode
					// starts with nobody picked.
					for (Evaluate eva : list) eva.setSelect(false);
					titleBar.getBtnRight2().setText("全选");
					adapter.setSelect(false);
					titleBar.hideBtnRight2();
					titleBar.getBtnRight().setText("群发消息");
					findViewById(R.id.group).setVisibility(View.GONE);
				}
			}
			
			@Override
			public void leftClick() {
				finish();
			}
		});
		// Toggles every row's flag at once, with the label tracking which action the next tap
		// performs; notifyDataSetChanged redraws the checkboxes.
		titleBar.setBtnRight2("全选", null, new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView btn = (TextView)v;
				if("全选".equals(btn.getText().toString())){
					for (Evaluate eva : list) {
						eva.setSelect(true);
					}
					btn.setText("全不选");
				}else{
					for(Evaluate eva : list){
						eva.setSelect(false);
					}
					btn.setText("全选");
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		send = (TextView)findViewById(R.id.send);
		more_btn = (ImageView)findViewById(R.id.more_btn);
		more_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout more = (LinearLayout)findViewById(R.id.more);
				// Opening the more panel also hides the soft keyboard so the panel is not covered;
				// closing it leaves the keyboard alone.
				if(View.GONE == more.getVisibility()){
					more.setVisibility(View.VISIBLE);
					
					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if(imm.isActive()){
						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(SeeMeVideoActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}else{
					more.setVisibility(View.GONE);
				}
			}
		});
		
		gridView = (GridView)findViewById(R.id.gridview);
		chatAdapter = new ChatAdapter(this);
		gridView.setAdapter(chatAdapter);
		// Positions 0, 1 and 2 follow the order in which ChatAdapter adds camera, album and video;
		// the Op ids are not consulted here.
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The set is only checked for emptiness here; the media results later walk list
				// again to find the recipients.
				Set<String> set = new HashSet<String>();
				for(Evaluate eva : list){
					if(eva.isSelect()){
						set.add(eva.getUser().getUsername());
					}
				}
				if(set.size() == 0){
					ToastUtil.Toasts(SeeMeVideoActivity.this, "请选择要发送信息的人！");
					return;
				}else {
					// Without storage permission this only asks for it and returns, so the user
					// has to tap the option again once it is granted.
					if (ContextCompat.checkSelfPermission(SeeMeVideoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(SeeMeVideoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
					}else{
						if(position == 0){
							// The permission request is asynchronous, so the camera check further
							// down still sees the state from before the user answers.
							ActivityCompat.requestPermissions(SeeMeVideoActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
							Intent image;
							image = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							image.putExtra("orientation", 0);
							// A random UUID name in the image cache dir avoids overwriting earlier
							// shots; imagePath is kept so onActivityResult can find the file.
							File f = new File(FileUtils.getDiskImageCacheDir(SeeMeVideoActivity.this), UUID.randomUUID().toString()+".png");
							imagePath = f.getAbsolutePath();

							if (!f.getParentFile().exists()) {
								f.getParentFile().mkdirs();
							}

							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
								image.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								// 兼容Android7.0共享文件
								Uri contentUri = FileProvider.getUriForFile(SeeMeVideoActivity.this, "com.telrizo.smt.fileProvider", f);
								image.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
							}else{
								image.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
							}
							
							if (ContextCompat.checkSelfPermission(SeeMeVideoActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
								ToastUtil.Toasts(SeeMeVideoActivity.this, "请开启相机权限！");
								ActivityCompat.requestPermissions(SeeMeVideoActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
							}else{
								startActivityForResult(image, REQUEST_CAMERA);
							}
						}else if(position == 1){
							// 相册
							Intent getImage = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(getImage, REQUEST_IMAGE_STORE);
						}else if(position == 2){
							Intent videointent = new Intent();
							videointent.setType("video/*");
							videointent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(videointent, REQUEST_VIDEO_STORE); 
						}
					}
				}
			}
		});
		
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collecting usernames in a set means a user who appears in several rows still
				// gets the text once.
				Set<String> set = new HashSet<String>();
				for(Evaluate eva : list){
					if(eva.isSelect()){
						set.add(eva.getUser().getUsername());
					}
				}
				if(set.size() == 0){
					ToastUtil.Toasts(SeeMeVideoActivity.this, "请选择要发送信息的人！");
					return;
				}
				
				if(TextUtils.isEmpty(editText.getText().toString().trim())){
					ToastUtil.Toasts(SeeMeVideoActivity.this, "请输入发送文字！");
					return;
				}
				
				// Each message is handed to sendMessage in turn; the success toast follows
				// directly, with no delivery callback set.
				for (String toChatUsername : set) {
					//创建一条文本消息
					EMMessage message = EMMessage.createTxtSendMessage(editText.getText().toString().trim(), toChatUsername);
					//发送消息
					sendMessage(message);
				}
				ToastUtil.Toasts(SeeMeVideoActivity.this, "发送成功！");
				editText.setText("");
				// The right button reads "取消" while in select mode, so this click takes the branch
				// that clears the flags and hides the panel.
				titleBar.getBtnRight().performClick();
			}
		});
		
		editText = (EditText)findViewById(R.id.editText);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Swaps the send button and the more button so only one shows: send when there is
				// non-blank text, more otherwise.
				String txt = s.toString().trim();
				if(TextUtils.isEmpty(txt)){
					send.setVisibility(View.GONE);
					more_btn.setVisibility(View.VISIBLE);
				}else{
					send.setVisibility(View.VISIBLE);
					more_btn.setVisibility(View.GONE);
				}
			}
		});
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping or focusing the input closes the more panel so it does not sit under the
				// keyboard.
				findViewById(R.id.more).setVisibility(View.GONE);
			}
		});

		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findViewById(R.id.more).setVisibility(View.GONE);
			}
		});
		
		adapter = new CustomAdapter(this);
		listView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		listView.setAdapter(adapter);
		
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always reloads from page 1, and the callback then replaces the whole
				// list.
				page = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With totalPage 3 and page 3 this shows the toast instead of asking for page 4;
				// the refresh indicator is cleared after a 200 ms delay instead of straight away.
				if(page == totalPage){
					ToastUtil.Toasts(SeeMeVideoActivity.this, "已经没有数据了！");
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					}, 200);
					return;
				}
				// page is raised before the request; the callback then sets it to the pageNo the
				// server reports.
				page++;
				loadData();
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reading the item through the parent's adapter instead of list.get(position) lets
				// any header views the pull-to-refresh list adds shift the position correctly.
				Evaluate eva = (Evaluate)parent.getAdapter().getItem(position);
				// In select mode a tap toggles the row's flag; otherwise it opens the viewer's
				// detail screen with the user object in the extras.
				if(adapter.select){
					eva.setSelect(!eva.isSelect());
					adapter.notifyDataSetChanged();
				}else{
					startActivity(new Intent(SeeMeVideoActivity.this, SeeMeVideoDetailActivity.class)
										.putExtra("user", eva.getUser()));
				}
			}
		});
		
		monthDate = (MonthDate)findViewById(R.id.monthDate);
		monthDate.setListener(new MonthChangeListener() {
			@Override
			public void lastMonth(Date date) {
				page = 1;
				loadData();
			}
			
			@Override
			public void nextMonth(Date date) {
				page = 1;
				loadData();
			}
		});
		
		total = (TextView)findViewById(R.id.total);
		detail = (TextView)findViewById(R.id.detail);
		total.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state of total is what loadData checks to decide whether to send
				// the month range, so it must be set before loadData runs.
				total.setSelected(true);
				detail.setSelected(false);
				total.setTextColor(getResources().getColor(R.color.app_blue));
				detail.setTextColor(getResources().getColor(R.color.black));
				
				findViewById(R.id.yuetongji).setVisibility(View.GONE);
				page = 1;
				loadData();
			}
		});
		detail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				total.setSelected(false);
				detail.setSelected(true);
				
				detail.setTextColor(getResources().getColor(R.color.app_blue));
				total.setTextColor(getResources().getColor(R.color.black));
				// The detail tab shows the month view and reloads page 1 filtered to the chosen
				// month.
				findViewById(R.id.yuetongji).setVisibility(View.VISIBLE);
				page = 1;
				loadData();
			}
		});
		total.performClick();
	}
	// 相机
	public static final int REQUEST_CAMERA = 101;
	// 图库
	public static final int REQUEST_IMAGE_STORE = 100;
	// 视频
	public static final int REQUEST_VIDEO_STORE = 102;
	
	/**
	 * Set just before the camera is launched and null until then; onActivityResult checks it
	 * before sending.
	 */
	public String imagePath;// 相机图片
	/**
	 * Handles the three media pickers only when the result is RESULT_OK. Each branch sends one
	 * message per selected row and then leaves select mode, but only when a usable path was found.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			// imagePath is lost when the screen is recreated while the camera is open, and with it
			// the chosen viewers, so that photo is not sent.
			if (requestCode == REQUEST_CAMERA && imagePath != null) {
				File f = new File(imagePath);
				// The file is only sent if the camera actually wrote it to the path handed over in
				// EXTRA_OUTPUT.
				if(f.exists()){
					for (Evaluate eva : list) {
						if(eva.isSelect()){
							//创建图片消息
							EMMessage message = EMMessage.createImageSendMessage(imagePath, true, eva.getUser().getUsername());
							//发送消息
							sendMessage(message);
						}
					}
					ToastUtil.Toasts(this, "发送成功！");
					editText.setText("");
					titleBar.getBtnRight().performClick();
				}
			}
			if(requestCode == REQUEST_IMAGE_STORE){
				// Asks the media store for the DATA column, the file path of the picked image.
				String[] projection = new String[] { MediaStore.Images.Media.DATA };
				Uri uri = data.getData();
				CursorLoader cursorLoader = new CursorLoader(this, uri, projection, null, null, null);
				// Called directly like this, loadInBackground runs the query on the calling thread
				// and returns the cursor.
				Cursor cursor = cursorLoader.loadInBackground();
				
				cursor.moveToFirst();
				String picturePath = cursor.getString(cursor.getColumnIndex(projection[0]));
				// A null or empty path sends nothing and leaves select mode on, so the user can
				// pick again.
				if(picturePath != null && picturePath.length() > 0){
					for (Evaluate eva : list) {
						if(eva.isSelect()){
							//创建图片消息
							EMMessage message = EMMessage.createImageSendMessage(picturePath, true, eva.getUser().getUsername());
							//发送消息
							sendMessage(message);
						}
					}
					ToastUtil.Toasts(this, "发送成功！");
					editText.setText("");
					titleBar.getBtnRight().performClick();
				}
			}
			if(requestCode == REQUEST_VIDEO_STORE){
				Uri uri = data.getData();
				// Converts the picked content Uri into a file path through FileUtils before it is
				// used with MediaPlayer and the video message.
				String path = FileUtils.getPathByUri4kitkat(this, uri);
				int duration = 0;
				// MediaPlayer gives the duration in milliseconds; if anything in this block
				// throws, duration stays 0 and the video is still sent.
				try {
					MediaPlayer mediaPlayer = new MediaPlayer();
					mediaPlayer.setDataSource(path);
					mediaPlayer.prepare();
					duration = mediaPlayer.getDuration();
				} catch (Exception e) {
				}
				
				if(!TextUtils.isEmpty(path)){
					for (Evaluate eva : list) {
						if(eva.isSelect()){
							//创建视频消息
							EMMessage message = EMMessage.createVideoSendMessage(path, "", duration, eva.getUser().getUsername());
							//发送消息
							sendMessage(message);
						}
					}
					ToastUtil.Toasts(this, "发送成功！");
					editText.setText("");
					titleBar.getBtnRight().performClick();
				}
			}
		}
	}
	
	/**
	 * Every text, image and video send goes through here, and a null message is skipped.
	 */
	protected void sendMessage(EMMessage message) {
		if(message != null){
			//发送消息
			EMClient.getInstance().chatManager().sendMessage(message);
		}
	}
	
	/**
	 * Posts page, pageSize and the logged-in user's id. The month range is added only when the
	 * total tab is not selected, so the all-time tab sends no dates.
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("page", this.page);
		params.put("pageSize", pageSize);
		params.put("userId", MyApplication.getLoginUser().getId());
		if(!total.isSelected()){
			params.put("startDate", sdf.format(monthDate.getStartDate()));
			params.put("endDate", sdf.format(monthDate.getEndDate()));
		}
		HttpConfig.post(this, "/api/seeMeVideo", params, new JsonHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				if(MyApplication.debug){
					System.out.println(res);
				}
				// When success is false none of totalPage, list or the adapter change; only page
				// is recomputed.
				if(res.getBoolean("success")){
					totalPage = res.getInteger("totalPage");
					page = res.getInteger("pageNo");
					
					List<Evaluate> li = JSON.parseArray(res.getJSONArray("rows").toString(), Evaluate.class);
					// Page 1 replaces the rows, for a pull-down or a filter change; any later page
					// is appended to what is already shown.
					if(page == 1){
						list = li;
					}else{
						list.addAll(li);
					}
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				}else{
					ToastUtil.Toasts(SeeMeVideoActivity.this, "数据请求失败！");
					// The rows shown stay, so page goes back to the last page they hold.
					page = Math.max(1, (list.size() + pageSize - 1) / pageSize);
					listView.onRefreshComplete();
				}
			}
			
		});
	}
	
	/**
	 * Caches one row's child views so getView does not search for them again when a row is
	 * recycled.
	 */
	class ViewHolder{
		ImageView image;
		TextView name;
		TextView time;
		TextView money;
		TextView sum;
		TextView type;
		CheckBox select;
	}
	
	/**
	 * Binds the outer list to rows; the select flag decides whether each row shows its checkbox.
	 */
	class CustomAdapter extends BaseAdapter{
		private boolean select = false;
		
		/**
		 * Shadows the outer sdf and shows row times only to the minute.
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		Context context;
		
		private LayoutInflater mInflater;
		public CustomAdapter (Context context){
			this.context=context;
			this.mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Redraws right away so the rows on screen show or hide their checkboxes at once.
		 */
		public void setSelect(boolean select){
			this.select = select;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Evaluate getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Uses the Evaluate id as the row id rather than the position.
			return list.get(position).getId();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Inflates a new row only when there is none to reuse; otherwise the holder comes from
			// the recycled view's tag.
			if(convertView==null){
				holder=new ViewHolder();
				
				convertView=mInflater.inflate(R.layout.activity_see_me_video_item, null);
				
				holder.image = (ImageView)convertView.findViewById(R.id.image);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.time = (TextView)convertView.findViewById(R.id.time);
				holder.money = (TextView)convertView.findViewById(R.id.money);
				
				holder.sum = (TextView)convertView.findViewById(R.id.sum);
				holder.type = (TextView)convertView.findViewById(R.id.type);
				
				holder.select = (CheckBox)convertView.findViewById(R.id.select);
				
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			Evaluate eva = getItem(position);
			
			if(select){
				holder.select.setVisibility(View.VISIBLE);
			}else{
				holder.select.setVisibility(View.GONE);
			}
			// Set on every bind, because a recycled row still carries the checked state of the row
			// it showed before.
			holder.select.setChecked(eva.isSelect());
			
			// The avatar field is appended to HttpConfig.BASE_URL to build the image URL; the
			// placeholder shows while it loads and the error drawable if loading fails.
			Glide.with(SeeMeVideoActivity.this)
			.load(HttpConfig.BASE_URL + eva.getUser().getAvatar())
			.placeholder(R.drawable.ic_empty)
			.error(R.drawable.ic_error)
			.centerCrop()
			.crossFade()
			.into(holder.image);
			
			// The name falls back from nickname to real name, then to the username passed through
			// MobileUtil.getMobile.
			if(!TextUtils.isEmpty(eva.getUser().getNickName())){
				holder.name.setText(eva.getUser().getNickName());
			}else if(!TextUtils.isEmpty(eva.getUser().getName())){
				holder.name.setText(eva.getUser().getName());
			}else{
				holder.name.setText(MobileUtil.getMobile(eva.getUser().getUsername()));
			}
			
			holder.sum.setText("浏览" + eva.getSum() + "次");
			
			if(eva.getCreateDate() != null){
				holder.time.setText("" + sdf.format(eva.getCreateDate()));
			}else{
				holder.time.setText("");
			}
			
			// userType 2 is labelled 会员 and 3 商户; any other value clears the label so a recycled
			// row shows no old text.
			if(eva.getUser().getUserType() == 2){
				holder.type.setText("类型：会员");
			}else if(eva.getUser().getUserType() == 3){
				holder.type.setText("类型：商户");
			}else{
				holder.type.setText("");
			}
			
			return convertView;
		}
	}
	
	class ChatViewHolder{
		LinearLayout layout;
		
		ImageView image;
		TextView name;
	}
	
	/**
	 * Supplies the three fixed options in the more panel, and their order has to match the
	 * positions checked in the grid's click listener.
	 */
	class ChatAdapter extends BaseAdapter{
		
		private final Context context;
		private LayoutInflater mInflater;
		/**
		 * Shadows the activity's list field, so inside this adapter list means the options, not
		 * the viewers.
		 */
		private List<Op> list = new ArrayList<Op>();
		
		public ChatAdapter(Context context){
			this.context=context;
			this.mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			list.add(new Op(1, "拍照", R.drawable.chat_camar));
			list.add(new Op(2, "相册", R.drawable.chat_image));
			list.add(new Op(3, "视频", R.drawable.chat_video));
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Op getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatViewHolder holder;
			
			if(convertView==null){
				holder=new ChatViewHolder();
				
				convertView=mInflater.inflate(R.layout.fragment_home_item, parent, false);
				
				holder.layout = (LinearLayout)convertView.findViewById(R.id.layout);
				holder.image = (ImageView)convertView.findViewById(R.id.image);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}else{
				holder=(ChatViewHolder)convertView.getTag();
			}
			
			// Each cell is made as tall as the grid itself, so one row of options fills the panel.
			int gridHeight = parent.getHeight();
			
			Op item = getItem(position);
			
			holder.layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, gridHeight));
			holder.image.setImageResource(item.icon);
			holder.name.setText(item.name);
			
			return convertView;
		}
	}
	
	/**
	 * Holds the label and drawable resource for one option cell.
	 */
	class Op{
		private int id;
		private String name;
		private int icon;
		public Op(int id, String name, int icon) {
			this.id = id;
			this.name = name;
			this.icon = icon;
		}
	}
}
