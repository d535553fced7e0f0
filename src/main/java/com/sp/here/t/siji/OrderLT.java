/*
 * Shows a paged list of freight orders in one of two modes, chosen by an intent extra. The modes
 * are the cargo hall, filtered by departure and destination city or by the user's frequent routes,
 * and a recommended list. Each load goes through doTask with a numeric task id, and taskDone
 * handles the HttpResult for the same id. List results are replaced or appended according to the
 * shared loadMore flag. The chosen cities live in the static AppCc.startCity and AppCc.endCity.
 * The header labels also act as state: the departure and destination placeholder texts mean "no
 * filter", and several methods compare those labels to pick the next task id. Row taps lead to
 * quoting, grabbing or opening the order detail, and the results from pickers and detail pages
 * come back through onActivityResult to reload the list.
 */
package com.sp.here.t.siji;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.android.AppCc;
import com.android.AppT;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.DialogBaoJiaoInput;
import com.android.widgets.MyButton;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.Area;
import com.sp.here.mode.City;
import com.sp.here.t.BaseT;
import com.sp.here.t.user.LoginT;
import com.sp.here.t.user.OftenRunNewT;
import com.sp.here.util.CommonRefreshLayout;
import com.sp.here.util.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the callback for the price input dialog, so a submitted amount reaches refreshInput
 * and is sent as a quote.
 */
public class OrderLT extends BaseT implements DialogBaoJiaoInput.InputCallBackListener {

	/**
	 * Parsed from the "OrderHallLT" extra. A value of 0 selects cargo-hall mode, and a value of 1
	 * also changes back navigation to return a "page" result.
	 */
	private Integer priceGoodType;
	@ViewInject(R.id.single_title_tv)
	private TextView titleTv;
	@ViewInject(R.id.order_list_listview)
	private ListView mListView;
	@ViewInject(R.id.order_list_refreshlayout)
	private CommonRefreshLayout refreshLayout;

	/**
	 * Amount from the price input dialog, read by task 3 when the quote is sent.
	 */
	private Float preCost;
	/**
	 * Order id of the last row acted on. Row clicks set it before tasks 17 or 18 run, and task 3
	 * reads it when the quote is sent.
	 */
	private String orderId;
	/** 加载更多 */
	private boolean loadMore;
	private OrderAdapter mAdapter;
	/**
	 * One-based page number sent with list requests. doTask recomputes it on every call.
	 */
	private int page;
	/**
	 * Whether the last list response suggests another page exists. It gates onLoadMore.
	 */
	private boolean haveMore;
	/**
	 * Cities returned by the start and end pickers. Each is also stored into AppCc, which is what
	 * requests 12 to 14 actually read.
	 */
	private City sCity, eCity;
	@ViewInject(R.id.cargo_start_txt)
	private TextView startTxt;
	@ViewInject(R.id.cargo_notclick_checkBox)
	private CheckBox notClick;
	@ViewInject(R.id.cargo_start_img)
	private ImageView startImg;
	@ViewInject(R.id.cargo_end_img)
	private ImageView endImg;
	@ViewInject(R.id.cargo_end_txt)
	private TextView endTxt;
	@ViewInject(R.id.cargo_my_xianlu_txt)
	private TextView xianLuTxt;

	/**
	 * Row JSON of the order whose quote or grab button was tapped. Task 7's result handling reads
	 * its PriceType, PreNum and Unit.
	 */
	private JSONObject orderObj = null;
	/**
	 * Row JSON of the tapped order. Task 18 adds the unload address list to this same object
	 * before passing it to the detail page.
	 */
	private JSONObject addressCountObj = null;
	/** 货源大厅列表 */
	private boolean cargoHallMode;
	// Json格式车型
	private JSONArray dataTruckType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);
		// NumberUtils.toInt returns 0 for a missing or non-numeric extra, so an absent extra opens
		// cargo-hall mode.
		priceGoodType = NumberUtils.toInt(getIntentString("OrderHallLT"));
		if (priceGoodType == 0) {
			cargoHallMode = true;
			showViewById(R.id.my_xianlu_layout);
			titleTv.setText("货源大厅");
		} else {
			titleTv.setText("推荐货源");
			cargoHallMode = false;
			hideViewId(R.id.my_xianlu_layout, true);
		}
		// An order id from a message or from a web page opens the detail page straight away, with
		// request code 500. Its return then reloads the list through onActivityResult.
		String msgOrderId = getIntentString("msgOrderId");
		String webPageId = getIntentString("webPageId");
		if (StringUtils.isNotBlank(msgOrderId)) {
			open(FreeOrderDT.class, 500, "msgOrderId", msgOrderId);
		} else if (StringUtils.isNotBlank(webPageId)) {
			open(FreeOrderDT.class, 500, "webPageId", webPageId);
		}
		// Truck type dictionary (Code and Name pairs), used by the adapter to turn a row's
		// PreTruckType code into a display name.
		dataTruckType = datas4AppDict("TruckType");
		refreshLayout
				.setOnRefreshListener(new RefreshListenerAdapter() {

					@Override
					public void onRefresh(TwinklingRefreshLayout refreshLayout) {
						// A pull-to-refresh reloads page 1 with the task that matches the current
						// labels. Both cities set gives 14, only departure gives 12, and only
						// destination gives 13. When both labels are placeholders, the
						// frequent-route checkbox chooses task 2 or task 0. Recommended mode
						// always uses task 15. Filtering by city unchecks the checkbox.
						if (isNetOk()) {
							loadMore = false;
							if (cargoHallMode) {
								if (!"目的地".equals(tvTxt(endTxt)) && !"出发地".equals(tvTxt(startTxt))) {
									executeWeb(14, null);
									notClick.setChecked(false);
								} else {
									if (!"出发地".equals(tvTxt(startTxt)) && "目的地".equals(tvTxt(endTxt))) {
										executeWeb(12, null);
										notClick.setChecked(false);
									} else {
										if ("出发地".equals(tvTxt(startTxt)) && !"目的地".equals(tvTxt(endTxt))) {
											executeWeb(13, null);
											notClick.setChecked(false);
										} else {
											if (!"出发地".equals(tvTxt(startTxt)) && !"目的地".equals(tvTxt(endTxt))) {
												executeWeb(14, null);
												notClick.setChecked(false);
											} else {
												if (notClick.isChecked()) {
													executeWeb(2, null);
												} else {
													executeWeb(0, null);
												}
											}
										}
									}
								}
							} else {
								executeWeb(15, null);
							}
						} else {
							refreshLayout.finishRefreshing();
							toast(AppT.NET_WORK_UNABLE);
						}
					}

					@Override
					public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
						// Loading more sets loadMore so that doTask computes the next page number
						// and taskDone appends rows instead of replacing them.
						if (haveMore && isNetOk()) {
							loadMore = true;
							if (cargoHallMode) {
								if ("目的地".equals(tvTxt(endTxt)) && !"出发地".equals(tvTxt(startTxt))) {
									executeWeb(12, null);
									notClick.setChecked(false);
								} else if ("出发地".equals(tvTxt(startTxt)) && !"目的地".equals(tvTxt(endTxt))) {
									executeWeb(13, null);
									notClick.setChecked(false);
								} else if (!"出发地".equals(tvTxt(startTxt)) && !"目的地".equals(tvTxt(endTxt))) {
									executeWeb(14, null);
									notClick.setChecked(false);
								} else {
									if (notClick.isChecked()) {
										executeWeb(2, null);
									} else {
										executeWeb(0, null);
									}
								}
							} else {
								executeWeb(15, null);
							}
						} else {
							refreshLayout.finishLoadmore();
							if (!isNetOk()) {
								toast(AppT.NET_WORK_UNABLE);
							} else {
								// With no more pages, load-more is switched off. taskDone turns it
								// back on after a later response.
								if (!haveMore) {
									toast("没有更多的数据了");
									refreshLayout.setEnableLoadmore(false);
								}
							}
						}
					}
				});
		mListView.setDivider(null);
		// Empty cities are created before tabChange, because later code can read sCity and eCity
		// through the handler and through tasks 1, 4 and 5.
		sCity = new City();
		eCity = new City();
		// tabChange creates the adapter that doTask and taskDone use, so it has to run before any
		// list request.
		tabChange();
		// Checking the box loads the user's route list (task 6), whose result then loads
		// frequent-route orders. Unchecking it restores the city labels from AppCc and reloads by
		// city. CompoundButton calls this listener only when the checked state actually changes.
		notClick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					loadMore = false;
					doTask(6);
					xianLuTxt.setTextColor(-1);
				} else {
					xianLuTxt.setTextColor(-6691364);
					loadMore = false;
					String startProvice;
					// The city name is preferred, and the province name is the fallback. "全国"
					// resets the label to the departure placeholder, and "全省" shows the province
					// instead.
					if (StringUtils.isNotBlank(AppCc.startCity.getCity())) {
						startProvice = AppCc.startCity.getCity();
					} else {
						startProvice = AppCc.startCity.getProName();
					}
					String endProvice;
					if (StringUtils.isNotBlank(AppCc.endCity.getCity())) {
						endProvice = AppCc.endCity.getCity();
					} else {
						endProvice = AppCc.endCity.getProName();
					}
					if (StringUtils.isNotBlank(startProvice) && StringUtils.isBlank(endProvice)) {
						if ("全国".equals(startProvice)) {
							startTxt.setText("出发地");
						} else if ("全省".equals(startProvice)) {
							startTxt.setText(AppCc.startCity.getProvice());
						} else {
							startTxt.setText(startProvice);
						}
						doTask(12);
					} else if (StringUtils.isBlank(startProvice) && StringUtils.isNotBlank(endProvice)) {
						if ("全国".equals(endProvice)) {
							endTxt.setText("目的地");
						} else if ("全省".equals(endProvice)) {
							endTxt.setText(AppCc.endCity.getProvice());
						} else {
							endTxt.setText(endProvice);
						}
						doTask(13);
					} else if (StringUtils.isNotBlank(startProvice) && StringUtils.isNotBlank(endProvice)) {
						if ("全国".equals(startProvice)) {
							startTxt.setText("出发地");
						} else if ("全省".equals(startProvice)) {
							startTxt.setText(AppCc.startCity.getProvice());
						} else {
							startTxt.setText(startProvice);
						}
						if ("全国".equals(endProvice)) {
							endTxt.setText("目的地");
						} else if ("全省".equals(endProvice)) {
							endTxt.setText(AppCc.endCity.getProvice());
						} else {
							endTxt.setText(endProvice);
						}
						doTask(14);
					} else {
						// When neither side has a name, the full list (task 0) is loaded only if
						// the labels or AppCc still point to the nationwide, unfiltered state.
						// Otherwise nothing is reloaded.
						if ("出发地".equals(tvTxt(startTxt))
								|| ("全国".equals(AppCc.startCity.getCity()) && "目的地".equals(tvTxt(endTxt)))
								|| "全国".equals(AppCc.endCity.getCid())) {
							doTask(0);
						}
					}
				}

			}

		});
		// Called here after the listener setup so that the initial label state sets the header
		// colours and icon alpha.
		changeTopColor();
	}

	// 标题栏设置监听点击
	@OnClick({ R.id.back_img, R.id.cargo_start_layout, R.id.cargo_end_layout, R.id.cargo_my_xianlu_layout })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_img:
			// A priceGoodType of 1 returns a "page" result to the caller. Every other value uses
			// the plain goBack.
			if (priceGoodType == 1) {
				back("page", "OrderLT");
			} else {
				goBack();
			}
			break;
		// 出发地
		case R.id.cargo_start_layout:
			// If the frequent-city cache is empty, it is refreshed by task 16. The picker opens
			// immediately without waiting for that response.
			if(StringUtils.isBlank(App.getOftenCity())){
				executeWeb(16, null);
			}
			open(StartRunCity.class, 100);

			break;
		// 目的地
		case R.id.cargo_end_layout:
			if(StringUtils.isBlank(App.getOftenCity())){
				executeWeb(16, null);
			}
			open(EndRunCity.class, 200);
			break;
		// 货源大厅 我的线路
		case R.id.cargo_my_xianlu_layout:
			// Toggling the box here fires the checked-change listener, which performs the reload.
			// The alpha only dims or restores the box.
			if (notClick.isChecked()) {
				notClick.setChecked(false);
				notClick.setAlpha(0.7f);
			} else {
				notClick.setChecked(true);
				notClick.setAlpha(1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Resets the list with a fresh adapter and loads page 1. In hall mode it loads either the
	 * frequent routes or the list for the stored cities. Recommended mode uses task 15.
	 */
	private void tabChange() {
		mAdapter = new OrderAdapter(INSTANCE);
		mListView.setAdapter(mAdapter);
		loadMore = false;
		if (cargoHallMode) {
			if (notClick.isChecked()) {
				doTask(6);
				xianLuTxt.setTextColor(-1);
			} else {
				showStartAndEnd();
			}
		} else {
			doTask(15);
		}
	}

	/**
	 * Same label and task selection as the unchecked branch of the checkbox listener. The
	 * difference is that when no city is stored at all, it falls back to the device location.
	 */
	private void showStartAndEnd() {
		String startProvice;
		if (StringUtils.isNotBlank(AppCc.startCity.getCity())) {
			startProvice = AppCc.startCity.getCity();
		} else {
			startProvice = AppCc.startCity.getProName();
		}
		String endProvice;
		if (StringUtils.isNotBlank(AppCc.endCity.getCity())) {
			endProvice = AppCc.endCity.getCity();
		} else {
			endProvice = AppCc.endCity.getProName();
		}
		if (StringUtils.isNotBlank(startProvice) && StringUtils.isBlank(endProvice)) {
			if ("全国".equals(startProvice)) {
				startTxt.setText("出发地");
			} else if ("全省".equals(startProvice)) {
				startTxt.setText(AppCc.startCity.getProvice());
			} else {
				startTxt.setText(startProvice);
			}
			doTask(12);
		} else if (StringUtils.isBlank(startProvice) && StringUtils.isNotBlank(endProvice)) {
			if ("全国".equals(endProvice)) {
				endTxt.setText("目的地");
			} else if ("全省".equals(endProvice)) {
				endTxt.setText(AppCc.endCity.getProvice());
			} else {
				endTxt.setText(endProvice);
			}
			doTask(13);
		} else if (StringUtils.isNotBlank(startProvice) && StringUtils.isNotBlank(endProvice)) {
			if ("全国".equals(startProvice)) {
				startTxt.setText("出发地");
			} else if ("全省".equals(startProvice)) {
				startTxt.setText(AppCc.startCity.getProvice());
			} else {
				startTxt.setText(startProvice);
			}
			if ("全国".equals(endProvice)) {
				endTxt.setText("目的地");
			} else if ("全省".equals(endProvice)) {
				endTxt.setText(AppCc.endCity.getProvice());
			} else {
				endTxt.setText(endProvice);
			}
			doTask(14);
		} else {
			// 定位到当前位置
			String location = App.getGdLocation().getCity();
			if (StringUtils.isNotBlank(location)) {
				AppCc.sCityPosition = 1;
				AppCc.sProPos = 1;
				AppCc.sProPosition = 1;
				initLocation();
			} else {
				AppCc.sCityPosition = 0;
				AppCc.sProPos = 0;
				AppCc.sProPosition = 0;
				doTask(0);
			}
		}
	}

	/**
	 * A label still showing its placeholder gets the dimmed colour and an icon alpha of 0.7. A
	 * label holding a chosen city gets white (-1) and full alpha.
	 */
	private void changeTopColor() {
		if ("出发地".equals(tvTxt(startTxt))) {
			startTxt.setTextColor(-6691364);
			startImg.setAlpha(0.7f);
		} else {
			startTxt.setTextColor(-1);
			startImg.setAlpha(1f);
		}
		if ("目的地".equals(tvTxt(endTxt))) {
			endTxt.setTextColor(-6691364);
			endImg.setAlpha(0.7f);
		} else {
			endTxt.setTextColor(-1);
			endImg.setAlpha(1f);
		}
	}

	/**
	 * A Handler created with no Looper binds to the thread that creates it. Because this field is
	 * set up while the activity is built, its message 0 runs on the UI thread and may touch views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				List<Area> addressList = AppCc.addressList;
				AMapLocation orignalLocation = App.getGdLocation();
				String city = orignalLocation.getCity();
				String province = orignalLocation.getProvince();
				// Keeps the text before the first province suffix, or else before the first city
				// suffix. A name with neither suffix becomes empty, and the same happens for the
				// city below.
				if (province.contains("省")) {
					province = province.substring(0, province.indexOf("省"));
				} else if (province.contains("市")) {
					province = province.substring(0, province.indexOf("市"));
				} else {
					province = "";
				}

				if (city.contains("市")) {
					city = city.substring(0, city.indexOf("市"));
				} else {
					city = "";
				}
				// 按定位的省市在地区列表中查找出发城市
				boolean matched = false;
				// Area names are matched on the part before "-". On the first city match the
				// handler stores the city as AppCc.startCity, shows it and loads task 12. The
				// break ends only the inner city loop.
				for (Area proItem : addressList) {
					String proName = proItem.getName().split("-")[0];
					if (proName.equals(province)) {
						List<Area> mCityList2 = proItem.getSub();
						for (Area cityTest : mCityList2) {
							String[] str3 = cityTest.getName().split("-");
							if (str3[0].equals(city)) {
								sCity.setCid(cityTest.getId());
								sCity.setCity(str3[0]);
								startTxt.setText(city);
								AppCc.startCity = sCity;
								matched = true;
								doTask(12);
								break;
							}
						}
					}
				}

				// If no area matched, the unfiltered hall list (task 0) is loaded instead.
				if (!matched) {
					doTask(0);
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Posts message 0 from a worker thread. The matching itself then runs in mHandler.
	 */
	private void initLocation() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Builds the request for a task id. Ids 0, 1, 2, 4, 5, 8 and 12 to 15 are paged list queries,
	 * 3 is a quote, 17 grabs an order, 18 fetches unload addresses, and 6, 9, 10 and 16 fetch the
	 * user's route list. Unknown ids go to BaseT.
	 */
	@Override
	public HttpResult doTask(int taskId, Object... args) throws Exception {
		page = 1;
		if (loadMore) {
			// Pages hold 10 rows. For example, with 20 rows loaded the next request asks for page
			// 20 / 10 + 1 = 3.
			page = mAdapter.getCount() / 10 + 1;
		}
		if (taskId == 0) { // 货源大厅（全国）
			return HttpService.getAll(page, "", "", "", "", "", "", false);
		} else if (1 == taskId) {
			return HttpService.getAll(page, "", sCity.getCid(), "", "", eCity.getCid(), "", false);
		} else if (2 == taskId) { // 常用的线路
			return HttpService.getAll(page, "", "", "", "", "", "", true);
		} else if (3 == taskId) { // 报价
			return HttpService.truckOrder(orderId, preCost);
		} else if (4 == taskId) {
			return HttpService.getAll(page, "", sCity.getCid(), "", "", "", "", false);
		} else if (5 == taskId) {
			return HttpService.getAll(page, "", "", "", "", eCity.getCid(), "", false);
		} else if (6 == taskId) { // 获取常用线路
			return HttpService.getUserLineList();
		} else if (7 == taskId) { // 车辆认证信息
			return HttpService.getFullInfo();
		} else if (8 == taskId) {
			return HttpService.getAll(page, "", "", "", "", "", "", false);
		} else if (9 == taskId) {
			return HttpService.getUserLineList();
		} else if (10 == taskId) {
			return HttpService.getUserLineList();
		} else if (12 == taskId) {
			// Tasks 12 to 14 read the province id and city id from the static AppCc cities, not
			// from sCity and eCity. Task 12 filters by departure, task 13 by destination, and task
			// 14 by both.
			return HttpService.getAll(page, AppCc.startCity.getPid(), AppCc.startCity.getCid(), "", "", "", "", false);
		} else if (13 == taskId) {
			return HttpService.getAll(page, "", "", "", AppCc.endCity.getPid(), AppCc.endCity.getCid(), "", false);
		} else if (14 == taskId) {
			return HttpService.getAll(page, AppCc.startCity.getPid(), AppCc.startCity.getCid(), "",
					AppCc.endCity.getPid(), AppCc.endCity.getCid(), "", false);
		} else if (15 == taskId) {
			return HttpService.getRecommendOrders(page);
		} else if (16 == taskId) {
			return HttpService.getUserLineList();
		} else if (17 == taskId) {
			return HttpService.truckOrderPriceType(orderId);
		} else if (18 == taskId) {
			return HttpService.getLogisticAddress(orderId);
		}
		return super.doTask(taskId, args);
	}

	@Override
	public void taskDone(int taskId, HttpResult result) {
		super.taskDone(taskId, result);
		// A null result means no response at all; the spinners stop and the generic error is shown.
		if (result == null) {
			if (refreshLayout != null) {
				refreshLayout.finishRefreshing();
				refreshLayout.finishLoadmore();
			}
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			if (taskId == 0) { // 货源大厅（全国）
				// List tasks hand the parsed array to taskDone(JSONArray), which replaces or
				// appends rows according to loadMore.
				JSONArray array = AppUtil.toJsonArray((String) result.payload);
				taskDone(array);
			} else if (1 == taskId) {
				JSONArray array = AppUtil.toJsonArray((String) result.payload);
				taskDone(array);
			} else if (2 == taskId) { // 货源大厅常用的线路
				JSONArray array = AppUtil.toJsonArray((String) result.payload);
				taskDone(array);
			} else if (3 == taskId) { // 报价
				search();
				toast("报价成功");
			} else if (4 == taskId) {
				JSONArray array = AppUtil.toJsonArray((String) result.payload);
				taskDone(array);
			} else if (5 == taskId) {
				JSONArray array = AppUtil.toJsonArray((String) result.payload);
				taskDone(array);
			} else if (6 == taskId) { // 获取常用线路
				JSONArray list = AppUtil.toJsonArray((String) result.payload);
				// With no frequent routes saved, the dialog offers to add some (request 400
				// reloads task 2 when it returns) or to cancel, which loads task 2 anyway. Both
				// paths reset the labels to their placeholders.
				if (list.length() < 1) {
					startTxt.setText("出发地");
					endTxt.setText("目的地");
					CustomDialog.Builder builder = new CustomDialog.Builder(this);
					builder.setMessage("您的常跑城市未添加,请添加");
					builder.setPositiveButton("去添加", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							open(OftenRunNewT.class, 400);
							dialog.dismiss();
						}
					});

					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							doTask(2);
							dialog.dismiss();
						}
					});

					builder.createTel().show();
				} else {
					startTxt.setText("出发地");
					endTxt.setText("目的地");
					doTask(2);
				}
				changeTopColor();
			} else if (7 == taskId) {
				JSONObject userInfo = AppUtil.toJsonObject((String) result.payload);
				App.setUserInfo(userInfo.toString());
				String auditStatus = userInfo.optString("AuditStatus");
				JSONArray trucksInfoList = userInfo.optJSONArray("Trucks");
				if (StringUtils.equals(auditStatus, "1")) { // 已完成车辆认证
					if (trucksInfoList.length() > 0) { // 已添加车辆

						// After the user info is refreshed, a PriceType of 0 asks for a unit
						// price. Otherwise a BondStatus of 1 grabs the order directly (task 17),
						// and any other status shows the bond alert.
						if (orderObj.optInt("PriceType") == 0) {
							new DialogBaoJiaoInput(this, this, "请输入单价", -1, 0, "",
									orderObj.optInt("PreNum"), orderObj.optString("Unit")).show();
						} else {
							int bailStatus = userInfo.optInt("BondStatus");
							if (bailStatus == 1) { // 可以直接抢单
								loadMore = false;
								doTask(17);
							} else { // 保证金提示
								alertBond(bailStatus);
							}
						}
					} else { // 认证车辆
						alertNoCar();
					}
				} else { // 认证信息
					alerIsReg(0, auditStatus);
				}
			} else if (8 == taskId) {
				JSONArray array = AppUtil.toJsonArray((String) result.payload);
				taskDone(array);
			} else if (9 == taskId) { // 跳转到出发地页面
				open(StartRunCity.class, 100, "runData", AppUtil.toJsonArray((String) result.payload));
			} else if (10 == taskId) { // 跳转到目的地
				open(EndRunCity.class, 200, "runData", AppUtil.toJsonArray((String) result.payload));
			} else if (12 == taskId) {
				JSONArray array = AppUtil.toJsonArray((String) result.payload);
				taskDone(array);
				changeTopColor();
			} else if (13 == taskId) {
				JSONArray array = AppUtil.toJsonArray((String) result.payload);
				taskDone(array);
				changeTopColor();
			} else if (14 == taskId) {
				JSONArray array = AppUtil.toJsonArray((String) result.payload);
				taskDone(array);
				changeTopColor();
			} else if (15 == taskId) {
				JSONArray array = AppUtil.toJsonArray((String) result.payload);
				taskDone(array);
			} else if (16 == taskId) {
				// Task 16 only caches the payload, which is read again by the start and end click
				// handlers.
				App.setOftenCity(result.payload.toString());
			} else if (17 == taskId) { // 抢单
				search();
				toast("抢单成功");
			} else if (18 == taskId) {
				// The address list is added to the tapped row's own JSON object. Request code 500
				// or 501 then tells onActivityResult which list to reload.
				JSONArray addressCountList = AppUtil.toJsonArray((String) result.payload);
				try {
					addressCountObj.put("addressCountList", addressCountList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (cargoHallMode) {
					open(FreeOrderDT.class, 500, "OrderLT", addressCountObj);
				} else {
					open(FreeOrderDT.class, 501, "OrderLT", addressCountObj);
				}
			}
		} else {
			// These two return messages log the user out and open the login page. The refresh
			// spinners are not stopped on that path.
			if ("未授权的请求".equals(result.returnMsg) || "无效的授权".equals(result.returnMsg)) {
				App.logout();
				open(LoginT.class, true);
			} else {
				if (refreshLayout != null) {
					refreshLayout.finishRefreshing();
					refreshLayout.finishLoadmore();
				}
				toast(result.returnMsg);
			}
		}
	}

	/**
	 * Reloads page 1 with the same task selection as a refresh. It runs after a successful quote
	 * or grab so the row can show its new state.
	 */
	private void search() {
		if (cargoHallMode) {
			if (notClick.isChecked()) {
				doTask(2);
			} else {
				if ("目的地".equals(tvTxt(endTxt)) && !"出发地".equals(tvTxt(startTxt))) {
					doTask(12);
				} else {
					if ("出发地".equals(tvTxt(startTxt)) && !"目的地".equals(tvTxt(endTxt))) {
						doTask(13);
					} else if (!"出发地".equals(tvTxt(startTxt)) && !"目的地".equals(tvTxt(endTxt))) {
						doTask(14);
					} else {
						doTask(0);
					}
				}
			}
		} else {
			doTask(15);
		}
	}

	/**
	 * A refresh replaces the adapter data. A load-more appends each returned object to the
	 * adapter's own array and then notifies the list.
	 */
	private void taskDone(JSONArray array) {
		if (!loadMore) { // 刷新的情况下
			mAdapter.fillNewData(array);
			refreshLayout.finishRefreshing();
		} else {
			JSONArray datas = mAdapter.getDatas();
			for (int i = 0; i < array.length(); i++) {
				datas.put(array.optJSONObject(i));
			}
			mAdapter.notifyDataSetChanged();
			refreshLayout.finishLoadmore();
		}
		// This check runs before haveMore is recomputed, so a response that arrives after
		// load-more was switched off turns it back on.
		if (!haveMore) {
			refreshLayout.setEnableLoadmore(true);
		}
		int count = mAdapter.getCount();
		// A page is assumed full at multiples of 10. For example, a refresh returning 10 rows
		// leaves haveMore true and 7 rows makes it false, while a load-more returning 0 rows on
		// top of 20 makes it false. A refresh that returns 0 rows also gives true, because 0 % 10
		// == 0.
		haveMore = (count % 10) == 0 && (!loadMore || array.length() > 0);
		showListContent(mListView, count > 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without an Intent nothing reloads, so a child that finishes with no data leaves the list
		// as it was.
		if (data == null) {
			return;
		}
		loadMore = false;
		switch (requestCode) {
		case 100: // 出发地
			if (notClick.isChecked()) {
				notClick.setChecked(false);
				notClick.setAlpha(0.8f);
			}
			// The picked city name is cut at "-" and the first part is stored back into
			// AppCc.startCity. Tasks 12 and 14 then read this object.
			sCity = (City) data.getSerializableExtra("city");
			sCity.getAreas();
			String[] startCity = sCity.getCity().split("-");
			AppCc.startCity = sCity;
			AppCc.startCity.setCity(startCity[0]);
			if ("全国".equals(startCity[0])) {
				startTxt.setText("出发地");
			} else if ("推荐".equals(sCity.getProvice())) {
				if (StringUtils.isNotBlank(sCity.getCid())) {
					startTxt.setText(startCity[0]);
				} else {
					startTxt.setText(sCity.getProName());
				}
			} else if (StringUtils.isNotBlank(sCity.getCid())) {
				startTxt.setText(startCity[0]);
			} else {
				String[] strings = sCity.getProvice().split("-");
				startTxt.setText(strings[0]);
			}
			// Loads by departure only if the destination is still a placeholder, and by both
			// cities otherwise.
			if ("目的地".equals(tvTxt(endTxt))) {
				doTask(12);
			} else {
				doTask(14);
			}
			// Repeats changeTopColor for the start label only.
			if ("出发地".equals(tvTxt(startTxt))) {
				startTxt.setTextColor(-6691364);
				startImg.setAlpha(0.7f);
			} else {
				startTxt.setTextColor(-1);
				startImg.setAlpha(1f);
			}
			break;
		case 200: // 目的地
			if (notClick.isChecked()) {
				notClick.setChecked(false);
				notClick.setAlpha(0.8f);
			}
			eCity = (City) data.getSerializableExtra("city");
			String[] endCity = eCity.getCity().split("-");
			AppCc.endCity = eCity;
			AppCc.endCity.setCity(endCity[0]);
			if ("全国".equals(endCity[0])) {
				endTxt.setText("目的地");
			} else if ("推荐".equals(eCity.getProvice())) {
				if (StringUtils.isNotBlank(eCity.getCid())) {
					endTxt.setText(endCity[0]);
				} else {
					endTxt.setText(eCity.getProName());
				}
			} else if (StringUtils.isNotBlank(eCity.getCid())) {
				endTxt.setText(endCity[0]);
			} else {
				String[] strings = eCity.getProvice().split("-");
				endTxt.setText(strings[0]);
			}
			if ("出发地".equals(tvTxt(startTxt))) {
				doTask(13);
			} else {
				doTask(14);
			}
			if ("目的地".equals(tvTxt(endTxt))) {
				endTxt.setTextColor(-6691364);
				endImg.setAlpha(0.7f);
			} else {
				endTxt.setTextColor(-1);
				endImg.setAlpha(1f);
			}
			break;
		case 311:
			doTask(0);
			break;
		case 400: // 增加常跑城市的回调方法
			doTask(2);
			break;
		case 500: // 子页面返回
			// Returning from a hall detail page reloads whatever the labels and the checkbox
			// currently select.
			if ("出发地".equals(tvTxt(startTxt)) && "目的地".equals(tvTxt(endTxt))) {
				if (notClick.isChecked()) {
					doTask(2);
				} else {
					doTask(0);
				}
			} else if (!"出发地".equals(tvTxt(startTxt)) && "目的地".equals(tvTxt(endTxt))) {
				doTask(12);
			} else if ("出发地".equals(tvTxt(startTxt)) && !"目的地".equals(tvTxt(endTxt))) {
				doTask(13);
			} else if (!"出发地".equals(tvTxt(startTxt)) && !"目的地".equals(tvTxt(endTxt))) {
				doTask(14);
			}
			break;
		case 501:
			doTask(15);
			break;
		}
	}

	@Override
	public void refreshInput(int from, Float amount) {
		preCost = amount.floatValue();
		loadMore = false;
		doTask(3);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same rule as the back image: a priceGoodType of 1
		// returns a "page" result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (priceGoodType == 1) {
				back("page", "OrderLT");
			} else {
				goBack();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Binds each order JSON to a row layout (hall or recommended cell). It also handles the clicks
	 * for the row, the quote button and the fixed-price button.
	 */
	private class OrderAdapter extends JsonArrayAdapter implements View.OnClickListener,
			DialogBaoJiaoInput.InputCallBackListener {

		public OrderAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// The layout is chosen only when a view is inflated. Reused views keep their layout,
			// so a row must be re-bound in full on every call.
			if (view == null) {
				if (cargoHallMode) {
					view = mInflater.inflate(R.layout.cargo_list_cell, null);
				} else {
					view = mInflater.inflate(R.layout.recommend_cargo_cell, null);
				}
			}
			TextView timeTxt = ViewHolder.get(view, R.id.cargo_time_txt);
			TextView startAddressTxt = ViewHolder.get(view, R.id.cargo_start_address_txt);
			TextView endAddressTxt = ViewHolder.get(view, R.id.cargo_end_address_txt);
			TextView carTypeTxt = ViewHolder.get(view, R.id.cargo_car_type_txt);
			TextView carLengthTxt = ViewHolder.get(view, R.id.cargo_car_length_txt);
			TextView typeTxt = ViewHolder.get(view, R.id.cargo_type_txt);// 货物类型
			TextView weightTxt = ViewHolder.get(view, R.id.cargo_weight_txt);// 货物吨位
			TextView feeTxt = ViewHolder.get(view, R.id.cargo_fee_txt);// 报价
			TextView feeTimeTxt = ViewHolder.get(view, R.id.cargo_fee_time_txt);// 报价时间
			TextView orderCategoryTxt = ViewHolder.get(view, R.id.cargo_category_txt);// 是否为零担
																						// 整车
			LinearLayout priceLayout = ViewHolder.get(view, R.id.cargo_price_layout); // 一口价
			TextView priceTV = ViewHolder.get(view, R.id.cargo_price_tv);
			TextView addressCountTV = ViewHolder.get(view, R.id.cargo_address_count_tv);
			MyButton roundBojiaBtn = ViewHolder.get(view, R.id.cargo_baojia_round_btn);
			MyButton rectangleBojiaBtn = ViewHolder.get(view, R.id.cargo_baojia_rectangle_btn);
			JSONObject object = (JSONObject) getItem(position);
			if (object.optInt("OrderType") == 0) {
				orderCategoryTxt.setText("零担");
			} else if (object.optInt("OrderType") == 1) {
				orderCategoryTxt.setText("整车");
			}
			DateUtil.formatShowDate(object.optString("PrePickUpTime"));
			JSONArray extInfos = AppUtil.toJsonArray(object.optString("ExtInfos"));
			String bojia = "";
			String bojiaNum = "";
			// The quote flag and the quote count are taken from the ExtInfos name/value pairs.
			// Missing entries leave them as empty strings.
			for (int i = 0; extInfos != null && i < extInfos.length(); i++) {
				JSONObject et = extInfos.optJSONObject(i);
				if ("baojia".equals(et.optString("Name"))) {
					bojia = et.optString("Value");
				} else if ("baojiaNum".equals(et.optString("Name"))) {
					bojiaNum = et.optString("Value");
				}
			}
			JSONObject VendorBaseInfo = AppUtil.toJsonObject(object.optString("VendorBaseInfo"));
			String vBojiaId = VendorBaseInfo.optString("UserID");
			// A PriceType of 1 (fixed price) shows the round button and the price line. The local
			// rectangle variable is then pointed at the round button so that the code below
			// affects the visible one.
			if (object.optInt("PriceType") == 1) {
				roundBojiaBtn.setVisibility(View.VISIBLE);
				rectangleBojiaBtn.setVisibility(View.GONE);
				priceLayout.setVisibility(View.VISIBLE);
				priceTV.setText(String.format("一口价￥%s", object.optString("TotalMoney")));
				rectangleBojiaBtn = roundBojiaBtn;
			} else {
				rectangleBojiaBtn.setVisibility(View.VISIBLE);
				roundBojiaBtn.setVisibility(View.GONE);
				priceLayout.setVisibility(View.GONE);
			}
			// An ordering vendor UserID of "0" means no carrier holds the order yet, so the quote
			// button or the pending badge is shown. The current user's id shows the "grabbed"
			// badge, and any other id shows the "taken" badge.
			if (vBojiaId.equals("0")) {
				showBaoJia(feeTxt, rectangleBojiaBtn, bojia);
				rectangleBojiaBtn.setTag(object);
				rectangleBojiaBtn.setOnClickListener(this);
			} else {
				if (vBojiaId.equals("0") || App.getUserId_2().equals(vBojiaId)) {
					if (App.getUserId_2().equals(vBojiaId)) {
						layoutChange(feeTxt, rectangleBojiaBtn);
						feeTxt.setTextColor(0xffe15f61);
						feeTxt.setBackgroundResource(R.drawable.task_history_going_txt_red_border);
						feeTxt.setText("已抢到");
					}
				} else {
					layoutChange(feeTxt, rectangleBojiaBtn);
					feeTxt.setTextColor(0xff666666);
					feeTxt.setBackgroundResource(R.drawable.task_history_going_txt_gray_border);
					feeTxt.setText("已被抢");
				}
			}
			if (cargoHallMode) {
				LinearLayout layout = ViewHolder.get(view, R.id.cargo_layout);
				layout.setTag(object);
				layout.setOnClickListener(this);
			} else {
				LinearLayout layout = ViewHolder.get(view, R.id.recommend_cargo_layout);
				layout.setTag(object);
				layout.setOnClickListener(this);
			}

			// The multi-unload badge appears only for more than one address. For example, an
			// AddressCount of 3 shows the count 3.
			int addressCount = object.optInt("AddressCount");
			if (addressCount > 1) { // 多卸
				addressCountTV.setVisibility(View.VISIBLE);
				addressCountTV.setText(String.format("多卸x%s", addressCount));
			} else {
				addressCountTV.setVisibility(View.GONE);
			}
			// formatShowAddress is called twice for each side. An empty result shows the unknown
			// placeholder.
			if (StringUtils.isEmpty(formatShowAddress(object, "SCity", "SCaton"))) {
				startAddressTxt.setText("未知");
			} else {
				startAddressTxt.setText(formatShowAddress(object, "SCity", "SCaton"));
			}
			if (StringUtils.isEmpty(formatShowAddress(object, "DCity", "DCaton"))) {
				endAddressTxt.setText("未知");
			} else {
				endAddressTxt.setText(formatShowAddress(object, "DCity", "DCaton"));
			}
			timeTxt.setText(DateUtil.showDatailTime1(DateUtil.formatShowDate3(object.optString("PrePickUpTime"))));

			// 根据车型编码查找车型名称
			String truckTypeName = "";
			// Linear search through the truck dictionary. If no code matches, the name stays
			// empty, and a blank PreTruckType shows the "any truck type" text instead.
			for (int i = 0; dataTruckType != null && i < dataTruckType.length(); i++) {
				JSONObject c = dataTruckType.optJSONObject(i);
				if (object.optString("PreTruckType").equals(c.optString("Code"))) {
					truckTypeName = c.optString("Name");
					break;
				}
			}
			// 车型
			if (StringUtils.isBlank(object.optString("PreTruckType"))) {
				carTypeTxt.setText("不限车型");
			} else {
				carTypeTxt.setText(truckTypeName);
			}
			// 车长
			if (StringUtils.isBlank(object.optString("PreTruckLength")) || "0".equals(object.optString("PreTruckLength"))) {
				carLengthTxt.setVisibility(View.GONE);
			} else {
				carLengthTxt.setVisibility(View.VISIBLE);
				if ("不限车长".equals(object.optString("PreTruckLength"))) {
					carLengthTxt.setText(object.optString("PreTruckLength"));
				} else {
					carLengthTxt.setText(String.format("%s米", object.optString("PreTruckLength")));
				}
			}
			// 货类
			if (StringUtils.isBlank(object.optString("GoodsType"))) {
				typeTxt.setVisibility(View.GONE);
			} else {
				typeTxt.setVisibility(View.VISIBLE);
				typeTxt.setText(object.optString("GoodsType"));
			}

			// 吨位 重量
			String PreNum = object.optString("PreNum").replaceAll(" ", "");
			if (StringUtils.isBlank(PreNum) || "0".equals(PreNum) || "0.0".equals(PreNum)) {
				weightTxt.setVisibility(View.GONE);
				weightTxt.setText(String.format("0%s", object.optString("Unit")));
			} else {
				weightTxt.setVisibility(View.VISIBLE);
				// The text after "." is checked for zeros only. For example, "12.0" gives 0 and shows
				// "12吨" as an int, while "12.5" shows as given. With no ".", the whole string is
				// checked.
				String intPart = PreNum.substring(PreNum.indexOf(".") + 1);
				int numLenght = intPart.matches("0+") ? 0 : 1;
				if (numLenght == 0) {
					if (!object.optString("Unit").equals("吨") && object.optDouble("Weight") > 0) {
						weightTxt.setText(String.format("%s%s(%s吨)", object.optInt("PreNum"),
								object.optString("Unit"), object.optString("Weight")));
					} else {
						weightTxt.setText(String.format("%s%s", object.optInt("PreNum"), object.optString("Unit")));
					}
				} else if (!object.optString("Unit").equals("吨") && object.optDouble("Weight") > 0) {
					weightTxt.setText(String.format("%s%s(%s吨)", object.optString("PreNum"),
							object.optString("Unit"), object.optString("Weight")));
				} else {
					weightTxt.setText(String.format("%s%s", object.optString("PreNum"), object.optString("Unit")));
				}
			}

			feeTimeTxt.setText(DateUtil.showDetailTime2(DateUtil.tsParseToLong(DateUtil.formatShowDate(object.optString("CreateTime")))));
			Log.d("发布距离现在的时间", DateUtil.formatShowDate(object.optString("CreateTime")));

			return view;
		}

		/**
		 * A quote value that is blank or "0" means no quote yet, so the button is shown. Any other
		 * value hides the button and shows the green pending badge.
		 */
		private void showBaoJia(TextView feeTxt, TextView rectangleBojiaBtn, String bojia) {
			if ("0".equals(bojia) || StringUtils.isBlank(bojia)) {
				rectangleBojiaBtn.setVisibility(View.VISIBLE);
				feeTxt.setVisibility(View.GONE);
			} else {
				rectangleBojiaBtn.setVisibility(View.GONE);
				feeTxt.setVisibility(View.VISIBLE);
				feeTxt.setTextColor(0xff1eb4b4);
				feeTxt.setBackgroundResource(R.drawable.task_history_going_txt_green_border);
				feeTxt.setText("待成交");
			}
		}

		private void layoutChange(TextView feeTxt, TextView rectangleBojiaBtn) {
			rectangleBojiaBtn.setVisibility(View.GONE);
			feeTxt.setVisibility(View.VISIBLE);
		}

		/**
		 * Both buttons check the cached user info first. An unaudited user, or a round-button user
		 * without bond status 1, refreshes through task 7, which repeats these checks on fresh
		 * data. Row clicks with AddressCount above 1 fetch the addresses (task 18) before the
		 * detail page opens.
		 */
		@Override
		public void onClick(View v) {
			JSONObject userInfo = App.getUserInfo();
			String auditStatus = userInfo.optString("AuditStatus");
			JSONArray trucksInfoList = userInfo.optJSONArray("Trucks");
			if (v.getId() == R.id.cargo_baojia_rectangle_btn) {
				orderObj = (JSONObject) v.getTag();
				orderId = orderObj.optString("OrderID");
				if (StringUtils.equals(auditStatus, "1")) {
					if (trucksInfoList.length() > 0) { // 已添加车辆
						new DialogBaoJiaoInput(context, this, "请输入单价", -1, 0, "",
								orderObj.optInt("PreNum"), orderObj.optString("Unit")).show();
					} else {
						alertNoCar();
					}
				} else {
					doTask(7);
				}
			} else if (v.getId() == R.id.cargo_baojia_round_btn) {
				orderObj = (JSONObject) v.getTag();
				orderId = orderObj.optString("OrderID");
				if (StringUtils.equals(auditStatus, "1")) {
					if (trucksInfoList.length() > 0) { // 已添加车辆
						int bailStatus = userInfo.optInt("BondStatus");
						if (bailStatus == 1) { // 可以直接抢单
							loadMore = false;
							doTask(17);
						} else {
							doTask(7);
						}
					} else {
						alertNoCar();
					}
				} else {
					doTask(7);
				}
			} else if (v.getId() == R.id.cargo_layout) { // 货源大厅子页面
				// The row JSON is kept in addressCountObj so that the task 18 result can add the
				// address list to it.
				addressCountObj = (JSONObject) v.getTag();
				int addressCount = addressCountObj.optInt("AddressCount");
				if (addressCount > 1) { // 多卸.调取接口
					orderId = addressCountObj.optString("OrderID");
					doTask(18);
				} else { // 直接进入到子页面
					open(FreeOrderDT.class, 500, "OrderLT", addressCountObj);
				}
			} else if (v.getId() == R.id.recommend_cargo_layout) { // 推荐货源子页面
				addressCountObj = (JSONObject) v.getTag();
				int addressCount = addressCountObj.optInt("AddressCount");
				if (addressCount > 1) { // 多卸.调取接口
					orderId = addressCountObj.optString("OrderID");
					doTask(18);
				} else { // 直接进入到子页面
					open(FreeOrderDT.class, 501, "OrderLT", addressCountObj);
				}
			}
		}

		@Override
		public void refreshInput(int from, Float amount) {
			preCost = amount.floatValue();
			loadMore = false;
			doTask(3);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking uses the constant page name below, and each onPageStart here is
		// paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(stringOrderLT);
		MobclickAgent.onResume(this);
	}

	private static final String stringOrderLT = "大厅货源与推荐货源页面";

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(stringOrderLT);
		MobclickAgent.onPause(this);
	}
}
