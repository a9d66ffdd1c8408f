/*
 * Builds the personal center screen as a support-library Fragment: avatar, user name, level badge,
 * a four-cell statistics row, a fixed main menu grid and a "more" grid whose entries depend on the
 * user's level and type. onCreateView inflates the layout, fills the fixed lists and wires click
 * listeners that dispatch on the clicked item's id. onResume runs on every return to the screen;
 * it re-reads the cached user and shop from MyApplication, rebuilds the "more" grid through
 * initMenus, and posts server requests that refresh the user, shop, unread message count,
 * statistics and upgrade button. The menu lists are shared by reference with their adapters, so
 * changing a list and calling notifyDataSetChanged is how every grid is redrawn. Several menu
 * actions check local profile fields and then the server's /api/getUserInfoComplate answer before
 * opening shop, license or video screens.
 */
package com.telrizo.smt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.dialog.CommentateDialog;
import com.telrizo.smt.dialog.ConfirmDialog;
import com.telrizo.smt.dialog.CustomerServiceDialog;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.utils.DbUtil;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.LifeUtils;
import com.telrizo.smt.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.UMShareAPI;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements View.OnClickListener so one onClick method can handle the avatar, the level label and
 * the sign-in layout by their view ids.
 */
public class PersonalCenterFragment extends Fragment implements View.OnClickListener {

	/**
	 * Main grid; its click ids 1 to 4 come from GridItem.id, not from position.
	 */
	GridView gridView;
	/**
	 * Role-dependent grid whose contents initMenus rebuilds.
	 */
	GridView gridViewMore;
	/**
	 * Holds the same view as R.id.person_info, which serves both as the avatar target for Glide
	 * and as a click target.
	 */
	ImageView imageView;
	TextView info;
	/**
	 * Shows the level text that the /api/getUser callback in onResume sets.
	 */
	TextView leve;
	ImageView vip_icon;

	/**
	 * Unread-message badge, shown only when the server reports a positive count.
	 */
	TextView msg_count;
	/**
	 * These lists are handed to the adapters by reference; code must change them in place and
	 * never reassign the fields, or the adapters would keep drawing the old lists.
	 */
	List<GridItem> grids = new ArrayList<>();
	List<GridItem> gridsMore = new ArrayList<>();
	/**
	 * Starts as four zero placeholders that the /api/todayStatistics response in onResume
	 * replaces.
	 */
	List<StatisticsItem> statisticsItems = new ArrayList<>();
	GridView statistics;

	public static final int RESULT_QQ = 1;
	public static final int RESULT_WEIXIN = 2;

	/**
	 * Shown or hidden on every resume according to /api/isUpdate.
	 */
	private TextView update_vip;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View view = inflater.inflate(R.layout.fragment_person, container, false);
		msg_count = (TextView) view.findViewById(R.id.msg_count);
		gridView = (GridView) view.findViewById(R.id.gridView);
		gridViewMore = (GridView) view.findViewById(R.id.gridView_more);
		statistics = (GridView) view.findViewById(R.id.statistics);
		// Holds the cached shop, which can be null; initMenus reads it again on every resume.
		shop = MyApplication.getShop();
		// These lists are fields of the fragment and outlive its view, so they are cleared first
		// to keep items from doubling when the view is created again.
		grids.clear();
		gridsMore.clear();
		// GridItem arguments are click id, sort key, icon and label; the click listener switches
		// on the id.
		grids.add(new GridItem(1, 1, R.drawable.money, "我的余额"));
		grids.add(new GridItem(2, 2, R.drawable.to_shop, "介绍商家"));
		grids.add(new GridItem(3, 3, R.drawable.to_member, "介绍会员"));
		grids.add(new GridItem(4, 4, R.drawable.shop_info2, "商户信息"));
		statisticsItems.clear();
		// The order of these four entries must match the position cases 0 to 3 in the listener
		// below, because StatisticsAdapter.getItemId returns the position.
		statisticsItems.add(new StatisticsItem(0, "我的余额"));
		statisticsItems.add(new StatisticsItem(0, "介绍商家"));
		statisticsItems.add(new StatisticsItem(0, "介绍会员"));
		statisticsItems.add(new StatisticsItem(0, "今日观看"));

		statistics.setAdapter(new StatisticsAdapter(getActivity(), statisticsItems));
		statistics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Here l is the position (0 to 3), unlike the two menu grids, where l is
				// GridItem.id.
				switch ((int) l) {
					case 0:
						startActivity(new Intent(getActivity(), CashActivity.class).putExtra("flag", "cash"));
						break;
					case 1:
						startActivity(new Intent(getActivity(), RecShopActivity.class));
						break;
					case 2:
						startActivity(new Intent(getActivity(), RecCustomActivity.class));
						break;
					case 3:
						startActivity(new Intent(getActivity(), TodayBrowerActivity.class));
						break;

				}
			}
		});


		gridView.setAdapter(new GridAdapter(getActivity(), grids));
		gridViewMore.setAdapter(new GridAdapter(getActivity(), gridsMore));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Because l is GridItem.id, removing an item through hideGridItem does not shift
				// which screen each remaining cell opens.
				switch ((int) l) {
					case 1:
						startActivity(new Intent(getActivity(), CashActivity.class).putExtra("flag", "cash"));
						break;
					case 2:
						startActivity(new Intent(getActivity(), RecShopActivity.class));
						break;
					case 3:
						startActivity(new Intent(getActivity(), RecCustomActivity.class));
						break;
					case 4:
						// This local variable hides the shop field and reads the current cached
						// shop at click time.
						final Shop shop = MyApplication.getShop();
						if (shop == null) {
							ConfirmDialog.newInstance("提示", "升级成为商户后您可以通过app向其它人推广您的店铺，您确认是否进行申请？").setOklistener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// With no ad fee paid, the user goes to recharge; otherwise a
									// blank shop is built for ShopInfoActivity to fill in.
									if (MyApplication.getLoginUser().getAdFee() == 0) {
										startActivity(new Intent(getActivity(), RechargeDetailActivity.class));
									} else {
										// Placeholder shop: its id is the user's id, with radius
										// 1500 and coordinates 0,0; sending it as an Intent extra
										// requires Shop to be Serializable or Parcelable.
										Shop shop = new Shop();
										shop.setRadius(1500);
										shop.setLat(0d);
										shop.setLng(0d);
										shop.setId(MyApplication.getLoginUser().getId());
										startActivity(new Intent(getActivity(), ShopInfoActivity.class).putExtra("shop", shop));
									}
								}
							}).show(getActivity().getSupportFragmentManager(), "");
						} else {
							startActivity(new Intent(getActivity(), ShopInfoActivity.class).putExtra("shop", shop));
						}
						break;
				}
			}
		});

		gridViewMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				// The ids match the first GridItem argument in initMenus; the sort key only
				// decides where the cell appears.
				switch ((int) l) {
					case 1://实名认证
						startActivity(new Intent(getActivity(), IdCardActivity.class));
						break;
					case 2://浏览记录
						startActivity(new Intent(getActivity(), ScoreDetialActivity.class));
						break;
					case 3://我的收藏
						startActivity(new Intent(getActivity(), FavoriteHistActivity.class));
						break;
					case 4://广告费
						startActivity(new Intent(getActivity(), AdFeeActivity.class));
						break;
					case 5://客户服务
						CustomerServiceDialog.newInstance().show(getActivity().getSupportFragmentManager(), "");
						break;
					case 6://推广码
						startActivity(new Intent(getActivity(), QrCodeActivity.class));
						break;
					case 7://商户信息/申请商户
						// A user with an empty name is sent to the profile screen before any
						// server check is made.
						if (TextUtils.isEmpty(MyApplication.getLoginUser().getName())) {
							ToastUtil.Toasts(getActivity(), "请填写您的用户资料后再进行升级！");
							startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
						} else {
							RequestParams param = new RequestParams();
							param.put("id", MyApplication.getLoginUser().getId());
							HttpConfig.post(getActivity(), "/api/getUserInfoComplate", param, new JsonHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
									// A false "success" means the server does not consider the
									// user info complete; an empty address sends the user to the
									// profile screen, otherwise to identity verification.
									if (!res.getBoolean("success")) {
										ToastUtil.Toasts(getActivity(), "请您实名认证后再进行升级！");
										if (TextUtils.isEmpty(MyApplication.getLoginUser().getAddress())) {
											startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
										} else {
											startActivity(new Intent(getActivity(), IdCardActivity.class));
										}
									} else {
										// Ad fee zero leads to a confirm dialog and recharge
										// through the "alipay" way; otherwise the cached shop, or
										// a placeholder when none is cached, opens in
										// ShopInfoActivity.
										if (MyApplication.getLoginUser().getAdFee() == 0) {
											ConfirmDialog.newInstance("提示", "您确定要升级为商户吗？").setOklistener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													startActivity(new Intent(getActivity(), RechargeDetailActivity.class).putExtra("way", "alipay"));
												}
											}).show(getActivity().getSupportFragmentManager(), "");
										} else {
											Shop shop = MyApplication.getShop();
											if (shop == null) {
												shop = new Shop();
												shop.setRadius(1500);
												shop.setLat(0d);
												shop.setLng(0d);
												shop.setId(MyApplication.getLoginUser().getId());
											}
											startActivity(new Intent(getActivity(), ShopInfoActivity.class).putExtra("shop", shop));
										}
									}
								}
							});
						}
						break;
					case 8://商家特权
						startActivity(new Intent(getActivity(), PrivilegeActivity.class));
						break;
					case 9://充值
						startActivity(new Intent(getActivity(), RechargeDetailActivity.class).putExtra("way", "alipay"));
						break;
					case 10://营业执照
						// Address and ID card are checked locally first, so the server is asked
						// only when both are filled in.
						if (TextUtils.isEmpty(MyApplication.getLoginUser().getAddress())) {
							ToastUtil.Toasts(getActivity(), "请先补充用户资料！");
							startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
						} else if (TextUtils.isEmpty(MyApplication.getLoginUser().getIdCard())) {
							ToastUtil.Toasts(getActivity(), "请先填写用户实名认证资料！");
							startActivity(new Intent(getActivity(), IdCardActivity.class));
						} else {
							RequestParams param = new RequestParams();
							param.put("id", MyApplication.getLoginUser().getId());
							HttpConfig.post(getActivity(), "/api/getUserInfoComplate", param, new JsonHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
									if (res.getBoolean("success")) {
										Shop shop = MyApplication.getShop();
										// A shop counts as filled in only when it exists and has a
										// non-empty name; otherwise the user is sent to edit the
										// shop before the license screen.
										if (shop != null && !TextUtils.isEmpty(shop.getName())) {
											startActivity(new Intent(getActivity(), RegnoActivity.class));
										} else {
											ToastUtil.Toasts(getActivity(), "请先补充商户信息！");
											Shop shopToEdit = MyApplication.getShop();
											if (shopToEdit == null) {
												shopToEdit = new Shop();
												shopToEdit.setRadius(1500);
												shopToEdit.setLat(0d);
												shopToEdit.setLng(0d);
												shopToEdit.setId(MyApplication.getLoginUser().getId());
											}
											startActivity(new Intent(getActivity(), ShopInfoActivity.class).putExtra("shop", shopToEdit));
										}
									} else {
										ToastUtil.Toasts(getActivity(), "请您实名认证审核通过后再进行升级！");
										startActivity(new Intent(getActivity(), IdCardActivity.class));
									}
								}
							});
						}
						break;
					case 11://上传视频
						// Same local gates as the license item: address, then ID card, then the
						// server completeness check.
						if (TextUtils.isEmpty(MyApplication.getLoginUser().getAddress())) {
							ToastUtil.Toasts(getActivity(), "请先补充用户资料！");
							startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
						} else if (TextUtils.isEmpty(MyApplication.getLoginUser().getIdCard())) {
							ToastUtil.Toasts(getActivity(), "请先填写用户实名认证资料！");
							startActivity(new Intent(getActivity(), IdCardActivity.class));
						} else {
							RequestParams param = new RequestParams();
							param.put("id", MyApplication.getLoginUser().getId());
							HttpConfig.post(getActivity(), "/api/getUserInfoComplate", param, new JsonHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
									if (res.getBoolean("success")) {
										final Shop shop = MyApplication.getShop();
										// The shop must exist with a name before its type and
										// registration number are looked at.
										if (shop != null && !TextUtils.isEmpty(shop.getName())) {
											// A null type or 187 goes straight to upload; any other
											// type requires a registration number first.
											if (shop.getType() == null || shop.getType() == 187L) {
												startActivity(new Intent(getActivity(), VideoUploadActivity.class));
											} else {
												// A cached registration number goes straight to
												// upload; without one, the server's shop record
												// decides between upload and RegnoActivity.
												if (!TextUtils.isEmpty(shop.getRegNo())) {
													startActivity(new Intent(getActivity(), VideoUploadActivity.class));
												} else {
													HttpConfig.post(getActivity(), "/api/getShopModifyInfo", new RequestParams(), new JsonHandler() {
														@Override
														public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
															// The answer is ignored unless LifeUtils.isAlive
															// reports the fragment alive; the parsed shop is
															// only read for its registration number and is not
															// stored back into MyApplication.
															if (LifeUtils.isAlive(PersonalCenterFragment.this) && res.getBoolean("success")) {
																Shop shop = JSON.parseObject(res.getString("shop"), Shop.class);
																if (!TextUtils.isEmpty(shop.getRegNo())) {
																	startActivity(new Intent(getActivity(), VideoUploadActivity.class));
																} else {
																	ToastUtil.Toasts(getActivity(), "请先补充营业执照！");
																	startActivity(new Intent(getActivity(), RegnoActivity.class));
																}
															}
														}
													});


												}
											}
										} else {
											ToastUtil.Toasts(getActivity(), "请先补充商户信息！");
											Shop shopToEdit = MyApplication.getShop();
											if (shopToEdit == null) {
												shopToEdit = new Shop();
												shopToEdit.setRadius(1500);
												shopToEdit.setLat(0d);
												shopToEdit.setLng(0d);
												shopToEdit.setId(MyApplication.getLoginUser().getId());
											}
											startActivity(new Intent(getActivity(), ShopInfoActivity.class).putExtra("shop", shopToEdit));
										}
									} else {
										ToastUtil.Toasts(getActivity(), "请您实名认证审核通过后再进行升级！");
										startActivity(new Intent(getActivity(), IdCardActivity.class));
									}
								}
							});
						}
						break;
					case 12://今日收益
						startActivity(new Intent(getActivity(), TodayProfitActivity.class));
						break;
					case 13:
						startActivity(new Intent(getActivity(), ProfitActivity.class));
						break;
					case 14://切换为商户
						// Converting to a shop account stores the returned user and shop in the
						// database and in MyApplication, then calls initMenus so the "more" grid
						// is rebuilt from the new user type and shop.
						ConfirmDialog.newInstance("提示", "您确认要变成为商户吗？").setOklistener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								HttpConfig.post(getActivity(), "/api/memToShop", new RequestParams(), new JsonHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
										if (res.getBoolean("success")) {
											User u = JSON.parseObject(res.getString("user"), User.class);
											Shop shop = JSON.parseObject(res.getString("shop"), Shop.class);
											DbUtil.saveUser(u, shop);
											MyApplication.setUser(u);
											MyApplication.setShop(shop);
											initMenus();
										} else {
											ToastUtil.Toasts(getActivity(), res.getString("msg"));
										}
									}
								});
							}
						}).show(getActivity().getSupportFragmentManager(), "");
						break;
				}
			}
		});

		info = (TextView) view.findViewById(R.id.info);
		// The avatar view opens the profile screen through this fragment's onClick.
		view.findViewById(R.id.person_info).setOnClickListener(this);
		imageView = (ImageView) view.findViewById(R.id.person_info);
		leve = (TextView) view.findViewById(R.id.leve);
		// Tapping the level text opens CommentateDialog through onClick.
		leve.setOnClickListener(this);

		view.findViewById(R.id.message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MessageActivity.class);
				startActivity(intent);
			}
		});


		vip_icon = (ImageView) view.findViewById(R.id.vip_icon);

		// Only a successful /api/displaySign answer makes sign_layout visible and attaches its
		// click handler; otherwise it keeps the visibility set in the layout.
		RequestParams param = new RequestParams();
		param.put("id", MyApplication.getLoginUser().getId());
		HttpConfig.post(getActivity(), "/api/displaySign", param, new JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				super.onSuccess(statusCode, headers, res);
				if (res.getBoolean("success")) {
					// The final view captured from above is used, because the callback runs after
					// onCreateView has returned.
					view.findViewById(R.id.sign_layout).setVisibility(View.VISIBLE);
					view.findViewById(R.id.sign_layout).setOnClickListener(PersonalCenterFragment.this);
				}
			}
		});

		update_vip = (TextView) view.findViewById(R.id.update_vip);
		update_vip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The upgrade button needs an address, then a positive completeness answer from
				// the server, before CommentateActivity opens; a negative answer leads to identity
				// verification.
				if(TextUtils.isEmpty(MyApplication.getLoginUser().getAddress())){
					ToastUtil.Toasts(getActivity(), "请填写您的用户资料后再进行升级！");
					startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
				}else {
					RequestParams param = new RequestParams();
					param.put("id", MyApplication.getLoginUser().getId());
					HttpConfig.post(getActivity(), "/api/getUserInfoComplate", param, new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
							if (res.getBoolean("success")) {
								startActivity(new Intent(getActivity(), CommentateActivity.class));
							} else {
								ToastUtil.Toasts(getActivity(), "请您实名认证后再进行升级！");
								startActivity(new Intent(getActivity(), IdCardActivity.class));
							}
						}
					});
				}


			}
		});




		return view;
	}

	/**
	 * Runs on every resume, so changes made on other screens appear when the user comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();

		RequestParams params = new RequestParams();
		// Upgrade button visibility follows the server flag on each resume.
		HttpConfig.post(getActivity(), "/api/isUpdate", params, new JsonHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				if(res.getBoolean("success")){
					update_vip.setVisibility(View.VISIBLE);
				}else {
					update_vip.setVisibility(View.GONE);
				}
			}
		});
		User user = MyApplication.getLoginUser();
		// The avatar path is appended to BASE_URL; the default avatar shows while loading and when
		// loading fails.
		String path = HttpConfig.BASE_URL + user.getAvatar();
		Glide.with(getActivity()).load(path)
				.placeholder(R.drawable.avatar_default).error(R.drawable.avatar_default).centerCrop()
				.crossFade().into(imageView);
		// Display name precedence is nickname, then real name, then username.
		if (!TextUtils.isEmpty(user.getNickName())) {
			info.setText("用户名：" + user.getNickName());
		} else if (!TextUtils.isEmpty(user.getName())) {
			info.setText("用户名：" + user.getName());
		} else {
			info.setText("用户名：" + user.getUsername());
		}

		// Built from the cached user and shop; the /api/getUser response below updates the cache
		// but does not call initMenus, so its effect on the menu appears on the next resume.
		initMenus();

		HttpConfig.post(getActivity(), "/api/noRreadMsgCount", new RequestParams(), new JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				if (res.getBoolean("success")) {
					int count = res.getIntValue("count");
					if (msg_count != null) {
						// A count of zero or less hides the badge, so a stale number never stays
						// on screen.
						if (count > 0) {
							msg_count.setText(count + "");
							msg_count.setVisibility(View.VISIBLE);
						} else {
							msg_count.setVisibility(View.GONE);
						}
					}
				}
			}
		});


		RequestParams param = new RequestParams();
		param.put("id", user.getId());
		// Refreshes the user and shop, persists them through DbUtil and MyApplication, then
		// updates the level label and icon.
		HttpConfig.post(getActivity(), "/api/getUser", param, new JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				if (res.getBoolean("success")) {
					User user = res.getObject("user", User.class);
					Shop shop = res.getObject("shop", Shop.class);
					DbUtil.saveUser(user, shop);
					MyApplication.setUser(user);
					MyApplication.setShop(shop);
					if (LifeUtils.isAlive(PersonalCenterFragment.this)) {
						// Level 8 is member, 7 is service provider, and 6 down to 3 are one- to
						// four-star providers; any other level leaves the label and icon
						// unchanged.
						if (8 == user.getLeve()) {
							leve.setText("会员");
							Glide.with(getActivity()).load(R.drawable.vip0).asBitmap().into(vip_icon);
						} else if (7 == user.getLeve()) {
							leve.setText("服务商");
							Glide.with(getActivity()).load(R.drawable.vip01).asBitmap().into(vip_icon);
						} else if (6 == user.getLeve()) {
							leve.setText("一星服务商");
							Glide.with(getActivity()).load(R.drawable.vip1).asBitmap().into(vip_icon);
						} else if (5 == user.getLeve()) {
							leve.setText("二星服务商");
							Glide.with(getActivity()).load(R.drawable.vip2).asBitmap().into(vip_icon);
						} else if (4 == user.getLeve()) {
							leve.setText("三星服务商");
							Glide.with(getActivity()).load(R.drawable.vip3).asBitmap().into(vip_icon);
						} else if (3 == user.getLeve()) {
							Glide.with(getActivity()).load(R.drawable.vip4).asBitmap().into(vip_icon);
							leve.setText("四星服务商");
						}
					}
				} else if (res != null) {
					ToastUtil.Toasts(getActivity(), res.getString("msg"));
				}
			}
		});

		RequestParams statisticsParam = new RequestParams();
		HttpConfig.post(getActivity(), "/api/todayStatistics", statisticsParam, new JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				if (res.getBoolean("success")) {
					statisticsItems.clear();
					// Balance is the cached user's point divided by 100; point 1234 gives 12.34,
					// shown as "12.34", and point 1200 gives 12.0, shown as "12".
					statisticsItems.add(new StatisticsItem(MyApplication.getLoginUser().getPoint() / 100f, "我的余额"));
					statisticsItems.add(new StatisticsItem(res.getFloatValue("shop"), "介绍商家"));
					statisticsItems.add(new StatisticsItem(res.getFloatValue("member"), "介绍会员"));
					statisticsItems.add(new StatisticsItem(res.getFloatValue("video"), "今日观看"));
					((BaseAdapter) statistics.getAdapter()).notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * Set in onCreateView and in initMenus; initMenus uses it to decide whether the license item
	 * appears.
	 */
	Shop shop;

	/**
	 * Rebuilds gridsMore from the cached user's level (8 or any other value) and user type (3 or
	 * any other value), then sorts by the sort key and redraws the grid.
	 */
	private void initMenus() {
		User user = MyApplication.getLoginUser();
		shop = MyApplication.getShop();
		gridsMore.clear();
		// The two userType 3 branches add the same items with the same ids and sort keys.
		if (user.getLeve() ==8) {//会员
			if (user.getUserType() == 3) {
				gridsMore.add(new GridItem(13,2, R.drawable.profit, "总收益"));
				gridsMore.add(new GridItem(12,3, R.drawable.todayprofit, "今日收益"));
				gridsMore.add(new GridItem(4,4, R.drawable.adfee, "广告费"));
				gridsMore.add(new GridItem(9,5, R.drawable.cash, "充值中心"));
				gridsMore.add(new GridItem(1,6, R.drawable.auth, "实名认证"));
				gridsMore.add(new GridItem(7,7, R.drawable.shop_info2, "商户信息"));
				// The business license item (id 10) appears only for a shop whose type is set and
				// is not 187, matching the upload rule in case 11, where type null or 187 skips
				// the registration number.
				if (shop != null && shop.getType() != null && shop.getType() != 187) {
					gridsMore.add(new GridItem(10,8, R.drawable.regno, "营业执照"));
				}
				gridsMore.add(new GridItem(11,9, R.drawable.video_upload, "上传视频"));
				gridsMore.add(new GridItem(8,10, R.drawable.tequan, "商户特权"));
				gridsMore.add(new GridItem(2,11, R.drawable.record, "浏览记录"));
				gridsMore.add(new GridItem(3,12, R.drawable.favorite, "我的收藏"));
				gridsMore.add(new GridItem(6,13, R.drawable.ewm, "推广码"));
				gridsMore.add(new GridItem(5,14, R.drawable.kefu, "客户服务"));
			} else {
				gridsMore.add(new GridItem(13,2, R.drawable.profit, "总收益"));
				gridsMore.add(new GridItem(12,3, R.drawable.todayprofit, "今日收益"));
				gridsMore.add(new GridItem(1,4, R.drawable.auth, "实名认证"));
				// In this branch, "成为商户" maps to id 7, the completeness-and-fee flow, not to id
				// 14.
				gridsMore.add(new GridItem(7,5, R.drawable.shop_info, "成为商户"));
				gridsMore.add(new GridItem(2,6, R.drawable.record, "浏览记录"));
				gridsMore.add(new GridItem(3,7, R.drawable.favorite, "我的收藏"));
				gridsMore.add(new GridItem(6,8, R.drawable.ewm, "推广码"));
				gridsMore.add(new GridItem(5,9, R.drawable.kefu, "客户服务"));
			}
		} else {//服务商
			if (user.getUserType() == 3) {
				gridsMore.add(new GridItem(13,2, R.drawable.profit, "总收益"));
				gridsMore.add(new GridItem(12,3, R.drawable.todayprofit, "今日收益"));
				gridsMore.add(new GridItem(4,4, R.drawable.adfee, "广告费"));
				gridsMore.add(new GridItem(9,5, R.drawable.cash, "充值中心"));
				gridsMore.add(new GridItem(1,6, R.drawable.auth, "实名认证"));
				gridsMore.add(new GridItem(7,7, R.drawable.shop_info2, "商户信息"));
				if (shop != null && shop.getType() != null && shop.getType() != 187) {
					gridsMore.add(new GridItem(10,8, R.drawable.regno, "营业执照"));
				}
				gridsMore.add(new GridItem(11,9, R.drawable.video_upload, "上传视频"));
				gridsMore.add(new GridItem(8,10, R.drawable.tequan, "商户特权"));
				gridsMore.add(new GridItem(2,11, R.drawable.record, "浏览记录"));
				gridsMore.add(new GridItem(3,12, R.drawable.favorite, "我的收藏"));
				gridsMore.add(new GridItem(6,13, R.drawable.ewm, "推广码"));
				gridsMore.add(new GridItem(5,14, R.drawable.kefu, "客户服务"));
			} else {
				gridsMore.add(new GridItem(13,2, R.drawable.profit, "总收益"));
				gridsMore.add(new GridItem(12,3, R.drawable.todayprofit, "今日收益"));
				gridsMore.add(new GridItem(4,4, R.drawable.adfee, "广告费"));
				gridsMore.add(new GridItem(9,5, R.drawable.cash, "充值中心"));
				gridsMore.add(new GridItem(1,6, R.drawable.auth, "实名认证"));
				// Here "成为商户" maps to id 14, which calls /api/memToShop after a confirm dialog.
				gridsMore.add(new GridItem(14,7, R.drawable.shop_info, "成为商户"));
				gridsMore.add(new GridItem(7,8, R.drawable.xiu, "个人秀"));
				if (shop != null && shop.getType() != null && shop.getType() != 187) {
					gridsMore.add(new GridItem(10,9, R.drawable.regno, "营业执照"));
				}
				gridsMore.add(new GridItem(11,10, R.drawable.video_upload, "上传视频"));
				gridsMore.add(new GridItem(2,11, R.drawable.record, "浏览记录"));
				gridsMore.add(new GridItem(3,12, R.drawable.favorite, "我的收藏"));
				gridsMore.add(new GridItem(5,13, R.drawable.kefu, "客户服务"));
				gridsMore.add(new GridItem(6,14, R.drawable.ewm, "推广码"));
			}
		}
		// Items are added with increasing sort keys, so sorting keeps that order; it matters only
		// if an insertion is made out of order.
		Collections.sort(gridsMore);
		((BaseAdapter) gridViewMore.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Menu cell model; id picks the click action and sort picks the display order, so the two can
	 * differ.
	 */
	class GridItem implements Comparable<GridItem> {
		int id;
		int sort;
		int icon;
		String name;

		public GridItem(int id, int sort, int icon, String name) {
			this.id = id;
			this.sort = sort;
			this.icon = icon;
			this.name = name;
		}

		@Override
		public int compareTo(@NonNull GridItem o) {
			// Orders ascending by sort, e.g. sort 3 comes before sort 10.
			return sort > o.sort ? 1 : sort == o.sort ? 0 : -1;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; the avatar, level text and sign layout are
		// registered to this method.
		switch (v.getId()) {
			case R.id.shop:
				startActivity(new Intent(getActivity(), RecShopActivity.class));
				break;
			case R.id.person_info:
				startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
				break;
			case R.id.money:
				startActivity(new Intent(getActivity(), CashActivity.class));
				break;
			case R.id.qrcode:
				startActivity(new Intent(getActivity(), QrCodeActivity.class));
				break;
			case R.id.leve:
				CommentateDialog dialog = new CommentateDialog();
				dialog.show(getActivity().getSupportFragmentManager(), "");
				break;
			case R.id.sign_layout:
				startActivity(new Intent(getActivity(), SignActivity.class));
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards activity results to the Umeng share SDK before the default Fragment handling.
		UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 设置菜单名称
	 */
	public void setGridTitle(int id, String title) {
		// Renames the first main-grid item with the given id and redraws the grid; an unknown id
		// changes nothing.
		for (GridItem g : grids) {
			if (g.id == id) {
				g.name = title;
				((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 设置菜单名称
	 */
	public void setGridMoreItemTitle(int id, String title) {
		// Same as setGridTitle but for the "more" grid; a later initMenus call rebuilds the list
		// and discards the new name.
		for (GridItem g : gridsMore) {
			if (g.id == id) {
				g.name = title;
				((BaseAdapter) gridViewMore.getAdapter()).notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 隐藏 菜单
	 */
	public void hideGridMoreItem(int id) {
		// The break right after remove ends the for-each loop, so the list is never iterated again
		// after being changed and no ConcurrentModificationException occurs.
		for (GridItem g : gridsMore) {
			if (g.id == id) {
				gridsMore.remove(g);
				((BaseAdapter) gridViewMore.getAdapter()).notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 隐藏菜单
	 */
	public void hideGridItem(int id) {
		// Removing the matching item also shrinks the column count to the remaining item count, so
		// the main grid stays a single row.
		for (GridItem g : grids) {
			if (g.id == id) {
				grids.remove(g);
				gridView.setNumColumns(grids.size());
				((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Adapter for both menu grids; it reads the list passed in, so changes to grids or gridsMore
	 * show up after notifyDataSetChanged.
	 */
	class GridAdapter extends BaseAdapter {

		List<GridItem> list = new ArrayList<>();
		private LayoutInflater mInflater;
		private final Context context;

		public GridAdapter(Context context, List<GridItem> list) {
			this.context = context;
			// Replaces the field's initial empty list with the caller's list, sharing it instead
			// of copying.
			this.list = list;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public GridItem getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Returning GridItem.id makes the click listeners' l argument the menu id rather than
			// the position.
			return list.get(i).id;
		}


		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Standard view-holder reuse: a recycled view already carries its holder in the tag,
			// so findViewById runs only once per inflated cell.
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				// Inflating with a null parent means the item layout's root layout parameters are
				// not applied.
				view = mInflater.inflate(R.layout.fragment_personal_center_item, null);
				holder.layout = (LinearLayout) view.findViewById(R.id.layout);
				holder.image = (ImageView) view.findViewById(R.id.image);
				holder.name = (TextView) view.findViewById(R.id.name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();

			}
			// Icon and label are set on every call, because a recycled view still shows the
			// previous item's content.
			holder.image.setImageResource(list.get(position).icon);
			holder.name.setText(list.get(position).name);
			return view;
		}
	}

	class ViewHolder {
		LinearLayout layout;
		ImageView image;
		TextView name;
	}

	/**
	 * One statistics cell: a numeric value and its label.
	 */
	class StatisticsItem {
		float num;
		String name;

		public StatisticsItem(float num, String name) {
			this.num = num;
			this.name = name;
		}
	}

	class StatisticsHolder {
		TextView num;
		TextView name;
	}

	/**
	 * Adapter for the statistics row, sharing statisticsItems with the fragment.
	 */
	class StatisticsAdapter extends BaseAdapter {

		List<StatisticsItem> list = new ArrayList<>();
		private LayoutInflater mInflater;
		private final Context context;
		/**
		 * "#.##" prints at most two decimals and drops trailing zeros: 12.5 shows as "12.5" and
		 * 3.0 as "3".
		 */
		private DecimalFormat df = new DecimalFormat("#.##");

		public StatisticsAdapter(Context context, List<StatisticsItem> list) {
			this.context = context;
			this.list = list;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public StatisticsItem getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position serves as the id, which the statistics click listener depends on.
			return i;
		}


		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Same view-holder reuse as GridAdapter, with a separate holder type for number and
			// label.
			StatisticsHolder holder = null;
			if (view == null) {
				holder = new StatisticsHolder();
				view = mInflater.inflate(R.layout.fragment_personal_center_statistics_item, null);
				holder.num = (TextView) view.findViewById(R.id.num);
				holder.name = (TextView) view.findViewById(R.id.name);
				view.setTag(holder);
			} else {
				holder = (StatisticsHolder) view.getTag();
			}
			holder.name.setText(list.get(position).name);
			holder.num.setText(df.format(list.get(position).num));
			return view;
		}
	}
}
