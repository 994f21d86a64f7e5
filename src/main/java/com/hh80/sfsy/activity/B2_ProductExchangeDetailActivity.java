/*
 * Shows one exchange or cash-redemption product and starts its purchase flow. onCreate sends two
 * requests through separate GoodDetailModel instances, one for the product record and one for
 * three HTML description pages. OnMessageResponse routes each reply by the ending of its URL. The
 * product reply picks the detail type and fills the labels, the photo strip and a shared draft;
 * the description reply fills three WebViews in a ViewPager whose three-tab header setSelector
 * keeps in step. Pressing the buy button while signed in requests the address, whose reply sets
 * hasAddress and calls exchangeCreate; a successful /exchangeflow/buy reply then opens a checkout
 * or address screen.
 */
package com.hh80.sfsy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.hh80.BeeFramework.model.BusinessResponse;
import com.hh80.BeeFramework.view.ToastView;
import com.hh80.sfsy.EcmobileApp;
import com.hh80.sfsy.R;
import com.hh80.sfsy.adapter.ViewPagerAdapter;
import com.hh80.sfsy.component.HorizontalScrollViewAdapter;
import com.hh80.sfsy.component.MyHorizontalScrollView;
import com.hh80.sfsy.component.PagerSlidingTabStrip;
import com.hh80.sfsy.model.AddressModel;
import com.hh80.sfsy.model.GoodDetailDraft;
import com.hh80.sfsy.model.GoodDetailModel;
import com.hh80.sfsy.protocol.PHOTO;
import com.hh80.sfsy.protocol.STATUS;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click handler for the buy button and the three tab labels, and as the response
 * listener for both detail models and the address model.
 */
public class B2_ProductExchangeDetailActivity extends FragmentActivity implements
		OnClickListener, BusinessResponse {
	private GoodDetailModel dataModel;
	private AddressModel addressModel;
	private int goods_id;
	private ImageView back, mImg;
	private TextView nav_name, txt_01, txt_02, txt_03;
	private LayoutInflater mInflater;
	private ArrayList<WebView> mPageViews;
	private LinearLayout ll_01, ll_02, ll_03;
	private LinearLayout linearLayout;
	private HorizontalScrollView horizontalScrollView;
	private ArrayList<TextView> textViews;
	private ArrayList<LinearLayout> linearList;
	private ViewPagerAdapter viewPagerAdapter;
	private GoodDetailModel goodsModel;
	/**
	 * Set by the /address/info reply and false until then; read only when a /exchangeflow/buy
	 * reply succeeds for a non-cash item.
	 */
	private boolean hasAddress;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private TextView tv_good_name;
	private TextView tv_good_price;
	private TextView tv_good_integral;
	private Button btn_add_cart, btn_buy_now;
	/**
	 * Position of the photo shown in mImg, starting at 0; the strip listeners update it and the
	 * big-image click passes it on as "position".
	 */
	private int index;
	/**
	 * Null until the /exchange/goods reply assigns it; initActivity switches on it, so it must be
	 * set before that call.
	 */
	private ProductDetailType detail_type;
	private String priceStr;
	private String integralStr;
	public LinearLayout ll_desc;
	private PagerSlidingTabStrip tabs;
	private ScrollView sv_detail;
	private HorizontalScrollViewAdapter mAdapter;
	private MyHorizontalScrollView mHorizontalScrollView;
	/**
	 * Empty until the product reply replaces it with the product's pictures; the strip listeners
	 * index into it by position.
	 */
	private ArrayList<PHOTO> mDatas = new ArrayList<PHOTO>();
	private Boolean isBuyNow = false;

	private ViewPager viewPager;

	private ArrayList<WebView> webViewList = new ArrayList<WebView>();
	private String[] title;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * OnMessageResponse assigns only CASH or EXCHANGE here.
	 */
	public enum ProductDetailType {
		BUY, EXCHANGE, CASH
	}

	/**
	 * Fills title, priceStr and integralStr and sets the button and screen texts for the current
	 * detail_type. For EXCHANGE, for example, the price line becomes 官方售价： followed by shop_price.
	 * The product reply reads title and the two prefixes right after this call.
	 */
	private void initActivity() {
		switch (detail_type) {
		case BUY:
			title = new String[] { "产品介绍", "下单说明", "交易方式" };
			btn_add_cart.setVisibility(View.VISIBLE);
			btn_buy_now.setText("我要购买");
			priceStr = "产品价格：";
			integralStr = "积分标准：";
			nav_name.setText("购买商品");
			break;
		case EXCHANGE:
			title = new String[] { "商品介绍", "兑换说明", "交易方式" };
			btn_buy_now.setText("我要兑换");
			priceStr = "官方售价：";
			integralStr = "积分兑换：";
			nav_name.setText("兑换商品");
			break;
		case CASH:
			title = new String[] { "商家介绍", "兑付说明", "交易方式" };
			btn_buy_now.setText("我要兑付");
			priceStr = "现金消费：";
			integralStr = "积分兑付：";
			nav_name.setText("兑付消费");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2_product_detail_activity);
		// good_id arrives as a string extra; parseInt throws if it is missing or not numeric.
		goods_id = Integer.parseInt(getIntent().getStringExtra("good_id"));
		shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = shared.edit();
		dataModel = new GoodDetailModel(this);
		dataModel.addResponseListener(this);
		dataModel.goodId = getIntent().getStringExtra("good_id");
		dataModel.fetchExchangeGoodDetail(Integer.parseInt(dataModel.goodId));

		// A second model instance keeps the description text apart from the product detail; both
		// report here and OnMessageResponse separates their replies by URL.
		goodsModel = new GoodDetailModel(this);
		goodsModel.addResponseListener(this);
		goodsModel.goodsDesc(Integer.parseInt(dataModel.goodId));

		back = (ImageView) findViewById(R.id.login_back);
		nav_name = (TextView) findViewById(R.id.nav_name);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		index = 0;
		tv_good_name = (TextView) findViewById(R.id.tv_good_name);
		tv_good_price = (TextView) findViewById(R.id.tv_good_price);
		tv_good_integral = (TextView) findViewById(R.id.tv_good_integral);
		mImg = (ImageView) findViewById(R.id.iv_big_img);
		btn_add_cart = (Button) findViewById(R.id.btn_add_cart);
		btn_buy_now = (Button) findViewById(R.id.btn_buy_now);
		btn_add_cart.setOnClickListener(this);
		btn_buy_now.setOnClickListener(this);

		ll_01 = (LinearLayout) findViewById(R.id.ll_01);
		ll_02 = (LinearLayout) findViewById(R.id.ll_02);
		ll_03 = (LinearLayout) findViewById(R.id.ll_03);
		linearList = new ArrayList<LinearLayout>();
		
		// All three tab indicators start hidden; setSelector shows the chosen one.
		ll_01.setVisibility(View.INVISIBLE);
		ll_02.setVisibility(View.INVISIBLE);
		ll_03.setVisibility(View.INVISIBLE);

		linearList.add(ll_01);
		linearList.add(ll_02);
		linearList.add(ll_03);
		
		// Stays hidden, because only the BUY case of initActivity makes this button visible.
		btn_add_cart.setVisibility(View.GONE);

		mImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(B2_ProductExchangeDetailActivity.this,
						B3_ProductPhotoActivity.class);
				it.putExtra("position", index);
				startActivity(it);
			}
		});

		mHorizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
		mHorizontalScrollView
				.setCurrentImageChangeListener(new MyHorizontalScrollView.CurrentImageChangeListener() {
					@Override
					public void onCurrentImgChanged(int position,
							View viewIndicator) {
						// Keeps index, the big image and the highlight in step; position must lie
						// within mDatas, which is empty until the product reply.
						index = position;
						PHOTO photo = mDatas.get(position);
						imageLoader.displayImage(photo.small, mImg,
								EcmobileApp.options);
						viewIndicator
								.setBackgroundResource(R.drawable.green_photo_border_bg);
					}
				});

		mHorizontalScrollView
				.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
					public void onClick(View view, int position) {
						index = position;
						PHOTO photo = mDatas.get(position);
						imageLoader.displayImage(photo.small, mImg,
								EcmobileApp.options);
						view.setBackgroundResource(R.drawable.green_photo_border_bg);
					}
				});

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		linearLayout = (LinearLayout) findViewById(R.id.ll_main);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		txt_01 = (TextView) findViewById(R.id.txt_01);
		txt_02 = (TextView) findViewById(R.id.txt_02);
		txt_03 = (TextView) findViewById(R.id.txt_03);
		txt_01.setOnClickListener(this);
		txt_02.setOnClickListener(this);
		txt_03.setOnClickListener(this);
		// Built here, not in a reply: the /goods/desc reply may come first and already calls
		// setSelector, which reads textViews.
		textViews = new ArrayList<TextView>();
		textViews.add(txt_01);
		textViews.add(txt_02);
		textViews.add(txt_03);
		mInflater = getLayoutInflater();
		mPageViews = new ArrayList<WebView>();
		// Three pages, one per tab and per description string; entry i of mPageViews is page i of
		// the pager.
		for (int i = 0; i < 3; i++) {
			WebView view = (WebView) mInflater.inflate(R.layout.page_01, null);
			view.getSettings().setSupportZoom(true);
			view.getSettings().setBuiltInZoomControls(true);
			view.getSettings().setUseWideViewPort(true);
			view.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
			mPageViews.add(view);
		}
	}

	/**
	 * id must be 0, 1 or 2. textViews is filled in onCreate.
	 */
	public void setSelector(int id) {
		// Resets every tab to black text and a hidden indicator, then marks only id. With id 1,
		// for example, txt_02 turns #0B3908, ll_02 becomes visible and the pager moves to page 1.
		for (int i = 0; i < 3; i++) {
			textViews.get(i).setTextColor(Color.BLACK);
			ll_03.setVisibility(View.GONE);
			linearList.get(i).setVisibility(View.INVISIBLE);
		}
		linearList.get(id).setVisibility(View.VISIBLE);
		textViews.get(id).setTextColor(Color.parseColor("#0B3908"));
		viewPager.setCurrentItem(id);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// The first three branches exclude each other; the /exchangeflow/buy check below is a
		// separate test.
		if (url.endsWith("/goods/desc")) {
			// Each WebView gets one of the three HTML strings the model holds after this reply.
			mPageViews.get(0).loadDataWithBaseURL(null, goodsModel.goodsWeb,
					"text/html", "utf-8", null);
			mPageViews.get(1).loadDataWithBaseURL(null, goodsModel.goodsWeb1,
					"text/html", "utf-8", null);
			mPageViews.get(2).loadDataWithBaseURL(null, goodsModel.goodsWeb2,
					"text/html", "utf-8", null);
			setSelector(0);

			// The adapter is created only here, so the pager has no pages before this reply. The
			// listener lets a swipe update the tab header through setSelector.
			viewPagerAdapter = new ViewPagerAdapter(mPageViews);
			viewPager.setAdapter(viewPagerAdapter);
			viewPager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					setSelector(position);
				}

				@Override
				public void onPageScrolled(int position, float offset,
						int offsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		} else if (url.endsWith("/exchange/goods")) {
			// exchange_type "1" selects CASH and any other value selects EXCHANGE; equals throws
			// if the field is null.
			if (dataModel.goodDetail.exchange_type.equals("1")) {
				detail_type = ProductDetailType.CASH;
			} else {
				detail_type = ProductDetailType.EXCHANGE;
			}
			initActivity();
			tv_good_name.setText(dataModel.goodDetail.goods_name);
			tv_good_price.setText(priceStr + dataModel.goodDetail.shop_price);
			tv_good_integral.setText(integralStr
					+ dataModel.goodDetail.exchange_integral);

			// mDatas now refers to the product's own picture list, which the strip adapter also
			// receives.
			mDatas = dataModel.goodDetail.pictures;

			// 在兑换我的时候，在提交兑换单的时候将数量设置为1：因为这个页面没地方设置商品数量
			dataModel.goodDetail.goods_number = "1";
			// Publishes this detail, quantity included, through the GoodDetailDraft singleton.
			GoodDetailDraft.getInstance().goodDetail = dataModel.goodDetail;

			mAdapter = new HorizontalScrollViewAdapter(
					B2_ProductExchangeDetailActivity.this, mDatas);
			// 设置适配器
			mHorizontalScrollView.initDatas(mAdapter);
			// title was filled by initActivity above, so these lines must stay after that call.
			txt_01.setText(title[0]);
			txt_02.setText(title[1]);
			txt_03.setText(title[2]);

		} else if (url.endsWith("/address/info")) { // 收货地址
			// An address counts as present only when both the consignee and the address text are
			// non-empty; a null field would throw here.
			if (addressModel.address.consignee.equals("")
					|| addressModel.address.consignee.length() == 0
					|| addressModel.address.address.equals("")
					|| addressModel.address.address.length() == 0) {
				hasAddress = false;
			} else {
				hasAddress = true;
			}
			// 产品兑换中：在这直接写死数量为1
			dataModel.exchangeCreate(Integer.parseInt(dataModel.goodId), 1);
		}

		// On success a cash item (exchange_type "1") goes straight to single-buy checkout whatever
		// hasAddress holds; other items go to checkout with an address or to address editing
		// without one. On failure the reply's error_desc is shown centred.
		if (url.endsWith("/exchangeflow/buy")) {
			STATUS responseStatus = new STATUS();
			responseStatus.fromJson(jo.optJSONObject("status"));
			if (responseStatus.succeed == 1) {
				// 如果是兑付页面： 则直接跳转至兑付的结算界面
				if(dataModel.goodDetail.exchange_type.equals("1")){
					Intent it = new Intent(this, C4_CheckOutSingleBuyActivity.class);
					startActivity(it);
				} else {
					if (hasAddress) {
						Intent it = new Intent(this, C4_CheckOutActivity.class);
						startActivity(it);
					} else {
						Intent intent = new Intent(this,
								F1_UpdateAddressActivity.class);
						startActivity(intent);
					}
				}
			} else {
				ToastView toast = new ToastView(
						B2_ProductExchangeDetailActivity.this,
						responseStatus.error_desc);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * Creates a fresh AddressModel on each call, and the /address/info branch reads that newest
	 * instance; the exchange order is created only from its reply.
	 */
	void validateAddress() {
		addressModel = new AddressModel(this);
		addressModel.addResponseListener(this);
		addressModel.getAddressInfo("0");
	}

	@Override
	public void onClick(View v) {
		// An empty uid, which is also what a missing value yields, means not signed in; the buy
		// button then opens sign-in and shows a toast instead of checking the address.
		String uid = shared.getString("uid", "");
		switch (v.getId()) {
		case R.id.btn_buy_now:
			if (uid.equals("")) {
				Intent intent = new Intent(B2_ProductExchangeDetailActivity.this, A2_SigninActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				String nol = getResources().getString(R.string.no_login);
				ToastView toast = new ToastView(this, nol);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}else{
				validateAddress();
			}
			
			break;
		case R.id.txt_01:
			setSelector(0);
			break;
		case R.id.txt_02:
			setSelector(1);
			break;
		case R.id.txt_03:
			setSelector(2);
			break;
		}
	}
}
