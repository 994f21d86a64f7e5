/*
 * Shows one product's details: name, price, points, a photo strip with a large preview, and three
 * tabbed HTML pages, with buttons to buy or add to the cart. onCreate wires the views and starts
 * two requests on separate GoodDetailModel instances, one for the product record and one for the
 * three description pages. Both report back through OnMessageResponse, which tells them apart by
 * URL suffix and fills the views. The buttons send cart requests whose "/cart/create" reply also
 * comes back through OnMessageResponse, where the isBuyNow flag decides between a toast and
 * opening the cart.
 */
package com.hh80.sfsy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

public class B2_ProductDetailActivity extends FragmentActivity implements  View.OnClickListener, BusinessResponse {

	/**
	 * Chooses the labels and button setup used by initActivity; onCreate sets it to BUY before the
	 * first call.
	 */
	private ProductDetailType mProductType;
	/**
	 * Handles the product record ("/goods" reply) and the buy and cart requests sent from onClick.
	 */
	private GoodDetailModel mGoodDetailModel;
	/**
	 * Separate model used only for the description pages, so its "/goods/desc" reply fills
	 * goodsWeb, goodsWeb1 and goodsWeb2.
	 */
	private GoodDetailModel mGoodsModel;

	private Button btn_add_cart;
	private Button btn_buy_now;
	private TextView tv_good_name;
	private TextView tv_good_price;
	private TextView tv_good_integral;
	public LinearLayout ll_desc;
	private ScrollView sv_detail;
	private ImageView back;

	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	private int goods_id;
	// ViewPager容器
	private ViewPager viewPager;
	private LayoutInflater mInflater;

	/**
	 * One WebView per tab, in the same order as textViews and linearList, so index i of each list
	 * belongs to tab i.
	 */
	private ArrayList<WebView> mPageViews;
	private ViewPagerAdapter viewPagerAdapter;
	private LinearLayout linearLayout;
	private HorizontalScrollView horizontalScrollView;
	private PagerSlidingTabStrip tabs;
	private TextView txt_01;
	private TextView txt_02;
	private TextView txt_03;
	private ArrayList<TextView> textViews;
	private LinearLayout ll_01, ll_02, ll_03;
	private ArrayList<LinearLayout> linearList;
	/**
	 * Selects the texts initActivity puts on the tabs, the buy button, the price and points labels
	 * and the title bar.
	 */
	public static enum ProductDetailType {
		BUY,    //购买商品
		EXCHANGE,    //积分兑换
		CASH
	}
	private AddressModel addressModel;
	private boolean hasAddress;

	private TextView nav_name;

	private HorizontalScrollViewAdapter mAdapter;// 适配器
	/**
	 * Starts empty and is replaced by the product's pictures on the "/goods" reply; the photo
	 * listeners index into it, so they expect that reply to have arrived.
	 */
	private ArrayList<PHOTO> mDatas = new ArrayList<>();
	private MyHorizontalScrollView mHorizontalScrollView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView mImg;

	private String priceStr;

	private String integralStr;
	/**
	 * Three tab labels, read by onCreate right after initActivity sets them.
	 */
	private String[] title; // 标题

	/**
	 * 按商品类型初始化界面文字
	 */
	private void initActivity() {
		// Needs nav_name, btn_add_cart and btn_buy_now already bound. priceStr and integralStr set
		// here later prefix the values shown on the "/goods" reply.
		switch (mProductType) {
			case BUY:
				//商品购买
				title = new String[]{"产品介绍", "下单说明", "交易方式"};
				//显示加入购物车
				btn_add_cart.setVisibility(View.VISIBLE);
				btn_buy_now.setText("我要购买");
				priceStr = "产品价格：";
				integralStr = "积分标准：";
				nav_name.setText("购买商品");
				break;
			case EXCHANGE:
				//积分兑换
				title = new String[] { "商品介绍", "兑换说明", "交易方式" };
				btn_buy_now.setText("我要兑换");
				priceStr = "官方售价：";
				integralStr = "积分兑换：";
				nav_name.setText("兑换商品");
				break;
			case CASH:
				//现金兑现
				title = new String[] { "商家介绍", "兑付说明", "交易方式" };
				//更改"立即购买"
				btn_buy_now.setText("我要兑付");
				priceStr = "现金消费：";
				integralStr = "积分兑付：";
				nav_name.setText("兑付消费");
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.b2_product_detail_activity);
		mProductType = ProductDetailType.BUY;
		Intent intent = getIntent();
		// parseInt throws NumberFormatException if the "good_id" extra is missing or not a number,
		// so the caller must pass a numeric string.
		goods_id = Integer.parseInt(intent.getStringExtra("good_id"));
		// The "uid" stored here is what onClick uses to decide whether the
		// user is signed in.
		shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = shared.edit();
		mGoodDetailModel = new GoodDetailModel(this);
		mGoodDetailModel.addResponseListener(this);
		mGoodDetailModel.goodId = String.valueOf(goods_id);
		// Reply arrives in OnMessageResponse under a URL ending in "/goods".
		mGoodDetailModel.fetchGoodDetail(goods_id);

		mGoodsModel = new GoodDetailModel(this);
		mGoodsModel.addResponseListener(this);
		// Parses goodId back from the string set two lines above, so both requests use the same
		// id.
		mGoodsModel.goodsDesc(Integer.parseInt(mGoodDetailModel.goodId));

		back = (ImageView) findViewById(R.id.login_back);
		nav_name = (TextView) findViewById(R.id.nav_name);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Preview position sent to the photo activity; stays 0 until a thumbnail is selected or
		// clicked.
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
		ll_01.setVisibility(View.INVISIBLE);
		ll_02.setVisibility(View.INVISIBLE);
		ll_03.setVisibility(View.INVISIBLE);
		linearList.add(ll_01);
		linearList.add(ll_02);
		linearList.add(ll_03);
		// Hidden here so that only the BUY case in initActivity, called later, shows it again.
		btn_add_cart.setVisibility(View.GONE);

		mImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(B2_ProductDetailActivity.this,
						B3_ProductPhotoActivity.class);
				// The photo activity receives the last selected thumbnail position, or 0 if none
				// was chosen.
				it.putExtra("position", index);
				startActivity(it);
			}
		});

		mHorizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);

		mHorizontalScrollView
				.setCurrentImageChangeListener(new MyHorizontalScrollView.CurrentImageChangeListener() {


					@Override
					public void onCurrentImgChanged(int position, View viewIndicator) {
						// Keeps index in step with the strip, so tapping the large image opens the
						// photo currently shown.
						index = position;
						PHOTO photo = mDatas.get(position);


						imageLoader.displayImage(photo.small, mImg, EcmobileApp.options);
						viewIndicator.setBackgroundResource(R.drawable
								.green_photo_border_bg);
					}
				});

		mHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
			public void onClick(View view, int position) {
				index = position;
				PHOTO photo = mDatas.get(position);


				imageLoader.displayImage(photo.small, mImg, EcmobileApp.options);

				view.setBackgroundResource(R.drawable
						.green_photo_border_bg);
			}
		});

		// Must run before the tab labels are set below, because it fills title; otherwise title[0]
		// would throw a NullPointerException.
		initActivity();

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		linearLayout = (LinearLayout) findViewById(R.id.ll_main);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);

		txt_01 = (TextView) findViewById(R.id.txt_01);
		txt_02 = (TextView) findViewById(R.id.txt_02);
		txt_03 = (TextView) findViewById(R.id.txt_03);

		txt_01.setOnClickListener(this);
		txt_02.setOnClickListener(this);
		txt_03.setOnClickListener(this);

		txt_01.setText(title[0]);
		txt_02.setText(title[1]);
		txt_03.setText(title[2]);

		textViews = new ArrayList<TextView>();
		textViews.add(txt_01);
		textViews.add(txt_02);
		textViews.add(txt_03);

		mInflater = getLayoutInflater();
		mPageViews = new ArrayList<WebView>();

		// Three pages, one per tab; they stay blank until the "/goods/desc" reply loads HTML into
		// them.
		for (int i = 0; i < 3; i++) {
			WebView view = (WebView) mInflater.inflate(
					R.layout.page_01, null);
			view.getSettings().setSupportZoom(true);
			view.getSettings().setBuiltInZoomControls(true);
			view.getSettings().setUseWideViewPort(true);
            view.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
			mPageViews.add(view);
		}
	}

	/**
	 * Highlights tab id and moves the pager to it. Each indicator ends invisible except the
	 * selected one, because the last loop pass sets ll_03 to INVISIBLE after the GONE call. id
	 * must be 0, 1 or 2, or the list lookups throw IndexOutOfBoundsException.
	 */
	public void setSelector(int id) {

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
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

		if(url.endsWith("/goods/desc")) {

			// With a null base URL, each HTML string from the model is shown as given; page i gets
			// description i.
			mPageViews.get(0).loadDataWithBaseURL(null,
					mGoodsModel.goodsWeb,
					"text/html", "utf-8", null);
			mPageViews.get(1).loadDataWithBaseURL(null,
					mGoodsModel.goodsWeb1,
					"text/html", "utf-8", null);
			mPageViews.get(2).loadDataWithBaseURL(null,
					mGoodsModel.goodsWeb2,
					"text/html", "utf-8", null);

			// Runs before the adapter is attached below, so the first tab is highlighted as soon
			// as the pages arrive.
			setSelector(0);

			viewPagerAdapter = new ViewPagerAdapter(mPageViews);
			viewPager.setAdapter(viewPagerAdapter);

			// Swiping the pager calls setSelector, so the tab highlight follows the page as well
			// as a tap on a tab.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {

					setSelector(position);
				}

				@Override
				public void onPageScrolled(int position, float offset, int offsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

		}

		else
                if(url.endsWith("/goods")) {
                    //购买/兑换信息模块
                    tv_good_name.setText(mGoodDetailModel.goodDetail.goods_name);
                    // Prefix comes from initActivity; for BUY, a shop_price of 99 shows as
                    // "产品价格：99".
                    tv_good_price.setText(priceStr + mGoodDetailModel.goodDetail.shop_price);
                    tv_good_integral.setText(integralStr + mGoodDetailModel.goodDetail.give_integral);

                    nav_name.setText(mGoodDetailModel.goodDetail.goods_name);

                    mDatas = mGoodDetailModel.goodDetail.pictures;

                    // Fixes the quantity at 1 before the record is stored in the GoodDetailDraft
                    // singleton, where other screens can read it.
                    mGoodDetailModel.goodDetail.goods_number = "1";

                    GoodDetailDraft.getInstance().goodDetail = mGoodDetailModel.goodDetail;
			mAdapter = new HorizontalScrollViewAdapter(this, mDatas);
			// The strip only gets thumbnails here; before this reply the strip listeners have no
			// entries in mDatas.
			mHorizontalScrollView.initDatas(mAdapter);

		}else if(url.endsWith("/cart/create")){
			final STATUS responseStatus = new STATUS();
			responseStatus.fromJson(jo.optJSONObject("status"));

			// A succeed value of 1 counts as success; any other value shows the server's
			// error_desc.
			if(responseStatus.succeed==1){
				// isBuyNow holds the button that sent the last request: the cart button gives a
				// toast, the buy button opens the cart.
				if(!isBuyNow) {
					ToastView toast = new ToastView(this,R.string.add_to_cart_success);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else{
					Intent it = new Intent(this,C0_ShoppingCartActivity.class);
					startActivity(it);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}else{
				ToastView toast = new ToastView(this,responseStatus.error_desc);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		}

	}

	@Override
	public void onClick(View v) {

		// An empty uid, the default when none is stored, means the user is treated as signed out.
		String uid = shared.getString("uid", "");

		switch (v.getId()) {

			//点击"立即购买"
			case R.id.btn_buy_now:
				if (uid.equals("")) {
					Intent intent = new Intent(B2_ProductDetailActivity.this, A2_SigninActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
					String nol = getResources().getString(R.string.no_login);
					ToastView toast = new ToastView(B2_ProductDetailActivity.this, nol);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// Reads goodDetail, so it needs the "/goods" reply first. A suppliers_id other
					// than "0" sends singleCreate; "0" sends cartCreate. Only a "/cart/create"
					// reply is handled in OnMessageResponse.
					if(!mGoodDetailModel.goodDetail.suppliers_id.equals("0"))
						mGoodDetailModel.singleCreate(Integer.parseInt(mGoodDetailModel.goodId), new ArrayList<String>(),1);
					else
						mGoodDetailModel.cartCreate(Integer.parseInt(mGoodDetailModel.goodId),new ArrayList<String>(),1);
					// Set right after the request is sent, so the "/cart/create" reply opens the
					// cart instead of showing a toast.
					isBuyNow = true;
				}
				break;
			//商品添加到购物车
			case R.id.btn_add_cart:
				if (uid.equals("")) {
					Intent intent = new Intent(B2_ProductDetailActivity.this, A2_SigninActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
					String nol = getResources().getString(R.string.no_login);
					ToastView toast = new ToastView(B2_ProductDetailActivity.this, nol);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// Adds one unit with no extra options, the same arguments the buy button uses.
					mGoodDetailModel.cartCreate(Integer.parseInt(mGoodDetailModel.goodId),new ArrayList<String>(),1);
					isBuyNow = false;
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

	private int index;

	private ArrayList<WebView> webViewList = new ArrayList<WebView>();

	/**
	 * Boxed Boolean compared with ! in OnMessageResponse; it starts false, so the default reply is
	 * the "added to cart" toast.
	 */
	private Boolean isBuyNow = false;
}
